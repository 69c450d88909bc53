/*
 * Runs the app's self-upgrade as a started service: one intent action asks the server whether a
 * newer version exists, and another downloads the package on a background thread. The check result
 * is routed by upgradeModel into a prompt broadcast, a manual-check result broadcast, or a silent
 * download queued through mHandler. The download thread reports progress through a listener and
 * posts DOWNLOAD_COMPLETE to mHandler, so completion handling, toasts, install and notification
 * cleanup run on the handler's looper. Flags such as downApkHide, isDownLoading and
 * continue_download are shared between the handler, the download thread and the listener
 * callbacks.
 */
package com.zenlevio.tumour.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;

import org.json.JSONObject;

public class UpgradeService extends Service {
	private final static String TAG = UpgradeService.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
	 * alive.
	 */
	private static UpgradeService instance = null;
	/**
	 * 后台手动升级
	 */
	private final static String ACTION_HTTP_UPGRADE_HAND = "com.zenlevio.tumour.apk.hand_upgrade_apk";

	/**
	 * 自动升级广播
	 */
	private final static String ACTION_RECEIVER_UPGRADE_DOWN = "com.zenlevio.tumour.apk.receiver_upgrade";

	/**
	 * 
	 * ACTION_SERVICE_UPGRADE_DOWN:检查升级的action,由upgradeModel区分三种类型
	 */
	final static String ACTION_SERVICE_UPGRADE_DOWN = "com.zenlevio.tumour.apk.service_upgrade";

	/**
	 * Intent extra read with ACTION_SERVICE_UPGRADE_DOWN; holds one of the DOWNLOAD_TYPE_* values
	 * and defaults to DOWNLOAD_TYPE_AUTO when absent.
	 */
	final static String UPGRADE_MODEL = "upgrade_model";

	/**
	 * Intent extra read with SERVICE_DOWNLOAD_APK; it defaults to 0, and only DOWNLOAD_TYPE_AUTO
	 * makes that download hidden.
	 */
	final static String UPGRADE_DOWN_MODEL = "upgrade_down_model";

	private int upgradeModel;// 1:自动升级;2:用户手动升级;3:WIFI下静默下载

	/**
	 * True from the start of reqUpgrade until the HTTP callback's onFinish, so overlapping version
	 * checks are dropped.
	 */
	private boolean isUpgradeing = false;

	/**
	 * Handler message codes; the other two are derived from this one, giving 80, 81 and 82.
	 */
	private static final int DOWNLOAD_COMPLETE = 80;

	private static final int SHOW_DOWN_APK_PROGRESS = DOWNLOAD_COMPLETE + 1;

	private static final int SHOW_DOWN_APK_WIFI = DOWNLOAD_COMPLETE + 2;

	public static final String PROGRESS_PERCENT = "download_apk_progess";

	/**
	 * Carries 1 for success and 0 for failure, both in the handler bundle and in the done
	 * broadcast.
	 */
	public static final String DOWNLOAD_RESULT = "download_result";

	private String downloadUrl = "";

	/**
	 * A fixed id lets notify and cancel address the same notification entry.
	 */
	private static final int DOWNAPKNOTIFIID = 15;

	private NotificationManager downApkNotifiManager;

	private Notification downApkNotification;

	private String downApkTitle = "";

	/**
	 * When true there are no toasts, no install, no progress or done broadcasts, and the download
	 * runs only on WIFI.
	 */
	private boolean downApkHide = false;

	/**
	 * A hidden download reports false here, so it does not stop reqUpgrade from starting a new
	 * check.
	 */
	public boolean isDownLoading() {
		return isDownLoading && !downApkHide;
	}

	private boolean isDownLoading = false;

	/**
	 * Starts at -1 so the first computed percent, even 0, counts as a change and is published.
	 */
	private int mUpgradeProgressValue = -1;

