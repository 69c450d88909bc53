package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's listener of the prompt to install Weibo.
 */
public interface IWeiboDownloadListener {
    void onCancel();
}
