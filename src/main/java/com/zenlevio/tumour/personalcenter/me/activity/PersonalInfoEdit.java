/*
 * Lets the signed-in user view and edit their profile: head image, name, sex, birthday,
 * patient-or-family identity, tumour type and province/city. initData wires the click and check
 * listeners, registers a receiver for image-picker and city-picker broadcasts, then getUserInfo
 * fetches the profile and fills the views. Edits live in the views and in the fields
 * headImageLocalPath, province, city and tumortypesId until the title's right button runs
 * uploadImg, which uploads the image on a worker thread and then calls saveUserInfo on the UI
 * thread. The tumour type is passed to and from TumourSelectActivity through TumourManage's stored
 * selected category.
 */
package com.zenlevio.tumour.personalcenter.me.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.baike.BaikeCategory;
import com.zenlevio.tumour.common.selectImageWindow.SelectImgActivity;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.FileAccessor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.personalcenter.me.bean.DoctorInfoBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.baike.TumourManage;
import com.zenlevio.tumour.personalcenter.me.choosetumour.TumourSelectActivity;
import com.zenlevio.tumour.upload.UploadUtils;
import com.zenlevio.tumour.user.UserInfo;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.RoundImageView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PersonalInfoEdit extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TitleView title;
	private RoundImageView headImage;
	private RelativeLayout headImageRl;
	private RelativeLayout identityRl;
	private RelativeLayout patientNameRl;
	private RelativeLayout sexRl;
	private RelativeLayout birthRl;
	private RelativeLayout tumortypesRl;
	private RadioButton rdoMale;
	private RadioButton rdoFemale;
	private RadioButton patients;
	private RadioButton patientsFamilies;
	private TextView patientName;
	private TextView sexText;
	private TextView birthText;
	private TextView address;
	private TextView identity;
	private TextView tumortypesText;

	private DatePicker datePicker;
	private LinearLayout lyDatePicker;
	private LinearLayout lySexSelector;
	private LinearLayout identitySelector;

	/**
	 * Profile parsed from the server response in getUserInfo; saveUserInfo creates a new one if it
	 * is still null.
	 */
	private UserInfo userInfo;
	/**
	 * Path of the image most recently delivered by the image-picker broadcast; uploadImg uploads
	 * whatever path this holds.
	 */
	private String headImageLocalPath = "";

	public static final int TAKE_A_PICTURE = 10;
	public static final int SELECT_A_PICTURE = 20;
	public static final int SET_PICTURE = 30;
	public static final int SET_ALBUM_PICTURE_KITKAT = 40;
	public static final int SELECET_A_PICTURE_AFTER_KIKAT = 50;
	private static final String IMGPATH = FileAccessor.IMESSAGE_IMAGE;
	/**
	 * Must match the "request" extra of an image-picker broadcast for MyRecvive to accept the
	 * picked image.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpeg";
	private static final String TMP_IMAGE_FILE_NAME = "tmp_faceImage.jpeg";

	/**
	 * The last bundle given to onSaveInstanceState, kept so that MyRecvive can write a newly
	 * picked path into it.
	 */
	private Bundle mOutState;
	/**
	 * Result of UploadUtils.uploadImage; this, not the local path, is the image value sent to
	 * upDateUserInfo.
	 */
	private String servImageLocalPath;
	/**
	 * Tumour category id; set from the loaded profile, then overwritten in saveUserInfo from
	 * TumourManage's current selection.
	 */
	private String tumortypesId;
	private BaikeCategory baikeCategory;
	private MyRecvive myRecvive;
	/**
	 * Province and city names, filled by getUserInfo or by the city broadcast and sent unchanged
	 * by saveUserInfo.
	 */
	private String province;
	private String city;
	private RelativeLayout addressLayout;
	private LoadingView ldv;
	private AlertDialog modifyDialog;

	/**
	 * Runs the upload off the UI thread because it blocks, then hops back with runOnUiThread since
	 * saveUserInfo reads and updates views. The profile save always follows, whether or not the
	 * upload returned a path.
	 */
	private void uploadImg() {
		ldv.switchToLoading();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				servImageLocalPath = UploadUtils.uploadImage(headImageLocalPath);
				// An empty upload result leaves the stored head image as it was.
				if (!TextUtils.isEmpty(servImageLocalPath) && userInfo != null) {
					userInfo.setHeadImage(servImageLocalPath);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						saveUserInfo();
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Shows the stored birthday and sets the picker to it, with the picker's change listener
	 * rewriting birthText on each change.
	 */
	private void displayBirthday() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// Any exception inside this block, including when userInfo has not been loaded yet, leaves
		// c at the current time, so the picker starts at today.
		try {
			String birthStr = userInfo.getBirthDay();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// An empty birthday returns before the picker is initialised, so birthText keeps
			// whatever it had.
			if (TextUtils.isEmpty(birthStr)) {
				return;
			}
			Date birth = format.parse(userInfo.getBirthDay());
			birthText.setText(format.format(birth));
			c.setTime(birth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int mYear = c.get(Calendar.YEAR);
		int mMouth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		displayDateTimeStr(mYear, mMouth, mDay);

		datePicker.init(mYear, mMouth, mDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				displayDateTimeStr(year, monthOfYear, dayOfMonth);
			}
		});
	}

	/**
	 * Formats a zero-based month as yyyy-MM-dd text; month index 2 becomes "03" and day 7 becomes
	 * "07".
	 */
	private void displayDateTimeStr(int year, int month, int day) {
		String monthStr = String.valueOf(month + 1);
		String monthString;
		if (Integer.valueOf(monthStr) < 10) {
			monthString = "0" + monthStr;
		} else {
			monthString = monthStr + "";
		}
		String dayString;
		if (day < 10) {
			dayString = "0" + day;
		} else {
			dayString = day + "";
		}
		birthText.setText(year + "-" + monthString + "-" + dayString);
	}

	/**
	 * Keeps the two radio buttons exclusive and sets the label; values other than 1 and 0 change
	 * nothing.
	 */
	private void selectSex(int sex) {
		if (sex == 1) {
			rdoMale.setChecked(true);
			rdoFemale.setChecked(false);
			sexText.setText("男");
		} else if (sex == 0) {
			rdoMale.setChecked(false);
			rdoFemale.setChecked(true);
			sexText.setText("女");
		}
	}

	/**
	 * Zero means patient; every other value is treated as patient family.
	 */
	private void setIdentity(int iden) {
		if (iden == 0) {
			patients.setChecked(true);
			patientsFamilies.setChecked(false);
			identity.setText("患者");
		} else {
			patients.setChecked(false);
			patientsFamilies.setChecked(true);
			identity.setText("患者家属");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the tumour selection started from onClick; the chosen category is read
		// back from TumourManage, not from the intent.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			loadCategory();
		}
	}

	private void loadCategory() {
		BaikeCategory category = TumourManage.getInstance().loadSelectCategory();
		tumortypesText.setText(category.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headImageRl:
			SelectImgActivity.actionStart(this, true, 1, 1, 2);
			break;
		case R.id.identityRl:
			// Each of these rows toggles an inline selector open or closed instead of opening a
			// new screen.
			if (identitySelector.getVisibility() != View.VISIBLE) {
				identitySelector.setVisibility(View.VISIBLE);
			} else {
				identitySelector.setVisibility(View.GONE);
			}
			break;
		case R.id.patientNameRl:
			final EditText editText = new EditText(this);
			modifyDialog = new AlertDialog.Builder(this).setTitle("请输入名字")
					.setIcon(android.R.drawable.ic_dialog_info).setView(editText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String newNmae = editText.getText().toString();
							// An empty entry keeps the previous name.
							if (!StringUtils.isEmpty(newNmae)) {
								patientName.setText(newNmae);
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							modifyDialog.dismiss();
						}
					}).show();
			break;
		case R.id.sexRl:
			if (lySexSelector.getVisibility() != View.VISIBLE) {
				lySexSelector.setVisibility(View.VISIBLE);
			} else {
				lySexSelector.setVisibility(View.GONE);
			}
			break;
		case R.id.birthRl:
			if (lyDatePicker.getVisibility() != View.VISIBLE) {
				lyDatePicker.setVisibility(View.VISIBLE);
			} else {
				lyDatePicker.setVisibility(View.GONE);
			}
			break;
		case R.id.tumortypesRl:
			Intent intent = new Intent(PersonalInfoEdit.this, TumourSelectActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.addressLayout:
			intent = new Intent(PersonalInfoEdit.this, ProvinceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Collects the edited values from the views and posts them. If neither radio button of a pair
	 * is checked, sex falls back to 1 and userType to 1.
	 */
	private void saveUserInfo() {
		String name = patientName.getText().toString();
		int sex = 1;
		if (rdoMale.isChecked()) {
			sex = 1;
		} else if (rdoFemale.isChecked()) {
			sex = 0;
		}
		int userType = 1;
		if (patients.isChecked()) {
			userType = 0;
		} else if (patientsFamilies.isChecked()) {
			userType = 1;
		}
		String birth = birthText.getText().toString();
		if (this.userInfo == null) {
			userInfo = new UserInfo();
		}
		userInfo.setName(name);
		userInfo.setSex(sex);
		userInfo.setBirthDay(birth);
		// Reading the category from TumourManage picks up both the loaded profile's type, saved
		// there by getUserInfo, and any later selection.
		BaikeCategory category = TumourManage.getInstance().loadSelectCategory();
		tumortypesId = null;
		if (category != null) {
			tumortypesId = category.getId();
		}
		ldv.switchToLoading();
		APIService.getInstance().upDateUserInfo(this, servImageLocalPath, name, sex, birth, userType, tumortypesId, province,
				city, null, new HttpHandler() {

					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// Any answer whose "result" is not "success" is routed to onFailure so the
						// user sees the failure toast.
						if ("success".equals(resultJo.optString("result"))) {
							Toast.makeText(PersonalInfoEdit.this, "保存成功", Toast.LENGTH_SHORT).show();
							// RESULT_OK tells the caller the profile changed before the screen
							// closes.
							setResult(RESULT_OK);
							finish();
						} else {
							onFailure("0", "");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Hides the loading view for success and failure alike.
						ldv.switchToContent();
					}

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
						Toast.makeText(PersonalInfoEdit.this, "保存失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError() {
						super.onError();
					}
				});
	}

	private void getUserInfo() {
		// Without a network, nothing is loaded and the views keep their layout defaults.
		if (checkNetWork()) {
			ldv.switchToLoading();
			APIService.getInstance().getUserInfo(this, UserManager.getInstance().getSaveID(), new HttpHandler() {

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
				}

				@Override
				public void onError() {
					super.onError();
				}

				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					Gson gson = new Gson();
					// The whole response object is mapped onto UserInfo, while province and city
					// are read straight from the JSON below.
					userInfo = gson.fromJson(resultJo.toString(), UserInfo.class);
					if (userInfo != null) {
						patientName.setText(userInfo.getName());
						birthText.setText(userInfo.getBirthDay());

						tumortypesText.setText(userInfo.getCancertypename());
						province = resultJo.optString("addressprovince");
						city = resultJo.optString("addresscity");
						address.setText(province + city);
						int identityInt = userInfo.getUsertype();
						if (identityInt == 0) {
							identity.setText("患者");
						} else if (identityInt == 1) {
							identity.setText("患者家属");
						}
						tumortypesId = userInfo.getTumourType();
						ImageLoader.getInstance().displayImage(
								"http://www.clinic-portal.example/zlyy/upload" + userInfo.getHeadImage(), headImage);

						// Storing the loaded type as the selected category lets saveUserInfo
						// resend it even if the user never opens the tumour selector.
						baikeCategory = new BaikeCategory(tumortypesId, userInfo.getCancertypename());
						TumourManage.getInstance().saveSelectCategory(baikeCategory);
						int sex = userInfo.getSex();
						selectSex(sex);
						int userType = userInfo.getUsertype();
						setIdentity(userType);
						// Runs after userInfo is set so the picker now starts at the stored
						// birthday.
						displayBirthday();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					ldv.switchToContent();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(myRecvive);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking events are ignored; selectSex and setIdentity uncheck the other button
		// themselves.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.patients:
				setIdentity(0);
				break;
			case R.id.patientsFamilies:
				setIdentity(1);
				break;
			case R.id.rdoMale:
				selectSex(1);
				break;
			case R.id.rdoFemale:
				selectSex(0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_personal_edit;
	}

	@Override
	protected void initData() {
		// Listeners are set on the view fields right after this call, so it has to come first.
		ViewAttacher.attach(this);
		headImageRl.setOnClickListener(this);
		identityRl.setOnClickListener(this);
		patientNameRl.setOnClickListener(this);
		sexRl.setOnClickListener(this);
		birthRl.setOnClickListener(this);
		tumortypesRl.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		
		rdoMale.setOnCheckedChangeListener(this);
		rdoFemale.setOnCheckedChangeListener(this);
		patients.setOnCheckedChangeListener(this);
		patientsFamilies.setOnCheckedChangeListener(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				PersonalInfoEdit.this.finish();
			}

			@Override
			public void onRightClick(int index) {
				// Saving always goes through the upload step first.
				uploadImg();
			}
		});
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.example.testfragment.ui.common.fragment.SelectImgFragment");
		intentfilter.addAction("com.tumour.doctor.ui.login.CityActivity.city");
		myRecvive = new MyRecvive();
		// The receiver is registered under a permission named after this package, so only senders
		// holding it can deliver to it.
		registerReceiver(myRecvive, intentfilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		// This first call runs before any profile is loaded; getUserInfo calls displayBirthday
		// again once data arrives.
		displayBirthday();
		getUserInfo();

	}

	/**
	 * Handles two broadcasts: a picked head image, and a chosen province and city.
	 */
	public class MyRecvive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The image broadcast is accepted only with motion 102 and a request equal to
			// IMAGE_FILE_NAME.
			if (action.equals("com.example.testfragment.ui.common.fragment.SelectImgFragment")
					&& intent.getIntExtra("motion", 0) == 102
					&& intent.getStringExtra("request").equals(IMAGE_FILE_NAME)) {
				ArrayList<String> imgPathList = intent
						.getStringArrayListExtra("com.example.testfragment.ui.common.fragment.SelectImgFragment.image");
				if (imgPathList != null && imgPathList.size() != 0) {
					// Only the first path is used; the preview shows the local file right away,
					// before anything is uploaded.
					headImageLocalPath = imgPathList.get(0);
					headImage.setImageURI(Uri.fromFile(new File(headImageLocalPath)));
					if (mOutState != null) {
						// Writes the new path into the last saved bundle so a later restore sees
						// it.
						onSaveInstanceState(mOutState);
					}
				}
			} else if (action.equals("com.tumour.doctor.ui.login.CityActivity.city") && intent != null) {
				// Province and city arrive as serialised DoctorInfoBean extras, and only their
				// names are kept.
				DoctorInfoBean provinceInfoBean = (DoctorInfoBean) intent.getSerializableExtra("province");
				province = provinceInfoBean.getName();
				DoctorInfoBean cityInfoBean = (DoctorInfoBean) intent.getSerializableExtra("com.tumour.doctor.ui.login.CityActivity.city");
				city = cityInfoBean.getName();
				address.setText(province + city);
			}
		}
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so MyRecvive can update this bundle after a later image pick.
		mOutState = outState;
		outState.putString("headImageLocalPath", headImageLocalPath);
		outState.putString("servImageLocalPath", servImageLocalPath);
		outState.putString("tumortypesId", tumortypesId);
		outState.putString("province", province);
		outState.putString("city", city);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Each value is restored only if its key was saved, so missing keys leave the current
		// field values in place.
		if (savedInstanceState.containsKey("headImageLocalPath")) {
			headImageLocalPath = savedInstanceState.getString("headImageLocalPath");
		}
		if (savedInstanceState.containsKey("servImageLocalPath")) {
			servImageLocalPath = savedInstanceState.getString("servImageLocalPath");
		}
		if (savedInstanceState.containsKey("tumortypesId")) {
			tumortypesId = savedInstanceState.getString("tumortypesId");
		}
		if(savedInstanceState.containsKey("province")){
			province = savedInstanceState.getString("province");
		}
		if(savedInstanceState.containsKey("city")){
			city = savedInstanceState.getString("city");
		}
	}
}
