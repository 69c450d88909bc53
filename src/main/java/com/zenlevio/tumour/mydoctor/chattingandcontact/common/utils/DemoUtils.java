/*
 * Small static helpers for chat attachments. They name and hash strings, measure images and voice
 * clips, and save a bitmap to the public pictures folder. None of them keeps state, and the
 * file-name helpers rely on FileAccessor for path splitting.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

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
		// inJustDecodeBounds makes decodeFile return null and fill only outWidth, outHeight and
		// outMimeType. The width and height are -1 when the file cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		return options;
	}

	/**
	 * The text after the last dot of the file name, or "" when it has none.
	 */
	public static String getExtensionName(String fileName) {
		// Only the last path segment is searched, so a dot in a folder name is never taken:
		// "a.b/c" gives "", "x/pic.jpg" gives "jpg" and "a.tar.gz" gives "gz".
		String name = FileAccessor.getFileName(fileName);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * The items joined by the separator; "" for no list.
	 */
	public static String listToString(ArrayList<String> list, String separator) {
		// An empty list also gives "". A null item is appended as the text "null".
		if (list == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				text.append(separator);
			}
			text.append(list.get(i));
		}
		return text.toString();
	}

	/**
	 * The drawable with its bounds set to its own size, as a compound drawable of a TextView
	 * needs.
	 */
	public static Drawable getDrawables(Context context, int resId) {
		// Without setBounds the bounds stay empty, and setCompoundDrawables would draw nothing.
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	/**
	 * Returns the lower-case hex MD5 of the UTF-8 bytes. "%02x" writes a negative byte as its
	 * unsigned value (-1 becomes "ff"), so the result is always 32 characters.
	 */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Null comes back when the digest cannot be made, including for null text, whose
			// getBytes throws inside the try.
			return null;
		}
	}

	/**
	 * Seconds of the voice file at the path, rounded up.
	 */
	public static long calculateVoiceTime(String pathName) {
		// A null path and a missing file both count as 0 bytes, which is 0 seconds.
		return calculateVoiceTime(pathName == null ? 0 : new File(pathName).length());
	}

	/**
	 * Seconds of a voice file of this many bytes, rounded up.
	 */
	public static long calculateVoiceTime(long length) {
		// Rounds up by whole seconds: 0 bytes gives 0, 1600 gives 1, 1601 gives 2 and 4800 gives
		// 3.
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
		// The first matching entry wins. Entries are not trimmed, so " fileName=x" does not match.
		// A name that contains a comma comes back cut at that comma.
		for (String entry : userData.split(",")) {
			if (entry.startsWith("fileName=")) {
				return entry.substring("fileName=".length());
			}
		}
		return null;
	}

	/**
	 * Saves the picture as a JPEG in the pictures folder, has the album pick it up and says
	 * whether it worked.
	 */
	public static void saveImageToSysAlbum(Context context, Bitmap bitmap) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The current time in milliseconds gives each save a new file name.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			// The result of mkdirs is not checked. If the folder is missing, the FileOutputStream
			// below throws FileNotFoundException, which the catch handles.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			boolean encoded;
			try {
				encoded = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				// The finally block closes the stream even when compress throws, so the file
				// handle is released before the catch deletes the file.
				out.close();
			}
			// A false return from compress is turned into an IOException, so a half-written file
			// goes through the same delete and failure toast.
			if (!encoded) {
				throw new IOException("not encoded");
			}
			// The scan broadcast makes the media store index the new file so the album shows it.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			ToastUtil.showMessage("已保存到相册");
		} catch (IOException e) {
			LogUtil.e("DemoUtils", "saveImageToSysAlbum " + e);
			// Deleting does nothing when the file was never created. Only IOException is caught
			// here, and any other exception reaches the caller.
			file.delete();
			ToastUtil.showMessage("保存失败");
		}
	}

	/** The screen's height in pixels. */
	public static int getScreenHeight(Context context) {
		// Heights are read from the current display metrics, so the value follows the screen's
		// present orientation.
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
