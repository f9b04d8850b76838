/*
 * Checks the ad-removal screen against the local server from StandInServer. A logged-in user
 * either spends points on an ad-free week or is refused for too low a balance. Each test logs in,
 * opens the screen and taps the week button. It then runs the main looper until the server's
 * answer, which comes on another thread, shows on the screen.
 */
package com.drabedex.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.me.adv.RemoveAdvActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdvActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server's accounts before each test, so points spent in one test are back for
        // the next.
        MeTestSupport.start();
    }

    @Test
    public void pointsBuyAdFreeDaysFromTheServer() throws Exception {
        MeTestSupport.loggedIn("13800000003", "test-pass-3");
        // Ads are on before the purchase, so the final check shows that the purchase turned them
        // off.
        assertTrue(BannerAdsUtil.getInstance().shouldShowAds());
        RemoveAdvActivity activity = Robolectric.buildActivity(RemoveAdvActivity.class).setup().get();
        final TextView points = activity.findViewById(R.id.tv_adv_points);
        assertEquals("当前积分：2000", points.getText().toString());
        activity.findViewById(R.id.btn_adv_week).performClick();
        // The week costs 1000 points on this account: 2000 before and 1000 after.
        MeTestSupport.waitFor(() -> "当前积分：1000".equals(points.getText().toString()));
        assertFalse(BannerAdsUtil.getInstance().shouldShowAds());
    }

    @Test
    public void tooFewPointsAreRefused() throws Exception {
        // This account starts with 120 points, below the week's price, so the balance and the ads
        // stay as they were.
        MeTestSupport.loggedIn("13800000001", "test-pass-1");
        RemoveAdvActivity activity = Robolectric.buildActivity(RemoveAdvActivity.class).setup().get();
        activity.findViewById(R.id.btn_adv_week).performClick();
        MeTestSupport.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前积分：120", ((TextView) activity.findViewById(R.id.tv_adv_points)).getText().toString());
        assertTrue(BannerAdsUtil.getInstance().shouldShowAds());
    }
}
