/*
 * Builds one JSON ad request when the object is constructed, then sends it on demand. The request
 * combines the slot id and access token, a fixed 640x100 icon slot, network info and device info.
 * loadAds posts that body with an AdsLoadCallback bound to this instance. Exposure and click
 * reports are plain GET requests to a given path, each with its own callback. The inner ZMBannerAd
 * view draws either an icon with text or a full-size image, and attaches a click listener carrying
 * the url, index and id. If building the request threw, json stays null and loadAds sends nothing.
 */
package com.drabedex.android.childDanceClassic.adszm;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.songsbedtimestory.MyApplication;
import com.drabedex.android.songsbedtimestory.R;
import com.drabedex.android.songsbedtimestory.common.DensityUtil;
import com.drabedex.android.songsbedtimestory.common.DeviceUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class AdsZhongMeng {
	/**
	 * Endpoint for the POST made in loadAds.
	 */
	private final String url = "https://adalliance.zmeng123.com/zmtmobads/v4/getAd.do";
	/**
	 * Serialized request body, built once in the constructor. It is null after a failed build,
	 * which turns loadAds into a no-op.
	 */
	private String json = null;
	Gson gson = null;
	ZMBannerAdLoadListener mZMBannerAdLoadListener;
	/**
	 * Used as the context for the banner's child views, resources and Picasso image loads.
	 */
	Activity mActivity;

	public AdsZhongMeng(Activity activity, String adSlotId, String accessToken, ZMBannerAdLoadListener listener) {
		mZMBannerAdLoadListener = listener;
		mActivity = activity;
		// An exception from the device lookups or from serialization is caught below, so
		// construction never fails; it only leaves json null.
		try {

			ZMreqInfo reqInfo = new ZMreqInfo();// 请求信息
			reqInfo.setAccessToken(accessToken);
			reqInfo.setAdSlotId(adSlotId);

			ZMadSlotInfo adSlotInfo = new ZMadSlotInfo();// 广告位信息
			adSlotInfo.setMimes("icon");
			adSlotInfo.setSlotWidth(640);
			adSlotInfo.setSlotHeight(100);

			ZMnetworkInfo networkInfo = new ZMnetworkInfo();
			networkInfo.setIp(DeviceUtil.getIpAddress(activity));
			networkInfo.setUa(DeviceUtil.getUserAgent(activity));

			// The map keys become the top-level JSON field names, and Gson serializes each value
			// object by its fields.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("reqInfo", reqInfo);
			map.put("adSlotInfo", adSlotInfo);
			map.put("mobileInfo", getZMmobileInfo());
			map.put("networkInfo", networkInfo);

			gson = new GsonBuilder().create();
			json = gson.toJson(map);

		} catch (Exception e) {
			json = null;
			e.printStackTrace();
		}
	}

	/**
	 * 上报当前广告曝光
	 */
	final void adShow(String path) {
		HttpUtils http = new HttpUtils();
		http.get(path, new AdShowCallback(this));
	}

	/**
	 * 上报当前广告点击
	 */
	final void adShowClick(String path) {
		HttpUtils http = new HttpUtils();
		http.get(path, new AdShowClickCallback(this));
	}

	private ZMmobileInfo getZMmobileInfo() {

		// Device info is read through the application context from MyApplication, not the activity
		// passed to the constructor.
		Context context = MyApplication.getInstance().getApplicationContext();
		ZMmobileInfo mobileInfo = new ZMmobileInfo();
		mobileInfo.setOsVersion(DeviceUtil.getOsVersion(context));
		mobileInfo.setAppVersion(DeviceUtil.getAppVersion(context));
		mobileInfo.setMobileModel(DeviceUtil.getMobileModel(context));
		mobileInfo.setVendor(DeviceUtil.getVendor(context));
		mobileInfo.setConnectionType(DeviceUtil.getConnectionType(context)); // 网络类型
		mobileInfo.setOperatorType(DeviceUtil.getOperatorType(context)); // 运营商类型
		mobileInfo.setImei(DeviceUtil.getImei(context)); // IMEI
		mobileInfo.setImsi(DeviceUtil.getImsi(context)); // IMSI
		mobileInfo.setAndroidId(DeviceUtil.getAndroidId(context)); // AndoidID
		// Fields meant for another OS are sent as empty strings.
		mobileInfo.setIdfa(""); // IOS识别码 可以为空值""
		mobileInfo.setIdfv(""); // IOS 可以为空值""
		mobileInfo.setOpenUdid(""); // OpenUdid
		mobileInfo.setMac(DeviceUtil.getMacAddress(context)); // 传手持设备的MAC地址
		mobileInfo.setDeviceType(1); // 设备类型：安卓手机

		mobileInfo.setOsType(0); // 操作系统类型 0: Android
		return mobileInfo;
	}

	public void loadAds() {
		Log.e("======json==", "=====" + json);
		// When json is null or empty no request is made, so no callback is ever created for this
		// load.
		if(json != null && json.length() > 0){
			HttpUtils http = new HttpUtils();
			http.postJson(url, json, new AdsLoadCallback(this));
		}
	}

	/**
	 * A non-static inner class, so it can only be created through an AdsZhongMeng instance, whose
	 * mActivity it uses.
	 */
	public class ZMBannerAd extends RelativeLayout {

		public ZMBannerAd(Context context) {
			super(context);
		}

		public ZMBannerAd(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public ZMBannerAd(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		ImageView imageView = null;
		TextView textView = null;

		/**
		 * Type 1 or 3 builds an icon with text beside it, and type 2 builds one image filling the
		 * view. Any other type leaves the view empty after removeAllViews, with no click listener
		 * set here.
		 */
		void setAdView(int type, int index, String id, String url, String icon, String text) {
			Log.e("======init===", "====init===" + type);
			// removeAllViews already detaches every child, so the removeView calls below only
			// clear the old references.
			this.removeAllViews();
			if (type == 1 || type == 3) { // 图标+文字
				if (imageView != null) {
					removeView(imageView);
					imageView = null;
				}
				if (textView != null) {
					removeView(textView);
					textView = null;
				}
				imageView = new ImageView(mActivity);
				// Fixed ids 1 and 2 let the text be placed RIGHT_OF the image by id.
				imageView.setId(1);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(imageView);
				Picasso.with(mActivity).load(icon).into(imageView);

				textView = new TextView(mActivity);
				textView.setId(2);
				textView.setText(text);
				textView.setTextColor(mActivity.getResources().getColor(R.color.design_textcolor_normal));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
				params.addRule(RelativeLayout.CENTER_VERTICAL, imageView.getId());
				// The 10 dp left margin is converted to pixels for the current screen density.
				params.setMargins(DensityUtil.dip2px(mActivity, 10), 0, 0, 0);
				addView(textView, params);
				// The listener is set on the whole banner, so a tap anywhere in it counts, not
				// only on the text.
				setOnClickListener(new BannerTextClickListener(this, url, index, id));
			} else if (type == 2) {

				if (imageView != null) {
					removeView(imageView);
					imageView = null;
				}
				imageView = new ImageView(mActivity);
				imageView.setId(1);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				addView(imageView, params);
				Log.e("=====image==", icon);
				Picasso.with(mActivity).load(icon).into(imageView);
				setOnClickListener(new BannerImageClickListener(this, url, index, id));

			}

		}
	}

}
