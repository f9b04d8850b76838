// Stand-in for the video cache of Baidu Cloud's player SDK (a copy of AndroidVideoCache; neither is
// served). No local proxy: a URL whose file is already cached gives that file's URI; otherwise the
// URL's file is downloaded into the cache folder in the background, the URL itself is returned to
// play meanwhile, and the listeners registered for the URL hear the percentage on the main thread.
package com.baidu.cloud.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.cloud.videocache.file.FileNameGenerator;
import com.baidu.cloud.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final int TIMEOUT_MILLIS = 15000;

    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();

    private HttpProxyCacheServer(File cacheDirectory, FileNameGenerator fileNameGenerator) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
    }

    /**
     * Downloading starts as soon as a URL is requested and is not yet cached, unlike
     * AndroidVideoCache, where caching happens only as the player reads through the local proxy
     * URL.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        synchronized (this) {
            if (downloading.add(url)) {
                startDownload(url, file);
            }
        }
        return url;
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        Set<CacheListener> urlListeners = listeners.get(url);
        if (urlListeners == null) {
            urlListeners = new LinkedHashSet<>();
            listeners.put(url, urlListeners);
        }
        urlListeners.add(listener);
    }

    private File cacheFile(String url) {
        return new File(cacheDirectory, fileNameGenerator.generate(url));
    }

    private void startDownload(final String url, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File partial = new File(file.getPath() + ".download");
                try {
                    download(url, partial);
                    if (!partial.renameTo(file)) {
                        throw new IOException("Cannot rename " + partial + " to " + file);
                    }
                    notifyListeners(file, url, 100);
                } catch (IOException e) {
                    Log.w(TAG, "Caching " + url + " failed", e);
                    partial.delete();
                } finally {
                    synchronized (HttpProxyCacheServer.this) {
                        downloading.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    private void download(String url, File partial) throws IOException {
        if (!cacheDirectory.isDirectory() && !cacheDirectory.mkdirs()) {
            throw new IOException("Cannot create " + cacheDirectory);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // The last percentage is told once the file is complete in the cache.
                    int percent = length > 0 ? (int) (done * 100 / length) : -1;
                    if (percent > lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyListeners(partial, url, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> targets;
        synchronized (this) {
            Set<CacheListener> urlListeners = listeners.get(url);
            targets = urlListeners == null ? new ArrayList<CacheListener>()
                    : new ArrayList<>(urlListeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : targets) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(
                    cacheDirectory != null ? cacheDirectory : Util.getVideoCacheDir(context), fileNameGenerator);
        }
    }
}
