package com.drabedex.module.me.myworks.edit;

import android.content.Context;

import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.me.data.AccountRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes one of the user's works or stops following one, on the user server. The view gets its
 * presenter in the constructor; success reaches onActionDone(1) (deleted) or onActionDone(2)
 * (unfollowed) on the main thread, a failure shows the server's message.
 */
public class WorkEditPresenter implements WorkContract.WorkPresenter {

    private final WorkContract.WorkView view;
    private boolean showLoading;

    public WorkEditPresenter(Context context, WorkContract.WorkView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * showLoading: whether the view shows its loading state while a request runs.
     */
    public void start(boolean showLoading) {
        this.showLoading = showLoading;
        onCreate();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void deleteWork(String uid, String token, long wid) {
        post("user/delete_work/", uid, token, wid, 1);
    }

    @Override
    public void cancelFollow(String uid, String token, long wid) {
        post("user/cancel_follow/", uid, token, wid, 2);
    }

    /** token is the user's password, which the server takes as the user's token. */
    private void post(String path, String uid, String token, long wid, final int action) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("password", token);
        params.put("wid", wid);
        if (showLoading) {
            view.showLoading();
        }
        AccountRequest.post(path, params, new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                if (showLoading) {
                    view.hideLoading();
                }
                if ("0".equals(retcode)) {
                    view.onActionDone(action);
                } else {
                    ToastUtils.show(message);
                }
            }
        });
    }
}
