/*
 * Checks LoginActivity's answers through MeTestSupport, whose login fills in and submits the form
 * and returns the activity. An accepted login finishes with RESULT_OK, stores the current user and
 * sets the static MeFragment.isLoggedIn. A wrong password shows the server's message, an empty
 * field is reported at once, and in both cases nothing is stored and the screen stays open.
 */
package com.drabedex.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.me.userCenter.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        MeTestSupport.start();
    }

    @Test
    public void serverAcceptedLoginStoresTheCurrentUser() throws Exception {
        LoginActivity activity = MeTestSupport.login("13800000001", "test-pass-1");
        MeTestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("10001", DownloadUtils.getCurrentUser().getUid());
        assertTrue(MeFragment.isLoggedIn);
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsSaidAndNothingStored() throws Exception {
        final LoginActivity activity = MeTestSupport.login("13800000001", "wrong");
        final TextView message = activity.findViewById(R.id.tv_login_message);
        // The server's answer arrives off the main thread, so the test waits for a non-empty
        // message instead of reading it at once.
        MeTestSupport.waitFor(() -> message.length() > 0);
        assertEquals("用户名或密码错误", message.getText().toString());

        // An empty phone field or password is reported without any wait, so these checks read the
        // message directly.
        assertEquals("请输入手机号...", messageOf(MeTestSupport.login("", "test-pass-1")));
        assertEquals("请输入密码...", messageOf(MeTestSupport.login("13800000001", "")));
        assertFalse(activity.isFinishing());
        assertNull(DownloadUtils.getCurrentUser());
    }

    private static String messageOf(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_login_message)).getText().toString();
    }
}
