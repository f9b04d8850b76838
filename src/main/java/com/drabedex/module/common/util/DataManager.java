package com.drabedex.module.common.util;

import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;

import org.litepal.crud.DataSupport;

import java.util.List;

/** The video player's view of the device's records kept by DownloadUtils. */
public class DataManager {

    public static UserEntity getUser() {
        return DownloadUtils.getCurrentUser();
    }

    /** A logged-in user whose vip level is above 0. */
    public static boolean isVipUser() {
        UserEntity user = getUser();
        return user != null && StringUtils.toInt(user.getVip()) > 0;
    }

    public static boolean isFavorite(SongEntity song) {
        return DownloadUtils.isCollected(StringUtils.md5(song.getPlayurl()));
    }

    public static void addFavorite(SongEntity song) {
        SongEntity favorite = DownloadUtils.copy(song, SongEntity.class);
        favorite.setMd5(StringUtils.md5(song.getPlayurl()));
        favorite.setCreateDate(TimeUtils.getCurrentTime());
        DownloadUtils.saveCollect(favorite);
    }

    public static void removeFavorite(SongEntity song) {
        DownloadUtils.deleteCollect(StringUtils.md5(song.getPlayurl()));
    }

    /** The favourites, the latest first. */
    public static List<FavoriteEntity> getFavorites() {
        return DataSupport.where().order("createDate desc").find(FavoriteEntity.class);
    }

    /** A category's stored songs, in the list's order. */
    public static List<SongEntity> getSongsByCategory(int catid) {
        return DataSupport.where("catid = ?", String.valueOf(catid)).order("star desc, conid desc")
                .find(SongEntity.class);
    }
}
