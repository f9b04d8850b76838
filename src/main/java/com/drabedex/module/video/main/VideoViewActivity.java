/*
 * Full-screen video player screen reached through the "/video/play" route. onCreate injects the
 * intent extras, builds the song list view and calls loadData, which fills songList from the local
 * store, the favourites or a Bundle, or through a VideoPresenter whose results come back in
 * showSongs. Playback starts through playSongWithPermission and playSong, which pass the cache
 * manager's path for the song to the VideoView, and the completion listener picks the next index
 * by play mode. currentIndex, songList and the adapter selection are kept in step, and timers post
 * to uiHandler so sleep and lock changes run on the main thread.
 */
package com.drabedex.module.video.main;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.cloud.videocache.CacheListener;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.util.DataManager;
import com.drabedex.module.common.util.DensityUtils;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PermissionRationale;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.music.cache.RandomUtil;
import com.drabedex.module.music.cache.TimeFormatUtils;
import com.drabedex.module.music.cache.VideoCacheManager;
import com.drabedex.module.video.R;
import com.drabedex.module.video.util.PlayModeManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

@Route(path = "/video/play")
public class VideoViewActivity extends BaseActivity implements VideoContract.View {
    /**
     * Message codes for uiHandler: MSG_UPDATE_TIME carries the sleep minutes left in arg1, and
     * MSG_COUNTDOWN carries lockCountdown from startLockCountdown.
     */
    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_COUNTDOWN = 2;
    ImageView sleepExitImage;
    private VideoView videoView;
    // 加载进度布局
    private LinearLayout loadingLayout;
    private ImageView backButton, sleepButton, favButton, unlockButton;
    private ImageView downloadButton, lockButton;
    private Button resetButton;
    // 记录是否锁屏
    private boolean isLock = false;
    // 标题
    private TextView titleText;
    boolean playbackStarted = false;
    // 界面控件
    // 全屏布局大小
    private RelativeLayout surfaceContainer;
    // 顶部提示布局
    private RelativeLayout sleepPatternLayout;
    private TextView sleepPatternText;
    private LinearLayout topLayout;
    // 底部控制布局
    // 全屏布局线框
    private RelativeLayout strokeLayout;
    private LinearLayout bottomLayout;
    private ImageView playPauseButton;
    private TextView currentTimeText, totalTimeText;
    private SeekBar progressSeekBar;
    // 右侧切换布局
    private LinearLayout rightLayout;
    private ImageView playModeButton;
    private RecyclerView songListView;
    private VideoContract.Presenter presenter;
    private UserEntity currentUser;
    private boolean isVipUser = false;
    // 上下文
    private Context context;
    private SongEntity currentSong;
    private VideoCacheManager cacheManager;
    private boolean sleepActive;
    /**
     * sleepSongCount is the number of completed songs after which song-count sleep pauses;
     * sleepMinutes is the minutes left in minute sleep, and 0 when no minute timer runs.
     */
    int sleepSongCount;
    int sleepMinutes;
    /**
     * One-shot timer and task for the next sleep tick, replaced on every tick and set to null by
     * cancelSleepTimer.
     */
    Timer sleepTimer;
    TimerTask sleepTask;
    /**
     * True while song-count sleep is on; the completion listener counts songs only while it is
     * set.
     */
    private boolean stopAfterSongs;
    // 播放参数
    @Autowired(name = "type")
    int playType = 0;
    // 声音id
    @Autowired(name = "conid")
    int songConid = 0;
    // 声音类型
    @Autowired(name = "catid")
    int categoryId = 0;
    // 播放列表类型
    @Autowired(name = "isCategoryData")
    int dataSourceType = 0;
    // 是否强制横屏
    @Autowired(name = "isLandscape")
    int landscape = 1;
    @Autowired
    Bundle videoBundle;
    @Autowired
    String intro = "";
    @Autowired(name = "intro_url")
    String introUrl = "";
    // 记录播放进度
    private boolean restorePosition = true;
    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onResume.
     */
    private int lastPosition = 0;
    // 操作控制参数
    private boolean controlsHidden = false;
    private int lastIndex = 0;
    private boolean unusedFlagZ = false;
    private boolean unusedFlagC = false;
    /**
     * Set to 2 when favorites exist and 0 otherwise, but only when playType is neither 1 nor 3;
     * it names the list played.
     */
    int defaultListMode = 0; // 默认模式
    /**
     * Copy of the list mode chosen in loadData; songs come from the favourites only when it is 2.
     */
    int initialListMode = 0;
    List<SongEntity> songList = new ArrayList<>();
    /**
     * Index into songList of the song playing or about to play; playSong scrolls to and selects
     * this row rather than looking up its argument.
     */
    int currentIndex = 0;
    int pendingIndex = 0;
    private boolean unusedFlagM = false;
    /**
     * Songs completed since song-count sleep began; set back to 0 when the sleep banner is closed.
     */
    private int sleepSongsPlayed = 0;
    /**
     * Delay before each sleep tick; every minute setting uses 60000 ms, so one tick is one minute.
     */
    private int sleepTickMillis;
    VideoListAdapter songAdapter;
    /**
     * Refreshes the seek bar and time labels every 500 ms between startProgressUpdates and
     * stopProgressUpdates.
     */
    private final ProgressHandler progressUpdater = new ProgressHandler();
    private final int MSG_SHOW_LOCK = 3;
    private final int MSG_HIDE_LOCK = 4;
    /**
     * Value placed in arg1 of the MSG_COUNTDOWN message; set back to 15 on resume and when sleep
     * is closed.
     */
    private int lockCountdown = 15;
    /**
     * Milliseconds after the last lock action or locked tap before lockButton is hidden.
     */
    private int lockHideDelay = 5000;
    Timer lockTimer;
    TimerTask lockTask;
    // 控制锁屏按钮的显示与隐藏
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOCK:
                    lockButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_LOCK:
                    lockButton.setVisibility(View.GONE);
                    break;
                // One sleep minute has passed: count down on screen, and pause at zero.
                case MSG_UPDATE_TIME:
                    // The finished one-shot timer is cancelled first so its thread ends before
                    // startSleepTimer creates a new one.
                    cancelSleepTimer();
                    // Example: a 30-minute setting sends arg1 30 after the first minute, leaving
                    // 29 on screen; the tick that sends 1 yields 0 and pauses playback.
                    sleepMinutes = msg.arg1 - 1;
                    if (sleepMinutes > 0) {
                        sleepPatternText.setText(sleepMinutes + "分钟后停止播放");
                        startSleepTimer();
                    } else {
                        sleepPauseNow();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Drops a pending MSG_HIDE_LOCK so that a new one can be scheduled without two hides in
     * flight.
     */
    private void cancelHideLock() {
        uiHandler.removeMessages(MSG_HIDE_LOCK);
    }

    /**
     * Schedules a single tick after sleepTickMillis; the tick reads sleepMinutes when it runs and
     * hands it to MSG_UPDATE_TIME, which schedules the next tick, so the countdown is a chain of
     * one-shot timers.
     */
    private void startSleepTimer() {
        sleepTimer = new Timer();
        sleepTask = new TimerTask() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.what = MSG_UPDATE_TIME;
                message.arg1 = sleepMinutes;
                uiHandler.sendMessage(message);
            }
        };
        sleepTimer.schedule(sleepTask, sleepTickMillis);
    }

    /**
     * Cancelling both stops a pending tick; setting them to null lets later calls and onDestroy
     * skip work already done.
     */
    private void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        if (sleepTask != null) {
            sleepTask.cancel();
            sleepTask = null;
        }
    }

    /**
     * Shared by minute sleep reaching zero and song-count sleep reaching its count; it pauses
     * without releasing the player, so the play button can resume.
     */
    private void sleepPauseNow() {
        videoView.pause();
        playPauseButton.setImageResource(R.drawable.video_click_play_bottom_n);
        sleepPatternText.setText("停止播放，休息一下!");
    }

    private void cancelLockTimer() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        if (lockTask != null) {
            lockTask.cancel();
            lockTask = null;
        }
    }

    /**
     * Posts MSG_HIDE_LOCK after lockHideDelay, 5000 ms unless changed; callers cancel the previous
     * one first so the delay restarts.
     */
    private void scheduleHideLock() {
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_LOCK, lockHideDelay);
    }

    /**
     * Enters sleep mode: controls hide, earlier sleep and lock timers stop, and the minute count
     * starts from 0 before the stored setting is read.
     */
    private void applySleepSetting() {
        hideControls();
        cancelSleepTimer();
        cancelLockTimer();
        sleepMinutes = 0;
        sleepPatternLayout.setVisibility(View.VISIBLE);
        sleepActive = true;
        // Null, empty or "15分" all mean 15 minutes. "30分", "45分" and "60分" start a minute timer.
        // "3首", "5首" and "10首" set a song count instead. Any other string starts neither.
        String sleepSetting = PrefsStore.getInstance().getString("SETTING_SLEEP_TIME");
        if (sleepSetting != null && !sleepSetting.equals("") && !sleepSetting.equals("15分")) {
            if (sleepSetting.equals("30分")) {
                sleepMinutes = 30;
                sleepTickMillis = 60000;
                startSleepTimer();
            } else if (sleepSetting.equals("45分")) {
                sleepMinutes = 45;
                sleepTickMillis = 60000;
                startSleepTimer();
            } else if (sleepSetting.equals("60分")) {
                sleepMinutes = 60;
                sleepTickMillis = 60000;
                startSleepTimer();
            } else if (sleepSetting.equals("3首")) {
                sleepSongCount = 3;
                stopAfterSongs = true;
            } else if (sleepSetting.equals("5首")) {
                sleepSongCount = 5;
                stopAfterSongs = true;
            } else if (sleepSetting.equals("10首")) {
                sleepSongCount = 10;
                stopAfterSongs = true;
            }
        } else {
            sleepMinutes = 15;
            sleepTickMillis = 60000;
            startSleepTimer();
        }
        // Minute mode wins in the banner text; with sleepMinutes at 0 the song count is shown only
        // when above 1, for example "5首播放完后停止播放" for the 5-song setting.
        if (sleepMinutes > 0) {
            sleepPatternText.setText(sleepMinutes + "分钟后停止播放");
        } else if (sleepSongCount > 1) {
            sleepPatternText.setText(sleepSongCount + "首播放完后停止播放");
        }
    }

    /**
     * playSong runs only when every storage permission is granted. Otherwise nothing plays and no
     * message is shown.
     */
    private void playSongWithPermission(final SongEntity song) {
        AndPermission.with(this).permission(Permission.STORAGE).rationale(new PermissionRationale("儿歌播放缓存到本地,使用此功能需要先授予")).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @android.support.annotation.NonNull List<String> permissions) {
                playSong(song);
            }

            @Override
            public void onFailed(int requestCode, List<String> permissions) {
            }
        }).start();
    }

    /**
     * One-shot timer that fires once after 60 seconds and posts MSG_COUNTDOWN with the current
     * lockCountdown in arg1.
     */
    private void startLockCountdown() {
        lockTimer = new Timer();
        lockTask = new TimerTask() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.what = MSG_COUNTDOWN;
                message.arg1 = lockCountdown;
                uiHandler.sendMessage(message);
            }
        };
        lockTimer.schedule(lockTask, 60000L);
    }

    /**
     * With MATCH_PARENT and no margins the video fills the whole screen.
     */
    private void hideControls() {
        controlsHidden = true;
        strokeLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceContainer.setLayoutParams(params);
    }

    /**
     * Insets the video container by 18, 73, 161 and 17 dp on the left, top, right and bottom while
     * the frame, top, bottom and right layouts are visible, converting each through DensityUtils
     * for the screen density.
     */
    private void showControls() {
        controlsHidden = false;
        strokeLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins((int) DensityUtils.dpToPx(context, 18.0f), (int) DensityUtils.dpToPx(context, 73.0f), (int) DensityUtils.dpToPx(context, 161.0f), (int) DensityUtils.dpToPx(context, 17.0f));
        surfaceContainer.setLayoutParams(params);
    }

    /**
     * Mode 2 shows the random icon, 1 the single-song icon, and any other value the loop icon,
     * matching the cycle in the play-mode click listener.
     */
    private void updatePlayModeIcon(int mode) {
        if (mode == 2) {
            playModeButton.setImageResource(R.drawable.play_random_n);
        } else if (mode == 1) {
            playModeButton.setImageResource(R.drawable.play_single_n);
        } else {
            playModeButton.setImageResource(R.drawable.play_circulation_n);
        }
    }

    /**
     * The seek bar max is 100, so progress is a percentage: at 30000 ms of 120000 ms it is 3000000
     * / 120000 = 25. Nothing changes while the duration is 0 or below, as before the video is
     * prepared.
     */
    private void updateProgress() {
        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (duration > 0) {
            int newProgress = (currentPosition * 100) / duration;
            progressSeekBar.setProgress(newProgress);
            currentTimeText.setText(TimeFormatUtils.formatTime(currentPosition));
            totalTimeText.setText(TimeFormatUtils.formatTime(duration));
        }
    }

    /**
     * Resets the time labels and progress, marks currentIndex in the list, stops the old stream
     * and shows the loading layout, which the prepared listener hides once the new video is ready.
     */
    private void playSong(SongEntity songEntity) {
        try {
            currentSong = songEntity;
            currentTimeText.setText("00:00");
            totalTimeText.setText("00:00");
            progressSeekBar.setProgress(0);
            String playurl = songEntity.getPlayurl();
            titleText.setText(songEntity.getTitle());
            songListView.scrollToPosition(currentIndex);
            songAdapter.setSelectedPosition(currentIndex);
            songAdapter.notifyDataSetChanged();
            videoView.stopPlayback();
            resetButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            UserEntity user = DataManager.getUser();
            // Cache progress fills the seek bar's secondary progress; percentsAvailable is a
            // percentage, matching the max of 100.
            cacheManager.setCacheListener(new CacheListener() {
                @Override
                public void onCacheAvailable(File file, String url, int percentsAvailable) {
                    Log.e("====tag==", "==" + percentsAvailable);
                    progressSeekBar.setSecondaryProgress(percentsAvailable);
                }
            });
            // The VideoView gets the path returned by the cache manager for playurl, not playurl
            // itself.
            String localPath = cacheManager.getProxyUrl(context, playurl);
            videoView.setVideoPath(localPath);
            videoView.start();
            updateFavIcon(songEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles by the stored state, not by the icon: a favourite is removed and shows fav_false,
     * anything else is added and shows fav_true, each with a toast.
     */
    void toggleFavorite(SongEntity songEntity) {
        if (DataManager.isFavorite(songEntity)) {
            favButton.setImageResource(R.drawable.fav_false);
            DataManager.removeFavorite(songEntity);
            ToastUtils.show("取消收藏");
            return;
        }
        favButton.setImageResource(R.drawable.fav_true);
        DataManager.addFavorite(songEntity);
        ToastUtils.show("收藏成功");
    }

    /**
     * Called from playSong so the heart icon matches each new song.
     */
    void updateFavIcon(SongEntity songEntity) {
        if (DataManager.isFavorite(songEntity)) {
            favButton.setImageResource(R.drawable.fav_true);
        } else {
            favButton.setImageResource(R.drawable.fav_false);
        }
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_btn_back);
        titleText = findViewById(R.id.tv_song_title);
        sleepPatternLayout = findViewById(R.id.relative_sleep_pattern);
        sleepPatternText = findViewById(R.id.text_sleep_pattern);
        sleepExitImage = findViewById(R.id.image_sleep_exit);
        playPauseButton = findViewById(R.id.iv_btn_play_pause);
        sleepButton = findViewById(R.id.iv_btn_sleep);
        downloadButton = findViewById(R.id.iv_btn_download);
        lockButton = findViewById(R.id.iv_btn_lock);
        favButton = findViewById(R.id.iv_btn_fav);
        unlockButton = findViewById(R.id.iv_lock_right);
        strokeLayout = findViewById(R.id.rl_stroke);
        topLayout = findViewById(R.id.layout_top);
        bottomLayout = findViewById(R.id.layout_bottom);
        rightLayout = findViewById(R.id.layout_right);
        resetButton = findViewById(R.id.btn_reset);
        totalTimeText = findViewById(R.id.tv_time_total);
        currentTimeText = findViewById(R.id.tv_time_current);
        progressSeekBar = findViewById(R.id.seekBar);
        // A max of 100 makes progress a percentage; updateProgress, the seek listener and the
        // cache listener all rely on it.
        progressSeekBar.setMax(100);
        playModeButton = findViewById(R.id.iv_btn_play_mode);
        surfaceContainer = findViewById(R.id.surface_container2);
        loadingLayout = findViewById(R.id.lin_loading);
        videoView = findViewById(R.id.videoView);
        songListView = findViewById(R.id.qb_listview);

    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListeners() {
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 启动和暂停
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.video_click_play_bottom_n);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.video_click_pause_bottom_n);
                }
            }
        });
        // 计时
        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 隐藏控制布局
                applySleepSetting();
            }
        });
        // 退出顶部提示
        sleepExitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 隐藏顶部布局
                // After 500 ms the sleep banner closes, both sleep modes and the song counter
                // reset, the minute timer stops, the controls return and the 60-second lock
                // countdown starts.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sleepPatternLayout.setVisibility(View.GONE);
                        sleepActive = false;
                        stopAfterSongs = false;
                        sleepSongsPlayed = 0;
                        cancelSleepTimer();
                        showControls();
                        lockCountdown = 15;
                        startLockCountdown();
                    }
                }, 500L);
            }
        });
        // 收藏
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an index inside the list and a song with a positive conid can be
                // favourited.
                if (songList != null && songList.size() > 0) {
                    if (currentIndex < songList.size()) {
                        SongEntity songEntity = songList.get(currentIndex);
                        if (songEntity != null && songEntity.getConid() > 0) {
                            toggleFavorite(songEntity);
                        }
                    }
                }
            }
        });
        // 下载
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songList != null && songList.size() > 0) {
                    SongEntity song = songList.get(currentIndex);
                    // A song counts as downloaded when DownloadUtils knows the MD5 of its playurl;
                    // otherwise a download record is saved, and the song is queued and started in
                    // DownloadManager.
                    if (DownloadUtils.isDownloaded(StringUtils.md5(song.getPlayurl()))) {
                        ToastUtils.show("已经下载了...");
                        return;
                    }
                    ToastUtils.show("下载中...");
                    DownloadUtils.toDownSongEntity(song).save();
                    DownloadManager.getInstance().addTask(song);
                    DownloadManager.getInstance().start();
                }
            }
        });
        // 锁屏
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking hides every control, shows only unlockButton and restarts the delay
                // after which lockButton hides.
                isLock = true;
                hideControls();
                unlockButton.setVisibility(View.VISIBLE);
                cancelHideLock();
                scheduleHideLock();
            }
        });
        // 右侧解锁按钮
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving lock mode drops any pending show or hide of lockButton before the
                // controls come back.
                isLock = false;
                uiHandler.removeMessages(MSG_SHOW_LOCK);
                cancelHideLock();
                showControls();
                unlockButton.setVisibility(View.GONE);
            }
        });
        // 重新加载
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButton.setVisibility(View.GONE);
                // Replays the current entry; only the error listener makes this button visible,
                // after a song has been chosen.
                playSongWithPermission(songList.get(currentIndex));
            }
        });
        // 点击全屏布局时
        surfaceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While locked, a tap does not show the controls: it restarts the 5-second hide
                // delay and shows lockButton 1 ms later, replacing any pending show.
                if (isLock) {
                    cancelHideLock();
                    scheduleHideLock();
                    uiHandler.removeMessages(MSG_SHOW_LOCK);
                    uiHandler.sendEmptyMessageDelayed(MSG_SHOW_LOCK, 1);
                    return;
                }
                if (controlsHidden) {
                    controlsHidden = false;
                    showControls();
                } else {
                    controlsHidden = true;
                    hideControls();
                }
            }
        });
        // 播放模式
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 0 list loop, 1 single song, 2 random, then back to 0; any other stored
                // value also goes to 0.
                int mode = PlayModeManager.getPlayMode();
                if (mode == 0) {
                    ToastUtils.showText("单曲播放");
                    PlayModeManager.setPlayMode(1);
                    updatePlayModeIcon(1);
                } else if (mode == 1) {
                    ToastUtils.showText("随机播放");
                    PlayModeManager.setPlayMode(2);
                    updatePlayModeIcon(2);
                } else {
                    ToastUtils.showText("列表循环");
                    PlayModeManager.setPlayMode(0);
                    updatePlayModeIcon(0);
                }
            }
        });
        // 进度条拖动
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek: progress 25 on a 120000 ms video seeks to 25 * 120000 /
                // 100 = 30000 ms.
                if (fromUser) {
                    int seekTo = (progress * videoView.getDuration()) / 100;
                    videoView.seekTo(seekTo);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Updates pause during a drag so the 500 ms refresh does not move the thumb under
                // the finger.
                progressUpdater.stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressUpdater.startProgressUpdates();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        // 设置播放完毕监听
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // In song-count sleep, playback stops once that many songs have ended.
                if (stopAfterSongs && ++sleepSongsPlayed >= sleepSongCount) {
                    sleepPauseNow();
                    return;
                }
                // Mode 0 moves the index, wrapping past the last entry to 0; mode 2 picks a random
                // entry; mode 1 keeps currentIndex.
                if (PlayModeManager.getPlayMode() == 0) {
                    currentIndex++;
                    if (currentIndex >= songList.size()) {
                        currentIndex = 0;
                    }
                } else if (PlayModeManager.getPlayMode() == 2) {
                    // The random pick may repeat the current index.
                    currentIndex = RandomUtil.randomInt(songList.size());
                }
                playSongWithPermission(songList.get(currentIndex));
            }
        });
        // 设置播放异常监听
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // An error leaves lock mode so that the controls and the reset button can be
                // reached.
                isLock = false;
                uiHandler.removeMessages(MSG_SHOW_LOCK);
                cancelHideLock();
                unlockButton.setVisibility(View.GONE);
                showControls();

                loadingLayout.setVisibility(View.GONE);
                resetButton.setVisibility(View.VISIBLE);
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener and the list does not move past the failed song.
                return true;
            }
        });

    }

    /**
     * Null or empty data leaves the old list in place. Scrolling and selection use currentIndex as
     * it is now, and callers that move the index afterwards rely on playSong to scroll again.
     */
    void updateSongList(List<SongEntity> data) {
        if (data != null && data.size() > 0) {
            songList.clear();
            songList.addAll(data);
            songAdapter.notifyDataSetChanged();
            songListView.scrollToPosition(currentIndex);
            songAdapter.setSelectedPosition(currentIndex);
            songAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Picks the list by playType: 3 reads a category from the local store or a Bundle list, 1 asks
     * the presenter, and any other type plays favourites or stored songs. Lists loaded here play
     * at once, while presenter results arrive later through showSongs.
     */
    @Override
    protected void loadData() {
        Log.e("====tag==", "====type==" + playType);
        if (playType == 3) {
            Log.e("====tag==", "" + categoryId + "+====conid==+" + songConid);
            List<SongEntity> songs = null;
            // dataSourceType 0 reads the category locally; 1, 2, 3, 4 and 6 need videoBundle to
            // hold a "songList" entry; 5 or any other value leaves songs null and falls back to
            // the presenter.
            if (dataSourceType == 0) {
                songs = DataManager.getSongsByCategory(categoryId);
            } else if (dataSourceType == 1) {
                songs = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (dataSourceType == 2) {
                songs = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (dataSourceType == 3) {
                songs = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (dataSourceType == 4) {
                songs = (List<SongEntity>) videoBundle.getSerializable("songList");
            } else if (dataSourceType == 6) {
                songs = (List<SongEntity>) videoBundle.getSerializable("songList");
            }
            if (songs != null && songs.size() > 0) {
                updateSongList(songs);
                // If no song has songConid, currentIndex keeps its value, 0 on first load, and
                // that song plays; with conid 42 at position 3, currentIndex becomes 3.
                for (int i = 0, size = songs.size(); i < size; i++) {
                    if (songs.get(i).getConid() == songConid) {
                        currentIndex = i;
                        break;
                    }
                }
                Log.e("====tag==", "==playSongPos==00==" + currentIndex);
                // updateSongList ran before the search, so the list is scrolled to the found index
                // only here, inside playSong.
                playSongWithPermission(songList.get(currentIndex));
            } else {
                // The presenter is created 100 ms later on a Handler of the main thread and loads
                // by categoryId.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter = new VideoPresenter(VideoViewActivity.this);
                        presenter.loadSongs(categoryId);
                    }
                }, 100);
            }
        } else if (playType == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter = new VideoPresenter(VideoViewActivity.this);
                    presenter.loadSongs(categoryId);
                }
            }, 100);
        } else {
            List<FavoriteEntity> favorites = DataManager.getFavorites();
            if (favorites != null && favorites.size() > 0) {
                defaultListMode = 2;
                initialListMode = 2;
            } else {
                defaultListMode = 0;
                initialListMode = 0;
            }
            // Mode 2 plays the favourites, mode 0 the songs stored on the device (not the history,
            // nor the album entries, whose playurl is no address).
            List<SongEntity> songs = initialListMode == 2 ? new ArrayList<SongEntity>(favorites)
                    : DataSupport.where("category != ? and playurl like ?", String.valueOf(DownloadUtils.HISTORY_CATEGORY), "http%").find(SongEntity.class);
            // With no favourites and no stored songs, nothing plays and the list stays empty.
            if (songs.size() > 0) {
                updateSongList(songs);
                playSongWithPermission(songList.get(currentIndex));
            }
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void showSongs(List<SongEntity> data) {
        if (data != null && data.size() > 0) {
            // Only playType 1, 3 (whose own list was empty) or 6 replaces the list and looks up
            // songConid. Other types play currentIndex from the list already loaded.
            if (playType == 1 || playType == 3 || playType == 6) {
                songList.clear();
                songList.addAll(data);
                songAdapter.notifyDataSetChanged();
                if (songConid > 0) {
                    for (int i = 0, size = songList.size(); i < size; i++) {
                        if (songList.get(i).getConid() == songConid) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
            }
            // For the other playTypes this plays currentIndex of the list already held, which must
            // be in range.
            playSongWithPermission(songList.get(currentIndex));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // FLAG_FULLSCREEN and useStatusBar are set before super.onCreate, so both are
        // in place when the base onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isVipUser = DataManager.isVipUser();
        useStatusBar = false;
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_view);
        context = this;
        // Injection runs before initViews and loadData so playType, categoryId and the other
        // extras are set when the list is chosen.
        ARouter.getInstance().inject(this);
        cacheManager = VideoCacheManager.getInstance();
        currentUser = DataManager.getUser();
        initViews();
        // The adapter is built before loadData because updateSongList and playSong use it.
        songAdapter = new VideoListAdapter(context, songList, R.layout.item_video_right);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        songListView.setLayoutManager(manager);
        songListView.setAdapter(songAdapter);
        loadData();
        setListeners();
        updatePlayModeIcon(PlayModeManager.getPlayMode());
        // 列表点击
        songAdapter.setOnItemClickListener(new BaseMultiItemAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, SongEntity item) {
                // A tap plays the tapped row even if it is already playing, which restarts it from
                // the start.
                currentIndex = position;
                songAdapter.setSelectedPosition(currentIndex);
                songAdapter.notifyDataSetChanged();
                SongEntity entity = songList.get(currentIndex);
                playSongWithPermission(entity);
            }
        });
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending lock messages are removed and the timers cancelled so no delayed callback
        // touches views after destroy.
        uiHandler.removeMessages(MSG_SHOW_LOCK);
        cancelHideLock();
        cancelSleepTimer();
        cancelLockTimer();
        // Progress updates were already stopped in onPause, which runs before onDestroy.
        videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved so onResume can seek back; the 500 ms refresh stops while the screen is not in
        // front.
        lastPosition = videoView.getCurrentPosition();
        progressUpdater.stopProgressUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks to the saved position, then refuses to restart a song whose vip_type is 1 or 4
        // when DataManager has no user, or whose vip_type is "1" while
        // PlayModeManager.isRestricted() is true.
        if (restorePosition) {
            videoView.seekTo(lastPosition);
            if (songList != null && songList.size() > 0) {
                SongEntity songEntity = songList.get(currentIndex);
                UserEntity user = DataManager.getUser();
                int vipType = StringUtils.toInt(songEntity.getVip_type());
                if (vipType == 1 || vipType == 4) {
                    if (user == null) {
                        videoView.stopPlayback();
                        // The early returns also skip startProgressUpdates, so the labels stay
                        // frozen.
                        return;
                    } else if ("1".equals(songEntity.getVip_type()) && PlayModeManager.isRestricted()) {
                        videoView.stopPlayback();
                        return;
                    }
                }
            }
            lockCountdown = 15;
            // During sleep the video stays paused after resume.
            if (!sleepActive) {
                videoView.start();
            }
        }
        progressUpdater.startProgressUpdates();
    }

    // 每500毫秒刷新一次播放进度
    private final class ProgressHandler extends Handler {

        /**
         * Sends message 0 now; each handled message schedules the next one 500 ms later until
         * stopProgressUpdates removes the pending one.
         */
        public void startProgressUpdates() {
            sendEmptyMessage(0);
        }
        public void stopProgressUpdates() { removeMessages(0); }
        @Override
        public void handleMessage(Message msg) {
            updateProgress();
            sendEmptyMessageDelayed(0, 500L);
        }
    }

}
