/*
 * Implements the permission library's rationale callback with a non-cancellable alert on the
 * activity that AppManager reports as current. Confirm resumes the pending request and cancel
 * abandons it. The message is fixed when the object is constructed.
 */
package com.drabedex.module.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drabedex.module.common.base.AppManager;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

/** Tells the user why a permission is asked for; the request goes on when they agree. */
public class PermissionRationale implements RationaleListener {

    private final String message;

    public PermissionRationale(String message) {
        this.message = message;
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
        Activity activity = AppManager.getInstance().currentActivity();
        // With no current activity there is nowhere to show the dialog, so the request goes on
        // without the explanation.
        if (activity == null) {
            rationale.resume();
            return;
        }
        // Not cancelable, so back or outside taps cannot close it; the user has to pick a button,
        // and each button either resumes or cancels the request.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                })
                .show();
    }
}
