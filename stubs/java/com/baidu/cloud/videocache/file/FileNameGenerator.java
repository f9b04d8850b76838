// Stand-in for the video cache's FileNameGenerator: the cache file name of a URL.
package com.baidu.cloud.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
