/*
 * Holds one process-wide Context for code that has none of its own, and opens the chat image
 * viewer. mContext starts null, so setContext has to run before getVersionCode or any other reader
 * of getContext.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ImageGralleryPagerActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;

import java.util.ArrayList;

import com.zenlevio.tumour.upgrade.UpgradeUtils;

/**
 * The application context for the chat and storage code, and the app's version code, which is
 * also the version of its database.
 */
public class CCPAppManager {
    /**
     * Static and set from outside; whatever Context is passed stays referenced for the life of the
     * process, until the next setContext.
     */
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Opens the image viewer at index over the images; editable shows its delete button, and an
     * activity with a request code of 0 or more gets the images left back.
     */
    public static void startChattingImageViewAction(Context context, int index, ArrayList<ViewImageInfo> images,
            boolean editable, int requestCode) {
        Intent intent = new Intent(context, ImageGralleryPagerActivity.class);
        intent.putExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_INDEX, index);
        intent.putParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS, images);
        intent.putExtra(ImageGralleryPagerActivity.NEED_HEAD_TITLE, editable);
        // Only an Activity can start for a result. Any other context, or a negative request code,
        // starts the viewer with no result coming back.
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Passes mContext as it stands, so setContext must have run first.
     */
    public static int getVersionCode() {
        return UpgradeUtils.getAppVersionCode(mContext);
    }
}
