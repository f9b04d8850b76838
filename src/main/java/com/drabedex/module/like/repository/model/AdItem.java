/*
 * Holds a native ad object, the RelativeLayout it is placed in and an integer index. Fields are
 * package-private with plain accessors and no checks, so code in this package can also set them
 * directly.
 */
package com.drabedex.module.like.repository.model;

import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.inter.data.INativeAd;

public class AdItem {

    int index;

    INativeAd nativeAd;

    RelativeLayout container;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public INativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(INativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }
}
