/*
 * Shows the songs of one album in a two-column grid. The "type" extra picks the source. With 1,
 * the "catid" and "title" extras are used and AlbumDetailPresenterImpl.loadSongs delivers the
 * songs later through showSongs or showLoadFailed. With any other value, the SongCategory "entity"
 * extra supplies the title and the songs at once. addSongs fills the shared songs list, mixing in
 * ad placeholders when ads are configured, and the span lookup widens exactly those slots. A tap
 * records the play and opens the video player with only the non-ad entries.
 */
package com.drabedex.module.like;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.ServerClient;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.like.adapter.AdSongAdapter;
import com.drabedex.module.like.albumdetail.AlbumDetailContract;
import com.drabedex.module.like.albumdetail.AlbumDetailPresenterImpl;
import com.drabedex.module.like.repository.model.SongCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EgdqAlbumActivity extends BaseActivity implements AlbumDetailContract.View {
    private Context context;
    private AdSongAdapter adapter;
    private List<SongEntity> songs = new ArrayList<>();
    private AlbumDetailContract.Presenter presenter;
    private RecyclerView recyclerView;
    private TextView messageText, titleText;
    private Button retryButton;
    private LinearLayout emptyLayout;
    private ImageView backButton;
    private SongCategory album;
    /**
     * 1 means opened from a category page with catid and title; any other value, including a
     * missing extra, means an album entity was passed.
     */
    private int type;
    private String title = "";
    /**
     * Used both for the first load and for each retry.
     */
    private int catId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_egdq_album);
        context = this;
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {//来自分类页
            catId = getIntent().getIntExtra("catid", 0);
            title = getIntent().getStringExtra("title");
        } else {
            // In this mode the "entity" extra must be present, since both this line and initTitle
            // dereference album.
            album = (SongCategory) getIntent().getSerializableExtra("entity");
            List<SongEntity> videoList = album.getList();
            if (videoList != null && videoList.size() > 0) {
                addSongs(videoList);
            }
        }
        // songs is already filled before initViews builds the adapter over it, and initViews must
        // run before initTitle and initListeners because both use the views it finds.
        initViews();
        initTitle();
        initListeners();
        if (type == 1) {
            new AlbumDetailPresenterImpl(this).loadSongs(catId);
        } else {
            // Entity mode has its data already, so the empty panel is hidden at once; type 1
            // leaves it to showSongs or showLoadFailed.
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        emptyLayout = findViewById(R.id.lin_msg);
        messageText = findViewById(R.id.tv_message);
        retryButton = findViewById(R.id.btn_see);
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AdSongAdapter(context, this, songs, R.layout.item_egdq_album,
                R.layout.item_egdq_album_ad, R.layout.item_egdq_album_hw_ad, R.layout.item_egdq_album_ad2);
        recyclerView.setAdapter(adapter);
        // The lookup is set only with ads configured, because only then does addSongs insert ad
        // entries.
        if (BannerAdsUtil.getInstance().hasAdsConfig()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // addSongs puts ads at positions 6, 13, 20 and so on; adding one gives 7, 14,
                    // 21, all multiples of 7, so each ad spans both columns and every other item
                    // takes one.
                    int oneBasedPosition = (position + 1);
                    if (oneBasedPosition == 1 || oneBasedPosition % 7 != 0) {
                        return 1;
                    } else {
                        return 2;//广告占满
                    }
                }
            });
        }
        adapter.setOnItemClickListener(new BaseMultiItemAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, SongEntity data) {
                int conid = data.getConid();
                // Entries with a conid of 0 or less do nothing when tapped.
                if(data.getConid() > 0) {
                    ServerClient.recordPlay(conid);
                    /*songs里的是所有的广告、视频，songList只有视频数据*/
                    List<SongEntity> songList = new ArrayList<>();
                    // Entries whose songAd is -1 are the real songs, so the player's list skips
                    // the ad placeholders.
                    for(SongEntity entity : songs){
                        if(entity.getSongAd() == -1){//没有广告的视频
                            songList.add(entity);
                        }
                    }
                    // A playurl of 3 marks an entry that stands for a whole list; its playurl_h is
                    // read as the category id for a type 1 launch, and no song list is passed.
                    if(StringUtils.toInt(data.getPlayurl()) == 3){//列表
                        int catid = StringUtils.toInt(data.getPlayurl_h());
                        Postcard postcard = ARouter.getInstance().build("/video/play")
                                .withInt("type", 1)
                                .withInt("catid", catid);
                        postcard.navigation();
                    }else {
                        Bundle videoBundle = new Bundle();
                        videoBundle.putSerializable("songList", (Serializable) songList);
                        Postcard postcard = ARouter.getInstance().build("/video/play")
                                .withInt("type", 3)
                                .withInt("isCategoryData", 3)
                                .withInt("conid", conid)
                                .withBundle("videoBundle", videoBundle);
                        postcard.navigation();
                    }
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        if (type == 1) {
            titleText.setText(title);
        } else {
            titleText.setText(album.getTitle());
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgdqAlbumActivity.this.finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                messageText.setText("加载中...");
                presenter.loadSongs(catId);
            }
        });
    }

    private void addSongs(List<SongEntity> mSongList) {
        //如果有配置广告，服务器下发的列表+配置的广告=总的列表
        if (BannerAdsUtil.getInstance().hasAdsConfig()) {
            int songSize = mSongList.size();
            for (int i = 0; i < songSize; i++) {
                SongEntity mSong = new SongEntity();
                // The condition is true for i = 6, 12, 18 and so on, so an ad placeholder goes
                // before every sixth song from the seventh on; 14 songs give 16 entries, with ads
                // before songs 6 and 12.
                if (i == 6 || i > 6 && (i - 6) % 6 == 0) {
                    /*从第6个起每6个插入一条广告*/
                    mSong.setSongAd(BannerAdsUtil.getInstance().getAdsListType());
                    songs.add(mSong);
                }
                mSong = mSongList.get(i);
                // bh keeps the song's index in the server list, which differs from its grid
                // position once ads are inserted.
                mSong.setBh(i);//是列表的第几个
                mSong.setSongAd(-1);
                String md5 = StringUtils.md5(mSong.getPlayurl());
                // isDown is set to 2 when the file of playurl (kept by its md5) is already downloaded.
                if (DownloadUtils.isDownloaded(md5)) {//设置是否下载
                    mSong.setIsDown(2);
                }
                songs.add(mSong);//原视频
            }
        } else {
            // Without ads the songs are added unchanged, with no bh, songAd or isDown set here.
            songs.addAll(mSongList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.removeAdAtPosition();
    }

    @Override
    public void showSongs(List<SongEntity> mSongList) {
        // The new list replaces the old one; a null or empty result shows the empty panel but
        // leaves the retry button as it is.
        if (mSongList != null && mSongList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            songs.clear();
            addSongs(mSongList);
            adapter.clearAds();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadFailed() {
        // A failure also shows the retry button, which reloads catId through the presenter.
        emptyLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        messageText.setText("加载失败...");
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(AlbumDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
