// Stand-in for Huawei PPS ads' NativeAdLoader (ad SDK, not rebuilt; no network). loadAds answers on
// the main thread through onAdsLoaded with one plain ad per requested slot id.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader {
    private final String[] adIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {
        this.adIds = adIds;
    }

    /** Whether video ads come back before their video is ready; the stand-in has no video. */
    public void enableDirectReturnVideoAd(boolean enable) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(int deviceType, boolean test) {
        final Map<String, List<INativeAd>> ads = new HashMap<>();
        for (String adId : adIds) {
            ads.put(adId, Collections.singletonList(new INativeAd(adId)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }
}
