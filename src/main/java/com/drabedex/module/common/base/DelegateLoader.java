package com.drabedex.module.common.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Makes one instance of each class that the manifest declares as application meta-data whose
 * value is the given key: {@code <meta-data android:name="<class>" android:value="<key>"/>}.
 * Classes load in name order, through a constructor taking a Context or none.
 */
public class DelegateLoader {

    public static <T> List<T> load(Context context, Class<T> type, String key) {
        List<T> delegates = new ArrayList<>();
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DelegateLoader", "no application info", e);
        }
        if (metaData == null) {
            return delegates;
        }
        for (String name : new TreeSet<>(metaData.keySet())) {
            if (!key.equals(String.valueOf(metaData.get(name)))) {
                continue;
            }
            try {
                Class<?> delegateClass = Class.forName(name);
                Object delegate;
                try {
                    delegate = delegateClass.getConstructor(Context.class).newInstance(context);
                } catch (NoSuchMethodException e) {
                    delegate = delegateClass.newInstance();
                }
                delegates.add(type.cast(delegate));
            } catch (Exception e) {
                Log.e("DelegateLoader", "can't load " + name, e);
            }
        }
        return delegates;
    }
}
