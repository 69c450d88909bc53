/*
 * Gives the device and app facts that a request reports, each one as a string. The version, screen
 * and network values are read again on every call, while the client and partner values are fixed.
 */
package com.zenlevio.tumour.http;

import android.os.Build;
import android.util.DisplayMetrics;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.upgrade.UpgradeUtils;
import com.zenlevio.tumour.util.DPIUtil;
import com.zenlevio.tumour.util.NetUtil;

/**
 * The client fields sent with every request.
 */
class StatUtils {

    static String getClient() {
        return "android";
    }

    static String getClientVer() {
        // The integer version code written in decimal, for example "42" for version code 42.
        return String.valueOf(UpgradeUtils.getAppVersionCode(MyApp.getInstance()));
    }

    static String getClientVerName() {
        return UpgradeUtils.getAppVersionName(MyApp.getInstance());
    }

    static String getOSVer() {
        return Build.VERSION.RELEASE;
    }

    static String getOSModel() {
        return Build.MODEL;
    }

    static String getScreen() {
        DisplayMetrics metrics = DPIUtil.getDisplayMetrics();
        // Width first, then height, in pixels, for example "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    static String getNetwork() {
        // NetUtil's network type number written as decimal text.
        return String.valueOf(NetUtil.getInstance().getNetType());
    }

    static String getPartner() {
        return "official";
    }
}
