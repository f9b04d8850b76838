// Stand-in for Baidu Mobads' AdSettings (ad SDK, not rebuilt): it loads nothing, so the https
// switch changes nothing.
package com.baidu.mobads;

public final class AdSettings {
    private AdSettings() {
    }

    public static void setSupportHttps(boolean support) {
    }
}
