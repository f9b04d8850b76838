/*
 * Builds the VIP tab's two two-column song grids and fills both from a single VipListRepository
 * load. onViewCreated wires each RecyclerView to an adapter over a list field the fragment owns.
 * The load callback then replaces those lists' contents in place and notifies the adapters, or on
 * onEmpty puts a failure message in the message view and leaves the lists empty. A tap goes to
 * AlbumListFragment.playSong, with the tapped grid's own list as the play list.
 */
package com.drabedex.module.like;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.adapter.SongListAdapter;
import com.drabedex.module.like.repository.ListRepository;
import com.drabedex.module.like.repository.impl.VipListRepository;
import com.drabedex.module.like.repository.model.SongBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP tab: the two lists of VipListRepository (categories 2212 and 2213). A tap plays the
 * song as on the home tab.
 */
public class VipListFragment extends BaseFragment {
    /**
     * Each adapter holds one of these exact list objects, so they are only cleared and refilled,
     * never reassigned; assigning a new list would leave the adapter drawing the old one.
     */
    private List<SongEntity> firstList = new ArrayList<>();
    private List<SongEntity> secondList = new ArrayList<>();
    private SongListAdapter firstAdapter;
    private SongListAdapter secondAdapter;
    private TextView messageText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageText = view.findViewById(R.id.tv_message);
        firstAdapter = showList(view.findViewById(R.id.rv_vip_first), firstList);
        secondAdapter = showList(view.findViewById(R.id.rv_vip_second), secondList);
        // The load runs each time the view is created, so a recreated view loads its lists again
        // rather than reusing earlier results.
        new VipListRepository().load(new ListRepository.ListCallback() {
            @Override
            public void onSuccess(SongBundle bundle) {
                messageText.setVisibility(View.GONE);
                fill(firstList, bundle.getFirstList(), firstAdapter);
                fill(secondList, bundle.getSecondList(), secondAdapter);
            }

            @Override
            public void onEmpty() {
                // Only the text changes here; onSuccess is the one place that hides the message
                // view.
                messageText.setText("加载失败...");
            }
        });
    }

    /**
     * Returns the adapter so onViewCreated can keep it for fill. Turning nested scrolling off lets
     * the grid move with the enclosing scrolling layout instead of scrolling on its own. The final
     * list is captured by the click listener, so a tap in the first grid plays within firstList
     * only.
     */
    private SongListAdapter showList(RecyclerView recyclerView, final List<SongEntity> list) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setNestedScrollingEnabled(false);
        SongListAdapter adapter = new SongListAdapter(context, list, R.layout.item_egdq_album);
        adapter.setOnItemClickListener(new SongListAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, SongEntity song) {
                // A null song or one without a play URL is ignored, so tapping it does nothing.
                if (song != null && song.getPlayurl() != null) {
                    AlbumListFragment.playSong(song, list);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * A null list from the bundle leaves the grid empty instead of throwing. The adapter is
     * notified in either case, so a cleared grid is redrawn.
     */
    private void fill(List<SongEntity> list, List<SongEntity> songs, SongListAdapter adapter) {
        list.clear();
        if (songs != null) {
            list.addAll(songs);
        }
        adapter.notifyDataSetChanged();
    }
}
