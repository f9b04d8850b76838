/*
 * Keeps one lazily built local proxy cache server that saves remote media under MD5-derived file
 * names, and routes remote URLs through it. getProxyUrl builds the server on first use through
 * getProxyServer, asks it for the proxied URL and registers this manager for progress, which is
 * passed on to the listener given to setCacheListener, so set that listener before proxying a URL.
 */
package com.drabedex.module.music.cache;

import android.content.Context;

import com.baidu.cloud.videocache.CacheListener;
import com.baidu.cloud.videocache.HttpProxyCacheServer;
import com.baidu.cloud.videocache.Util;
import com.baidu.cloud.videocache.file.Md5FileNameGenerator;

import java.io.File;

public final class VideoCacheManager implements CacheListener {

    private HttpProxyCacheServer proxyServer;

    /**
     * 单例
     */
    private static VideoCacheManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VideoCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoCacheManager();
        }
        return instance;
    }

    /**
     * 缓存目录
     */
    private File cacheDir;

    /**
     * 获取ProxyServer
     */
    public static HttpProxyCacheServer getProxyServer(Context context) {
        // The first call builds the server and stores it on the singleton; later calls reuse it
        // whatever context they pass.
        HttpProxyCacheServer server = getInstance().proxyServer;
        if (server == null) {
            getInstance().proxyServer = server = getInstance().createProxyServer(context);
        }
        return server;
    }

    /**
     * 初始化ProxyServer
     */
    private HttpProxyCacheServer createProxyServer(Context context) {
        return new HttpProxyCacheServer.Builder(context.getApplicationContext())
                .cacheDirectory(resolveCacheDir(context, cacheDir))
                .fileNameGenerator(new Md5FileNameGenerator())
                .build();
    }

    /**
     * 设置缓存目录
     */
    private File resolveCacheDir(Context context, File cacheDir) {
        if (cacheDir == null) {
// 使用默认的视频缓存目录
            cacheDir = Util.getVideoCacheDir(context);
        } else {
            // A given directory is kept only if it exists or can be created; otherwise the default
            // video cache directory is used.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
// 如果目录不存在并且无法创建目录，则使用默认的视频缓存目录
                cacheDir = Util.getVideoCacheDir(context);
            }
        }
        // Stores the chosen directory so that later builds reuse it.
        this.cacheDir = cacheDir;
        return cacheDir;
    }

    /**
     * 设置缓存监听
     */
    private CacheListener cacheListener;

    public void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Passes each progress report from the server unchanged to the listener set through
        // setCacheListener.
        this.cacheListener.onCacheAvailable(cacheFile, url, percentsAvailable);
    }

    /**
     * 获取代理路径
     */
    public String getProxyUrl(Context context, String url) {
        String proxyUrl = url;
// 判断URL是否以http开头，并且不包含127.0.0.1（本地回环地址）
        if (url.startsWith("http") && !url.contains("127.0.0.1")) {
// 获取代理服务器的实例
            HttpProxyCacheServer proxy = getProxyServer(context.getApplicationContext());
// 根据原始URL获取代理URL
            proxyUrl = proxy.getProxyUrl(url);
            /**
             * 服务器注册监听
             */
            proxy.registerCacheListener(this, url);
        }
// 返回代理URL或原始URL
        return proxyUrl;
    }
}
