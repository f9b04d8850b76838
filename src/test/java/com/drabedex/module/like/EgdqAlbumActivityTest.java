/*
 * Tests EgdqAlbumActivity, the grid screen for one album, under Robolectric. albumOf13Songs passes
 * a hand-built SongCategory as the entity extra, so the grid needs no server. The ads_2 value
 * stored beforehand decides what fills the ad cells. tap clicks a grid cell and returns the Intent
 * the shadow application recorded. The last test passes type, catid and title extras instead, so
 * the screen loads its entries through the server, which is reset first.
 */
package com.drabedex.module.like;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.like.repository.model.SongCategory;
import com.drabedex.server.StandInServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EgdqAlbumActivityTest {

    @Before
    public void setUp() {
        ARouter.init(RuntimeEnvironment.getApplication());
        // The shared instance is set back so a value left by an earlier test in the same run does
        // not change the grid.
        BannerAdsUtil.getInstance().adsListType = 0; // channel 8's config sets it
    }

    private static Intent tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ActivityController<EgdqAlbumActivity> albumOf13Songs() {
        StringBuilder json = new StringBuilder();
        // The songs get conid 1 to 13 and an .mp4 playurl each, joined with commas into one JSON
        // array for Gson.
        for (int i = 1; i <= 13; i++) {
            json.append(i > 1 ? "," : "").append("{\"conid\":").append(i)
                    .append(",\"playurl\":\"http://h/v/").append(i).append(".mp4\"}");
        }
        SongCategory album = new SongCategory();
        album.setTitle("Album");
        album.setList(Arrays.asList(new Gson().fromJson("[" + json + "]", SongEntity[].class)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EgdqAlbumActivity.class)
                .putExtra("entity", album);
        return Robolectric.buildActivity(EgdqAlbumActivity.class, intent).setup();
    }

    @Test
    public void adCellTakesEverySeventhPlaceAndTapPlaysTheSongsOnly() {
        // the second of three ads_2 entries is on: Baidu cells
        PrefsStore.getInstance().putString("ads_2", "0,5,a0,b0;1,5,a1,b1;0,5,a2,b2");
        // setup() takes the activity through create, start and resume, so the grid is laid out
        // before it is inspected.
        EgdqAlbumActivity activity = albumOf13Songs().get();

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // 13 songs with an ad after every six give 15 cells: songs at 0–5, an ad at 6, songs at
        // 7–12, an ad at 13 and a song at 14.
        assertEquals(15, grid.getAdapter().getItemCount());
        for (int position = 0; position < 15; position++) {
            boolean ad = position == 6 || position == 13;
            assertEquals(ad ? 1 : 0, grid.getAdapter().getItemViewType(position));
            // An ad cell takes 2 grid spans and a song cell 1.
            assertEquals(ad ? 2 : 1, layout.getSpanSizeLookup().getSpanSize(position));
        }

        // Position 1 comes before the first ad, so it is the second song, conid 2.
        Intent started = tap(grid, 1);
        assertEquals("com.drabedex.module.video.main.VideoViewActivity", started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("type", 0));
        assertEquals(2, started.getIntExtra("conid", 0));
        List<?> played = (List<?>) started.getBundleExtra("videoBundle").getSerializable("songList");
        // The play list holds all 13 songs and none of the ad cells.
        assertEquals(13, played.size());

        // the third entry on: a Huawei banner asking for the configured slot
        PrefsStore.getInstance().putString("ads_2", "0,5,a0,b0;0,5,a1,b1;1,5,a2,b2");
        // A new activity is built so that its grid is made from the changed ads_2.
        grid = albumOf13Songs().get().findViewById(R.id.recyclerView);
        ViewGroup banner = grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ad_root_layout);
        // b2 is the last field of the enabled third entry.
        assertEquals("b2", ((TextView) banner.getChildAt(0)).getText());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land") // a phone turned sideways shows rows 0 to 3 only
    public void clickedVideoAdIsRemovedOnReturnThoughItIsTheOnlyOneLoaded() {
        // channel 8's list config picks Huawei native ads, served as video ads
        PrefsStore.getInstance().putString("ads_2", "1,5,a0,b0;0,5,a1,b1;0,5,a2,b2");
        PrefsStore.getInstance().putString("ads", "1@0@1,0,1,5;sid,native-slot;sid,slot2@0");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "8");
        // The controller is kept so the activity can be paused and resumed after the ad is
        // clicked.
        ActivityController<EgdqAlbumActivity> controller = albumOf13Songs();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerView);
        // jumping to the end loads the ad of row 13 alone
        grid.scrollToPosition(14);
        // Idling lets the scroll lay out the last rows, so a holder exists at position 13 to be
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) grid.findViewHolderForAdapterPosition(13).itemView).getChildAt(0).performClick();
        // Pausing and then resuming plays the part of leaving for the ad and coming back.
        controller.pause().resume();
        // Position 13 then reports view type 3, neither the song type 0 nor the ad type 1 checked
        // in the first test.
        assertEquals(3, grid.getAdapter().getItemViewType(13));
    }

    @Test
    public void categoryEntryLoadsThroughThePresenterAndOpensTheCategoryItLists() throws Exception {
        StandInServer.reset();
        // With type 1, a catid and a title in place of an entity, the screen loads category 3503
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EgdqAlbumActivity.class)
                .putExtra("type", 1).putExtra("catid", 3503).putExtra("title", "故事合集");
        EgdqAlbumActivity activity = Robolectric.buildActivity(EgdqAlbumActivity.class, intent).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recyclerView);
        ServerWait.until(() -> grid.getAdapter().getItemCount() > 0);
        // The category holds 2 entries, and the toolbar shows the title extra.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("故事合集", ((TextView) activity.findViewById(R.id.tv_title)).getText());

        // playurl "3" marks an entry that stands for the category in its playurl_h
        Intent started = tap(grid, 0);
        // The tapped entry opens VideoViewActivity for the whole category 3601 with type 1, not a
        // single video.
        assertEquals("com.drabedex.module.video.main.VideoViewActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", 0));
        assertEquals(3601, started.getIntExtra("catid", 0));

        // The back button finishes the activity.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
