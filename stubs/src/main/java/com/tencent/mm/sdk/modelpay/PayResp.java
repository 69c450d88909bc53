package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's pay reply, which reaches the app's pay entry activity. It tells
 * only how the cashier ended; whether the order is paid is the merchant's server's to say.
 */
public class PayResp extends BaseResp {
    /**
     * The WeChat SDK's reply also carries prepayId, returnKey and extData, which this stub leaves
     * out.
     */
    public static final int TYPE = 5;

    @Override
    public int getType() {
        return TYPE;
    }
}
