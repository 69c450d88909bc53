/*
 * Collects a discomfort report and sends it as a JSON chat message: vomiting and diarrhea counts,
 * fever and bleeding levels chosen in dialogs, a 0–4 physical condition, and four yes/no symptoms.
 * onCreate registers the activity and calls ViewAttacher.attach before initData, because initData
 * and initView use the view fields. initData restores any saved bean from the intent, then
 * attaches listeners that keep the fields below in step with the widgets. Submit turns those
 * fields into a FeedbackDiscomfortBean, wraps it in JSON under "form", and hands it to
 * ChattingActivity, unless isOperate makes the button only close the screen.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget.BleedingChooseDialogBuilder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget.FeverChooseDialogBuilder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.zenlevio.tumour.util.PublicWay;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDiscomfortActivity extends Activity implements View.OnClickListener,
		FeverChooseDialogBuilder.OnSaveChooseFeverLister, BleedingChooseDialogBuilder.OnSaveChooseBleedingLister,
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup physicalRadioGroup;
	private RadioButton physicalZero;
	private RadioButton physicalOne;
	private RadioButton physicalTwo;
	private RadioButton physicalThree;
	private RadioButton physicalFour;
	private RelativeLayout feverRelativeLayout;
	private RelativeLayout bleedingRelativeLayout;
	private FeverChooseDialogBuilder feverChooseDialogBuilder;
	private BleedingChooseDialogBuilder bleedingChooseDialogBuilder;
	private TextView feverText;
	private TextView bleedingText;
	private TitleView title;
	private CheckBox lossAppetiteCheckBox;
	private CheckBox hairLossCheckBox;
	private CheckBox handsNumbnessCheckBox;
	private CheckBox painCheckBox;
	private Button bdSubmit;
	private ImageView vomitingMinus;
	private TextView vomitingGoid;
	private ImageView vomitingPlus;
	private ImageView diarrheaMinus;
	private TextView diarrheaGoid;
	private ImageView diarrheaPlus;
	/**
	 * Counts shown in vomitingGoid and diarrheaGoid. The minus buttons never take them below 0,
	 * and a restored value becomes the starting point for plus and minus.
	 */
	private int vomitingNum = 0;
	private int diarrheaNum = 0;
	// 发烧程度
	private String fever;
	// 出血情况
	private String bleeding;
	// 身体疲倦
	private String physical;
	private TextView count;
	private final static int MAX_COUNT = 140;// 最大输入字数
	// 其他症状
	private int lossAppetiteInt;
	private int hairLossInt;
	private int handsNumbnessInt;
	private int painInt;
	/**
	 * Copied into the bean on submit. josnToString writes a literal 10 for "fn" and does not read
	 * this field.
	 */
	private int formNum = 10;
	/**
	 * Read from the "isOperate" intent extra. When true, the submit button closes the screen
	 * without building or sending anything.
	 */
	private boolean isOperate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_discomfort);
		// Removed again in onDestroy, so the shared list holds this activity only while it exists.
		PublicWay.activityList.add(this);
		ViewAttacher.attach(this);
		initData();
		initView();
	}

	private void initView() {
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int resId) {
			}

			@Override
			public void OnLeftClick(int resId) {
				// The left title button does not just finish this screen; it goes through
				// backLast, like the back key.
				backLast();
			}
		});
	}

	/**
	 * Reads the Serializable stored under "feedbackdiscomfortbundle" inside the
	 * "feedbackdiscomfortintent" bundle extra. It returns null when either is missing, and
	 * initViewFromData then restores nothing.
	 */
	private FeedbackDiscomfortBean getDataFromForm() {
		Intent intent = getIntent();
		FeedbackDiscomfortBean userData = null;
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("feedbackdiscomfortintent");
			if (bundle != null) {
				userData = (FeedbackDiscomfortBean) bundle.getSerializable("feedbackdiscomfortbundle");
			}
		}
		return userData;
	}

	private void initViewFromData(FeedbackDiscomfortBean feedbackDiscomfortBean) {
		if (feedbackDiscomfortBean != null) {
			// 赋值控件
			// 呕吐、腹泻次数
			String vomitingNumber = feedbackDiscomfortBean.getVomitingNumber();

			// The saved counts must be decimal digits, because Integer.valueOf throws
			// NumberFormatException on anything else.
			if (!StringUtils.isEmpty(vomitingNumber)) {
				vomitingGoid.setText(feedbackDiscomfortBean.getVomitingNumber());
				vomitingNum = Integer.valueOf(vomitingNumber);
			} else {
				vomitingGoid.setText("0");
			}
			String diarrheaNumber = feedbackDiscomfortBean.getDiarrheaNumber();

			if (!StringUtils.isEmpty(diarrheaNumber)) {
				diarrheaGoid.setText(feedbackDiscomfortBean.getDiarrheaNumber());
				diarrheaNum = Integer.valueOf(diarrheaNumber);
			} else {
				diarrheaGoid.setText("0");
			}
			String otherStates = feedbackDiscomfortBean.getOtherSymptoms();
			if (!StringUtils.isEmpty(otherStates)) {
				// Expects the getSymptoms format, such as "1;0;0;1;". split drops the trailing
				// empty part and leaves exactly four entries; fewer entries would throw
				// ArrayIndexOutOfBoundsException.
				String[] otherStatesArray = otherStates.split(";");
				lossAppetiteInt = Integer.valueOf(otherStatesArray[0]);
				hairLossInt = Integer.valueOf(otherStatesArray[1]);
				handsNumbnessInt = Integer.valueOf(otherStatesArray[2]);
				painInt = Integer.valueOf(otherStatesArray[3]);
			}
			// A flag that was not restored keeps its default 0, so its box stays unchecked.
			if (lossAppetiteInt == 0) {
				lossAppetiteCheckBox.setChecked(false);
			} else {
				lossAppetiteCheckBox.setChecked(true);
			}
			if (hairLossInt == 0) {
				hairLossCheckBox.setChecked(false);
			} else {
				hairLossCheckBox.setChecked(true);
			}
			if (handsNumbnessInt == 0) {
				handsNumbnessCheckBox.setChecked(false);
			} else {
				handsNumbnessCheckBox.setChecked(true);
			}
			if (painInt == 0) {
				painCheckBox.setChecked(false);
			} else {
				painCheckBox.setChecked(true);
			}
			// 发烧
			String feverString = feedbackDiscomfortBean.getFever();
			// The saved fever is an index into R.array.fever_item, so "2" shows the third entry.
			// The raw string is kept so it can be sent back unchanged.
			String[] feverStringArray = getResources().getStringArray(R.array.fever_item);
			if (!StringUtils.isEmpty(feverString)) {
				feverText.setText(feverStringArray[Integer.valueOf(feverString)]);
				fever = feverString;
			}
			// This local shadows the bleeding field, so the field is written through
			// this.bleeding.
			String bleeding = feedbackDiscomfortBean.getBleeding();
			String[] bleedingArray = getResources().getStringArray(R.array.bleeding_item);
			if (!StringUtils.isEmpty(bleeding)) {
				bleedingText.setText(bleedingArray[Integer.valueOf(bleeding)]);
				this.bleeding = bleeding;
			}
			// 身体状况
			String physicalCondition = feedbackDiscomfortBean.getPhysicalCondition();
			if (!StringUtils.isEmpty(physicalCondition)) {
				int physicalConditionInt = Integer.valueOf(physicalCondition);
				physical = physicalCondition;
				// A value outside 0–4 checks no radio button, but physical still keeps the saved
				// string.
				if (physicalConditionInt == 0) {
					physicalZero.setChecked(true);
				} else if (physicalConditionInt == 1) {
					physicalOne.setChecked(true);
				} else if (physicalConditionInt == 2) {
					physicalTwo.setChecked(true);
				} else if (physicalConditionInt == 3) {
					physicalThree.setChecked(true);
				} else if (physicalConditionInt == 4) {
					physicalFour.setChecked(true);
				}

			}
		}
	}

	private void initData() {
		// getInstance is used without a null check here, so this form expects the chat activity to
		// exist. That activity also gets a weak reference to this screen.
		ChattingActivity activity = ChattingActivity.getInstance();
		activity.activitys.add(new WeakReference<Activity>(this));
		if (getIntent() != null && getIntent().getExtras() != null) {
			isOperate = getIntent().getExtras().getBoolean("isOperate");
		}
		// The button label shows whether submit will send the form or only close it.
		if (isOperate) {
			bdSubmit.setText("关闭");
		} else {
			bdSubmit.setText("提交");
		}
		// The saved data is restored before any listener is attached. The checkbox and radio
		// listeners therefore do not fire during the restore. Because of this, initViewFromData
		// sets fever, bleeding and physical itself from the saved data.
		initViewFromData(getDataFromForm());
		vomitingPlus.setOnClickListener(this);
		vomitingMinus.setOnClickListener(this);
		diarrheaPlus.setOnClickListener(this);
		diarrheaMinus.setOnClickListener(this);
		bdSubmit.setOnClickListener(this);
		feverRelativeLayout.setOnClickListener(this);
		bleedingRelativeLayout.setOnClickListener(this);
		physicalRadioGroup.setOnCheckedChangeListener(this);
		// The four checkbox listeners turn checked into 1 and unchecked into 0 for getSymptoms.
		lossAppetiteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if (isCheck) {
					lossAppetiteInt = 1;
				} else {
					lossAppetiteInt = 0;
				}

			}
		});
		hairLossCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if (isCheck) {
					hairLossInt = 1;
				} else {
					hairLossInt = 0;
				}

			}
		});
		handsNumbnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if (isCheck) {
					handsNumbnessInt = 1;
				} else {
					handsNumbnessInt = 0;
				}

			}
		});
		painCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if (isCheck) {
					painInt = 1;
				} else {
					painInt = 0;
				}
			}
		});
	}

	/**
	 * Builds the flags in a fixed order: appetite, hair loss, numbness, pain. For example,
	 * appetite and pain checked gives "1;0;0;1;", with the trailing semicolon that
	 * initViewFromData's split allows for.
	 */
	public String getSymptoms() {
		StringBuffer symptoms = new StringBuffer();
		symptoms.append(lossAppetiteInt).append(";").append(hairLossInt).append(";").append(handsNumbnessInt).append(";").append(painInt)
				.append(";");
		return symptoms.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vomitingMinus:
			// Stops at 0; a tap at 0 changes neither the count nor the text.
			if (vomitingNum > 0) {
				vomitingNum = vomitingNum - 1;
				vomitingGoid.setText("" + vomitingNum);
			}
			break;
		case R.id.vomitingPlus:
			// The pre-increment updates the field before the text is set, so both show the same
			// number.
			vomitingGoid.setText("" + ++vomitingNum);
			break;
		case R.id.diarrheaMinus:
			if (diarrheaNum > 0) {
				diarrheaNum = diarrheaNum - 1;
				diarrheaGoid.setText("" + diarrheaNum);
			}
			break;
		case R.id.diarrheaPlus:
			diarrheaGoid.setText("" + ++diarrheaNum);
			break;
		case R.id.feverRelativeLayout:
			// The dialog builder is created on the first tap, given this activity as its callback
			// once, and reused on later taps.
			if (feverChooseDialogBuilder == null) {
				feverChooseDialogBuilder = FeverChooseDialogBuilder.getInstance_2(this);
				feverChooseDialogBuilder.setOnSaveChooseFeverLister(this);
			}
			feverChooseDialogBuilder.show();
			break;
		case R.id.bleedingRelativeLayout:
			if (bleedingChooseDialogBuilder == null) {
				bleedingChooseDialogBuilder = BleedingChooseDialogBuilder.getInstance_2(this);
				bleedingChooseDialogBuilder.setOnSaveChooseFeverLister(this);
			}
			bleedingChooseDialogBuilder.show();
			break;
		case R.id.bdSubmit:
			// The bean takes the current field values. Fever, bleeding and physical stay null
			// unless they were restored or picked.
			if (!isOperate) {
				FeedbackDiscomfortBean feedbackDiscomfortBean = new FeedbackDiscomfortBean();
				feedbackDiscomfortBean.setBleeding(bleeding);
				feedbackDiscomfortBean.setDiarrheaNumber("" + diarrheaNum);
				feedbackDiscomfortBean.setFever(fever);
				feedbackDiscomfortBean.setFormNum(formNum);
				feedbackDiscomfortBean.setOtherSymptoms(getSymptoms());
				feedbackDiscomfortBean.setPhysicalCondition(physical);
				feedbackDiscomfortBean.setVomitingNumber("" + vomitingNum);
				String strJson = josnToString(feedbackDiscomfortBean);
				// Sends the JSON with form type 10 and the "10^" tag; finish below runs in both
				// modes.
				ChattingActivity.getInstance().handleSendTextMessage(strJson, 10, "10^");
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Nests the fields under "form" with keys cx bleeding, zz symptoms, tl physical, ot vomiting,
	 * fx diarrhea, fr fever and fn 10. org.json's put with a null value stores no key, so unchosen
	 * fields are left out. On a JSONException it returns the empty string.
	 */
	private String josnToString(FeedbackDiscomfortBean feedbackDiscomfortBean) {
		String jsonresult = "";
		JSONObject object = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cx", feedbackDiscomfortBean.getBleeding());
			jsonObj.put("zz", feedbackDiscomfortBean.getOtherSymptoms());
			jsonObj.put("tl", feedbackDiscomfortBean.getPhysicalCondition());
			jsonObj.put("ot", feedbackDiscomfortBean.getVomitingNumber());
			jsonObj.put("fx", feedbackDiscomfortBean.getDiarrheaNumber());
			jsonObj.put("fr", feedbackDiscomfortBean.getFever());
			jsonObj.put("fn", 10);
			object.put("form", jsonObj);
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	@Override
	public void onSaveChooseFever(String feverName, String feverID) {
		fever = feverID;
		feverText.setText(feverName);
	}

	@Override
	public void onSaveChooseBleeding(String feverName, String bleedingID) {
		bleeding = bleedingID;
		bleedingText.setText(feverName);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button to "0"–"4" by comparing view IDs. A cleared group reports -1,
		// which matches none and leaves physical unchanged.
		if (checkedId == physicalZero.getId()) {
			physical = "0";
		} else if (checkedId == physicalOne.getId()) {
			physical = "1";
		} else if (checkedId == physicalTwo.getId()) {
			physical = "2";
		} else if (checkedId == physicalThree.getId()) {
			physical = "3";
		} else if (checkedId == physicalFour.getId()) {
			physical = "4";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs backLast. The method returns false for every key, reporting none as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backLast();
		}
		return false;
	}

	/**
	 * Calls destroyAll on the chat activity when it exists; nothing happens when getInstance
	 * returns null.
	 */
	private void backLast() {
		ChattingActivity activity = ChattingActivity.getInstance();
		if (activity != null) {
			activity.destroyAll();
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the add in onCreate.
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}
}
