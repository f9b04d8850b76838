/*
 * Sets up app-wide services when the process starts and forwards lifecycle callbacks to delegates
 * loaded by DelegateLoader. onCreate runs the logger, AppUtils, LitePal and PrefsStore setup first
 * and calls the delegates last, so they can rely on all of it; onTerminate and the memory
 * callbacks reuse the list built there.
 */
package com.drabedex.module.common.base;

import android.app.Application;
import android.content.Context;

import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.litepal.LitePal;

public class BaseApplication extends Application {
    /**
     * Set in onCreate to the running application.
     */
    private static BaseApplication instance;
    private List<AppDelegate> delegates;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.init("pattern").logLevel(LogLevel.FULL);

        AppUtils.init(this);

        LitePal.initialize(this);
        // Sets the AES key LitePal uses for encrypted fields, right after initialize.
        LitePal.aesKey("AES_KEY_PLACEHOLDER");

        initPreferences();

        delegates = DelegateLoader.load(this, AppDelegate.class, "com.drabedex.module.appDelegate");
        for (AppDelegate delegate : delegates) {
            delegate.onCreate();
        }
    }

    /**
     * Subclasses can override this to open a different preference file; the default file is named
     * after the package.
     */
    protected void initPreferences() {
        PrefsStore.init(getApplicationContext(), getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (AppDelegate delegate : delegates) {
            delegate.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (AppDelegate delegate : delegates) {
            delegate.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (AppDelegate delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }
}
