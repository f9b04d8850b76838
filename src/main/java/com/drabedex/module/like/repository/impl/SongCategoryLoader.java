/*
 * Loads the songs for one item id, refreshing them from the server only when its list version has
 * advanced. The version is compared with the one stored under "video_list_ver" plus the id. A
 * download saves every returned category and reports the songs of the last one. Every network
 * error, parse error and empty response falls back to the local rows whose catid equals the item
 * id. An empty local result is reported through onEmpty.
 */
package com.drabedex.module.like.repository.impl;

import android.util.Log;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.AgeEntityParser;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.like.repository.CategoryLoader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SongCategoryLoader implements CategoryLoader {

    @Override
    public void loadCategories(int itemId, CategoryLoaderCallback callback) {
        new HttpRequest.HttpRequestBuilder()
                .baseUrl("https://content.example/api/")
                .path("ver/" + String.valueOf(itemId))
                .build().enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((String) result);
                    }
                    public void parseResponse(String response) {
                        // list_ver stays 0 if the version response cannot be parsed. With no
                        // stored version that still triggers a download; otherwise the local rows
                        // are used.
                        int version = PrefsStore.getInstance().getInt("video_list_ver" + String.valueOf(itemId), 0);
                        int list_ver = 0;
                        try {
                            ClientVersion clientVersion = JsonParser.parse(StringUtils.normalize(response),
                                    ClientVersion.class);
                            list_ver = StringUtils.toInt(clientVersion.getList_ver());
                        } catch (Exception ignored) {
                        }
                        Log.e("============", version + "==list_ver_server==" + list_ver);
                        // Example: stored 3, server 4 downloads; stored 4, server 4 reads local
                        // rows; stored 0, server 0 downloads.
                        if ((list_ver != 0 && list_ver > version)
                                || (version == 0 && list_ver == 0) ) {
                            fetchCategories(itemId, callback, list_ver);
                        } else {
                            loadLocal(itemId, callback);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failed version check is not surfaced as an error; cached rows, or
                        // onEmpty, are delivered instead.
                        loadLocal(itemId, callback);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadLocal(itemId, callback);
                    }
                });
    }

    private void fetchCategories(int itemId, CategoryLoaderCallback callback, int list_ver) {
        new HttpRequest.HttpRequestBuilder()
                .baseUrl("https://content.example/api/")
                .path("lists/" + String.valueOf(itemId) + "?t=" + list_ver)
                .build().enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((String) result);
                    }

                    public void parseResponse(String response) {
                        // Overwritten on each loop pass, so the callback receives only the songs
                        // of the last category in the response.
                        List<SongEntity> localSongs = null;
                        try {
                            response = "{\"data\":" + StringUtils.normalize(response) + "}";
                            List<AgeEntity> categoryList = JsonParser.parse(response,
                                    AgeEntityParser.class).getData();
                            if (categoryList != null && categoryList.size() > 0) {
                                for (AgeEntity catSong : categoryList) {
                                    // Rewritten for every category, so the stored picture URL ends
                                    // up being the last category's catpic.
                                    PrefsStore.getInstance()
                                            .putString("age_list_url_" + String.valueOf(itemId)
                                                    , catSong.getCatpic());
                                    localSongs = saveAndQuery(catSong.getCat_contents(), catSong.getCatid(), catSong.getCatname());
                                }
                                // A server version of 0 is stored as 1. Example: after a first
                                // download with server version 0, the next check compares 0 with
                                // stored 1, matches neither condition, and reads local rows
                                // instead of downloading again.
                                PrefsStore.getInstance().putInt("video_list_ver" + String.valueOf(itemId),
                                        list_ver == 0 ? 1 : list_ver);
                                PrefsStore.getInstance()
                                        .putInt(AppUtils.getCategoryKey(itemId), 1);
                                callback.onSuccess(localSongs);
                            } else {
                                // An empty category list leaves the version and loaded flag
                                // unchanged, so the next call checks the server again.
                                loadLocal(itemId, callback);
                            }
                        } catch (Exception e) {
                            loadLocal(itemId, callback);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        loadLocal(itemId, callback);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.e("====", "====1====");
                        loadLocal(itemId, callback);
                    }
                });
    }

    /**
     * Reads only rows whose catid equals the item id. onSuccess receives them in star-descending,
     * then conid-descending order.
     */
    private void loadLocal(int itemId, CategoryLoaderCallback callback) {
        List<SongEntity> localSongs = queryByCatId(itemId);
        if (localSongs == null || localSongs.size() == 0) {
            Log.e("====","====14====");
            callback.onEmpty();
        } else {
            Log.e("====","====12====");
            callback.onSuccess(localSongs);
        }
    }

    /**
     * Stamps each song with the category id, the category's song count, its name and an MD5 of its
     * play URL. Unlike the other stores, this one deletes the category's rows even when the new
     * list is empty or null, which clears that category. It returns the rows re-read from the
     * database.
     */
    private List<SongEntity> saveAndQuery(List<SongEntity> songList, int catid, String catname) {
        List<SongEntity> localSongs = new ArrayList<>();
        int catSize = 0;
        if (songList != null && songList.size() > 0) {
            catSize = songList.size();
            for (SongEntity song : songList) {
                song.setCatid(catid);
                song.setCatCount(catSize);
                song.setCatName(catname);
                song.setMd5(StringUtils.md5(song.getPlayurl()));
                localSongs.add(song);
            }
        }

        DataSupport.deleteAll(SongEntity.class, "catid = ?", catid + "");
        DataSupport.saveAll(localSongs);

        return queryByCatId(catid);
    }

    private List<SongEntity> queryByCatId(int catid) {
        // Filters on catid only, with no category column, so rows saved under any category value
        // match.
        return DataSupport.where("catid = ?", String.valueOf(catid))
                .order("star desc, conid desc").find(SongEntity.class);
    }
}
