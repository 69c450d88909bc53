/*
 * Turns a content Uri into a file Uri by asking the media store for its DATA path, and otherwise
 * gives the Uri back unchanged.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 把系统选择器返回的 content:// 图片转成网页上传能读的文件 Uri。
 */
public class ImageUtil {

	public static Uri getImageUri(Context context, Uri uri) {
		// A null Uri, or any scheme other than content such as file, comes back as it is.
		if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri;
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// No cursor, no row or a null path falls back to the original content Uri.
		return path == null ? uri : Uri.fromFile(new File(path));
	}
}
