package com.drabedex.module.main.updateApp;

import android.content.Intent;
import android.os.Bundle;

import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.like.presenter.SongListDataSource;
import com.drabedex.module.like.presenter.SongListNetworkSource;
import com.drabedex.module.like.repository.model.SongBundle;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.main.R;

import java.util.List;

/**
 * First-launch data update: fills the local database with the home list, marks the local data
 * as present with a non-zero qbappdbver, then opens MainActivity. A failed update still opens
 * MainActivity and is tried again on the next launch.
 */
public class UpdateAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        new SongListNetworkSource().fetch(new SongListDataSource.SongListDataSourceCallback() {
            @Override
            public void onSuccess(SongBundle bundle, List<SongEntity> thirdList) {
                openMain();
            }

            @Override
            public void onError(int code, String message) {
                openMain();
            }

            @Override
            public void onFailure(String message) {
                openMain();
            }
        });
    }

    private void openMain() {
        // The loader sets the list's flag once every category is stored.
        if (PrefsStore.getInstance().getInt(AppUtils.getCategoryKey(3490), 0) == 1) {
            PrefsStore.getInstance().putInt("qbappdbver", 1);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
