package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the WeChat SDK: the WeChat app is not installed, so no request reaches it. A reply
 * reaches the app only as the extras of an intent that a test hands to the entry activity
 * (BaseResp.toBundle writes them). The app ids that the app registers are kept.
 */
public class WXAPIFactory {
    /**
     * This list and registeredAppIds exist only in this stub, for tests. The list is static, so
     * ids from every created instance gather here and are never cleared.
     */
    private static final List<String> registered = new CopyOnWriteArrayList<>();

    /** The app ids registered so far, in order (the SDK keeps the id it talks to WeChat with). */
    public static List<String> registeredAppIds() {
        return registered;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The context, app id and checkSignature are ignored here; only the id later passed to
     * registerApp is recorded.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registered.add(id);
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("wx_type")) {
                    return false;
                }
                BaseResp resp;
                switch (extras.getInt("wx_type")) {
                    case SendAuth.TYPE:
                        resp = new SendAuth.Resp();
                        break;
                    case SendMessageToWX.TYPE:
                        resp = new SendMessageToWX.Resp();
                        break;
                    case PayResp.TYPE:
                        resp = new PayResp();
                        break;
                    default:
                        return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
