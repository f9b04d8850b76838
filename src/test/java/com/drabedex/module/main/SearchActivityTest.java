/*
 * Checks SearchActivity's title filter over the songs in the local database and the screen each
 * result opens. The database is filled first by running UpdateAppActivity against StandInServer
 * until it finishes. Typing into et_search then updates lv_search without any idling, and a click
 * on the first row starts VideoViewActivity or MusicActivity with the song's kind as type. A title
 * with no match leaves the list empty and shows tv_search_empty.
 */
package com.drabedex.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.AppInitializer;
import com.drabedex.module.main.search.SearchActivity;
import com.drabedex.module.main.updateApp.UpdateAppActivity;
import com.drabedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void listsStoredSongsByTitleAndPlaysOneWithItsKind() throws Exception {
        StandInServer.start();
        AppInitializer.init();
        final UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        // Polls until the update screen finishes, at most 200 tries 50 ms apart.
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.isFinishing();
            }
        });
        // Takes the MainActivity intent that the update screen started off the list, so the reads
        // below return only the search screen's launches.
        shadowOf(update).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText title = (EditText) search.findViewById(R.id.et_search);
        ListView results = (ListView) search.findViewById(R.id.lv_search);

        title.setText("颜色");
        assertEquals("颜色歌", results.getAdapter().getItem(0));
        shadowOf(results).performItemClick(0);
        Intent video = shadowOf(search).getNextStartedActivity();
        assertEquals("com.drabedex.module.video.main.VideoViewActivity", video.getComponent().getClassName());
        // A video result carries type 3 and its conid, 9202 here. The music result below carries
        // type 2 and the whole SongEntity inside videoBundle.
        assertEquals(3, video.getIntExtra("type", 0));
        assertEquals(9202, video.getIntExtra("conid", 0));

        title.setText("老虎");
        shadowOf(results).performItemClick(0);
        Intent music = shadowOf(search).getNextStartedActivity();
        assertEquals("com.drabedex.module.music.main.MusicActivity", music.getComponent().getClassName());
        assertEquals(2, music.getIntExtra("type", 0));
        Bundle bundle = music.getBundleExtra("videoBundle");
        assertEquals("两只老虎", ((SongEntity) bundle.getSerializable("entity")).getTitle());

        title.setText("没有这首歌");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_empty).getVisibility());
    }
}
