/*
 * Shows one image in a zoomable PhotoView, loading the URL passed in the "browse_work" intent
 * extra.
 */
package com.drabedex.module.me.myworks.edit;

import android.os.Bundle;

import com.github.chrisbanes.photoview.PhotoView;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.me.R;

public class WorkBrowseActivity extends BaseActivity {

    PhotoView photoView;
    String browseWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_browse);

        photoView = findViewById(R.id.girl_image);
        // Without that extra, browseWork stays null and null is what gets passed to
        // ImageLoader.load.
        if (getIntent()!=null&&getIntent().getStringExtra("browse_work")!=null){
            browseWork = getIntent().getStringExtra("browse_work");
        }
        ImageLoader.load(this,browseWork,photoView);
    }

}
