/*
 * Collects a pain report and sends it as a JSON chat message: a pain level chosen in a dialog, the
 * pain area, the medication name and dosage, and a medication count. initData reads isOperate,
 * restores a saved FeedbackPainBean from the same intent keys the discomfort form uses, and then
 * attaches the click listeners. Submit builds a bean from the fields and widgets, nests it under
 * "pain" with form number 20, and hands it to ChattingActivity before finishing.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget.PainChooseDialogBuilder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackPainBean;
import com.zenlevio.tumour.util.PublicWay;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackPainActivity extends Activity implements View.OnClickListener,
		PainChooseDialogBuilder.OnSaveChoosePainLister {
	private RelativeLayout painTextRelativeLayout;
	private PainChooseDialogBuilder painChooseDialogBuilder;
	private TextView painText;
	private EditText painAreaEditText;
	private EditText medicationName;
	private EditText medicationDosage;
	private ImageView medicationPlus;
	private ImageView medicationMinus;
	private TextView medicationGoid;
	private TitleView title;
	private Button painSubmit;
	private String painName;
	// 疼痛
	private String painId;
	/**
	 * The medication count shown in medicationGoid. The minus button never takes it below 0.
	 */
	private int painNum = 0;
	private String formNum = "20";
	/**
	 * Read from the "isOperate" intent extra. When true, submit closes the screen without sending.
	 */
	private boolean isOperate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_pain);
		PublicWay.activityList.add(this);
		ViewAttacher.attach(this);
		initData();
	}

	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			isOperate = getIntent().getExtras().getBoolean("isOperate");
		}
		if (isOperate) {
			painSubmit.setText("关闭");
		} else {
			painSubmit.setText("提交");
		}
		// Restores the saved values before the click listeners are attached.
		initViewFromData(getDataFromForm());
		painTextRelativeLayout.setOnClickListener(this);
		medicationPlus.setOnClickListener(this);
		medicationMinus.setOnClickListener(this);
		painSubmit.setOnClickListener(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int resId) {
			}

			@Override
			public void OnLeftClick(int resId) {
				// Unlike the discomfort form, the left title button here finishes only this
				// activity.
				finish();
			}
		});
	}

	private void initViewFromData(FeedbackPainBean feedbackPainBean) {
		if (feedbackPainBean != null) {
			// The saved pain level is an index into R.array.pain_item, so "1" shows the second
			// entry. painId keeps the raw string for resending.
			String[] level = getResources().getStringArray(R.array.pain_item);
			String painint = feedbackPainBean.getPainLevel();
			if (!StringUtils.isEmpty(painint)) {
				painText.setText(level[Integer.valueOf(painint)]);
				painId = painint;
			}
			if (!StringUtils.isEmpty(feedbackPainBean.getPainArea())) {
				painAreaEditText.setText(feedbackPainBean.getPainArea());
			}
			if (!StringUtils.isEmpty(feedbackPainBean.getMedicationName())) {
				medicationName.setText(feedbackPainBean.getMedicationName());
			}
			if (!StringUtils.isEmpty(feedbackPainBean.getMedicationDosage())) {
				medicationDosage.setText(feedbackPainBean.getMedicationDosage());
			}
			if (!StringUtils.isEmpty(feedbackPainBean.getMedicationGoid())) {
				// The restored count is shown and copied into painNum, so the plus and minus
				// buttons count on from it.
				medicationGoid.setText(feedbackPainBean.getMedicationGoid());
				// parseInt throws NumberFormatException if the saved count is not decimal digits.
				painNum = Integer.parseInt(feedbackPainBean.getMedicationGoid());
			}
		}
	}

	/**
	 * Uses the same extra and key as the discomfort form. The object found must be a
	 * FeedbackPainBean, or the cast throws ClassCastException.
	 */
	private FeedbackPainBean getDataFromForm() {
		Intent intent = getIntent();
		FeedbackPainBean userData = null;
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("feedbackdiscomfortintent");
			if (bundle != null) {
				userData = (FeedbackPainBean) bundle.getSerializable("feedbackdiscomfortbundle");
			}
		}
		return userData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.painTextRelativeLayout:
			if (painChooseDialogBuilder == null) {
				// The dialog builder is created and given its callback on the first tap, then
				// reused.
				painChooseDialogBuilder = PainChooseDialogBuilder.getInstance_2(this);
				painChooseDialogBuilder.setOnSaveChoosePainLister(this);
			}
			painChooseDialogBuilder.show();
			break;
		case R.id.medicationMinus:
			if (painNum > 0) {
				painNum = painNum - 1;
				medicationGoid.setText(painNum + "");
			}
			break;
		case R.id.medicationPlus:
			medicationGoid.setText((++painNum) + "");
			break;
		case R.id.painSubmit:
			if (!isOperate) {
				FeedbackPainBean feedbackPainBean = new FeedbackPainBean();
				// painId stays null unless a level is restored or picked. A null level is
				// left out of the JSON.
				feedbackPainBean.setPainLevel(painId);
				feedbackPainBean.setPainArea(painAreaEditText.getText().toString());// 疼痛部位
				// Text fields are sent as typed, so an empty field becomes an empty string rather
				// than being left out.
				feedbackPainBean.setMedicationDosage(medicationDosage.getText().toString());
				feedbackPainBean.setMedicationName(medicationName.getText().toString());
				feedbackPainBean.setMedicationGoid(painNum + "");
				String strJson = josnToString(feedbackPainBean);
				// Sends the JSON with form type 20 and the "20^" tag.
				ChattingActivity.getInstance().handleSendTextMessage(strJson, 20, "20^");
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Nests the fields under "pain" with keys dj level, bw area, mq name, jl dosage, cs count and
	 * fn 20. A null level stores no key. On a JSONException it returns the empty string.
	 */
	private String josnToString(FeedbackPainBean feedbackPainBean) {
		String jsonresult = "";
		JSONObject object = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("dj", feedbackPainBean.getPainLevel());
			jsonObj.put("bw", feedbackPainBean.getPainArea());
			jsonObj.put("mq", feedbackPainBean.getMedicationName());
			jsonObj.put("jl", feedbackPainBean.getMedicationDosage());
			jsonObj.put("cs", feedbackPainBean.getMedicationGoid());
			jsonObj.put("fn", 20);
			object.put("pain", jsonObj);
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	@Override
	public void onSaveChoosePain(String painName, String painID) {
		// painId is what gets sent; painText only shows the chosen name.
		painId = painID;
		this.painName = painName;
		painText.setText(painName);
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}
}
