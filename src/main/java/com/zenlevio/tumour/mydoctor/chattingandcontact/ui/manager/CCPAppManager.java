package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager;

import android.content.Context;

import com.zenlevio.tumour.upgrade.UpgradeUtils;

/**
 * The application context for the chat and storage code, and the app's version code, which is
 * also the version of its database.
 */
public class CCPAppManager {
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getVersionCode() {
        return UpgradeUtils.getAppVersionCode(mContext);
    }
}
