package com.drabedex.module.common.util;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/** What the first screen needs before anything else: the router. */
public class AppInitializer {

    public static void init() {
        ARouter.init((Application) AppUtils.getContext());
    }
}
