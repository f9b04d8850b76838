/*
 * Runs a repeating banner-ad cycle for one activity. A handler task reloads the banner on a timer,
 * and each reload reads the current ad configuration from BannerAdsUtil. Depending on that
 * configuration it fills either Baidu native slots (one panel plus every container) or a Huawei
 * PPS ad in the separate RelativeLayout. Lifecycle calls drive the loop: start reads the interval
 * from preferences and posts the task at once, resume schedules it, pause removes pending runs and
 * hides the views, and stop also empties them. Load callbacks call showBanner or hideBanner, which
 * toggle the close image and every container and panel together.
 */
package com.drabedex.module.common.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.drabedex.module.common.R;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;

import java.util.List;
import java.util.Map;

public class BannerAdManager2 {


    /**
     * Static, so it is shared by every instance. While false, showBanner hides instead of showing;
     * it starts true and no code here changes it.
     */
    private static boolean bannerEnabled = true;
    private final String logTag = "====ads2==";
    /**
     * These lists, the activity and the close image belong to this instance, so a finished
     * activity's views go with its manager.
     */
    private List<View> bannerContainers;
    /**
     * Indexed in step with bannerContainers, so container i and panel i always change visibility
     * together. Index 0 holds the Baidu panel ad.
     */
    private List<View> bannerPanels;
    private Activity activity;
    private UserEntity user;
    /**
     * Target for both Huawei ad kinds. It is cleared and refilled on each Huawei load, independent
     * of the container lists.
     */
    private RelativeLayout hwContainer;

    /**
     * Toggled together with the banners. loadBaiduBannerView replaces it with the button from its
     * own freshly inflated panel.
     */
    private ImageView closeImage;

    /**
     * True only until the first scheduleNext, which consumes it and schedules with no delay; every
     * later call waits 60 seconds.
     */
    private boolean initialRun = false;
    /**
     * Counts reposted runs and feeds only the log line. It is not incremented in app mode "8"
     * because the task does not repost there.
     */
    int showCount = 0;
    /**
     * Delay between runs in milliseconds. start sets it from the "ADS_interval" preference (the
     * default 12 gives 12000). initBanner replaces it with BannerAdsUtil's refreshInterval times
     * 1000 whenever the config loads, and scheduleNext sets it to 0 or 60000.
     */
    int intervalMillis = 12 * 1000;
    int intervalSeconds=0;
    String baiduAdId = "";
    String baiduExtraAdId = "";
    String qqAdId = "";
    String primaryAdId = "";

    /**
     * Created with the constructing thread's looper, so the manager must be built on a thread that
     * has one, normally the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Reloads the ads, then reposts itself with whatever intervalMillis holds after initBanner, so
     * a new refresh interval takes effect on the very next wait. In app mode "8" it does not
     * repost, so each post gives exactly one run.
     */
    private Runnable showBannerTask = new Runnable() {
        @Override
        public void run() {
            Log.e(logTag,showCount+"===============showtime===="+intervalMillis);

            initBanner();
            if (!"8".equals(AppUtils.getAppMode())) {
                handler.postDelayed(showBannerTask, intervalMillis);
                showCount++;
            }

        }
    };

    /**
     * Must run before the first show so the interval is read. Removing pending runs before posting
     * keeps a repeated start from leaving two chains of the task on the handler.
     */
    public void start() {

        Log.e(logTag,"===============2222====");
        intervalSeconds = PrefsStore.getInstance().getInt("ADS_interval",12);
        intervalMillis=intervalSeconds*1000;

        baiduAdId = PrefsStore.getInstance().getString("ads_baidu");//广告位ID
        baiduExtraAdId = PrefsStore.getInstance().getString("ads_baidux");//广告位ID
        qqAdId = PrefsStore.getInstance().getString("ads_qq");//广告位ID
        primaryAdId = PrefsStore.getInstance().getString("ads_1");//广告位ID

        handler.removeCallbacks(showBannerTask);
        handler.post(showBannerTask);
    }

    /**
     * Unlike pause, this also empties every container and panel, so the next run has to inflate
     * fresh views.
     */
    public void stop() {
        handler.removeCallbacks(showBannerTask);
        hideBanner();
        clearBannerViews();
    }

