/*
 * Binds each song row with its small picture and a title numbered from 1; for example, position 0
 * with title "A" shows "1. A". red_background_image serves as the placeholder during loading and
 * also replaces the picture when its URL is null or empty.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recycler.base.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

public class SongListAdapter extends BaseMultiItemAdapter<SongEntity> {

    public SongListAdapter(Context context, List<SongEntity> itemList, int... layoutIds) {
        super(context, itemList, layoutIds);
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, final int position, SongEntity songEntity) {
        super.bindItem(viewHolder, position, songEntity);
        if (songEntity != null) {
            ImageView coverImg = viewHolder.getView(R.id.good_iv);
            if (songEntity.getPic_s() != null && !songEntity.getPic_s().equals("")) {
                // The placeholder and the trailing 8 are passed through to ViewHolder.setImage
                // along with the URL.
                viewHolder.setImage(R.id.good_iv, songEntity.getPic_s(), R.drawable.red_background_image,8);
            } else {
                coverImg.setImageResource(R.drawable.red_background_image);
            }
            viewHolder.setText(R.id.title_tv, (position + 1) + ". " + songEntity.getTitle());

        }
    }

}
