// Stand-in for Baidu Mobads' AdView (ad SDK, not rebuilt). The app only sets its app id through it;
// the stand-in asks no server, so the id is not used.
package com.baidu.mobads;

import android.content.Context;

public final class AdView {
    private AdView() {
    }

    public static void setAppSid(Context context, String sid) {
    }
}
