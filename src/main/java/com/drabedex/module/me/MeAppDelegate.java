package com.drabedex.module.me;

import com.drabedex.module.common.base.AppDelegate;
import com.drabedex.module.common.base.AppManager;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.me.main.DownloadFragment;
import com.drabedex.module.me.myworks.GalleryFragment;

/**
 * The me module's share of the application (declared in the manifest): it puts the module's tabs
 * into AppManager by place, one line a tab.
 */
public class MeAppDelegate implements AppDelegate {

    @Override
    public void onCreate() {
        MeFragment.isLoggedIn = DownloadUtils.getCurrentUser() != null;
        AppManager.getInstance().setFragment(1, new GalleryFragment());
        AppManager.getInstance().setFragment(2, new DownloadFragment());
        AppManager.getInstance().setFragment(3, new MeFragment());
    }
}
