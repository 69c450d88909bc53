/*
 * Shows one doctor's profile fetched from the server by number, and offers either an add request
 * or a delete depending on the isDelect extra. initData reads the extras, labels the button and
 * starts the lookup. The lookup callback builds the contact field, sends message 1 and stores the
 * contact through ContactSqlManager; the handler then copies the contact into the views. In delete
 * mode the button opens a confirmation dialog built in initView, and a confirmed, successful
 * delete broadcasts the removed phone and closes the screen.
 */
package com.zenlevio.tumour.mydoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 添加搜索结果页面Activity
 */
public class DoctorSearchResults extends Activity {

	private TitleView title;
	private ImageView pic;
	private TextView doctorNames;
	private TextView zhicheng;
	private TextView hospitalName;
	private TextView keshi;
	private TextView goodAt;
	private String doctorNum;
	private Button sureAdd;
	/**
	 * True when the screen is opened to delete an existing contact; AddDoctor passes false on both
	 * of its paths.
	 */
	private boolean isDelect;
	private View delRemind;
	private AlertDialog builder;
	// 标记对象的类型
	private String type;
	// 标记对象的电话
	private String phone;
	
	/**
	 * Written by the search callback and read by the handler; message 1 is only sent after it is
	 * built, so the handler finds it non-null.
	 */
	private ECContacts contact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_search);
		ViewAttacher.attach(this);
		initData();
		initView();
	}

	private void initView() {
		// The dialog is created once and reused; its content view is set each time the delete
		// button shows it. initData runs before this, but the dialog is reached only by a click,
		// after onCreate has finished.
		builder = new AlertDialog.Builder(this).create();
		builder.setCanceledOnTouchOutside(false);
		delRemind = LayoutInflater.from(this).inflate(
				R.layout.dialog_del_member, null);
		Button colseExitRemindSureUpdataBtn = (Button) delRemind
				.findViewById(R.id.colseExittongyi);
		Button colseExitRemindRefuseUpdataBtn = (Button) delRemind
				.findViewById(R.id.colseExitjujue);
		colseExitRemindRefuseUpdataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		colseExitRemindSureUpdataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "1" puts phone on the doctor's side, with the user's saved phone as
				// patientTel. Any other type, null included, swaps them: with type "2", doctorName
				// is the user's phone and patientTel is phone.
				String doctorName ="";
				String patientTel = "";
				if("1".equals(type)){
					doctorName= phone;
					patientTel= UserManager.getInstance().getSavePhone();
				}else{
					 doctorName = UserManager.getInstance().getSavePhone();
					 patientTel = phone;
				}
				APIService.getInstance().delbuddy(
						getApplication(), doctorName, type + "", patientTel,
						new HttpHandler() {
							@Override
							public void onEnd(String code, String message,
									JSONObject resultJo) {
								// The toast, broadcast and finish run only when the server
								// returns a "success" result.
								super.onEnd(code, message, resultJo);
								if (!"success".equals(resultJo.opt("result"))) {
									return;
								}
								ToastUtil.showMessage("删除好友成功");
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// Receivers of this action get the deleted phone under
								// "delcontacts" in the "delcontactsBundle" extra.
								bundle.putString("delcontacts", phone);
								intent.putExtra("delcontactsBundle", bundle);
								intent.setAction("com.tumor.delcontactssuccessfullys");
								sendBroadcast(intent);
								finish();
							}

							@Override
							public void onFailure(String code, String message) {
								super.onFailure(code, message);
							}
						});
				// Dismissed right after the request is sent, without waiting for the reply; a
				// failure leaves the screen open with no message.
				builder.dismiss();
			}
		});
		// 初始化标题实现事件
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int rightNum) {

			}

			@Override
			public void OnLeftClick(int num) {
				finish();
			}
		});

	}

	private void initData() {
		// getExtras() must be non-null. type and phone are present only when the caller supplies
		// them, so when the screen is opened from AddDoctor both are null.
		doctorNum = getIntent().getExtras().getString("doctorNum");
		isDelect = getIntent().getExtras().getBoolean("isDelect");
		type = getIntent().getExtras().getString("type");
		phone = getIntent().getExtras().getString("phone");
		if (isDelect) {
			sureAdd.setText("删除医生");
		} else {
			sureAdd.setText("添加医生");
		}
		// The lookup is asynchronous, so the views stay empty until message 1 is handled.
		searchDoctor(doctorNum);
		sureAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDelect) {
					// Sends the saved user phone and the searched doctor number with fixed flag
					// arguments. The outcome is only reported by toast, and the screen stays open.
					APIService.getInstance().requestAddDoctorPatient(
							getApplicationContext(),
							UserManager.getInstance().getSavePhone(), doctorNum,
							"0", "1", "1", "", "", new HttpHandler() {
								@Override
								public void onEnd(String code, String message,
										JSONObject resultJo) {
									super.onEnd(code, message, resultJo);
									if ("success"
											.equals(resultJo.opt("result"))) {
										ToastUtil.showMessage("请求添加好友成功");
									}
								}

								@Override
								public void onFailure(String code,
										String message) {
									super.onFailure(code, message);
									ToastUtil.showMessage("添加失败");
								}

								@Override
								public void onError() {
									super.onError();
									ToastUtil.showMessage("添加失败");
								}
							});
				} else {
					// Prevents a second show while the dialog is already up.
					if (!builder.isShowing()) {
						builder.setView(delRemind);
						builder.show();
					}
				}
			}
		});
	}

	// 根据搜索到的医生编号查找服务器医生信息
	private void searchDoctor(String doctorNum) {
		// Passes the phone extra along with the number; phone is null when the screen was opened
		// from AddDoctor.
		APIService.getInstance().requestSearchFromNetWork(getApplication(),
				doctorNum,phone, new HttpHandler() {
					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						if ("success".equals(resultJo.opt("result"))) {
							// Inside this callback these locals shadow the title, doctorNum and
							// phone fields. The fields keep their extra values, and only contact
							// is updated.
							String headimg = resultJo.optString("headimg");
							String doctorID = resultJo.optString("doctorId");
							String doctorName = resultJo
									.optString("doctorName");
							String hospital = resultJo.optString("hospital");
							String department = resultJo
									.optString("department");
							String title = resultJo.optString("title");
							String workTime = resultJo.optString("workTime");
							String skill = resultJo.optString("skill");
							String doctorNum = resultJo.optString("doctorNum");
							String phone = resultJo.optString("doctorTel");
							String voip = resultJo.optString("voipAccount");
							 // The contact is keyed by the voip account and filled from the
							 // returned fields.
							 contact = new ECContacts( voip);
							contact.setDepartmentName(department);
							contact.setTitlenName(title);
							contact.setGoodAtField(skill);
							contact.setHospitalName(hospital);
							contact.setHeadurl(headimg);
							contact.setWorkTime(workTime);
							contact.setNickname(doctorName);
							contact.setDoctorNum(doctorNum);
							contact.setPhone(phone);
							contact.setDoctorid(doctorID);
							// The refresh message is queued before the contact is saved with
							// updatecontact.
							Message Msg = handler.obtainMessage();
							Msg.what = 1;
							handler.sendMessage(Msg);
							 ContactSqlManager.getInstance().updatecontact(contact);
						}
					}

					@Override
					public void onError() {
						super.onError();
						// Only onError shows the not-found toast. A non-success result in onEnd,
						// or a call to onFailure, leaves the views blank with no message.
						ToastUtil.showMessage("未查到该医生信息");
					}

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
					}
				});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reads the contact field set by the search callback. The stored head URL is
				// appended to a fixed server prefix to load the picture.
				doctorNames.setText(contact.getNickname());
				zhicheng.setText(contact.getTitlenName());
				hospitalName.setText(contact.getHospitalName());
				keshi.setText(contact.getDepartmentName());
				goodAt.setText(contact.getGoodAtField());
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10/upload"+contact.getHeadurl(), pic,
						ImageLoaderConfig.opHeadImgLogin);
				break;
			default:
				break;
			}
		};
	};
}
