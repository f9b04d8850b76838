// Stand-in for Baidu Mobads' SplashAdListener: what a splash ad reports.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();

    void onADLoaded();
}
