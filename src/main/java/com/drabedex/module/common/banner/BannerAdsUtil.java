/*
 * Reads banner ad settings from delimited strings in PrefsStore under the keys "ads", "ads_2",
 * "ads_3" and "ads_qq", and copies what it finds into the public fields of one shared instance.
 * Each public method re-reads preferences and overwrites only the fields its matching branch
 * reaches. Values from an earlier call therefore stay when a later parse stops early. A stored
 * "ads_qq" equal to the app's version code turns the loaders and initBanner off. initBanner
 * combines the parsed ids with a network check and the current user's VIP state to decide whether
 * a banner may show.
 */
package com.drabedex.module.common.banner;

import android.util.Log;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.NetworkUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.TimeUtils;
import com.drabedex.module.common.util.VersionUtils;

/**
 *  BannerAdsUtil.getInstance().getAdsListType();
 *  BannerAdsUtil.getInstance().hasAdsConfig();
 *  BannerAdsUtil.getInstance().loadAdsInfo();
 *  BannerAdsUtil.getInstance().initBanner(2);
 */

public class BannerAdsUtil {

    private final String logTag = "====MyBannerAdsUtil==";

    /**
     * Set only by initBanner, from field 0 of the first "ads_3" entry; initBanner needs it above
     * 0.
     */
    public int showFlag = 0; //0不显示
    /**
     * Set by loadAdsInfo from field 3 of the enabling entry, and by initBanner from field 1 of the
     * first "ads_3" entry.
     */
    public int refreshInterval = 12;
    /**
     * Written by getAdsListType from the "ads" record, and by loadAdsInfo, which forces 4 on the
     * channel "8" path.
     */
    public int adsListType = 0;
    /**
     * Only loadAdsInfo's channel "8" path writes this; 1 and 2 are the values it acts on.
     */
    public int adsType = 0;
    /**
     * appId and the next four fields come from "ads_3" entries; the channel "8" path of
     * loadAdsInfo fills the other four but leaves appId as it was.
     */
    public String appId = "";
    public String adUnitId = "";
    public String adSourceName = "";
    public String adTitle = "";
    public String adExtra = "";
    /**
     * Filled from the "ads" record's segment 2 or from an enabled "ads_2" entry; initBanner also
     * copies them from the first "ads_2" entry.
     */
    public String fallbackAppId = "";
    public String fallbackAdId = "";
    /**
     * Written alongside the fallback ids by getAdsListType and hasAdsConfig.
     */
    public int showDuration = 12;

