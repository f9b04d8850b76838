/*
 * Runs a refreshing banner ad slot for one activity. start() reads the interval and ad IDs from
 * PrefsStore and posts refreshTask, which calls initBanner() and then reposts itself on the shared
 * Handler unless the channel is "8". Each initBanner() pass hides the slot and asks BannerAdsUtil
 * for the current configuration. By its list type, it then loads Baidu native ads into the
 * LinearLayout containers or a Huawei native or banner ad into the RelativeLayout. SDK callbacks
 * show the slot on a load and hide it on a failure or close; showBanner() and hideBanner() toggle
 * the close button and every container together. The host calls start() or resume() to schedule
 * loads, and pause() or stop() to drop pending refreshes; stop() also empties the containers.
 */
package com.drabedex.module.common.banner;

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
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class BannerAdManager {
    private final String logTag = "====ads==";
    private boolean firstRun = false;
    /**
     * Incremented on each repost of refreshTask and read only by log lines, so it never changes
     * what gets loaded.
     */
    int refreshCount=0;
    /**
     * Delay in milliseconds between refreshTask runs. start(), scheduleRefresh() and each
     * successful initBanner() configuration read overwrite it.
     */
    int refreshIntervalMs = 12 * 1000;
    int intervalSeconds = 0;

    String baiduAppId = "";
    String extraAdId = "";
    String qqAdId = "";
    String adId1= "";

    /**
     * These fields belong to this instance, so a finished activity's containers and close button
     * go with its manager.
     */
    private List<View> mainContainers;
    private List<View> sideContainers;

    private ImageView closeButton;

    private Activity activity;

    private RelativeLayout huaweiContainer;

    /**
     * Static, so every manager shares it. While it is false, showBanner() hides the slot instead
     * of showing it.
     */
    private static boolean bannerEnabled = true;
    private UserEntity currentUser;

    /**
     * Created with the looper of the thread that builds the manager, so refreshTask and every
     * initBanner() pass run on that thread.
     */
    private Handler handler=new Handler();

    /**
     * Self-rescheduling refresh loop: it loads once, then posts itself again using the delay that
     * initBanner() may have just replaced.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Log.e(logTag,refreshCount+"===============showtime===="+refreshIntervalMs);

            // Runs before the repost below, so a refreshInterval from BannerAdsUtil (for example
            // 20, giving 20000 ms) already sets the next delay.
            initBanner();
            Log.e(logTag,refreshCount+"===============showtime2===="+refreshIntervalMs);

            // On channel "8" the task does not repost itself, so each start() or resume() gives a
            // single load.
            if(!"8".equals(AppUtils.getChannel())) {
                handler.postDelayed(this, refreshIntervalMs);
                refreshCount=refreshCount+1;
            }
        }

    };

    /**
     * Stores the views in the fields and marks the first run, so the first resume() loads
     * after 100 ms.
     */
    public BannerAdManager(Activity activity, RelativeLayout huaweiContainer, List<View> adContainers, ImageView closeBtn, List<View> adContainerSide) {
        mainContainers = adContainers;
        this.huaweiContainer = huaweiContainer;
        this.activity = activity;
        closeButton = closeBtn;
        this.sideContainers = adContainerSide;
        firstRun=true;
    }

    /**
     * Each call rereads the stored settings, so changes to the ADS_ keys take effect on the next
     * start().
     */
    public void start() {
        Log.e(logTag, "===============2222====");
        // Stored in seconds with a default of 12, giving 12000 ms; a stored 30 would give 30000
        // ms.
        intervalSeconds = PrefsStore.getInstance().getInt("ADS_interval", 12);
        refreshIntervalMs = intervalSeconds * 1000;
        baiduAppId = PrefsStore.getInstance().getString("ads_baidu");
        extraAdId = PrefsStore.getInstance().getString("ads_baidux");
        qqAdId = PrefsStore.getInstance().getString("ads_qq");
        adId1 = PrefsStore.getInstance().getString("ads_1");
        // Removing the pending run before posting keeps repeated start() calls from running two
        // loops on the same handler.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    /**
     * Unlike pause(), this also removes the inflated ad views, so the next load starts from empty
     * containers.
     */
    public void stop() {
        handler.removeCallbacks(refreshTask);
        hideBanner();
        clearBanners();
    }

    /**
     * Picks the first delay for resume(): 100 ms on the first resume after construction, 60000 ms
     * on later ones.
     */
    private void scheduleRefresh() {
        Log.e(logTag, "===============3333====");

        if(firstRun){
            firstRun=false;
            refreshIntervalMs = 100;
        }else{
            refreshIntervalMs = 60 * 1000;
        }
        if("8".equals(AppUtils.getChannel()))
        {
            // Channel "8" loads at once, matching refreshTask, which does not repost on that
            // channel.
            handler.post(refreshTask);
        }else{
            handler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    public void resume() {
        scheduleRefresh();
        showBanner();
    }

    /**
     * Keeps the loaded ad views in place and only hides them, so a later resume() shows them again
     * before the next refresh replaces them.
     */
    public void pause() {
        handler.removeCallbacks(refreshTask);
        hideBanner();
    }

    /**
     * Every container passed to the constructor must be a LinearLayout, or this cast throws
     * ClassCastException.
     */
    LinearLayout toLinearLayout(View view) {
        return (LinearLayout) view;
    }

    /**
     * Tolerates null or empty lists, so it can run whatever the constructor received.
     */
    void clearBanners() {
        if(mainContainers!=null&&mainContainers.size()>0) {
            for (int i = 0, size = mainContainers.size(); i < size; i++) {
                toLinearLayout(mainContainers.get(i)).removeAllViews();
            }
        }
        if(sideContainers!=null&&sideContainers.size()>0){
            for (int i = 0, size = sideContainers.size(); i < size; i++) {
                toLinearLayout(sideContainers.get(i)).removeAllViews();
            }
        }
    }

    /**
     * Indexes sideContainers with the main index. mainContainers must be non-null here, and a
     * non-empty side list needs at least as many entries as the main list.
     */
    void setBannersVisibility(int visibility) {
        for (int i = 0, size = mainContainers.size(); i < size; i++) {
            if(mainContainers!=null&&mainContainers.size()>0) {
                toLinearLayout(mainContainers.get(i)).setVisibility(visibility);
            }
            if(sideContainers!=null&&sideContainers.size()>0) {
                toLinearLayout(sideContainers.get(i)).setVisibility(visibility);
            }
        }
    }

    void showBanner() {
        // Checked on every call, so a load callback can never make the slot visible while the
        // static switch is off.
        if (bannerEnabled) {
            if(closeButton!=null){
                closeButton.setVisibility(View.VISIBLE);
            }
            setBannersVisibility(View.VISIBLE);
            // The first main container gets the same banner_bg_gone background here as in
            // hideBanner(), so its background does not depend on the shown state.
            if(mainContainers.size()>0){
                toLinearLayout(mainContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));
            }
        } else {
            hideBanner();
        }
    }

    public void hideBanner() {
        Log.e(logTag, "===============hideBanner====");
        if(closeButton!=null){
            closeButton.setVisibility(View.INVISIBLE);
        }
        // Hides every container, not just the one whose load failed, because the Baidu and Huawei
        // callbacks all call this.
        setBannersVisibility(View.INVISIBLE);
        if(mainContainers.size()>0){
            toLinearLayout(mainContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));
        }
    }

    /**
     * Each pass hides the slot first; only a successful SDK callback shows it again. If
     * loadAdsInfo() returns false, adType stays 0, no branch matches and the slot stays hidden
     * until the next pass.
     */
    void initBanner(){
        Log.e(logTag, "===============initBanner====");
        try {
            hideBanner();
            String appId="";
            String adUnitId="";
            String bdId="",hwId="",adMark="";
            int adType = 0;
            int huaweiAdType = 0;

            // All IDs and the type come from the BannerAdsUtil singleton rather than the values
            // start() read from PrefsStore.
            boolean loadFlag = BannerAdsUtil.getInstance().loadAdsInfo();
            if(loadFlag){
                adUnitId = BannerAdsUtil.getInstance().adUnitId;
                appId = BannerAdsUtil.getInstance().appId;
                bdId  = BannerAdsUtil.getInstance().adSourceName;
                hwId = BannerAdsUtil.getInstance().adTitle;
                adMark = BannerAdsUtil.getInstance().adExtra;
                refreshIntervalMs = BannerAdsUtil.getInstance().refreshInterval * 1000;
                adType = BannerAdsUtil.getInstance().adsListType;
                huaweiAdType = BannerAdsUtil.getInstance().adsType;
            }
            // Types 2 and 3 load nothing, so the slot stays hidden for that pass.
            if (adType == 1){
                // The side slot is requested with the configured adUnitId, while every main
                // container below uses adSourceName as its unit ID.
                loadBaiduBanner(appId, adUnitId);
                loadBaiduLeftBanners(appId, bdId);
            }else if(adType == 2){
            }else if(adType == 3){
            }else if(adType == 4){
                Log.e(logTag, "====adTypeBanner=="+huaweiAdType);
                Log.e(logTag, "=0="+adUnitId+"=1="+adUnitId+"=2="+hwId+"=3="+adMark);
                // Traced through the calls, type 1 requests a Huawei native ad with the configured
                // adUnitId and falls back to a banner on failure. Any other type loads the banner
                // directly. Both banner paths use the configured adTitle (hwId) as the ad ID.
                if(huaweiAdType==1){
                    loadHuaweiAd(adUnitId,bdId,hwId,adMark);
                }else{
                    loadHuaweiBanner(hwId,adMark);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the first side container gets an ad; any further side containers are left as they are.
     */
    private void loadBaiduBanner(String appId, String adUnitId) throws Exception{
        if(sideContainers!=null&&sideContainers.size()>0) {
            loadBaiduNativeAd(toLinearLayout(sideContainers.get(0)), appId, adUnitId);
        }
    }

    /**
     * Starts one request per main container, each into its own freshly inflated layout.
     */
    private void loadBaiduLeftBanners(String appId, String adUnitId) throws Exception{
        for (int i = 0; i < mainContainers.size(); i++) {
            loadBaiduLeftNativeAd(toLinearLayout(mainContainers.get(i)),appId,adUnitId);
        }
    }

    AdView adView = null;
    /**
     * Kept across refreshes so the next load can destroy the previous request before replacing it.
     */
    BaiduNative baiduNativeAd = null;
    BaiduNative baiduNativeLeftAd = null;
    private void loadBaiduNativeAd(LinearLayout adContainer,String appId, String adUnitId) {
        // Read at load time, so the close click checks the login state as of this refresh, not as
        // of the click.
        currentUser = DownloadUtils.getCurrentUser();
        try{
            Log.w(logTag, "AppSid====" + appId + "==AppSec====" + adUnitId);
            AdView.setAppSid(activity, appId);
            if(adView!=null){
                adView.destroy();
                adView = null;
            }

            // Destroying the old request first keeps a late callback from the previous refresh
            // from owning the replaced view.
            if(baiduNativeAd!=null){
                baiduNativeAd.destroy();
                baiduNativeAd = null;
            }
            adContainer.removeAllViews();
            View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
            // Replaces the constructor's close button with the one in the new layout. From here
            // on, showBanner() and hideBanner() toggle this button.
            closeButton = view.findViewById(R.id.item_del_img);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentUser!=null){
                        // The request codes 8 (remove ads) and 7 (login) let the activity tell the
                        // two results apart when they return.
                        ARouter.getInstance().build("/me/removeads").navigation(activity,8);
                    }else{
                        ToastUtils.show("请先登录...");
                        ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1).navigation(activity,7);
                    }

                }
            });
            adContainer.addView(view);


            baiduNativeAd = new BaiduNative(AppUtils.getContext(), adUnitId, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Log.w(logTag, "onNativeFail reason:" + errorCode.name() + "=hashCode=" + errorCode.hashCode() + "=ordinal=" + errorCode.ordinal());
                    // A failure hides the whole slot, including main containers whose own requests
                    // may have succeeded.
                    hideBanner();
                }
                @Override
                public void onNativeLoad(List<NativeResponse> nativeResponses) {
                    Log.e(logTag, "onNativeLoad reason:==3==" + nativeResponses.size());
                    // A null or empty list shows nothing, so the slot stays as initBanner() left
                    // it: hidden.
                    if (nativeResponses != null && nativeResponses.size() > 0) {
                        showBanner();
                        Log.e(logTag, "onNativeLoad reason:==3==" + nativeResponses.size());
                        // Only the first response is used; any others are ignored.
                        final NativeResponse nrAd = nativeResponses.get(0);

                        NativeResponse.AdInteractionListener adListener = new NativeResponse.AdInteractionListener() {
                            @Override
                            public void onAdUnionClick() {
                                //信息流点击联盟
                            }
                            @Override
                            public void onAdClick() {
                                //信息流点击百青藤
                            }
                            @Override
                            public void onADExposed() {
                                //曝光事件
                            }
                            @Override
                            public void onADStatusChanged() {
                            }
                        };
                        // Registers the inflated view with the response so the SDK attaches its
                        // interaction tracking to the view the user sees.
                        nrAd.registerViewForInteraction(view, adListener);

                        ImageView nad_main = view.findViewById(R.id.zmt_item_ad_imageView1);
                        // A null or empty image URL falls back to the banner_bg drawable, which
                        // also serves as the placeholder while a real image loads.
                        if(nrAd.getImageUrl()!=null&&!nrAd.getImageUrl().equals("")){
                            //有图
                            ImageLoader.load(activity, nrAd.getImageUrl(), nad_main,R.drawable.banner_bg);
                        }else{
                            //无图
                            nad_main.setImageResource(R.drawable.banner_bg);
                        }
                        ImageView ivAdLogo =view.findViewById(R.id.zmt_item_logo_imageView1);
                        ImageLoader.load(activity, nrAd.getAdLogoUrl(),ivAdLogo);

                        // A click anywhere on the layout is passed to the response, so the whole
                        // banner acts as the ad's click target.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nrAd.handleClick(v);
                            }
                        });
                    }
                }
            });
            RequestParameters parameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            // The request completes asynchronously; the listener above fills the view captured in
            // this call.
            baiduNativeAd.makeRequest(parameters);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void loadBaiduLeftNativeAd(LinearLayout adContainer,String appId, String adUnitId) {
        currentUser = DownloadUtils.getCurrentUser();
        try{
            Log.w(logTag, "AppSid====" + appId + "==AppSec====" + adUnitId);
            AdView.setAppSid(activity, appId);
            if(adView!=null){
                adView.destroy();
                adView = null;
            }

            // Only the first container's load destroys the previous refresh's request, so each
            // container keeps its own.
            if(baiduNativeLeftAd!=null&&adContainer==mainContainers.get(0)){
                baiduNativeLeftAd.destroy();
                baiduNativeLeftAd = null;
            }
            adContainer.removeAllViews();
            // Uses the left layout, which also shows title and description. It does not replace
            // closeButton, so only the side load does that.
            View view = LayoutInflater.from(activity).inflate(R.layout.view_banner_left, null);
            adContainer.addView(view);


            // The field keeps only the request of the most recent container. At the next refresh,
            // the first container's load destroys that one request.
            baiduNativeLeftAd = new BaiduNative(AppUtils.getContext(), adUnitId, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Log.w(logTag, "onNativeFail reason:" + errorCode.name() + "=hashCode=" + errorCode.hashCode() + "=ordinal=" + errorCode.ordinal());
                    hideBanner();
                }
                @Override
                public void onNativeLoad(List<NativeResponse> nativeResponses) {
                    Log.e(logTag, "onNativeLoad reason:==4==" + nativeResponses.size());
                    if (nativeResponses != null && nativeResponses.size() > 0) {
                        // Success in any one container makes every container visible, even those
                        // still waiting for their own response.
                        showBanner();
                        Log.e(logTag, "onNativeLoad reason:=4==" + nativeResponses.size());
                        final NativeResponse nrAd = nativeResponses.get(0);

                        NativeResponse.AdInteractionListener adListener = new NativeResponse.AdInteractionListener() {
                            @Override
                            public void onAdUnionClick() {
                                //信息流点击联盟
                            }
                            @Override
                            public void onAdClick() {
                                //信息流点击百青藤
                            }
                            @Override
                            public void onADExposed() {
                                //曝光事件
                            }
                            @Override
                            public void onADStatusChanged() {
                            }
                        };
                        nrAd.registerViewForInteraction(view, adListener);

                        ((TextView) view.findViewById(R.id.zmt_item_ad_title_textView1)).setText(nrAd.getTitle());
                        ((TextView) view.findViewById(R.id.tv_ad_desc)).setText(nrAd.getDesc());
                        ImageView nad_main = view.findViewById(R.id.zmt_item_ad_imageView1);
                        if(nrAd.getImageUrl()!=null&&!nrAd.getImageUrl().equals("")){
                            //有图
                            ImageLoader.load(activity, nrAd.getImageUrl(), nad_main,R.drawable.banner_bg);
                        }else{
                            //无图
                            nad_main.setImageResource(R.drawable.banner_bg);
                        }
                        ImageView ivAdLogo =view.findViewById(R.id.zmt_item_logo_imageView1);
                        ImageLoader.load(activity, nrAd.getAdLogoUrl(),ivAdLogo);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nrAd.handleClick(v);
                            }
                        });
                    }
                }
            });
            RequestParameters parameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            baiduNativeLeftAd.makeRequest(parameters);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires at least one main container, although the banner is placed in huaweiContainer.
     */
    private void loadHuaweiBanner(String appId, String adUnitId) {
        Log.e(logTag, "======hw==");
        if(mainContainers!=null&&mainContainers.size()>0) {
            Log.e(logTag, "======hw1==");
            loadHuaweiBannerView(huaweiContainer,appId,adUnitId);
        }
    }
    private void loadHuaweiAd(String appId, String adUnitId,String hwId,String adMark) {
        Log.e(logTag, "======hw==");
        if(mainContainers!=null&&mainContainers.size()>0) {
            Log.e(logTag, "======hw1==");
            loadHuaweiNativeAdView(huaweiContainer,appId,hwId);
        }
    }

    /**
     * Forwards only hwId; the second ID argument is not passed on to the banner load.
     */
    private void loadHuaweiBannerView(RelativeLayout adContainer,String hwId, String adUnitId) {
        Log.e(logTag, "======hw3==");
        loadHuaweiBannerAd(activity,hwId,adContainer);
    }
    private void loadHuaweiBannerAd(Context context,String hwId, RelativeLayout adContainer) {
        // Clears the previous ad before inflating, so each refresh leaves exactly one banner
        // layout in the container.
        adContainer.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.ad_item_banner, null);
        adContainer.addView(view);
        PPSBannerView ppsBannerView = view.findViewById(R.id.ad_root_layout);
        //设置banner宽高
        ppsBannerView.getLayoutParams().width = (int) AppUtils.dpToPx(activity.getResources(),360.0F);
        ppsBannerView.getLayoutParams().height = (int) AppUtils.dpToPx(activity.getResources(),56.0F);
        HiAd.getInstance(context).enableUserInfo(true);
        // 设置 广告类型 为 banner 广告
        BannerSize mBannerSize = BannerSize.BANNER;
        Log.e("====tag==", "====ads_id=="+hwId);

        ppsBannerView.setAdId( hwId);
        ppsBannerView.setBannerSize(mBannerSize);
        ppsBannerView.setBannerRefresh(60L);
        ppsBannerView.setAdListener(new BannerAdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode){
                Log.e(logTag,"BannerAdListener.onAdFailed, errorCode:" + errorCode);
                hideBanner();
            }

            @Override
            public void onAdLoaded() {
                showBanner();
            }

            @Override
            public void onAdClosed() {
                Log.e(logTag, "======onAdClosed=0=");
                adContainer.removeAllViews();
                hideBanner();
                // Replaces any pending refresh with one a full 60000 ms later, so a closed banner
                // comes back on a fixed minute regardless of the configured interval.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask,60 * 1000L);
            }
        });
        ppsBannerView.loadAd();
    }

    private void loadHuaweiNativeAdView(RelativeLayout adContainer,String hwId, String adUnitId) {
        Log.e(logTag, "======hw3==");
        loadHuaweiNativeAd(activity,hwId,adUnitId,adContainer);
    }

    /**
     * Overwritten on each native load before use. It is the key looked up in the loaded map and
     * the ID shown in the log.
     */
    private String huaweiAdId = "testb65czjivt9";
    /**
     * hwId is the ID requested. adUnitId is kept only for the banner fallback and its log line.
     */
    private void loadHuaweiNativeAd(Context context,String hwId,String adUnitId, RelativeLayout adContainer) {
        HiAd.getInstance(context).enableUserInfo(true);
        huaweiAdId = hwId;
        Log.e(logTag, "====ads_id4=="+hwId);
        // 创建Native广告加载器AdLoader对象，入参为Context和一个包含广告ID的String数组
        NativeAdLoader nativeAdLoader = new NativeAdLoader(activity, new String[]{huaweiAdId});

        // enableDirectReturnVideoAd设置视频广告是否直出
        nativeAdLoader.enableDirectReturnVideoAd(false);

        // 设置广告监听器
        nativeAdLoader.setListener(new NativeAdListener(){
            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
                // 加载成功，刷新广告界面
                if (!checkAdMap(ad)) {
                    // A failed check returns before anything is inflated, so the slot stays hidden
                    // as initBanner() left it.
                    Log.e(logTag,"NativeAdListener.onAdsLoaded, ad.size:" + ((ad == null) ? null : ad.size()));
                    return;
                }
                Log.i(logTag,"onAdsLoaded");
                // addNativeAdView() finds its views by ID inside adContainer, so this layout must
                // be added before that call.
                adContainer.removeAllViews();
                View view = LayoutInflater.from(activity).inflate(R.layout.item_play_hw_ad, null);
                adContainer.addView(view);
                ImageView closeAdImage = view.findViewById(R.id.iv_close_ad);
                // Closing removes the ad but leaves refreshTask scheduled, so the next pass loads
                // a new one.
                closeAdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.removeAllViews();
                        hideBanner();

                    }
                });

                // Shown before addNativeAdView() checks the ad, so an early return there leaves
                // this layout visible without ad content.
                showBanner();
                addNativeAdView(ad.get(huaweiAdId),adContainer);
            }

            @Override
            public void onAdFailed(int errorCode) {
                // 加载失败
                Log.e(logTag,adUnitId+"==NativeAdListener.onAdFailed, errorCode:" + errorCode);
                hideBanner();
                // Falls back to a banner using the ID kept in adUnitId, which initBanner() fed
                // from the configured adTitle.
                loadHuaweiBanner(adUnitId, adUnitId);
            }
        });

        // 请求广告
        nativeAdLoader.loadAds(4, false);
        Log.e(logTag, "======hw4==");
    }

    /**
     * Returns false when the activity is destroyed or finishing, so no views are added to a dying
     * screen. It also returns false on a null or empty map.
     */
    private boolean checkAdMap(Map<String, List<INativeAd>> ad) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.e(logTag,"checkAdMap failed, activity.isDestoryed:" + activity.isDestroyed() + ", activity.isFinishing:" + activity
                    .isFinishing());
            return false;
        } else if (ad == null || ad.isEmpty()) {
            Log.e(logTag,"checkAdMap failed, ad.size:" + ((ad == null) ? null : 0));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses only the first ad, and only when it has at least one image and is neither expired nor
     * invalid; otherwise nothing is filled in.
     */
    private void addNativeAdView(List<INativeAd> nativeAdList,RelativeLayout adContainer) {
        Log.e(logTag, "======hw5==");
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            Log.d(logTag,"addNativeAdView, nativeAdList is empty");
            return;
        }
        // 取第一个原生广告显示
        INativeAd nativeAd = nativeAdList.get(0);
        Log.d(logTag, refreshCount+"addNativeAdView, ad.id:" + huaweiAdId + ", ad.size:" + ((nativeAdList == null) ? 0 : nativeAdList.size()));
        // nativeAd为空会导致后续无法访问
        if (nativeAd != null && nativeAd.getImageInfos() != null && !nativeAd.getImageInfos().isEmpty()) {
            // 判断广告是否过期以及是否有效
            if (nativeAd.isExpired() || !nativeAd.isValid()) {
                return;
            }
            Log.e(logTag, "======hw6==");
            PPSNativeView ppsNativeView = adContainer.findViewById(R.id.pps_root_layout);
            // 注册广告对象
            ppsNativeView.register(nativeAd);

            // 名称
            TextView appName = adContainer.findViewById(R.id.pps_title_tv);
            appName.setText(nativeAd.getTitle());

            // 广告标签
            TextView labelView = adContainer.findViewById(R.id.ad_label_tv);
            labelView.setText(nativeAd.getLabel());

            // 设置下载类广告的下载按钮
            final AppDownloadButton downloadButton = adContainer.findViewById(R.id.ad_download_btn);
            // Shows and refreshes the download button only when the native view accepts it;
            // otherwise the button is GONE and takes no space.
            if (ppsNativeView.register(downloadButton)) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.refreshStatus();
            } else {
                downloadButton.setVisibility(View.GONE);
            }

            // 关闭广告
            ImageView unlikeIv = adContainer.findViewById(R.id.unlike_iv);
            // Like the close icon from onAdsLoaded, this clears the ad and hides the slot but
            // leaves the refresh loop running.
            unlikeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adContainer.removeAllViews();
                    hideBanner();

                }
            });

            // 广告图片
            ImageView adImage = adContainer.findViewById(R.id.pps_image_iv);
            final List<ImageInfo> imageInfos = nativeAd.getImageInfos();
            // Only the first image is loaded; bg_qinbaoerge_placeholder shows until it arrives.
            if (imageInfos != null && imageInfos.size() > 0) {
                final ImageInfo imageInfo = imageInfos.get(0);
                if (imageInfo != null) {
                    final String imageUrl = imageInfo.getUrl();
                    ImageLoader.load(activity, imageUrl,adImage,R.drawable.bg_qinbaoerge_placeholder);
                }
            }
            Log.e(logTag, "====type\":\"imp==");
        }
    }
}
