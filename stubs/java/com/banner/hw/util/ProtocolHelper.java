// Stand-in for the Huawei ads demo helper com.banner.hw.util.ProtocolHelper: whether the user has
// agreed to the protocol on ProtocolActivity (its answer under PreferenceUtil.KEY_PROTOCOL).
package com.banner.hw.util;

import android.content.Context;

public final class ProtocolHelper {
    private final Context context;

    private ProtocolHelper(Context context) {
        this.context = context;
    }

    /** A helper reading the given context's application preferences. */
    public static ProtocolHelper getInstance(Context context) {
        return new ProtocolHelper(context.getApplicationContext());
    }

    public boolean isAgreed() {
        return PreferenceUtil.getBoolean(context, PreferenceUtil.KEY_PROTOCOL);
    }
}
