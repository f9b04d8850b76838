/*
 * Runs audio playback for a bound client. A playlist of MusicItem entries is copied in, each
 * song's URL is swapped for a proxy URL from VideoCacheManager, and the one static MediaPlayer
 * prepares it asynchronously and starts once prepared. Completion advances through playNext unless
 * isCompletionIgnored is set, and next/previous choose a new index by playMode, prepare it again
 * and broadcast the new song. Each prepared song is written as a play record, and a cache listener
 * saves a second record once a URL is fully cached. setPlaylistAndPlay must run first, since it
 * installs the player listeners that the other methods rely on.
 */
package com.drabedex.module.music.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.baidu.cloud.videocache.CacheListener;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.TimeUtils;
import com.drabedex.module.music.cache.RandomUtil;
import com.drabedex.module.music.cache.VideoCacheManager;
import com.drabedex.module.music.model.MusicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: Audio Playback Engine.
 */

public class MusicService extends Service {

    private final IBinder binder;
    /**
     * Static, so it is shared by every MusicService instance and by any class that reads it; every
     * song change goes through stop, reset, setDataSource and prepareAsync on this same object.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    private int currentIndex;
    /**
     * 1 replays the current song, 2 picks a random index, and any other value plays in order with
     * wrap-around.
     */
    private int playMode;
    private List<MusicItem> songs;
    private  VideoCacheManager proxyManager;
    private final String logTag ="====tag==";

    /**
     * @description:  URLs whose cache is complete.
     */
    private List<String> cachedUrls;


