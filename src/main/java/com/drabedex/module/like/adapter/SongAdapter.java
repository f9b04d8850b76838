/*
 * Shows a list that mixes song rows with ad rows, and fills each ad row from the Baidu or Huawei
 * ad SDK as BannerAdsUtil configures. bindView fills song rows directly. For an ad row it keeps
 * the row view in adView, tags the view with its position and posts bannerRunnable, which picks
 * one of three loaders. Huawei native results are recorded in nativeAdItems by row position, and
 * type 7 creatives set clickedPosition when tapped, so removeClickedItem can later clear that
 * creative and drop its row. Closing an ad row moves its entity into removedSongs keyed by
 * position, and restoreRunnable, posted once after construction, may put one entity back.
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
import com.drabedex.module.common.widget.recyclerview.adapter.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recyclerview.adapter.ViewHolder;
import com.drabedex.module.like.R;
import com.drabedex.module.like.repository.model.AdItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongAdapter extends BaseMultiItemAdapter<SongEntity> {
    private ItemClickListener<SongEntity> clickListener;
    /**
     * Entities taken out of dataList by an ad row's close button, keyed by the list index they
     * had; only the first entity closed at a given index is kept.
     */
    private HashMap<Integer,SongEntity> removedSongs=new  HashMap<>();
    /**
     * View of the most recently bound ad row; bannerRunnable loads into whatever view this holds
     * when it runs, not the view that was current when it was posted.
     */
    private View adView=null;
    /**
     * Created without a looper argument, so it runs its callbacks on the looper of the thread that
     * constructs the adapter.
     */
    private Handler handler=new Handler();
    /**
     * Picks the ad source. List type 2 means Huawei, and the adsListType field then chooses native
     * (1) or banner (any other value); every other list type loads a Baidu native ad. Nothing
     * loads when no ad row has been bound or no config is present.
     */
    private Runnable bannerRunnable=new Runnable(){
        @Override
        public void run() {
            if(adView!=null&&  BannerAdsUtil.getInstance().hasAdsConfig()){
                int listType=BannerAdsUtil.getInstance().getAdsListType();
                String fallbackAdId=BannerAdsUtil.getInstance().fallbackAdId;
                if(listType==2){
                    if( BannerAdsUtil.getInstance().adsListType==1){
                        //华为广告SDK
                        loadHuaweiNativeAd(context,fallbackAdId,adView);
                    }else {
                        //华为横幅广告
                        loadBannerAd(context,fallbackAdId,adView);
                    }
                }else  if(listType==1){
                    //百度自渲染
                    loadBaiduAd(context,adView);
                }else {
                    //百度自渲染  保底
                    loadBaiduAd(context,adView);
                }

            }
        }
    };
    /**
     * 用于恢复关闭广告列表，异步操作
     */
    private Runnable restoreRunnable=new Runnable(){
        @Override
        public void run() {
            // The label marks only the inner loop, so a match ends the scan of removedSongs for
            // this entity while the outer loop goes on. When several list entries match, the saved
            // index and entity of the last match win, and only that one entry is reinserted per
            // run.
            boolean hasRestore=false;
            SongEntity  song=null;
            int  position=0;
            for(SongEntity entity:dataList){
                loop:
                for(Integer index:removedSongs.keySet()){
                    SongEntity songRe=removedSongs.get(index);
                    if(songRe.getConid()==entity.getConid()){
                        hasRestore=true;
                        position=index;
                        song=songRe;
                        break loop;
                    }
                }
            }
            if(hasRestore){
                // Inserts at the saved index and deletes that key, so the map no longer holds an
                // entity that is back in the list; List.add shifts later rows down by one.
                dataList.add(position,song);
                removedSongs.remove(position);
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Posts restoreRunnable 100 ms after construction. Closing any ad row before then cancels it,
     * so a restore happens at most once, and only if no row was closed in that window.
     */
    public SongAdapter(Context context,Activity activity, List<SongEntity> data, int... layoutIds) {
        super(context, data, layoutIds);
        this.activity=activity;
        nativeAdItems.clear();
        handler.postDelayed(restoreRunnable,100);
    }

    /**
     * Null entities are skipped after the base class binding. An entity whose getSongAd() is
     * anything but -1 is bound as an ad row, so the values 0, 1 and 2 all take the ad branch.
     */
    @Override
    protected void bindView(ViewHolder holder, int position, SongEntity data) {
        super.bindView(holder,position,data);
        if(data==null){
            return;
        }
        if(data.getSongAd()!=-1){
            //广告
            handler.removeCallbacks(bannerRunnable);
            adView=holder.getConvertView();
            // addNativeAdView reads this tag back as the row position, so it must be an Integer
            // set before any Huawei native load can finish.
            adView.setTag(position);
            // Rows bound on channel "8" get no close handler.
            if(!"8".equals(AppUtils.getChannel())) {
                // 关闭广告
                ImageView ivClose = adView.findViewById(R.id.iv_close_ad);
                ivClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // position is a primitive int, so this removes by index; it is the index
                        // captured at bind time, which can differ from the row's current index if
                        // the list has changed since.
                        dataList.remove(position);
                        notifyDataSetChanged();

                        // HashMap.put would replace the entity already saved at this index; the
                        // check keeps the earliest one.
                        if (!removedSongs.containsKey(position)) {
                            removedSongs.put(position, data);
                        }
                        // Cancelling the pending restore stops it from reinserting an entity right
                        // after the user has closed a row.
                        handler.removeCallbacks(restoreRunnable);
                    }

                });
            }
            handler.post(bannerRunnable);
        }else {
            //歌曲
            ImageView goodIv=(ImageView) holder.getView(R.id.good_iv);
            // A null or empty picture URL shows the placeholder without starting a load.
            if(data.getPic_s()==null||data.getPic_s().equals("")){
                goodIv.setImageResource(R.drawable.bg_qinbaoerge_placeholder);
            }else {
                holder.setImageUrl(R.id.good_iv, data.getPic_s(),R.drawable.bg_qinbaoerge_placeholder);
            }
            holder.setText(R.id.title_tv,data.getBh()+1+". "+data.getTitle());
            // Finished items show the done icon, and this branch drops any download click handler a
            // recycled holder still has.
            if(data.getStatus()==7||data.getIsDowm()==2){
                holder.setImageResource(R.id.down_song,R.drawable.down_song_ok);
                holder.setOnClickListener(R.id.down_song, null);
            }else {
                holder.setImageResource(R.id.down_song,R.drawable.down_song);
                // The listener receives the bind-time position along with the entity.
                holder.setOnClickListener(R.id.down_song, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null)
                            clickListener.onItemClick(view, position, data);
                    }
                });
            }
        }
    }

    /**
     * Passing null stops download clicks from reaching any listener, because the click handler
     * checks for null before calling.
     */
    public void setClickListener(ItemClickListener<SongEntity> itemClickListener){
        this.clickListener=itemClickListener;
    }
    /**
     * Receives download button clicks from song rows, with the view, the bound position and the
     * entity.
     */
    public interface ItemClickListener<SEntity> {
        public void onItemClick(View view, int position, SEntity data);
    }

    /**
     * Maps getSongAd() to a layout type: 2 gives 2, 1 and 0 give 1, and any other value, such as
     * -1 for a song, gives 0.
     */
    @Override
    public int getItemViewType(int position, SongEntity entity) {
        int songType=entity.getSongAd();
        if(songType==2){
            return  2;
        }else if(songType==1){
            return 1;
        }else if(songType==0) {
            return 1;
        }else {
            return  0;
        }
    }

    /**
     * Uses the fallback app id and ad id from BannerAdsUtil for Baidu, and fills only the first
     * returned response into the container's title, image and logo views.
     */
    private void loadBaiduAd(Context context,View container){
        final String baidu_app_sid=BannerAdsUtil.getInstance().fallbackAppId;
        final String baidu_ads_id=BannerAdsUtil.getInstance().fallbackAdId;
        AdView.setAppSid(context, baidu_app_sid);
        // Destroying the previous request first keeps at most one BaiduNative alive for this
        // adapter.
        if(baiduNative!=null){
            baiduNative.destroy();
            baiduNative=null;
        }
        baiduNative = new BaiduNative(AppUtils.getContext(), baidu_ads_id, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.w("==========", "onNativeFail reason:" + errorCode.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // A null or empty result leaves the row as it was, and onNativeFail only logs a
                // warning.
                if (list != null && list.size() > 0) {
                    NativeResponse nativeResponse = list.get(0);
                    // Registering the row view lets the SDK track interaction with it; the
                    // interaction callbacks do nothing here.
                    nativeResponse.registerViewForInteraction(container, new NativeResponse.AdInteractionListener() {
                        @Override
                        public void onAdClick() {
                        }
                        @Override
                        public void onAdUnionClick () {

                        }

                        @Override
                        public void onADExposed () {

                        }

                        @Override
                        public void onADStatusChanged () {

                        }
                    });


                    TextView title = container.findViewById(R.id.title_tv);
                    ImageView goodIv = container.findViewById(R.id.good_iv);
                    ImageView baiduLogoIv = container.findViewById(R.id.iv_baidulogo);
                    ImageView adLogoIv = container.findViewById(R.id.iv_adlogo);
                    ImageLoader.loadImage(SongAdapter.this.context, nativeResponse.getBaiduLogoUrl(), baiduLogoIv);
                    ImageLoader.loadImage(SongAdapter.this.context, nativeResponse.getAdLogoUrl(), adLogoIv);
                    title.setText(nativeResponse.getTitle());
                    // A missing creative image falls back to the banner_bg drawable.
                    if(nativeResponse.getImageUrl()==null||nativeResponse.getImageUrl().equals("")){
                        goodIv.setImageResource(R.drawable.banner_bg);
                    }else {
                        ImageLoader.loadImage(SongAdapter.this.context, nativeResponse.getImageUrl(), goodIv);
                    }
                    // A click anywhere on the row is handed to the SDK's handleClick.
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nativeResponse.handleClick(view);
                        }
                    });
                }
            }
        });

        RequestParameters requestParameters=new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        baiduNative.makeRequest(requestParameters);


    }
    /**
     * Holds the live Baidu request so that the next loadBaiduAd can destroy it.
     */
    BaiduNative baiduNative=null;
    /**
     * Overwritten by each loadHuaweiNativeAd call; the loader's listener looks up results under
     * whatever value this field holds when the callback fires.
     */
    private String adId="testb65czjivt9";
    /**
     * Replaces the contents of the row's pps_root_layout with a freshly inflated banner view, then
     * configures and loads a standard-size PPSBannerView with a refresh setting of 60 and a
     * listener that only logs failures.
     */
    private void loadBannerAd(Context mContext, String adsId, View container){
        RelativeLayout hwAdContainer= container.findViewById(R.id.pps_root_layout);
        hwAdContainer.removeAllViews();
        View bannerView = LayoutInflater.from(context).inflate(R.layout.ad_item_banner, null);
        hwAdContainer.addView(bannerView);
        PPSBannerView ppsBannerView = bannerView.findViewById(R.id.ad_root_layout);
        HiAd.getInstance(context).enableUserInfo(true);
        BannerSize bannerSize= BannerSize.BANNER;
        Log.e("====tag==","====ads_id=="+adsId);
        ppsBannerView.setAdId(adsId);
        ppsBannerView.setBannerSize(bannerSize);
        ppsBannerView.setBannerRefresh(60);
        ppsBannerView.setAdListener(new BannerAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("====tag==","BannerAdListener.onAdFailed, errorCode:"+errorCode);
            }
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
            }
        });
        ppsBannerView.loadAd();


    }
    /**
     * Requests up to four Huawei native ads for the given slot id. If the activity is still alive
     * and the result map is non-empty, it hands the list stored under adId to addNativeAdView
     * together with the row view.
     */
    private void loadHuaweiNativeAd(Context context,String ads_id,View container){
        HiAd.getInstance(context).enableUserInfo(true);
        adId=ads_id;
        Log.e("====tag==","====ads_id2=="+adId);
        // 设置原生广告的广告位id
        NativeAdLoader nativeAdLoader = new NativeAdLoader(this.context,new String[]{adId});
        nativeAdLoader.enableDirectReturnVideoAd(false);
        // 设置广告加载监听
        nativeAdLoader.setListener(new NativeAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
                // 广告加载成功，回调广告信息
                if (!checkAdMap(ad)) {
                    // Returning here leaves the row without a Huawei native view.
                    Log.e(tag,"NativeAdListener.onAdsLoaded, ad.size:"+ (ad == null ? null : ad.size()));
                    return;
                }
                Log.i(tag,"onAdsLoaded");
                // Only the list stored under adId is used, and addNativeAdView renders just its
                // first ad even though four were requested.
                addNativeAdView(ad.get(adId),container);
            }

            @Override
            public void onAdFailed(int errorCode) {
                // 广告加载失败
                Log.e(tag,"NativeAdListener.onAdFailed, errorCode:"+errorCode);

            }

        });



        // 加载原生广告，设置期望数量为4
        nativeAdLoader.loadAds(4, false);


    }
    /**
     * Needs the non-null activity passed to the constructor. A destroyed or finishing activity
     * rejects the result, and so does a null or empty map.
     */
    private boolean checkAdMap(Map<String, List<INativeAd>> ad) {
        if ( activity.isDestroyed() || activity.isFinishing() ) {
            Log.e(tag,"checkAdMap failed, activity.isDestoryed:"+activity.isDestroyed()+", activity.isFinishing:"+ activity.isFinishing() );
            return false;
        }
        if (ad == null || ad.isEmpty()) {
            Log.e(tag,"checkAdMap failed, ad.size:"+(ad == null ? null : ad.size()));
            return false;
        }
        return true;
    }
    /**
     * Renders the first ad of the list into the row's pps_root_layout, skipping ads with no image
     * info, expired ads and invalid ones, and records one AdItem per row position for
     * removeClickedItem.
     */
    private void addNativeAdView (List<INativeAd> nativeAdList,View convertView) {
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            Log.d(tag,"addNativeAdView, nativeAdList is empty");
            return;
        }
        INativeAd nativeAd = nativeAdList.get(0);
        Log.d(tag,"addNativeAdView, ad.id:" + adId + ", ad.size:" + (nativeAdList == null ? 0 : nativeAdList.size()));

        if (nativeAd == null || nativeAd.getImageInfos ( ) == null || nativeAd.getImageInfos ( ).isEmpty ( )) {
            return;
        }
        if (nativeAd.isExpired() || !nativeAd.isValid()) {
            return;
        }
        // Unboxes the tag set in bindView; a view without an Integer tag would throw here.
        int position= (int) convertView.getTag();
        Log.e("====tag==",position+"====getCreativeType=="+nativeAd.getCreativeType());
        RelativeLayout  hwAdContainer= convertView.findViewById(R.id.pps_root_layout);
        // Ends true only when no recorded item has this position. Example: with records at indexes
        // 3 and 7 and position 7, item 3 sets true, then item 7 sets false and breaks, so nothing
        // is added; with position 5, both items set true and a record is added.
        boolean isAdd=nativeAdItems==null||nativeAdItems.size()==0;
        if(!isAdd){
            for (AdItem item:nativeAdItems){
                if(item.getIndex()==(int) convertView.getTag()){
                    isAdd=false;
                    break;
                }
                isAdd=true;
            }
        }
        // An existing record for a position is kept as it is, so it still refers to the first ad
        // recorded there even after a newer ad is shown.
        if(isAdd){
            AdItem adItem =new AdItem();
            adItem.setIndex(position);
            adItem.setNativeAd(nativeAd);
            adItem.setContainer(hwAdContainer);
            nativeAdItems.add(adItem);

        }

        View adView=createAdView(position,nativeAd,hwAdContainer);
        Log.e("====tag==","====getCreativeType=="+adView);
        // createAdView returns null for a creative type it does not handle, and the container then
        // keeps its earlier content.
        if(adView!=null){
            hwAdContainer.removeAllViews();
            hwAdContainer.addView(adView);
        }
    }
    /**
     * Forgets all recorded Huawei native ads and rebinds every row.
     */
    public void clearAdViews(){
        nativeAdItems.clear();
        notifyDataSetChanged();
    }


    /**
     * Set only by the click listener on type 7/107 creatives in createAdView; -1 means no ad click
     * is pending.
     */
    private int clickedPosition=-1;
    /**
     * Drops the row whose type 7 ad was tapped. If a record exists for clickedPosition and its ad
     * reports a click, the record's container is emptied first; the row is removed by index either
     * way. Nothing happens when no click is pending or nothing has been recorded, and any
     * exception, such as an index out of range, is printed and swallowed.
     */
    public void removeClickedItem(){
        try {
            if(clickedPosition>-1 && nativeAdItems!=null&& nativeAdItems.size()>0){
                // nativeAdItems is in load order, so the item is the one recorded for the clicked
                // row's position.
                int index=-1;
                for(int i=0;i<nativeAdItems.size();i++){
                    if(nativeAdItems.get(i).getIndex()==clickedPosition){
                        index=i;
                        break;
                    }
                }
                AdItem adItem=index>-1?nativeAdItems.get(index):null;
                Log.e("====tag==",index+"====00=="+adItem);
                if(adItem!=null){
                    if(adItem.getNativeAd()!=null&&adItem.getNativeAd().isClicked()&&adItem.getContainer()!=null){
                        Log.e("====tag==",index+"====11=="+adItem);
                        adItem.getContainer().removeAllViews();
                    } else {
                        Log.e("====tag==",index+"====22=="+adItem);
                    }
                }
                // clickedPosition is an int, so this removes by index, not by object.
                dataList.remove(clickedPosition);
                // The click is handled once; a later call must not remove the row now at this
                // index.
                clickedPosition=-1;
                notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Set in the constructor and read by checkAdMap to discard results that arrive after the
     * activity has ended.
     */
    private Activity activity;
    /**
     * One record per ad row position, appended when a Huawei native ad is first shown there and
     * emptied by clearAdViews.
     */
    private List<AdItem> nativeAdItems=new ArrayList<>();
    final String tag="====tag==";
    /**
     * Chooses a factory view by creative type, where each type is accepted with or without 100
     * added: 6/106, 2/102 and 3/103, 7/107, 8/108 and 10/110. Example: 103 goes to
     * createType2Or3AdView. Type 7 views also get a click listener that stores this row position
     * in clickedPosition.
     */
    private View createAdView(int position,INativeAd nativeAd,ViewGroup container){
        if (nativeAd.getCreativeType() == 106 || nativeAd.getCreativeType() == 6) {
            return HuaweiAdViewFactory.createType6AdView(nativeAd,container);
        }else if (nativeAd.getCreativeType() == 103 || nativeAd.getCreativeType() == 3) {
            return HuaweiAdViewFactory.createType2Or3AdView(nativeAd,container);
        } else if (nativeAd.getCreativeType() == 102 || nativeAd.getCreativeType() == 2) {
            return HuaweiAdViewFactory.createType2Or3AdView(nativeAd,container);
        } else if (nativeAd.getCreativeType() == 107 || nativeAd.getCreativeType() == 7) {
            // 记录被点击广告的位置
            return HuaweiAdViewFactory.createType7AdView(nativeAd,container,new PPSNativeView.OnNativeAdClickListener() {
                @Override
                public void onClick(View view) {
                    clickedPosition=position;
                }
            });
        } else if (nativeAd.getCreativeType() == 108 || nativeAd.getCreativeType() == 8) {
            return HuaweiAdViewFactory.createType8AdView(nativeAd,container);
        } else if (nativeAd.getCreativeType() == 110 || nativeAd.getCreativeType() == 10) {
            return HuaweiAdViewFactory.createType10AdView(nativeAd,container);
        }
        // Any other creative type returns null.
        return  null;
    }
}
