package com.tencent.mm.sdk.openapi;

// Stand-in for the old WeChat SDK's request base class.

public abstract class BaseReq {

    public String transaction;
}
