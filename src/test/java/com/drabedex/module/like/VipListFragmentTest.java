/*
 * Checks that the VIP tab, fragment 4 of AppManager's list, fills both of its lists from
 * StandInServer and hides its message view once data is shown. It also checks that tapping an
 * audio entry starts MusicActivity.
 */
package com.drabedex.module.like;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.AppManager;
import com.drabedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipListFragmentTest {

    @Test
    public void vipTabShowsTheTwoListsOfTheServerAndTapPlays() throws Exception {
        StandInServer.reset();
        View tab = ServerWait.host(AppManager.getInstance().getFragments().get(4)).findViewById(R.id.rv_vip_first).getRootView();
        final RecyclerView first = tab.findViewById(R.id.rv_vip_first);
        final RecyclerView second = tab.findViewById(R.id.rv_vip_second);
        // Only the second list is waited on; the first is then expected to hold its 2 items as
        // well.
        ServerWait.until(() -> second.getAdapter().getItemCount() > 0);
        assertEquals(2, first.getAdapter().getItemCount());
        assertEquals(2, second.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_message).getVisibility());

        // ARouter is initialised before the tap so the player's route can resolve.
        ARouter.init(RuntimeEnvironment.getApplication());
        second.findViewHolderForAdapterPosition(0).itemView.performClick(); // an .mp3
        Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.drabedex.module.music.main.MusicActivity", played.getComponent().getClassName());
        assertEquals(2213, played.getIntExtra("catid", 0));
    }
}