	/**
	 * Starts at 0, so the first onDownload call always passes the 500 ms throttle.
	 */
	private long lastProTime;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public static UpgradeService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}

	/**
	 * Drops any queued messages with this code, so a stale duplicate is not handled a second time.
	 */
	private void freeMessage(int handlerWhat) {
		mHandler.removeMessages(handlerWhat);
	}

	/**
	 * 下载是否继续
	 */
	private boolean continue_download = true;

	/**
	 * 是否以通知栏显示下载进度
	 */
	private boolean isShowDownNotifi = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts the service without a pending command;
		// nothing is done then.
		if (intent == null) {
			LogUtil.i(TAG, "====onStartCommand===null ==intent");
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		if (action.equals(SERVICE_DOWNLOAD_APK)) {
			int model = intent
					.getIntExtra(UPGRADE_DOWN_MODEL, 0);
			// With no cached update record, downDoneApk(0) reports failure at once and no thread
			// starts.
			Software software = UpgradeUtils.getSoftUpdate(this);
			if (software != null) {
				String url = software.getUpdateUrl();
				downApkTitle = getString(R.string.version_noti_title);// 应用升级
				if (model == DOWNLOAD_TYPE_AUTO) {
					downApkHide = true;// 隐式后台下载
				} else {
					downApkHide = false;// 显式下载并安装
				}
				downLoadApk(url, software.getApkSize());
			} else {
				downDoneApk(0);
			}

		} else if (action.equals(ACTION_SERVICE_UPGRADE_DOWN)) {// 后台升级
			// Each check stores the mode, and later results are handled using whatever mode was
			// stored last.
			upgradeModel = intent.getIntExtra(UPGRADE_MODEL,
					DOWNLOAD_TYPE_AUTO);// :三种下载类型
			if (upgradeModel == DOWNLOAD_TYPE_WIFI) {
				downApkHide = true;// 隐藏下载提示
			} else {
				downApkHide = false;// 非WIFI 出错或有新版本需要提示
			}
			reqUpgrade();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void downLoadApk(final String url, final long size) {
		LogUtil.i(TAG, "=====downLoadApk====");
		// Only one download runs at a time; the flag is set before the thread starts and cleared
		// on every exit path of the thread.
		if (isDownLoading) {
			return;
		}

		try {
			isDownLoading = true;
			downloadUrl = url;
			new Thread() {
				public void run() {
					boolean downloadSuccess = false;
					// A package already fully downloaded is reported as success without touching
					// the network.
					if (UpgradeUtils.isApkDownSuc(UpgradeService.this)) {
						downloadSuccess = true;
						Message m = mHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt(DOWNLOAD_RESULT,
								downloadSuccess ? 1
										: 0);
						m.setData(data);
						m.what = DOWNLOAD_COMPLETE;
						mHandler.sendMessage(m);
						isDownLoading = false;
					} else {
						// Hidden downloads need WIFI, while visible downloads accept any
						// connection.
						if (downApkHide) {
							if (!UpgradeUtils
									.isWIFIConnected(UpgradeService.this)) {
								// 非wifi 不下载
								isDownLoading = false;
								return;
							}
						} else {
							if (!UpgradeUtils
									.isNetConnected(UpgradeService.this)) {
								// 没有网络,不下载直接返回
								isDownLoading = false;
								return;
							} else {
								if (isShowDownNotifi) {
									mHandler.sendEmptyMessage(SHOW_DOWN_APK_PROGRESS);
								}
							}
						}
						try {
							continue_download = true;
							// For hidden downloads the listener always returns true and publishes
							// no progress; otherwise it goes through the notification or broadcast
							// handler.
							downloadSuccess = HttpDownUtil.downloadApkFile(
									downloadUrl, 1, getApplicationContext(),
									new OnDownloadListener() {

										@Override
										public boolean onDownload(
												long totalSize, long downloadSize) {
											if (downApkHide) {// 隐藏下载提醒
												return true;
											} else {// 显示下载提醒
												if (isShowDownNotifi) {
													return onDownloadNotifi(
															totalSize,
															downloadSize);
												}
												return UpgradeService.this.onDownload(totalSize,
														downloadSize);
											}
										}
									}, size);
							LogUtil.i(TAG, "downloadSuccess = "
									+ downloadSuccess);

						} catch (Exception e) {
							downloadSuccess = false;
							LogUtil.e(TAG, "download apk Exception "
									+ e.getMessage());
						} finally {
							// The finally block ensures every download attempt, even one that
							// throws, posts exactly one DOWNLOAD_COMPLETE before the busy flag is
							// cleared.
							Message m = mHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putInt(DOWNLOAD_RESULT,
									!downloadSuccess ? 0
											: 1);
							m.setData(data);
							m.what = DOWNLOAD_COMPLETE;
							mHandler.sendMessage(m);
							isDownLoading = false;
						}
					}
				};
			}.start();
		} catch (Exception e) {// 启动下载线程出错
			// Reached only if creating or starting the thread fails; the busy flag is reset so a
			// later request can retry.
			LogUtil.i(TAG, e.getMessage() + "");
			e.printStackTrace();
			isDownLoading = false;
		}
	}

	/**
	 * Runs on the handler thread; a reported success is trusted only if isCompleteApk confirms the
	 * local file.
	 */
	private void downDoneApk(int result) {
		if (result == 1) {// 下载成功
			if (UpgradeUtils.isCompleteApk(UpgradeService.this)) {// 本地存在有效apk
				UpgradeUtils.setUpgradeFileDownloaded(UpgradeService.this,
						true);
				if (!downApkHide) {
					UpgradeUtils.installApk(UpgradeService.this);// 隐藏下载仅下载成功
				}
			} else {// 本地不存在有效apk
				// An incomplete file is deleted, its downloaded flag and stored size are reset,
				// and the result is downgraded to 0 for the broadcast.
				UpgradeUtils.deleteApkFile(UpgradeService.this);
				UpgradeUtils.setUpgradeFileDownloaded(UpgradeService.this,
						false);
				UpgradeUtils.setSoftUpdateApkSize(UpgradeService.this, 0l);
				if (!downApkHide) {
					ToastUtil.showMessage(getString(R.string.upgrade_fail_txt));
				}
				result = 0;
			}
		} else {// 下载失败
			if (!downApkHide) {
				ToastUtil.showMessage(getString(R.string.upgrade_no_download));
			}
		}
		// The done broadcast is sent only for visible downloads that are not shown through the
		// notification.
		if (!downApkHide && !isShowDownNotifi) {
			Intent intent = new Intent(SERVICE_DOWNLOAD_APK_DONE);
			intent.putExtra(DOWNLOAD_RESULT, result);
			sendBroadcast(intent);
		}
	}

	/**
	 * 处理下载进度,以广播发送进度
	 */
	public boolean onDownload(long totalSize, long downloadSize) {
		// Example: downloadSize 3,500,000 of totalSize 7,000,000 gives 350,000,000 / 7,000,000 =
		// 50; the multiplication is done in long, so large sizes do not overflow before dividing.
		LogUtil.i(TAG,
				"==totalSize===" + totalSize + "===downloadSize==="
						+ downloadSize);
		if (continue_download) {
			// A negative downloaded size or a non-positive total makes the listener return false.
			if (downloadSize < 0 || totalSize <= 0) {
				continue_download = true;
				return false;
			}
			long curProTime = System.currentTimeMillis();
			int trueProgress = (int) (downloadSize * 100 / totalSize);
			// Progress is sampled at most every 500 ms and broadcast only when the percent
			// changed; lastProTime moves on even when nothing is sent.
			if (curProTime - lastProTime > 500) {
				if (mUpgradeProgressValue != trueProgress) {

					mUpgradeProgressValue = trueProgress;
					// 发送下载进度广播消息
					Intent intentS = new Intent();
					intentS.setAction(SERVICE_DOWNLOAD_APK_ING);
					intentS.putExtra(PROGRESS_PERCENT, mUpgradeProgressValue);
					sendBroadcast(intentS);
				}
				lastProTime = curProTime;
			}
		} else {
			continue_download = true;
			return false;
		}
		return true;
	}

	/**
	 * Unlike onDownload, this has no time throttle and updates the notification on every change in
	 * percent.
	 */
	private boolean onDownloadNotifi(long totalSize, long downloadSize) {
		LogUtil.i(TAG,
				"==totalSize===" + totalSize + "===downloadSize==="
						+ downloadSize);
		if (continue_download) {
			// Builds the notification lazily on the first callback, or again after
			// clearDownApkNotifi has reset both fields.
			if (downApkNotifiManager == null && downApkNotification == null) {
				initDownApkProgress();
			}
			if (downloadSize < 0 || totalSize <= 0) {
				continue_download = true;
				return false;
			}

			int trueProgress = (int) (downloadSize * 100 / totalSize);
			if (mUpgradeProgressValue != trueProgress) {
				mUpgradeProgressValue = trueProgress;
				updateDownApkProgress(mUpgradeProgressValue);
			}
		} else {
			continue_download = true;
			return false;
		}
		return true;
	}

	/**
	 * Builds an ongoing download notification whose RemoteViews layout is picked by SDK level; its
	 * tap intent is empty.
	 */
	private void initDownApkProgress() {
		downApkNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downApkNotification = new Notification(
				android.R.drawable.stat_sys_download, downApkTitle
						+ getResources().getString(
								R.string.serivce_start_download),
				System.currentTimeMillis()); // 通知的图标,内容滚动,发送时间

		downApkNotification.flags = Notification.FLAG_ONGOING_EVENT;
		if (Build.VERSION.SDK_INT > 8) {
			downApkNotification.contentView = new RemoteViews(getApplication()
					.getPackageName(), R.layout.notifi_download_layout);
		} else {
			downApkNotification.contentView = new RemoteViews(getApplication()
					.getPackageName(),
					R.layout.notifi_download_layout_low_version);
		}
		// 按下该notification时携带的空Intent
		Intent emptyIntent = new Intent();
		// FLAG_UPDATE_CURRENT lets later builds reuse the same request-code-0 PendingIntent.
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
				emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		downApkNotification.contentIntent = mPendingIntent;
		// 设置为正在进行的通知
		downApkNotification.flags = Notification.FLAG_ONGOING_EVENT;
	}

	/**
	 * Needs initDownApkProgress to have run first; the view ids must come from the same SDK branch
	 * that chose the layout.
	 */
	private void updateDownApkProgress(int mUpgradeProgressValue) {
		if (Build.VERSION.SDK_INT > 8) {
			downApkNotification.contentView.setProgressBar(
					R.id.notifi_download_pb, 100, mUpgradeProgressValue, false);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_tv, downApkTitle);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_percent, (mUpgradeProgressValue + "%"));
		} else {
			downApkNotification.contentView.setProgressBar(
					R.id.notifi_download_pb_low_version, 100,
					mUpgradeProgressValue, false);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_tv_low_version, downApkTitle);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_percent_low_version,
					(mUpgradeProgressValue + "%"));
		}
		downApkNotifiManager.notify(DOWNAPKNOTIFIID, downApkNotification);
	}

	/**
	 * Both fields are nulled so onDownloadNotifi rebuilds the notification for the next download.
	 */
	private void clearDownApkNotifi() {
		if (downApkNotifiManager != null) {// 清理更新Notifi progress进度
			downApkNotifiManager.cancel(DOWNAPKNOTIFIID);
			downApkNotifiManager = null;
			downApkNotification = null;
		}
	}

	/**
	 * 处理Handler事件
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The notification is cleared before the result is handled, so it disappears whether
			// or not install starts.
			case DOWNLOAD_COMPLETE: {
				clearDownApkNotifi();
				int result = msg.getData().getInt(DOWNLOAD_RESULT);
				downDoneApk(result);
				freeMessage(msg.what);
				break;
			}
			// Shows the notification at 0% before any bytes arrive.
			case SHOW_DOWN_APK_PROGRESS: {
				initDownApkProgress();
				updateDownApkProgress(0);
				break;
			}
			// Posted by reqUpgradeSuc in WIFI mode; it forces hidden mode before starting the
			// download.
			case SHOW_DOWN_APK_WIFI: {// WIFI下后台静默下载
				LogUtil.i(TAG, "=====SHOW_DOWN_APK_HIDE====");
				Software software = UpgradeUtils.getSoftUpdate(UpgradeService.this);
				String url = software.getUpdateUrl();
				downApkTitle = getString(R.string.version_noti_title);// 应用升级
				downApkHide = true;// 隐藏下载提醒
				downLoadApk(url, software.getApkSize());
				break;
			}
			}
			super.handleMessage(msg);
		}

	};

	private void reqUpgrade() {
		LogUtil.i(TAG, "=====upgradeHttp====");
		// A hidden download does not block this check, because isDownLoading() reports false for
		// it.
		if (isUpgradeing || isDownLoading() || !UpgradeUtils.isNetConnected(this)) {// 检查中、下载中或无网络
			return;
		}
		isUpgradeing = true;
		APIService.getInstance().reqCheckUpgrade(this, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// A missing body or a missing versionInfo object counts as a failed check.
				if (resultJo == null) {
					reqUpgradeFail();
					return;
				}
				JSONObject jObject = resultJo.optJSONObject("versionInfo");
				if (jObject == null) {
					reqUpgradeFail();
					return;
				}
				int state = jObject.optInt("state");
				// A state of 3 is treated the same as a failed check; any other state builds a
				// Software record.
				if (state == 3) {
					reqUpgradeFail();
				} else {
					int versionCode = jObject.optInt("versionCode");
					String versionName = jObject.optString("versionNum");
					String description = jObject.optString("message");
					String updateUrl = jObject.optString("path");

					// fileSize is read as an int with a default of 0 and then widened to long.
					long size = Long.valueOf(jObject.optInt("fileSize", 0));
					Software info = new Software();
					info.setInfo(description);
					info.setVersionName(versionName);
					info.setUpdateUrl(updateUrl);
					info.setState(state);
					info.setApkSize(size);
					info.setVersionCode(versionCode);
					reqUpgradeSuc(info);
				}
			}

			@Override
			public void onFailure(String code, String message) {
				reqUpgradeFail();
			}

			@Override
			public void onError() {
				reqUpgradeFail();
			}

			@Override
			public void onFinish() {
				// Clears the busy flag so a later reqUpgrade can run.
				isUpgradeing = false;
				super.onFinish();
			}
		});
	}

	private void reqUpgradeSuc(Software software) {
		LogUtil.i(TAG, "=====upgradeLogic====");
		if (software != null) {
			// When isInitVersion rejects the record, only manual mode hears about it, as a false
			// result.
			if (UpgradeUtils.isInitVersion(this, software)) {
				if (upgradeModel == DOWNLOAD_TYPE_AUTO) {// 发送广播更新版本提示
					Intent intentS = new Intent();
					intentS.setAction(ACTION_RECEIVER_UPGRADE_DOWN);
					sendBroadcast(intentS);
				} else if (upgradeModel == DOWNLOAD_TYPE_HAND) {// 发送广播手动更新结果
					handUpgrade(true);
				} else if (upgradeModel == DOWNLOAD_TYPE_WIFI) {// 通知Handler在WIFI下后台下载
					mHandler.sendEmptyMessage(SHOW_DOWN_APK_WIFI);
				}
			} else {
				handUpgrade(false);
			}
		} else {
			reqUpgradeFail();
		}
	}

	private void reqUpgradeFail() {
		handUpgrade(false);
	}

	/**
	 * Results are broadcast only in manual mode; automatic and WIFI checks fail silently.
	 */
	private void handUpgrade(boolean flag) {
		if (upgradeModel == DOWNLOAD_TYPE_HAND) {// 发送广播手动更新结果
			Intent intent = new Intent();
			intent.putExtra(DOWNLOAD_HAND_KEY, flag);
			intent.setAction(ACTION_HTTP_UPGRADE_HAND);
			sendBroadcast(intent);
		}
	}

	/**
	 * 
	 * service下载服务
	 */
	final static String SERVICE_DOWNLOAD_APK = "com.zenlevio.tumour.apk.download_apk";

	/**
	 * Broadcast action that carries PROGRESS_PERCENT while a visible download is running.
	 */
	public final static String SERVICE_DOWNLOAD_APK_ING = "com.zenlevio.tumour.apk.download_apking";

	public final static String SERVICE_DOWNLOAD_APK_DONE = "com.zenlevio.tumour.apk.download_apk_done";

	private static final String DOWNLOAD_HAND_KEY = "download_hand_apk";

	/**
	 * Mode values 1, 2 and 3 match the comment on upgradeModel: automatic, manual and WIFI silent
	 * download.
	 */
	private static final int DOWNLOAD_TYPE_AUTO = 1;

	private static final int DOWNLOAD_TYPE_HAND = DOWNLOAD_TYPE_AUTO + 1;

	private static final int DOWNLOAD_TYPE_WIFI = DOWNLOAD_TYPE_AUTO + 2;

	@Override
	public void onDestroy() {
		// The static reference is cleared and any progress notification is cancelled when the
		// service stops.
		instance = null;
		clearDownApkNotifi();
		super.onDestroy();
	}

}
