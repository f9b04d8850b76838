package com.drabedex.android.songsbedtimestory;

import com.drabedex.module.common.base.BaseActivity;

/**
 * Base of the app module's screens: BaseActivity's hooks plus initInputMethod. onCreate calls none
 * of them; each screen calls its own after setContentView.
 */
public abstract class AbsCommonActivity extends BaseActivity {

    protected void initInputMethod() {
    }
}
