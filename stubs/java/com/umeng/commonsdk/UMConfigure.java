// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common, whose jar fails to verify on the JVM).
// Analytics are not rebuilt: init only logs; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "Analytics stand-in started, channel " + channel);
    }
}
