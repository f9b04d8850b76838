package com.drabedex.module.video.util;

import com.drabedex.module.common.util.DataManager;
import com.drabedex.module.common.util.PrefsStore;

/**
 * The video player's play mode, kept across launches: 0 list loop, 1 single, 2 random.
 */
public class PlayModeManager {
    private static final String KEY_PLAY_MODE = "video_play_mode";

    public static int getPlayMode() {
        return PrefsStore.getInstance().getInt(KEY_PLAY_MODE, 0);
    }

    public static void setPlayMode(int mode) {
        PrefsStore.getInstance().putInt(KEY_PLAY_MODE, mode);
    }

    /**
     * True while the current user is not a VIP, so VIP-only songs stay stopped.
     */
    public static boolean isRestricted() {
        return !DataManager.isVipUser();
    }
}
