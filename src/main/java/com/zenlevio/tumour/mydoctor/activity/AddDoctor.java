/*
 * Screen where a patient looks up a doctor, either by typing a doctor number or by scanning a
 * code, and which also lists pending add-buddy requests. Both lookup paths open
 * DoctorSearchResults with the number and isDelect set to false. The request list lives in
 * addBuddyBeans, which is shared with ReceivePatientListAdapter. It is filled from
 * RequestAddBuddySqlManager on a worker thread and by broadcasts, and each change is followed by
 * message 1 to the handler, which shows or hides the section and refreshes the adapter. The
 * receiver registered in initData is unregistered in onDestroy.
 */
package com.zenlevio.tumour.mydoctor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.RequestAddBuddySqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.adapter.ReceivePatientListAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.RequestAddBuddyBean;
import com.zbar.lib.CaptureActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.wight.MyListView;
import com.zenlevio.tumour.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加医生Activity
 */
public class AddDoctor extends Activity implements View.OnClickListener {

	private TitleView title;
	private EditText doctorID;
	private Button searchDoctor;
	/**
	 * Request code that onActivityResult matches to recognise the scanner's reply.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private RelativeLayout scanQRRL;

	private MyListView receiveAtients;
	private LinearLayout receivePatientsLL;
	/**
	 * This is the same list instance handed to the adapter, so it is changed in place with clear,
	 * addAll and add; assigning a new list would leave the adapter showing the old one.
	 */
	public List<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
	private ReceivePatientListAdapter receivePatientListAdapter;
	private MyRecvive myRecvive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_add);
		ViewAttacher.attach(this);
		// initData runs before initIVew and uses the view fields, so both calls must follow
		// setContentView and attach.
		initData();
		initIVew();
	}

	private void initIVew() {
		doctorID.setInputType(InputType.TYPE_CLASS_PHONE);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int rightNum) {

			}

			@Override
			public void OnLeftClick(int num) {
				AddDoctor.this.finish();
			}
		});

	}

	private void initData() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.tumor.addbuddys");
		intentfilter.addAction("com.tumor.addbuddysuccessfuls");
		intentfilter.addAction("com.tumor.addbuddyignores");
		myRecvive = new MyRecvive();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myRecvive, intentfilter);

		receivePatientListAdapter = new ReceivePatientListAdapter(this,
				addBuddyBeans);
		receiveAtients.setAdapter(receivePatientListAdapter);
		// The initial load is asynchronous, so the section's visibility is settled only when
		// message 1 arrives.
		getAddBuddyData();
		searchDoctor.setOnClickListener(this);
		scanQRRL.setOnClickListener(this);
	}

	// 校验输入框的内容
	public boolean checkEditText(String doctorNum) {
		boolean check = false;
		if (StringUtils.isEmpty(doctorNum)) {
			check = false;
		} else if (doctorNum.length() < 8) {
			ToastUtil.showMessage("请输入8位数医生号");
			check = false;
		} else {
			check = true;
		}
		return check;
	}

	/**
	 * Reads the stored requests off the main thread. The list replacement is posted to the handler
	 * before message 1 is sent to the same queue, so the update runs first and the refresh sees
	 * the new contents. When the query returns null or empty, the list is left as it was and only
	 * the refresh is sent.
	 */
	public void getAddBuddyData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<RequestAddBuddyBean> addBuddyBeans = RequestAddBuddySqlManager
						.getReqeustAddBuddys();
				if (addBuddyBeans == null || addBuddyBeans.isEmpty()) {

				} else {
					// The shared list is replaced on the main thread, where the adapter reads it.
					final ArrayList<RequestAddBuddyBean> loaded = addBuddyBeans;
					handler.post(new Runnable() {
						@Override
						public void run() {
							AddDoctor.this.addBuddyBeans.clear();
							AddDoctor.this.addBuddyBeans.addAll(loaded);
						}
					});
				}
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Listens for three actions. A new request arrives inside the intent and is appended directly;
	 * a success or ignore result reloads the whole list from the database instead of editing it.
	 */
	public class MyRecvive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.tumor.addbuddys")) {
				// Expects the bean as the parcelable "addbuddy" inside the bundle extra
				// "addbuddyBundles"; a missing bundle would fail here.
				Bundle delBundle = intent.getBundleExtra("addbuddyBundles");
				RequestAddBuddyBean requestAddBuddyBean = delBundle
						.getParcelable("addbuddy");
				addBuddyBeans.add(requestAddBuddyBean);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			} else if (action.equals("com.tumor.addbuddysuccessfuls")) {
				getAddBuddyData();
			} else if (action.equals("com.tumor.addbuddyignores")) {
				getAddBuddyData();
			}
		}
	}

	/**
	 * Created during activity construction on the main thread with the no-argument constructor, so
	 * it is bound to the main looper; the worker thread reaches the list and the views only
	 * through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Hides the whole request section when no requests remain.
				if (addBuddyBeans.size() <= 0) {
					receivePatientsLL.setVisibility(View.GONE);
				} else {
					receivePatientsLL.setVisibility(View.VISIBLE);
				}
				receivePatientListAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchDoctor:
			String doctorNum = doctorID.getText().toString();
			boolean check = checkEditText(doctorNum);
			if (check) {
				Intent intent = new Intent();
				intent.setClass(this, DoctorSearchResults.class);
				intent.putExtra("doctorNum", doctorNum);
				intent.putExtra("isDelect", false);
				startActivity(intent);
			}
			break;
		case R.id.scanQRRL:
			// 打开扫描界面扫描条形码或二维码
			Intent openCameraIntent = new Intent();
			openCameraIntent.setClass(this, CaptureActivity.class);
			// CLEAR_TOP reuses an existing scanner instance in the task instead of stacking
			// another one.
			openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
			break;
		default:
			break;
		}

	}

	/**
	 * 扫描二维码回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only a successful scan proceeds, and the "result" extra goes straight to the results
			// screen without passing through checkEditText.
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String doctorNum = bundle.getString("result");
				Intent intent = new Intent();
				intent.setClass(this, DoctorSearchResults.class);
				intent.putExtra("doctorNum", doctorNum);
				intent.putExtra("isDelect", false);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myRecvive);
	}
}
