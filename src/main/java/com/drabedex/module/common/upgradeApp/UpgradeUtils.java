/*
 * Downloads an APK on a background thread into the app's cache and then opens the system installer
 * on the file from the main thread. DownloadManager sends progress callbacks, and each one is
 * re-posted to a main-looper Handler so the caller's listener can touch views. A failed fetch is
 * reported by a toast, also on the main thread. The file is named packageName plus ".apk", so a
 * later download for the same package writes to the same path.
 */
package com.drabedex.module.common.upgradeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.upgradeApp.download.DownloadListener;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.ToastUtils;

import java.io.File;
import java.io.IOException;

/** Downloads a new APK of the app and opens the package installer on it. */
public class UpgradeUtils {

    /**
     * Same as the five-argument form, without a progress listener.
     */
    public static void downloadApk(Context context, String title, String url, String packageName) {
        downloadApk(context, title, url, packageName, null);
    }

    /** listener (may be null) hears the progress, 0-100, on the main thread. */
    public static void downloadApk(final Context context, String title, final String url, String packageName,
                                   final DownloadListener.ProgressListener listener) {
        // A null or empty title skips the toast.
        if (!StringUtils.isEmpty(title)) {
            ToastUtils.show(title);
        }
        // It is built on the caller's thread but bound to the main looper, so posts from the
        // download thread run on the UI thread wherever downloadApk was called from.
        final Handler main = new Handler(Looper.getMainLooper());
        // Uses the external cache and falls back to the internal cache when getExternalCacheDir
        // returns null because external storage is not available.
        final File apk = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), packageName + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this thread until the fetch returns, so install is posted only after
                    // it finishes without an IOException.
                    DownloadManager.fetch(url, apk, new DownloadListener.ProgressListener() {
                        @Override
                        public void onProgress(final long progress) {
                            // The check sits inside the callback, so a null listener only drops
                            // the progress and the download itself still runs.
                            if (listener != null) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(progress);
                                    }
                                });
                            }
                        }
                    });
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            install(context, apk);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("下载失败");
                        }
                    });
                }
            }
        }, "apk-download").start();
    }

    /**
     * Builds a view intent on the APK and starts it; it runs on the main thread, since it is only
     * reached through the Handler above.
     */
    private static void install(Context context, File apk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The manifest declares no FileProvider: let the file URI through to the installer.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is required because context may be an application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
