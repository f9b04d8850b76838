// Stand-in for the Huawei ads demo helper com.banner.hw.util.ProtocolHelper: whether the user has
// agreed to the protocol on ProtocolActivity (its answer under PreferenceUtil.KEY_PROTOCOL).
package com.banner.hw.util;

import android.content.Context;

public final class ProtocolHelper {
    private static ProtocolHelper instance;

    private final Context context;

    private ProtocolHelper(Context context) {
        this.context = context;
    }

    public static synchronized ProtocolHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProtocolHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isAgreed() {
        return PreferenceUtil.getBoolean(context, PreferenceUtil.KEY_PROTOCOL);
    }
}
