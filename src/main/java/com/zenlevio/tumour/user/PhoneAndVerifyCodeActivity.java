/*
 * Collects the patient's name, location and tumour type, and whether the user is the patient or a
 * family member, then submits them as the user's basic profile. Location returns from
 * ProvinceActivity as a broadcast caught by MyReceive, which is registered in initData and
 * unregistered in onDestroy. Tumour type returns through onActivityResult. The next button checks
 * the fields in order and uploads through APIService. On success it stores the login state, name
 * and user type in UserManager, broadcasts "getbuddy", runs the static callback and finishes.
 */
package com.zenlevio.tumour.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.baike.BaikeCategory;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.personalcenter.me.activity.ProvinceActivity;
import com.zenlevio.tumour.personalcenter.me.bean.DoctorInfoBean;
import com.zenlevio.tumour.personalcenter.me.choosetumour.TumourSelectActivity;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import org.json.JSONObject;

/**
 * 注册页面2
 */
public class PhoneAndVerifyCodeActivity extends BaseActivity implements View.OnClickListener{

	private EditText name;
	private TextView address,cancer;
	private Button btnNext;
	private TitleView title;
	private RadioGroup identification;
	/**
	 * Set from the radio group on submit, sent with the upload, and stored as the user type on
	 * success.
	 */
	private int identificationCode;
	/**
	 * Null until the picker returns a choice. It is handed back to the picker on the next pick,
	 * and its id is uploaded.
	 */
	private BaikeCategory cancerCategory;
	private static final int IDENTIFICATION_PATIENT = 0;
	private static final int IDENTIFICATION_PATIENT_FAMILY = 1;
	/**
	 * Both are filled together by MyReceive, and the address text shows them joined.
	 */
	private String province;
	private String city;

	private static CallBack mcallBack;
	private MyReceive mReceive;
	public interface CallBack {
		void refrshDataPhoneAndVerifyCode();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceive!=null) {
			unregisterReceiver(mReceive);
		}
	}
	public static void addListen(CallBack callBack) {
		mcallBack = callBack;
	}
	@Override
	protected void initData() {
		mReceive=new MyReceive();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.tumour.doctor.ui.login.CityActivity.city");
		// Released in onDestroy. The null check there covers a destroy that happens before this
		// registration.
		registerReceiver(mReceive, intentFilter);
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_phone_verify_code3;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int id) {
				
			}

			@Override
			public void OnLeftClick(int id) {
				PhoneAndVerifyCodeActivity.this.finish();
			}
		});
		address.setOnClickListener(this);
		cancer.setOnClickListener(this);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Validation stops at the first empty field. The tumour text is set in
				// onActivityResult alongside cancerCategory, whose id is uploaded below.
				if (TextUtils.isEmpty(name.getText().toString())) {
					ToastUtil.showMessage("患者姓名不能为空");
				} else if (TextUtils.isEmpty(address.getText())) {
					ToastUtil.showMessage("请选择所在地");
				} else if (TextUtils.isEmpty(cancer.getText())) {
					ToastUtil.showMessage("请选择瘤种");
				}else {
					// Anything other than the patient button, including no selection (-1), counts
					// as a family member, code 1.
					if (identification.getCheckedRadioButtonId()==R.id.patient) {
						identificationCode=IDENTIFICATION_PATIENT;
					}else {
						identificationCode=IDENTIFICATION_PATIENT_FAMILY;
					}
					if (!NetWorkUtils.checkNetWork(true)) {
						return;
					}
					showDialog();
					final String userName=name.getText().toString();
					APIService.getInstance().upDateUserInfo(PhoneAndVerifyCodeActivity.this, null, userName, -1, null, identificationCode, cancerCategory.getId(), province, city, null, new HttpHandler() {

						@Override
						public void onEnd(String statusCode, String desc, JSONObject resultJo) {
							super.onEnd(statusCode, desc, resultJo);
							// Success is read from the response's "result" field. Any other value,
							// or a missing field read as "", shows the failure toast.
							if ("success".equals(resultJo.optString("result"))) {
								// "0" is the state LoginActivity treats as needing no profile
								// step.
								UserManager.getInstance().putLoginState("0");
								UserManager.getInstance().putName(userName);
								UserManager.getInstance().putUserType(identificationCode);
								Intent intent = new Intent("com.zenlevio.tumour.getbuddy");
								sendBroadcast(intent);
								if (mcallBack != null) {
									mcallBack.refrshDataPhoneAndVerifyCode();
								}
								finish();
							}else {
								ToastUtil.showMessage("基本信息提交失败");
							}
						}

						@Override
						public void onFinish() {
							// This is the only callback that closes the dialog opened before the
							// request.
							super.onFinish();
							hideDialog();
						}

						@Override
						public void onFailure(String statusCode, String desc) {
							super.onFailure(statusCode, desc);
							ToastUtil.showMessage("基本信息提交失败");
						}

						@Override
						public void onError() {
							super.onError();
							ToastUtil.showMessage("基本信息提交失败");
						}});
				}
			}
		});

	}

	@Override
	protected void refreshData() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address:
			Intent intent=new Intent(this, ProvinceActivity.class);
			// The extra tells the picker which screen asked. The chosen place comes back as a
			// broadcast, not as an activity result.
			intent.putExtra("PhoneAndVerifyCodeActivity", true);
			startActivity(intent);
			break;
		case R.id.cancer:
			Intent intent1=new Intent(this, TumourSelectActivity.class);
			intent1.putExtra("cancer",cancerCategory);
			intent1.putExtra("PhoneAndVerifyCodeActivity", true);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent1, 1);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty return leaves the previous choice in place.
		if (requestCode==1 && resultCode==RESULT_OK && data!=null) {
			cancerCategory=data.getParcelableExtra("cancer");
			cancer.setText(cancerCategory.getName());
		}
	}
	private class MyReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent!=null && intent.getAction().equals("com.tumour.doctor.ui.login.CityActivity.city")) {
				if (intent!=null) {
					DoctorInfoBean job = (DoctorInfoBean) intent.getSerializableExtra("province");
					// The city extra uses the action string as its key. Both parts must be
					// present, or the address is left unchanged.
					DoctorInfoBean job2 = (DoctorInfoBean) intent.getSerializableExtra("com.tumour.doctor.ui.login.CityActivity.city");
					if (job!=null && job2!=null) {
						province=job.getName();
						city=job2.getName();
						address.setText(province+city);
					}
				}
			}
		}
		
	}
}
