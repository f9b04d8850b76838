// Stand-in for Huawei PPS ads' PPSBannerView (ad SDK, not rebuilt; no network). loadAd shows one
// plain banner, its slot id as text and a close mark, and reports it loaded; the close mark removes
// it and reports it closed.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;

public class PPSBannerView extends FrameLayout {
    private String adId;
    private BannerSize bannerSize = BannerSize.BANNER;
    private BannerAdListener adListener;

    public PPSBannerView(Context context) {
        this(context, null);
    }

    public PPSBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    /** The rotation interval in seconds; the stand-in has only one banner to show. */
    public void setBannerRefresh(long seconds) {
    }

    public void setAdListener(BannerAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
    }

    private void showBanner() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView banner = new TextView(getContext());
        banner.setText(adId);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.WHITE);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (bannerSize.getHeight() * density)));
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setTextColor(Color.DKGRAY);
        close.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllViews();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
