// Stand-in for Baidu Mobads' SplashAd (ad SDK, not rebuilt; no network). Creating one shows a plain
// ad in the container at once: its slot id as text, no image. It reports loaded and presented,
// reports taps when clicks are allowed, and dismisses itself after a few seconds.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    private static final long SHOW_MILLIS = 3000;

    public SplashAd(Context context, final ViewGroup container, final SplashAdListener listener,
                    String adPlaceId, boolean canClick) {
        final TextView adView = new TextView(context);
        adView.setText(adPlaceId);
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.BLACK);
        adView.setBackgroundColor(Color.WHITE);
        if (canClick) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                }
            });
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                container.addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADLoaded();
                listener.onAdPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(adView);
                        listener.onAdDismissed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }

    public static void setAppSid(Context context, String sid) {
        // No server is asked, so the app id is not used.
    }
}
