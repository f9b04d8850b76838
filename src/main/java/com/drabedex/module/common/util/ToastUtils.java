/*
 * Shows short toasts through the application context from AppUtils, so it must be called on a
 * thread with a Looper, such as the main thread.
 */
package com.drabedex.module.common.util;

import android.widget.Toast;

public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(AppUtils.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showText(String message) {
        show(message);
    }
}
