/*
 * Both methods read NetUtil's shared instance. checkNetWork can also show the no-network message.
 */
package com.zenlevio.tumour.util;

import android.content.Context;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;

/**
 * Network checks over the type that NetUtil keeps up to date.
 */
public class NetWorkUtils {

    public static boolean checkNetWork(boolean showToast) {
        boolean connected = NetUtil.getInstance().isNetConnected();
        if (!connected && showToast) {
            ToastUtil.showMessage(R.string.net_not_available);
        }
        return connected;
    }

    /**
     * @return 0 none, 1 2G, 2 3G, 3 4G, 4 WIFI
     */
    public static int getNetworkState(Context context) {
        // context is not used. The answer comes from NetUtil's type string, so "4g" gives 3.
        String type = NetUtil.getInstance().getNetType();
        if ("wifi".equals(type)) {
            return 4;
        } else if ("4g".equals(type)) {
            return 3;
        } else if ("3g".equals(type)) {
            return 2;
        } else if ("2g".equals(type)) {
            return 1;
        }
        // Any other string, null included, gives 0, the same result as no network.
        return 0;
    }
}
