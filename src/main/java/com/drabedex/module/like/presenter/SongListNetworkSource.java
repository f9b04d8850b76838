/*
 * Downloads the song lists for parent id 3490 in two requests, and only when the server reports a
 * newer list version. The first request reads the server's list version and compares it with the
 * one stored under "EGDQ_list_ver3490" in PrefsStore. The second request is sent only when the
 * server version is newer. It parses every category and replaces that category's rows in the
 * LitePal database. It then records the loaded flag and the new version. Callers are expected to
 * read the results from the database. When the lists are already current, the result arrives
 * through onFailure with an empty message.
 */
package com.drabedex.module.like.presenter;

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
import com.drabedex.module.like.repository.model.SongBundle;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SongListNetworkSource implements SongListDataSource {

    /**
     * Written into each saved song's category column; the presenter's queries filter on category
     * 1, so these values must match.
     */
    private int category = 1;

    /**
     * Runs asynchronously, and every outcome reaches the callback exactly once: success only after
     * the lists were fetched and stored, otherwise onError or onFailure.
     */
    public void fetch(final SongListDataSourceCallback callback) {
        new HttpRequest.HttpRequestBuilder()
                .baseUrl("https://content.example/api/")
                .path("ver/3490")
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((String) result);
                    }

                    public void parseResponse(String response) {
                        // Falls back to 0 when no version has been stored, which the check below
                        // treats as a first run.
                        final int version = PrefsStore.getInstance().getInt(
                                "EGDQ_list_ver" + 3490, 0);
                        try {
                            ClientVersion clientVersion = JsonParser.parse(StringUtils.normalize(response),
                                    ClientVersion.class);
                            int list_ver = StringUtils.toInt(clientVersion.getList_ver());
                            Log.e("====tag==", version + "==list_ver_server==" + list_ver);
                            // Example: stored 5, server 6 fetches; stored 6, server 6 does not;
                            // stored 0, server 0 fetches because nothing has been loaded yet;
                            // stored 5, server 0 does not fetch.
                            if ((list_ver != 0 && list_ver > version)
                                    || (version == 0 && list_ver == 0)) {
                                fetchLists(callback, list_ver);
                            } else {
                                // An up-to-date list is reported as a failure with an empty
                                // message. The presenter handles it by showing the empty state and
                                // then reading the cached rows.
                                callback.onFailure("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed version response, or a version string that
                            // StringUtils.toInt rejects, ends up here rather than in onError.
                            callback.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }

                    @Override
                    public void onFailure(String message) {
                        callback.onFailure(message);
                    }
                });
    }

    private void fetchLists(final SongListDataSourceCallback callback, final int list_ver) {
        // The server version is sent as the t query parameter, so a new version produces a
        // distinct URL.
        new HttpRequest.HttpRequestBuilder()
                .baseUrl("https://content.example/api/")
                .path("lists/3490" + "?t=" + list_ver)
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((String) result);
                    }

                    public void parseResponse(String response) {
                        try {
                            SongBundle bundle = new SongBundle();
                            // Wraps the raw body as the value of a data field, so that
                            // AgeEntityParser can expose it through getData.
                            response = "{\"data\":" + StringUtils.normalize(response) + "}";
                            List<AgeEntity> categoryList = JsonParser.parse(response,
                                    AgeEntityParser.class).getData();
                            // A null or empty category list stores nothing, yet the flags below
                            // are still written and success is reported.
                            if (categoryList != null && categoryList.size() > 0) {
                                for (AgeEntity catSong : categoryList) {
                                    List<SongEntity> songList = catSong.getCat_contents();
                                    storeSongs(catSong, songList);
                                }
                            }

                            // Both keys are written only after every category has been stored. An
                            // exception during storing skips them, so the next load fetches again.
                            PrefsStore.getInstance().putInt(AppUtils.getCategoryKey(3490), 1);
                            PrefsStore.getInstance().putInt("EGDQ_list_ver" + 3490, list_ver);

                            callback.onSuccess(bundle, bundle.getThirdList());
                        } catch (Exception e) {
                            callback.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }

                    @Override
                    public void onFailure(String message) {
                        callback.onFailure(message);
                    }
                });
    }

    /**
     * Stamps each song with its category's parent id, order, id, name and the fixed category, plus
     * an MD5 of its play URL. It then deletes the category's old rows and saves the new ones. A
     * null or empty song list leaves the existing rows untouched.
     */
    private void storeSongs(AgeEntity catSong, List<SongEntity> songList) {
        List<SongEntity> songs = new ArrayList<>();
        int size = songList == null ? 0 : songList.size();
        if (songList != null && size > 0) {
            for (SongEntity song : songList) {
                song.setParentid(catSong.getParentid());
                song.setCatStar(catSong.getOrders());
                song.setCatid(catSong.getCatid());
                song.setCatName(catSong.getCatname());
                song.setMd5(StringUtils.md5(song.getPlayurl()));
                song.setCategory(category);
                songs.add(song);
            }

            DataSupport.deleteAll(SongEntity.class, "catid = ?", catSong.getCatid() + "");
            DataSupport.saveAll(songs);
        }
    }

}
