/*
 * Runs a title search of the local SongEntity table on each edit of the search box and lists the
 * matching titles in a plain ListView. search rebuilds the songs field and the adapter's rows
 * together, one row per distinct conid, so a clicked row's position indexes songs directly. play
 * keeps only the results whose playurl kind matches the tapped song. It routes audio to the music
 * player and everything else to the video player, each with that filtered list in a bundle.
 */
package com.drabedex.module.main.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.main.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * Searches the songs stored on the device by title and plays a result with the results of its
 * kind (audio or video) as the play list.
 */
public class SearchActivity extends BaseActivity {
    private TextView emptyText;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter's rows: index i of each is the same song.
     */
    private List<SongEntity> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EditText searchEdit = findViewById(R.id.et_search);
        emptyText = findViewById(R.id.tv_search_empty);
        ListView listView = findViewById(R.id.lv_search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a box holding only spaces counts as empty and clears the results.
                search(s.toString().trim());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(songs.get(position));
            }
        });
    }

    private void search(String title) {
        // Replaced just before the adapter is cleared, so both start each search empty together.
        songs = new ArrayList<>();
        adapter.clear();
        if (title.length() > 0) {
            // A song stored under several categories is listed once.
            Set<Integer> conids = new HashSet<>();
            // The text is wrapped in % for a LIKE match, so "moon" matches any title containing
            // it. It is passed as a bound argument, and any % or _ the user types acts as a
            // wildcard.
            for (SongEntity song : DataSupport.where("title like ?", "%" + title + "%")
                    .find(SongEntity.class)) {
                // Set.add returns false for a conid already seen, so only the first row the query
                // returns for it is kept.
                if (conids.add(song.getConid())) {
                    songs.add(song);
                    adapter.add(song.getTitle());
                }
            }
        }
        // The empty message shows only when a non-empty query found nothing; an empty box hides
        // it.
        emptyText.setVisibility(title.length() > 0 && songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean isAudio(SongEntity song) {
        // A playurl containing ".mp3" counts as audio, so "x/a.mp3" is audio while "x/a.mp4" or a
        // null URL counts as video.
        return song.getPlayurl() != null && song.getPlayurl().contains(".mp3");
    }

    private void play(SongEntity song) {
        ArrayList<SongEntity> playList = new ArrayList<>();
        for (SongEntity item : songs) {
            // Comparing the two booleans keeps the items of the tapped song's kind, the tapped
            // song included, in result order.
            if (isAudio(item) == isAudio(song)) {
                playList.add(item);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("songList", playList);
        // Only the audio route receives the tapped song itself as "entity"; the video route
        // identifies it by conid.
        if (isAudio(song)) {
            bundle.putSerializable("entity", song);
            ARouter.getInstance().build("/music/play").withInt("type", 2)
                    .withInt("catid", song.getCatid()).withBundle("videoBundle", bundle).navigation();
        } else {
            ARouter.getInstance().build("/video/play")
                    .withInt("type", 3).withInt("isCategoryData", 3).withInt("conid", song.getConid())
                    .withBundle("videoBundle", bundle).navigation();
        }
    }
}
