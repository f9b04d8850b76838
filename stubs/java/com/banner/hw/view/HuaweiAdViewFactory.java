// Stand-in for the Huawei ads demo helper com.banner.hw.view.HuaweiAdViewFactory: builds the view of
// a native ad for each creative type, under the names the adapters call. The stand-in's ads carry
// no picture or video, so every type gets the same plain view: a PPSNativeView with the ad's title.
package com.banner.hw.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.views.PPSNativeView;

/**
 * Every public method hands its ad to createPlainView, which puts a title TextView in a
 * PPSNativeView, registers the ad and sets the click listener. Only createVideoView and
 * createViewForCreativeType7 pass on a listener; the rest pass null.
 */
public final class HuaweiAdViewFactory {
    private HuaweiAdViewFactory() {
    }

    private static View createPlainView(INativeAd nativeAd, ViewGroup container,
                                        PPSNativeView.OnNativeAdClickListener listener) {
        PPSNativeView nativeView = new PPSNativeView(container.getContext());
        TextView title = new TextView(container.getContext());
        title.setText(nativeAd.getTitle());
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setBackgroundColor(Color.WHITE);
        nativeView.addView(title, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeView.register(nativeAd);
        nativeView.setOnNativeAdClickListener(listener);
        return nativeView;
    }

    // Names called by AlbumListAdapter.

    public static View createSmallImageView(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }

    public static View createImageView(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }

    public static View createVideoView(INativeAd nativeAd, ViewGroup container,
                                       PPSNativeView.OnNativeAdClickListener listener) {
        return createPlainView(nativeAd, container, listener);
    }

    public static View createPureImageView(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }

    public static View createCarouselView(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }

    // Names called by AdSongAdapter.

    public static View createViewForCreativeType6(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }

    public static View createViewForCreativeType2(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }

    public static View createViewForCreativeType7(INativeAd nativeAd, ViewGroup container,
                                                  PPSNativeView.OnNativeAdClickListener listener) {
        return createPlainView(nativeAd, container, listener);
    }

    public static View createViewForCreativeType8(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }

    public static View createViewForCreativeType10(INativeAd nativeAd, ViewGroup container) {
        return createPlainView(nativeAd, container, null);
    }
}
