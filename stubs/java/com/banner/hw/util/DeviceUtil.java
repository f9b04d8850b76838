// Stand-in for the Huawei ads demo helper com.banner.hw.util.DeviceUtil: facts about the device.
package com.banner.hw.util;

import android.content.Context;
import android.content.res.Configuration;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
