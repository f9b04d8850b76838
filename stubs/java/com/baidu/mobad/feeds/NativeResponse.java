// Stand-in for Baidu Mobads' NativeResponse: one plain native ad whose title is the slot id it was
// requested for; it has no image and no logos. Exposure and clicks reach the registered listener.
package com.baidu.mobad.feeds;

import android.view.View;

public class NativeResponse {
    private final String title;
    private AdInteractionListener listener;

    NativeResponse(String title) {
        this.title = title;
    }

    public interface AdInteractionListener {
        void onADExposed();

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }

    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        this.listener = listener;
        listener.onADExposed();
    }

    public void handleClick(View view) {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return null;
    }

    public String getBaiduLogoUrl() {
        return null;
    }

    public String getAdLogoUrl() {
        return null;
    }
}
