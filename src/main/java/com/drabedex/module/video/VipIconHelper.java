/*
 * Supplies the numbered VIP icon drawables as VipIconItem lists from one shared instance. Two
 * parallel 26-entry arrays hold the drawables with and without the pre suffix. createSongItems
 * pairs the first pre icons with song images, and createIconItems takes a range of the plain
 * icons. Both cap their upper bound at iconCount, the length of each array.
 */
package com.drabedex.module.video;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.video.vip.bean.VipIconItem;

import java.util.ArrayList;
import java.util.List;

public class VipIconHelper {
    /**
     * Created when the class loads; getInstance returns this same object on every call.
     */
    private static VipIconHelper INSTANCE = new VipIconHelper();
    public static VipIconHelper getInstance(){
        return INSTANCE;
    }

    /**
     * @description:  Number of available icons.
     */

    public int iconCount = 26;

    // With Pre Sign.
    public int[] preIcons = {
            R.drawable.vip_details_icon_1set_pre,
            R.drawable.vip_details_icon_2set_pre,
            R.drawable.vip_details_icon_3set_pre,
            R.drawable.vip_details_icon_4set_pre,
            R.drawable.vip_details_icon_5set_pre,
            R.drawable.vip_details_icon_6set_pre,
            R.drawable.vip_details_icon_7set_pre,
            R.drawable.vip_details_icon_8set_pre,
            R.drawable.vip_details_icon_9set_pre,
            R.drawable.vip_details_icon_10set_pre,
            R.drawable.vip_details_icon_11set_pre,
            R.drawable.vip_details_icon_12set_pre,
            R.drawable.vip_details_icon_13set_pre,
            R.drawable.vip_details_icon_14set_pre,
            R.drawable.vip_details_icon_15set_pre,
            R.drawable.vip_details_icon_16set_pre,
            R.drawable.vip_details_icon_17set_pre,
            R.drawable.vip_details_icon_18set_pre,
            R.drawable.vip_details_icon_19set_pre,
            R.drawable.vip_details_icon_20set_pre,
            R.drawable.vip_details_icon_21set_pre,
            R.drawable.vip_details_icon_22set_pre,
            R.drawable.vip_details_icon_23set_pre,
            R.drawable.vip_details_icon_24set_pre,
            R.drawable.vip_details_icon_25set_pre,
            R.drawable.vip_details_icon_26set_pre};
    // Without Pre Sign.
    public int[] icons = {
            R.drawable.vip_details_icon_1set,
            R.drawable.vip_details_icon_2set,
            R.drawable.vip_details_icon_3set,
            R.drawable.vip_details_icon_4set,
            R.drawable.vip_details_icon_5set,
            R.drawable.vip_details_icon_6set,
            R.drawable.vip_details_icon_7set,
            R.drawable.vip_details_icon_8set,
            R.drawable.vip_details_icon_9set,
            R.drawable.vip_details_icon_10set,
            R.drawable.vip_details_icon_11set,
            R.drawable.vip_details_icon_12set,
            R.drawable.vip_details_icon_13set,
            R.drawable.vip_details_icon_14set,
            R.drawable.vip_details_icon_15set,
            R.drawable.vip_details_icon_16set,
            R.drawable.vip_details_icon_17set,
            R.drawable.vip_details_icon_18set,
            R.drawable.vip_details_icon_19set,
            R.drawable.vip_details_icon_20set,
            R.drawable.vip_details_icon_21set,
            R.drawable.vip_details_icon_22set,
            R.drawable.vip_details_icon_23set,
            R.drawable.vip_details_icon_24set,
            R.drawable.vip_details_icon_25set,
            R.drawable.vip_details_icon_26set
    };

    /**
     * @description: Get default icons with Pre Sign for the given songs.
     */
    public List<VipIconItem> createSongItems(int total,List<SongEntity> songEntities){
        List<VipIconItem> items = new ArrayList<>();
        // Caps the item count at iconCount, so total 30 builds only 26 items; songEntities must
        // hold at least that many entries, or get throws IndexOutOfBoundsException.
        int songCount = total> iconCount? iconCount:total;
        for (int i = 0; i < songCount; i++) {
            VipIconItem item = new VipIconItem();
            item.setIconRes(preIcons[i]);
            item.setPreset(true);
            // Each item pairs the preset icon at position i with the formatted pic_bh URL of the
            // song at the same position.
            item.setPicUrl(StringUtils.formatUrl(songEntities.get(i).getPic_bh()));
            items.add(item);
        }
        return items;
    }

    /**
     * @description:  Create default icons without Pre Sign.
     */
    public List<VipIconItem> createIconItems(int startIndex,int total){
        List<VipIconItem> items = new ArrayList<>();
        // When startIndex is greater than total, it is clamped to total, so the method returns an
        // empty list instead of running a reversed range; start 5 with total 2 builds nothing.
        if (startIndex>total){
            startIndex = total;
        }
        // Capping total keeps icons[i] in range: start 3 with total 30 becomes 3 to 26 and builds
        // 23 items, while a start above 26 gives an empty list because the loop condition fails at
        // once.
        if (total> iconCount){
            total = iconCount;
        }

        for (int i = startIndex; i < total; i++) {
            VipIconItem item = new VipIconItem();
            item.setIconRes(icons[i]);
            item.setPreset(false);
            items.add(item);
        }
        return items;
    }
}
