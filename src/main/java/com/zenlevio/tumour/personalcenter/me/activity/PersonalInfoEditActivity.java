/*
 * Lets the signed-in patient view and edit their profile: avatar, identity, name, sex, birthday,
 * tumour type, address and hospital number. refreshData loads the profile from the server into the
 * shared user object and the labels. Sex, identity and birthday edits update user and the label,
 * then send the changed field through UserManager.modifyUserInfo; string events delivered to
 * onEventMainThread show a message and close the open dialogs. Name, hospital number and tumour
 * type come back from other screens through onActivityResult, and the address arrives by
 * broadcast. Avatar changes request an upload token, upload the picked file under a timer-driven
 * then real progress dialog, and then save the resulting address.
 */
package com.zenlevio.tumour.personalcenter.me.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.baike.BaikeCategory;
import com.zenlevio.tumour.common.selectImageWindow.SelectImgActivity;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.ChooseAgeDialog;
import com.zenlevio.tumour.personalcenter.me.bean.DoctorInfoBean;
import com.zenlevio.tumour.personalcenter.me.choosetumour.TumourSelectActivity;
import com.zenlevio.tumour.qiniu.AsyQiniuUpload;
import com.zenlevio.tumour.qiniu.QiniuBean;
import com.zenlevio.tumour.qiniu.QiniuUploadSingle;
import com.zenlevio.tumour.user.User;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.AlertDialogUtils;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @描述 个人信息
 */
