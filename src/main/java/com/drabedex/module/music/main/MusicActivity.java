/*
 * Plays a list of audio items through a bound MusicService and keeps the screen in step with it.
 * onCreate reads the injected extras and builds playItems, either as numbered episodes derived
 * from one URL (sourceType 1) or from a passed song list (sourceType 2). It then posts
 * serviceStarter, which starts and binds the service, and onServiceConnected hands the service the
 * start index and the list. One Handler repeats progressUpdater every 100 ms and, in sleep mode,
 * sleepTimer every second. Next and previous broadcasts, received while the activity is resumed,
 * replace songEntity, which the like and download buttons act on.
 */
package com.drabedex.module.music.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.TimeUtils;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.music.R;
import com.drabedex.module.music.cache.TimeFormatUtils;
import com.drabedex.module.music.model.MusicItem;
import com.drabedex.module.music.service.MusicService;
import com.drabedex.module.music.widget.SeekBarAndText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

@Route(path = "/music/play")
public class MusicActivity extends BaseActivity {
    /**
     * Set by the injector from "videoBundle"; onCreate reads "songList" and "entity" from it, so
     * the launch must supply it.
     */
    Bundle extrasBundle;
    /**
     * 1 builds episode items from the entity URL, 2 copies the passed song list; any other value
     * leaves playItems empty.
     */
    int sourceType= 0;
    int contentId= 0;
    int categoryId= 0;

    private MusicReceiver mMusicReceiver;
    private IntentFilter mReceiverFilter;
    private Context context;
    /**
     * The song the like and download buttons act on; each next or previous broadcast replaces it
     * with a new entity.
     */
    private SongEntity songEntity;
    private List<SongEntity> songList = new ArrayList<>();
    private ImageView bgImage;
    private ImageView picImage;
    private TextView titleText;
    private TextView songTitleText;
    private SeekBarAndText seekBar;
    private ImageView likeButton;
    private ImageView downloadButton;
    private ImageView sleepButton;
    private RelativeLayout sleepLayout;
    private TextView sleepPatternText;
    private ImageView sleepExitButton;
    private ImageView playModeButton;
    private ImageView previousButton;
    private ImageView playPauseButton;
    private ImageView nextButton;
    /**
     * While true, sleepTimer is running and the back key is refused instead of opening the exit
     * dialog.
     */
    private boolean sleepMode = false;
    /**
     * Cycles 0, 1, 2 on each tap (list loop, single song, random) and is passed to the service
     * unchanged.
     */
    private int playMode =0;
    /**
     * Start position in playItems; it stays 0 for sourceType 1 and when the entity URL is not
     * found in the list.
     */
    private int songIndex =0;
    private MusicService musicService;

