/*
 * Binds song cards for a grid list, giving each cover a fixed height worked out from the screen
 * width and showing a count badge only when pic_bh parses to a positive number.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recycler.base.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

/**
 * 歌曲列表
 */
public class SongListAdapter2 extends BaseMultiItemAdapter<SongEntity> {
    private float imageHeight;

    public SongListAdapter2(Context context, List<SongEntity> data, int... layoutResIds) {
        super(context, data, layoutResIds);
        // With a 1080px screen and dp2px returning 57 for 19dp, the card width is 540 - 57 = 483.
        double cardWidth = AppUtils.getScreenWidth(context) * 0.5 - AppUtils.dp2px(mContext.getResources(), 19.0F);
        // 483 * 288 = 139104, which truncates to 139104 before dividing by 498 to about 279.33;
        // bindItem then truncates this to 279px.
        imageHeight = (int) (cardWidth * 288.0) / 498.0F;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position, SongEntity item) {
        super.bindItem(holder, position, item);
        if (item == null) {
            return;
        }
        ImageView coverImg = holder.getView(R.id.good_iv);
        ViewGroup.LayoutParams params = coverImg.getLayoutParams();
        params.height = (int) imageHeight;
        if (item.getPic_s() != null) {
            holder.setImageUrl(R.id.good_iv, item.getPic_s(), R.drawable.bg_qinbaoerge_placeholder);
        } else {
            holder.setImageResource(R.id.good_iv, R.drawable.bg_qinbaoerge_placeholder);
        }
        // Text that parses to zero or less hides the badge, so a stale count from a recycled row
        // is not shown.
        if (StringUtils.parseInt(item.getPic_bh()) > 0) {
            holder.setVisibility(R.id.tv_num, View.VISIBLE);
            holder.setText(R.id.tv_num, item.getPic_bh());
        } else {
            holder.setVisibility(R.id.tv_num, View.GONE);
        }
        holder.setText(R.id.title_tv, item.getTitle());

    }
}
