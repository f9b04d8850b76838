/*
 * Lists finished downloads in a two-column grid and deletes them through EventBus. The fragment
 * registers in onCreate and unregisters in onDestroy. Each "delete" MessageEvent alternates
 * between entering edit mode and deleting the file and row of every selected song. refresh reloads
 * from the database on resume and on unhide, but skips while editMode is non-zero so the
 * selections survive.
 */
package com.drabedex.module.me.main;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.me.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads tab: the finished downloads (status 7), audio and video. MainActivity's "delete"
 * event puts the list into edit mode, where taps select songs; the next one deletes the selected
 * downloads (rows and files) and leaves edit mode.
 */
public class DownloadFragment extends BaseFragment implements SongListAdapter.OnPlayClickListener {

    /**
     * Shared with the adapter, so refresh changes its contents in place instead of replacing it.
     */
    private final List<SongEntity> songs = new ArrayList<>();
    private SongListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so it spans any recreation of the view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.me_grid, container, false);
        grid.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new SongListAdapter(context, songs, R.layout.item_download_song);
        adapter.setPlayListener(this);
        grid.setAdapter(adapter);
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /** Reloads the list unless songs are being selected. */
    private void refresh() {
        // While selecting, a reload would replace the song objects and drop their select flags.
        if (adapter.editMode == 0) {
            songs.clear();
            // Status 7 rows are read as DownSongEntity and added to the SongEntity list that the
            // adapter draws.
            songs.addAll(DataSupport.where("status = 7").find(DownSongEntity.class));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayClick(int position, List<SongEntity> songs) {
        // Flips the select flag of the tapped song in the list the adapter passes, and redraws
        // only that cell.
        songs.get(position).setSelect(!songs.get(position).isSelect());
        adapter.notifyItemChanged(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (!"delete".equals(event.getMsg())) {
            return;
        }
        // The first event only switches edit mode on; nothing is deleted.
        if (adapter.editMode == 0) {
            adapter.setEditMode(1);
            return;
        }
        // Each selected song's file, as DownloadManager.getFile names it, is deleted first, then
        // its database row.
        for (SongEntity song : songs) {
            if (song.isSelect()) {
                DownloadManager.getFile(song).delete();
                song.delete();
            }
        }
        // Edit mode must be 0 before refresh, or refresh would skip the reload that removes the
        // deleted songs from the grid.
        adapter.setEditMode(0);
        refresh();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered once the fragment is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
