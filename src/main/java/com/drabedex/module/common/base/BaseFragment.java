package com.drabedex.module.common.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/** Base of the tab fragments; context is the hosting activity from onAttach on. */
public class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
