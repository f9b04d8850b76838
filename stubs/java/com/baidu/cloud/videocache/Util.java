// Stand-in for the video cache's Util (Baidu Cloud's copy of AndroidVideoCache): the default cache
// folder.
package com.baidu.cloud.videocache;

import android.content.Context;

import java.io.File;

public final class Util {
    private Util() {
    }

    public static File getVideoCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        return new File(base != null ? base : context.getCacheDir(), "video-cache");
    }
}
