package com.drabedex.module.like;

import com.drabedex.module.common.base.AppDelegate;
import com.drabedex.module.common.base.AppManager;

/**
 * The like module's delegate (declared in the manifest): puts the home tab at slot 0 and the VIP
 * tab at slot 4 of the main screen.
 */
public class LikeAppDelegate implements AppDelegate {

    @Override
    public void onCreate() {
        AppManager.getInstance().setFragment(0, new AlbumListFragment());
        AppManager.getInstance().setFragment(4, new VipListFragment());
    }
}
