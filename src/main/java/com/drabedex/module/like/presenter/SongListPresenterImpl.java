/*
 * Presents the cached song categories of parent 3490 and refreshes them from the network when
 * needed. The presenter registers itself with its view and checks a loaded flag in PrefsStore on
 * create. If the flag is set, it reads the database directly. Otherwise it asks
 * SongListNetworkSource to download the lists first. Whatever the network outcome, it then
 * rebuilds the category list from LitePal rows and hands it to the view.
 */
package com.drabedex.module.like.presenter;

import android.util.Log;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.like.repository.model.SongBundle;
import com.drabedex.module.like.repository.model.SongCategory;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SongListPresenterImpl implements SongListContract.SongListPresenter {

    private SongListContract.SongListView view;
    private SongListNetworkSource dataSource;

    private int listVersion = 0;

    /**
     * Registers itself with the view before creating its data source, so the view holds its
     * presenter from construction onward.
     */
    public SongListPresenterImpl(SongListContract.SongListView view) {
        this.view = view;
        this.view.setPresenter(this);
        this.dataSource = new SongListNetworkSource();
    }

    @Override
    public void onCreate() {
        loadIfNeeded();
    }

    /**
     * 强制刷新数据
     */
    public void refreshFromNetwork() {
        // Clearing both keys makes the version check see a stored 0, so any server version of 0 or
        // above triggers a download. If the download fails, the flag stays 0 and the next
        // loadIfNeeded retries.
        PrefsStore.getInstance().putInt(AppUtils.getCategoryKey(3490), 0);
        PrefsStore.getInstance().putInt("EGDQ_list_ver" + 3490, 0);

        dataSource.fetch(new SongListDataSource.SongListDataSourceCallback() {
            @Override
            public void onSuccess(SongBundle bundle, List<SongEntity> thirdList) {
                deliverCategories();
            }

            @Override
            public void onError(int code, String message) {
                // Cached rows are still delivered after showEmpty, so an offline device can show
                // earlier data.
                view.showEmpty();
                deliverCategories();
            }

            @Override
            public void onFailure(String message) {
                view.showEmpty();
                deliverCategories();
            }
        });
    }

    /**
     * 读取数据
     * 1、数据已存在本地时，读取本地数据
     * 2、否则从服务器更新数据，完成后读取本地数据
     */
    public void loadIfNeeded() {
        // This flag is set to 1 only after a successful list download.
        int update = PrefsStore.getInstance().getInt(AppUtils.getCategoryKey(3490), 0);
        Log.e("====app_update_data=", "=======MainVipPresenter==" + update);
        if (update == 1) {
            // 读取本地数据
            deliverCategories();
        } else {
            // 立即更新数据
            refreshFromNetwork();
        }
    }

    /**
     * Groups cached songs into categories. The first song seen for each catid, in
     * catStar-descending order, represents that category and sets its position and title. Example:
     * rows with catid 7, 7, 9 produce categories 7 and 9. Categories whose own query returns no
     * songs are dropped. showCategories is called even when the resulting list is empty.
     */
    private void deliverCategories() {
        view.showLoading();

        List<SongCategory> categories = new ArrayList<>();
        List<SongEntity> categoriesSource = queryByParentId(3490);
        if (categoriesSource != null) {
            List<Integer> cat = new ArrayList<>();
            List<SongEntity> songEntities = new ArrayList<>();
            for (SongEntity song : categoriesSource) {
                if (!cat.contains(song.getCatid())) {
                    cat.add(song.getCatid());
                    songEntities.add(song);
                }
            }
            AppUtils.saveCategories(songEntities);
            for (SongEntity song : songEntities) {
                List<SongEntity> list = queryByCatId(song.getCatid());
                if (list != null && list.size() > 0) {
                    SongCategory songCategory = new SongCategory();
                    songCategory.setTitle(song.getCatName());
                    songCategory.setList(list);
                    categories.add(songCategory);
                }
            }
        }
        view.showCategories(categories);
    }

    private List<SongEntity> queryByParentId(int parentid) {
        // The category value 1 matches the value SongListNetworkSource stamps on the songs it
        // saves.
        return DataSupport.where("category = ? and parentid = ?", String.valueOf(1), parentid + "")
                .order("catStar desc, conid desc").find(SongEntity.class);
    }

    private List<SongEntity> queryByCatId(int catid) {
        return DataSupport.where("category = ? and catid = ?", String.valueOf(1), catid + "")
                .order("star desc, conid desc").find(SongEntity.class);
    }
}
