// Stand-in for Huawei PPS ads' HiAd (ad SDK, not rebuilt; no network). The stand-in's ads use no
// personal data, so the consent switch changes nothing.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public final class HiAd {
    private static final HiAd INSTANCE = new HiAd();

    private HiAd() {
    }

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void enableUserInfo(boolean enabled) {
    }
}
