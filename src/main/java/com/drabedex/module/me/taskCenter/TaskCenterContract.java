/*
 * Defines the two sides of the task screen. The view receives loading toggles, check-in and point
 * results (each carrying a user, code and message) and the task list. The presenter loads tasks,
 * performs the daily check-in and claims a task reward.
 */
package com.drabedex.module.me.taskCenter;

import com.drabedex.module.common.base.AppDelegate;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.me.data.model.TaskItem;

import java.util.List;

public interface TaskCenterContract {


    interface TaskCenterView extends BasePresenter<TaskCenterPresenter> {


        void showLoading();

        void hideLoading();

        void onSignResult(UserEntity user,String code,String message);

        void onPointsResult(UserEntity user,String code,String message);

        void showTasks(List<TaskItem> list);
    }

    interface TaskCenterPresenter  extends AppDelegate {

        void loadTasks(UserEntity user);

        void signIn(UserEntity user);

        void claimReward(UserEntity user,String taskId,String points);
    }
}
