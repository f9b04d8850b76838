/*
 * Checks the downloads tab of the main screen. The tab lists finished download rows only, and
 * tapping a row plays it in MusicActivity. In manage mode, taps select rows instead, and leaving
 * manage mode deletes the selected download. Rows are saved straight into the LitePal database,
 * with empty files at the paths DownloadManager gives.
 */
package com.drabedex.module.me.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.R;
import com.drabedex.module.music.main.MusicActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A download row as the players and DownloadManager leave it, with its file. */
    private static File download(String file, int playType, int status) throws IOException {
        // All three rows share conid 7 and differ by file name. The md5 of the play URL is set the
        // same way MusicActivityTest looks rows up.
        DownSongEntity song = new Gson().fromJson("{\"conid\":7,\"title\":\"" + file
                + "\",\"playurl\":\"http://h/media/" + file + "\"}", DownSongEntity.class);
        song.setPlayType(playType);
        song.setStatus(status);
        song.setMd5(StringUtils.md5(song.getPlayurl()));
        song.save();
        File saved = DownloadManager.getFile(song);
        // The path comes from DownloadManager.getFile, so its directory may not exist yet. The
        // empty file is enough for the later exists checks.
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        return saved;
    }

    private static void idle() {
        // Advances the paused main clock by 100 ms, so posted work and short delays run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View cell(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void downloadsTabPlaysAndDeletesTheSelectedFinishedDownloads() throws IOException {
        ARouter.init(app);
        // Status 7 marks the finished rows: a.mp3 and b.mp4 are listed and the status-1 c.mp4 is
        // not. Play type 1 is the audio row.
        File audio = download("a.mp3", 1, 7);
        File video = download("b.mp4", 0, 7);
        download("c.mp4", 0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.find_lin).performClick();
        idle();
        RecyclerView grid = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("fragment3").getView();
        // only the finished downloads
        assertEquals(2, grid.getAdapter().getItemCount());

        // The audio row is first. It opens MusicActivity with type 2, the same value
        // MusicActivityTest's open uses for the downloads tab.
        cell(grid, 0, R.id.good_iv).performClick();
        Intent played = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(2, played.getIntExtra("type", 0));

        // The first tap on iv_search enters manage mode. Every row shows its unselected mark, and
        // a tap then selects the row without starting the player.
        main.findViewById(R.id.iv_search).performClick();
        idle();
        assertEquals(View.VISIBLE, cell(grid, 0, R.id.iv_manage_unselect).getVisibility());
        cell(grid, 0, R.id.good_iv).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second tap leaves manage mode and deletes the selected audio download. Its file is
        // gone and the list keeps the video. The database keeps 2 of the 3 rows, the unfinished
        // c.mp4 among them.
        main.findViewById(R.id.iv_search).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, cell(grid, 0, R.id.iv_manage_unselect).getVisibility());
        assertFalse(audio.exists());
        assertTrue(video.exists());
        assertEquals(2, DataSupport.where().find(DownSongEntity.class).size());
    }
}
