package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base: a request the app hands to WeChat.
 */
public abstract class BaseReq {
    public String transaction;

    /**
     * The WeChat SDK's BaseReq also declares checkArgs, toBundle and fromBundle, which this stub
     * leaves out.
     */
    public abstract int getType();
}
