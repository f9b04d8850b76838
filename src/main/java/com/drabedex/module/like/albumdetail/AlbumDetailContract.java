package com.drabedex.module.like.albumdetail;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

/**
 * Pairs the album screen with the presenter that loads one category's songs.
 */
public interface AlbumDetailContract {

    interface Presenter {
        void loadSongs(int catId);
    }

    interface View extends BasePresenter<Presenter> {

        void showSongs(List<SongEntity> songs);

        void showLoadFailed();

        void hideLoading();
    }
}
