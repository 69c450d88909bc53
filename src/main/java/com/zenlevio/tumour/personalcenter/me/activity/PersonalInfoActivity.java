/*
 * Shows the signed-in user's profile and keeps local copies of it up to date. initView sets up the
 * title bar and starts the first load: the right button opens PersonalInfoEdit with request code
 * 1, and the left button closes the screen. getUserInfo asks APIService for the profile of the
 * saved user ID and fills the text fields and the head image from the reply. It also copies the
 * name and head image into the contact database and UserManager. When the edit screen returns
 * RESULT_OK, the profile is reloaded, and needSaveData makes that load also store the user type
 * and send a refresh broadcast.
 */
package com.zenlevio.tumour.personalcenter.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.user.UserInfo;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 个人信息界面
 *
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	private LoadingView ldv;
	private ImageView ivHead;
	private TextView phoneTV;
	private TextView tumortypes;
	private UserInfo userInfo;
	/**
	 * Set when the edit screen returns RESULT_OK and cleared inside onEnd, so the extra saving and
	 * the broadcast happen only on a load that follows an edit.
	 */
	private boolean needSaveData;
	private TitleView title;
	private TextView sexText;
	private TextView identity,birth,address,patientName;

	@Override
	protected void initData() {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_personal_info;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void onRightClick(int postion) {
				Intent intent = new Intent(PersonalInfoActivity.this, PersonalInfoEdit.class);
				startActivityForResult(intent, 1);
			}

			@Override
			public void OnLeftClick(int postion) {
				finish();
			}
		});
		title.setRightStringColor(getResources().getColor(R.color.person_info_title_right_text));
		getUserInfo();
	}

	/**
	 * Request code 1 matches the one used when starting PersonalInfoEdit, so a cancelled or
	 * unrelated result does not trigger a reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK){
			getUserInfo();
			needSaveData = true;
		}

	}

	/**
	 * Runs only if the network check passes; with no network, nothing happens and the loading view
	 * is left in its current state.
	 */
	private void getUserInfo() {
		if(checkNetWork()){
			ldv.switchToLoading();
			APIService.getInstance().getUserInfo(this, UserManager.getInstance().getSaveID(), new HttpHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Switches back in onFinish instead of onEnd, so the content view comes back
					// after both failed and successful requests.
					ldv.switchToContent();
				}

				@Override
				public void onFailure(String errCode, String failMsg) {
					super.onFailure(errCode, failMsg);
				}

				@Override
				public void onError() {
					super.onError();
				}

				@Override
				public void onEnd(String errCode, String errMsg, JSONObject resultJo) {
					super.onEnd(errCode, errMsg, resultJo);
					// The reply is parsed only when errCode is not "001"; for "001" the fields
					// keep whatever they showed before.
					if(!"001".equals(errCode)){
						Gson gson = new Gson();
						userInfo = gson.fromJson(resultJo.toString(), UserInfo.class);
						if (userInfo != null) {
							phoneTV.setText(userInfo.getTelNo());
							patientName.setText(userInfo.getName());
							int sexInt = userInfo.getSex();
							// Only codes 0 and 1 set a label, so any other sex or user-type value
							// leaves the earlier text in place.
							if (sexInt == 0){
								sexText.setText("女");
							}else if (sexInt == 1){
								sexText.setText("男");
							}
							int identityInt = userInfo.getUsertype();
							if (identityInt == 0){
								identity.setText("患者");
							}else if (identityInt == 1){
								identity.setText("患者家属");
							}
							birth.setText(userInfo.getBirthDay());
							tumortypes.setText(userInfo.getCancertypename());

							// Address is province text followed directly by city text; optString
							// gives an empty string for a missing key, so a missing part simply
							// drops out.
							address.setText(resultJo.optString("addressprovince") +resultJo.optString("addresscity"));

							ImageLoader.getInstance().displayImage("http://images.example/upload" + userInfo.getHeadImage(), ivHead, ImageLoaderConfig.opHeadImgLogin);

							// The contact is keyed by the current VoIP account, and its head URL
							// is set only when the profile has a non-empty head image, so an empty
							// value never overwrites the stored picture.
							ECContacts contacts = new ECContacts(UserManager.getInstance().getVoipAccount());
							String headimage = userInfo.getHeadImage();
							if (!StringUtils.isEmpty(headimage)){
								contacts.setHeadurl(headimage);
								if (UserManager.getInstance().getUser() != null) {
									UserManager.getInstance().getUser().setHeadPortraitPicURL(headimage);
								}
								UserManager.getInstance().putHeadImage(headimage);
							}
							contacts.setNickname(userInfo.getName());
							ContactSqlManager.insertContact(contacts);
							UserManager.getInstance().putName(userInfo.getName());

							// Reset before use, so only the first successful load after an edit
							// stores the user type and sends the head-image refresh broadcast.
							if (needSaveData){
								needSaveData = false;
								UserManager.getInstance().putUserType(userInfo.getUsertype());
								Intent intent = new Intent("com.zenlevio.tumour.refreshHeadImage");
								sendBroadcast(intent);
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void refreshData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}
