// Stand-in for Huawei PPS ads' PPSNativeView: the view of a native ad. A tap marks the registered
// ad clicked and reaches the click listener.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.inter.data.INativeAd;

public class PPSNativeView extends FrameLayout {
    private INativeAd nativeAd;
    private OnNativeAdClickListener clickListener;

    public interface OnNativeAdClickListener {
        void onClick(View view);
    }

    public PPSNativeView(Context context) {
        this(context, null);
    }

    public PPSNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nativeAd != null) {
                    nativeAd.recordClick();
                }
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    public void register(INativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setOnNativeAdClickListener(OnNativeAdClickListener listener) {
        clickListener = listener;
    }
}