    /**
     * Handed whole to the service in onServiceConnected, so it must be complete before the service
     * connects.
     */
    private List<MusicItem> playItems = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Must run before the extras are read below, because it is what sets sourceType and
        // extrasBundle.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        context = MusicActivity.this;
        songList = (List<SongEntity>) extrasBundle.getSerializable("songList");
        songEntity= (SongEntity) extrasBundle.getSerializable("entity");
        // Audio, as the copies made on a song change are: a download of it is listed as a song.
        songEntity.setPlayType(1);
        if (sourceType==1) {
            // Episode URLs are derived from the entity URL. For ".../123.mp3" with pic_bh "3" this
            // gives ".../0123.mp3", ".../0124.mp3" and ".../0125.mp3". The numbers keep the first
            // episode's width, so 0999 is followed by 1000.
            String firstEpisode = songEntity.getPlayurl().substring(songEntity.getPlayurl().lastIndexOf("/") + 1,
                    songEntity.getPlayurl().lastIndexOf("."));
            // pre keeps the trailing slash, so only the number and ".mp3" are appended per
            // episode.
            String pre = songEntity.getPlayurl().substring(0, songEntity.getPlayurl().lastIndexOf("/") + 1);
            int bh = StringUtils.toInt(songEntity.getPic_bh());
            // The width is one more than the digit count of the parsed number, which is where the
            // leading zero in the episode URLs comes from.
            int width = ("0" + StringUtils.toInt(firstEpisode)).length();
            // One item per episode; with bh zero or below the list stays empty.
            for (int i = 0; i < bh; i++) {
                int num = StringUtils.toInt(firstEpisode) + i;
                String playUrl = pre + String.format(Locale.US, "%0" + width + "d", num) + ".mp3";

                MusicItem musicItem = new MusicItem();
                musicItem.setCatName(songEntity.getTitle());
                // Titles count from 1 ("第1集 ...") while the URL numbers start at the first
                // episode's own number.
                musicItem.setTitle("第" + (i+1) + "集 " + songEntity.getTitle());
                musicItem.setImg(songEntity.getPic_s());
                musicItem.setUrl(playUrl);
                playItems.add(musicItem);
            }
        } else if (sourceType==2) {
            int size = songList.size();
            for (int i = 0; i < size; i++) {
                MusicItem musicItem = new MusicItem();
                musicItem.setCatName(songList.get(i).getCatName());
                musicItem.setTitle(songList.get(i).getTitle());
                musicItem.setImg(songList.get(i).getPic_s());
                musicItem.setUrl(songList.get(i).getPlayurl());
                playItems.add(musicItem);
                // When several items share the entity URL the last one wins; when none matches,
                // songIndex keeps 0.
                if (songEntity.getPlayurl().equals(musicItem.getUrl())) {
                    songIndex = i;
                }
            }
        }
        initView();
        initData();
        initListener();
        // Starting and binding are deferred by 200 ms, so playItems and songIndex must be final
        // before that delay ends.
        handler.postDelayed(serviceStarter, 200);
        // The receiver is only registered in onResume, so it and its filter have to exist before
        // the first onResume.
        mMusicReceiver = new MusicReceiver();
        mReceiverFilter = new IntentFilter();
        mReceiverFilter.addAction("com.drabedex.module.music.service.nextMusic");
        mReceiverFilter.addAction("com.drabedex.module.music.service.preMusic");
    }
    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        bgImage = findViewById(R.id.iv_bg);
        Toolbar mToolbar = findViewById(R.id.id_toolbar);
        mToolbar.setTitle("");
        TextView mTitle = findViewById(R.id.tv_toolbar_title);
        mTitle.setText("");
        setSupportActionBar(mToolbar);
        ActionBar support = getSupportActionBar();
        // This up arrow is handled in onOptionsItemSelected, where it opens the exit dialog.
        support.setHomeAsUpIndicator(R.drawable.btn_back_music);
        support.setDisplayHomeAsUpEnabled(true);
        picImage = findViewById(R.id.iv_pic);
        titleText = findViewById(R.id.tv_title);
        songTitleText = findViewById(R.id.tv_song_title);
        seekBar = findViewById(R.id.music_seek_bar);
        playModeButton = findViewById(R.id.iv_btn_play_mode);
        previousButton = findViewById(R.id.iv_btn_pre);
        playPauseButton = findViewById(R.id.iv_btn_PlayorPause);
        nextButton = findViewById(R.id.iv_btn_next);
        likeButton = findViewById(R.id.iv_like);
        downloadButton = findViewById(R.id.iv_download);
        sleepButton = findViewById(R.id.iv_sleep);
        sleepLayout = findViewById(R.id.rel_sleep);
        sleepPatternText = findViewById(R.id.text_sleep_pattern);
        sleepExitButton = findViewById(R.id.image_sleep_exit);
    }

    @Override
    protected void initData() {
        // sourceType 1 heads the screen with the entity title, 2 with its category name; any other
        // value sets no header.
        if (sourceType==1){
            showSongInfo(songEntity.getPic_s(), songEntity.getTitle());
        }else if (sourceType==2){
            showSongInfo(songEntity.getPic_s(), songEntity.getCatName());
        }
        // Starts the 100 ms progress loop, which reschedules itself until onDestroy removes it.
        handler.post(progressUpdater);


        // A missing or empty setting counts as 15 minutes, the same default sleepTimer applies; an
        // unknown value leaves the label as laid out.
        String s = PrefsStore.getInstance().getString("SETTING_SLEEP_TIME");
        //默认
        if (s == null || s.equals("") || s.equals("15分")) {
            sleepPatternText.setText("15分钟后停止播放");
        } else if (s.equals("30分")) {
            sleepPatternText.setText("30分钟后停止播放");
        } else if (s.equals("45分")) {
            sleepPatternText.setText("45分钟后停止播放");
        } else if (s.equals("60分")) {
            sleepPatternText.setText("60分钟后停止播放");
        } else if (s.equals("3首")) {
            sleepPatternText.setText("3首后停止播放");
        } else if (s.equals("5首")) {
            sleepPatternText.setText("5首后停止播放");
        } else if (s.equals("10首")) {
            sleepPatternText.setText("10首后停止播放");
        }
    }

    /**
     * 控件点击事件监听
     */
    @Override
    protected void initListener() {
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from 2 back to 0, so three taps return to list looping.
                playMode++;
                if (playMode == 3) {
                    playMode = 0;
                }
                if (playMode == 2) {
                    playModeButton.setImageResource(R.drawable.icon_music_random);
                    ToastUtils.show("随机播放");
                } else if (playMode == 1) {
                    playModeButton.setImageResource(R.drawable.icon_music_sign);
                    ToastUtils.show("单曲播放");
                } else {
                    playModeButton.setImageResource(R.drawable.icon_music_cycle);
                    ToastUtils.show("歌曲列表循环");
                }
                // Needs the bound service, so taps before the service is set do not reach a
                // player.
                musicService.setPlayMode(playMode);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites are keyed by the MD5 of the play URL, the same key updateLikeIcon uses
                // to choose the icon.
                String md5 = StringUtils.md5(songEntity.getPlayurl());
                boolean isLike = DownloadUtils.isCollected(md5);
                if (isLike) {
                    DownloadUtils.deleteCollect(md5);
                    likeButton.setImageResource(R.drawable.icon_music_like);
                    ToastUtils.show("取消收藏");
                } else {
                    //设置收藏
                    final SongEntity favorite = new SongEntity();
                    favorite.setCatName(songEntity.getCatName());
                    favorite.setTitle(songEntity.getTitle());
                    favorite.setPlayurl(songEntity.getPlayurl());
                    favorite.setPic_s(songEntity.getPic_s());
                    favorite.setMd5(md5);
                    favorite.setPlayHits(favorite.getPlayHits() + 1);
                    favorite.setPlayType(1);
                    favorite.setCreateDate(TimeUtils.getCurrentTime());
                    DownloadUtils.saveCollect(favorite);
                    likeButton.setImageResource(R.drawable.icon_music_like_sel);
                    ToastUtils.show("收藏成功");
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String md5 = StringUtils.md5(songEntity.getPlayurl());
                // Downloads use the same MD5 key, so a song already downloaded is only reported
                // and not queued again.
                boolean isDown = DownloadUtils.isDownloaded(md5);
                if (isDown) {
                    ToastUtils.show("已经下载了...");
                } else {
                    final List<SongEntity> selected = new ArrayList<>();
                    selected.add(songEntity);
                    // Sets the in-memory status to 1 and starts the download manager before the
                    // download row below is saved.
                    markDownloading(selected);
                    //存数据库
                    final List<DownSongEntity> downloadAll = new ArrayList<>();
                    for (SongEntity s : selected) {
                        downloadAll.add(DownloadUtils.toDownSongEntity(s));
                    }
                    // Tasks are queued and the manager started only after every row saves; if
                    // saving fails nothing is queued.
                    DataSupport.saveAllAsync(downloadAll).listen(new SaveCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                for (SongEntity s : selected) {
                                    DownloadManager.getInstance().addTask(s);
                                }
                                DownloadManager.getInstance().start();
                            }
                        }
                    });
                }
            }
        });

        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show("进入-睡眠模式");
                sleepMode = true;
                sleepLayout.setVisibility(View.VISIBLE);
                // Entering sleep mode restarts both the seconds count and the service's song count
                // from zero.
                sleepCounter = 0;
                musicService.sleepPlayCount=0;
                // Removing before posting keeps a second tap from running two timers, which would
                // count seconds twice as fast.
                handler.removeCallbacks(sleepTimer);
                handler.post(sleepTimer);
            }
        });
        sleepExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show("退出-睡眠模式");
                sleepMode = false;
                sleepLayout.setVisibility(View.GONE);
                handler.removeCallbacks(sleepTimer);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicService.playPrevious();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the state after the toggle: icon_music_play while playing,
                // icon_music_pause while paused, the same pairing progressUpdater applies.
                if (musicService.mediaPlayer.isPlaying()) {
                    playing = false;
                    playPauseButton.setImageResource(R.drawable.icon_music_pause);
                } else {
                    playing = true;
                    playPauseButton.setImageResource(R.drawable.icon_music_play);
                }
                musicService.togglePlayPause();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicService.playNext();
            }
        });
    }

    /**
     * Marks each song that is below 100 percent and not in status 1 or 7 as status 1, both in
     * memory and in the DownSongEntity and SongEntity tables, matched by md5. A null or empty list
     * does nothing; otherwise the manager is started even if no song qualifies.
     */
    private void markDownloading(final List<SongEntity> downloads) {
        if (downloads != null && downloads.size() > 0) {
            DownloadManager.getInstance().start();
            //批量修改
            final ContentValues values = new ContentValues();
            // One ContentValues holding status 1 is shared by every update in the loop.
            values.put("status", 1);
            int count = downloads.size();
            for (int i = 0; i < count; i++) {
                final SongEntity downItem = downloads.get(i);
                if (downItem.getProgress() < 100 && downItem.getStatus() != 7 && downItem
                        .getStatus() != 1) {
                    String md5 = StringUtils.md5(downItem.getPlayurl());

                    downItem.setStatus(1);
                    downItem.setDown_time(TimeUtils.getCurrentTime());
                    //批量修改
                    DataSupport.updateAllAsync(DownSongEntity.class, values, "md5 = ?", md5).listen(new
                                                                                                            UpdateOrDeleteCallback() {
                        @Override
                        public void onFinish(int rowsAffected) {
                        }
                    });
                    DataSupport.updateAllAsync(SongEntity.class, values, "md5=?", md5).listen(new
                                                                                                      UpdateOrDeleteCallback() {
                        @Override
                        public void onFinish(int rowsAffected) {
                        }
                    });
                }
            }
        }
    }

    /**
     * 标题左侧按钮点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the up arrow so the activity closes only if the dialog's exit button is
                // chosen.
                showExitDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the timer and pauses playback, but sleepMode stays true, so the back key stays blocked
     * until the exit button is tapped.
     */
    private void onSleepTimeUp() {
        handler.removeCallbacks(sleepTimer);
        musicService.pause();
        sleepPatternText.setText("停止播放，休息一下!");
    }

    /**
     * 绑定播放服务
     */
    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        // Starting as well as binding keeps the service running past an unbind, until it is
        // stopped.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Created on the main thread, so every runnable posted to it may update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 更新歌曲播放进度
     */
    private boolean playing = false;
    /**
     * True while the seek bar is being dragged; progressUpdater then stops moving the bar and the
     * service ignores completion.
     */
    private boolean seeking = false;
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Syncs the play button icon from the player on every tick, which corrects it after
            // changes made by the service itself.
            if (musicService.mediaPlayer.isPlaying()) {
                playing = true;
                playPauseButton.setImageResource(R.drawable.icon_music_play);
            } else {
                playing = false;
                playPauseButton.setImageResource(R.drawable.icon_music_pause);
            }

            if (musicService != null && musicService.getCurrentSong() != null) {
                if (!seeking) {
                    songTitleText.setText(musicService.getCurrentSong().getTitle());
                    // Max and progress are both the player's millisecond values, so the bar value
                    // can be passed straight to seekTo.
                    seekBar.setMax(musicService.mediaPlayer.getDuration());
                    seekBar.setProgress(musicService.mediaPlayer.getCurrentPosition());
                    // The time callback and change listener are set again on each tick, each time
                    // replacing the previous one.
                    seekBar.setSongTimeCallBack(new SeekBarAndText.SongTimeCallback() {
                        @Override
                        public String getSongTime() {
                            String duration = TimeFormatUtils.formatTime(musicService.mediaPlayer.getDuration());
                            String currentPosition = TimeFormatUtils.formatTime(musicService.mediaPlayer.getCurrentPosition());
                            return (currentPosition + "/" + duration);
                        }
                    });
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser) {
                                // Seeks on every drag step, not only on release.
                                musicService.mediaPlayer.seekTo(seekBar.getProgress());
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            seeking = true;
                            // The service's flag mirrors seeking, so it is set on touch and
                            // cleared on release.
                            musicService.isCompletionIgnored = seeking;
                            musicService.mediaPlayer.pause();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            seeking = false;
                            musicService.isCompletionIgnored = seeking;
                            musicService.mediaPlayer.start();
                        }
                    });
                }
            }
            // Reposted at the end, so the loop runs every 100 ms until onDestroy removes it.
            handler.postDelayed(progressUpdater, 100);
        }
    };

    /**
     * Seconds elapsed since sleep mode was entered, counted one per sleepTimer run.
     */
    private int sleepCounter = 0;
    private Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {
            // Posted first, so that onSleepTimeUp removes it and the timer stops once it fires.
            handler.postDelayed(sleepTimer, 1000);
            sleepCounter++;
            Log.e("====tag==", "====" + sleepCounter+"=sleepPlayCount="+musicService.sleepPlayCount);
            // The setting is read on each tick, so a change while the timer runs is used from the
            // next second.
            String s = PrefsStore.getInstance().getString("SETTING_SLEEP_TIME");
            if ((s == null || s.equals("")) || s.equals("15分")) {
                // Minute settings compare elapsed seconds: "30分" fires at 30 * 60 = 1800 ticks.
                // The test is for equality, so it fires on that one tick.
                if (sleepCounter == 15 * 60) {
                    onSleepTimeUp();
                }
            } else if (s.equals("30分")) {
                if (sleepCounter == 30 * 60) {
                    onSleepTimeUp();
                }
            } else if (s.equals("45分")) {
                if (sleepCounter == 45 * 60) {
                    onSleepTimeUp();
                }
            } else if (s.equals("60分")) {
                if (sleepCounter == 60 * 60) {
                    onSleepTimeUp();
                }
            } else if (s.equals("3首")) {
                // Song settings compare the service's count instead of time, so "3首" fires on the
                // tick where the service reports 3.
                if (musicService.sleepPlayCount==3) {
                    onSleepTimeUp();
                }
            } else if (s.equals("5首")) {
                if (musicService.sleepPlayCount==5) {
                    onSleepTimeUp();
                }
            } else if (s.equals("10首")) {
                if (musicService.sleepPlayCount==10) {
                    onSleepTimeUp();
                }
            }
        }
    };
    private Runnable serviceStarter = new Runnable() {
        @Override
        public void run() {
            // The bound instance from onServiceConnected replaces this one.
            musicService = new MusicService();
            bindMusicService();
        }
    };
    /**
     * 服务连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Replaces the service reference with the bound instance and gives it the start index and
        // list, which is where playback begins.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            musicService = ((MusicService.LocalBinder) iBinder).getService();
            musicService.setPlaylistAndPlay(songIndex, playItems);//调用Service设置方法
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
        }
    };


    private void showSongInfo(String imageUrl, String songTitle) {
        // The background uses the image URL as given, while the disc image uses it with a query
        // string appended.
        ImageLoader.loadBackground(context, imageUrl,
                bgImage);
        ImageLoader.loadWithCallback(MusicActivity.this, imageUrl + "?t=test1", picImage, new ImageLoader
                .ImageLoadCallback() {
            @Override
            public void onLoaded(Drawable result) {
                if (result != null) {

                    // Once the disc image loads, it turns about its center once every 12000 ms
                    // with a linear interpolator, repeating without end; a failed load leaves it
                    // still.
                    picImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setFillAfter(true);
                            animation.setDuration(12000);
                            animation.setRepeatCount(Animation.INFINITE);
                            LinearInterpolator lin = new LinearInterpolator();
                            animation.setInterpolator(lin);

                            picImage.startAnimation(animation);
                        }
                    }, 100);
                }
            }

            @Override
            public void onFailed() {
            }
        });
        titleText.setText(songTitle);
        // The like icon follows songEntity's URL, whatever title was passed in.
        updateLikeIcon(songEntity.getPlayurl());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both cases, so in sleep mode it only shows a toast.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //拦截返回键
            if (!sleepMode) {
                showExitDialog();
            } else {
                ToastUtils.show("请先退出睡眠模式...");
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("是否退出当前页面");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing leads to onDestroy, which stops playback and unbinds the service.
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Handles the next and previous broadcasts declared in onCreate's filter; both branches do the
     * same work.
     */
    private class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MusicItem musicItem = (MusicItem) intent.getSerializableExtra("entity");
            // A broadcast without "isUpdate" counts as true and refreshes the images and title.
            boolean isUpdate = intent.getBooleanExtra("isUpdate", true);
            Log.e("====tag==", "====oldIndex==" + isUpdate);

            // The new songEntity keeps the previous category and title but takes URL, image and
            // md5 from the broadcast item, so like and download then act on the new URL.
            SongEntity current = new SongEntity();
            current.setCatName(songEntity.getCatName());
            current.setTitle(songEntity.getTitle());
            current.setPlayurl(musicItem.getUrl());
            current.setPic_s(musicItem.getImg());
            current.setMd5(StringUtils.md5(musicItem.getUrl()));
            current.setPlayHits(current.getPlayHits() + 1);
            current.setPlayType(1);
            current.setCreateDate(TimeUtils.getCurrentTime());
            songEntity = current;

            if ("com.drabedex.module.music.service.nextMusic".equals(action)) {

                // When isUpdate is false the images and title stay as they are, but the like icon
                // is still refreshed.
                if (isUpdate) {
                    ImageLoader.loadBackground(MusicActivity.this.context, musicItem.getImg(),
                            MusicActivity.this.bgImage);
                    ImageLoader.load(MusicActivity.this.context, musicItem.getImg() + "?t=test1",
                            picImage);
                    songTitleText.setText(songEntity.getTitle());
                }
                updateLikeIcon(musicItem.getUrl());
            } else if ("com.drabedex.module.music.service.preMusic".equals(action)) {
                if (isUpdate) {
                    ImageLoader.loadBackground(MusicActivity.this.context, musicItem.getImg(),
                            MusicActivity.this.bgImage);
                    ImageLoader.load(MusicActivity.this.context,
                            musicItem.getImg() + "?t=test1", picImage);
                    songTitleText.setText(songEntity.getTitle());
                }
                updateLikeIcon(musicItem.getUrl());
            }

        }
    }

    /**
     * Chooses the selected or plain heart by whether the MD5 of the URL is among the favorites.
     */
    private void updateLikeIcon(String url) {
        String md5 = StringUtils.md5(url);
        boolean isLike = DownloadUtils.isCollected(md5);
        if (isLike) {
            likeButton.setImageResource(R.drawable.icon_music_like_sel);
        } else {
            likeButton.setImageResource(R.drawable.icon_music_like);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while the activity is paused are not
        // received.
        registerReceiver(mMusicReceiver, mReceiverFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMusicReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops whenever the activity is destroyed, not only when it is closed through
        // the exit dialog.
        musicService.stopPlayback();
        picImage.clearAnimation();
        // All three runnables are removed, so no loop touches views after the activity is
        // destroyed.
        handler.removeCallbacks(sleepTimer);
        handler.removeCallbacks(serviceStarter);
        handler.removeCallbacks(progressUpdater);
        seekBar.setProgress(0);
        unbindService(serviceConnection);
    }

}
