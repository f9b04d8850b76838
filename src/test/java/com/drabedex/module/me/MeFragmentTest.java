/*
 * Checks MainActivity's me tab before and after login. The tab is opened with its bar button, the
 * test waits until the fragment's name view exists, and each row click is checked against the
 * screen it starts. Logging in through MeTestSupport, followed by a pause and resume of the
 * activity, then switches the name and the row targets to the logged-in ones.
 */
package com.drabedex.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.drabedex.android.songsbedtimestory.IdeaActivity;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.myworks.MyWorksActivity;
import com.drabedex.module.me.taskCenter.TaskCenterActivity;
import com.drabedex.module.me.userCenter.UserInfoActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Before
    public void setUp() throws Exception {
        MeTestSupport.start();
        // The same key the privacy dialog's agree button writes, set so MainActivity opens without
        // that dialog.
        PrefsStore.getInstance().putInt("", 1);
    }

    private static void assertOpens(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        // The first started intent after the click is taken from the application's list, which
        // removes it, and compared by class name.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void meTabShowsTheUserAndOpensTheMeScreens() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        main.findViewById(R.id.me_lin).performClick();
        MeTestSupport.waitFor(() -> main.findViewById(R.id.tv_me_name) != null);
        // Drops intents started so far, so each assertOpens sees only what its own click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TextView name = main.findViewById(R.id.tv_me_name);
        assertEquals("登录 / 注册", name.getText().toString());
        assertFalse(MeFragment.isLoggedIn);
        // While logged out, the task center row leads to LoginActivity.
        assertOpens(main, R.id.tv_me_task_center, LoginActivity.class);
        assertOpens(main, R.id.tv_me_report, ReporAppActivity.class);
        assertOpens(main, R.id.tv_me_feedback, IdeaActivity.class);

        MeTestSupport.loggedIn("13800000001", "test-pass-1");
        // Pause and resume make the tab show the stored user; the same name view is kept, so its
        // text changes in place.
        controller.pause().resume();
        assertEquals("豆豆", name.getText().toString());
        assertTrue(MeFragment.isLoggedIn);
        assertOpens(main, R.id.ll_me_user, UserInfoActivity.class);
        assertOpens(main, R.id.tv_me_task_center, TaskCenterActivity.class);
        assertOpens(main, R.id.tv_me_remove_ads, RemoveAdvActivity.class);
        assertOpens(main, R.id.tv_me_my_works, MyWorksActivity.class);
    }
}
