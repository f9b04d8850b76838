/*
 * Pairs the work screen's view callbacks with its presenter: the presenter deletes or unfollows a
 * work by user id, token and work id, and the view gets the result code through onActionDone.
 */
package com.drabedex.module.me.myworks.edit;

import com.drabedex.module.common.base.AppDelegate;
import com.drabedex.module.common.base.BasePresenter;

public interface WorkContract {
    interface WorkView extends BasePresenter<WorkPresenter>{
        void showLoading();
        void hideLoading();

        void onActionDone(int action);
    }

    interface WorkPresenter extends AppDelegate{
        void deleteWork(String uid, String token, long wid);

        void cancelFollow(String uid, String token, long wid);

    }

}
