/*
 * Runs UpdateAppActivity against StandInServer and waits, up to about 10 s, for it to finish. By
 * then it must have stored qbappdbver 1, saved SongEntity rows with catid 3501 through LitePal,
 * and started MainActivity.
 */
package com.drabedex.module.main;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.main.updateApp.UpdateAppActivity;
import com.drabedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {

    @Test
    public void fillsTheHomeListThenOpensMain() throws Exception {
        StandInServer.start();
        final UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.isFinishing();
            }
        });
        assertEquals(1, PrefsStore.getInstance().getInt("qbappdbver"));
        // The condition and its argument are passed separately; any stored row with catid 3501
        // makes the list non-empty.
        assertFalse(DataSupport.where("catid = ?", "3501").find(SongEntity.class).isEmpty());
        assertEquals(MainActivity.class.getName(),
                shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }
}
