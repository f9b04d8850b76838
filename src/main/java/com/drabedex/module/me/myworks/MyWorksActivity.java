/*
 * Shows the current user's works in one two-column grid with two tabs. onCreate builds one
 * WorksAdapter per page, and each loads its own path from PAGE_PATHS with the current user's
 * parameters. showPage swaps which adapter the shared grid uses and marks the matching tab
 * selected. A tap starts WorkEditActivity for a result, passing the page index as request code and
 * a copy of that page's works. onActivityResult replaces a page's works with the list handed back.
 */
package com.drabedex.module.me.myworks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.AccountRequest;
import com.drabedex.module.me.myworks.edit.WorkEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's works on two pages, my posts (0) and my follows (1). A tap opens the work
 * in WorkEditActivity; its result (code 3) hands back the page's remaining works.
 */
@Route(path = "/work/main")
public class MyWorksActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by page: 0 loads the user's posts and 1 the user's follows; the same index also
     * picks the adapter and the tab.
     */
    private static final String[] PAGE_PATHS = {"user/get_works/", "user/get_follows/"};

    /**
     * Both adapters live as long as the activity, so switching tabs keeps each page's loaded works
     * without another request.
     */
    private final WorksAdapter[] adapters = new WorksAdapter[2];
    private TextView[] tabs;
    private RecyclerView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works);
        tabs = new TextView[]{findViewById(R.id.tv_my_posts), findViewById(R.id.tv_my_follows)};
        grid = findViewById(R.id.works_list);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        for (int page = 0; page < 2; page++) {
            // A final copy of the loop index, so each click listener remembers which page its
            // adapter belongs to.
            final int currentPage = page;
            adapters[page] = new WorksAdapter(this, new ArrayList<GalleryWorkEntity>());
            adapters[page].setOnItemClickListener(new BaseMultiItemAdapter.OnItemClickListener<GalleryWorkEntity>() {
                @Override
                public void onItemClick(View view, int viewType, int position, GalleryWorkEntity item) {
                    Intent intent = new Intent(MyWorksActivity.this, WorkEditActivity.class)
                            .putExtra("currentpage", currentPage)
                            .putExtra("currentpos", position)
                            .putExtra("works_entity", new ArrayList<>(adapters[currentPage].getWorks()));
                    // The request code is the page index, though onActivityResult reads the page
                    // from the result's page extra instead.
                    startActivityForResult(intent, currentPage);
                }
            });
            adapters[page].load(PAGE_PATHS[page], AccountRequest.userParams(DownloadUtils.getCurrentUser()));
            tabs[page].setOnClickListener(this);
        }
        // Page 0, my posts, is shown first.
        showPage(0);
    }

    @Override
    public void onClick(View view) {
        // Any view other than tv_my_posts is taken as page 1; only the two tabs are given this
        // listener.
        showPage(view.getId() == R.id.tv_my_posts ? 0 : 1);
    }

    private void showPage(int page) {
        grid.setAdapter(adapters[page]);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == page);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 with data carries a list; any other result, such as a cancelled edit,
        // leaves both pages as they were. A missing page extra means page 0.
        if (resultCode == 3 && data != null) {
            adapters[data.getIntExtra("page", 0)].setWorks(
                    (List<GalleryWorkEntity>) data.getSerializableExtra("deletedorcollected"));
        }
    }
}
