/*
 * Shows the gallery's works in a two-column grid. onCreateView builds a RecyclerView with a
 * WorksAdapter that starts empty and makes a tap open WorkBrowseActivity with the tapped work's
 * picture. It then asks the adapter to fetch app/gallery/get_works/ with no parameters. The
 * adapter fills itself when the answer arrives, so the grid stays empty until then.
 */
package com.drabedex.module.me.myworks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.me.R;
import com.drabedex.module.me.myworks.edit.WorkBrowseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The gallery tab: everyone's works from the server; a tap shows the work's picture.
 */
public class GalleryFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.me_grid, container, false);
        grid.setLayoutManager(new GridLayoutManager(context, 2));
        // The list starts empty; WorksAdapter.load replaces its contents through setWorks once the
        // server answers.
        WorksAdapter adapter = new WorksAdapter(context, new ArrayList<GalleryWorkEntity>());
        adapter.setOnItemClickListener(new BaseMultiItemAdapter.OnItemClickListener<GalleryWorkEntity>() {
            @Override
            public void onItemClick(View view, int viewType, int position, GalleryWorkEntity item) {
                // Only the picture value goes to the browse screen, under the key browse_work, not
                // the whole entity.
                startActivity(new Intent(context, WorkBrowseActivity.class).putExtra("browse_work", item.getPic()));
            }
        });
        grid.setAdapter(adapter);
        // An empty map: the gallery request carries no user fields, unlike the my-works pages,
        // which send AccountRequest.userParams.
        adapter.load("app/gallery/get_works/", new HashMap<String, Object>());
        return grid;
    }
}
