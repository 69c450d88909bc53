package com.example.camerademo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * 描述:图片裁剪工具类
 */
public class CropUtil {

	/**裁剪图片在sdcard上的存储目录*/
	private static String cropDir = CropUtil.getSDCardPath()+"demo/"+"Crop/";
	/**
	 * Shared across all calls and never synchronized, so concurrent saves can interleave their
	 * names; it is cleared at the start of every save.
	 */
	private static StringBuilder fileName=new StringBuilder();

	/**
	 * 图片在sdcard存储
	 * */
	public static boolean saveBitmap2Crop(Bitmap mBitmap) {
		boolean flag=false;
		// Without mounted external storage cropDir was built from a null path, so saving stops
		// before any file work.
		if(!sdCardIsExit()){
			return flag;
		}
		//重置字符串
		resetStringBuilder();
		// The name is the current time to the second on a 12-hour clock with no AM/PM field, so
		// two crops in the same second, or twelve hours apart, map to the same file and the later
		// one overwrites the earlier.
		fileName.append(getCurrentTime());
		fileName.append(".jpg");
		// The directory is created on demand because earlier saves may never have run or the card
		// may have been remounted.
		creatDir(CropUtil.cropDir);
		File file = new File(CropUtil.cropDir, fileName.toString());
		try {
			// The stream is closed before the method returns true, so compress output is flushed.
			OutputStream os = new FileOutputStream(file);
			try {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			} finally {
				os.close();
			}
			// Only a failure to open or close the file yields false; the boolean returned by
			// compress is ignored.
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	private static CharSequence getCurrentTime() {
		return android.text.format.DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());

	}
	private static void resetStringBuilder(){
		if(fileName.length()>0){
			fileName.delete(0, fileName.length());
		}
	}
	private static String creatDir(String path) {
		File file=new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return path;
	}
	/**
	 * sdcard是否存在
	 */
	private static boolean sdCardIsExit(){
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	private static String getSDCardPath(){
		if(sdCardIsExit()){
			// The trailing slash lets callers append a relative directory such as "demo/Crop/"
			// directly.
			return Environment.getExternalStorageDirectory().toString()+"/";
		}
		return null;
	}
}
