package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's reply to a share: 0 success, 1 cancelled, 2 failed. It reaches
 * the app only as the extras of an intent (toBundle writes them; see IWeiboShareAPI.handleWeiboResponse).
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;

    public void toBundle(Bundle bundle) {
        bundle.putInt("weibo_errCode", errCode);
        bundle.putString("weibo_errMsg", errMsg);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("weibo_errCode");
        errMsg = bundle.getString("weibo_errMsg");
    }
}
