/*
 * Checks MusicActivity and MusicService together over the local server. The tests cover opening a
 * list, moving through songs by controls and by songs ending, play modes, the sleep timer, leaving
 * the screen, and liking and downloading. setUp binds a real MusicService, makes its shared static
 * mediaPlayer fail on calls its state does not allow, and gives every source a fixed length. Songs
 * then end only when the test advances the paused main clock. open uses the app's ARouter route
 * and builds the activity from the started intent. idle moves time forward, and await polls work
 * done on other threads.
 */
package com.drabedex.module.music.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.music.R;
import com.drabedex.module.music.cache.VideoCacheManager;
import com.drabedex.module.music.service.MusicService;
import com.drabedex.server.StandInServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    /**
     * Started once for the class, since it is static. base is an instance field, and JUnit makes a
     * new instance for each test, so a test's change to base does not reach the next.
     */
    private static final String SERVER = StandInServer.start();
    /** Songs on the server stand-in. Its own address, 127.0.0.1, is one VideoCacheManager never caches. */
    private String base = SERVER + "media/audio/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MusicActivity> controller;
    private MusicActivity activity;

    @Before
    public void setUp() {
        ARouter.init(app);
        // Robolectric creates the service, and binding to MusicService is answered with this
        // service's binder. The activity and the test therefore act on one player,
        // MusicService.mediaPlayer.
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(new Intent()));
        // Calls in a state the player doesn't allow fail as on a device.
        shadowOf(MusicService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Each song lasts sixty seconds unless a test sets another length.
        songsLast(60000);
    }

    private static void songsLast(final int millis) {
        // Every data source reports the given duration and prepares after a 10 ms delay, the
        // second MediaInfo argument.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 10));
    }

    /**
     * A song as the server's lists give it, with a picture the server doesn't have: a loaded cover
     * turns endlessly, which would keep Robolectric's paused clock running.
     */
    private SongEntity song(String file, int episodes) {
        // pic_bh carries the episode count: 3 makes the album play three files, and plain list
        // songs use 0.
        return new Gson().fromJson("{\"playurl\":\"" + base + file + "\",\"title\":\"" + file
                + "\",\"catName\":\"儿歌\",\"pic_s\":\"" + SERVER + "img/none.png\",\"pic_bh\":\""
                + episodes + "\"}", SongEntity.class);
    }

    /** Opens the player as the album screen (type 1) and the downloads tab (type 2) do. */
    private void open(int type, List<SongEntity> list, SongEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("songList", (Serializable) list);
        bundle.putSerializable("entity", entity);
        ARouter.getInstance().build("/music/play").withInt("type", type)
                .withBundle("videoBundle", bundle).navigation();
        // The route's navigation starts an activity in the shadow application, and that intent is
        // taken off its queue here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        activity = controller.get();
        // 300 ms lets the service connect and the first song prepare and start.
        idle(300);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertPlaying(String file) {
        // Compares against the server URL as given, so a cached or proxied source would not match.
        assertEquals(DataSource.toDataSource(base + file), shadowOf(MusicService.mediaPlayer).getDataSource());
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // The resource id that the ImageView's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** Lets the work of other threads (downloads, database) come back to the main thread. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of a 50 ms real sleep, then running the main looper. The final assert
        // fails if the work never finished.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void albumPlaysItsEpisodesOneAfterAnother() throws Exception {
        // With the host written as localhost, the cache manager proxies this album, so the first
        // song can be cached.
        base = base.replace("127.0.0.1", "localhost");
        final SongEntity album = song("0998.mp3", 3);
        open(1, Arrays.asList(album), album);

        assertPlaying("0998.mp3");
        // Once cached whole, the song is kept as a finished download.
        await(() -> DownloadUtils.isDownloaded(StringUtils.md5(album.getPlayurl())));
        assertEquals("0998.mp3", text(R.id.tv_title));
        // The song title line is the episode label "第1集" followed by the album title.
        assertEquals("第1集 0998.mp3", text(R.id.tv_song_title));
        // Likes the first episode. The later icon check shows the new song's unliked state, not
        // this song's.
        click(R.id.iv_like);
        // 60000 ms is one song's length, so the first episode ends and the next file, 0999.mp3,
        // starts.
        idle(60000);
        assertPlaying("0999.mp3");
        assertEquals("第2集 0998.mp3", text(R.id.tv_song_title));
        // The service's broadcast has told the screen: the like icon is the new song's.
        assertEquals(R.drawable.icon_music_like, icon(R.id.iv_like));
        idle(60000);
        // The episode number gains a digit.
        assertPlaying("1000.mp3");
        // After the third episode, play returns to the first, now from the cached file. The first
        // episode's play hits reach 2.
        idle(60000);
        String cached = VideoCacheManager.getInstance().getProxyUrl(app, album.getPlayurl());
        assertTrue(cached.startsWith("file:"));
        assertEquals(DataSource.toDataSource(cached), shadowOf(MusicService.mediaPlayer).getDataSource());
        assertEquals(2, DataSupport.where("md5 = ?", StringUtils.md5(base + "0998.mp3"))
                .findFirst(SongEntity.class).getPlayHits());
    }

    @Test
    public void aListStartsAtTheTappedSong() {
        List<SongEntity> list = Arrays.asList(song("a.mp3", 0), song("b.mp3", 0), song("c.mp3", 0));
        open(2, list, list.get(1));
        assertPlaying("b.mp3");
        assertEquals("儿歌", text(R.id.tv_title));
    }

    @Test
    public void controlsDriveThePlayer() {
        List<SongEntity> list = Arrays.asList(song("a.mp3", 0), song("b.mp3", 0), song("c.mp3", 0));
        open(2, list, list.get(0));
        click(R.id.iv_btn_PlayorPause);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_music_pause, icon(R.id.iv_btn_PlayorPause));
        click(R.id.iv_btn_PlayorPause);
        assertEquals(R.drawable.icon_music_play, icon(R.id.iv_btn_PlayorPause));
        // Clicked without idling, so the player's state is read before the 10 ms preparation
        // finishes.
        activity.findViewById(R.id.iv_btn_next).performClick();
        // The next song is left to prepare: nothing seeks or starts it before, which is an error.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(MusicService.mediaPlayer).getState());
        idle(100);
        assertPlaying("b.mp3");
        click(R.id.iv_btn_pre);
        assertPlaying("a.mp3");

        // Each tap moves to the next of three modes, so after the third the mode is back to list
        // loop, the mode the other tests start in.
        String[] toasts = {"单曲播放", "随机播放", "歌曲列表循环"};
        int[] icons = {R.drawable.icon_music_sign, R.drawable.icon_music_random, R.drawable.icon_music_cycle};
        for (int i = 0; i < 3; i++) {
            click(R.id.iv_btn_play_mode);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(R.id.iv_btn_play_mode));
        }

        SeekBar seekBar = activity.findViewById(R.id.music_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting a drag pauses the player. Stopping it seeks to the bar's progress and plays
        // again.
        listener.onStartTrackingTouch(seekBar);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        seekBar.setProgress(30500);
        listener.onProgressChanged(seekBar, 30500, true);
        listener.onStopTrackingTouch(seekBar);
        idle(100);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        final List<String> drawn = new ArrayList<>();
        seekBar.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The bar draws its own time text. 30500 ms is shown as 00:30 of the 60-second song, so
        // the half second is cut off, not rounded.
        assertEquals(Arrays.asList("00:30/01:00"), drawn);
    }

    @Test
    public void nextAndPreviousAtTheEndsFollowThePlayMode() {
        List<SongEntity> list = Arrays.asList(song("a.mp3", 0), song("b.mp3", 0), song("c.mp3", 0));
        open(2, list, list.get(2));
        // In list loop, next from the last song wraps to the first and previous from the first
        // wraps to the last.
        click(R.id.iv_btn_next);
        assertPlaying("a.mp3");
        click(R.id.iv_btn_pre);
        assertPlaying("c.mp3");

        // One tap gives single mode, where next and previous both keep the current song.
        click(R.id.iv_btn_play_mode);
        click(R.id.iv_btn_next);
        assertPlaying("c.mp3");
        click(R.id.iv_btn_pre);
        assertPlaying("c.mp3");

        // The second tap gives random mode. Thirty alternating taps must reach all 3 songs.
        click(R.id.iv_btn_play_mode);
        Set<DataSource> played = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            click(i % 2 == 0 ? R.id.iv_btn_next : R.id.iv_btn_pre);
            played.add(shadowOf(MusicService.mediaPlayer).getDataSource());
        }
        assertEquals(3, played.size());
    }

    @Test
    public void sleepStopsAfterFifteenMinutesByDefault() {
        // Songs last 20 minutes, so the 15-minute timer, not a song's end, stops playback.
        songsLast(20 * 60000);
        open(2, Arrays.asList(song("a.mp3", 0)), song("a.mp3", 0));
        assertEquals("15分钟后停止播放", text(R.id.text_sleep_pattern));
        click(R.id.iv_sleep);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_sleep).getVisibility());
        // While sleep mode shows, back is refused with a toast and no exit dialog opens.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("请先退出睡眠模式...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Two seconds before the 15 minutes run out the song still plays. Once they pass, it is
        // paused and the sleep text changes.
        idle(15 * 60000 - 2000);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        idle(2000);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals("停止播放，休息一下!", text(R.id.text_sleep_pattern));
        click(R.id.image_sleep_exit);
        assertEquals(View.GONE, activity.findViewById(R.id.rel_sleep).getVisibility());
    }

    @Test
    public void sleepStopsAfterTheSongCount() {
        // The sleep setting is a song count of three. With 3-second songs, a, b and c finish well
        // within 20 seconds.
        PrefsStore.getInstance().putString("SETTING_SLEEP_TIME", "3首");
        songsLast(3000);
        List<SongEntity> list = Arrays.asList(song("a.mp3", 0), song("b.mp3", 0), song("c.mp3", 0),
                song("d.mp3", 0), song("e.mp3", 0));
        open(2, list, list.get(0));
        assertEquals("3首后停止播放", text(R.id.text_sleep_pattern));
        click(R.id.iv_sleep);
        // After the third song ends, d is loaded as the next source but left paused.
        idle(20000);
        assertEquals(DataSource.toDataSource(base + "d.mp3"), shadowOf(MusicService.mediaPlayer).getDataSource());
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals("停止播放，休息一下!", text(R.id.text_sleep_pattern));
        // Played again, it is not paused again.
        click(R.id.iv_btn_PlayorPause);
        // 1500 ms is enough for the resumed song to be playing again.
        idle(1500);
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingAsksFirstAndTheReopenedPlayerPlays() {
        open(2, Arrays.asList(song("a.mp3", 0)), song("a.mp3", 0));
        // Back asks before leaving. The negative button keeps the screen open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出当前页面", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(activity.isFinishing());

        // The toolbar's home item asks the same question. The positive button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        // Taking the activity through pause, stop and destroy leaves the shared player stopped. A
        // new open must then start b.mp3.
        controller.pause().stop().destroy();
        assertFalse(MusicService.mediaPlayer.isPlaying());

        open(2, Arrays.asList(song("b.mp3", 0)), song("b.mp3", 0));
        assertPlaying("b.mp3");
    }

    @Test
    public void likeAndDownloadTheCurrentSong() throws Exception {
        SongEntity album = song("0201.mp3", 1);
        final String md5 = StringUtils.md5(album.getPlayurl());
        // As the home tab's songs, read from the database, carry it.
        album.setMd5(md5);
        open(1, Arrays.asList(album), album);
        // Each tap toggles the like: the first stores it with a toast and the selected icon, and
        // the second removes it.
        click(R.id.iv_like);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_music_like_sel, icon(R.id.iv_like));
        assertTrue(DownloadUtils.isCollected(md5));
        click(R.id.iv_like);
        assertEquals(R.drawable.icon_music_like, icon(R.id.iv_like));
        assertFalse(DownloadUtils.isCollected(md5));

        click(R.id.iv_download);
        // The row is created first and marked finished later, so the test waits for each in turn.
        await(() -> DownloadUtils.exists(md5));
        await(() -> DownloadUtils.isDownloaded(md5));
        // listed as a song in the downloads tab
        assertEquals(1, DataSupport.where("md5 = ?", md5).findFirst(DownSongEntity.class).getPlayType());
        // A second download of a finished song is refused with a toast.
        click(R.id.iv_download);
        assertEquals("已经下载了...", ShadowToast.getTextOfLatestToast());
    }
}
