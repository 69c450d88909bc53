package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's share message: what a share request hands to Weibo.
 */
public class WeiboMessage {
    public WebpageObject mediaObject;
}
