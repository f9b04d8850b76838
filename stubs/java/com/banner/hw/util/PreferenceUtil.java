// Stand-in for the Huawei ads demo helper com.banner.hw.util.PreferenceUtil: flags kept in the
// helper's SharedPreferences. KEY_PROTOCOL holds the user's answer on ProtocolActivity.
package com.banner.hw.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {
    public static final String KEY_PROTOCOL = "protocol_agreed";

    private static final String PREFERENCES_NAME = "com.banner.hw";

    private PreferenceUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
