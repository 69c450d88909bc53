package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.graphics.BitmapFactory;

import java.io.File;
import java.security.MessageDigest;

/**
 * Helpers for chat files: names, digests, image sizes and voice lengths.
 */
public class DemoUtils {

	/** An AMR voice file at 12.2 kbit/s: 50 frames of 32 bytes a second. */
	private static final int VOICE_BYTES_PER_SECOND = 1600;

	/**
	 * The image's size, read without decoding its pixels.
	 */
	public static BitmapFactory.Options getBitmapOptions(String pathName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		return options;
	}

	/**
	 * The text after the last dot of the file name, or "" when it has none.
	 */
	public static String getExtensionName(String fileName) {
		String name = FileAccessor.getFileName(fileName);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Seconds of the voice file at the path, rounded up.
	 */
	public static long calculateVoiceTime(String pathName) {
		return calculateVoiceTime(pathName == null ? 0 : new File(pathName).length());
	}

	/**
	 * Seconds of a voice file of this many bytes, rounded up.
	 */
	public static long calculateVoiceTime(long length) {
		return (length + VOICE_BYTES_PER_SECOND - 1) / VOICE_BYTES_PER_SECOND;
	}

	/**
	 * The file name that a file message's user data carries as "fileName=name", entries
	 * separated by commas; null without one.
	 */
	public static String getFileNameFormUserdata(String userData) {
		if (userData == null) {
			return null;
		}
		for (String entry : userData.split(",")) {
			if (entry.startsWith("fileName=")) {
				return entry.substring("fileName=".length());
			}
		}
		return null;
	}
}
