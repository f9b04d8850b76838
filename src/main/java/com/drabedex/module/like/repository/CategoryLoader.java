package com.drabedex.module.like.repository;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

/**
 * Loads the songs of one category and reports them through CategoryLoaderCallback.
 */
public interface CategoryLoader {

    void loadCategories(int itemId, CategoryLoaderCallback callback);

    /**
     * Receives the category's songs, or onEmpty when none are available.
     */
    interface CategoryLoaderCallback {

        void onSuccess(List<SongEntity> songs);

        void onEmpty();
    }
}
