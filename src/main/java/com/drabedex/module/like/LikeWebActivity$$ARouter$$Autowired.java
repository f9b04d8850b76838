/*
 * Copies the "loadURL" string extra of the target activity's launching intent into its url field
 * when ARouter injects it. This replaces the field's initial empty string, and a missing extra
 * leaves it null.
 */
package com.drabedex.module.like;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LikeWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LikeWebActivity substitute = (LikeWebActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("loadURL");
  }
}
