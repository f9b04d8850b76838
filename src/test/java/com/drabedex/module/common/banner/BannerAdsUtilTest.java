/*
 * Robolectric tests of how BannerAdsUtil reads its ad settings from PrefsStore strings. ads_2
 * serves list ads, ads serves channel 8, ads_3 serves banner ads, and ads_qq names a version
 * without ads. A further test checks whether the stored user's VIP state hides ads. setUp blanks
 * the four keys before each test, and setChannel edits the package's UMENG_CHANNEL metadata so a
 * test can act as that channel.
 */
package com.drabedex.module.common.banner;

import android.content.Context;
import android.os.Bundle;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.PrefsStore;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsUtilTest {

    /**
     * The same instances serve every test; setUp clears the keys they read.
     */
    private final BannerAdsUtil ads = BannerAdsUtil.getInstance();
    private final PrefsStore prefs = PrefsStore.getInstance();

    @Before
    public void setUp() {
        // Blanks every key the tests read, so each test starts with no ad configuration.
        prefs.putString("ads_qq", "").putString("ads", "").putString("ads_2", "").putString("ads_3", "");
    }

    private void setChannel(String channel) {
        Context context = RuntimeEnvironment.getApplication();
        // Changes the metadata in Robolectric's package manager for this app, where the code under
        // test looks up the channel.
        Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        meta.putString("UMENG_CHANNEL", channel);
    }

    @Test
    public void listAdsTakeTheLastEnabledEntryOfAds2() {
        // Entries are split by ";". The expected values come from the last entry, 1,8,e,f:
        // duration 8 and fallback ids e and f. The second string, which has no entry starting with
        // 0, gives no config and list type -1.
        prefs.putString("ads_2", "1,10,a,b;0,5,c,d;1,8,e,f");
        assertTrue(ads.hasAdsConfig());
        assertEquals(2, ads.getAdsListType());
        assertEquals(8, ads.showDuration);
        assertEquals("e", ads.fallbackAppId);
        assertEquals("f", ads.fallbackAdId);

        prefs.putString("ads_2", "1,10,a,b;1,5,c,d");
        assertFalse(ads.hasAdsConfig());
        assertEquals(-1, ads.getAdsListType());
    }

    @Test
    public void onChannel8TheAdsSettingWins() {
        setChannel("8");
        prefs.putString("ads_2", "1,10,a,b;0,5,c,d;1,8,e,f");
        // On channel 8 getAdsListType still reports 2 with fallback c1. loadAdsInfo then takes
        // list type 4, refresh 20 and unit u from the ads string.
        prefs.putString("ads", "1@x@1,0,2,15;a1,b1;c1,d1@1,0,1,20;s,u,src,title,extra");
        assertEquals(2, ads.getAdsListType());
        assertEquals(2, ads.adsListType);
        assertEquals("c1", ads.fallbackAppId);
        assertTrue(ads.loadAdsInfo());
        assertEquals(4, ads.adsListType);
        assertEquals(20, ads.refreshInterval);
        assertEquals("u", ads.adUnitId);

        // The same string with a leading 0 turns ads off for this channel.
        prefs.putString("ads", "0@x@1,0,2,15;a1,b1;c1,d1@1,0,1,20;s,u,src,title,extra");
        assertFalse(ads.hasAdsConfig());
    }

    @Test
    public void bannerAdsReadAds3AndStopForThisVersion() {
        prefs.putString("ads_3", "1,0,4,30;x;y;app,unit,src,title,extra");
        assertTrue(ads.loadAdsInfo());
        assertEquals(4, ads.adsListType);
        assertEquals(30, ads.refreshInterval);
        assertEquals("app", ads.appId);

        // Without the fourth section holding the app and unit ids, banner loading fails.
        prefs.putString("ads_3", "1,0,4,30;x;y");
        assertFalse(ads.loadAdsInfo());

        // ads_qq names a version without ads: this build's versionCode is 1.
        prefs.putString("ads_3", "1,0,4,30;x;y;app,unit,src,title,extra");
        prefs.putString("ads_2", "1,10,a,b;0,5,c,d;1,8,e,f");
        // With ads_qq set to 1, complete ads_2 and ads_3 settings still give no ads; setting it to
        // 2 brings them back.
        prefs.putString("ads_qq", "1");
        assertFalse(ads.isVersionAllowed());
        assertFalse(ads.loadAdsInfo());
        assertFalse(ads.hasAdsConfig());
        prefs.putString("ads_qq", "2");
        assertTrue(ads.hasAdsConfig());
    }

    @Test
    public void adsShowUnlessTheUserIsVipOrStillInVipTime() {
        assertTrue(ads.shouldShowAds());
        // vip_time is in seconds, like now: 100 seconds ago has passed, while 1000 seconds ahead
        // has not.
        long now = System.currentTimeMillis() / 1000;
        UserEntity user = user("0", now - 100);
        // save adds the only stored user, and the later variants overwrite it with updateAll.
        user.save();
        // A non-VIP user whose vip_time has passed still sees ads; vip "1" or a vip_time still
        // ahead hides them.
        assertTrue(ads.shouldShowAds());
        user("1", now - 100).updateAll();
        assertFalse(ads.shouldShowAds());
        user("0", now + 1000).updateAll();
        assertFalse(ads.shouldShowAds());
    }

    private static UserEntity user(String vip, long vipTime) {
        // Builds the user from JSON through Gson, with uid 7 and the given vip fields.
        return new Gson().fromJson("{\"uid\":\"7\",\"vip\":\"" + vip + "\",\"vip_time\":\"" + vipTime + "\"}",
                UserEntity.class);
    }
}
