/*
 * Tests SplashActivity's timing, routing and splash-ad choice, with the main looper clock driven
 * by idleFor. StandInServer and AppInitializer start before each test, and preferences then set
 * the route: qbappdbver 1 sends the 3 s wait to MainActivity, and otherwise it goes to
 * UpdateAppActivity. In the ad tests, which also set firstPage 1, ads_1 (or ads on channel 8)
 * picks which ad container is filled. ads_kaiping with its start and end times decides whether the
 * opening image appears as a SplashView. Helpers launch and idle, pop the next started intent,
 * read the last TextView in an ad container and find a SplashView among the content view's
 * children.
 */
package com.drabedex.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banner.hw.protocol.ProtocolActivity;
import com.drabedex.module.common.util.AppInitializer;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.ServerClient;
import com.drabedex.module.main.updateApp.UpdateAppActivity;
import com.drabedex.module.main.widget.SplashView;
import com.drabedex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private PrefsStore prefs;
    /**
     * Base URL from StandInServer.start(), used to build the opening image address.
     */
    private String server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppInitializer.init();
        prefs = PrefsStore.getInstance();
    }

    @Test
    public void firstLaunchWaitsThreeSecondsThenUpdatesDataOrOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2900 ms is just short of the 3000 ms wait, so nothing has started yet; the next 100 ms
        // reaches it exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(UpdateAppActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // With qbappdbver 1 the same wait leads to MainActivity, with loginType 1, instead of the
        // update screen.
        prefs.putInt("qbappdbver", 1);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("loginType", 0));
    }

    @Test
    public void leavingDuringTheWaitAndComingBackKeepsTheWait() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stopped and restarted after 1 s. The remaining 2 s complete the original 3 s, so the
        // wait is neither reset nor run twice, and the final null check shows that only one screen
        // was started.
        controller.pause().stop();
        controller.restart().resume();
        assertNull(nextStarted(controller.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(UpdateAppActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        assertNull(nextStarted(controller.get()));
    }

    @Test
    public void launchWithAnActionWaitsForTheProtocolAnswerAndRestartsOnAgreement() {
        prefs.putInt("firstPage", 1);
        prefs.putString("ads_1", "0,a,b;0,c,d;1,sid,huawei-slot");
        // A launch intent carrying ACTION_MAIN makes the splash start ProtocolActivity first and
        // stay open for its result. RESULT_OK then starts a new SplashActivity and finishes this
        // one.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent protocol = nextStarted(splash);
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertFalse(splash.isFinishing());

        shadowOf(splash).receiveResult(protocol, Activity.RESULT_OK, null);
        assertEquals(SplashActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedConfigPicksTheSplashAd() throws Exception {
        prefs.putInt("firstPage", 1);
        // The window runs from one hour ago to one hour ahead, so an enabled second entry can show
        // the opening image.
        setOpeningImage(-3600000, 3600000);
        prefs.putString("ads_1", "1,sid,baidu-slot;0,a,b;0,c,d");
        // With only the first entry enabled, the slot text ends up as the last child of adsRl.
        assertEquals("baidu-slot", adText(launch(), R.id.adsRl));

        // The last enabled entry wins, and the third one is the Huawei ad.
        prefs.putString("ads_1", "1,sid,baidu-slot;0,a,b;1,sid,huawei-slot");
        assertEquals("huawei-slot", adText(launch(), R.id.ppssplashView));

        prefs.putString("ads_1", "0,a,b;1,sid,image-slot;0,c,d");
        // With only the second entry enabled, the opening image is shown as a SplashView instead
        // of an ad container.
        assertNotNull(splashView(launch()));

        // Channel 8 reads "ads" instead, and its entry is a Huawei ad.
        prefs.putString("ads_1", "1,sid,baidu-slot;0,a,b;0,c,d");
        prefs.putString("ads", "1@1,sid,channel8-slot@0@0");
        Context context = RuntimeEnvironment.getApplication();
        // The channel comes from the UMENG_CHANNEL meta-data in the app's package info, which is
        // changed in place and stays 8 for the rest of this test.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "8");
        assertEquals("channel8-slot", adText(launch(), R.id.ppssplashView));

        // A stored ads_qq equal to this version turns the ads off.
        prefs.putString("ads_qq", "1");
        // Even with channel 8 and an enabled ads entry, the splash shows the opening image.
        assertNotNull(splashView(launch()));
    }

    @Test
    public void openingImageShowsOnlyInsideItsTimeWindow() {
        prefs.putInt("firstPage", 1);
        prefs.putInt("qbappdbver", 1);
        // The window runs from one hour before now to one hour after, so now falls inside it.
        setOpeningImage(-3600000, 3600000);
        assertNotNull(splashView(launch()));

        // This window ended an hour ago: no SplashView appears, and the normal 3 s wait still
        // opens MainActivity.
        setOpeningImage(-7200000, -3600000);
        SplashActivity splash = launch();
        assertNull(splashView(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command; the image is decoded from its file
    public void openingImageCountsDownAndItsTapOpensTheLink() throws Exception {
        prefs.putInt("firstPage", 1);
        // Fetches the server's config, so ads_kaiping and ads_kaiping_link come from the server
        // rather than from setOpeningImage. Await polls until the key is stored.
        ServerClient.checkVersion();
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getString("ads_kaiping") != null;
            }
        });
        SplashActivity splash = launch();
        assertNotNull(splashView(splash));
        // Drawn frames move the clock on a little, so the 3 s countdown ends slightly later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The image is downloaded for the next launch, which shows it with its link.
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // splash_image_url is set once the downloaded image is stored, which lets the next
                // launch show it.
                return prefs.getString("splash_image_url") != null;
            }
        });
        // This launch shows the stored image. Tapping its first child opens the stored link and
        // still moves on to MainActivity.
        splash = launch();
        ((ViewGroup) splashView(splash)).getChildAt(0).performClick();
        // The web screen, started last, is handed out first.
        Intent web = nextStarted(splash);
        assertEquals("com.drabedex.module.like.LikeWebActivity", web.getComponent().getClassName());
        assertEquals(prefs.getString("ads_kaiping_link"), web.getStringExtra("loadURL"));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    private void setOpeningImage(long startOffset, long endOffset) {
        // Locale.US keeps the digits ASCII, and the format uses the default time zone for both
        // writing and now, so an offset of -3600000 ms is exactly one hour before now in any zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        prefs.putString("ads_kaiping", server + "img/ffd54f.png");
        prefs.putString("ads_kaiping_start_time", format.format(new Date(now + startOffset)));
        prefs.putString("ads_kaiping_end_time", format.format(new Date(now + endOffset)));
    }

    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs what the lifecycle calls posted before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static String adText(Activity activity, int containerId) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // The slot text is read from the container's last child; an empty container gives index
        // -1, getChildAt returns null, and the test fails there.
        return ((TextView) container.getChildAt(container.getChildCount() - 1)).getText().toString();
    }

    private static View splashView(Activity activity) {
        // Only direct children of the content frame are searched, so a SplashView nested deeper is
        // not found and null is returned.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SplashView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }
}
