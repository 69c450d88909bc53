/*
 * Lets the patient create an appointment with a doctor. The doctor comes either from the launching
 * intent's "doctorId" extra or from ChooseDoctorActivity, the date from a date dialog, and a note
 * from the text field. flag, set in initData, decides in initView whether the doctor row is shown
 * at all. Submitting checks doctor, network, date and note in that order, then calls
 * APIService.addRemindByMap and, on code "000", returns RESULT_OK to the caller.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.ChooseArrangemntDateDialog;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 新建预约页面
 */
public class AddArrangementActivity extends BaseActivity implements View.OnClickListener {

	private TitleView title;
	private TextView chooseDoc, chooseData;
	private Button addArrangement;
	private EditText arrangementEditText;
	/**
	 * doctorid is the doctor to book with; data holds the chosen date string and stays null until
	 * the dialog reports a pick.
	 */
	private String doctorid, data;

	private RelativeLayout timeRl, docRl;
	private ArrangeContacts contacts;
	/**
	 * True when no doctorId extra was passed, meaning the user must pick a doctor and doctorid is
	 * later copied from contacts.
	 */
	private boolean flag = true;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// When launched for a fixed doctor the picker row is hidden and contacts stays null, so
		// the request carries no group id.
		if (intent.hasExtra("doctorId")) {
			doctorid = intent.getStringExtra("doctorId");
			flag = false;
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_patitents_arrangement;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		timeRl.setOnClickListener(this);
		docRl.setOnClickListener(this);
		addArrangement.setOnClickListener(this);

		if (flag)
			docRl.setVisibility(View.VISIBLE);
		else
			docRl.setVisibility(View.GONE);

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int index) {

			}

			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the startActivityForResult in onClick and resultCode is not
		// checked; data is null when the picker is closed with its back button, since that path
		// sets no result.
		if (2 == requestCode) {
			if (data != null) {
				if (data.hasExtra("ChooseDoctorActivity")) {
					contacts = (ArrangeContacts) data
							.getSerializableExtra("ChooseDoctorActivity");
					if (contacts != null) {
						chooseDoc.setText(contacts.getName());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeRl:// 时间
			setBirth();
			break;

		case R.id.docRl:// 选择医生
			Intent intent = new Intent(this, ChooseDoctorActivity.class);
			startActivityForResult(intent, 2);
			break;

		case R.id.addArrangement:// 添加预约
			// Either a picked contact or a doctorid from the intent is enough; with neither, the
			// toast is shown and nothing is sent.
			if (contacts != null || !StringUtils.isEmpty(doctorid))
				addRemindByMap();
			else {
				ToastUtil.showMessage("请选择医生或者工作组");
			}
			break;
		}
	}

	/**
	 * 设置时间
	 */
	public void setBirth() {
		// The dialog opens on the date already held in data; Calendar.MONTH is zero-based, so a
		// month value of 2 is shown as 3.
		Calendar c = DateUtil.getCalendar(data);

		int mYear = c.get(Calendar.YEAR);// 获取当前年份
		int mMouth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 第几天

		ChooseArrangemntDateDialog mChangeBirthDialog = new ChooseArrangemntDateDialog(
				this);
		mChangeBirthDialog.setDate(mYear, Integer.valueOf(StringUtils.completion(mMouth + 1)),
				Integer.valueOf(StringUtils.completion(mDay)), false);
		mChangeBirthDialog.show();
		mChangeBirthDialog.setDialogTitle("预约时间");
		mChangeBirthDialog
				.setBirthdayListener(new ChooseArrangemntDateDialog.OnBirthListener() {

					@Override
					public void onClick(String year, String month, String day) {
						// Joins year, month and day with hyphens, passing month and day through
						// StringUtils.completion, and keeps the result in data for the request.
						String date = new StringBuilder().append(year)
								.append("-")
								.append(StringUtils.completion(month))
								.append("-")
								.append(StringUtils.completion(day)).toString();
						chooseData.setText(date);
						data = date;
					}
				});
	}

	/**
	 * 新建预约
	 */
	private void addRemindByMap() {
		// With flag set, doctorid was never given by the intent, so onClick only gets here when
		// contacts is non-null; the picked doctor's id overwrites doctorid on each submit.
		if (flag)
			doctorid = contacts.getDoctrorId();
		// When checkNetWork returns false the method ends without sending anything.
		if (checkNetWork()) {
			if (StringUtils.isEmpty(data)) {
				ToastUtil.showMessage("请选择预约时间");
				return;
			}

			final String describeStr = arrangementEditText.getText().toString();
			if (StringUtils.isEmpty(describeStr)) {
				ToastUtil.showMessage("请填写备注信息");
				return;
			}

			// The progress dialog is hidden in both onEnd and onFailure, so every callback path
			// closes it.
			showDialog();
			// 由外部传入医生时没有选择的联系人，也就没有工作组
			APIService.getInstance()
					.addRemindByMap(this, doctorid, contacts != null ? contacts.getGroupId() : null,
							UserManager.getInstance().getSaveID(), data,
							describeStr,new HttpHandler() {
								@Override
								public void onEnd(String code, String message,
										JSONObject resultJo) {
									super.onEnd(code, message, resultJo);
									hideDialog();
									// "000" is the success code; RESULT_OK tells the caller a new
									// appointment exists before this screen closes.
									if ("000".equals(code)) {
										ToastUtil.showMessage("新建成功");
										setResult(RESULT_OK);
										finish();
									} else {
										ToastUtil.showMessage("新建失败");
									}
								}

								@Override
								public void onFailure(String code, String message) {
									super.onFailure(code, message);
									hideDialog();
									ToastUtil.showMessage("新建失败");
								}
							});
		}

	}
}
