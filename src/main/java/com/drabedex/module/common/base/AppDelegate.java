package com.drabedex.module.common.base;

/**
 * A module's share of the application's lifecycle (loaded by DelegateLoader); the presenters
 * extend it too and implement only what they use.
 */
public interface AppDelegate {
    void onCreate();

    default void onTerminate() {
    }

    default void onLowMemory() {
    }

    default void onTrimMemory(int level) {
    }
}