public class PersonalInfoEditActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout headImageRl;// 头像布局
	private ImageView headImage;// 头像图片
	private RelativeLayout identityRl;// 本人或亲属布局
	private RelativeLayout patientNameRl;// 姓名布局
	private RelativeLayout sexRl;// 性别布局
	private RelativeLayout birthRl;// 生日布局
	private RelativeLayout tumortypesRl;// 肿瘤种类布局
	private RelativeLayout addressLayout;// 地址布局
	private RelativeLayout hospitalNumLayout;// 住院号布局
	
	private TextView identity;// 身份
	private TextView patientName;// 姓名
	private TextView sexText;// 性别
	private TextView birthText;// 生日
	private TextView tumortypesText;// 肿瘤种类
	private TextView address;// 地址
	private TextView hospitalNum;// 住院号
	private TitleView title;
	private AlertDialog mConfirmInformation;
	private View mView;
	private ImageView patientsRadioButton;
	private ImageView patientsFamiliesRadioButton;
	private FrameLayout selectItemOne;
	private FrameLayout selectItemTow;
	private TextView selectItemContent;
	private TextView selectItemContentTextView;
	
	/**
	 * Working copy of the profile shown on screen; the editors read from and write to it, and it
	 * is kept across recreation through the saved instance state.
	 */
	private User user;
	/**
	 * Receiver for the city picker's broadcast, registered in initData and unregistered in
	 * onDestroy.
	 */
	private MyRecvive myRecvive;// 广播

	/** 刷新Handler 用于更新进度条进度 **/
	private Timer timer;
	/**
	 * Ticks while the upload token is requested; each run posts message 1 to handler so the
	 * progress text is changed on the main thread.
	 */
	private MyTimerTask task;
	/**
	 * Fake progress shown before the real upload starts; uploadAvatar resets it to 1 and it is
	 * shown only while below 10, so it stops at 9%.
	 */
	private int progress = 1;
	private long delayTime = 0;       //定时器第一次启动延迟的事件
	private long periodTime = 1500;   //第二次定时器的时间间隔
	/**
	 * Created lazily by showProgressDialog and set back to null by disProDialog, so null means no
	 * progress dialog is on screen.
	 */
	private AlertDialogUtils progressDialog;
	/**
	 * Path of the picked avatar file, used for the upload and to show the image locally after
	 * upload or recreation.
	 */
	private String headImageLocalPath;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//保存头像图片本地路径和user
		outState.putString("headImageLocalPath", headImageLocalPath);
		outState.putParcelable("user", user);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The local file is shown only when headImage is bound and a non-empty path was saved;
		// otherwise the current image stays.
		if(savedInstanceState.containsKey("headImageLocalPath")){//头像图片本地路径
			headImageLocalPath = savedInstanceState.getString("headImageLocalPath");
			if(headImage != null && !TextUtils.isEmpty(headImageLocalPath)){
				headImage.setImageURI(Uri.fromFile(new File(headImageLocalPath)));
			}
		}
		// The restored user replaces the one from initData; if it has a phone, getUserInfo keeps
		// it instead of rebuilding it from server data.
		if(savedInstanceState.containsKey("user")){
			user = (User)savedInstanceState.getParcelable("user");
		}
	}
	
	@Override
	protected void initData() {
		// Starts with no phone, so the first getUserInfo response fills it.
		user = new User();
		// Lets onEventMainThread receive string events such as the result tags passed to
		// modifyUserInfo; paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		IntentFilter intentfilter = new IntentFilter();//注册广播
		intentfilter.addAction("com.tumour.doctor.ui.login.CityActivity.city");
		myRecvive = new MyRecvive();
		registerReceiver(myRecvive, intentfilter);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_personal_edit;
	}
	
	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// The drawable is decoded only to read its height, which becomes both sides of the square
		// avatar view; the bitmap is recycled right after.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.hz_head_104);
		int height = bitmap.getHeight();
		ViewGroup.LayoutParams lp = headImage.getLayoutParams();
		lp.width = height;
		lp.height = height;
		headImage.setLayoutParams(lp);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		headImageRl.setOnClickListener(this);
		identityRl.setOnClickListener(this);
		patientNameRl.setOnClickListener(this);
		sexRl.setOnClickListener(this);
		birthRl.setOnClickListener(this);
		tumortypesRl.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		hospitalNumLayout.setOnClickListener(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int res) {
				finish();
			}
			
			@Override
			public void onRightClick(int res) {
				// The right title button only records an analytics event; edits are sent as each
				// field changes.
				MobclickAgent.onEvent(PersonalInfoEditActivity.this, "my_info_finish");
			}
		});
		
		// Built once here so showAlertDialog can reuse the same dialog and inflated view for both
		// identity and sex choices.
		initAlertDialog();
	}

	@Override
	protected void refreshData() {
		// Runs before the network load; with the empty user from initData the birthday text is not
		// set.
		displayBirthday(false);
		getUserInfo();//请求个人信息的网络接口
	}

	private void initAlertDialog() {
		// One dialog serves two modes; its labels, check marks and click handlers are rewritten by
		// showAlertDialog on every open.
		mConfirmInformation = new AlertDialog.Builder(this).create();
		mConfirmInformation.setCanceledOnTouchOutside(true);
		mView = LayoutInflater.from(this).inflate(R.layout.activity_choose_sex_or_type, null);
		selectItemOne = (FrameLayout) mView.findViewById(R.id.select_item_one);
		selectItemTow = (FrameLayout) mView.findViewById(R.id.select_item_tow);
		selectItemContent = (TextView) mView.findViewById(R.id.select_item_content);
		patientsRadioButton = (ImageView) mView.findViewById(R.id.patients);
		selectItemContentTextView = (TextView) mView.findViewById(R.id.select_item_content_textView);
		patientsFamiliesRadioButton = (ImageView) mView.findViewById(R.id.patientsFamilies);
	}

	private void hideAlertDialog() {
		// Called after every string event so a finished submit closes the choice dialog.
		if (mConfirmInformation.isShowing()) {
			mConfirmInformation.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birthRl://选择日期
			setBirth();
			break;

		case R.id.headImageRl://修改图像弹出对话框
			//选择照相或者从相册中选取一张
			SelectImgActivity.actionStart(this, true, 1, 1, 2);
			break;
			
		case R.id.identityRl://选择身份
			showAlertDialog(mConfirmInformation, 0);
			break;
			
		case R.id.patientNameRl://修改用户名
			// Request code 3 brings the new name back under the same extra key in
			// onActivityResult.
			Intent intent = new Intent(this, ModifyUserNameActivity.class);
			intent.putExtra("ModifyUserNameActivity", user.getName());
			startActivityForResult(intent, 3);
			break;
			
		case R.id.hospitalNumLayout:
			// Request code 4 brings the hospital number back under the extra key used here.
			Intent intent2 = new Intent(this, ModifyHospitalNumActivity.class);
			intent2.putExtra("ModifyHospitalNumActivity", user.getHospitalCode());
			startActivityForResult(intent2, 4);
			break;
			
		case R.id.sexRl://男/女
			showAlertDialog(mConfirmInformation, 1);
			break;
			
		case R.id.tumortypesRl://肿瘤种类
			Intent intent1 = new Intent(this, TumourSelectActivity.class);
			// The current type is passed in; the result comes back under "cancer" with request
			// code 1.
			BaikeCategory cancer = new BaikeCategory(user.getCancerTypeId(), user.getCancerType());
			intent1.putExtra("cancer", cancer);
			startActivityForResult(intent1, 1);
			break;
			
		case R.id.addressLayout:
			// Started without a result; the chosen province and city come back through MyRecvive.
			Intent intent3 = new Intent(this, ProvinceActivity.class);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置出生日期
	 */
	public void setBirth() {
		// Calendar months are zero-based, so the month is shifted by one before the dialog gets
		// it; month and day pass through StringUtils.completion and back to an int.
		String birthStr = user.getBirthDay();
		Calendar c = DateUtil.getCalendar(birthStr);
		int mYear = c.get(Calendar.YEAR); // 获取年份
		int mMouth = c.get(Calendar.MONTH);// 获取月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取日份

		ChooseAgeDialog mChangeBirthDialog = new ChooseAgeDialog(this);
		mChangeBirthDialog.setDate(mYear, Integer.valueOf(StringUtils.completion(mMouth + 1)),
				Integer.valueOf(StringUtils.completion(mDay)));
		mChangeBirthDialog.show();
		mChangeBirthDialog.setDialogTitle("选择日期");
		mChangeBirthDialog.setBirthdayListener(new ChooseAgeDialog.OnBirthListener() {

			@Override
			public void onClick(String year, String month, String day) {
				// The picked date is shown and stored before the submit; sex and type are sent as
				// -1 so only the birthday changes.
				String dateString = year + "-" + StringUtils.completion(month) + "-" + StringUtils.completion(day);
				birthText.setText(dateString);
				user.setBirthDay(dateString);
				comitSexAndType(-1, -1, dateString);
			}
		});
	}
	/**
	 * 设置生日
	 */
	private void displayBirthday(boolean showDialog) {
		// Rebuilds the stored birthday from its parsed Calendar in year-month-day form, with the
		// month index shifted by one, for example index 2 becomes 3; an empty birthday is left as
		// it is.
		String birthStr = user.getBirthDay();
		Calendar c = DateUtil.getCalendar(birthStr);
		int mYear = c.get(Calendar.YEAR); // 获取年份
		int mMouth = c.get(Calendar.MONTH);// 获取月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取日份
		if(!TextUtils.isEmpty(birthStr)){
			String data = mYear+"-"+StringUtils.completion(mMouth +1 )+"-"+StringUtils.completion(mDay);
			//设置生日
			birthText.setText(data);
			user.setBirthDay(data);
		}
	}
	

	/**
	 * Fills the shared dialog for identity when flag is 0 and for sex otherwise, marks the user's
	 * current value, and rebinds both rows.
	 */
	private void showAlertDialog(final AlertDialog alertDialog, final int flag) {
		if (flag == 0) {
			selectItemContent.setText(R.string.my_info_own);
			selectItemContentTextView.setText(R.string.my_info_families);
			int userType = user.getUserType();
			setIdentity(userType,patientsRadioButton,patientsFamiliesRadioButton);
		} else {
			selectItemContent.setText(R.string.my_info_men);
			selectItemContentTextView.setText(R.string.my_info_women);
			int sex = user.getSex();
			selectSex(sex,patientsRadioButton,patientsFamiliesRadioButton);
		}
		// The first row means own (type 0) in identity mode and male (sex 1) in sex mode; nothing
		// changes when checkNetWork fails.
		selectItemOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNetWork()){
					if (flag == 0) {
						setIdentity(0,patientsRadioButton,patientsFamiliesRadioButton);
						// -1 for sex and a null date leave those fields unchanged, so only the
						// user type is submitted.
						comitSexAndType(-1, 0, null);
					} else {
						selectSex(1,patientsRadioButton,patientsFamiliesRadioButton);
						comitSexAndType(1, -1, null);
					}
				}
				
			}
		});

		// The second row means families (type 1) or female (sex 0).
		selectItemTow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNetWork()){
					if (flag == 0) {
						setIdentity(1,patientsRadioButton,patientsFamiliesRadioButton);
						comitSexAndType(-1, 1, null);
					} else {
						selectSex(0,patientsRadioButton,patientsFamiliesRadioButton);
						comitSexAndType(0, -1, null);
					}
				}
				
			}
		});
		if (!alertDialog.isShowing()) {
			alertDialog.show();
			// The custom view is set after show(), then the window is centred at 80% of screen
			// width, for example 864 px on a 1080 px wide screen.
			alertDialog.getWindow().setContentView(mView);
			Window dialogWindow = alertDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			DisplayMetrics d = getResources().getDisplayMetrics();
			lp.width = (int) (d.widthPixels * 0.8);
			dialogWindow.setAttributes(lp);
		}
	}
	
	/**
	 * Moves the selected icon to the row for iden and updates the identity label; iden is stored
	 * in user even when it is neither 0 nor 1, in which case icons and label stay as they were.
	 */
	private void setIdentity(int iden,ImageView patients, ImageView patientsF) {
		if(iden == 0){
			patients.setImageResource(R.drawable.list_left_xz_icon);
			patientsF.setImageResource(R.drawable.list_left_wxz_icon);
			identity.setText(R.string.my_info_own);
		}else if(iden == 1){
			patientsF.setImageResource(R.drawable.list_left_xz_icon);
			patients.setImageResource(R.drawable.list_left_wxz_icon);
			identity.setText(R.string.my_info_families);;
		}
		user.setUserType(iden);
	}
	
	/**
	 * Label-only version used after loading, leaving the dialog icons alone.
	 */
	private void setIdentity(int iden) {
		if(iden == 0){
			identity.setText(R.string.my_info_own);
		}else if(iden == 1){
			identity.setText(R.string.my_info_families);
		}
	}

	/**
	 * Sex 1 marks the first row and 0 the second; as with setIdentity, the value is stored in user
	 * whatever it is.
	 */
	private void selectSex(int sex, ImageView patients, ImageView patientsF) {
		if (sex == 1) {
			patients.setImageResource(R.drawable.list_left_xz_icon);
			patientsF.setImageResource(R.drawable.list_left_wxz_icon);
			sexText.setText(R.string.my_info_men);
		} else if (sex == 0) {
			patientsF.setImageResource(R.drawable.list_left_xz_icon);
			patients.setImageResource(R.drawable.list_left_wxz_icon);
			sexText.setText(R.string.my_info_women);
		}
		user.setSex(sex);
	}
	
	/**
	 * Label-only version used after loading.
	 */
	private void selectSex(int sex) {
		if (sex == 1) {
			sexText.setText(R.string.my_info_men);
		} else if (sex == 0) {
			sexText.setText(R.string.my_info_women);
		}
	}

	/**
	 * Loads the profile only when checkNetWork passes; the loading dialog shown here is hidden in
	 * onFinish.
	 */
	private void getUserInfo(){
		if(checkNetWork()){
			showDialog();
			APIService.getInstance().getUserInfo(PersonalInfoEditActivity.this, UserManager.getInstance().getSaveID(), new HttpHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					hideDialog();
				}
				
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					if(resultJo != null){
						// Server data is copied into user only while it has no phone, so a user
						// restored from saved state keeps its local values; the labels are filled
						// from user either way.
						if(user == null || TextUtils.isEmpty(user.getPhone())){
							user = new User();
							user.setHeadPortraitPicURL(resultJo.optString("headImg"));
							user.setName(resultJo.optString("name"));
							user.setUserType(resultJo.optInt("userType"));
							user.setSex(resultJo.optInt("sex"));
							user.setBirthDay(resultJo.optString("birthday"));
							
							user.setCancerType(resultJo.optString("cancerTypeName"));
							user.setCancerTypeId(resultJo.optString("tumourType"));
							
							user.setProvince(resultJo.optString("addressProvince"));
							user.setCity(resultJo.optString("addressCity"));
							
							user.setPhone(resultJo.optString("telNo"));
							
							user.setHospitalCode(resultJo.optString("hospitalNo"));
						}
						
						
						
						patientName.setText(user.getName());
						birthText.setText(user.getBirthDay());
						tumortypesText.setText(user.getCancerType());
						// Province and city are joined with no separator.
						address.setText(user.getProvince()+user.getCity());
						hospitalNum.setText(user.getHospitalCode());
						
						//显示图片
						String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, user.getHeadPortraitPicURL());
						// The stored avatar path is turned into a full address by UrlUtil before
						// ImageLoader loads it into headImage.
						ImageLoader.getInstance().displayImage(imageUrl, headImage, ImageLoaderConfig.opHeadImg104);
						//选择性别
						int sex = user.getSex();
						PersonalInfoEditActivity.this.selectSex(sex);

						//选择身份
						int userType = user.getUserType();
						setIdentity(userType);
						// Rewrites a non-empty birthday in the year-month-day form built by
						// displayBirthday.
						displayBirthday(false);
					}
				}
			});
		}
	}
	
	
	/**
	 * Sends sex, user type and birthday in one modifyUserInfo call; pass -1 or null for any field
	 * that should stay unchanged. The loading dialog shown here is hidden when a string event
	 * arrives.
	 */
	public void comitSexAndType(int sex, int type,String data){
		showDialog();
		UserManager.getInstance().modifyUserInfo(null, null, sex, data, type, null, null, null, null,
				"sexSelectSuccess", "sexSelectError");
		
	}

	/**
	 * Runs on the main thread for every string event; only the two tags matched here show a
	 * message, and success also broadcasts modifyName, but any string hides the loading and choice
	 * dialogs.
	 */
	public void onEventMainThread(String s) {
		if (s.equals("sexSelectSuccess")) {
			ToastUtil.showMessage("修改成功");
			sendBroadcast(new Intent("com.zenlevio.tumour.modifyName"));
		} else if (s.equals("sexSelectError")) {
			ToastUtil.showMessage("提交失败");
		}
		hideDialog();
		hideAlertDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only the tumour picker's result requires RESULT_OK; the other cases act on any
			// non-null data.
			if(resultCode == RESULT_OK && data != null){
				BaikeCategory category = data.getParcelableExtra("cancer");
				if(category != null){
					tumortypesText.setText(category.getName());
					user.setCancerTypeId(category.getId());
					user.setCancerType(category.getName());
				}
			}
			break;
		case 2:
			if(data != null){
				//主要是拿到头像图片本地路径
				int motion = data.getIntExtra("motion", 0);
				// Only a result with motion 102 is read for an image list, and only its first path
				// is used.
				if (motion == 102) {
					ArrayList<String> list = data.getStringArrayListExtra("com.example.testfragment.ui.common.fragment.SelectImgFragment.image");
					if(list != null && list.size() != 0){
						headImageLocalPath = list.get(0);
						//将头像更新到七牛服务器、设置我的头像网络路径、更新UI上的头像且发送广播更新此人所有头像
						uploadAvatar();
					}
				}
			}
			break;
		case 3:
			if(data != null){
				String userName = data.getStringExtra("ModifyUserNameActivity");
				// Updates user and the label, then broadcasts modifyName; no modifyUserInfo call
				// is made here.
				user.setName(userName);
				patientName.setText(userName);
				sendBroadcast(new Intent("com.zenlevio.tumour.modifyName"));
			}
			break;
		case 4:
			if(data != null){
				String hospitalNumString = data.getStringExtra("ModifyHospitalNumActivity");
				// Only the local copy and the label are updated.
				user.setHospitalCode(hospitalNumString);
				hospitalNum.setText(hospitalNumString);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations from initData and dismisses the progress dialog if one is open.
		if (myRecvive != null)
			unregisterReceiver(myRecvive);
		EventBus.getDefault().unregister(this);
		disProDialog();
	}

	// 接收城市选择的广播
	private class MyRecvive extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			if (intent.getAction().equals("com.tumour.doctor.ui.login.CityActivity.city")) {
				if (intent != null) {
					// Both the province and the city extras must be present; the joined address is
					// shown and only province and city are submitted, with the same result tags as
					// the other edits.
					DoctorInfoBean provinceInfoBean = (DoctorInfoBean) intent.getSerializableExtra("province");
					DoctorInfoBean cityInfoBean = (DoctorInfoBean) intent.getSerializableExtra("com.tumour.doctor.ui.login.CityActivity.city");
					if (provinceInfoBean != null && cityInfoBean !=null) {
						user.setProvince(provinceInfoBean.getName());
						user.setCity(cityInfoBean.getName());
						address.setText(user.getProvince()+user.getCity());
						showDialog();
						UserManager.getInstance().modifyUserInfo(null, null, -1, null, -1, null, user.getProvince(),
								user.getCity(), null, "sexSelectSuccess", "sexSelectError");
					}
				}
			}
		}

	}
	/**
	 * 上传头像到七牛服务器
	 */
	private void uploadAvatar() {
		// Does nothing without a path or network. The fake progress timer starts before the token
		// request and is cancelled on each of its outcomes.
		if(!TextUtils.isEmpty(headImageLocalPath) &&NetWorkUtils.checkNetWork(true)){
			progress = 1;
			initTimer();
			APIService.getInstance().reqAvatarToken(PersonalInfoEditActivity.this, new HttpHandler() {

				@Override
				public void onFailure(String code, String message) {
					ToastUtil.showMessage("头像上传失败，您可以重新上传(" + code + ")");
					cancelTimer();
					disProDialog();
					super.onFailure(code, message);
				}
				
				@Override
				public void onError() {

					ToastUtil.showMessage("头像上传失败，您可以重新上传");
					cancelTimer();
					disProDialog();
					super.onError();
				}
				
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					cancelTimer();
					// Only code "000" proceeds, using the token, key and host from the response;
					// any other code is shown in a toast and the progress dialog is closed.
					if("000".equals(code)){
						String token = resultJo.optString("token");
						String key = resultJo.optString("key");
						String domain = resultJo.optString("host");
						//上传文件到七牛服务器
						uploadImage(token, key, domain, headImageLocalPath);
					}else{
						ToastUtil.showMessage("头像上传失败，您可以重新上传(" + code + ")");
						disProDialog();
					}
					super.onEnd(code, message, resultJo);
				}
				
			});
		}
		
	}

	private void uploadImage(final String token, final String key, final String domain, String filePath) {

		// Real progress starts at 10% to follow the timer's range; upload percent p is shown as 10
		// + 0.9p, for example 50 becomes 55% and 100 becomes 100%.
		showProgressDialog(10);
		QiniuUploadSingle singleImgUpload = new QiniuUploadSingle();
		singleImgUpload.upload(token, domain, filePath, key, new AsyQiniuUpload.QiniuUploadResult() {

			@Override
			public void progress(QiniuBean bean, double percent) {
				LogUtil.i("qiniuyun", "1==QiniuUploadSingle==percent==" + percent);
				showProgressDialog(10 + percent * 0.9);
				// At 100 the dialog is closed; a later showProgressDialog call would create a new
				// one.
				if(percent >= 100){
					disProDialog();
				}
			}

			@Override
			public void complete(QiniuBean bean, String key, ResponseInfo respInfo, JSONObject jsonData) {
				 if(respInfo != null && respInfo.isOK()){
					 // The key in the upload response is preferred; the requested key is used when
					 // the response key is empty.
					 String fileKey = jsonData.optString("key");
					 if(StringUtils.isEmpty(fileKey)){
					 	if(!StringUtils.isEmpty(key)){
						 	fileKey = key;
						 }
					 }
					 // The address is a relative path ending in domain followed by the key, for
					 // example domain "h/" and key "k" give t_redir=h/k.
					 String url = "/rewriteRequest/headImg.spj?t_redir=" + domain + fileKey;
					 //显示图像
					 headImage.setImageURI(Uri.fromFile(new File(headImageLocalPath)));
					 //设置我的头像网络路径
					 user.setHeadPortraitPicURL(url);
					 //设置我的头像网络路径保存在本地
					 UserManager.getInstance().putHeadImage(url);
					 // Only the new avatar address is sent; -1 and null leave the other fields
					 // unchanged. Its result tags are not among those matched in
					 // onEventMainThread.
					 UserManager.getInstance().modifyUserInfo(url, null, -1, null, -1, null, null, null, null,
							 "headImgSuccess", "headImgError");
					 //发送广播更新此人所有头像
					 Intent intent = new Intent("com.zenlevio.tumour.refreshHeadImage");
					 sendBroadcast(intent);
					 
					 ToastUtil.showMessage("头像上传成功");
				 }else{
					 // Without a response object, -1 is shown as the status.
					 int statusCode = -1;
					 if(respInfo != null){
						 statusCode = respInfo.statusCode;
					 }
					 ToastUtil.showMessage("头像上传失败，您可以重新上传(" + statusCode + ")");
				 }
				 // Reached on both outcomes, so the progress dialog is closed once the upload
				 // completes.
				 disProDialog();
			}
		});
	}

	private void showProgressDialog(double percent) {
		// The dialog is created and shown on the first call only; later calls just change the
		// percent text, cut to an int.
		if(progressDialog == null){
			progressDialog = new AlertDialogUtils(this, R.style.dialog);
			progressDialog.showDialog();
		}
		progressDialog.setPercentText("正在上传个人头像" + (int)percent + "%");
	}
	
	private void disProDialog() {
		if (progressDialog != null) {
			progressDialog.hideDialog();
			progressDialog = null;
		}
	}
	
	/** 定时器 **/
	private void initTimer() {

		// The task runs on the timer's background thread, first after delayTime and then every
		// periodTime ms, 0 and 1500 here.
		timer = new Timer();
		task = new MyTimerTask();

		timer.schedule(task, delayTime, periodTime);

	}

	private void cancelTimer() {
		// Pending tick messages are removed so no stale fake progress is shown after the token
		// reply.
		handler.removeMessages(1);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

	}

	/**
	 * Created with the activity on the main thread, so tick messages from the timer thread are
	 * handled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:

				// Ticks show 1% to 9%, one per 1.5 s with the default period; later ticks are
				// ignored until the timer is cancelled.
				if (progress < 10) {
					showProgressDialog(progress);

					progress++;
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {

			// Each run only posts a message, since the dialog text must be changed on the main
			// thread.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
	
}
