/*
 * A single background thread drains a FIFO queue of songs. addTask only queues a song, and nothing
 * downloads until start is called. Each song goes into files/download through a .part file. Its
 * status and progress are written to every DownSongEntity and SongEntity row whose md5 matches the
 * hash of its playurl.
 */
package com.drabedex.module.common.download;

import android.content.ContentValues;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.upgradeApp.download.DownloadListener;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.IoUtils;
import com.drabedex.module.common.util.StringUtils;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Downloads the queued songs one after another into the app's files, keeping each one's status
 * (1 downloading, 7 done, 0 failed) and progress in its DownSongEntity and SongEntity rows.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * queue and running are read and written only while holding this instance's lock.
     */
    private final LinkedList<SongEntity> queue = new LinkedList<>();
    /**
     * True from start until the worker finds the queue empty, so a second start call while work is
     * going on makes no second thread.
     */
    private boolean running;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(SongEntity song) {
        // Duplicates are judged by the hash of playurl, the same key that names the file and
        // matches rows. A song already taken by the worker is no longer queued, so it can be added
        // again.
        for (SongEntity queued : queue) {
            if (StringUtils.md5(queued.getPlayurl()).equals(StringUtils.md5(song.getPlayurl()))) {
                return;
            }
        }
        queue.add(song);
    }

    /** Starts working through the queue unless it is empty or already being worked through. */
    public synchronized void start() {
        // Songs added after the worker has quit wait here until the next start call.
        if (running || queue.isEmpty()) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    SongEntity song;
                    // Polling and clearing running happen in one locked block. Otherwise start
                    // could see running still true just as the worker quits, and the new song
                    // would sit unprocessed.
                    synchronized (DownloadManager.this) {
                        song = queue.poll();
                        if (song == null) {
                            running = false;
                            return;
                        }
                    }
                    // The transfer runs outside the lock, so addTask and start don't block for the
                    // length of a download.
                    download(song);
                }
            }
        }, "song-downloads").start();
    }

    /** Where a song's download is kept. */
    public static File getFile(SongEntity song) {
        File folder = new File(AppUtils.getContext().getFilesDir(), "download");
        // The file name begins with the playurl hash, which ties it to the same key the queue and
        // the rows use.
        return new File(folder, StringUtils.md5(song.getPlayurl()) + "_" + StringUtils.getFileName(song.getPlayurl()));
    }

    private void download(SongEntity song) {
        final String md5 = StringUtils.md5(song.getPlayurl());
        try {
            fetch(song.getPlayurl(), getFile(song), new DownloadListener.ProgressListener() {
                @Override
                public void onProgress(long progress) {
                    // Each change in whole percent writes status 1 and that percent to both
                    // tables, which is up to 101 updates per song.
                    update(md5, 1, (int) progress);
                }
            });
            // Reached only after fetch has renamed the file into place, so status 7 means the file
            // exists.
            update(md5, 7, 100);
        } catch (IOException e) {
            e.printStackTrace();
            // Status 0 and progress 0 mark a failure, and fetch has already removed the partial
            // file.
            update(md5, 0, 0);
        }
    }

    private static void update(String md5, int status, int progress) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("progress", progress);
        // Both tables are updated by md5, and a song missing from either table simply updates no
        // row there.
        DataSupport.updateAll(DownSongEntity.class, values, "md5 = ?", md5);
        DataSupport.updateAll(SongEntity.class, values, "md5 = ?", md5);
    }

    /**
     * Downloads url (on the app's server, through server.url when set) into target on the calling
     * thread, telling listener each new whole percent. A failed download leaves no file.
     */
    public static void fetch(String url, File target, DownloadListener.ProgressListener listener) throws IOException {
        target.getParentFile().mkdirs();
        // The download is written to a .part file and renamed at the end, so target only ever
        // appears complete.
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpRequest.redirect(url)).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any non-2xx status throws before a file is opened. For example, 404 / 100 is 4,
            // which is not 2.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // getContentLength returns -1 when the length is unknown, and then every step reports
            // 0 until the final 100.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            long done = 0;
            long percent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Example: with total 2000000 and done 30000, the result is 3000000 / 2000000 = 1,
                // and the listener fires only when that whole number changes.
                long now = total > 0 ? done * 100 / total : 0;
                if (now != percent) {
                    percent = now;
                    listener.onProgress(percent);
                }
            }
            out.close();
            if (!partial.renameTo(target)) {
                throw new IOException("can't write " + target);
            }
            if (percent != 100) {
                listener.onProgress(100);
            }
        } finally {
            IoUtils.closeAll(in, out);
            connection.disconnect();
            // This runs on success as well. By then the part file has been renamed away, so delete
            // finds nothing; on failure it removes the half-written data.
            partial.delete();
        }
    }
}
