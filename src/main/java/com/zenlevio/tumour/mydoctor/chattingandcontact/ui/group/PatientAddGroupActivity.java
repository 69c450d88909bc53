/*
 * Reuses the group detail screen so a patient can apply to join a group. The group JSON arrives as
 * the "resultJo" intent extra and is shown through the inherited pareseInfo. The button is
 * relabelled, and its listener is replaced so that it sends a join request using the group's
 * groupNum. Success codes and relationStatus values, as well as error codes, each map to a toast.
 * Some outcomes also close the screen.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group;

import android.content.Intent;
import android.view.View;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientAddGroupActivity extends GroupDetailActivity {
	private String groupNum;
	@Override
	protected void initView() {
		super.initView();
		delGroup.setText("申请加入");
		// Replaces the parent's listener, so this screen never creates a chat group.
		delGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isClickBlocked()) {
					MobclickAgent.onEvent(PatientAddGroupActivity.this, "doctor_add_gadd");
					reqJoinGroup();
				}
			}
		});
	
		String groupJSONObjectString = getIntent().getStringExtra("resultJo");
		try {
			JSONObject groupJSONObject = new JSONObject(groupJSONObjectString);
			pareseInfo(groupJSONObject);
			// groupNum is set only when the extra parses; otherwise it stays null and the join
			// request is sent with null.
			groupNum = groupJSONObject.optString("groupNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void reqJoinGroup() {
		if (NetWorkUtils.checkNetWork(true)) {
			this.showDialog();
			APIService.getInstance().patientReqJoinGroup(this, UserManager.getInstance().getSaveID(), groupNum, null, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					if ("000".equals(code)) {
						// A "000" reply with a null body does nothing and leaves the screen open.
						if (resultJo != null) {
							// optInt gives 0 when the field is missing, so such a reply is treated
							// as an immediate join.
							int relationStatus = resultJo.optInt("relationStatus");
							// 0 means joined, so the app-wide broadcast lets listeners refresh; 2
							// means the request awaits the doctor's approval; any other value
							// shows no toast but still closes the screen.
							if (relationStatus == 0) {
								Intent intent = new Intent();
								intent.setAction("com.zenlevio.tumour.docAddbuddyToGroup");
								MyApp.getInstance().sendBroadcast(intent);
								ToastUtil.showMessage("加入成功");
							} else if (relationStatus == 2) {
								ToastUtil.showMessage("您已成功发起加入申请，请等待医生确认。");
							}
							finish();
						}
					} else {
						onErrorCode(code);
					}
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					onErrorCode(code);
				}

				@Override
				public void onError() {
					super.onError();
					ToastUtil.showMessage("申请出错啦(error)");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The dialog is hidden here, not in onEnd or onFailure.
					hideDialog();
				}

			});
		}
	}

	
	/**
	 * Error codes come from both a non-"000" onEnd and onFailure. "2010" gets the same
	 * pending-approval message as relationStatus 2. Only "2001" (already friends) closes the
	 * screen, and unknown codes get a generic message.
	 */
	private void onErrorCode(String code) {
		if("001".equals(code)){
			ToastUtil.showMessage("您所申请加入的工作组不存在(001)");
		}else if("1002".equals(code)){
			ToastUtil.showMessage("申请出错啦(1002)");
		}else if("1001".equals(code)){
			ToastUtil.showMessage("申请出错啦(1001)");
		}else if("2000".equals(code)){
			ToastUtil.showMessage("申请出错啦(2000)");
		}else if("5001".equals(code)){
			ToastUtil.showMessage("申请出错啦(5001)");
		}else if("2010".equals(code)){
			ToastUtil.showMessage("您已成功发起加入申请，请等待医生确认。");
		}else if("2001".equals(code)){
			ToastUtil.showMessage("你们已经是好友啦(2001)");
			finish();
		}else{
			ToastUtil.showMessage("申请出错啦");
		}
	}

	
}
