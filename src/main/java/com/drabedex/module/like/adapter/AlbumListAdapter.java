/*
 * Binds each category row of a recycler list: it sets the title, sends more-button and song clicks
 * to an ItemActionListener, shows up to six songs in a nested two-column grid, and fills an ad
 * slot when the category's songAd is not -1. Ad loading is deferred: bindItem tags the slot with
 * its row position and posts an AdLoadTask to a Handler. The task picks the Baidu native, Huawei
 * native or PPS banner loader from BannerAdsUtil's configuration. Huawei native ads are recorded
 * in adItems by that tag, and a video ad click stores clickedPosition. refreshClickedItem later
 * uses clickedPosition to clear that row's ad and rebind it with no ad slot.
 */
package com.drabedex.module.like.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recycler.base.ViewHolder;
import com.drabedex.module.like.R;
import com.drabedex.module.like.repository.model.AdItem;
import com.drabedex.module.like.repository.model.SongCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumListAdapter extends BaseMultiItemAdapter<SongCategory> {
    /**
     * Created with the constructing thread's Looper, so posted AdLoadTasks run later on that
     * thread rather than inside bindItem.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recently posted task; earlier tasks still run because each one was
     * already posted.
     */
    private AdLoadTask adTask = null;
    /**
     * Each loadBaiduNativeAd call destroys the previous instance before it creates a new one, so
     * only one BaiduNative is held at a time.
     */
    BaiduNative baiduNative = null;
    /**
     * Overwritten with the unit id on each loadHuaweiNativeAd call, then used as the key to read
     * that unit's ads from the loaded map.
     */
    private String adId = "YOUR_NATIVE_AD_ID";
    final String logTag = "====tag==";
    /**
     * Holds one entry per row position that has shown a Huawei native ad, in load order; each
     * entry's index is its row position.
     */
    private List<AdItem> adItems = new ArrayList<>();
    /**
     * -1 means no video ad click has been recorded; the video click listener in createAdView sets
     * it and refreshClickedItem reads it.
     */
    private int clickedPosition = -1;
    /**
     * Used only by isAdMapValid, so ad results that arrive after the activity is finishing or
     * destroyed are dropped.
     */
    private Activity activity;
    public AlbumListAdapter(Context context, Activity activity,List<SongCategory> itemList, int... layoutIds) {
        super(context, itemList, layoutIds);
        this.activity = activity;
        adItems.clear();
    }

    /**
     * Rebinds a recycled row from scratch: it builds a new nested SongListAdapter2 on every bind
     * and empties the ad slot before adding a layout. The listeners capture position, so the
     * callback receives the row position as it was at bind time.
     */
    @Override
    protected void bindItem(ViewHolder viewHolder, final int position, SongCategory songCategory) {
        super.bindItem(viewHolder, position, songCategory);
        if (songCategory != null) {
            viewHolder.setText(R.id.item_title, songCategory.getTitle());

            viewHolder.setOnClickListener(R.id.rel_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onMoreClick(position);
                    }
                }
            });
            RecyclerView songRecycler = viewHolder.getView(R.id.item_list);
            // A new GridLayoutManager is set on each bind and replaces the one from the previous
            // bind of this view.
            songRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
            List<SongEntity> songList = songCategory.getList();
            // The more-button is shown for every category that is bound, whatever its song count.
            viewHolder.setVisibility(R.id.rel_more, View.VISIBLE);
            if (songList != null && songList.size() > 0) {
                List<SongEntity> previewList = new ArrayList<>();
                // Only the first six songs go into the grid; for example, a category of 10 songs
                // shows indexes 0 to 5 and leaves out 6 to 9.
                if (songList.size() > 6) {
                    for (int i = 0; i < songList.size(); i++) {
                        if (i < 6) {
                            previewList.add(songList.get(i));
                        }
                    }
                    viewHolder.setVisibility(R.id.rel_more, View.VISIBLE);
                } else {
                    previewList.addAll(songList);
                }
                SongListAdapter2 songListAdapter = new SongListAdapter2(mContext, previewList, R.layout.item_fragment_egdq_child);
                songRecycler.setAdapter(songListAdapter);
                songListAdapter.setOnItemClickListener(new OnItemClickListener<SongEntity>() {
                    @Override
                    public void onItemClick(View view, int viewType, int childPosition, SongEntity songEntity) {
                        if (callback != null) {
                            // childPosition is the index within previewList, and it equals the
                            // index in songCategory.getList() because the preview keeps the first
                            // items in their order.
                            callback.onChildItemClick(position, childPosition);
                        }
                    }
                });
            }
            // A songAd of -1 hides the slot; any other value shows it and lets getAdType choose
            // which ad layout to inflate.
            int typeAd = songCategory.getSongAd();
            RelativeLayout adsLayout = viewHolder.getView(R.id.rel_ads);
            if (typeAd != -1) {
                adsLayout.removeAllViews();
                adsLayout.setVisibility(View.VISIBLE);
                int adType = getAdType(songCategory);
                if (adType == 2) {
                    View view_ads_huawei = LayoutInflater.from(mContext).inflate(R.layout.item_egdq_album_hw_ad, null, false);
                    adsLayout.addView(view_ads_huawei);
                } else if (adType == 1) {
                    View view_ads = LayoutInflater.from(mContext).inflate(R.layout.item_egdq_album_ad, null, false);
                    adsLayout.addView(view_ads);
                } else {
                    adsLayout = null;
                }

                // The row position stored as the tag is read back in addNativeAdView to key
                // adItems, so it has to be set before the task is posted. A songAd with no ad
                // layout leaves the slot empty and loads nothing.
                if (adsLayout != null) {
                    adsLayout.setTag(position);

                    // Each bind posts its own task holding its own slot view, so several rows
                    // bound in one pass each get a load.
                    adTask = new AdLoadTask(adsLayout);
                    handler.post(adTask);
                }

            } else {
                adsLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Maps songAd to a layout kind: 2 gives 2 (the hw layout), 1 and 0 give 1 (the standard
     * layout), and any other value gives 0 (no layout).
     */
    public int getAdType(SongCategory songCategory) {
        int typeAd = songCategory.getSongAd();
        if (typeAd == 2) {
            return 2;
        } else if (typeAd == 1) {
            return 1;
        } else if (typeAd == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Runs on the handler's thread after the bind has returned and starts one ad load for one slot
     * view; it does nothing until BannerAdsUtil reports an ads config.
     */
    class AdLoadTask implements Runnable {
        View adView = null;

        public AdLoadTask(View adView) {
            this.adView = adView;
            Log.e("====tag==", "====tag=00=" + adView.getTag());
        }

        @Override
        public void run() {
            Log.e("====tag==", "====tag=11=" + adView.getTag());
            if (adView == null || !BannerAdsUtil.getInstance().hasAdsConfig()) {
                return;
            }
            // With list type 2, adsListType picks the Huawei native loader when it is 1 and the
            // PPS banner loader otherwise; any other list type uses the Baidu native loader. Both
            // Huawei loaders get the fallback ad id.
            int adsType = BannerAdsUtil.getInstance().getAdsListType();
            String ads_id = BannerAdsUtil.getInstance().fallbackAdId;
            if (adsType == 2) {
                if (BannerAdsUtil.getInstance().adsListType == 1) {
                    loadHuaweiNativeAd(mContext, ads_id, adView);
                } else {
                    loadPpsBannerAd(mContext, ads_id, adView);
                }
            } else if (adsType == 1) {
                loadBaiduNativeAd(mContext, adView);
            } else {
                loadBaiduNativeAd(mContext, adView);
            }

        }
    }

    /**
     * 加载百度原生广告
     */
    private void loadBaiduNativeAd(Context context, View view) {
        // The app id and placement id both come from BannerAdsUtil's fallback values, and the app
        // id is registered through AdView.setAppSid before the request.
        String appSid = BannerAdsUtil.getInstance().fallbackAppId;
        String placeId = BannerAdsUtil.getInstance().fallbackAdId;
        AdView.setAppSid(context, appSid);

        if (this.baiduNative != null) {
            this.baiduNative.destroy();
            this.baiduNative = null;
        }
        this.baiduNative = new BaiduNative(AppUtils.getContext(), placeId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.w("==========", "onNativeFail reason:" + errorCode.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // Only the first response is used; a null or empty list leaves the slot's inflated
                // layout unfilled.
                if (list != null && list.size() > 0) {

                    final NativeResponse nativeResponse = list.get(0);

                    nativeResponse.registerViewForInteraction(view, new NativeResponse.AdInteractionListener() {
                        @Override
                        public void onADExposed() {

                        }

                        @Override
                        public void onADStatusChanged() {

                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onAdUnionClick() {

                        }
                    });

                    TextView title = view.findViewById(R.id.title_tv);
                    ImageView contentImg = view.findViewById(R.id.good_iv);
                    ImageView ivBaiduLogo = view.findViewById(R.id.iv_baidulogo); //百度logo
                    ImageView ivAdLogo = view.findViewById(R.id.iv_adlogo); //百度推广logo;
                    ImageLoader.loadImage(mContext, nativeResponse.getBaiduLogoUrl(), ivBaiduLogo);
                    ImageLoader.loadImage(mContext, nativeResponse.getAdLogoUrl(), ivAdLogo);
                    title.setText(nativeResponse.getTitle());
                    // A null or empty image URL falls back to the local banner_bg drawable.
                    if (nativeResponse.getImageUrl() != null && !nativeResponse.getImageUrl().equals("")) {
                        ImageLoader.loadImage(mContext, nativeResponse.getImageUrl(), contentImg);
                    } else {
                        contentImg.setImageResource(R.drawable.banner_bg);
                    }

                    //用户手动处理广告点击事件需要
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nativeResponse.handleClick(view);
                        }
                    });
                }
            }
        });
        RequestParameters parameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();
        this.baiduNative.makeRequest(parameters);
    }

    /**
     * Replaces the contents of the slot's pps_root_layout with a freshly inflated banner and
     * starts a load into it. The listener only logs failures, so a failed load leaves the empty
     * banner view in place.
     */
    private void loadPpsBannerAd(Context context, String adUnitId, View adView) {
        // The slot view must contain pps_root_layout, because its children are removed right away.
        RelativeLayout adsLayoutRoot = adView.findViewById(R.id.pps_root_layout);
        adsLayoutRoot.removeAllViews();
        View adItemBanner = LayoutInflater.from(mContext).inflate(R.layout.ad_item_banner, null);
        adsLayoutRoot.addView(adItemBanner);
        PPSBannerView mAdContentBanner = adItemBanner.findViewById(R.id.ad_root_layout);
        HiAd.getInstance(mContext).enableUserInfo(true); //设置是否允许使用个人信息
        BannerSize bannerSize = BannerSize.BANNER;//获取广告横幅尺寸

        Log.e(logTag, "====ads_id==" + adUnitId);
        mAdContentBanner.setAdId(adUnitId);//设置广告ID
        mAdContentBanner.setBannerSize(bannerSize);//设置广告横幅尺寸
        mAdContentBanner.setBannerRefresh(60);//设置广告轮播间隔
        mAdContentBanner.setAdListener(new BannerAdListener() { //设置广告监听器
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(logTag, "BannerAdListener.onAdFailed, errorCode:" + errorCode);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
        mAdContentBanner.loadAd();//调用load方法发起广告请求
    }


    /**
     * Requests native ads for one unit id and hands that unit's list, together with the slot
     * container, to addNativeAdView once they arrive. adId is set before the loader is built, and
     * the listener reads ad.get(adId) to pick this unit's list.
     */
    private void loadHuaweiNativeAd(Context context, String adUnitId, View container) {
        HiAd.getInstance(context).enableUserInfo(true); //设置是否允许使用个人信息
        this.adId = adUnitId;
        Log.e(logTag, "====ads_id2==" + adId);
        NativeAdLoader nativeAdLoader = new NativeAdLoader(mContext, new String[]{this.adId}); //初始化广告请求器
        nativeAdLoader.enableDirectReturnVideoAd(false); //是否直接返回视频回调
        nativeAdLoader.setListener(new NativeAdListener() { //设置广告监听器
            @Override
            public void onAdFailed(int errorCode) {
                Log.e(logTag, "NativeAdListener.onAdFailed, errorCode:" + errorCode);
            }

            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
                // Results are dropped when the activity is gone or the map is null or empty.
                if (!isAdMapValid(ad)) {
                    Log.e(logTag, "NativeAdListener.onAdsLoaded, ad.size:" + (ad == null ? null : ad.size()));
                    return;
                }
                Log.i(logTag, "onAdsLoaded");
                addNativeAdView(ad.get(adId), container);
            }
        });
        nativeAdLoader.loadAds(4, false);//调用load方法发起广告请求
    }

    /**
     * Returns false first for a finishing or destroyed activity and then for a null or empty map;
     * only after both checks may the caller read the map.
     */
    private boolean isAdMapValid(Map ad) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.e(logTag, "checkAdMap failed, activity.isDestoryed:" + activity.isDestroyed() + ", activity.isFinishing:"
                    + activity.isFinishing());
            return false;
        }

        if (ad == null || ad.isEmpty()) {
            Log.e(logTag, "checkAdMap failed, ad.size:" + (ad == null ? null : 0));
            return false;
        }

        return true;
    }

    /**
     * Shows the first ad of the list in the slot's pps_root_layout. Before that it checks that the
     * ad has images, is not expired and is valid, and any failed check returns without touching
     * the slot. adItems gets at most one entry per row position, and a position already present
     * keeps its first ad and container.
     */
    private void addNativeAdView(List<INativeAd> nativeAdList, View adView) {
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            Log.d(logTag, "addNativeAdView, nativeAdList is empty");
            return;
        }

        INativeAd nativeAd = nativeAdList.get(0);
        Log.d(logTag, "addNativeAdView, ad.id:" + adId + ", ad.size:" + (nativeAdList == null ? 0 : nativeAdList.size()));
        if (nativeAd == null || nativeAd.getImageInfos() == null
                || nativeAd.getImageInfos().isEmpty()) {
            return;
        }

        // hms 检测该实例是否已经过期和无效
        if (nativeAd.isExpired() || !nativeAd.isValid()) {
            return;
        }
        int position = (int) adView.getTag();
        Log.e(logTag, "" + position + "====getCreativeType==" + nativeAd.getCreativeType());

        RelativeLayout relativeLayout = adView.findViewById(R.id.pps_root_layout);
        // Linear scan for an entry with this row's index; for example, if rows 1 and 3 have
        // loaded, a rebind of row 3 adds no new entry.
        boolean isAddItem = true;
        if (adItems != null && adItems.size() > 0) {
            for (AdItem adItem : adItems) {
                if (adItem.getIndex() == (int) adView.getTag()) {
                    isAddItem = false;
                    break;
                }
            }
        }

        if (isAddItem) {
            AdItem adItem = new AdItem();
            adItem.setIndex(position);
            adItem.setNativeAd(nativeAd);
            adItem.setContainer(relativeLayout);
            adItems.add(adItem);
        }
        // createAdView returns null for creative types it does not handle, and then the slot keeps
        // its current contents.
        View view = createAdView(position, nativeAd, relativeLayout);
        if (view != null) {
            relativeLayout.removeAllViews();
            relativeLayout.addView(view);
        }

    }

    /**
     * Drops all recorded ad entries and rebinds the rows, so any bound row whose songAd is not -1
     * posts a new ad load.
     */
    public void clear() {
        adItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the entry recorded for clickedPosition and empties its container if the ad reports
     * a click. For any found entry, it then sets the row's songAd to -1 and rebinds the row.
     * Exceptions, for example a position outside dataList, are caught and printed.
     */
    public void refreshClickedItem() {
        try {
            if (clickedPosition > -1) {
                if (adItems != null && adItems.size() > 0) {
                    AdItem adItem = null;
                    for (AdItem item : adItems) {
                        if (item.getIndex() == clickedPosition) {
                            adItem = item;
                            break;
                        }
                    }
                    Log.e(logTag, clickedPosition + "====11==" + adItem);
                    if (adItem != null) {
                        if (adItem.getNativeAd() != null && adItem.getNativeAd().isClicked()
                                && adItem.getContainer() != null) {
                            Log.e(logTag, clickedPosition + "====11==" + adItem);
                            adItem.getContainer().removeAllViews();
                        } else {
                            Log.e(logTag, clickedPosition + "====22==" + adItem);
                        }
                        // With songAd at -1, the next bindItem for this row takes the branch that
                        // hides the ad slot.
                        dataList.get(clickedPosition).setSongAd(-1);
                        notifyItemChanged(clickedPosition);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks a factory view by creative type, handling each pair the same way: 106/6 small image,
     * 103/3 and 102/2 image, 107/7 video, 108/8 pure image, 110/10 carousel. Any other type
     * returns null. Only the video view records clicks, storing this row's position in
     * clickedPosition for refreshClickedItem.
     */
    private View createAdView(final int position, INativeAd nativeAd, ViewGroup container) {

        if (nativeAd.getCreativeType() == 106
                || nativeAd.getCreativeType() == 6) {
            return HuaweiAdViewFactory.createSmallImageView(nativeAd, container);

        } else if (nativeAd.getCreativeType() == 103
                || nativeAd.getCreativeType() == 3) {
            return HuaweiAdViewFactory.createImageView(nativeAd, container);

        } else if (nativeAd.getCreativeType() == 102
                || nativeAd.getCreativeType() == 2) {
            return HuaweiAdViewFactory.createImageView(nativeAd, container);
        } else if (nativeAd.getCreativeType() == 107
                || nativeAd.getCreativeType() == 7) {
            return HuaweiAdViewFactory.createVideoView(nativeAd, container, new PPSNativeView.OnNativeAdClickListener() {
                @Override
                public void onClick(View view) {
                    clickedPosition = position;
                }
            });
        } else if (nativeAd.getCreativeType() == 108
                || nativeAd.getCreativeType() == 8) {
            return HuaweiAdViewFactory.createPureImageView(nativeAd, container);
        } else if (nativeAd.getCreativeType() == 110
                || nativeAd.getCreativeType() == 10) {
            return HuaweiAdViewFactory.createCarouselView(nativeAd, container);
        }
        return null;
    }


    /**
     * pos is the outer row position; childPos is the index within that row's preview grid.
     */
    public  interface ItemActionListener {// 定义接口
        void onMoreClick(int pos);

        void onChildItemClick(int pos, int childPos);
    }

    private  ItemActionListener callback;

    /**
     * Until a callback is set, more-button and song clicks are ignored.
     */
    public void setCallback(ItemActionListener callback) {
        this.callback = callback;
    }
}
