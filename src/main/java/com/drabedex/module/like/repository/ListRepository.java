/*
 * Loads a SongBundle asynchronously, reporting either the bundle or an empty result when nothing
 * is available.
 */
package com.drabedex.module.like.repository;

import com.drabedex.module.like.repository.model.SongBundle;

public interface ListRepository {

    void load(ListCallback callback);

    interface ListCallback {

        void onSuccess(SongBundle bundle);

        void onEmpty();
    }
}
