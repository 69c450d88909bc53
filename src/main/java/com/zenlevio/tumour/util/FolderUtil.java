/*
 * Builds tumour/photo under external storage, calling mkdirs on every request. The path is
 * returned even if creating the folder fails.
 */
package com.zenlevio.tumour.util;

import android.os.Environment;

import java.io.File;

/**
 * 图片目录：拍照和裁剪的图片存放在这里。
 */
public class FolderUtil {

	public static String getImageFolderPath() {
		File folder = new File(Environment.getExternalStorageDirectory(), "tumour/photo");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
