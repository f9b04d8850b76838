// Stand-in for Huawei PPS ads' PPSSplashView (ad SDK, not rebuilt; no network). loadAd shows one
// plain splash ad, its slot id as text, reports it loaded, and dismisses it after a few seconds.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

public class PPSSplashView extends FrameLayout {
    private static final long SHOW_MILLIS = 3000;

    private AdSlotParam adSlotParam;
    private AdListener adListener;

    public PPSSplashView(Context context) {
        this(context, null);
    }

    public PPSSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSlotParam(AdSlotParam adSlotParam) {
        this.adSlotParam = adSlotParam;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    // The slogan, logo and media name frame a real ad while it loads; the stand-in's ad shows at
    // once and leaves the app's own logo area as it is.
    public void setSloganResId(int resId) {
    }

    public void setLogo(View logo) {
    }

    public void setLogoResId(int resId) {
    }

    public void setMediaNameResId(int resId) {
    }

    public void loadAd() {
        final TextView adView = new TextView(getContext());
        adView.setText(adSlotParam == null ? "" : TextUtils.join(",", adSlotParam.getAdIds()));
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.BLACK);
        adView.setBackgroundColor(Color.WHITE);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView(adView);
                        if (adListener != null) {
                            adListener.onAdDismissed();
                        }
                    }
                }, SHOW_MILLIS);
            }
        });
    }
}
