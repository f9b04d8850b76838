package com.drabedex.module.common.util;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.google.gson.Gson;

import org.litepal.crud.DataSupport;

/**
 * The device's own records: the logged-in user, favourites (FavoriteEntity, by the md5 of the play
 * URL), downloads (DownSongEntity: status 1 downloading, 7 done) and the play history (SongEntity
 * rows of HISTORY_CATEGORY).
 */
public class DownloadUtils {

    /** The category of the play history's rows; the lists' rows have others. */
    public static final int HISTORY_CATEGORY = -1;

    private static final Gson GSON = new Gson();

    /** The logged-in user stored on the device, or null. */
    public static UserEntity getCurrentUser() {
        return DataSupport.findFirst(UserEntity.class);
    }

    public static UserEntity getUser() {
        return getCurrentUser();
    }

    /** Whether a finished download has this md5, or a play URL ending in this file name. */
    public static boolean isDownloaded(String key) {
        return DataSupport.where("status = 7 and (md5 = ? or playurl like ?)", key, "%/" + key)
                .findFirst(DownSongEntity.class) != null;
    }

    /** Whether a download (finished or not) has this md5. */
    public static boolean exists(String md5) {
        return DataSupport.where("md5 = ?", md5).findFirst(DownSongEntity.class) != null;
    }

    public static DownSongEntity toDownSongEntity(SongEntity song) {
        return copy(song, DownSongEntity.class);
    }

    public static DownSongEntity toRecord(SongEntity song) {
        return toDownSongEntity(song);
    }

    public static boolean isCollected(String md5) {
        return DataSupport.where("md5 = ?", md5).findFirst(FavoriteEntity.class) != null;
    }

    public static void saveCollect(SongEntity song) {
        if (!isCollected(song.getMd5())) {
            copy(song, FavoriteEntity.class).save();
        }
    }

    public static void deleteCollect(String md5) {
        DataSupport.deleteAll(FavoriteEntity.class, "md5 = ?", md5);
    }

    /** Records a play: one history row per md5, its playHits adding up. */
    public static void insertEntity(SongEntity song) {
        SongEntity played = DataSupport.where("category = ? and md5 = ?",
                String.valueOf(HISTORY_CATEGORY), song.getMd5()).findFirst(SongEntity.class);
        SongEntity record = copy(song, SongEntity.class);
        record.setCategory(HISTORY_CATEGORY);
        if (played != null) {
            record.setPlayHits(played.getPlayHits() + song.getPlayHits());
            played.delete();
        }
        record.save();
    }

    /** A new unsaved row of the given kind with the song's fields. */
    static <T extends SongEntity> T copy(SongEntity song, Class<T> type) {
        return GSON.fromJson(GSON.toJson(song), type);
    }
}
