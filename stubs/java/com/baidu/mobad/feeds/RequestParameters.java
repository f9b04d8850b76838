// Stand-in for Baidu Mobads' RequestParameters: the options of a native ad request. The stand-in's
// ads offer no app to download, so the download confirmation policy changes nothing.
package com.baidu.mobad.feeds;

public final class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
