/*
 * Binds song cards and inline advertising rows in a multi-type recycler list, choosing each row's
 * kind from the item's songAd value. Binding an ad row only records its view and posts one shared
 * Runnable. That Runnable reads the BannerAdsUtil configuration and fills the latest recorded row
 * from one of three sources: a BaiduNative feed ad, a HiAd PPS banner, or a HiAd native ad. Native
 * ads are tracked per row position in adHolders. A click on a type 7 or 107 creative stores
 * clickedPosition, which removeAdAtPosition later uses to empty that row's container and turn the
 * row into the hidden kind 3.
 */
package com.drabedex.module.like.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.banner.hw.view.HuaweiAdViewFactory;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recycler.base.ViewHolder;
import com.drabedex.module.like.R;
import com.drabedex.module.like.repository.model.AdItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdSongAdapter extends BaseMultiItemAdapter<SongEntity> {
    final String tag = "====tag==";
    /**
     * Cover height in pixels, worked out once in the constructor and applied to each song card's
     * image in bindItem.
     */
    private float itemImageHeight;
    BaiduNative baiduNative = null;
    /**
     * One entry per row position that has shown a HiAd native ad, kept in the order the ads
     * arrived; clearAds empties it.
     */
    private List<AdItem> adHolders = new ArrayList<>();
    /**
     * Stays -1 until a type 7 or 107 native ad is clicked; removeAdAtPosition acts only when it is
     * above -1.
     */
    private int clickedPosition = -1;
    /**
     * Ad row most recently bound, tagged with its adapter position; the posted Runnable loads into
     * whatever view this holds when it runs.
     */
    private View currentAdView = null;
    private Activity activity;
    /**
     * Created with the adapter, so the Runnable runs on the looper of the thread that builds it.
     */
    private Handler handler = new Handler();
    /**
     * Does nothing without a recorded view or without loaded ad config, so nothing loads before
     * the config is available.
     */
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            if(currentAdView != null){
                if(BannerAdsUtil.getInstance().hasAdsConfig()) {
                    int adsType = BannerAdsUtil.getInstance().getAdsListType();
                    String fallbackAdId = BannerAdsUtil.getInstance().fallbackAdId;
                    // Type 2 picks HiAd and then reads the adsListType field directly: 1 gives a
                    // native ad and any other value a PPS banner; every other type falls through
                    // to the Baidu feed ad.
                    if(adsType == 2){
                        if(BannerAdsUtil.getInstance().adsListType == 1){
                            loadNativeAds(mContext,fallbackAdId,currentAdView);
                        }else {
                            loadPpsBanner(mContext,fallbackAdId,currentAdView);
                        }
                    }else if(adsType == 1){
                        loadBaiduAd(mContext,currentAdView);
                    }else {
                        loadBaiduAd(mContext,currentAdView);
                    }
                }
            }
        }
    };

    public AdSongAdapter(Context context, Activity act, List<SongEntity> data, int... layoutResIds) {
        super(context, data, layoutResIds);
        activity = act;
        // Card width is half the screen minus a 21dp margin; with a 1080px screen and dp2px
        // returning 63, this is 540 - 63 = 477.
        double cardWidth = AppUtils.getScreenWidth(context) * 0.5 - AppUtils.dp2px(mContext.getResources(), 21.0F);
        // The cast truncates the product before the float division, so 477 * 288 = 137376, and
        // 137376 / 498 ≈ 275.86; bindItem then truncates this to 275px.
        itemImageHeight = (int) (cardWidth * 288.0) / 498.0F;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position, SongEntity item) {
        super.bindItem(holder, position, item);
        if (item == null) {
            return;
        }
        // The value -1 is an ordinary song card, and 3 is an ad row that was removed, which binds
        // nothing. Every other value is a pending ad slot.
        switch (item.getSongAd()) {
            case -1:
                ImageView coverImg = holder.getView(R.id.good_iv);
                ViewGroup.LayoutParams params = coverImg.getLayoutParams();
                params.height = (int) itemImageHeight;
                if (item.getPic_s() != null) {
                    holder.setImageUrl(R.id.good_iv, item.getPic_s(), R.drawable.bg_qinbaoerge_placeholder);
                } else {
                    holder.setImageResource(R.id.good_iv, R.drawable.bg_qinbaoerge_placeholder);
                }
                holder.setText(R.id.title_tv, item.getTitle());
                break;
            case 3:
                return;
            default:
                // The position tag is read back in addNativeAdView to key adHolders, so it must be
                // set before any load is posted.
                currentAdView = holder.getItemView();
                currentAdView.setTag(position);
                // Removing before posting keeps at most one pending load, so several ad rows bound
                // in the same pass trigger a single load for the last of them.
                handler.removeCallbacks(adRunnable);
                handler.post(adRunnable);
                return;
        }
    }

    @Override
    public int getItemViewType(int position, SongEntity item) {
        if (item.getSongAd() == 3) {
            return 3;
        } else if (item.getSongAd() == 2) {
            return 2;
        } else if (item.getSongAd() == 1) {
            return 1;
        } else if (item.getSongAd() == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Loads one Baidu feed ad with the fallback app and ad ids and fills the title, image and logo
     * views of the given row; failures are only logged.
     */
    private void loadBaiduAd(Context context,View convertView){
        String fallbackAppId = BannerAdsUtil.getInstance().fallbackAppId;
        String fallbackAdId = BannerAdsUtil.getInstance().fallbackAdId;
        AdView.setAppSid(context, fallbackAppId);
        // Only one BaiduNative request object is kept, so the previous one is destroyed before a
        // new request replaces it.
        if(baiduNative != null){
            baiduNative.destroy();
            baiduNative = null;
        }
        baiduNative = new BaiduNative(AppUtils.getContext(),fallbackAdId,new BaiduNative.BaiduNativeNetworkListener(){
            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                Log.w("==========", "onNativeFail reason:" + nativeErrorCode.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {

                // Only the first response is shown; an empty or null list leaves the row as it
                // was.
                if (list != null && list.size() > 0) {
                    NativeResponse nrAd = list.get(0);
                    //曝光监测
                    nrAd.registerViewForInteraction(convertView, new NativeResponse.AdInteractionListener() {
                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onAdUnionClick() {

                        }

                        @Override
                        public void onADExposed() {


                        }

                        @Override
                        public void onADStatusChanged() {

                        }
                    });
                    TextView title = convertView.findViewById(R.id.title_tv);
                    ImageView mediaView = convertView.findViewById(R.id.good_iv);
                    ImageView baiduLogoIv = convertView.findViewById(R.id.iv_baidulogo);
                    ImageView adLogoIv = convertView.findViewById(R.id.iv_adlogo);
                    ImageLoader.load(mContext,nrAd.getBaiduLogoUrl(),baiduLogoIv);
                    ImageLoader.load(mContext,nrAd.getAdLogoUrl(),adLogoIv);
                    title.setText(nrAd.getTitle());
                    // A null or empty image URL falls back to the local banner_bg drawable, so the
                    // image slot is never left empty.
                    if(nrAd.getImageUrl() != null && !nrAd.getImageUrl().equals("")){
                        ImageLoader.load(mContext,nrAd.getImageUrl(),mediaView);
                    }else {
                        mediaView.setImageResource(R.drawable.banner_bg);
                    }
                    // Clicks on the whole row are forwarded to the ad response so the SDK handles
                    // the click itself.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nrAd.handleClick(v);
                        }
                    });
                }
            }
        });
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        baiduNative.makeRequest(requestParameters);
    }
    /**
     * 广告位id
     */
    private String adId = "testb65czjivt9";

    /**
     * Replaces the row's pps_root_layout contents with a newly inflated banner view, then
     * configures and loads it for the given ad id. Load errors are only logged.
     */
    private void loadPpsBanner(Context context,String ads_id,View convertView) {
        RelativeLayout root_layout = convertView.findViewById(R.id.pps_root_layout);
        // Clearing first stops a re-bound row from stacking one banner view on top of another.
        root_layout.removeAllViews();
        View bannerView = LayoutInflater.from(mContext).inflate(R.layout.ad_item_banner, null);
        root_layout.addView(bannerView);
        PPSBannerView ppsBannerView = bannerView.findViewById(R.id.ad_root_layout);
        HiAd.getInstance(mContext).enableUserInfo(true);
        BannerSize bannerSize = BannerSize.BANNER;
        Log.e(tag, "====ads_id==" + ads_id);
        ppsBannerView.setAdId(ads_id);
        ppsBannerView.setBannerSize(bannerSize);
        ppsBannerView.setBannerRefresh(60L);
        ppsBannerView.setAdListener(new BannerAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(tag, "BannerAdListener.onAdFailed, errorCode:" + errorCode);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        ppsBannerView.loadAd();
    }

    private void loadNativeAds(Context context,String ads_id,View convertView) {
        HiAd.getInstance(context).enableUserInfo(true);

        // The load callback looks up its results by this field, so the field must still hold the
        // id requested here when the ads arrive.
        adId = ads_id;
        Log.e(tag, "====ads_id3==" + ads_id);
        //创建广告请求，请求去获取原生广告
        NativeAdLoader loader = new NativeAdLoader(mContext, new String[]{adId});
        loader.enableDirectReturnVideoAd(false);
        loader.setListener(new NativeAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
                if (!isAdMapValid(ad)) {
                    Log.e(tag, "NativeAdListener.onAdsLoaded, ad.size:" + (ad == null ? null : ad.size()));
                    return;
                }
                // adsLoaded
                Log.i(tag, "onAdsLoaded");
                // Only the list stored under the current adId key is shown; other keys in the
                // result map are ignored.
                addNativeAdView(ad.get(adId),convertView);
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.e(tag, "NativeAdListener.onAdFailed, errorCode:" + errorCode);
                // ad failed to load
            }
        });
        //发起广告请求
        loader.loadAds(4, false);
    }

    /**
     * Rejects the result when the host activity is finishing or destroyed, so no views are added
     * to a closing screen. It also rejects a null or empty map.
     */
    private boolean isAdMapValid(Map ad) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.e(tag, "checkAdMap failed, activity.isDestoryed:" + activity.isDestroyed() + ", activity.isFinishing:" + activity.isFinishing());
            return false;
        }
        if (ad == null || ad.isEmpty()) {
            Log.e(tag, "checkAdMap failed, ad.size:" + (ad == null ? null : 0));
            return false;
        }
        return true;
    }

    /**
     * 将第一个有效的原生广告显示在条目的容器中
     * @param nativeAdList
     * @param convertView
     */
    private void addNativeAdView(List<INativeAd> nativeAdList,View convertView) {
        // Takes the first ad in the list and drops it when it has no image infos, is expired, or
        // is not valid.
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            Log.d(tag, "addNativeAdView, nativeAdList is empty");
            return;
        }
        INativeAd nativeAd = nativeAdList.get(0);
        Log.d(tag, "addNativeAdView, ad.id:" + adId + ", ad.size:" + (nativeAdList == null ? 0 : nativeAdList.size()));
        if (nativeAd == null || nativeAd.getImageInfos() == null || nativeAd.getImageInfos().isEmpty()) {
            // ad is invalid
            return;
        }
        if (nativeAd.isExpired() || !nativeAd.isValid()) {
            // ad is expired or invalid
            return;
        }
        // The position comes from the tag bindItem set on the row.
        int position = (int) convertView.getTag();
        Log.e(tag, position + "====getCreativeType==" + nativeAd.getCreativeType());
        //添加原生广告元素
        RelativeLayout container =convertView. findViewById(R.id.pps_root_layout);
        boolean isAddItem = true;
        // The entry is recorded only once per position, so a row that loads again keeps its first
        // recorded ad and container.
        if (adHolders != null && adHolders.size() > 0) {
            for (AdItem holder : adHolders) {
                if (holder.getIndex() == (int) convertView.getTag()) {
                    isAddItem = false;
                    break;
                }
            }
        }
        if (isAddItem) {
            AdItem holder = new AdItem();
            holder.setIndex(position);
            holder.setNativeAd(nativeAd);
            holder.setContainer(container);
            adHolders.add(holder);
        }
        View adView = createAdView(position, nativeAd, container);
        Log.e(tag, position + "====getCreativeType==" + adView);
        // Creative types that createAdView does not handle return null, and the container then
        // keeps whatever it already showed.
        if (adView != null) {
            container.removeAllViews();
            container.addView(adView);
        }
    }

    /**
     * After the holders are cleared, notifyDataSetChanged rebinds every row, so each visible ad
     * row posts a new load.
     */
    public void clearAds() {
        adHolders.clear();
        notifyDataSetChanged();
    }

    /**
     * 删除数据
     */
    public void removeAdAtPosition() {
        // Exceptions are caught and printed, so a stale clickedPosition outside dataList does not
        // crash the caller.
        try {
            if (clickedPosition > -1 && adHolders != null && adHolders.size() > 0) {
                // adHolders is in load order, so the holder is the one recorded for the clicked
                // row's position.
                int adIndex = -1;
                for (int i = 0; i < adHolders.size(); i++) {
                    if (adHolders.get(i).getIndex() == clickedPosition) {
                        adIndex = i;
                        break;
                    }
                }
                AdItem adItem = adIndex > -1 ? adHolders.get(adIndex) : null;
                if (adItem != null) {
                    // The container is emptied only when the SDK reports the recorded ad as
                    // clicked. The row is hidden in either case.
                    if (adItem.getNativeAd() != null && adItem.getNativeAd().isClicked() && adItem.getContainer() != null) {
                        Log.e(tag, adIndex + "====11==" + adItem);
                        adItem.getContainer().removeAllViews();
                    }else {
                        Log.e(tag, adIndex + "====22==" + adItem);
                    }
                }
                // Setting the kind to 3 makes getItemViewType return 3 and bindItem skip the row
                // from now on.
                dataList.get(clickedPosition).setSongAd(3);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks a factory view for the ad's creative type. Each supported kind is matched in both its
     * plain and its 100-offset form, and 2, 3, 102 and 103 share one builder.
     */
    private View createAdView(int position, INativeAd nativeAd, ViewGroup parentView) {
        View adView = null;
        if (nativeAd.getCreativeType() == 106
                || nativeAd.getCreativeType() == 6) {
            adView = HuaweiAdViewFactory.createViewForCreativeType6(nativeAd, parentView);
        } else if (nativeAd.getCreativeType() == 103
                || nativeAd.getCreativeType() == 3) {
            adView = HuaweiAdViewFactory.createViewForCreativeType2(nativeAd, parentView);
        } else if (nativeAd.getCreativeType() == 102
                || nativeAd.getCreativeType() == 2) {
            adView = HuaweiAdViewFactory.createViewForCreativeType2(nativeAd, parentView);
        } else if (nativeAd.getCreativeType() == 107
                || nativeAd.getCreativeType() == 7) {
            // 点击时记录位置，供 removeAdAtPosition 使用
            adView = HuaweiAdViewFactory.createViewForCreativeType7(nativeAd, parentView, new PPSNativeView.OnNativeAdClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                }
            });
        } else if (nativeAd.getCreativeType() == 108
                || nativeAd.getCreativeType() == 8) {
            adView = HuaweiAdViewFactory.createViewForCreativeType8(nativeAd, parentView);
        } else if (nativeAd.getCreativeType() == 110
                || nativeAd.getCreativeType() == 10) {
            adView = HuaweiAdViewFactory.createViewForCreativeType10(nativeAd, parentView);
        }
        return adView;
    }

}
