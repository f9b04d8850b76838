/*
 * Drives the album list tab under Robolectric. AlbumListFragment is hosted in a plain
 * FragmentActivity by ServerWait.host and loads its albums from StandInServer or the local
 * database. It shows each album as a row whose nested item_list holds the album's songs. homeTab
 * waits until the outer list has rows, row scrolls one row into existence, and tapSong clicks a
 * song inside it and returns the Intent the shadow application recorded. The ad tests store an
 * ads_2 value, build a new fragment and inspect the rel_ads slot of the first row. The last test
 * skips the fragment and feeds AlbumListAdapter hand-made categories.
 */
package com.drabedex.module.like;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.base.AppManager;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.like.adapter.AlbumListAdapter;
import com.drabedex.module.like.repository.model.SongCategory;
import com.drabedex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumListFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        ARouter.init(RuntimeEnvironment.getApplication());
        // A value set by an earlier test in the same run could otherwise remain on the shared
        // instance, so it is put back before each test.
        BannerAdsUtil.getInstance().adsListType = 0; // channel 8's config sets it
    }

    private static RecyclerView homeTab(AlbumListFragment fragment) throws Exception {
        final RecyclerView albums = ServerWait.host(fragment).findViewById(R.id.rv_second);
        // ServerWait.until gives up after about 5 s without failing, so a load that never arrives
        // shows up in the assertions that follow.
        ServerWait.until(() -> albums.getAdapter().getItemCount() > 0);
        return albums;
    }

    private static View row(RecyclerView albums, int position) {
        // findViewHolderForAdapterPosition only finds laid-out rows, so the list is scrolled there
        // and the looper idled before asking.
        albums.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return albums.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent tapSong(View row, int position) {
        RecyclerView songs = row.findViewById(R.id.item_list);
        songs.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric only records the started Intent; getNextStartedActivity hands it back for
        // the assertions.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLoadDownloadsTheAlbumsAndTheNextReadsThemFromTheDatabase() throws Exception {
        // The first load uses fragment 0 of AppManager's list. It must show 3 albums and store 8
        // songs under parentid 3490.
        RecyclerView albums = homeTab((AlbumListFragment) AppManager.getInstance().getFragments().get(0));
        assertEquals(3, albums.getAdapter().getItemCount());
        assertEquals("儿歌精选", ((TextView) row(albums, 0).findViewById(R.id.item_title)).getText());
        assertEquals(8, DataSupport.where("parentid = ?", "3490").find(SongEntity.class).size());

        // With the server gone, the fresh fragment below can only get its 3 albums from those
        // stored rows.
        ServerWait.serverGone();
        assertEquals(3, homeTab(new AlbumListFragment()).getAdapter().getItemCount());
    }

    @Test
    public void emptyResultOffersRetryWhichReloads() throws Exception {
        // With nothing answering from the start, the load comes back empty and the retry button
        // has to appear.
        ServerWait.serverGone();
        AlbumListFragment fragment = new AlbumListFragment();
        // Views are looked up from the root, so btn_see and rv_second are found wherever the tab's
        // layout places them.
        final View tab = ServerWait.host(fragment).findViewById(R.id.swipeLayout).getRootView();
        final View retry = tab.findViewById(R.id.btn_see);
        ServerWait.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The server is started again before the click, so the retry's reload can fill the list.
        StandInServer.start();
        retry.performClick();
        final RecyclerView albums = tab.findViewById(R.id.rv_second);
        ServerWait.until(() -> albums.getAdapter().getItemCount() > 0);
        assertEquals(3, albums.getAdapter().getItemCount());
    }

    @Test
    public void songTapOpensAudioInTheMusicPlayerAndVideoInTheVideoPlayer() throws Exception {
        RecyclerView albums = homeTab(new AlbumListFragment());

        // Row 0 holds audio. Its first song opens MusicActivity with type 1, catid 3501 and song
        // 9101, and it passes the row's 3 songs as the play list.
        Intent audio = tapSong(row(albums, 0), 0);
        assertEquals("com.drabedex.module.music.main.MusicActivity", audio.getComponent().getClassName());
        assertEquals(1, audio.getIntExtra("type", 0));
        assertEquals(3501, audio.getIntExtra("catid", 0));
        Bundle audioBundle = audio.getBundleExtra("videoBundle");
        assertEquals(9101, ((SongEntity) audioBundle.getSerializable("entity")).getConid());
        assertEquals(3, ((List<?>) audioBundle.getSerializable("songList")).size());

        // Row 1 holds video, so the same tap goes to VideoViewActivity with type 3 and conid 9201.
        Intent video = tapSong(row(albums, 1), 0);
        assertEquals("com.drabedex.module.video.main.VideoViewActivity", video.getComponent().getClassName());
        assertEquals(3, video.getIntExtra("type", 0));
        assertEquals(3, video.getIntExtra("isCategoryData", 0));
        assertEquals(9201, video.getIntExtra("conid", 0));
        assertEquals(3, ((List<?>) video.getBundleExtra("videoBundle").getSerializable("songList")).size());

        // The row's more button opens the whole album in EgdqAlbumActivity, with that row's
        // category as the entity.
        row(albums, 1).findViewById(R.id.rel_more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EgdqAlbumActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("动画儿歌", ((SongCategory) more.getSerializableExtra("entity")).getTitle());
    }

    @Test
    public void adSlotOfEachAlbumFollowsTheAdsConfig() throws Exception {
        // the last enabled ads_2 entry decides: the third gives Huawei slots, the others Baidu
        PrefsStore.getInstance().putString("ads_2", "1,5,a0,b0;0,5,a1,b1;1,5,a2,b2");
        // Every check builds a new fragment, so the rows are made from the ads_2 value just
        // stored. With the third entry on, the slot is visible and contains pps_root_layout.
        View huawei = row(homeTab(new AlbumListFragment()), 0).findViewById(R.id.rel_ads);
        assertEquals(View.VISIBLE, huawei.getVisibility());
        assertNotNull(huawei.findViewById(R.id.pps_root_layout));
        // the banner asks for the configured slot
        assertEquals("b2", ((TextView) ((ViewGroup) huawei.findViewById(R.id.ad_root_layout)).getChildAt(0)).getText());

        // a fourth entry has no ad layout: the slot stays empty
        PrefsStore.getInstance().putString("ads_2", "0,5,a0,b0;0,5,a1,b1;0,5,a2,b2;1,5,a3,b3");
        // With only a fourth entry on, rel_ads is left without any child view.
        assertEquals(0, ((ViewGroup) row(homeTab(new AlbumListFragment()), 0).findViewById(R.id.rel_ads)).getChildCount());

        PrefsStore.getInstance().putString("ads_2", "0,5,a0,b0;1,5,a1,b1;0,5,a2,b2");
        View baidu = row(homeTab(new AlbumListFragment()), 0).findViewById(R.id.rel_ads);
        // With the second entry on, the slot contains the Baidu logo view instead.
        assertNotNull(baidu.findViewById(R.id.iv_baidulogo));

        PrefsStore.getInstance().putString("ads_2", "");
        // An empty ads_2 hides the slot altogether.
        assertEquals(View.GONE, row(homeTab(new AlbumListFragment()), 0).findViewById(R.id.rel_ads).getVisibility());
    }

    @Test
    public void clickedVideoAdIsHiddenOnReturnWhenEarlierRowsHaveNone() throws Exception {
        // channel 8's list config picks Huawei native ads, served as video ads
        PrefsStore.getInstance().putString("ads_2", "1,5,a0,b0;0,5,a1,b1;0,5,a2,b2");
        PrefsStore.getInstance().putString("ads", "1@0@1,0,1,5;sid,native-slot;sid,slot2@0");
        // The channel is written into the app's meta-data through the shadow package manager, so
        // any read of UMENG_CHANNEL during the test sees "8".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "8");
        List<SongCategory> categories = new ArrayList<>();
        // songAd values -1, 2 and 2 give rows 1 and 2 the same value and row 0 a different one;
        // titles are numbered by position.
        for (int songAd : new int[]{-1, 2, 2}) {
            SongCategory category = new SongCategory();
            category.setTitle("Album " + categories.size());
            category.setSongAd(songAd);
            categories.add(category);
        }
        // The adapter is shown directly in a RecyclerView, without fragment or server, so the rows
        // come only from these three categories.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView albums = new RecyclerView(host);
        albums.setLayoutManager(new LinearLayoutManager(host));
        AlbumListAdapter adapter = new AlbumListAdapter(host, host, categories, R.layout.item_fragment_egdq);
        albums.setAdapter(adapter);
        host.setContentView(albums);

        ((ViewGroup) row(albums, 2).findViewById(R.id.pps_root_layout)).getChildAt(0).performClick();
        // refreshClickedItem is called as on returning from the clicked ad, and idling lets the
        // resulting rebind run.
        adapter.refreshClickedItem();
        shadowOf(Looper.getMainLooper()).idle();
        // The clicked row 2 loses its ad, while row 1, which was not clicked, keeps its own.
        assertEquals(View.GONE, row(albums, 2).findViewById(R.id.rel_ads).getVisibility());
        assertEquals(View.VISIBLE, row(albums, 1).findViewById(R.id.rel_ads).getVisibility());
    }
}
