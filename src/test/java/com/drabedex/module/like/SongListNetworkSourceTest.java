/*
 * Checks that SongListNetworkSource downloads list 3490 only when the version stored under
 * EGDQ_list_ver3490 is older than the server's. fetch() turns whichever callback fires into a
 * string and waits for it with ServerWait.until; onFailure with an empty message gives "failure "
 * with a trailing space.
 */
package com.drabedex.module.like;

import static org.junit.Assert.assertEquals;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.like.presenter.SongListDataSource;
import com.drabedex.module.like.presenter.SongListNetworkSource;
import com.drabedex.module.like.repository.model.SongBundle;
import com.drabedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongListNetworkSourceTest {

    private static String fetch() throws Exception {
        // A one-element array lets the anonymous callback store the outcome, since it cannot
        // assign a local variable.
        final String[] outcome = new String[1];
        new SongListNetworkSource().fetch(new SongListDataSource.SongListDataSourceCallback() {
            @Override
            public void onSuccess(SongBundle bundle, List<SongEntity> thirdList) {
                outcome[0] = "downloaded";
            }

            @Override
            public void onError(int code, String message) {
                outcome[0] = "error " + code;
            }

            @Override
            public void onFailure(String message) {
                outcome[0] = "failure " + message;
            }
        });
        // If no callback fires within about 5 s, fetch returns null.
        ServerWait.until(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void downloadsOnlyWhenTheServerListIsNewer() throws Exception {
        StandInServer.reset(); // list 3490 is at version 3 there
        PrefsStore.getInstance().putInt("EGDQ_list_ver3490", 3);
        // Equal versions end in onFailure with an empty message, and no songs are stored.
        assertEquals("failure ", fetch());
        assertEquals(0, DataSupport.where("parentid = ?", "3490").find(SongEntity.class).size());

        PrefsStore.getInstance().putInt("EGDQ_list_ver3490", 2);
        // An older local version downloads the 8 songs and stores the server's version 3.
        assertEquals("downloaded", fetch());
        assertEquals(8, DataSupport.where("parentid = ?", "3490").find(SongEntity.class).size());
        assertEquals(3, PrefsStore.getInstance().getInt("EGDQ_list_ver3490", 0));
    }
}
