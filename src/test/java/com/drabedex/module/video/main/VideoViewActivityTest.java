package com.drabedex.module.video.main;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.DataManager;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.music.cache.VideoCacheManager;
import com.drabedex.module.video.R;
import com.drabedex.module.video.util.PlayModeManager;
import com.drabedex.server.StandInServer;
import com.google.gson.Gson;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    /**
     * The same application is handed to the router and to the permission grants, so started
     * activities and permissions are both recorded on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each open replaces this, and every helper reads only the most recently opened activity.
     */
    private VideoViewActivity activity;

    @Before
    public void setUp() {
        ARouter.init(app);
        // Granted for every test; the permission test denies it again before opening.
        shadowOf(app).grantPermissions(Permission.STORAGE);
    }

    private static SongEntity song(int conid, String vipType) {
        String url = "http://localhost:1/v" + conid + ".mp4";
        return new Gson().fromJson("{conid:" + conid + ",title:'song" + conid + "',playurl:'" + url + "',md5:'"
                + StringUtils.md5(url) + "',vip_type:'" + vipType + "'}", SongEntity.class);
    }

    /** Opens the player as the album screen does (type 3 with a list) and as the play button does (type 0). */
    private VideoViewActivity open(Postcard postcard) {
        postcard.navigation();
        // Taking the intent removes it from the shadow's queue, so a later getNextStartedActivity
        // sees only what the activity itself starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup drives the activity through create, start and resume with the router's extras.
        activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        return activity;
    }

    private VideoViewActivity openList(int conid, SongEntity... songs) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("songList", new ArrayList<>(Arrays.asList(songs)));
        // Type 3 with a list under videoBundle plays that list; conid picks the starting song.
        return open(ARouter.getInstance().build("/video/play").withInt("type", 3).withInt("isCategoryData", 3)
                .withInt("conid", conid).withBundle("videoBundle", bundle));
    }

    private VideoViewActivity openThree(int conid) {
        // All three are free songs (vip_type "0"), numbered 11 to 13.
        return openList(conid, song(11, "0"), song(12, "0"), song(13, "0"));
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_song_title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int imageOf(int id) {
        // Gives the resource id the ImageView's drawable was created from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void completeSong() {
        // Null is passed as the MediaPlayer, because the shadow has none.
        video().getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void typeThreePlaysTheSentListFromTheSongWithTheConid() {
        // Conid 12 starts on the second song while the side list still holds all three.
        openThree(12);
        assertEquals("song12", title());
        assertEquals("http://localhost:1/v12.mp4", video().getVideoPath());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.qb_listview)).getAdapter().getItemCount());
    }

    private void openCategoryFromTheServer(int type) throws InterruptedException {
        // The server's base URL is returned; it answers category 3601.
        StandInServer.start();
        // No songList is sent, so the activity has to fetch the category itself.
        open(ARouter.getInstance().build("/video/play").withInt("type", type).withInt("catid", 3601));
        // The load starts 100 ms after onCreate; the server's answers come back on the main thread.
        for (int i = 0; i < 100 && activity.songList.isEmpty(); i++) {
            // Each round moves the looper clock 100 ms, which lets the delayed load start and runs
            // answers already posted; the sleep gives the server thread real time. At most 100
            // rounds, about 5 s of real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(2, activity.songList.size());
        assertEquals("月亮船", title());
        assertTrue(video().getVideoPath().endsWith("media/video/9601.mp4"));
    }

    @Test
    public void typeOneLoadsTheCategoryFromTheServer() throws InterruptedException {
        openCategoryFromTheServer(1);
    }

    @Test
    public void typeThreeWithNoListOfItsOwnLoadsTheCategoryFromTheServer() throws InterruptedException {
        openCategoryFromTheServer(3);
    }

    @Test
    public void withoutTheStoragePermissionItIsAskedForAndNothingPlays() {
        // Denied before opening, which undoes the grant from setUp.
        shadowOf(app).denyPermissions(Permission.STORAGE);
        openThree(12);
        // A null path means setVideoPath was never called.
        assertNull(video().getVideoPath());
        // open already consumed the router's intent, so the next started activity is the
        // permission request.
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typeZeroPlaysTheFavouritesElseTheStoredSongs() {
        song(21, "0").save();
        song(22, "0").save();
        SongEntity history = song(23, "0");
        // Of the three saved songs, this one is in the history category, and the expected count of
        // 2 shows it is left out.
        history.setCategory(DownloadUtils.HISTORY_CATEGORY);
        history.save();
        open(ARouter.getInstance().build("/video/play").withInt("type", 0));
        assertEquals(2, activity.songList.size());
        assertEquals("song21", title());

        // Once any favourite exists, type 0 plays only the favourites: one song here.
        DataManager.addFavorite(song(31, "0"));
        open(ARouter.getInstance().build("/video/play").withInt("type", 0));
        assertEquals(1, activity.songList.size());
        assertEquals("http://localhost:1/v31.mp4", video().getVideoPath());
    }

    @Test
    public void sideListControlsProgressAndReload() {
        openThree(11);
        RecyclerView list = activity.findViewById(R.id.qb_listview);
        // Without a measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would give null.
        list.measure(0, 0);
        list.layout(0, 0, 300, 600);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("song13", title());
        assertEquals("http://localhost:1/v13.mp4", video().getVideoPath());

        click(R.id.iv_btn_play_pause);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(R.drawable.video_click_play_bottom_n, imageOf(R.id.iv_btn_play_pause));

        // 45000 ms of 180000 ms is a quarter, which the assertion expects as progress 25.
        video().setDuration(180000);
        ((VideoView) activity.findViewById(R.id.videoView)).seekTo(45000);
        // 500 ms lets the activity's periodic progress update run at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(25, seekBar.getProgress());
        assertEquals("00:45", ((TextView) activity.findViewById(R.id.tv_time_current)).getText().toString());
        assertEquals("03:00", ((TextView) activity.findViewById(R.id.tv_time_total)).getText().toString());
        // The cache manager is told that 40 percent of the current URL is cached; the file is null
        // because only the percentage is read.
        VideoCacheManager.getInstance().onCacheAvailable(null, "http://localhost:1/v13.mp4", 40);
        assertEquals(40, seekBar.getSecondaryProgress());

        // Each tap on the surface toggles the bottom bar.
        click(R.id.surface_container2);
        assertEquals(View.GONE, visibility(R.id.layout_bottom));
        click(R.id.surface_container2);
        assertEquals(View.VISIBLE, visibility(R.id.layout_bottom));

        // What 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the activity shows the reset button and
        // pauses.
        video().getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, visibility(R.id.btn_reset));
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        click(R.id.btn_reset);
        assertEquals(View.GONE, visibility(R.id.btn_reset));
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    @Test
    public void playModeCyclesWithToastsIconsAndIsKept() {
        openThree(11);
        // Each click advances the mode and shows a toast and an icon; the third click returns to
        // mode 0.
        click(R.id.iv_btn_play_mode);
        assertEquals("单曲播放", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play_single_n, imageOf(R.id.iv_btn_play_mode));
        click(R.id.iv_btn_play_mode);
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        // Reopening shows the random icon, so the mode is held in PlayModeManager rather than in
        // the activity.
        openThree(11);
        assertEquals(R.drawable.play_random_n, imageOf(R.id.iv_btn_play_mode));
        click(R.id.iv_btn_play_mode);
        assertEquals("列表循环", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlayModeManager.getPlayMode());
    }

    @Test
    public void theNextSongFollowsThePlayMode() {
        openThree(13);
        // In mode 0 the list loops, so finishing song13, the last one, gives song11.
        completeSong();
        assertEquals("song11", title());

        PlayModeManager.setPlayMode(1);
        // Mode 1 repeats the current song.
        completeSong();
        assertEquals("song11", title());

        PlayModeManager.setPlayMode(2);
        Set<String> played = new HashSet<>();
        // In mode 2, thirty completions should reach more than one song and none outside the list.
        for (int i = 0; i < 30; i++) {
            completeSong();
            played.add(title());
        }
        assertTrue(played.size() > 1);
        assertTrue(Arrays.asList("song11", "song12", "song13").containsAll(played));
    }

    @Test
    public void favouriteTogglesAndDownloadSavesTheSongOnce() throws InterruptedException {
        SongEntity onServer = song(12, "0");
        onServer.setPlayurl(StandInServer.start() + "media/video/9612.mp4");
        String md5 = StringUtils.md5(onServer.getPlayurl());
        onServer.setMd5(md5);
        // Index 1 is the entity the activity holds for conid 12, so favourite checks use its own
        // object.
        SongEntity current = openList(12, song(11, "0"), onServer).songList.get(1);
        click(R.id.iv_btn_fav);
        assertTrue(DataManager.isFavorite(current));
        assertEquals(R.drawable.fav_true, imageOf(R.id.iv_btn_fav));
        click(R.id.iv_btn_fav);
        assertFalse(DataManager.isFavorite(current));

        click(R.id.iv_btn_download);
        assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
        // The record exists right after the click, before the file is complete; the loop then
        // waits up to 5 s.
        assertTrue(DownloadUtils.exists(md5));
        for (int i = 0; i < 100 && !DownloadUtils.isDownloaded(md5); i++) {
            Thread.sleep(50);
        }
        click(R.id.iv_btn_download);
        assertEquals("已经下载了...", ShadowToast.getTextOfLatestToast());
        // The second click adds no second DownSongEntity row for the same md5.
        assertEquals(1, DataSupport.where("md5 = ?", md5).find(DownSongEntity.class).size());
    }

    @Test
    public void sleepMinutesCountDownAndPauseAtZero() {
        openThree(11);
        click(R.id.iv_btn_sleep);
        TextView text = activity.findViewById(R.id.text_sleep_pattern);
        assertEquals(View.VISIBLE, visibility(R.id.relative_sleep_pattern));
        assertEquals(View.GONE, visibility(R.id.layout_top));
        assertEquals("15分钟后停止播放", text.getText().toString());
        // The task is run by hand, one minute per run, instead of waiting; 15 minutes is what is
        // shown when no sleep setting is stored.
        activity.sleepTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14分钟后停止播放", text.getText().toString());
        // Fourteen more runs bring 14 down to 0, which pauses the video and changes the text.
        for (int i = 0; i < 14; i++) {
            activity.sleepTask.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals("停止播放，休息一下!", text.getText().toString());

        click(R.id.image_sleep_exit);
        // 500 ms lets the delayed hiding of the sleep panel run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, visibility(R.id.relative_sleep_pattern));
        assertEquals(View.VISIBLE, visibility(R.id.layout_top));
    }

    @Test
    public void sleepSongCountPausesAfterThatManySongs() {
        // Stored before opening so the sleep button picks the song-count setting instead of
        // minutes.
        PrefsStore.getInstance().putString("SETTING_SLEEP_TIME", "3首");
        openThree(11);
        click(R.id.iv_btn_sleep);
        assertEquals("3首播放完后停止播放",
                ((TextView) activity.findViewById(R.id.text_sleep_pattern)).getText().toString());
        // Two completions go from song11 to song13; the third pauses instead of advancing, so the
        // count includes the first song.
        completeSong();
        completeSong();
        assertEquals("song13", title());
        completeSong();
        assertEquals("song13", title());
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() {
        openThree(11);
        click(R.id.iv_btn_lock);
        assertEquals(View.GONE, visibility(R.id.layout_right));
        assertEquals(View.VISIBLE, visibility(R.id.iv_lock_right));
        // While locked, tapping the surface does not bring the controls back.
        click(R.id.surface_container2);
        assertEquals(View.GONE, visibility(R.id.layout_right));
        click(R.id.iv_lock_right);
        assertEquals(View.VISIBLE, visibility(R.id.layout_right));
        assertEquals(View.GONE, visibility(R.id.iv_lock_right));
    }

    private int stateOnResume(String vipType, String userVip) {
        // Only the given user exists afterwards; null leaves no user at all.
        DataSupport.deleteAll(UserEntity.class);
        if (userVip != null) {
            new Gson().fromJson("{uid:'7',vip:'" + userVip + "'}", UserEntity.class).save();
        }
        openList(41, song(41, vipType));
        return video().getCurrentVideoState();
    }

    @Test
    public void vipSongsNeedAUserAndTypeOneAlsoNoRestriction() {
        // Vip type 4 plays with any user and stops without one; type 1 also needs the user's vip
        // to be "1", and the blocked case sets PlayModeManager's restricted flag.
        assertEquals(ShadowVideoView.STOP, stateOnResume("4", null));
        assertEquals(ShadowVideoView.START, stateOnResume("4", "0"));
        assertEquals(ShadowVideoView.STOP, stateOnResume("1", "0"));
        assertTrue(PlayModeManager.isRestricted());
        assertEquals(ShadowVideoView.START, stateOnResume("1", "1"));
        assertFalse(PlayModeManager.isRestricted());
    }
}
