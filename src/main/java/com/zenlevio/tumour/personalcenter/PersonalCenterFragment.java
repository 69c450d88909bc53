/*
 * Personal-center tab that shows login state, avatar and name, and sends taps on its rows to the
 * matching screens. onCreate registers the fragment as a listener with the login, settings,
 * password and phone-verify screens and, through a weak reference, with the red-dot manager. It
 * also registers a broadcast receiver for avatar, auto-login and name-change actions. Most of
 * these callbacks end in loadMeData, which rereads UserManager into the header views. onCreateView
 * reuses one cached root view, so initView, loadMeData and updateMyBespeak run again each time the
 * view is created, and the receiver is unregistered in onDestroy.
 */
package com.zenlevio.tumour.personalcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.LauncherActivity;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.pay.activity.MyAccountActivity;
import com.zenlevio.tumour.personalcenter.cahrtfile.ChartFileActivity;
import com.zenlevio.tumour.personalcenter.collection.activity.FamousDoctorActivity;
import com.zenlevio.tumour.personalcenter.collection.activity.MyCollectionActivity;
import com.zenlevio.tumour.personalcenter.me.activity.PersonalInfoEditActivity;
import com.zenlevio.tumour.personalcenter.me.fragment.VerifyFragment;
import com.zenlevio.tumour.personalcenter.questionnaire.activity.QunairePatientActivity;
import com.zenlevio.tumour.personalcenter.settings.SettingsActivity;
import com.zenlevio.tumour.upgrade.UpgradeUtils;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.PhoneAndVerifyCodeActivity;
import com.zenlevio.tumour.user.SetPasswordActivity;
import com.zenlevio.tumour.user.UpdateRedDotManager;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.CommonUtils;
import com.zenlevio.tumour.util.MyPreferences;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class PersonalCenterFragment extends Fragment implements
		LoginActivity.CallBack, SettingsActivity.CallBack,
		PhoneAndVerifyCodeActivity.CallBack, SetPasswordActivity.CallBack,
		UpdateRedDotManager.UpdateRedDotListener {

	private View rootView;
	private TitleView title;

	private TextView clickLogin;
	private RelativeLayout headInfo;
	private LinearLayout myInformation;

	private RelativeLayout myBespeak;
	private RelativeLayout medicalRecords;
	private RelativeLayout collection;
	private RelativeLayout questionnaire;
	private RelativeLayout setting;

	// 我的头像
	private ImageView headImage;
	// 姓名
	private TextView name;
	// 我的账户
	private TextView secondaryText;

	private ImageView myBespeakRed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a weak reference is handed to the red-dot manager, so this registration does not by
		// itself keep the fragment reachable; the four registrations below pass this directly.
		UpdateRedDotManager
				.addUpdateRedDotListeners(new WeakReference<UpdateRedDotManager.UpdateRedDotListener>(
						this));

		LoginActivity.addListen(this);
		SettingsActivity.addListen(this);
		SetPasswordActivity.addListener(this);
		PhoneAndVerifyCodeActivity.addListen(this);

		// Registered on the host activity in onCreate and unregistered in onDestroy, so the
		// receiver lives for the fragment's whole lifetime, not only while its view exists.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.zenlevio.tumour.refreshHeadImage");
		intentfilter.addAction("com.zenlevio.tumour.autoLoginSuccess");
		intentfilter.addAction("com.zenlevio.tumour.modifyName");
		myRecvive = new MyRecvive();
		getActivity().registerReceiver(myRecvive, intentfilter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept across onCreateView calls.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_personal_center,
					container, false);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Runs on every onCreateView, finding the views and attaching the listeners again on the
		// same cached root; updateMyBespeak must come after initView because it uses myBespeakRed.
		initView();
		loadMeData();
		updateMyBespeak();

		return rootView;
	}

	private void initView() {
		title = (TitleView) rootView.findViewById(R.id.title);
		headImage = (ImageView) rootView.findViewById(R.id.my_photo);
		name = (TextView) rootView.findViewById(R.id.name);
		secondaryText = (TextView) rootView.findViewById(R.id.secondary_text);
		// The account text starts hidden and this class never makes it visible, so its case in
		// myClickListener runs only if other code shows it.
		secondaryText.setVisibility(View.INVISIBLE);
		headInfo = (RelativeLayout) rootView.findViewById(R.id.head_info);
		myInformation = (LinearLayout) rootView
				.findViewById(R.id.my_information);
		myBespeak = (RelativeLayout) rootView.findViewById(R.id.my_bespeak);
		medicalRecords = (RelativeLayout) rootView
				.findViewById(R.id.medical_records);
		collection = (RelativeLayout) rootView.findViewById(R.id.collection);
		clickLogin = (TextView) rootView.findViewById(R.id.click_login);
		questionnaire = (RelativeLayout) rootView
				.findViewById(R.id.questionnaire);
		setting = (RelativeLayout) rootView.findViewById(R.id.setting);
		myBespeakRed = (ImageView) rootView
				.findViewById(R.id.my_bespeak_pot_image);

		headInfo.setOnClickListener(myClickListener);
		myBespeak.setOnClickListener(myClickListener);
		medicalRecords.setOnClickListener(myClickListener);
		collection.setOnClickListener(myClickListener);
		secondaryText.setOnClickListener(myClickListener);
		questionnaire.setOnClickListener(myClickListener);
		setting.setOnClickListener(myClickListener);

		// Decodes the default avatar drawable only to read its height, then makes the ImageView a
		// square of that many pixels. For example, a bitmap 156 pixels high gives a 156x156 view.
		// The bitmap is recycled right after, since only its size was needed.
		Bitmap map = BitmapFactory.decodeResource(getResources(),
				R.drawable.hz_head_104);
		final int HEAD_IMAGE_SIZE = map.getHeight();
		ViewGroup.LayoutParams lp = headImage.getLayoutParams();
		lp.width = HEAD_IMAGE_SIZE;
		lp.height = HEAD_IMAGE_SIZE;
		headImage.setLayoutParams(lp);
		if (!map.isRecycled()) {
			map.recycle();
		}
	}

	private void loadMeData() {
		// 我的信息
		if (UserManager.getInstance().isLogined()) {
			clickLogin.setVisibility(View.GONE);
			myInformation.setVisibility(View.VISIBLE);

		} else {
			clickLogin.setVisibility(View.VISIBLE);
			myInformation.setVisibility(View.GONE);

		}
		// 加载头像
		String url = UrlUtil.getAvatarUrl(APIService.IMAGE, UserManager
				.getInstance().getHeadImage());
		ImageLoader.getInstance().displayImage(url, headImage,
				ImageLoaderConfig.opHeadImg104);
		// 加载名称
		name.setText(UserManager.getInstance().getRealName());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used when the head-info tap opens PersonalInfoEditActivity;
		// only a RESULT_OK reload refreshes the header.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// 加载数据

				loadMeData();

			}
			break;
		}
	}

	/**
	 * This and the next three callbacks come from the screens registered in onCreate, and each of
	 * them only reloads the header data.
	 */
	@Override
	public void refrshData() {

		// 加载数据
		loadMeData();
	}

	@Override
	public void reFrshData() {

		// 加载数据
		loadMeData();

	}

	@Override
	public void refrshDataFromSetPasswordActivity() {

		// 加载数据
		loadMeData();

	}

	@Override
	public void refrshDataPhoneAndVerifyCode() {

		// 加载数据
		loadMeData();
	}

	private class MyRecvive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter built in onCreate admits only these three actions, so one of the branches
			// below always matches.
			String action = intent.getAction();
			if (action.equals("com.zenlevio.tumour.refreshHeadImage")) {

				// headImage is null until the first onCreateView, so an avatar broadcast arriving
				// before then changes nothing.
				if (headImage != null) {
					// 加载头像
					String url = UrlUtil
							.getAvatarUrl(APIService.IMAGE, UserManager
									.getInstance().getHeadImage());
					ImageLoader.getInstance().displayImage(url, headImage,
							ImageLoaderConfig.opHeadImg104);
				}

			}

			else if (action.equals("com.zenlevio.tumour.autoLoginSuccess")) {

				// 加载头像和姓名
				loadMeData();

			} else if (action.equals("com.zenlevio.tumour.modifyName")) {

				// 加载头像和姓名
				loadMeData();
			}

		}
	}

	/**
	 * Shared by every clickable row wired in initView, and routes each tap by view id.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that CommonUtils.isFastDoubleClick flags are dropped entirely.
			if (!CommonUtils.isFastDoubleClick()) {

				// Logged-out users can still open settings. For them a tap on the head area opens
				// LoginActivity, and any other row goes to VerifyFragment.actionStart instead of
				// its own screen.
				if (!UserManager.getInstance().isLogined()
						&& v.getId() != R.id.setting) {
					if (v.getId() != R.id.head_info) {
						VerifyFragment.actionStart(getActivity());
					} else {
						// 未登录，跳转到登录界面
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				} else {
					// 已登录，依次处理点击
					switch (v.getId()) {
					// 点击我的信息
					case R.id.head_info:

						MobclickAgent.onEvent(getActivity(), "my_info");

						Intent intent = new Intent(getActivity(),
								PersonalInfoEditActivity.class);
						// Started for result with code 1 so onActivityResult can reload the header
						// after the user edits their info.
						startActivityForResult(intent, 1);

						break;
					// 点击我的预约
					case R.id.my_bespeak:
						// 跳转到我的预约
						Intent bespeak = new Intent(getActivity(),
								FamousDoctorActivity.class);
						bespeak.putExtra("FAMOUSDOCTOR", APIService.getNet() + "/sres/famousDoctor/reservationTable/html/myAppointment.html");
						startActivity(bespeak);

						// The dot is cleared only when the guide is not showing, the bespeak flag
						// is not yet set and the app version code is exactly 25. In that case the
						// flag is saved and both this fragment's dot and MainActivity's dot are
						// refreshed. The cast requires the host activity to be MainActivity.
						if (!LauncherActivity.isShowGuide
								&& !MyPreferences.isShowMyBespeak(getActivity())) {

							if (25 == (UpgradeUtils
									.getAppVersionCode(getActivity()))) {

								// 标记点击过我的预约
								MyPreferences.setMyBespeak(getActivity(), true);

								// 更新小红点
								updateMyBespeak();
								((MainActivity) getActivity()).updateMyBespeak();

							}
						}

						break;
					// 点击病历档案
					case R.id.medical_records:

						MobclickAgent.onEvent(getActivity(), "my_record");

						// 跳转到病历档案
						Intent medicalRecords = new Intent(getActivity(),
								ChartFileActivity.class);
						startActivity(medicalRecords);
						break;

					// 点击询问单
					case R.id.questionnaire:

						MobclickAgent.onEvent(getActivity(), "my_questionary");

						// 跳转到询问单
						Intent questionnaire = new Intent(getActivity(),
								QunairePatientActivity.class);
						startActivity(questionnaire);
						break;
					// 点击我的收藏
					case R.id.collection:

						MobclickAgent.onEvent(getActivity(), "my_collect");

						// 跳转到我的收藏
						Intent collection = new Intent(getActivity(),
								MyCollectionActivity.class);
						startActivity(collection);
						break;

					case R.id.secondary_text:

						MobclickAgent.onEvent(getActivity(), "my_account");

						// 跳转到我的账户
						Intent myPurse = new Intent(getActivity(),
								MyAccountActivity.class);
						startActivity(myPurse);
						break;
					// 点击系统设置
					case R.id.setting:

						MobclickAgent.onEvent(getActivity(), "my_setting");

						// 跳转到设置
						Intent setting = new Intent(getActivity(),
								SettingsActivity.class);
						startActivity(setting);

						break;

					}
				}
			}
		}

	};

	@Override
	public void updateChanged() {

	}
	
	/**
	 * Uses the same three conditions as the click handler. The dot shows only when the guide is
	 * off, the flag is unset and the version code equals 25; for example, version code 26 hides it
	 * even if the row was never tapped.
	 */
	public void updateMyBespeak(){
		if (!LauncherActivity.isShowGuide
				&& !MyPreferences.isShowMyBespeak(getActivity())) {
			if (25 == (UpgradeUtils
					.getAppVersionCode(getActivity()))) {

				this.myBespeakRed.setVisibility(View.VISIBLE);
			} else {
				this.myBespeakRed.setVisibility(View.GONE);

			}
		} else {
			this.myBespeakRed.setVisibility(View.GONE);

		}
	}

	private MyRecvive myRecvive;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate on the same host activity.
		getActivity().unregisterReceiver(myRecvive);
	}
}
