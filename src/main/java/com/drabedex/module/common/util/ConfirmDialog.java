/*
 * Builds a dialog's layout in code: a message above a row of two equal-width buttons, with the
 * negative button on the left and the positive one on the right. Callers set the message and each
 * button's text and click listener. A click does not dismiss the dialog unless the listener does
 * so.
 */
package com.drabedex.module.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with a confirm and a cancel button; an empty button text keeps its default label. */
public class ConfirmDialog extends Dialog {

    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public ConfirmDialog(Context context) {
        super(context);
        // 16dp converted to pixels, used both for the outer padding and for the gap below the
        // message.
        int padding = (int) DensityUtils.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setPadding(0, 0, 0, padding);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setText("取消");
        positiveButton = new Button(context);
        positiveButton.setText("确定");
        // Width 0 with weight 1 on both buttons splits the row evenly, and the one params object
        // serves both adds.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negativeButton, half);
        buttons.addView(positiveButton, half);
        root.addView(buttons);
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    /**
     * Only a non-empty text replaces the label, but the listener is always set, so passing null
     * clears any earlier listener.
     */
    private static void setButton(Button button, String text, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(listener);
    }
}
