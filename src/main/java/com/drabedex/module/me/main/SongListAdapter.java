/*
 * Binds song entries into cover cards whose image height is derived from half the screen width,
 * showing title, formatted hit count, an audio marker and, in edit mode, a selection icon. Tapping
 * a cover either starts playback through the router with a playlist filtered from the adapter's
 * data list, or, when the selection icon is visible, passes the position and list to the
 * registered listener. The editMode field is shared by setEditMode, which rebinds every row, and
 * bindItem, which reads it to show or hide the icon and to clear selection flags.
 */
package com.drabedex.module.me.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.ServerClient;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recycler.base.ViewHolder;
import com.drabedex.module.me.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseMultiItemAdapter<SongEntity> {

    private float itemHeight;
    private int selectedPage = 0;
    private int selectedCount = 0;
    boolean checkedAll = false;
    /**
     * 0 is normal mode; any other value shows the selection icon on every bound row.
     */
    int editMode = 0;
    /**
     * The list passed to the constructor; playAt and setEditMode index into it by adapter
     * position.
     */
    List<SongEntity> songs;
    /**
     * Assigned by setPlayListener and called only when a cover is tapped while its selection icon
     * is visible.
     */
    private OnPlayClickListener playListener;

    public interface OnPlayClickListener {
        void onPlayClick(int position,List<SongEntity> songs);
    }

    /**
     * The trailing varargs layout ids go straight to the base multi-item adapter.
     */
    public SongListAdapter(Context context, List<SongEntity> list, int... layoutId) {
        super(context, list, layoutId);
        songs = list;
        int screenWidth = AppUtils.getScreenWidth(mContext);
        // A 15dp margin in pixels is subtracted from the half-screen width, e.g. 1080px wide at
        // density 3 gives (540 - 45) * 288 / 498 ≈ 286px.
        int dimension = (int) AppUtils.dpToPx(context.getResources(), 15);
        //按288:498的比例，由半屏宽度计算封面高度
        itemHeight = (int) (((screenWidth * 0.5) - dimension) * 288) / 498f;
    }
    @Override
    protected void bindItem(ViewHolder holder, final int position, SongEntity item) {
        super.bindItem(holder, position, item);
        if (item != null) {
            final ImageView iv = holder.getView(R.id.good_iv);
            // Every row gets the same precomputed height, truncated to whole pixels.
            iv.getLayoutParams().height = (int) itemHeight;
            final ImageView selectIv = holder.getView(R.id.iv_manage_unselect);
            if (editMode == 0) {
                selectIv.setVisibility(View.GONE);
                // Rebinding in normal mode resets the item's flag, so leaving edit mode drops
                // earlier selections as rows are rebound.
                item.setSelect(false);
            } else {
                selectIv.setVisibility(View.VISIBLE);
                if (item.isSelect()) {
                    selectIv.setImageResource(R.drawable.ic_celect);
                } else {
                    selectIv.setImageResource(R.drawable.bg_manager_unselect);
                }
            }
            // A null or empty URL falls back to the placeholder drawable, which is also the
            // loading placeholder for real URLs.
            if (item.getPic_s()!=null&&!item.getPic_s().equals("")){
                holder.setImageUrl(R.id.good_iv,item.getPic_s(), R.drawable.red_background_image);
            }else {
                iv.setImageResource(R.drawable.red_background_image);
            }
            holder.setText(R.id.title_tv, item.getTitle());
            holder.setText(R.id.tv_watch_sum, StringUtils.formatCount(item.getHits()));
            // playType 1 marks audio entries, the same test playAt uses to pick the player.
            if(item.getPlayType()==1){
                holder.setVisibility(R.id.tv_type, View.VISIBLE);
            }else {
                holder.setVisibility(R.id.tv_type, View.GONE);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon's visibility, set from editMode at bind time, decides between
                    // playing and reporting the tap.
                    if (selectIv.getVisibility()==View.GONE) {
                        playAt(position);
                    }else {
                        playListener.onPlayClick(position, songs);
                    }
                }
            });
        }
    }

    /**
     * position indexes songs, while the playlist is built from dataList. Audio items get only the
     * audio entries, and other items get only the non-audio entries.
     */
    void playAt(int position){
        SongEntity song = songs.get(position);
        if (song.getPlayType()==1){
            //音频
            List<SongEntity> list = new ArrayList<>();
            for (SongEntity songEntity: dataList){
                if (songEntity.getPlayType()==1){
                    list.add(songEntity);
                }
            }
            Bundle bundle = new Bundle();
            // ArrayList is Serializable, so the cast holds for the list built above.
            bundle.putSerializable("songList", (Serializable) list);
            bundle.putSerializable("entity", song);
            // The tapped entry and its catid go with the audio-only list so the player knows where
            // to start.
            ARouter.getInstance().build("/music/play").withInt("type", 2).withInt("catid",song.getCatid()).withBundle("videoBundle", bundle).navigation();
        }else {
            //视频
            int conid = song.getConid();
            // A play is recorded only on the video path, before navigation.
            ServerClient.recordPlay(conid);
            List<SongEntity> list = new ArrayList<>();
            for (SongEntity songEntity: dataList){
                if (songEntity.getPlayType()!=1){
                    list.add(songEntity);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("songList", (Serializable) list);
            // conid marks the starting video; the bundled list excludes every audio entry.
            ARouter.getInstance().build("/video/play")
                    .withInt("type", 3).withInt("isCategoryData", 3).withInt("conid", conid)
                    .withBundle("videoBundle", bundle).navigation();
        }
    }

    /**
     * Rebinds all rows of songs so icons and selection flags follow the new mode.
     */
    public void setEditMode(int mode){
        editMode=mode;
        notifyItemRangeChanged(0,songs.size());
    }

    public List<SongEntity> getSongs(){
        // A null list is replaced with a new empty one, which later reads of songs then see.
        if (songs==null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    public void setPlayListener(OnPlayClickListener listener){
        this.playListener = listener;
    }

}
