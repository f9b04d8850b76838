// Stand-in for Huawei PPS ads' INativeAd: one plain native ad whose title is the slot id it was
// requested for. It is served as creative type 7, the type whose view the app gives a click
// listener; it shows text only. A click on its view marks it clicked.
package com.huawei.openalliance.ad.inter.data;

import java.util.Collections;
import java.util.List;

public final class INativeAd {
    public static final int CREATIVE_TYPE = 7;

    private final String title;
    private boolean clicked;

    public INativeAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getCreativeType() {
        return CREATIVE_TYPE;
    }

    public List<ImageInfo> getImageInfos() {
        return Collections.singletonList(new ImageInfo());
    }

    public boolean isExpired() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void recordClick() {
        clicked = true;
    }
}