    /**
     * Schedules a run before showing, so views left from a pause reappear at once while the reload
     * waits. Example: the first resume after construction posts with delay 0, and any later resume
     * waits 60000 ms.
     */
    public void resume() {
        scheduleNext();
        showBanner();
    }

    private void scheduleNext() {

        Log.e(logTag,"===============3333====");
        if (initialRun) {
            initialRun=false;
            intervalMillis=0;
        } else {
            intervalMillis=60000;
        }
        if ("8".equals(AppUtils.getAppMode())) {
            // Nothing is removed from the handler here. Pending runs are cleared only by pause,
            // stop, start or a closed standard banner.
            handler.post(showBannerTask);
        } else {
            handler.postDelayed(showBannerTask, intervalMillis);
        }
    }

    /**
     * Keeps the inflated views so resume can show them again before the next reload.
     */
    public void pause() {
        handler.removeCallbacks(showBannerTask);
        hideBanner();

    }

    /**
     * The activity supplies resources, inflation and the destroyed check. The lists are stored by
     * reference, and initialRun makes the first resume reload without delay.
     */
    public BannerAdManager2(Activity activity,RelativeLayout hwContainer, List<View> bannerContainers, ImageView close, List<View> bannerPanels) {
        this.bannerContainers = bannerContainers;
        this.hwContainer = hwContainer;
        this.activity = activity;
        this.closeImage = close;
        this.bannerPanels = bannerPanels;

        initialRun=true;

    }

    /**
     * Every container and panel must be a LinearLayout, or this cast throws ClassCastException.
     */
    LinearLayout toLinearLayout(View view) {
        return (LinearLayout) view;
    }

    void clearBannerViews() {
        for (int i = 0, bannerLength = bannerContainers.size(); i < bannerLength; i++) {
            toLinearLayout(bannerContainers.get(i)).removeAllViews();
        }
        for (int i = 0, bannerLength = bannerPanels.size(); i < bannerLength; i++) {
            toLinearLayout(bannerPanels.get(i)).removeAllViews();
        }
    }

    /**
     * Uses one index for both lists, so bannerPanels must have at least as many entries as
     * bannerContainers.
     */
    void setBannersVisibility(int visible) {
        for (int i = 0, bannerLength = bannerContainers.size(); i < bannerLength; i++) {
            toLinearLayout(bannerContainers.get(i)).setVisibility(visible);
            toLinearLayout(bannerPanels.get(i)).setVisibility(visible);
        }
    }

