/*
 * Loads the two VIP song lists, catids 2212 and 2213, under parent 2211, going to the network only
 * when needed. It downloads when the server list version exceeds the value stored under
 * "home_vip_list_ver" plus the category field. It also downloads when either cached list is empty.
 * Downloaded categories replace their database rows, and the two known catids fill the first and
 * second lists of a SongBundle. Every error path falls back to the cached rows, which are reported
 * only when both lists are non-empty.
 */
package com.drabedex.module.like.repository.impl;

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
import com.drabedex.module.like.repository.ListRepository;
import com.drabedex.module.like.repository.model.SongBundle;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class VipListRepository implements ListRepository {

    /**
     * Used both in the version key and as the category column value, for saving and for querying.
     */
    private int category = 1;

    @Override
    public void load(ListCallback callback) {
        new HttpRequest.HttpRequestBuilder()
                .baseUrl("https://content.example/api/")
                .path("ver/2211")
                .build().enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((String) result);
                    }

                    public void parseResponse(String response) {
                        final int version = PrefsStore.getInstance().getInt("home_vip_list_ver" + category, 0);
                        try {
                            ClientVersion clientVersion = JsonParser.parse(StringUtils.normalize(response),
                                    ClientVersion.class);
                            final int list_ver = StringUtils.toInt(clientVersion.getList_ver());
                            // Example: stored 4, server 4, both lists cached reads the cache; the
                            // same versions with no 2213 rows download again. Each queryByCatId
                            // call is a separate database query.
                            if ((list_ver != 0 && list_ver > version)
                                    || (version == 0 && list_ver == 0)
                                    || queryByCatId(2212) == null
                                    || queryByCatId(2212).size() == 0
                                    || queryByCatId(2213) == null
                                    || queryByCatId(2213).size() == 0
                                    ) {
                                fetchVipLists(callback, list_ver);
                            } else {
                                deliverCached(callback);
                            }
                        } catch (Exception e) {
                            // Unlike the other sources, a malformed version response falls back to
                            // the cache instead of reporting a failure.
                            deliverCached(callback);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        deliverCached(callback);
                    }

                    @Override
                    public void onFailure(String message) {
                        deliverCached(callback);
                    }
                });
    }

    private void fetchVipLists(final ListCallback callback, final int list_ver) {
        new HttpRequest.HttpRequestBuilder()
                .baseUrl("https://content.example/api/")
                .path("lists/2211?t=" + list_ver)
                .build().enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((String) result);
                    }

                    public void parseResponse(String response) {
                        try {
                            SongBundle localSongs = new SongBundle();
                            response = "{\"data\":" + StringUtils.normalize(response) + "}";
                            List<AgeEntity> categoryList = JsonParser.parse(response,
                                    AgeEntityParser.class).getData();
                            // Categories other than 2212 and 2213 are still saved, but they are
                            // not placed in the bundle.
                            if (categoryList != null && categoryList.size() > 0) {
                                for (AgeEntity catSong : categoryList) {
                                    List<SongEntity> songList = catSong.getCat_contents();
                                    List<SongEntity> songs = storeSongs(catSong, songList, catSong.getCatid());
                                    if (catSong.getCatid() == 2212) {
                                        localSongs.setFirstList(songs);
                                    }
                                    if (catSong.getCatid() == 2213) {
                                        localSongs.setSecondList(songs);
                                    }
                                }
                            }

                            // Written even when the response held no categories. In that case
                            // onSuccess receives a bundle whose two lists were never set.
                            PrefsStore.getInstance().putInt(AppUtils.getCategoryKey(2211), 1);
                            PrefsStore.getInstance().putInt("home_vip_list_ver" + category, list_ver);

                            callback.onSuccess(localSongs);
                        } catch (Exception e) {
                            deliverCached(callback);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        deliverCached(callback);
                    }

                    @Override
                    public void onFailure(String message) {
                        deliverCached(callback);
                    }
                });
    }

    /**
     * Both lists must be non-empty. One missing list yields onEmpty, even if the other list has
     * rows.
     */
    private void deliverCached(ListCallback callback) {
        List<SongEntity> firstList = queryByCatId(2212);
        List<SongEntity> secondList = queryByCatId(2213);
        if (firstList == null || firstList.size() == 0 || secondList == null || secondList.size() == 0) {
            callback.onEmpty();
        } else {
            SongBundle localSongs = new SongBundle();
            localSongs.setSecondList(secondList);
            localSongs.setFirstList(firstList);
            callback.onSuccess(localSongs);
        }
    }

    /**
     * A null or empty song list deletes nothing and just returns the rows already stored for that
     * catid.
     */
    private List<SongEntity> storeSongs(AgeEntity catSong, List<SongEntity> songList, int catid) {
        List<SongEntity> localSongs = new ArrayList<>();
        int size = songList == null ? 0 : songList.size();
        if (songList != null && size > 0) {
            for (SongEntity song : songList) {
                song.setCatid(catid);
                song.setMd5(StringUtils.md5(song.getPlayurl()));
                song.setCategory(category);
                localSongs.add(song);
            }

            DataSupport.deleteAll(SongEntity.class, "catid = ?", catid + "");
            DataSupport.saveAll(localSongs);
        }
        // Re-reading the rows means the returned list follows the database order, star and then
        // conid descending, not the response order.
        return queryByCatId(catid);
    }

    private List<SongEntity> queryByCatId(int catid) {
        return DataSupport.where("category = ? and catid = ?", String.valueOf(category), catid + "")
                .order("star desc, conid desc").find(SongEntity.class);
    }
}
