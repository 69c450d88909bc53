package com.zenlevio.tumour.wxapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenlevio.tumour.MyApp;

/**
 * The app's WeChat entry: registers the app id once and asks WeChat for a login.
 */
public class WXUtil {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static WXUtil ourInstance = new WXUtil();

    private IWXAPI api;

    public static WXUtil getInstance() {
        return ourInstance;
    }

    private WXUtil() {
    }

    public void regisiter() {
        api = WXAPIFactory.createWXAPI(MyApp.getInstance(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * WeChat answers in WXEntryActivity with the one-time code.
     */
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "tumour_login";
        api.sendReq(req);
    }
}
