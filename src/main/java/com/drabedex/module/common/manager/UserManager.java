package com.drabedex.module.common.manager;

import android.content.Context;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.DownloadUtils;

/** The logged-in user, read from the device once the user has agreed to the terms. */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private Context context;
    private UserEntity user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.user = DownloadUtils.getCurrentUser();
    }
}
