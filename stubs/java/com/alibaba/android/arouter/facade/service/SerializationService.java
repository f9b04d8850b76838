// Stand-in for ARouter's SerializationService. Nothing in the app provides one, so
// ARouter.navigation(SerializationService.class) gives null.
package com.alibaba.android.arouter.facade.service;

public interface SerializationService {
}
