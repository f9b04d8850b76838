/*
 * Hides the soft keyboard first and then finishes the feedback screen it was built with, so one
 * back tap does both.
 */
package com.drabedex.android.songsbedtimestory;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The feedback screen's back button: hides the soft keyboard, then closes the screen.
 */
public class IdeaBackClickListener implements View.OnClickListener {

    private final IdeaActivity activity;

    public IdeaBackClickListener(IdeaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the window's decor view, and passing no flags means the keyboard
        // hides however it was shown.
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        activity.finish();
    }
}
