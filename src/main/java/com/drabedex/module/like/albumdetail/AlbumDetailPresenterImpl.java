/*
 * Sits between the album screen and SongCategoryLoader. The constructor registers itself with the
 * view through setPresenter, and loadSongs passes the category id to the loader. Either callback
 * hides the loading state before showing the songs or the failure.
 */
package com.drabedex.module.like.albumdetail;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.repository.CategoryLoader;
import com.drabedex.module.like.repository.impl.SongCategoryLoader;

import java.util.List;

/**
 * Loads one category through SongCategoryLoader and hands its songs to the album screen.
 */
public class AlbumDetailPresenterImpl implements AlbumDetailContract.Presenter {

    private AlbumDetailContract.View view;
    private CategoryLoader loader = new SongCategoryLoader();

    public AlbumDetailPresenterImpl(AlbumDetailContract.View view) {
        this.view = view;
        // Called from the constructor, so the view holds its presenter as soon as this object
        // exists.
        this.view.setPresenter(this);
    }

    @Override
    public void loadSongs(int catId) {
        loader.loadCategories(catId, new CategoryLoader.CategoryLoaderCallback() {
            @Override
            public void onSuccess(List<SongEntity> songs) {
                view.hideLoading();
                view.showSongs(songs);
            }

            @Override
            public void onEmpty() {
                view.hideLoading();
                view.showLoadFailed();
            }
        });
    }
}
