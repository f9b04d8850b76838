package com.drabedex.module.video.main;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.repository.CategoryLoader;
import com.drabedex.module.like.repository.impl.SongCategoryLoader;

import java.util.List;

/**
 * Loads one category's songs for the player, from the server or the stored rows; the loader
 * answers on the main thread.
 */
public class VideoPresenter implements VideoContract.Presenter {
    private final VideoContract.View view;
    private final CategoryLoader loader = new SongCategoryLoader();

    public VideoPresenter(VideoContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadSongs(int catid) {
        view.onLoadStart();
        loader.loadCategories(catid, new CategoryLoader.CategoryLoaderCallback() {
            @Override
            public void onSuccess(List<SongEntity> songs) {
                view.showSongs(songs);
                view.onLoadEnd();
            }

            @Override
            public void onEmpty() {
                view.onLoadEnd();
            }
        });
    }
}
