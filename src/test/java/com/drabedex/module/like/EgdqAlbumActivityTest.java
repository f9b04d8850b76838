package com.drabedex.module.like;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.like.repository.model.SongCategory;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EgdqAlbumActivityTest {

    @Test
    public void adCellTakesEverySeventhPlace() {
        // the second of three ads_2 entries is on: Baidu cells
        PrefsStore.getInstance().putString("ads_2", "0,5,a0,b0;1,5,a1,b1;0,5,a2,b2");
        StringBuilder json = new StringBuilder();
        for (int i = 1; i <= 13; i++) {
            json.append(i > 1 ? "," : "").append("{\"conid\":").append(i)
                    .append(",\"playurl\":\"http://h/v/").append(i).append(".mp4\"}");
        }
        SongCategory album = new SongCategory();
        album.setTitle("Album");
        album.setList(Arrays.asList(new Gson().fromJson("[" + json + "]", SongEntity[].class)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EgdqAlbumActivity.class)
                .putExtra("entity", album);
        EgdqAlbumActivity activity = Robolectric.buildActivity(EgdqAlbumActivity.class, intent).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(15, grid.getAdapter().getItemCount());
        for (int position = 0; position < 15; position++) {
            boolean ad = position == 6 || position == 13;
            assertEquals(ad ? 1 : 0, grid.getAdapter().getItemViewType(position));
            assertEquals(ad ? 2 : 1, layout.getSpanSizeLookup().getSpanSize(position));
        }

    }
}
