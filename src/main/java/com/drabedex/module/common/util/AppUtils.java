package com.drabedex.module.common.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.drabedex.module.common.bean.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    /** The app's channel, the UMENG_CHANNEL meta-data. */
    public static String getChannel() {
        return ChannelUtils.getChannel(application);
    }

    public static String getChannelId() {
        return getChannel();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float dp2px(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    /** The prefs key that is 1 once a list's categories are stored on the device. */
    public static String getCategoryKey(int listId) {
        return "category_update_" + listId;
    }

    /** Keeps the ids of the home list's categories, in their order, under "categories". */
    public static void saveCategories(List<SongEntity> categories) {
        List<Integer> ids = new ArrayList<>();
        for (SongEntity category : categories) {
            ids.add(category.getCatid());
        }
        PrefsStore.getInstance().putIntList("categories", ids);
    }
}
