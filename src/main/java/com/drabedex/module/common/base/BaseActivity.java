package com.drabedex.module.common.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import com.drabedex.module.common.R;

/**
 * Base of the app's screens. Each subclass sets its layout and then calls its own hooks; onCreate
 * calls none of them. Every live screen is tracked for AppManager.exit.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set to false before super.onCreate to leave the status bar as the window has it. */
    protected boolean useStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        if (useStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue color = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.colorPrimaryDark, color, true)) {
                getWindow().setStatusBarColor(color.data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void bindViews() {
    }

    protected void initTitle() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void initListener() {
    }

    protected void setListeners() {
    }

    protected void loadData() {
    }
}
