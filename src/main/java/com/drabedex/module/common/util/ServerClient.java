/*
 * Talks to the backend through HttpRequest using static, fire-and-forget calls whose results
 * arrive in callbacks and end up in PrefsStore or on UserEntity objects. recordPlay reports a play
 * and keeps a per-id count of failed reports in preferences, replaying them one at a time.
 * checkVersion fetches a version record and stores its download and ad settings under fixed
 * preference keys. The user calls post their fields as Gson JSON passed through
 * StringUtils.encrypt and decode replies with StringUtils.decodeData. They chain: syncUserInfo
 * feeds updateUserInfo, and doTask feeds updatePoint. PrefsStore.init must have run before any
 * callback touches preferences, and exceptions while building or handling these requests are
 * swallowed.
 */
package com.drabedex.module.common.util;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.bean.DataResult;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServerClient {

	/**
	 * Holds the version response last parsed by checkVersion's handler, replaced on each parse
	 * that succeeds.
	 */
	private static JSONObject versionJson;
	
	/**
	 * The pending count for each id lives under play_song_count_<id>. A failed request adds one. A
	 * non-empty response, when the count is above zero, removes one and sends the report again.
	 * Example: with a count of 2, a success lowers it to 1 and resends; the next success lowers it
	 * to 0 and resends; the third success finds 0 and stops. A failed resend raises the count
	 * again.
	 */
	public static void recordPlay(final int id) {
		HttpRequest httpRequest;
		httpRequest = new HttpRequest.HttpRequestBuilder()
				.url("https://a.kidsongs.example/api/")
				.path("update_hits/" + id)
				.build();
		httpRequest.get(new HttpCallback() {
			
			@Override
			public void onResponse(Object object) {
				String response = (String) object;
				handleResponse(response);
			}
			
			@Override
			public void onError(String errorMsg) {
				String k = "play_song_count_"+id;
				PrefsStore pfs = PrefsStore.getInstance();
				int cnt = pfs.getInt(k, 0);
				cnt++;
				PrefsStore.getInstance().putInt(k, cnt);
			}
			
			// Same as the one-argument error path; the status code is not used.
			@Override
			public void onError(int code, String errorMsg) {
				String k = "play_song_count_"+id;
				PrefsStore pfs = PrefsStore.getInstance();
				int cnt = pfs.getInt(k, 0);
				cnt++;
				PrefsStore.getInstance().putInt(k, cnt);
			}
			
			public void handleResponse(String json) {
				if (json != null && json.length() > 0) {
					String k = "play_song_count_"+id;
					PrefsStore pfs = PrefsStore.getInstance();
					int cnt = pfs.getInt(k, 0);
					if (cnt > 0) {
						cnt--;
						PrefsStore.getInstance().putInt(k, cnt);
						// new pending report
						recordPlay(id);
					}
				}				
			}     
		});
	}	
	
	/**
	 * Reads the UMENG_CHANNEL meta-data entry from this app's package info. Any exception,
	 * including one from a missing meta-data bundle, leaves "unknown". Its only use here is a log
	 * line.
	 */
	private static String getUmengChannel(){
		String chan = "unknown";
		PackageManager pm = AppUtils.getContext().getPackageManager();
		try {
			Bundle meta = pm.getPackageInfo(AppUtils.getContext().getPackageName(),
					PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS).applicationInfo.metaData;
			Object value = meta.get("UMENG_CHANNEL");
			if (value != null) chan = String.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chan;
	}
	
	/**
	 * Both error callbacks do nothing, so on failure the values stored by an earlier run stay in
	 * place.
	 */
	public static void checkVersion() {
		HttpRequest httpRequest;
		httpRequest = new HttpRequest.HttpRequestBuilder()
				.url("https://a.kidsongs.example/api/")
				.path("ver/3485")
				.build();
		httpRequest.get(new HttpCallback() {
			
			@Override
			public void onResponse(Object object) {
				String response = (String) object;
				handleResponse(response);
			}
			
			@Override
			public void onError(String errorMsg) {
				
			}
			
			@Override
			public void onError(int code, String errorMsg) {
				
			}
			
			public void handleResponse(String json) {
				try {
					// Read at the start and written back unchanged at the end, so this key keeps
					// its value, or becomes 0 if it was absent.
					int home_ads_ver = PrefsStore.getInstance().getInt("home_ads_ver", 0);
					json = StringUtils.decodeResponse(json);
					Log.e("====tag==", json);
					versionJson = new JSONObject(json);
					// JSONObject.get throws when a key is missing, and the cast throws when the
					// value is not a string. Either one ends the handler in the empty catch before
					// anything is stored.
					String mapstr = (String)versionJson.get("introduction");
					String notes = (String)versionJson.get("notes");
					ClientVersion ver = JsonParser.fromJson(json, ClientVersion.class);	
					// "introduction" holds three '#'-separated ad entries, each '@'-separated
					String[] arr1 = new String[0];
					String[] arr0 = new String[0];
					if (!StringUtils.isEmpty(mapstr)) {
						arr1 = mapstr.split("#");
					}
					String bbh = null;
					String kp = null;
					String lb = null;
					// Missing entries stay null. Example: "a@x#b@y#c" gives bbh "a@x", kp "b@y"
					// and lb "c"; the '@' split then keeps only the first piece of each, so the
					// ads become "a", "b" and "c".
					if (arr1.length > 0) {
						bbh = arr1[0];
						kp = arr1.length > 1 ? arr1[1] : null;
						lb = arr1.length > 2 ? arr1[2] : null;
					}
					String[] bbh_arr;
					String[] kp_arr;
					String[] lb_arr;
					if (!StringUtils.isEmpty(bbh)) {
						bbh_arr = bbh.split("@");
					} else {
						bbh_arr = arr0;
					}
					if (!StringUtils.isEmpty(kp)) {
						kp_arr = kp.split("@");
					} else {
						kp_arr = arr0;
					}
					if (!StringUtils.isEmpty(lb)) {
						lb_arr = lb.split("@");
					} else {
						lb_arr = arr0;
					}
					// These three setters replace whatever ver held for these fields, with null
					// when an entry is missing.
					ver.setAds_qq(bbh_arr.length > 0 ? bbh_arr[0] : null);
					ver.setAds_1(kp_arr.length > 0 ? kp_arr[0] : null);
					ver.setAds_2(lb_arr.length > 0 ? lb_arr[0] : null);
					
					// the second '#'-separated entry of "notes" holds the fourth ad setting
					String[] notes_arr0 = new String[0];
					String ads3 = null;
					if (!StringUtils.isEmpty(notes)) {
						notes_arr0 = notes.split("#");
					}
					if (notes_arr0.length > 1) {
						ads3 = notes_arr0[1];
					}
					String[] ads3_arr;
					if (!StringUtils.isEmpty(ads3)) {
						ads3_arr = ads3.split("@");
					} else {
						ads3_arr = new String[0];
					}
					// Unlike the three above, ads_3 is only replaced when notes has a non-empty
					// second entry; otherwise the value ver already held stays.
					if (ads3_arr.length > 0) {
						ver.setAds_3(ads3_arr[0]);
					}
					
					Log.e("====res==", getUmengChannel()+"======res==-"+"bbh:"+ver.getAds_qq());
					Log.e("====res==", "======res==-"+"kp:"+ver.getAds_1());
					Log.e("====res==", "======res==-"+"lb:"+ver.getAds_2());
					Log.e("====res==", "======res==-"+"bf:"+ver.getAds_3());
					
					// Each put commits on its own, so an exception part way through leaves the
					// keys before it written and the rest unchanged.
					PrefsStore.getInstance().putInt("APP_download_ver_constraint", StringUtils.toInt(ver.getSoftname()));					
					PrefsStore.getInstance().putInt("APP_download_ver", StringUtils.toInt(ver.getAndroid_version()));
					PrefsStore.getInstance().putString("APP_download_url", StringUtils.nullToEmpty(ver.getAndroid_downurl()));
					PrefsStore.getInstance().putString("APP_download_msg", StringUtils.nullToEmpty(ver.getIntroduction()));
					PrefsStore.getInstance().putInt("ADS_interval", StringUtils.toInt(ver.getAds_interval()));
					PrefsStore.getInstance().putString("ads_baidu", StringUtils.nullToEmpty(ver.getAds_baidu()));
					PrefsStore.getInstance().putString("ads_baidux", StringUtils.nullToEmpty(ver.getAds_baidux()));
					PrefsStore.getInstance().putString("ads", StringUtils.nullToEmpty(ver.getAds()));
					PrefsStore.getInstance().putString("ads_qq", StringUtils.nullToEmpty(ver.getAds_qq()));
					PrefsStore.getInstance().putString("ads_1", StringUtils.nullToEmpty(ver.getAds_1()));
					PrefsStore.getInstance().putString("ads_2", StringUtils.nullToEmpty(ver.getAds_2()));
					PrefsStore.getInstance().putString("ads_3", StringUtils.nullToEmpty(ver.getAds_3()));
					
					PrefsStore.getInstance().putString("ads_kaiping", StringUtils.nullToEmpty(ver.getAds_kaiping()));
					PrefsStore.getInstance().putString("ads_kaiping_link", StringUtils.nullToEmpty(ver.getAds_kaiping_link()));
					PrefsStore.getInstance().putString("ads_kaiping_start_time", StringUtils.nullToEmpty(ver.getAds_kaiping_start_time()));
					PrefsStore.getInstance().putString("ads_kaiping_end_time", StringUtils.nullToEmpty(ver.getAds_kaiping_end_time()));
					
					PrefsStore.getInstance().putInt("home_ads_ver", home_ads_ver);
				} catch (Exception e) {
				}				
			} 			
		});
	}	
	
	/**
	 * Runs task 10 with this fixed alias, which doTask later passes to updatePoint as the
	 * operation name.
	 */
	public static void rewardDailyTask(final UserEntity user) {
		String task_name = "日常任务-分享儿歌、动画等";
		doTask(user, task_name, 10);
	}
	
	/**
	 * Posts the user's uid, password and task id. Only a reply with retcode "0" and non-null data
	 * leads to updatePoint, with oper_point "40". A null user, or any exception before the request
	 * is sent, is swallowed.
	 */
	private static void doTask(final UserEntity user, final String alias, final int tid) {
		try {
			Map<String, Object> pdata = new HashMap<>();
			
			pdata.put("uid", user.getUid());
			pdata.put("password", user.getPassword());		
			pdata.put("tid", tid);
			
	        Gson gson = new GsonBuilder().create();
	        String data=gson.toJson(pdata);				
			
	        data = StringUtils.encrypt(data);	        
	        
			HttpRequest httpRequest;
			httpRequest = new HttpRequest.HttpRequestBuilder()
					.url("https://a.kidsongs.example/")
					.path("app/task/do_task")
					.param("data", data)
					.build();
			httpRequest.post(new HttpCallback() {
				
				@Override
				public void onResponse(Object object) {
					String response = (String) object;
					handleResponse(response);
				}
				
				public void handleResponse(String json) {
					json = StringUtils.decodeData(json);
					GsonResult result = JsonParser.fromJson(json, GsonResult.class);	
					if (result != null) {
						if ("0".equals(result.getRetcode())) {
							if (result.getData() != null) {
								updatePoint(user, alias, "40");
							}
						}
					}
				} 			
			});
		} catch (Exception e) {
		}			
	}	
	
	/**
	 * Only a retcode "0" reply with data and a non-empty point acts. That point is set on the same
	 * user object the caller passed, followed by updateAll, so a blank value never overwrites the
	 * local point.
	 */
	public static void updatePoint(final UserEntity user, final String alias, String oper_point) {
		try {
			Map<String, Object> pdata = new HashMap<>();
			
			pdata.put("uid", user.getUid());
			pdata.put("password", user.getPassword());		
			pdata.put("oper", alias);
			pdata.put("oper_point", oper_point);
			pdata.put("oper_app", "3481");
			
	        Gson gson = new GsonBuilder().create();
	        String data=gson.toJson(pdata);				
			
	        data = StringUtils.encrypt(data);	        
	        
			HttpRequest httpRequest;
			httpRequest = new HttpRequest.HttpRequestBuilder()
					.url("https://a.kidsongs.example/")
					.path("user/update_point/")
					.param("data", data)
					.build();
			httpRequest.post(new HttpCallback() {
				
				@Override
				public void onResponse(Object object) {
					String response = (String) object;
					handleResponse(response);
				}
				
				public void handleResponse(String json) {
					json = StringUtils.decodeData(json);
					GsonResult result = JsonParser.fromJson(json, GsonResult.class);	
					if (result != null) {
						if ("0".equals(result.getRetcode()) && result.getData() != null) {
							String point = result.getData().getPoint();
							if (point != null && point.length() > 0) {
								user.setPoint(point);
								user.updateAll();
							}							
						}
					}
				} 			
			});
		} catch (Exception e) {
		}		
	}	
	
	/**
	 * Does nothing without a current user. On success, the user object and t from the reply go to
	 * updateUserInfo, which posts a recalculated vip level.
	 */
	public static void syncUserInfo() {
		UserEntity user = DownloadUtils.getCurrentUser();
		if (user == null) return;
		
		try {
			Map<String, Object> pdata = new HashMap<>();
			pdata.put("uid", user.getUid());
			pdata.put("password", user.getPassword());
			
	        Gson gson = new GsonBuilder().create();
	        String data = gson.toJson(pdata);				
	        data = StringUtils.encrypt(data);	        
	        
			HttpRequest httpRequest;
			httpRequest = new HttpRequest.HttpRequestBuilder()
					.url("https://a.kidsongs.example/")
					.path("user/get_userinfo/")
					.param("data", data)
					.build();
			httpRequest.post(new HttpCallback() {
				
				@Override
				public void onResponse(Object object) {
					String response = (String) object;
					handleResponse(response);
				}
				
				public void handleResponse(String json) {
					json = StringUtils.decodeData(json);
					GsonResult result = JsonParser.fromJson(json, GsonResult.class);	
					if (result != null) {
						if ("0".equals(result.getRetcode())) {
							DataResult data = result.getData();
							if (data != null) {
								updateUserInfo(data.getUser(), data.getT());
							}
						}
					}
				} 			
			});
		} catch (Exception e) {
		}		
	}	
	
	/**
	 * Works on the user object from the server's reply rather than the local one, and compares its
	 * vip_time2 with t.
	 */
	private static void updateUserInfo(final UserEntity user, String t) {
		try {
			Map<String, Object> pdata = new HashMap<>();
			
			pdata.put("uid", user.getUid());
			pdata.put("password", user.getPassword());		
			pdata.put("appname", "3481");
			
			int vip = StringUtils.toInt(user.getVip());
			int now = StringUtils.toInt(t);
			int endtime = StringUtils.toInt(user.getVip_time2());
			// derive the vip level from the remaining time: over a year is 2, any time left is 1
			if (vip != 2) {
				// Example: endtime 40,000,000 and now 0 give 40,000,000 > 31,536,000, so vip
				// becomes 2; a difference of 86,400 gives 1; zero or negative gives 0. A vip
				// already at 2 is never lowered.
				int overkey = endtime - now;
				if (overkey > 31536000) {
					vip = 2;
				}
				else if (overkey > 0) {
					vip = 1;
				} else {
					vip = 0;
				}
			}
			pdata.put("vip", vip);
			
	        Gson gson = new GsonBuilder().create();
	        String data=gson.toJson(pdata);				
			
	        data = StringUtils.encrypt(data);	        
	        
			HttpRequest httpRequest;
			httpRequest = new HttpRequest.HttpRequestBuilder()
					.url("https://a.kidsongs.example/")
					.path("user/update_userinfo/")
					.param("data", data)
					.build();
			httpRequest.post(new HttpCallback() {
				
				@Override
				public void onResponse(Object object) {
					String response = (String) object;
					handleResponse(response);
				}
				
				// Only a retcode "0" with data acts on the reply; the data is read before that
				// check but otherwise left unused.
				public void handleResponse(String json) {
					json = StringUtils.decodeData(json);
					GsonResult result = JsonParser.fromJson(json, GsonResult.class);	
					if (result != null) {
						DataResult data = result.getData();						
						if ("0".equals(result.getRetcode())) {
							if (data != null) {
								UserEntity newuser = data.getUser();
								newuser.updateAll();
								StringUtils.saveUid(newuser.getUid(), "");	
							}
						}
					}
				} 			
			});
		} catch (Exception e) {
		}		
	}		
}
