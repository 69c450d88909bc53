/*
 * Keeps the app's self-upgrade state and the downloaded upgrade APK in step, and starts the
 * upgrade service. Version details from the server go through isInitVersion into a private
 * SharedPreferences file, and getSoftUpdate reads them back. The APK is stored on external storage
 * when it is mounted and in app-private storage otherwise. isApkDownSuc requires both the
 * "downloaded" flag and a parsed archive with the same package, the same signer set and a higher
 * versionCode before installApk launches the system installer. The network and proxy helpers help
 * callers pick between downloading on WIFI and only checking for an update.
 */
package com.zenlevio.tumour.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.util.PublicWay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UpgradeUtils {

	private static final String TAG = UpgradeUtils.class.getSimpleName();

	/**
	 * apk文件路径
	 */
	private static final String APK_FILE_PATH = "/tumourpublic/apk/";
	/**
	 * apk文件名
	 */
	private static final String APK_FILE_NAME = "upgrade.apk";

	/**
	 * All update values share this one preferences file, opened with mode 0 (private). Each key
	 * below names one stored field.
	 */
	private static final String SP_NAME_UPDATE = "sp_name_update";

	private static final String SOFTUPDATE_DOWNLOADED = "softupdate_downloaded";
	private static final String SOFTUPDATE_INFO = "software_info";
	private static final String SOFTUPDATE_APK_SIZE = "software_apkSize";
	private static final String SOFTUPDATE_CODE = "software_versionCode";
	private static final String SOFTUPDATE_APK_URL = "software_apkUrl";
	private static final String SOFTUPDATE_TITLE = "software_title";
	private static final String SOFTUPDATE_VERSION = "software_versionName";
	private static final String SOFTUPDATE_STATE_UPDATE = "software_update_state";


	/**
	 * 判断SDCard是否可用
	 *
	 * @return
	 */
	private static boolean isSDCardAvaliable() {
		LogUtil.w("FileUtil", "===isSDCardAvaliable====");

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取下载的apk文件，若目录不存在，则创建目录
	 *
	 * @return
	 */
	private static File getApkFile(Context context) {
		File file;
		if (isSDCardAvaliable()) {// 如果SDCard可用,使用SDCard存储

			// 创建需要使用的文件夹
			String filepath = Environment.getExternalStorageDirectory()
					+ APK_FILE_PATH;
			// mkdirs also creates any missing parent folders, so the full path exists before the
			// file is written.
			if (!new File(filepath).exists()) {
				LogUtil.w("getApkFile", "mkdirs");
				new File(filepath).mkdirs();
			}

			file = new File(filepath + APK_FILE_NAME);

		} else {// 如果SDCard不可用,则保存在应用私有目录下
			file = context.getFileStreamPath(APK_FILE_NAME);
		}

		return file;
	}

	/**
	 * 删除apk文件
	 *
	 * @param context
	 */
	static void deleteApkFile(Context context) {
		if (isSDCardAvaliable()) {// 如果SDCard可用,使用SDCard存储
			String filepath = Environment.getExternalStorageDirectory()
					+ APK_FILE_PATH;
			File file = new File(filepath + APK_FILE_NAME);
			if (file.exists()) {
				file.delete();
			}
		} else {// 如果SDCard不可用,则保存在应用私有目录下
			context.deleteFile(APK_FILE_NAME);
		}
	}

	/**
	 * 获取下载的apk文件，若不存在，则创建
	 *
	 * @return
	 */
	static File getApkRandomAccessFile(Context context) {

		File file = null;
		try {
			if (isSDCardAvaliable()) {// 如果SDCard可用,使用SDCard存储

				// 创建需要使用的文件夹
				String filepath = Environment.getExternalStorageDirectory()
						+ APK_FILE_PATH;
				if (!new File(filepath).exists()) {
					LogUtil.w("getApkFile", "mkdirs");
					new File(filepath).mkdirs();
				}

				file = new File(filepath + APK_FILE_NAME);

			} else {// 如果SDCard不可用,则保存在应用私有目录下
				file = context.getFileStreamPath(APK_FILE_NAME);
				if (file != null && !file.exists()) {
					// Opening and closing the output stream at once is what creates the empty
					// file.
					FileOutputStream outFile = context.openFileOutput(
							APK_FILE_NAME, Context.MODE_WORLD_READABLE);
					if (outFile != null) {
						outFile.close();
					}
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * 判断 apk 文件是否下载完成
	 *
	 * @return
	 */
	static boolean isCompleteApk(Context context) {
		boolean suc = false;
		try {
			File f = UpgradeUtils.getApkFile(context);
			// Whether the file exists is checked as well, because length() is 0 both for a missing
			// file and for an empty one.
			if (f != null && f.length() > 0 && f.exists()) {

				String filepath = f.getPath();

				PackageManager pm = context.getPackageManager();

				LogUtil.i(TAG, "isCompleteApk===>" + filepath);

				PackageInfo pi = pm.getPackageArchiveInfo(filepath,
						PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);

				if (pi != null && hasAppSignature(context, pi)) {
					int newsCode = pi.versionCode;
					int currentCode = getAppVersionCode(context);

					// The versionCode must be strictly greater. An archive with the same code as
					// the installed app, for example 10 against 10, is not treated as an upgrade.
					if (newsCode > currentCode) {
						suc = true;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "*****  解析未安装的 apk 出现异常 *****" + e.getMessage());
			suc = false;
		}

		return suc;
	}

	/**
	 * 判断 apk 文件的包名和签名是否与当前应用一致
	 */
	private static boolean hasAppSignature(Context context, PackageInfo archive)
			throws PackageManager.NameNotFoundException {
		if (archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo own = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_SIGNATURES);
		if (own.signatures == null || own.signatures.length == 0) {
			return false;
		}
		Set<Signature> ownSet = new HashSet<Signature>(Arrays.asList(own.signatures));
		Set<Signature> archiveSet = new HashSet<Signature>(Arrays.asList(archive.signatures));
		return ownSet.equals(archiveSet);
	}

	/**
	 * 设置更新文件是否下载完成
	 *
	 * @param context
	 * @param downed
	 */
	static void setUpgradeFileDownloaded(Context context, boolean downed) {
		LogUtil.v(TAG, "==setUpgradeFileDownloaded===" + downed);
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SOFTUPDATE_DOWNLOADED, downed);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * WIFI连接时下载apk文件，否则检测更新
	 *
	 * @param context
	 */
	public static void wifiDownApkService(Context context) {
		LogUtil.v(TAG, "==wifiDownApkService==");
		if (UpgradeUtils.isWIFIConnected(context)) {
			Software software = getSoftUpdate(context);
			int sofCode = software.getVersionCode();
			int currentCode = UpgradeUtils.getAppVersionCode(context);
			if (sofCode > currentCode && currentCode > 1) {// 当前最新版本是否大于当前包版本
				downApkService(context, 1);
			} else {
				checkUpgradeService(context, 3);
			}
		}
	}

	/**
	 * 下载apk文件
	 *
	 * @param context
	 */
	public static void downApkService(Context context, int model) {
		// The action string and the "upgrade_down_model" extra are what UpgradeService reads.
		// setClass makes the intent explicit.
		Intent update_intent = new Intent(
				"com.zenlevio.tumour.apk.download_apk");
		update_intent.putExtra("upgrade_down_model", model);
		update_intent.setClass(context, UpgradeService.class);
		context.startService(update_intent);
	}

	/**
	 * 更新检测
	 */
	private static void checkUpgradeService(Context context, int model) {
		// Same service, but with a different action and the extra key "upgrade_model".
		Intent update_intent = new Intent(
				"com.zenlevio.tumour.apk.service_upgrade");
		update_intent.putExtra("upgrade_model", model);
		update_intent.setClass(context, UpgradeService.class);
		context.startService(update_intent);
	}

	/**
	 * 更新文件apk是否下载完成
	 *
	 * @param context
	 * @return
	 */
	private static boolean isUpgradeFileDownloaded(Context context) {
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		result = sp.getBoolean(SOFTUPDATE_DOWNLOADED, false);
		return result;
	}

	/**
	 * 获取更新信息
	 *
	 * @param context
	 * @return
	 */
	public static Software getSoftUpdate(Context context) {
		Software software = new Software();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		software.setTitle(sp.getString(SOFTUPDATE_TITLE, ""));
		software.setInfo(sp.getString(SOFTUPDATE_INFO, ""));
		software.setVersionName(sp.getString(SOFTUPDATE_VERSION, ""));
		software.setVersionCode(sp.getInt(SOFTUPDATE_CODE, 0));
		software.setUpdateUrl(sp.getString(SOFTUPDATE_APK_URL, ""));
		software.setApkSize(sp.getLong(SOFTUPDATE_APK_SIZE, 0));
		software.setState(sp.getInt(SOFTUPDATE_STATE_UPDATE, 0));
		return software;
	}

	/**
	 * 保存更新信息
	 *
	 * @param context
	 * @param software
	 */
	private static void setSoftUpdate(Context context, Software software) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
			SharedPreferences.Editor editor = sp.edit();
			// With a null argument an empty edit is committed, so the stored values stay as they
			// were.
			if (software != null) {
				editor.putString(SOFTUPDATE_TITLE, software.getTitle());
				editor.putString(SOFTUPDATE_INFO, software.getInfo());
				editor.putString(SOFTUPDATE_VERSION, software.getVersionName());
				editor.putInt(SOFTUPDATE_CODE, software.getVersionCode());
				editor.putString(SOFTUPDATE_APK_URL, software.getUpdateUrl());
				editor.putLong(SOFTUPDATE_APK_SIZE, software.getApkSize());
				editor.putInt(SOFTUPDATE_STATE_UPDATE, software.getState());
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * apk 的大小（仅记录日志）
	 *
	 * @param context
	 */
	static void setSoftUpdateApkSize(Context context, long size) {
		LogUtil.v(TAG, "===setSoftUpdateApkSize===" + size);
	}

	/**
	 * 保存更新状态
	 *
	 * @param state
	 */
	public static void setSoftUpdateState(Context context, int state) {
		LogUtil.v(TAG, "===setSoftUpdateState===" + state);
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(SOFTUPDATE_STATE_UPDATE, state);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取更新状态
	 *
	 * @return: int
	 */
	public static int getSoftUpdateState(Context context) {
		LogUtil.v(TAG, "===getSoftUpdateState===");
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		return sp.getInt(SOFTUPDATE_STATE_UPDATE, 0);
	}

	/**
	 * 设置apk下载的网络地址
	 */
	public static void setSoftUpdateUrl(Context context, String apkUrl) {
		LogUtil.v(TAG, "===setSoftUpdateUrl===" + apkUrl);
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(SOFTUPDATE_APK_URL, apkUrl);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 比较新版本信息与已保存的版本信息，必要时保存新版本信息
	 *
	 * @param newSof
	 * @return: boolean 是否有可用的新版本
	 */
	public static boolean isInitVersion(Context context, Software newSof) {
		boolean result = false;
		if (newSof != null) {
			Software oldSof = getSoftUpdate(context);
			int newsCode = newSof.getVersionCode();
			int oldCode = oldSof.getVersionCode();
			int currentCode = UpgradeUtils.getAppVersionCode(context);

			/* 更新状态：1-需要更新，2-强制更新，3-无更新需要 */
			int state = newSof.getState();

			// 最新代码 大于 当前代码
			if (newsCode > oldCode && newsCode > currentCode && newsCode > 1) {

				// The old file and flag are removed before the new details are saved, so an APK
				// for the previous version cannot pass as the new one.
				if (state == 1 || state == 2) {// 需要更新 或 强制更新

					// 删除旧的apk文件
					UpgradeUtils.deleteApkFile(context);

					// 设置更新状态
					UpgradeUtils.setUpgradeFileDownloaded(context, false);

					// 保存新的版本信息
					UpgradeUtils.setSoftUpdate(context, newSof);

					result = true;
				}
			} else {
				// A forced-update record is saved even when the version is not newer, which
				// replaces the stored state and URL.
				if (newSof.getState() == 2) {
					// 保存新的版本信息
					UpgradeUtils.setSoftUpdate(context, newSof);
				}

				// 新版本代码 相同于 旧版本代码， 且 大于当前代码
				if (newsCode == oldCode && newsCode > currentCode) {

					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 是否有下载好的 apk文件
	 *
	 * @param context
	 * @return
	 */
	public static boolean isApkDownSuc(Context context) {
		boolean isSuc = false;
		// The && skips reading the flag when the archive check fails.
		isSuc = isCompleteApk(context) && isUpgradeFileDownloaded(context);

		return isSuc;
	}

	/**
	 * 安装 apk
	 *
	 * @param context
	 */
	public static void installApk(Context context) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service or the application
		// rather than an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(UpgradeUtils.getApkFile(context)),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		// 获取 更新状态--- 0无需更新；  1有更新 2强制更新
		if (UpgradeUtils.getSoftUpdateState(context) == 2) {
			// Runs right after the installer is started and only when the stored state is 2.
			PublicWay.destroyAll();
		}
	}

	/**
	 * 获取当前应用版本名称
	 *
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName is returned as "".
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 获取当前应用的版本号
	 *
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// Stays 0 if the lookup fails. Callers compare with >, so any positive code then counts as
		// newer.
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	/**
	 * 判断网络是否可用
	 *
	 * @param context
	 * @return
	 */
	static boolean isNetConnected(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any connected network type counts. getActiveNetworkInfo returns null when there is
			// no active network.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断当前是否连接WIFI
	 *
	 * @param context
	 * @return true 可用   false 不可用
	 */
	static boolean isWIFIConnected(Context context) {
		boolean isWIFIConnected = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {

				// Only TYPE_WIFI counts, so mobile or other connected networks give false.
				if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
					isWIFIConnected = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWIFIConnected;
	}

	/**
	 * 代理主机和端口在结果 Map 中的键
	 */
	static final String PROXY_HOST = "proxy_host";
	/**
	 * The port is stored as a boxed Integer, so readers must cast the Object value.
	 */
	static final String PROXY_PORT = "proxy_port";

	/**
	 * 获取代理主机和端口
	 *
	 * @return 主机和端口的 Map，出错时返回 null
	 */
	static Map<String, Object> getProxy() {
		// The map is empty when no default proxy is set, with a host and a port > 0 only when both
		// are valid, and null only when an exception is thrown. Callers must handle both the empty
		// map and null.
		Map<String, Object> res = new HashMap<String, Object>();
		try {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
				res.put(PROXY_HOST, proxyHost);
				res.put(PROXY_PORT, proxyPort);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}

	public static void initNetworkForI9008L() {
		String model = Build.MODEL;
		// Applies only when Build.MODEL equals this string, ignoring case. Other devices are left
		// unchanged.
		if (!TextUtils.isEmpty(model) && model.equalsIgnoreCase("GT-I9008L")) {
			try {
				// setProperty returns the previous value of the property, which is what gets
				// logged.
				String result = System.setProperty("android.com.browser.apn",
						"internet");
				LogUtil.w(TAG,
						"GT-I9008L found, result of 'System.setProperty' = "
								+ result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches the result of isOPhone so the reflection probe runs only once per process.
	 */
	private static int mIsOPhoneChecked = 0;// 0:unknown;1:is;2:not is

	static boolean isOPhone() {
		switch (mIsOPhoneChecked) {
			case 0:
				// Set to 2 before probing, so a failed probe is cached as "not" and never retried.
				mIsOPhoneChecked = 2;
				try {
					// getMethod throws when a method is absent, so any one missing method lands in
					// the empty catch, and the method returns false.
					Method method_getApType = android.net.NetworkInfo.class
							.getMethod("getApType");
					Method method_getInterfaceName = android.net.NetworkInfo.class
							.getMethod("getInterfaceName");
					Method method_setInterface = java.net.Socket.class
							.getMethod("setInterface", String.class);
					Method method_setProxy = WebSettings.class.getMethod(
							"setProxy", Context.class, String.class, int.class);
					if (method_getApType != null
							&& method_getInterfaceName != null
							&& method_setInterface != null
							&& method_setProxy != null) {
						mIsOPhoneChecked = 1;
						return true;
					}
				} catch (Exception e) {
				}
				return false;
			case 1:
				return true;
			case 2:
				return false;
		}
		return false;
	}
}
