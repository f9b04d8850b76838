/*
 * Shows the me tab's header and routes its rows. onResume calls refresh each time the tab comes
 * back; refresh reads the current user from DownloadUtils, updates the static isLoggedIn flag and
 * redraws the name and avatar. onClick lets the report and feedback rows through for anyone. For
 * each other row it checks the current user afresh, and a null user is sent to the login route.
 */
package com.drabedex.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.android.songsbedtimestory.IdeaActivity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.me.taskCenter.TaskCenterActivity;

/**
 * The me tab: the current user's avatar and nickname (or the login entry) and the me module's
 * screens. Screens that need a user send a logged-out user to login instead.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True exactly while a user is stored on the device as the current user.
     */
    public static boolean isLoggedIn;

    /**
     * Found in onCreateView and used by refresh, so refresh can run only after the view has been
     * created.
     */
    ImageView avatarImage;
    TextView nameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        avatarImage = view.findViewById(R.id.iv_me_avatar);
        nameText = view.findViewById(R.id.tv_me_name);
        int[] rows = {R.id.ll_me_user, R.id.tv_me_task_center, R.id.tv_me_my_works, R.id.tv_me_remove_ads,
                R.id.tv_me_report, R.id.tv_me_feedback};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    void refresh() {
        UserEntity user = DownloadUtils.getCurrentUser();
        isLoggedIn = user != null;
        // The avatar is reset to the placeholder first, so a logged-out header, or a user without
        // an avatar, never keeps a previous user's image.
        avatarImage.setImageResource(R.drawable.ic_sign_in);
        if (user == null) {
            nameText.setText(R.string.me_login);
            return;
        }
        // The nickname is preferred, with the mobile number used when the nickname is empty.
        nameText.setText(StringUtils.isEmpty(user.getBaby_nikename()) ? user.getMobile() : user.getBaby_nikename());
        if (!StringUtils.isEmpty(user.getAvater())) {
            // The stored AVATER_UPDATE value goes into the URL as t, so the URL changes whenever
            // that value changes; an avatar "…/a.jpg" with value "5" loads "…/a.jpg?t=5".
            String version = PrefsStore.getInstance().getString("AVATER_UPDATE");
            ImageLoader.loadImage(context, user.getAvater() + "?t=" + version, avatarImage, R.drawable.ic_sign_in);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Report and feedback are checked before the user check, so they open while logged out.
        // Every branch after that needs a user, and an id matching no branch does nothing.
        if (id == R.id.tv_me_report) {
            startActivity(new Intent(context, ReporAppActivity.class));
        } else if (id == R.id.tv_me_feedback) {
            startActivity(new Intent(context, IdeaActivity.class));
        } else if (DownloadUtils.getCurrentUser() == null) {
            ARouter.getInstance().build("/userCenter/login").navigation();
        } else if (id == R.id.ll_me_user) {
            ARouter.getInstance().build("/userCenter/userinfo").navigation();
        } else if (id == R.id.tv_me_task_center) {
            startActivity(new Intent(context, TaskCenterActivity.class));
        } else if (id == R.id.tv_me_my_works) {
            ARouter.getInstance().build("/work/main").navigation();
        } else if (id == R.id.tv_me_remove_ads) {
            ARouter.getInstance().build("/me/removeads").navigation();
        }
    }
}
