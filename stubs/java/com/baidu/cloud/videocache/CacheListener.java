// Stand-in for the video cache of Baidu Cloud's player SDK (a copy of AndroidVideoCache; neither is
// served): hears how much of a URL's file is in the cache, in percent.
package com.baidu.cloud.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
