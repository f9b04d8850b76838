// Stand-in for Huawei PPS ads' HiAdSplash (ad SDK, not rebuilt; no network). A splash ad is
// available for any slot that names an ad id.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;

public final class HiAdSplash {
    private static final HiAdSplash INSTANCE = new HiAdSplash();

    private HiAdSplash() {
    }

    public static HiAdSplash getInstance(Context context) {
        return INSTANCE;
    }

    /** The slogan's default time on screen; the stand-in shows no slogan. */
    public void setSloganDefTime(int millis) {
    }

    public boolean isAvailable(AdSlotParam slot) {
        for (String adId : slot.getAdIds()) {
            if (!TextUtils.isEmpty(adId)) {
                return true;
            }
        }
        return false;
    }
}
