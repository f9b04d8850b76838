/*
 * Decides what the launch screen shows and then hands off to the main screen. A first launch only
 * waits three seconds. Later launches read ad settings from PrefsStore and pick a path: the
 * SplashAd view, the PPSSplashView ad, or a timed opening image shown through SplashView, with the
 * plain delayed launch as the fallback. Each path ends by starting MainActivity, or
 * UpdateAppActivity from the delayed launch, and then finishing. The resumed flag ties SplashAd
 * dismissal to pause and resume, while hasJumped, huaweiAdLoading and a ten-second timeout message
 * govern when the PPSSplashView path enters the app.
 */
package com.drabedex.module.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.banner.hw.protocol.ProtocolActivity;
import com.banner.hw.util.DeviceUtil;
import com.banner.hw.util.PreferenceUtil;
import com.banner.hw.util.ProtocolHelper;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.TimeUtils;
import com.drabedex.module.common.util.ServerClient;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.main.updateApp.UpdateAppActivity;
import com.drabedex.module.main.widget.SplashView;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Bound by initView; showHuaweiSplashAd inflates the layout again and binds these fields
     * again.
     */
    FrameLayout welcomePage;
    RelativeLayout bannerLayout;
    RelativeLayout adsLayout;

    Handler handler = new Handler();

    /**
     * Cleared in onPause and set in onResume, so a SplashAd dismissal that arrives while the
     * screen is in the background waits for the next resume.
     */
    public boolean resumed = false;
    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        // Posted rather than called directly, so the sync runs after onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ServerClient.syncUserInfo();
            }
        });
        // firstPage stays 0 until launchAfterDelay stores 1, so the very first launch never shows
        // an ad and just waits three seconds.
        if (PrefsStore.getInstance().getInt("firstPage", 0) == 0) {
            welcomePage.setVisibility(View.GONE);
            launchAfterDelay(3000);
        } else {
            boolean adsisShow = false;
            int state = -1;
            String ads_1 = PrefsStore.getInstance().getString("ads_1");
            if (!StringUtils.isEmpty(ads_1)) {
                // ads_1 holds semicolon-separated flag,appSid,adId entries and needs at least
                // three of them. Each entry with flag 1 overwrites the previous pick, so the last
                // enabled one wins and its index becomes state: "0,a,b;1,c,d;0,e,f" gives state 1,
                // appSid c and adId d.
                String[] s1 = ads_1.split(";");
                if (s1.length >= 3) {
                    for (int i = 0; i < s1.length; i++) {
                        String[] s2 = s1[i].split(",");
                        if (s2.length == 3 && StringUtils.toInt(s2[0]) == 1) {
                            appSid = s2[1];
                            adId = s2[2];
                            adsisShow = true;
                            state = i;
                        }
                    }
                }
            }
            // Channel 8 reads a second setting, ads, which must split on @ into at least four
            // parts. When part 0 is 1 and part 1 is an enabled flag,appSid,adId triple, it
            // overrides ads_1 and forces state 2.
            if ("8".equals(AppUtils.getChannel())) {
                String ads = PrefsStore.getInstance().getString("ads");
                if (!StringUtils.isEmpty(ads)) {
                    String[] s1 = ads.split("@");
                    if (s1 != null && s1.length >= 4) {
                        if (StringUtils.toInt(s1[0]) == 1) {
                            String[] s2 = s1[1].split(",");
                            if (s2 != null && s2.length >= 3 && StringUtils.toInt(s2[0]) == 1) {
                                appSid = s2[1];
                                adId = s2[2];
                                adsisShow = true;
                                state = 2;
                            }
                        }
                    }
                }
            }
            // An ad path needs an enabled triple and BannerAdsUtil's consent. The version check
            // below runs regardless and can veto it.
            boolean isbannerAdsShow = false;
            if (adsisShow) {
                isbannerAdsShow = BannerAdsUtil.getInstance().shouldShowAds();
            }
            if (!BannerAdsUtil.getInstance().isVersionAllowed()) {
                isbannerAdsShow = false;
            }
            welcomePage.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);

            // state 2 uses PPSSplashView and state 0 uses SplashAd. State 1 or any other index
            // falls back to the opening image.
            if (isbannerAdsShow) {
                if (state == 2) {
                    this.showHuaweiSplashAd();
                } else if (state == 1) {
                    showOpeningAd();
                } else if (state == 0) {
                    this.showSplashAd();
                } else {
                    showOpeningAd();
                }
            } else {
                showOpeningAd();
            }
        }
    }
    /**
     * Shows the stored opening image only while the current time lies strictly inside its
     * start–end window and the address contains http:. Otherwise it falls back to the plain
     * delayed launch. Its dismiss and click paths open MainActivity directly and skip the update
     * check done in launchAfterDelay.
     */
    private void showOpeningAd() {
        welcomePage.setVisibility(View.GONE);
        String ads_kaiping = PrefsStore.getInstance().getString("ads_kaiping");
        String ads_kaiping_link = PrefsStore.getInstance().getString("ads_kaiping_link");
        String ads_kaiping_start_time = PrefsStore.getInstance().getString("ads_kaiping_start_time");
        String ads_kaiping_end_time = PrefsStore.getInstance().getString("ads_kaiping_end_time");
        long s_time = TimeUtils.parseTime(ads_kaiping_start_time);
        long e_time = TimeUtils.parseTime(ads_kaiping_end_time);
        long now = TimeUtils.currentTime();
        if (!StringUtils.isEmpty(ads_kaiping)) {
            // Zeroing now for this one address makes now > s_time fail unless the parsed start is
            // negative, so that image takes the fallback.
            if (ads_kaiping.equals("http://static.example/mobile/res/splash/0418yxs.png")){
                now = 0;
            }
        }

        if (now > s_time && now < e_time && s_time < e_time) {
            if (!StringUtils.isEmpty(ads_kaiping)  && ads_kaiping.contains("http:")) {
              SplashView.show(this, 3, R.drawable.splash, new SplashView.OnSplashActionListener() {
                    @Override
                    public void onDismiss(boolean skipped) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        SplashActivity.this.finish();
                    }

                    @Override
                    public void onImageClick(String url) {
                        // Only a link containing http: reacts to a click. MainActivity is started
                        // first and the web route after it, so the page opens above the main
                        // screen.
                        if (!StringUtils.isEmpty(url) && url.contains("http:")){
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            SplashActivity.this.finish();
                            ARouter.getInstance().build("/like/web").withString("loadURL", url).navigation();
                        }
                    }
                });
                // Hands the view the image address and the normalized link.
                SplashView.updateData(this, ads_kaiping,StringUtils.normalize(ads_kaiping_link));

            }else {
                welcomePage.setVisibility(View.GONE);
                launchAfterDelay(3000);
            }
        } else {
            welcomePage.setVisibility(View.GONE);
            launchAfterDelay(3000);
        }
    }


    /**
     * Marks the first launch as done at once, so the next launch takes the ad branch. After millis
     * it opens UpdateAppActivity while qbappdbver is still 0, otherwise MainActivity with
     * loginType 1, and finishes the splash either way.
     */
    private void launchAfterDelay(int millis) {
        PrefsStore.getInstance().putInt("firstPage", 1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PrefsStore.getInstance().getInt("qbappdbver", 0) == 0) {
                    Log.e("====4=", "=====4====");
                    startActivity(new Intent(SplashActivity.this, UpdateAppActivity.class));
                    SplashActivity.this.finish();
                } else {
                    Log.e("====5=", "=====5====");

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("loginType", 1);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        }, millis);
    }

    @Override
    protected void initView() {
        welcomePage = findViewById(R.id.fl_webcome_page);
        bannerLayout = findViewById(R.id.rel_banner);
        adsLayout = findViewById(R.id.adsRl);

    }

    /**
     * Enters MainActivity only when the screen is in the foreground; otherwise it just sets
     * resumed. Example: an ad click opens another screen, onPause clears resumed, the dismissal
     * sets it, and the next onResume finds it true and jumps.
     */
    private void jumpToMainIfResumed() {
        Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
        if (resumed) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume finds the flag false and only sets it. A later resume that finds it
        // already true means a dismissal came while paused, so the jump happens here.
        if (resumed) {
            this.jumpToMainIfResumed();
        }
        resumed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * 百度开屏广告
     */
    private void showSplashAd() {

        // Loads SplashAd into the adsRl container with the appSid and adId chosen in onCreate.
        // Dismissal goes through jumpToMainIfResumed, while a failure opens MainActivity at once.
        RelativeLayout splashContainer = findViewById(R.id.adsRl);
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Log.e("====4=", "=====5====");
                Log.i("====RSplashActivity", "onAdDismissed");
                jumpToMainIfResumed();
            }

            @Override
            public void onAdFailed(String reason) {
                Log.e("====4444=", appSid + "---ads_id--" + adId + "=====4====" + reason);
                Log.i("====RSplashActivity", reason);
                startMainActivity();
            }

            @Override
            public void onAdPresent() {
                Log.e("====4=", "=====6====");
                Log.i("======RSplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.e("====4=", "=====7====");

                Log.i("RSplashActivity", "=====onAdClick");
            }

            @Override
            public void onADLoaded() {
            }
        };
        AdSettings.setSupportHttps(false);
        SplashAd.setAppSid(this, appSid);
        new SplashAd(this, splashContainer, listener, adId, true);
    }
    /**
     * Filled from ads_1 or ads in onCreate. They stay empty only when no triple was enabled, and
     * then no ad path runs.
     */
    String appSid ="";
    String adId = "";

    int[] splashImages = {R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3};
    /**
     * Passed to the ad slot: 0 for landscape and 1 for portrait, recomputed in showHuaweiSplashAd.
     */
    private int orientation = 1;
    String splashText = "";

    /**
     * 华为开屏广告
     */
    private void showHuaweiSplashAd() {
        Log.d("====splashAct==", getIntent().getAction() + "loadAd" + !PreferenceUtil.getBoolean(this, PreferenceUtil.KEY_PROTOCOL));
        ProtocolHelper protocolHelper = ProtocolHelper.getInstance(this);
        Log.d("====splashAct==", "loadAd" + !protocolHelper.isAgreed());
        // Only launches that carry an action are gated. Unless the protocol flag is stored and
        // ProtocolHelper reports agreement, ProtocolActivity opens and this splash waits for its
        // answer in onActivityResult.
        if (getIntent().getAction() != null &&
                (!PreferenceUtil.getBoolean(this, PreferenceUtil.KEY_PROTOCOL) || !protocolHelper.isAgreed())) {
            Log.d("====splashAct==", "loadAd222");
            startActivityForResult(new Intent(this, ProtocolActivity.class), 100);
            return;
        }
        Log.d("====splashAct==", "loadAd000");
        // The layout is inflated again, so initView has to rebind the view fields or they would
        // keep pointing at the discarded views.
        setContentView(R.layout.activity_splash);
        initView();
        Log.d("====splashAct==", "loadAd111");
        // In multi-window mode no ad is requested and the app opens directly.
        if (isInMultiWindow()) {
            jumpToApp();
            return;
        }
        HiAd.getInstance(this).enableUserInfo(true);
        orientation = DeviceUtil.isLandscape(this) ? 0 : 1;

        Log.e("====splashAct==", "====ads_id==" + adId);
        List<String> adIds = new ArrayList<>(1);
        // The slot asks for exactly the one adId chosen in onCreate.
        adIds.add(adId);
        AdSlotParam.Builder adSlotParam = new AdSlotParam.Builder();
        adSlotParam.setAdIds(adIds)
                .setTest(false)
                .setDeviceType(deviceType)
                .setOrientation(orientation);
        HiAdSplash.getInstance(this).setSloganDefTime(2000);
        // When HiAdSplash reports no ad for this slot, the app opens at once without showing the
        // view.
        if (!HiAdSplash.getInstance(this).isAvailable(adSlotParam.build())) {
            jumpToApp();
            return;
        }

        PPSSplashView splashView = findViewById(R.id.ppssplashView);
        splashView.setAdSlotParam(adSlotParam.build());
        splashView.setSloganResId(sloganResId);
        // The bottomRl view from the same layout serves as the ad's logo area.
        splashView.setLogo(findViewById(R.id.bottomRl));
        welcomePage.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.VISIBLE);
        splashView.setLogoResId(R.mipmap.icon);
        splashView.setMediaNameResId(R.string.app_name1);
        splashView.setAdListener(new AdListener() {
            @Override
            public void onAdDismissed() {
                Log.d("====splashAct==", "onAdDismissed");
                jumpToApp();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A load failure only logs, leaving the timeout set below to move on.
                Log.d("====splashAct==", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.d("====splashAct==", "onAdLoaded");
            }


        });
        splashView.loadAd();
        // From here on, onRestart enters the app directly.
        huaweiAdLoading = true;
        // Any earlier timeout is dropped first so only one is pending. Ten seconds after loadAd
        // the app opens if the window still has focus, even without a dismissal.
        timeoutHandler.removeMessages(TIMEOUT_MSG);
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, LOAD_AD_TIMEOUT);
    }

    private static final int TIMEOUT_MSG = 1001;
    private static final int LOAD_AD_TIMEOUT = 10 * 1000;        // 10s

    /**
     * Handles TIMEOUT_MSG, the only message sent to it. Without window focus the message is
     * ignored and nothing else is scheduled.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (hasWindowFocus()) {
                jumpToApp();
            }
            return false;
        }
    });

    private int deviceType = 4;
    private int sloganResId = R.drawable.splash;

    /**
     * Makes jumpToApp one-shot: the first caller among dismissal, timeout, unavailability,
     * multi-window or onRestart opens MainActivity. Later calls do nothing until onRestart clears
     * it.
     */
    private boolean hasJumped = false;

    /**
     * Set once the Huawei ad starts loading; only then does onRestart enter the app. The other
     * paths open the next screen themselves.
     */
    private boolean huaweiAdLoading = false;

    private void jumpToApp() {
        if (!hasJumped) {
            hasJumped = true;
            Log.d("====splashAct==", "jump into application");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Entering multi-window while the splash is up opens the app through jumpToApp, whichever
        // path is running.
        if (isInMultiWindow()) {
            jumpToApp();
            return;
        }
    }

    @Override
    protected void onStop() {
        // While stopped, the pending timeout is cancelled and hasJumped blocks every jump.
        // onRestart clears it and, once the Huawei ad is loading, enters the app at once.
        timeoutHandler.removeMessages(TIMEOUT_MSG);
        hasJumped = true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hasJumped = false;
        if (huaweiAdLoading) {
            jumpToApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 belongs to the protocol screen, and agreement restarts the splash.
        // Either way this splash, which waited for the answer, then closes.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        if (requestCode == 100) {
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private boolean isInMultiWindow() {
        // isInMultiWindowMode exists only from Android 7.0, so the version check short-circuits
        // before the call on older systems.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }
}
