// Stand-in for the OneStore in-app payment SDK's request parameters (com.skplanet.dodo.helper):
// not served. Written from this project's calls.
package com.skplanet.dodo.helper;

public class PaymentParams {

    private final String mAppId;
    private final String mProductId;
    private final String mTid;

    private PaymentParams(Builder builder) {
        mAppId = builder.appId;
        mProductId = builder.productId;
        mTid = builder.tid;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
