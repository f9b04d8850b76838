/*
 * Reads the channel name from the application's UMENG_CHANNEL manifest meta-data and falls back to
 * "unknown".
 */
package com.drabedex.module.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtils {

    /** The UMENG_CHANNEL meta-data of the application, "unknown" without one. */
    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data, so this case falls through
            // to "unknown".
            Object value = meta == null ? null : meta.get("UMENG_CHANNEL");
            if (value != null) {
                // String.valueOf turns a value the Bundle holds as a number into text.
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}
