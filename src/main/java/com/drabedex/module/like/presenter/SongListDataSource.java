/*
 * Declares the callback a song-list source uses to report a parsed bundle, a server error code, or
 * a transport or parse failure.
 */
package com.drabedex.module.like.presenter;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.repository.model.SongBundle;

import java.util.List;

public interface SongListDataSource {

    interface SongListDataSourceCallback {
        void onSuccess(SongBundle bundle, List<SongEntity> thirdList);
        void onError(int code, String message);
        void onFailure(String message);
    }

}
