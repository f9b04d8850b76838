/*
 * Lists song categories in a vertical RecyclerView with pull-to-refresh and a retry panel.
 * onActivityCreated builds the adapter over the albums list and creates a SongListPresenterImpl.
 * The presenter field, which retry and refresh use, is filled only through setPresenter, and
 * results come back through showCategories, which refills albums in place. Tapping a song hands it
 * and its category's songs to playSong, which routes to the music or video player by ARouter path;
 * the more button opens EgdqAlbumActivity with the whole category.
 */
package com.drabedex.module.like;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.ServerClient;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.like.adapter.AlbumListAdapter;
import com.drabedex.module.like.presenter.SongListContract;
import com.drabedex.module.like.presenter.SongListPresenterImpl;
import com.drabedex.module.like.repository.model.SongCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends BaseFragment implements SongListContract.SongListView {
    private AlbumListAdapter adapter;
    private RecyclerView recyclerView;
    private SongListPresenterImpl presenter;
    private TextView messageText;
    /**
     * The adapter is constructed with this list and the click callbacks read it by position, so
     * showCategories clears and refills this same object rather than assigning a new one.
     */
    private List<SongCategory> albums = new ArrayList<>();
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private Button retryButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_egdq, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageText = view.findViewById(R.id.tv_message);
        retryButton = view.findViewById(R.id.btn_see);
        refreshLayout = view.findViewById(R.id.swipeLayout);
        recyclerView = view.findViewById(R.id.rv_second);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        emptyLayout = view.findViewById(R.id.lin_msg);
        ARouter.getInstance().inject(this);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading text and hides the button before asking for fresh data;
                // showCategories shows the button again when the result is null or empty.
                messageText.setText("加载中...");
                retryButton.setVisibility(View.GONE);
                presenter.refreshFromNetwork();
            }
        });
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        //刷新动作
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Guarded because a pull can come before setPresenter has stored a presenter.
                if (presenter != null) {
                    presenter.refreshFromNetwork();
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so recyclerView has already been looked up
        // here.
        adapter = new AlbumListAdapter(getContext(), getActivity(), albums, R.layout.item_fragment_egdq);
        recyclerView.setAdapter(adapter);
        adapter.setCallback(new AlbumListAdapter.ItemActionListener() {
            @Override
            public void onChildItemClick(int parentPosition, int childPosition) {
                // parentPosition picks the category and childPosition the song inside it; a song
                // with no playurl is ignored, and playSong receives the whole category list along
                // with the tapped song.
                List<SongEntity> bdSongList = albums.get(parentPosition).getList();
                if (bdSongList != null && bdSongList.size() > 0) {
                    SongEntity mSong = bdSongList.get(childPosition);
                    if (mSong != null && mSong.getPlayurl() != null) {
                        playSong(mSong, bdSongList);
                    }
                }
            }

            @Override
            public void onMoreClick(int parentPosition) {
                Log.e("====tag==", "====" + albums.get(parentPosition).getTitle());
                List<SongEntity> songList = albums.get(parentPosition).getList();
                // Only a category with songs opens the detail screen. It travels as the
                // Serializable "entity" extra with no "type" extra, so EgdqAlbumActivity takes its
                // non-category branch.
                if (songList != null && songList.size() > 0) {
                    Intent intent = new Intent(context, EgdqAlbumActivity.class);
                    intent.putExtra("entity", albums.get(parentPosition));
                    startActivity(intent);
                }
            }
        });
        // The new instance is not kept in a field here; the presenter field is set only by
        // setPresenter.
        SongListPresenterImpl songListPresenter = new SongListPresenterImpl(this);
        songListPresenter.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("====tag==", "====onResume=2=");
        // adapter is never null here because onActivityCreated runs before the first onResume.
        adapter.refreshClickedItem();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showCategories(List<SongCategory> categories) {
        // The refresh spinner is stopped for both a filled and an empty result.
        refreshLayout.setRefreshing(false);
        if (categories != null && categories.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            albums.clear();
            // With an ads configuration, each category is tagged with the configured ad list type
            // before it is added.
            if (BannerAdsUtil.getInstance().hasAdsConfig()) {
                for (SongCategory songCategory : categories) {
                    songCategory.setSongAd(BannerAdsUtil.getInstance().getAdsListType());
                    albums.add(songCategory);
                }
            } else {
                albums.addAll(categories);
            }
            adapter.clear();
        } else {
            // A null or empty category list is shown as a load failure with the retry button.
            messageText.setText("加载失败，点击重新加载...");
            retryButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void setPresenter(SongListContract.SongListPresenter presenter) {
        this.presenter = (SongListPresenterImpl) presenter;
    }

    /**
     * Plays a tapped song of the list: the home tab and the VIP tab both come here.
     */
    static void playSong(SongEntity mSong, List<SongEntity> bdSongList) {
        // Callers check that playurl is not null. A playurl containing ".mp3" anywhere opens
        // /music/play with type 1, the tapped entity and the full list; anything else goes to
        // playAlbum.
        if (mSong.getPlayurl().contains(".mp3")) {
            Bundle videoBundle = new Bundle();
            videoBundle.putSerializable("songList", (Serializable) bdSongList);
            videoBundle.putSerializable("entity", mSong);
            Postcard postcard = ARouter.getInstance().build("/music/play")
                    .withInt("type", 1)//点击 从当前列表开始
                    .withInt("catid", mSong.getCatid())
                    .withBundle("videoBundle", videoBundle);
            postcard.navigation();
        } else {
            playAlbum(mSong, bdSongList);
        }
    }

    /**
     * When playurl_h is empty, the play is recorded for conid and /video/play opens in type 3 with
     * the list, but only if the list has songs. Otherwise playurl_h is read as a category id for a
     * type 1 launch. A null song does nothing.
     */
    static void playAlbum(SongEntity mSong, List<SongEntity> list) {
        if (mSong == null) {
            return;
        }
        String playurl = mSong.getPlayurl_h();
        if (StringUtils.isEmpty(playurl)) {
            Log.e("====tag==", "playAlbum: 3");
            if (list != null && list.size() > 0) {
                int conid = mSong.getConid();
                ServerClient.recordPlay(conid);
                Bundle videoBundle = new Bundle();
                videoBundle.putSerializable("songList", (Serializable) list);
                Postcard postcard = ARouter.getInstance().build("/video/play")
                        .withInt("type", 3)
                        .withInt("isCategoryData", 3)
                        .withInt("conid", conid)
                        .withBundle("videoBundle", videoBundle);
                postcard.navigation();
            }
        } else {
            // playurl_h holds a number here, e.g. "25" opens /video/play with catid 25.
            int catid = StringUtils.toInt(playurl);
            Postcard postcard = ARouter.getInstance().build("/video/play")
                    .withInt("type", 1)
                    .withInt("catid", catid);
            postcard.navigation();
        }
    }


}
