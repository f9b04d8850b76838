// Stand-in for ARouter (com.alibaba:arouter-api), whose route discovery needs its Gradle plugin or
// the APK's dex files. This one finds the routes at run time: each activity the manifest declares
// is loaded and its @Route path read. Activities start from the application context, so in a new
// task. inject(target) runs the target's <Class>$$ARouter$$Autowired.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();

    private Application application;
    private Map<String, Class<?>> routes;

    private ARouter() {
    }

    public static void init(Application application) {
        synchronized (INSTANCE) {
            INSTANCE.application = application;
            INSTANCE.routes = null;
        }
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public void inject(Object target) {
        Class<?> injector;
        try {
            injector = Class.forName(target.getClass().getName() + "$$ARouter$$Autowired");
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            ((ISyringe) injector.newInstance()).inject(target);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + injector.getName(), e);
        }
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** The provider of a service; nothing in the app provides one, so always null. */
    public <T> T navigation(Class<? extends T> service) {
        return null;
    }

    /** Starts the activity whose @Route carries the postcard's path; logs when there is none. */
    public void navigation(Postcard postcard) {
        Context context = application;
        if (context == null) {
            Log.e(TAG, "ARouter.init was not called; cannot open " + postcard.getPath());
            return;
        }
        Class<?> destination = findRoutes(context).get(postcard.getPath());
        if (destination == null) {
            Log.w(TAG, "No activity has the route " + postcard.getPath());
            return;
        }
        Intent intent = new Intent(context, destination);
        intent.putExtras(postcard.getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private synchronized Map<String, Class<?>> findRoutes(Context context) {
        if (routes != null) {
            return routes;
        }
        Map<String, Class<?>> found = new HashMap<>();
        ActivityInfo[] activities = null;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot read the manifest's activities", e);
        }
        if (activities != null) {
            for (ActivityInfo activity : activities) {
                try {
                    Class<?> type = Class.forName(activity.name, false, context.getClassLoader());
                    Route route = type.getAnnotation(Route.class);
                    if (route != null) {
                        found.put(route.path(), type);
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    Log.w(TAG, "Activity " + activity.name + " cannot be loaded: " + e);
                }
            }
        }
        routes = found;
        return found;
    }
}
