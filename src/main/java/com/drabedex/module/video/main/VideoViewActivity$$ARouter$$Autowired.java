/*
 * Copies the intent extras of a VideoViewActivity into its @Autowired fields when
 * ARouter.getInstance().inject(activity) is called. Each int field passes its current value as the
 * default, so a missing extra keeps the field's initializer, while videoBundle, intro and introUrl
 * become null when their extra is absent.
 */
package com.drabedex.module.video.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoViewActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The target must be a VideoViewActivity; any other object fails this cast with a
        // ClassCastException.
        VideoViewActivity substitute = (VideoViewActivity) target;
        substitute.playType = substitute.getIntent().getIntExtra("type", substitute.playType);
        substitute.songConid = substitute.getIntent().getIntExtra("conid", substitute.songConid);
        substitute.categoryId = substitute.getIntent().getIntExtra("catid", substitute.categoryId);
        substitute.dataSourceType = substitute.getIntent().getIntExtra("isCategoryData", substitute.dataSourceType);
        substitute.landscape = substitute.getIntent().getIntExtra("isLandscape", substitute.landscape);
        substitute.videoBundle = substitute.getIntent().getParcelableExtra("videoBundle");
        // getStringExtra returns null for a missing key, so the "" initializers of intro and
        // introUrl do not survive injection.
        substitute.intro = substitute.getIntent().getStringExtra("intro");
        substitute.introUrl = substitute.getIntent().getStringExtra("intro_url");
    }
}
