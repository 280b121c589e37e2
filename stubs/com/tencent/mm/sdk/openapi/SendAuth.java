package com.tencent.mm.sdk.openapi;

// Stand-in for the old WeChat SDK's OAuth sign-in request.

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        public Req() {
        }
    }
}
