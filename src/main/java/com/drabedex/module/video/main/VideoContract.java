/*
 * Pairs the video screen with its presenter: the presenter loads songs by category id, and the
 * view hears load start, the songs and load end.
 */
package com.drabedex.module.video.main;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface VideoContract {

    interface View extends BasePresenter<Presenter> {
        void onLoadStart();

        void onLoadEnd();

        void showSongs(List<SongEntity> data);

        boolean isActive();
    }

    interface Presenter {
        void loadSongs(int catid);
    }
}
