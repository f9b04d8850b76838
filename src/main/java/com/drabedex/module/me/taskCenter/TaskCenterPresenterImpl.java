/*
 * Sends the task centre's three requests to the user server: task list, daily sign-in and reward
 * claim. Each answer is reported to the view. Every request goes through the private post helper,
 * which shows the view's loading state before sending and hides it on the answer if start set
 * showLoading true. The view gets a task list or null, or else a user with code "0" or null with
 * code "1".
 */
package com.drabedex.module.me.taskCenter;

import android.content.Context;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.me.data.AccountRequest;
import com.drabedex.module.me.data.model.TaskItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Task centre requests to the user server. The view gets its presenter in the constructor, so the
 * activity can use it right after creating it.
 */
public class TaskCenterPresenterImpl implements TaskCenterContract.TaskCenterPresenter {

    private final TaskCenterContract.TaskCenterView view;
    /**
     * Stays false until start sets it, so requests sent before start show no loading state.
     */
    private boolean showLoading;

    public TaskCenterPresenterImpl(Context context, TaskCenterContract.TaskCenterView view) {
        this.view = view;
        // Hands the view its presenter at once, so the view can call it before start.
        this.view.setPresenter(this);
    }

    /**
     * showLoading: whether the view shows its loading state while a request runs.
     */
    public void start(boolean showLoading) {
        this.showLoading = showLoading;
        // onCreate is empty here, so start only records showLoading.
        onCreate();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void loadTasks(UserEntity user) {
        post("user/get_tasks/", AccountRequest.userParams(user), new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                // A null data object and a missing tasks array both count as failure.
                JSONArray tasks = data == null ? null : data.optJSONArray("tasks");
                // On any failure the view gets null rather than an empty list; an empty array from
                // the server gives an empty list.
                view.showTasks("0".equals(retcode) && tasks != null
                        ? Arrays.asList(JsonParser.fromJson(tasks.toString(), TaskItem[].class)) : null);
            }
        });
    }

    /**
     * Once a day; the answer's user carries the new sign_days and point.
     */
    @Override
    public void signIn(UserEntity user) {
        post("user/sign_in/", AccountRequest.userParams(user), new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                // On success the view gets the server's user object; the user passed in is left
                // unchanged.
                UserEntity signedUser = AccountRequest.user(data);
                if ("0".equals(retcode) && signedUser != null) {
                    view.onSignResult(signedUser, "0", message);
                } else {
                    view.onSignResult(null, "1", message);
                }
            }
        });
    }

    /**
     * Adds points for a task through user/update_point/, with the fields ServerClient.updatePoint
     * sends; taskId is the operation's name.
     */
    @Override
    public void claimReward(final UserEntity user, String taskId, String points) {
        // Starts from the user's own fields and adds the operation's name, its points and the
        // fixed oper_app value.
        Map<String, Object> params = AccountRequest.userParams(user);
        params.put("oper", taskId);
        params.put("oper_point", points);
        params.put("oper_app", "3481");
        post("user/update_point/", params, new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                // optString gives an empty string when point is missing, so such an answer falls
                // into the failure branch.
                String point = data == null ? "" : data.optString("point");
                if ("0".equals(retcode) && point.length() > 0) {
                    // Unlike signIn, the caller's user object is updated in place with the new
                    // point and then passed to the view.
                    user.setPoint(point);
                    view.onPointsResult(user, "0", message);
                } else {
                    view.onPointsResult(null, "1", message);
                }
            }
        });
    }

    private void post(String path, Map<String, Object> params, final AccountRequest.Callback callback) {
        if (showLoading) {
            view.showLoading();
        }
        AccountRequest.post(path, params, new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                if (showLoading) {
                    view.hideLoading();
                }
                // The loading state is hidden before the caller's callback runs, so the view's
                // handling of the answer sees it already hidden.
                callback.onAnswer(retcode, message, data);
            }
        });
    }
}
