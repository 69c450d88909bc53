/*
 * Lays out the chat's image, voice and file folders under one root on external storage and splits
 * file names off paths. Call initFileAccess before writing into these folders.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where chat images, voices and files are kept on the external storage.
 */
public class FileAccessor {

	/**
	 * The root is computed once, when the class loads.
	 */
	private static final String APPS_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tumour";
	public static final String IMESSAGE_IMAGE = APPS_ROOT_DIR + "/image";
	private static final String IMESSAGE_VOICE = APPS_ROOT_DIR + "/voice";
	private static final String IMESSAGE_FILE = APPS_ROOT_DIR + "/file";

	/**
	 * mkdirs also creates the missing root and does nothing for a folder that already exists. Its
	 * result is not checked.
	 */
	public static void initFileAccess() {
		getImagePathName().mkdirs();
		getVoicePathName().mkdirs();
		getFilePathName().mkdirs();
	}

	public static File getImagePathName() {
		return new File(IMESSAGE_IMAGE);
	}

	public static File getVoicePathName() {
		return new File(IMESSAGE_VOICE);
	}

	public static File getFilePathName() {
		return new File(IMESSAGE_FILE);
	}

	/**
	 * The last segment of a path or URL.
	 */
	public static String getFileName(String pathName) {
		// With no "/" the index is -1, so the whole string comes back. A trailing "/" gives "". A
		// null path throws.
		return pathName.substring(pathName.lastIndexOf('/') + 1);
	}
}
