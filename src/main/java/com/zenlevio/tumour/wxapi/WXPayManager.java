/*
 * A lazily created singleton that sends a WeChat pay request built from a JSON object and returns
 * the result to the listener given with it. payFromJS stores the listener and a caller flag, then
 * sends the request. WXPayEntryActivity passes the response to onWXPayResult, which notifies the
 * listener with that flag. It then clears the listener, the flag and the singleton, so the next
 * getInstance builds a new manager with a newly registered API.
 */
package com.zenlevio.tumour.wxapi;

import com.zenlevio.tumour.MyApp;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayManager {

    /**
     * Opaque value from the caller, handed back unchanged with the result and reset to 0
     * afterwards.
     */
    private int flagFromWhere;
    private WXPayResultListener mListener;
    public interface WXPayResultListener {

        void onWXResult(int flag, BaseResp resp);
    }

    private static WXPayManager sManager;
    private IWXAPI weixinAPI;

    private WXPayManager() {
        // Uses the application instance from MyApp rather than an activity, so the API is tied to
        // no screen.
        weixinAPI = WXAPIFactory.createWXAPI(MyApp.getInstance(), "YOUR_WECHAT_APP_ID");
        weixinAPI.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Created on first call; the re-check inside the lock keeps two racing threads from both
     * constructing a manager.
     */
    public static WXPayManager getInstance() {
        if (sManager == null) {
            synchronized (WXPayManager.class) {
                if (sManager == null) {
                    sManager = new WXPayManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Delivers a result once: after the listener is called, the state is cleared, so a second
     * result finds no listener.
     */
    public void onWXPayResult(BaseResp resp) {
        if(mListener != null){
            mListener.onWXResult(flagFromWhere, resp);
        }

        mListener = null;
        flagFromWhere = 0;
        sManager = null;
    }

    /**
     * Only one payment can be pending: a second call before a result replaces the first listener
     * and flag. Missing JSON keys become empty strings through optString.
     */
    public void payFromJS(WXPayResultListener listener, int flagFromWhere, JSONObject resultJo) {
        mListener = listener;
        this.flagFromWhere = flagFromWhere;
        String appid = resultJo.optString("appid");
        String partnerid = resultJo.optString("partnerid");
        String package_value = resultJo.optString("package");
        String prepayid = resultJo.optString("prepayid");
        String noncestr = resultJo.optString("noncestr");
        String timestamp = resultJo.optString("timestamp");
        String sign = resultJo.optString("sign");
        PayReq req = new PayReq();
        req.appId = appid;
        req.nonceStr = noncestr;
        req.packageValue = package_value;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.timeStamp = timestamp;
        req.sign = sign;
        weixinAPI.sendReq(req);
    }

}
