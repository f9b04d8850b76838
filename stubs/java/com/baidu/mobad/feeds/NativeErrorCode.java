// Stand-in for Baidu Mobads' NativeErrorCode: why a native request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
