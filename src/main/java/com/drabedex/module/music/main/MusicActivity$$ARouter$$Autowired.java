/*
 * Copies launch extras into a MusicActivity when inject is called: "type", "conid" and "catid"
 * fill sourceType, contentId and categoryId, and "videoBundle" fills extrasBundle.
 */
package com.drabedex.module.music.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MusicActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MusicActivity substitute = (MusicActivity)target;
        // Each int extra falls back to the field's current value, so a missing key leaves the
        // field's initializer in place.
        substitute.sourceType = substitute.getIntent().getIntExtra("type", substitute.sourceType);
        substitute.contentId = substitute.getIntent().getIntExtra("conid", substitute.contentId);
        substitute.categoryId = substitute.getIntent().getIntExtra("catid", substitute.categoryId);
        // A missing "videoBundle" sets extrasBundle to null rather than keeping its old value.
        substitute.extrasBundle = substitute.getIntent().getParcelableExtra("videoBundle");
    }
}
