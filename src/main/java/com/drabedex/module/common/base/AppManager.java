package com.drabedex.module.common.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds MainActivity's five tabs (0 home, 1 the tab behind audio_lin, 2 the tab behind find_lin,
 * 3 me, 4 VIP), which the modules' delegates set by place, and the live screens for exit.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<BaseFragment> fragments = Arrays.asList(new BaseFragment[5]);
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public List<BaseFragment> getFragments() {
        return fragments;
    }

    public void setFragment(int index, BaseFragment fragment) {
        fragments.set(index, fragment);
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The screen opened last and still live, or null. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every tracked screen and the given one. */
    public void exit(Activity activity) {
        for (Activity tracked : new ArrayList<>(activities)) {
            tracked.finish();
        }
        activities.clear();
        activity.finish();
    }
}
