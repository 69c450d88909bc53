/*
 * Checks the server for a newer app version, then drives the upgrade prompt, the APK download
 * progress dialog and the final install or teardown. checkUpdate sends one request at a time and,
 * from the returned versionInfo state, either marks the app as up to date or builds a Software
 * record and may call showUpdateDialog. The dialog's buttons call upgrade, which installs an
 * already downloaded APK or registers mReceiver, shows progressDialog and starts the download
 * service. Download broadcasts then move the progress bar until a done broadcast reaches
 * clearDownProgress and dismissDialog. The singleton's isHttping, progressDialog and mReceiver are
 * shared across all callers.
 */
package com.zenlevio.tumour.util;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.view.CusProgressDialog;
import com.zenlevio.tumour.common.view.MyDialogCreator;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.upgrade.Software;
import com.zenlevio.tumour.upgrade.UpgradeUtils;
import com.zenlevio.tumour.user.UpdateRedDotManager;
import com.ypy.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateUtil {
    /**
     * Created eagerly, so every caller shares the same isHttping guard and progress dialog.
     */
    private static UpdateUtil ourInstance = new UpdateUtil();

    public static UpdateUtil getInstance() {
        return ourInstance;
    }

    /**
     * Set before a request is sent and cleared in onFinish; while it is true, further checkUpdate
     * calls return without doing anything.
     */
    private boolean isHttping = false;

    private UpdateUtil() {

    }

    /**
     * manualUpdate means the user asked, so an "already latest" toast or the dialog is shown;
     * isFirst also syncs APIService.isTestNet with the saved flag; isAgain lets the dialog appear
     * when MainActivity is on its main screen.
     */
    public void checkUpdate(final Context context, final boolean manualUpdate, final boolean isFirst, final boolean isAgain) {
        // A call made while a request is in flight is dropped, not queued.
        if (!isHttping) {
            isHttping = true;
            APIService.getInstance().reqCheckUpgrade(context, new HttpHandler() {
                @Override
                public void onFailure(String responseBody, String error_msg) {

                    // On failure the saved test-network flag is restored into
                    // APIService.isTestNet, but a new one is not written.
                    if (isFirst) {
                        boolean isTest = getLastReqUrl(context);
                        APIService.isTestNet = isTest;
                    }

                    updateRemind(context, manualUpdate);
                    super.onFailure(responseBody, error_msg);
                }

                @Override
                public void onError() {

                    if (isFirst) {
                        boolean isTest = getLastReqUrl(context);
                        APIService.isTestNet = isTest;
                    }

                    updateRemind(context, manualUpdate);
                    super.onError();
                }

                @Override
                public void onEnd(String responseBody, String error_msg, JSONObject resultJo) {
                    super.onEnd(responseBody, error_msg, resultJo);
                    // A missing body, or a body without versionInfo, is handled like a failure:
                    // the flag is restored and the app is treated as up to date.
                    if (null == resultJo) {

                        //线上校验测试环境
                        if (isFirst) {
                            boolean isTest = getLastReqUrl(context);
                            APIService.isTestNet = isTest;
                        }

                        updateRemind(context, manualUpdate);
                    } else {
                        JSONObject jObject = resultJo.optJSONObject("versionInfo");
                        if(null == jObject){

                            //线上校验测试环境
                            if (isFirst) {
                                boolean isTest = getLastReqUrl(context);
                                APIService.isTestNet = isTest;
                            }

                            updateRemind(context, manualUpdate);
                        }else {

                            // optInt gives 0 when "state" is absent, so that value goes to the
                            // update branch.
                            int state = jObject.optInt("state");
                            // State 3 means no prompt here: on the first check it records true as
                            // the saved test-network flag, and the app is reported as up to date.
                            if (3 == state) {

                                //线上校验测试环境
                                if (isFirst) {
                                    // The value is written with commit and read straight back, so
                                    // APIService.isTestNet becomes true here.
                                    saveThisReqUrl(context, true);

                                    boolean isTest = getLastReqUrl(context);
                                    APIService.isTestNet = isTest;
                                }

                                updateRemind(context, manualUpdate);
                            } else {

                                //线上校验测试环境
                                if (isFirst) {
                                    // Any state other than 3 records false, so
                                    // APIService.isTestNet becomes false on the first check.
                                    saveThisReqUrl(context, false);
                                    boolean isTest = getLastReqUrl(context);
                                    APIService.isTestNet = isTest;
                                }

                                int versionCode = jObject.optInt("versionCode");
                                String versionNum = jObject.optString("versionNum");
                                String message = jObject.optString("message");
                                String updateUrl = jObject.optString("path");
                                // fileSize is read as an int with default 0 and only then widened
                                // to long.
                                long fileSize = Long.valueOf(jObject.optInt("fileSize", 0));
                                Software software = new Software();
                                software.setInfo(message);
                                software.setVersionName(versionNum);
                                software.setUpdateUrl(updateUrl);
                                software.setState(state);
                                software.setApkSize(fileSize);
                                software.setVersionCode(versionCode);
                                // An empty path keeps the URL stored earlier.
                                if (!StringUtils.isEmpty(updateUrl)) {
                                    UpgradeUtils.setSoftUpdateUrl(context, updateUrl);
                                }
                                // When isInitVersion accepts this Software, the red dot flag is
                                // cleared and a dialog may follow; otherwise it is treated as up
                                // to date.
                                if (UpgradeUtils.isInitVersion(context, software)) {
                                    boolean isShowDialog = false;
                                    // A repeated check shows the dialog only if MainActivity
                                    // exists and isCurMain is set; it also sets isShowUpdate on
                                    // it.
                                    if (isAgain) {
                                        MainActivity mainActivity = MainActivity.getInstance();
                                        if (mainActivity != null && mainActivity.isCurMain) {

                                            //跟主页并显示
                                            isShowDialog = true;

                                            mainActivity.isShowUpdate = true;
                                        }
                                    }
                                    // Only states 2 and 1 open the dialog; any other state clears
                                    // the red dot flag without a prompt. downFlag is always 0 from
                                    // here.
                                    if (manualUpdate || isShowDialog) {
                                        if (2 == state) {
                                            showUpdateDialog(context, 2, message, 0);
                                        } else if (1 == state) {
                                            showUpdateDialog(context, 1, message, 0);
                                        }
                                    }

                                    //有更新
                                    UpdateRedDotManager.isLatestVersion =
                                            false;
                                } else {
                                    updateRemind(context, manualUpdate);
                                }
                            }
                            // Runs for every non-null versionInfo, state 3 included, so the stored
                            // state can be 3.
                            APIService.isReqUpgradeSuc = true;
                            UpgradeUtils.setSoftUpdateState(context, state);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // On the first check an empty Software is posted on EventBus whatever the
                    // outcome, so subscribers learn the check has ended.
                    if (isFirst || isAgain) {
                        APIService.isReqUpgrade = true;
                        if (isFirst) {
                            Software software = new Software();
                            EventBus.getDefault().post(software);
                        }
                    }
                    // Cleared only here, so the next checkUpdate can send again after this
                    // callback.
                    isHttping = false;
                    super.onFinish();
                }
            });
        }


    }

    /**
     * Marks the app as current. The toast is shown only for a user-started check, so background
     * checks stay silent.
     */
    private void updateRemind(Context context, boolean manualUpdate) {
        UpdateRedDotManager.isLatestVersion = true;
        if (manualUpdate) {

            ToastUtil.showMessage("当前已是最新版本");
        }
    }

    /**
     * At most one progress dialog is kept; initProgress replaces it and dismissDialog sets it back
     * to null.
     */
    private CusProgressDialog progressDialog;

    /**
     * flag 2 makes the back key start the Wi-Fi download service and call PublicWay.destroyAll;
     * downFlag is passed on unchanged to the download service.
     */
    public void showUpdateDialog(final Context context, final int flag, final String content, final int downFlag) {

        final MyDialogCreator mDialogCreator = new MyDialogCreator(context);
        mDialogCreator.setUpdateFlag(flag);
        mDialogCreator.setTitleText("新版本更新");
        // The text before the first ';' becomes the message and later ';' become line breaks:
        // "A;B;C" gives message "A" and content2 "B\nC". Without any ';' the message is empty and
        // content2 holds the whole text.
        Pattern p = Pattern.compile(";");
        Matcher m = p.matcher(content);
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb1, "");
        }
        while (m.find()) {
            m.appendReplacement(sb2, "\n");
        }
        // Appends the text after the last match, or all of content when there was no ';'.
        m.appendTail(sb2);
        String content1Text = sb1.toString();
        String content2Text = sb2.toString();
        mDialogCreator.setMsgText(content1Text);
        mDialogCreator.setContent2(content2Text);
        String sureStr = "立即升级";
        // If an APK has already been downloaded, the same buttons install it instead of
        // downloading.
        boolean isApkDownSuc = UpgradeUtils.isApkDownSuc(context);
        if (isApkDownSuc) {
            sureStr = "立即安装";
        }
        mDialogCreator.setPositiveButton(sureStr, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upgrade(context, mDialogCreator, downFlag);
            }
        });
        mDialogCreator.setNegativeButton("以后再说", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogCreator.dismiss();
                    }
                });
        // The neutral button has the same label and action as the positive one, so whichever
        // button the dialog shows does the upgrade.
        mDialogCreator.setNeutralButton(sureStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upgrade(context, mDialogCreator, downFlag);
            }
        });
        // Only the back key is consumed (returns true); other keys pass through.
        mDialogCreator.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean flag1 = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (flag == 2) {
                        UpgradeUtils.wifiDownApkService(context);
                        PublicWay.destroyAll();
                    }
                    mDialogCreator.dismiss();
                    flag1 = true;
                }
                return flag1;
            }
        });
    }

    /**
     * Shared by both upgrade buttons. With no network the method returns early and the dialog
     * stays open.
     */
    private void upgrade(Context context, Dialog mDialog, int downFlag) {
        boolean isApkDownSuc = UpgradeUtils.isApkDownSuc(context);
        if (isApkDownSuc) {
            mDialog.dismiss();
            UpgradeUtils.installApk(context);
        } else {
            if (!NetWorkUtils.checkNetWork(true))
                return;
            mDialog.dismiss();
            // The receiver is registered before the download starts, so no progress or done
            // broadcast is missed.
            initDownProgress(context);
            initProgress(context);
            UpgradeUtils.downApkService(context, downFlag);
        }
    }

    /**
     * Handles download broadcasts: progress updates the bar, and done passes download_result to
     * clearDownProgress. Intents without an action are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!StringUtils.isEmpty(action)) {
                    if (action.equals("com.zenlevio.tumour.apk.download_apking")) {
                        // A missing progress extra counts as 0.
                        int progess = intent.getIntExtra("download_apk_progess", 0);
                        showDownProgress(context, progess);
                    } else if (action.equals("com.zenlevio.tumour.apk.download_apk_done")) {
                        int result = intent.getIntExtra("download_result", 0);
                        clearDownProgress(context, result);
                    }
                }
            }
        }
    };

    private void initDownProgress(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenlevio.tumour.apk.download_apking");
        filter.addAction("com.zenlevio.tumour.apk.download_apk_done");
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * Any exception while building or showing the dialog is printed and swallowed, leaving the
     * download running without a dialog.
     */
    private void initProgress(Context context) {
        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Only a dialog that was showing is dismissed and dropped; one that exists but is
            // hidden is reused with its earlier text.
            if (null == progressDialog) {
                progressDialog = new CusProgressDialog(context);
                progressDialog.setTitleText(context.getString(R.string.version_noti_title));
                progressDialog.setMsgText(context.getString(R.string.version_noti_msg));
            }
            progressDialog.hideBottomBtn();
            progressDialog.setUpdateUtilClass(this);
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * If the dialog is gone it is rebuilt, and the value from this broadcast is not applied until
     * the next one.
     */
    private void showDownProgress(Context context, int progess) {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.setProgress(progess);
        } else {
            initProgress(context);
        }
    }

    /**
     * Result 1 closes everything; any other result keeps the dialog, shows its bottom buttons and
     * leaves the receiver registered.
     */
    private void clearDownProgress(Context context, int result) {
        if (1 == result) {
            dismissDialog(context, result);
        } else {
            if (null != progressDialog) {
                progressDialog.showBottomBtn();
            }
        }
    }

    /**
     * Must follow initDownProgress, because unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    public void dismissDialog(Context context, int result) {
        if (null != progressDialog && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            progressDialog = null;
        }
        context.unregisterReceiver(mReceiver);
        // When the stored state is 2, PublicWay.destroyAll runs, and if the result is not 1 the
        // Wi-Fi download service is also started first.
        if (2 == UpgradeUtils.getSoftUpdateState(context)) {
            if (1 != result) {
                UpgradeUtils.wifiDownApkService(context);
            }
            PublicWay.destroyAll();
        }
    }

    /**
     * commit writes synchronously, so a getLastReqUrl call right after sees this value.
     */
    public void saveThisReqUrl(Context c, boolean isTestNet) {
        SharedPreferences sp = c.getSharedPreferences("shared_requrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("reqUrlIsTest", isTestNet);
        e.commit();
    }

    /**
     * Gives false when nothing has been saved yet.
     */
    public boolean getLastReqUrl(Context c) {
        boolean isTestNet = false;
        isTestNet = c.getSharedPreferences("shared_requrl", Context.MODE_PRIVATE).getBoolean("reqUrlIsTest", false);
        return isTestNet;
    }

    /**
     * Sends the re-check action with no extras.
     */
    public void sendAgainReq(Context context) {
        Intent intent = new Intent("com.zenlevio.tumour.req.again.upgrade");
        context.sendBroadcast(intent);
    }
}
