/*
 * Binds songs to the side list's rows, each with a title and a small picture, and paints the row
 * at selectedPosition in the selected colour.
 */
package com.drabedex.module.video.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recycler.base.ViewHolder;
import com.drabedex.module.video.R;

import java.util.List;

/**
 * The player's side list. It keeps the list it is given, which the activity refills in place, and
 * highlights the playing row.
 */
public class VideoListAdapter extends BaseMultiItemAdapter<SongEntity> {
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public VideoListAdapter(Context context, List<SongEntity> data, int layoutId) {
        super(context, data, layoutId);
    }

    public void setSelectedPosition(int position) {
        // Only stores the position; the caller must refresh the rows for the highlight to move.
        selectedPosition = position;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position, SongEntity item) {
        super.bindItem(holder, position, item);
        holder.setText(R.id.tv_video_title, item.getTitle());
        holder.setImageUrl(R.id.iv_video_pic, item.getPic_s(), R.drawable.bg_qinbaoerge_placeholder);
        // Every row sets its background, transparent when not selected, because a recycled row
        // would otherwise keep an old highlight.
        holder.getItemView().setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(mContext, R.color.video_item_selected) : Color.TRANSPARENT);
    }
}