    /**
     * Called from load callbacks. It shows the close image and all slots together, then resets the
     * first container's background to banner_bg_gone, replacing the green set by the left-banner
     * load.
     */
    void showBanner() {
        if (bannerEnabled) {
            closeImage.setVisibility(View.VISIBLE);
            setBannersVisibility(View.VISIBLE);
            if (bannerContainers.size() > 0)
                toLinearLayout(bannerContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));
        } else {
           hideBanner();
        }
    }
    /**
     * Public so callers can hide without stopping the loop. INVISIBLE keeps each view's space in
     * the layout, so the screen does not shift.
     */
    public void hideBanner() {
        Log.e(logTag,"===============hideBanner====");
        closeImage.setVisibility(View.INVISIBLE);
        setBannersVisibility(View.INVISIBLE);
        if (bannerContainers.size() > 0)
            toLinearLayout(bannerContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));
    }

    /**
     * Each run hides everything first, so slots reappear only when a load callback calls
     * showBanner. Any exception, such as a failed cast or index, is logged and swallowed so the
     * timer loop goes on.
     */
    void initBanner() {
        try {
            Log.e(logTag,"===============initBanner====");

            //正常情况初始化
            hideBanner();
            // When the config does not load, every id stays empty and adsListType stays 0. That
            // matches no branch, so nothing loads and the banner stays hidden.
            boolean loadFlag = BannerAdsUtil.getInstance().loadAdsInfo();
            String appid = "";
            String ads_id = "";
            String ads_id5 = "";
            String ads_id8 = "";
            String ads_id9 = "";
            int adsListType=0,adsType=0;
            if(loadFlag) {
                appid = BannerAdsUtil.getInstance().appId;
                ads_id = BannerAdsUtil.getInstance().adUnitId;
                ads_id5 = BannerAdsUtil.getInstance().adSourceName;
                ads_id8 = BannerAdsUtil.getInstance().adTitle;
                ads_id9 = BannerAdsUtil.getInstance().adExtra;
                intervalMillis=BannerAdsUtil.getInstance().refreshInterval*1000;
                adsListType=BannerAdsUtil.getInstance().adsListType;
                adsType=BannerAdsUtil.getInstance().adsType;
            }

            // Type 1 fills the panel using appId and adUnitId, and fills every container using
            // adSourceName. Types 2 and 3 load nothing.
            if (adsListType == 1) {//百度
                loadBaiduBanner(appid, ads_id);
                loadBaiduLeftBanners(appid, ads_id5);
            } else if (adsListType == 2) {
            } else if (adsListType == 3) {
            } else if (adsListType == 4) {//华为
                Log.e(logTag,"====adTypeBanner=="+adsType);
                // adsType 1 asks for a native ad under adSourceName, with adExtra as the fallback
                // slot. Any other value loads the standard banner under adExtra.
                if(adsType==1){
                    loadHwNativeBanner(ads_id, ads_id5, ads_id8,  ads_id9);
                }else{
                    loadHwBanner(ads_id8, ads_id9);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first entry of bannerPanels gets a panel ad, so that list must not be empty.
     */
    private void loadBaiduBanner(String appsid, String appsec) throws Exception {

        loadBaiduBannerView(toLinearLayout(bannerPanels.get(0)), appsid, appsec);
    }
    private void loadBaiduLeftBanners(String appsid, String appsec) throws Exception {

        for (int i = 0, bannerLength = bannerContainers.size(); i < bannerLength; i++) {

            loadBaiduLeftBannerView(toLinearLayout(bannerContainers.get(i)), appsid, appsec);
        }
    }

    AdView adView = null;
    /**
     * Request handle for the panel slot, destroyed before each new panel request.
     */
    BaiduNative baiduNative = null;
    BaiduNative baiduNativeLeft = null;

    /**
     * Rebuilds the panel ad: it destroys the last request, clears the layout, inflates a fresh
     * view_banner panel and requests Baidu native ads whose first response fills the panel. The
     * user is re-read at each load, so the close click acts on the login state from when the load
     * started.
     */
    private void loadBaiduBannerView(LinearLayout layout, String appsid, String appsec) {
        user = DownloadUtils.getUser();
        try {
            Log.w(logTag, "AppSid====" + appsid + "==AppSec====" + appsec);
            AdView.setAppSid(activity, appsid);

            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (baiduNative != null) {
                baiduNative.destroy();
                baiduNative = null;
            }
            layout.removeAllViews();
            @SuppressLint("InflateParams") final View panel = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);

            // Reassigns the close image to the button inside this newly inflated panel.
            // Later showBanner and hideBanner calls then toggle this button instead of the one
            // passed to the constructor.
            closeImage = panel.findViewById(R.id.item_del_img);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user is routed to the remove-ads page with request code 8.
                    // Otherwise a toast asks them to log in and the login page opens with request
                    // code 7 and videoType 1.
                    if (user != null) {
                        ARouter.getInstance().build("/me/removeads").navigation(activity, 8);
                    } else {
                        ToastUtils.show("请先登录...");
                        ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1).navigation(activity, 7);
                    }
                }
            });
            layout.addView(panel);

            // Blue marks the panel while its ad loads. showBanner does not reset it, because
            // showBanner only repaints the first container.
            layout.setBackgroundColor(activity.getResources().getColor(R.color.blue));
            // 创建BaiduNative广告實例
            baiduNative = new BaiduNative(AppUtils.getContext(), appsec, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Log.w(logTag, "onNativeFail reason:"
                            + errorCode.name()+"=hashCode="+errorCode.hashCode()+"=ordinal="+errorCode.ordinal());
                    // A failure in this one slot hides every container and panel, including any
                    // that already loaded.
                    hideBanner();
                }

                @Override
                public void onNativeLoad(List<NativeResponse> nativeResponses) {
                    Log.e(logTag, "onNativeLoad reason:"
                            + "====");
                    // Only the first response is shown. A null or empty list leaves the slots
                    // hidden from initBanner.
                    if (nativeResponses != null && nativeResponses.size() > 0) {
                        showBanner();
                        Log.e(logTag, "onNativeLoad reason:"
                                + "===="+nativeResponses.size());
                        final NativeResponse response = nativeResponses.get(0);
                        response.registerViewForInteraction(panel,
                                new NativeResponse.AdInteractionListener() {
                                    @Override
                                    public void onAdUnionClick() {

                                    }

                                    @Override
                                    public void onADStatusChanged() {

                                    }

                                    @Override
                                    public void onADExposed() {

                                    }

                                    @Override
                                    public void onAdClick() {

                                    }
                                });
                        ImageView imageView = panel.findViewById(R.id.zmt_item_ad_imageView1);
                        // A null or empty image URL falls back to banner_bg, which also serves as
                        // the loading placeholder.
                        if (response.getImageUrl() != null
                                && !response.getImageUrl().equals("")) {
                            ImageLoader.loadWithPlaceholder(activity,response.getImageUrl(), imageView, R.drawable.banner_bg);
                        } else {
                            imageView.setImageResource(R.drawable.banner_bg);
                        }

                        ImageView logo = panel
                                .findViewById(R.id.zmt_item_logo_imageView1);
                        ImageLoader.loadImage(activity, response.getAdLogoUrl(), logo);
                        // Clicks anywhere on the panel are passed to the response's own click
                        // handling.
                        panel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                response.handleClick(v);
                            }
                        });
                    }
                }

            });
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            baiduNative.makeRequest(requestParameters);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadBaiduBannerView but for one container, using the view_banner_left layout,
     * which also shows a title and description. It leaves the close image alone.
     */
    private void loadBaiduLeftBannerView(LinearLayout layout, String appsid, String appsec) {
        user = DownloadUtils.getUser();
        try {
            Log.w(logTag, "AppSid====" + appsid + "==AppSec====" + appsec);
            AdView.setAppSid(activity, appsid);

            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            // Only the first container's load destroys the previous refresh's request, so each
            // container keeps its own.
            if (baiduNativeLeft != null && layout == bannerContainers.get(0)) {
                baiduNativeLeft.destroy();
                baiduNativeLeft = null;
            }
            layout.removeAllViews();
            @SuppressLint("InflateParams") final View panel = LayoutInflater.from(activity).inflate(R.layout.view_banner_left, null);

            layout.addView(panel);

            // Green marks a container while it loads. showBanner and hideBanner repaint only the
            // first container.
            layout.setBackgroundColor(activity.getResources().getColor(R.color.green));
            // 创建BaiduNative广告實例
            baiduNativeLeft = new BaiduNative(AppUtils.getContext(), appsec, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Log.w(logTag, "onNativeFail reason:"
                            + errorCode.name()+"=hashCode="+errorCode.hashCode()+"=ordinal="+errorCode.ordinal());
                    // As with the panel, one failed container hides every slot.
                    hideBanner();
                }

                @Override
                public void onNativeLoad(List<NativeResponse> nativeResponses) {
                    Log.e(logTag, "onNativeLoad reason:"
                            + "====");
                    if (nativeResponses != null && nativeResponses.size() > 0) {
                        showBanner();
                        Log.e(logTag, "onNativeLoad reason:"
                                + "===="+nativeResponses.size());
                        final NativeResponse response = nativeResponses.get(0);
                        response.registerViewForInteraction(panel,
                                new NativeResponse.AdInteractionListener() {
                                    @Override
                                    public void onAdUnionClick() {

                                    }

                                    @Override
                                    public void onADStatusChanged() {

                                    }

                                    @Override
                                    public void onADExposed() {

                                    }

                                    @Override
                                    public void onAdClick() {

                                    }
                                });
                        // Title and description come straight from the first response. Containers
                        // show text as well as the image, unlike the panel.
                        TextView textView = panel.findViewById(R.id.zmt_item_ad_title_textView1);
                        textView.setText(response.getTitle());
                        TextView textDesc = panel.findViewById(R.id.tv_ad_desc);
                        textDesc.setText(response.getDesc());
                        ImageView imageView = panel.findViewById(R.id.zmt_item_ad_imageView1);
                        if (response.getImageUrl() != null
                                && !response.getImageUrl().equals("")) {
                            ImageLoader.loadWithPlaceholder(activity,response.getImageUrl(), imageView, R.drawable.banner_bg);
                        } else {
                            imageView.setImageResource(R.drawable.banner_bg);
                        }

                        ImageView logo = panel
                                .findViewById(R.id.zmt_item_logo_imageView1);
                        ImageLoader.loadImage(activity, response.getAdLogoUrl(), logo);
                        panel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                response.handleClick(v);
                            }
                        });
                    }
                }

            });
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            baiduNativeLeft.makeRequest(requestParameters);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a non-empty bannerContainers even though the ad goes into hwContainer. Only the
     * second id reaches the banner view as its slot id.
     */
    private void loadHwBanner(String ads_id8, String ads_id9) {
        Log.e(logTag,"======hw==");
        if (bannerContainers != null && bannerContainers.size() > 0) {
            Log.e(logTag,"======hw1==");
            loadHwBannerView(hwContainer, ads_id8, ads_id9);
        }
    }
    private void loadHwBannerView(RelativeLayout layout, String ads_id8, String ads_id9) {

        Log.e(logTag,"======hw3==");
        loadPpsBanner(activity,ads_id9,layout);
    }

    /**
     * Replaces the container's content with a fresh ad_item_banner layout, sizes the PPSBannerView
     * to 360 by 56 dp converted to pixels, and starts loading. The listener callbacks then drive
     * visibility.
     */
    private void loadPpsBanner(Context context, String ads_id,RelativeLayout container) {
        container.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.ad_item_banner, null);
        container.addView(view);

        final PPSBannerView bannerView = view.findViewById(R.id.ad_root_layout);
        bannerView.getLayoutParams().width = (int) AppUtils.dpToPx(activity.getResources(), 360.0f);
        bannerView.getLayoutParams().height = (int) AppUtils.dpToPx(activity.getResources(), 56.0f);
        HiAd.getInstance(context).enableUserInfo(true);
        BannerSize mSize = BannerSize.BANNER;
        Log.e("====tag==", "====ads_id=2=" + ads_id);
        bannerView.setAdId(ads_id);

        bannerView.setBannerSize(mSize);
        bannerView.setBannerRefresh(60L);
        bannerView.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded() {
                // The loaded banner becomes visible together with the close image and all other
                // slots.
                showBanner();
            }

            @Override
            public void onAdClosed() {
                Log.e(logTag,"======onAdClosed=1=");
                container.removeAllViews();
                hideBanner();
                // Closing the standard banner puts the next initBanner cycle 60 seconds away; the
                // loop then goes on at its regular interval.
                handler.removeCallbacks(showBannerTask);
                handler.postDelayed(showBannerTask,60000L);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the slots but leaves the timer loop running, so the next run
                // tries again.
                Log.e(logTag, "BannerAdListener.onAdFailed, errorCode:" + errorCode);
                hideBanner();
            }
        });
        bannerView.loadAd();
    }
    /**
     * Like loadHwBanner, this loads into hwContainer only when bannerContainers is non-empty. Only
     * adSourceName and adExtra reach the loader.
     */
    private void loadHwNativeBanner(String ads_id, String ads_id5, String ads_id8, String ads_id9) {
        if (bannerContainers != null && bannerContainers.size() > 0) {
            loadHwNativeAds(hwContainer, ads_id9,ads_id5);
        }
    }
    private void loadHwNativeAds(RelativeLayout layout, String ads_id9, String ads_id5) {
        Log.e(logTag,"======hw3==");
        loadHwNativeAd(activity,ads_id5,ads_id9,layout);
    }
    /**
     * Slot id of the current native request. Each load overwrites it, and the result map is read
     * by this key.
     */
    String huaweiAdId = "testb65czjivt9";
    /**
     * Requests native ads for the single slot ads_id5. On success it inflates item_play_hw_ad into
     * the container and binds the first ad of that slot; on failure it falls back to the standard
     * banner under ads_id9.
     */
    private void loadHwNativeAd(Context context,String ads_id5,String ads_id9,RelativeLayout container) {
        HiAd.getInstance(context).enableUserInfo(true);
        huaweiAdId = ads_id5;
        Log.e(logTag,"====ads_id5=="+huaweiAdId);
        NativeAdLoader nativeAdLoader = new NativeAdLoader(activity, new String[]{huaweiAdId});
        nativeAdLoader.enableDirectReturnVideoAd(false);
        nativeAdLoader.setListener(new NativeAdListener() {
            public void onAdsLoaded(Map<String, List<INativeAd>> ads) {
                // Returns without touching the views when the activity is gone or the map is
                // empty, so the slots stay hidden from initBanner.
                if (!checkAdMap(ads)) {
                    Log.e(logTag, "NativeAdListener.onAdsLoaded, ad.size:" + (ads == null ? null : ads.size()));
                    return;
                }
                Log.i(logTag, "onAdsLoaded");
                container.removeAllViews();
                View view = LayoutInflater.from(activity).inflate(R.layout.item_play_hw_ad, null);
                container.addView(view);

                ImageView closeAdImage = view.findViewById(R.id.iv_close_ad);
                // Closing removes the native layout and hides the slots. The loop still reloads on
                // its next run.
                closeAdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.removeAllViews();
                        hideBanner();
                    }
                });

                // Shown before the ad is bound. addNativeAdView then finds the views it fills by
                // id inside the container just inflated.
                showBanner();
                                            addNativeAdView(ads.get(huaweiAdId),container);

            }

            public void onAdFailed(int errorCode) {
                Log.e(logTag, ads_id9+"NativeAdListener.onAdFailed, errorCode:" + errorCode);
                hideBanner();
                // fall back to the standard banner with the same slot id
                loadHwBanner(ads_id9,ads_id9);
            }
        });
        nativeAdLoader.loadAds(4, false);
    }
    /**
     * True only when the activity is neither destroyed nor finishing and the map has at least one
     * entry. The list inside that entry is checked later, in addNativeAdView.
     */
    private boolean checkAdMap(Map<String, List<INativeAd>> ads) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if(ads == null || ads.isEmpty()) {
                Log.e(logTag, "checkAdMap failed, ad.size:" + (ads == null ? null : ads.size()));
                return false;
            } else {
                return true;
            }
        } else {
            Log.e(logTag, "checkAdMap failed, activity.isDestoryed:" + activity.isDestroyed() + ", activity.isFinishing:" + activity.isFinishing());
            return false;
        }
    }
    /**
     * Binds the first ad of the slot. The ad needs non-empty image info and must be unexpired and
     * valid, or nothing is bound. Views are found inside the container, so item_play_hw_ad must
     * already be added there.
     */
    private void addNativeAdView(List<INativeAd> ads,RelativeLayout container) {
        if (ads != null && !ads.isEmpty()) {
            INativeAd ad = ads.get(0);
            Log.d(logTag, "addNativeAdView, ad.id:" + huaweiAdId + ", ad.size:" + (ads == null ? 0 : ads.size()));
            if (ad != null && ad.getImageInfos() != null && !ad.getImageInfos().isEmpty() ) {
                if(!ad.isExpired() && ad.isValid()) {

                    PPSNativeView ppsNativeView = container.findViewById(R.id.pps_root_layout);

                    ppsNativeView.register(ad);
                    TextView titleTextView = container.findViewById(R.id.pps_title_tv);
                    titleTextView.setText(ad.getTitle());
                    TextView label = container.findViewById(R.id.ad_label_tv);
                    label.setText(ad.getLabel());
                    // 应用类广告多一个下载按钮
                    AppDownloadButton downloadButton = container.findViewById(R.id.ad_download_btn);
                    // Whether registering the download button succeeds decides if it is shown and
                    // refreshed or set to GONE, taking no layout space.
                    boolean success = ppsNativeView.register(downloadButton);
                    if(success) {
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.refreshStatus();
                    } else {
                        downloadButton.setVisibility(View.GONE);
                    }
                    ImageView unlikeImageView = container.findViewById(R.id.unlike_iv);
                    // Dismissing the ad removes the whole native layout and hides every slot until
                    // a later reload shows them.
                    unlikeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            container.removeAllViews();
                            hideBanner();
                        }
                    });
                    // Only the first image is loaded, with bg_qinbaoerge_placeholder shown until
                    // it arrives.
                    ImageView picture = container.findViewById(R.id.pps_image_iv);
                    List<ImageInfo> imageInfos = ad.getImageInfos();
                    if (imageInfos != null && imageInfos.size() > 0) {
                        ImageInfo imageInfo = imageInfos.get(0);
                        if (imageInfo != null) {
                            String imageUrl = imageInfo.getUrl();
                            ImageLoader.loadWithPlaceholder(activity,imageUrl, picture, R.drawable.bg_qinbaoerge_placeholder);
                        }
                    }
                    Log.e(logTag,"====type\":\"imp=="+"2==");

                }
            }
        } else {
            Log.d(logTag, "addNativeAdView, nativeAdList is empty");
        }

    }

}