    /**
     * Holder class keeps construction lazy: the instance is built by class initialization on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final BannerAdsUtil instance = new BannerAdsUtil();
    }

    public static BannerAdsUtil getInstance()  {
        return InstanceHolder.instance;
    }

    /**
     * Returns false only when "ads_qq" parses to the current version code, e.g. stored "37" with
     * version code 37; an empty value, a mismatch or any exception counts as allowed.
     */
    public boolean isVersionAllowed() {
        try {
            String localVersion = PrefsStore.getInstance().getString("ads_qq");
            if (!StringUtils.isEmpty(localVersion) && StringUtils.toInt(localVersion) == VersionUtils.getVersionCode(AppUtils.getContext())) {
                return false;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return true;
    }

    /**
     * Reports whether any "ads_2" entry is enabled, writing the fallback fields on the way. The
     * channel "8" check on the "ads" record can only veto: a zero first field, or a zero first
     * field in the first entry of segment 2, returns false. Anything else falls through to the
     * "ads_2" scan.
     */
    public boolean hasAdsConfig() {
        if (!isVersionAllowed()) {
            return false;
        }
        if ("8".equals(AppUtils.getChannelId())) {
            String ads_info = PrefsStore.getInstance().getString("ads");
            if (!StringUtils.isEmpty(ads_info)) {

                String[] arr = ads_info.split("@");
                if (arr != null && arr.length >= 4) {
                    int isEnable = StringUtils.toInt(arr[0]);
                    if (isEnable == 0) {
                        return false;
                    }

                    String[] home = arr[2].split(";");
                    if (home != null && home.length >= 3) {
                        String[] home_even = home[0].split(",");
                        if (home_even != null && home_even.length >= 4) {
                            int isEnableHomeEven = StringUtils.toInt(home_even[0]);
                            if (isEnableHomeEven == 0) {
                                return false;
                            }

                        }
                    }
                }
            }
        }

        boolean hasData = false;
        String show_cjp_info = PrefsStore.getInstance().getString("ads_2");
        if (!StringUtils.isEmpty(show_cjp_info)) {
            String[] arr = show_cjp_info.split(";");
            if (arr.length >= 3) {
                // Entries need exactly four comma fields, and each enabled one overwrites the
                // fields, so the last enabled entry wins: "0,5,a,b;1,10,c,d;1,20,e,f" leaves
                // showDuration 20 and ids e and f. Fewer than three entries skips the scan and
                // returns false.
                for (int k = 0; k < arr.length; k++) {
                    String first = arr[k];
                    String[] arr_info = first.split(",");
                    if (arr_info.length == 4) {
                        int first_yn = StringUtils.toInt(arr_info[0]);
                        if (first_yn == 1) {
                            showDuration = StringUtils.toInt(arr_info[1]);
                            fallbackAppId = arr_info[2];
                            fallbackAdId = arr_info[3];

                            hasData = true;
                        }
                    }
                }

            }
        }

        return hasData;
    }

    /**
     * Picks the fallback ids and returns a source code. It returns 2 when the channel "8" "ads"
     * record is enabled in both its first field and the first entry of segment 2. Otherwise it
     * returns the index of the last enabled "ads_2" entry, or -1. It does not consult
     * isVersionAllowed.
     */
    public int getAdsListType() {

        Log.e("====tag==", "====getAdsListType==");

        if ("8".equals(AppUtils.getChannelId())) {
            String ads_info = PrefsStore.getInstance().getString("ads");
            if (StringUtils.isEmpty(ads_info) == false) {

                String[] all = ads_info.split("@");
                if (all != null && all.length >= 4) {
                    int ads_home_even_st = StringUtils.toInt(all[0]);
                    if (ads_home_even_st == 1) {
                        String ads_home_even_info = all[2];
                        String[] ret = ads_home_even_info.split(";");
                        if (ret != null && ret.length >= 3) {

                            String first = ret[0];
                            String[] first_arr = first.split(",");
                            if (first_arr != null && first_arr.length >= 4) {
                                int api1_st = StringUtils.toInt(first_arr[0]);
                                if (api1_st == 1) {
                                    // Trace: segment 2 "1,x,2,15;A1,B1;A2,B2" gives adsListType 2,
                                    // showDuration 15 and fallback ids A2 and B2; an adsListType
                                    // other than 1 or 2 keeps the previous ids.
                                    adsListType = StringUtils.toInt(first_arr[2]);
                                    showDuration = StringUtils.toInt(first_arr[3]);

                                    String second = ret[1];
                                    String third = ret[2];

                                    if (adsListType == 1) {
                                        String[] second_arr = second.split(",");
                                        if (second_arr != null && second_arr.length >= 2) {
                                            fallbackAppId = second_arr[0];
                                            fallbackAdId = second_arr[1];
                                        }
                                    } else if (adsListType == 2) {
                                        String[] third_arr = third.split(",");
                                        if (third_arr != null && third_arr.length >= 2) {
                                            fallbackAppId = third_arr[0];
                                            fallbackAdId = third_arr[1];
                                        }
                                    }

                                    // Returns 2 on this path whatever adsListType was parsed.
                                    return 2;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Same scan as in hasAdsConfig, also remembering the position of the last enabled entry.
        int index = -1;
        String show_cjp_info = PrefsStore.getInstance().getString("ads_2");
        if (!StringUtils.isEmpty(show_cjp_info)) {
            String[] arr = show_cjp_info.split(";");
            if (arr.length >= 3) {
                for (int k = 0; k < arr.length; k++) {
                    String first = arr[k];
                    String[] arr_info = first.split(",");
                    if (arr_info.length == 4) {
                        int first_yn = StringUtils.toInt(arr_info[0]);
                        if (first_yn == 1) {
                            showDuration = StringUtils.toInt(arr_info[1]);
                            fallbackAppId = arr_info[2];
                            fallbackAdId = arr_info[3];
                            index = k;
                        }
                    }
                }

            }
        }
        return index;
    }

    /**
     * Fills appId and the ad detail fields and reports whether an enabled record was found. The
     * channel "8" path reads segment 3 of "ads"; otherwise the "ads_3" record is used.
     */
    public boolean loadAdsInfo() {
        if (!isVersionAllowed()) {
            return false;
        }

        if ("8".equals(AppUtils.getChannelId())) {
            String ads_info = PrefsStore.getInstance().getString("ads");
            if (!StringUtils.isEmpty(ads_info)) {

                String[] all = ads_info.split("@");
                if (all != null && all.length >= 4) {
                    int ads_home_even_st = StringUtils.toInt(all[0]);
                    if (ads_home_even_st == 1) {
                        String ads_home_even_info = all[3];
                        String[] ret = ads_home_even_info.split(";");

                        if (ret != null && ret.length >= 2) {

                            String first = ret[0];
                            String[] first_arr = first.split(",");

                            if (first_arr != null && first_arr.length >= 4) {
                                int api1_st = StringUtils.toInt(first_arr[0]);
                                if (api1_st == 1) {
                                    // Both adsType 1 and 2 read fields 1 to 4 of the second entry;
                                    // field 0 is not taken, so appId keeps its old value. True is
                                    // returned even if that entry has fewer than five fields.
                                    adsListType = 4;
                                    adsType = StringUtils.toInt(first_arr[2]);
                                    refreshInterval = StringUtils.toInt(first_arr[3]);

                                    if (adsType == 1) {
                                        String[] second_arr = ret[1].split(",");
                                        if (second_arr != null && second_arr.length >= 5) {
                                            adUnitId = second_arr[1];
                                            adSourceName = second_arr[2];
                                            adTitle = second_arr[3];
                                            adExtra = second_arr[4];
                                        }
                                    } else if (adsType == 2) {
                                        String[] third_arr = ret[1].split(",");
                                        if (third_arr != null && third_arr.length >= 5) {
                                            adUnitId = third_arr[1];
                                            adSourceName = third_arr[2];
                                            adTitle = third_arr[3];
                                            adExtra = third_arr[4];
                                        }
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        boolean hasData = false;
        try {
            String ads_info = PrefsStore.getInstance().getString("ads_3");
            if (StringUtils.isEmpty(ads_info)) {
                return hasData;
            }
            String[] arr = ads_info.split(";");

            // "ads_3" needs at least four entries, because listType 4 reads the fourth.
            if (arr.length < 4) {
                return hasData;
            }
            String first = arr[0];
            String[] arr_first = first.split(",");

            int listType = -1;

            // Example: "1,x,4,30;...;...;A,U,S,T,E" sets adsListType 4 and refreshInterval 30, and
            // takes appId A through adExtra E from the fourth entry. listType 1 reads the second
            // entry instead, and 2 or 3 only set the type.
            if (arr_first.length >= 4 && StringUtils.toInt(arr_first[0]) == 1) {

                listType = StringUtils.toInt(arr_first[2]);
                adsListType = listType;
                refreshInterval = StringUtils.toInt(arr_first[3]);

                hasData = true;
            }

            // An enabled entry with a type of 0 or less still returns true, with no ids changed.
            if (hasData == false || listType <= 0) {
                return hasData;
            }
            if (listType == 4) {
                String last = arr[3];
                String[] arr_item = last.split(",");
                if (arr_item.length >= 5) {
                    appId = arr_item[0];
                    adUnitId = arr_item[1];
                    adSourceName = arr_item[2];
                    adTitle = arr_item[3];
                    adExtra = arr_item[4];
                }
            } else if (listType == 3) {

            } else if (listType == 2) {

            } else if (listType == 1) {

                String item_1 = arr[1];
                String[] arr_item = item_1.split(",");
                if (arr_item.length >= 5) {
                    appId = arr_item[0];
                    adUnitId = arr_item[1];
                    adSourceName = arr_item[2];
                    adTitle = arr_item[3];
                    adExtra = arr_item[4];
                }
            }

            return hasData;
        } catch (Exception e) {
            // An exception after the first entry was accepted still returns true.
            e.printStackTrace();
        }
        return hasData;
    }

    /**
     * Decides whether a banner may show; where is used only in log output. The order is: network
     * check, version gate, fallback ids from "ads_2", main ids from "ads_3", then the field and
     * VIP checks.
     */
    public boolean initBanner(int where) {

        if (!NetworkUtils.isNetworkAvailable()) {
            return false;
        }

        try {
            // Repeats the isVersionAllowed test inline, but an exception here silently skips the
            // rest of the parsing.
            String ads_qq = PrefsStore.getInstance().getString("ads_qq");
            if (!StringUtils.isEmpty(ads_qq)) {

                int version = StringUtils.toInt(ads_qq);
                int local = VersionUtils.getVersionCode(AppUtils.getContext());
                Log.e(logTag, version + "==local>=" + local);
                if (version == local) {
                    Log.e(logTag, "initBanner+++++: 5：");
                    return false;
                }
            }

            String ads_list = PrefsStore.getInstance().getString("ads_2");
            Log.e(logTag, "onCreatep: ads_list:" + ads_list);
            if (!StringUtils.isEmpty(ads_list)) {
                String[] ads_2_arr = ads_list.split(";");
                Log.e(logTag, "onCreatep: ads_2_arr:" + ads_2_arr);
                // Needs at least two "ads_2" entries. Only the first entry sets the fallback ids,
                // and only when it has exactly four fields and a first field of 1.
                if (ads_2_arr.length >= 2) {
                    String ads = ads_2_arr[0];
                    Log.e(logTag, "onCreatep: ads:" + ads);

                    String[] ads_arr = ads.split(",");
                    Log.e(logTag, "onCreatep: ads_arr:" + ads_arr);
                    if (ads_arr.length == 4) {
                        int isShow = StringUtils.toInt(ads_arr[0]);
                        Log.e(logTag, "onCreatep: isShow:" + isShow);
                        if (isShow == 1) {
                            String app_id2 = ads_arr[2];
                            String ads_id2 = ads_arr[3];
                            Log.e(logTag, "onCreatep: app_id2:" + app_id2 + ";ads_id2:" + ads_id2);
                            fallbackAppId = app_id2;
                            fallbackAdId = ads_id2;
                        }
                    }
                }
            }

            final String ads_info = PrefsStore.getInstance().getString("ads_3");
            Log.e(logTag, "onSuccessxx 4: " + ads_info);
            if (!StringUtils.isEmpty(ads_info)) {
                String[] arr = ads_info.split(";");
                if (arr != null && arr.length > 0 && "".equals(arr[0]) == false) {
                    String[] arr_info = arr[0].split(",");

                    // Unlike loadAdsInfo, this reads the first "ads_3" entry as show flag then
                    // interval, and takes appId through adExtra from the second entry. A short
                    // record throws and is swallowed below, leaving the earlier field values.
                    showFlag = StringUtils.toInt(arr_info[0]);
                    refreshInterval = StringUtils.toInt(arr_info[1]);

                    String[] arr_item = arr[1].split(",");
                    appId = arr_item[0];
                    adUnitId = arr_item[1];
                    adSourceName = arr_item[2];
                    adTitle = arr_item[3];
                    adExtra = arr_item[4];

                    Log.e(logTag, "initBanner++--+++--: " + where + ",上:" + showFlag + "," + appId + "," + adUnitId + ",arr_info[0]：" + arr_info[0]);
                }
            }

        } catch (Exception ignored) {
        }

        Log.e(logTag, "initBanner+++++--: " + where + ",内容:" + showFlag + "," + appId + "," + adUnitId);

        // Requires a positive showFlag and non-empty appId and adUnitId, which may be values left
        // from an earlier call when parsing failed.
        if (showFlag > 0 && StringUtils.length(appId) > 0 && StringUtils.length(adUnitId) > 0) {
            Log.e(logTag, "initBanner+++++: 1：" + where);
        } else {
            Log.e(logTag, "initBanner+++++: 4：" + where);
            return false;
        }

        if (shouldShowAds() == false) {
            Log.e(logTag, "initBanner+++++: 2：" + where);
            return false;
        }
        Log.e(logTag, "initBanner+++++: 3：" + where);

        return true;
    }

    /**
     * True when getCurrentUser returns null, or when the user's vip parses to 0 and vip_time, in
     * seconds, is earlier than now; e.g. vip "0" and vip_time 1000 gives true.
     */
    public boolean shouldShowAds() {
        UserEntity user = DownloadUtils.getCurrentUser();
        if (user != null) {
            return StringUtils.toInt(user.getVip()) == 0 && StringUtils.toInt(user.getVip_time()) < TimeUtils.currentTimeMillis() / 1000;
        }
        return true;
    }
}
