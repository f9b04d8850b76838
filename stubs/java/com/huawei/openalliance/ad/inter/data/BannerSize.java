// Stand-in for Huawei PPS ads' BannerSize: a banner's size (the stand-in uses its height in dp).
package com.huawei.openalliance.ad.inter.data;

public final class BannerSize {
    public static final BannerSize BANNER = new BannerSize(50);

    private final int height;

    private BannerSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
