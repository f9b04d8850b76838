// Stand-in for Baidu Mobads' RequestParameters: the options of a native ad request.
package com.baidu.mobad.feeds;

public final class RequestParameters {
    private final int downloadAppConfirmPolicy;

    private RequestParameters(Builder builder) {
        downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
    }

    public static class Builder {
        private int downloadAppConfirmPolicy;

        public Builder downloadAppConfirmPolicy(int policy) {
            downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
