package com.drabedex.module.common.util;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/** Starts analytics once the user has agreed to the terms, on the app's channel. */
public class UmengInitializer {

    public static void init(Context context) {
        UMConfigure.init(context, "", ChannelUtils.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
