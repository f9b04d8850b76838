// Stand-in for Baidu Mobads' BaiduNative (ad SDK, not rebuilt; no network). A request answers on
// the main thread through onNativeLoad with one plain ad made from the slot id; destroy() drops a
// pending answer.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BaiduNative {
    private final String placeId;
    private final BaiduNativeNetworkListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeLoad(Collections.singletonList(new NativeResponse(placeId)));
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
