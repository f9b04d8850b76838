package com.drabedex.module.common.upgradeApp.download;

public interface DownloadListener {

    /** The share of a download done, 0-100. */
    interface ProgressListener {
        void onProgress(long progress);
    }
}
