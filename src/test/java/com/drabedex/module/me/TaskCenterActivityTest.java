/*
 * Checks the task center screen: the daily sign-in and its points, the reward on a seventh day in
 * a row, and task rows that follow the logged-in user's profile or open other screens. Each test
 * resets the server's accounts, logs in as one of them and opens a fresh TaskCenterActivity.
 * Sign-ins are answered on another thread, so results are awaited with MeTestSupport.waitFor
 * before the labels and the current user are read.
 */
package com.drabedex.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.TimeUtils;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.taskCenter.TaskCenterActivity;
import com.drabedex.module.me.userCenter.UserInfoActivity;
import com.drabedex.module.video.main.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityTest {

    @Before
    public void setUp() throws Exception {
        MeTestSupport.start();
    }

    /**
     * Builds a new screen and takes it through its whole start-up on each call.
     */
    private static TaskCenterActivity open() {
        return Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
    }

    private static String text(TaskCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes one intent off the application's queue of started activities, so consecutive
     * calls check the rows in order. A row that started nothing would make getNextStartedActivity
     * return null and fail here.
     */
    private static void assertOpens(TaskCenterActivity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        assertEquals(screen.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOnceADay() throws Exception {
        // This account has 120 points, so one sign-in is worth 10: the label reads 130 afterwards
        // and the sign-in count becomes 1.
        MeTestSupport.loggedIn("13800000001", "test-pass-1");
        final TaskCenterActivity activity = open();
        assertEquals("去完成", text(activity, R.id.tv_btn_day_sign));
        activity.findViewById(R.id.tv_btn_day_sign).performClick();
        MeTestSupport.waitFor(() -> "已完成".equals(text(activity, R.id.tv_btn_day_sign)));
        assertEquals("当前积分：130", text(activity, R.id.tv_current_score));
        assertEquals("1", DownloadUtils.getCurrentUser().getSign_days());

        // The header also signs in, but on the same screen a second attempt is answered at once
        // with a toast, without waiting for the server.
        activity.findViewById(R.id.ll_head).performClick();
        assertEquals("您今天已经签到过...", ShadowToast.getTextOfLatestToast());
        // Without this device's mark for today, the server refuses the second sign-in itself.
        PrefsStore.getInstance().putString("task_sign_10001_" + TimeUtils.getCurrentDate(), null);
        // A new screen, with the day's mark cleared, sends the request again. The refusal comes
        // back from the server as a toast and the points stay at 130.
        open().findViewById(R.id.tv_btn_day_sign).performClick();
        MeTestSupport.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("130", DownloadUtils.getCurrentUser().getPoint());
    }

    @Test
    public void seventhDayInARowClaimsTheWeekReward() throws Exception {
        MeTestSupport.loggedIn("13800000002", "test-pass-2");
        final TaskCenterActivity activity = open();
        // For this account the header tap is the seventh day in a row. The points reach 1010, the
        // day count goes back to 0 and a dialog shows the reward.
        activity.findViewById(R.id.ll_head).performClick();
        MeTestSupport.waitFor(() -> "当前积分：1010".equals(text(activity, R.id.tv_current_score)));
        assertEquals("0", DownloadUtils.getCurrentUser().getSign_days());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileTasksFollowTheUserAndRowsOpenTheirScreens() throws Exception {
        MeTestSupport.loggedIn("13800000003", "test-pass-3");
        TaskCenterActivity activity = open();
        // Read from the logged-in third account: its mobile task shows done and its nickname task
        // not done.
        assertEquals("已完成", text(activity, R.id.tv_btn_mobile));
        assertEquals("未完成", text(activity, R.id.tv_btn_nicename));
        // The nickname row leads to the profile screen, the points row to ad removal, and both the
        // play and the share rows to the video player.
        assertOpens(activity, R.id.tv_btn_nicename, UserInfoActivity.class);
        assertOpens(activity, R.id.ll_score_remove_adv, RemoveAdvActivity.class);
        assertOpens(activity, R.id.tv_btn_play, VideoViewActivity.class);
        assertOpens(activity, R.id.tv_btn_share, VideoViewActivity.class);
    }
}
