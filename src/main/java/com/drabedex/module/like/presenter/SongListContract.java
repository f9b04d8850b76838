/*
 * Pairs a song-list presenter, which receives lifecycle calls through AppDelegate, with the view
 * it drives through loading, empty and category-list states.
 */
package com.drabedex.module.like.presenter;

import com.drabedex.module.common.base.AppDelegate;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.like.repository.model.SongCategory;

import java.util.List;

public interface SongListContract {

    interface SongListPresenter extends AppDelegate {
    }

    interface SongListView extends BasePresenter<SongListPresenter> {

        void showLoading();

        void showEmpty();

        void showCategories(List<SongCategory> categories);
    }
}
