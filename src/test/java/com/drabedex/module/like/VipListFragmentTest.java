package com.drabedex.module.like;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabedex.module.common.base.AppManager;
import com.drabedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipListFragmentTest {

    @Test
    public void vipTabShowsTheTwoListsOfTheServer() throws Exception {
        StandInServer.reset();
        View tab = ServerWait.host(AppManager.getInstance().getFragments().get(4)).findViewById(R.id.rv_vip_first).getRootView();
        final RecyclerView first = tab.findViewById(R.id.rv_vip_first);
        final RecyclerView second = tab.findViewById(R.id.rv_vip_second);
        ServerWait.until(() -> second.getAdapter().getItemCount() > 0);
        assertEquals(2, first.getAdapter().getItemCount());
        assertEquals(2, second.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_message).getVisibility());
    }
}
