// Stand-in for Huawei PPS ads' AppDownloadButton (the install button of an app ad). The stand-in's
// ads advertise no app, so it is a plain button.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppDownloadButton extends Button {
    public AppDownloadButton(Context context) {
        super(context);
    }

    public AppDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
