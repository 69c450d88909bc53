package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK: the Weibo app is not installed, so it is neither found nor able
 * to share, and no request reaches it; with no install prompt shown, the download listener is never
 * called. A reply reaches the app only as the extras of an intent that a test hands to the share
 * activity (BaseResponse.toBundle writes them).
 */
public class WeiboShareSDK {

    /**
     * The context and app key are ignored here, while the Weibo SDK uses them to register with
     * Weibo.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            }

            @Override
            public boolean sendRequest(SendMessageToWeiboRequest request) {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("weibo_errCode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.fromBundle(extras);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
