package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ImageGralleryPagerActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;

import com.zenlevio.tumour.upgrade.UpgradeUtils;

import java.util.ArrayList;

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

    /**
     * Opens the image viewer at position; needHeadTitle shows its title with the delete button, and a
     * requestCode of 0 or more hands the list that is left back to the calling activity.
     */
    public static void startChattingImageViewAction(Context context, int position, ArrayList<ViewImageInfo> images,
                                                    boolean needHeadTitle, int requestCode) {
        Intent intent = new Intent(context, ImageGralleryPagerActivity.class);
        intent.putExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_INDEX, position);
        intent.putParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS, images);
        intent.putExtra(ImageGralleryPagerActivity.NEED_HEAD_TITLE, needHeadTitle);
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
