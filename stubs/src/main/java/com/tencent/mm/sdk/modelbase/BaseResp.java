package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's reply base: what WeChat hands back to the app's entry activity,
 * carried in the intent's extras (see IWXAPI.handleIntent).
 */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    /**
     * These keys belong to this stub; the WeChat SDK writes keys with an _wxapi_ prefix.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_type", getType());
        bundle.putInt("wx_errCode", errCode);
        bundle.putString("wx_errStr", errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_errCode");
        errStr = bundle.getString("wx_errStr");
    }
}