    /**
     * While true, the completion listener does nothing, so a finished song is not followed by
     * playNext.
     */
    public static boolean isCompletionIgnored = false;
    /**
     * Counts next/previous switches that got as far as the broadcast, including automatic ones
     * after completion.
     */
    public static  int sleepPlayCount = 0;

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }

    }

    public MusicService() {
        binder = new LocalBinder();
        currentIndex = 0;
        playMode = 0;
        songs = new ArrayList<MusicItem>();
        cachedUrls = new ArrayList<String>();
        sleepPlayCount=0;

         proxyManager = VideoCacheManager.getInstance();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * Replaces the playlist with list's entries and prepares the song at currentIndex; if that
     * index is out of range, songs.get throws inside prepareCurrentSong, the error is only logged,
     * and the listeners below are not set on that call.
     */
    public void setPlaylistAndPlay(int currentIndex, List<MusicItem> list) {
        try {
            songs.clear();
            songs.addAll(list);
            this.currentIndex = currentIndex;
            // The shared player may still be stopped from an earlier page: only idle takes a source.
            mediaPlayer.reset();
            prepareCurrentSong();
            // These listeners stay on the shared player, so later playNext and playPrevious calls,
            // which only prepare again, also depend on onPrepared to start playback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!isCompletionIgnored)
                        playNext();
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and playback does not advance by itself.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
        } catch (Exception e) {
            Log.d(logTag, "can't get to the song");
            e.printStackTrace();
        }
    }


    /**
     * Returns null instead of throwing when the list is empty or currentIndex is out of range,
     * because the exception from get is caught.
     */
    public MusicItem getCurrentSong() {
        try {
            return songs.get(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public void pause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void togglePlayPause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        else
            mediaPlayer.start();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaPlayer.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(logTag, "can't stop music");
            }
        }
    }
    /**
     * Two entries count as the same only when their image strings are equal; any exception, such
     * as a null image or a bad index, yields true. The result is sent as the isUpdate extra.
     */
    private boolean isDifferentSong(int oldIndex, int newIndex ) {
        try {
           String oldImg = songs.get(oldIndex).getImg();
           String newImg = songs.get(newIndex).getImg();
            if (oldImg.equals(newImg)) {
               return false;
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Sequential example: with 3 songs and currentIndex 2, the index becomes 3, equals the size,
     * and wraps to 0. In mode 1 the same song is reset and prepared again from the start.
     */
    public void playNext() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaPlayer.reset();
                int oldIndex = currentIndex;
                Log.e(logTag ,currentIndex+"====oldIndex=="+ oldIndex);
                if (playMode == 1) {
                    // keep the current song
                } else if (playMode == 2) {
                    currentIndex = RandomUtil.randomInt(songs.size());
                } else {
                    currentIndex++;
                    if (currentIndex == songs.size())
                        currentIndex = 0;
                }
                Log.e(logTag ,currentIndex+"====oldIndex=="+ oldIndex);
                // The prepared listener starts it; seeking or starting while preparing is an error.
                prepareCurrentSong();

                Intent intent = new Intent();
                intent.setAction("com.drabedex.module.music.service.nextMusic");
                // Reached only if prepareCurrentSong returns normally; if it throws, the index has
                // already moved, but no broadcast goes out and sleepPlayCount is unchanged.
                intent.putExtra("entity", songs.get(currentIndex));
                intent.putExtra("isUpdate", isDifferentSong(oldIndex,currentIndex));
                sendBroadcast(intent);
                sleepPlayCount++;
            } catch (Exception e) {
                Log.d(logTag, "can't jump next music");
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like playNext but sends the preMusic action; in order mode, index 0 steps to -1 and
     * wraps to size - 1, so with 3 songs it lands on 2.
     */
    public void playPrevious() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaPlayer.reset();
                int oldIndex = currentIndex;
                Log.e(logTag ,currentIndex+"====oldIndex=="+ oldIndex);
                if (playMode == 1) {
                    // keep the current song
                } else if (playMode == 2) {
                    currentIndex = RandomUtil.randomInt(songs.size());
                } else {
                    currentIndex--;
                    if (currentIndex < 0)
                        currentIndex = songs.size() - 1;
                }
                Log.e(logTag ,currentIndex+"====oldIndex=="+ oldIndex);
                prepareCurrentSong();
                Intent intent = new Intent();
                intent.setAction("com.drabedex.module.music.service.preMusic");
                intent.putExtra("entity", songs.get(currentIndex));
                intent.putExtra("isUpdate", isDifferentSong(oldIndex,currentIndex));
                sendBroadcast(intent);
                sleepPlayCount++;

            } catch (Exception e) {
                Log.d(logTag, "can't jump pre music");
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures from the proxy lookup, setDataSource or prepareAsync reach the caller, which logs
     * them. Failures while writing the play record are only logged here, so preparation still goes
     * ahead.
     */
    private void prepareCurrentSong() throws Exception {
        String proxyUrl = proxyManager.getProxyUrl(MusicService.this, songs.get(currentIndex).getUrl());
        // A new listener is registered on each prepare, and its record is built from the song at
        // currentIndex when the callback runs, not looked up by the url argument.
        proxyManager.setCacheListener(new CacheListener() {
            @Override
            public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                Log.e(logTag,"======"+String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
                // Acts once per URL for each service instance: at 100 percent the URL joins
                // cachedUrls, so later callbacks for it are ignored.
                if(percentsAvailable==100&&!cachedUrls.contains(url)){
                    cachedUrls.add(url);
                    MusicItem song = songs.get(currentIndex);
                    SongEntity download = new SongEntity();
                    download.setCatName(song.getCatName());
                    download.setTitle(song.getTitle());
                    download.setPlayurl(song.getUrl());
                    download.setPic_s(song.getImg());
                    // The MD5 of the song URL is the key that DownloadUtils.exists checks, so a
                    // URL already recorded is not saved again.
                    download.setMd5(StringUtils.md5(song.getUrl()));
                    download.setPlayHits(download.getPlayHits() + 1);
                    download.setPlayType(1);
                    download.setCreateDate(TimeUtils.now());
                    if(!DownloadUtils.exists(download.getMd5())){
                        download.setStatus(7);
                        download.setProgress(100);
                        download.setSongType(0);
                        download.setPlayType(1);
                        DownloadUtils.toRecord(download).save();
                    }
                }
            }
        });
        mediaPlayer.setDataSource(proxyUrl);
        mediaPlayer.prepareAsync();
        // Record the current song.
        try {
            MusicItem song = songs.get(currentIndex);
            SongEntity download = new SongEntity();
            download.setCatName(song.getCatName());
            download.setTitle(song.getTitle());
            download.setPlayurl(song.getUrl());
            download.setPic_s(song.getImg());
            download.setMd5(StringUtils.md5(song.getUrl()));
            download.setPlayHits(download.getPlayHits() + 1);
            download.setPlayType(1);
            download.setCreateDate(TimeUtils.now());
            DownloadUtils.insertEntity(download);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stored only when mediaPlayer is non-null, and it takes effect on the next playNext or
     * playPrevious.
     */
    public void setPlayMode(int playMode) {
        if (mediaPlayer != null) {
            this.playMode = playMode;
        }
    }
}
