/*
 * Checks that a user is logged in before a feature is used, and otherwise builds a dialog leading
 * to LoginActivity. A saved token together with a saved login state of "1" selects the
 * finish-registration wording; every other case gets the log-in wording, and both confirm buttons
 * open the same screen.
 */
package com.zenlevio.tumour.personalcenter.me.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlevio.tumour.common.view.CustomDialog;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.UserManager;

/**
 *
 *功能描述：判断是否已登录，未登录时提示去登录或完成注册
 */
public class VerifyFragment{

	/**
	 * Does nothing when the activity is null or the user is already logged in.
	 */
	public static void actionStart(final Activity activity){
		if(activity!=null){
			if (!UserManager.getInstance().isLogined()) {
				if (!TextUtils.isEmpty(UserManager.getInstance().getSavedToken())
						&& !TextUtils.isEmpty(UserManager.getInstance().getSaveLoginState())
						&& UserManager.getInstance().getSaveLoginState().equals("1")) {
					String msgStr = "抱歉,你还未完成注册，点击“去完成”，完善基本资料。";
					String sureStr = "去完成";
					toLoginDialog(activity, msgStr, sureStr);
				}else{
					String msgStr = "抱歉,请登录账号后再使用该功能。";
					String sureStr = "立即登录";
					toLoginDialog(activity, msgStr, sureStr);
				}
			}
		}
	}
	
	private static void toLoginDialog(final Activity activity, String msgStr, String sureStr) {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setMsgText(msgStr);
		dialog.setPositiveButton(sureStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The login screen is started before the dialog is dismissed; the negative button
				// only dismisses.
				toLogin(activity);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("我再看看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 跳转登录
	 */
	private static void toLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

}
