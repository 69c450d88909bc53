/*
 * Lets the user edit a RecordInfo, either passed in as the record_info extra or created empty, and
 * save it through APIService. Name and description are typed directly, while sex, birth, tumour
 * type and stage are each picked in a separate activity. Those results come back through
 * onActivityResult, which stores them in info and redraws the labels. Saving copies the text
 * fields into info, checks the required fields, and on a success result returns the updated info
 * with RESULT_OK before finishing.
 */
package com.zenlevio.tumour.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;

import org.json.JSONObject;

public class RecordInfoEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes for the picker screens; onActivityResult switches on them to know which field
	 * the returned extra belongs to.
	 */
	private static final int REQUEST_SEX = 0;
	private static final int REQUEST_BIRTH = 1;
	private static final int REQUEST_TUMOUR_TYPE = 2;
	private static final int REQUEST_STAGE = 3;
	private static final int REQUEST_DESCRIPTION = 4;

	private TitleView title;
	private EditText edtName;
	private EditText edtDescription;
	private TextView tvSex;
	private TextView tvStage;
	private TextView tvTumourType;
	private TextView tvBirth;
	private LinearLayout lyName;
	private LinearLayout lySex;
	private LinearLayout lyBirth;
	private LinearLayout lyTumourType;
	private LinearLayout lyStage;
	private LinearLayout lyDescription;
	private LoadingView ldv;
	private ScrollView scrollView6;

	/**
	 * Working copy that this screen edits and returns on success; it is never null once onCreate
	 * has run.
	 */
	private RecordInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or null extra falls back to an empty record, so the rest of the screen can
		// read info without null checks.
		if (getIntent().hasExtra("record_info")) {
			info = getIntent().getParcelableExtra("record_info");
		}
		if (info == null) {
			info = new RecordInfo();
		}
		setContentView(R.layout.activity_record_info_edit);
		this.tvSex = (TextView) findViewById(R.id.tvSex);
		this.edtDescription = (EditText) findViewById(R.id.edtDescription);
		this.tvStage = (TextView) findViewById(R.id.tvStage);
		this.tvTumourType = (TextView) findViewById(R.id.tvTumourType);
		this.tvBirth = (TextView) findViewById(R.id.tvBirth);
		this.edtName = (EditText) findViewById(R.id.edtName);
		this.ldv = (LoadingView) findViewById(R.id.ldv);
		this.scrollView6 = (ScrollView) findViewById(R.id.scrollView6);
		this.lyDescription = (LinearLayout) findViewById(R.id.lyDescription);
		this.lyStage = (LinearLayout) findViewById(R.id.lyStage);
		this.lyTumourType = (LinearLayout) findViewById(R.id.lyTumourType);
		this.lyBirth = (LinearLayout) findViewById(R.id.lyBirth);
		this.lySex = (LinearLayout) findViewById(R.id.lySex);
		this.lyName = (LinearLayout) findViewById(R.id.lyName);
		this.title = (TitleView) findViewById(R.id.title);

		this.lyName.setOnClickListener(this);
		this.lySex.setOnClickListener(this);
		this.lyBirth.setOnClickListener(this);
		this.lyTumourType.setOnClickListener(this);
		this.lyStage.setOnClickListener(this);
		this.lyDescription.setOnClickListener(this);
		this.title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
				// The text fields are copied into info only at save time, so validation sees what
				// is currently typed.
				info.setName(edtName.getText().toString());
				info.setDescription(edtDescription.getText().toString());
				if (checkRecordInfo()) {
					saveRecoredInfo();
				}
			}
		});
		// Empty or null values are shown as empty text rather than left to the layout's default
		// content.
		String name = info.getName();
		if (!TextUtils.isEmpty(name)) {
			edtName.setText(name);
		} else {
			edtName.setText("");
		}
		String description = info.getDescription();
		if (!TextUtils.isEmpty(description)) {
			edtDescription.setText(description);
		} else {
			edtDescription.setText("");
		}
		displayRecordInfo();
	}

	private void displayRecordInfo() {
		int sex = info.getSex();
		// A non-negative sex shows one of two labels, with 0 picking the first, and a negative
		// value shows the not-entered placeholder, which checkRecordInfo also treats as missing.
		if (sex >= 0) {
			tvSex.setText(sex == 0 ? "女" : "男");
		} else {
			tvSex.setText("未录入");
		}
		String birth = info.getBirth();
		if (!TextUtils.isEmpty(birth)) {
			tvBirth.setText(birth);
		} else {
			tvBirth.setText("未录入");
		}
		String cancerTypeName = info.getCancerTypeName();
		if (!TextUtils.isEmpty(cancerTypeName)) {
			tvTumourType.setText(cancerTypeName);
		} else {
			tvTumourType.setText("未录入");
		}
		String stage = info.getStageName();
		if (!TextUtils.isEmpty(stage)) {
			tvStage.setText(stage);
		} else {
			tvStage.setText("未录入");
		}
	}

	/**
	 * Fields are checked in the order name, sex, tumour type, birth; only the first missing one is
	 * reported by a toast, and the method returns false. Stage and description are not required.
	 */
	private boolean checkRecordInfo() {
		boolean result = false;
		if (TextUtils.isEmpty(info.getName())) {
			Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
		} else if (info.getSex() < 0) {
			Toast.makeText(this, "请输入您的性别", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(info.getTumourType())) {
			Toast.makeText(this, "请选择瘤种", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(info.getBirth())) {
			Toast.makeText(this, "请输入您的生日", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void saveRecoredInfo() {
		// The loading state covers the form while the save request runs, so it cannot be submitted
		// again meanwhile.
		ldv.switchToLoading();
		APIService.getInstance().saveCI(RecordInfoEditActivity.this, info,
				new HttpHandler() {

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// Only a result field equal to "success" counts as saved; any other value
						// shows the failure toast and keeps the screen open.
						String result = resultJo.optString("result");
						if ("success".equals(result)) {
							setResult(RESULT_OK, new Intent().putExtra("record_info", info));
							finish();
						} else {
							Toast.makeText(RecordInfoEditActivity.this, "保存失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError() {
						super.onError();
						Toast.makeText(RecordInfoEditActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
						Toast.makeText(RecordInfoEditActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The loading state is cleared here rather than in each outcome handler.
						ldv.switchToContent();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SEX:
			// Each picker result is applied only with RESULT_OK and its extra present; a cancelled
			// picker leaves info unchanged.
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("sex")) {
				int sex = data.getIntExtra("sex", -1);
				info.setSex(sex);
				displayRecordInfo();
			}
			break;
		case REQUEST_BIRTH:
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("birth")) {
				String birth = data.getStringExtra("birth");
				info.setBirth(birth);
				displayRecordInfo();
			}
			break;
		case REQUEST_TUMOUR_TYPE:
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("tumour")) {
				// The tumour id and its display name are stored together, so the label and the
				// required tumour type field stay in step.
				TumourType tumour = data.getParcelableExtra("tumour");
				if (tumour != null) {
					info.setTumourType(tumour.getId());
					info.setCancerTypeName(tumour.getName());
					displayRecordInfo();
				}
			}
			break;
		case REQUEST_STAGE:
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("stage")) {
				RecordStage stage = data.getParcelableExtra("stage");
				info.setStageId(stage.getId());
				info.setStageName(stage.getName());
				displayRecordInfo();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lySex:
			// Each picker receives the current value so it can show the existing choice; name and
			// description rows have no case here because they are edited in place.
			Intent intent = new Intent(this, RecordSexSelectActivity.class);
			intent.putExtra("sex", info.getSex());
			startActivityForResult(intent, REQUEST_SEX);
			break;
		case R.id.lyBirth:
			intent = new Intent(this, RecordBirthSelectActivity.class);
			intent.putExtra("birth", info.getBirth());
			startActivityForResult(intent, REQUEST_BIRTH);
			break;
		case R.id.lyTumourType:
			intent = new Intent(this, RecordTumourSelectActivity.class);
			intent.putExtra("tumour", new TumourType(info.getTumourType(), info.getCancerTypeName()));
			startActivityForResult(intent, REQUEST_TUMOUR_TYPE);
			break;
		case R.id.lyStage:
			intent = new Intent(this, RecordStageSelectActivity.class);
			intent.putExtra("stage", new RecordStage(info.getStageId(), info.getStageName()));
			startActivityForResult(intent, REQUEST_STAGE);
			break;

		default:
			break;
		}
	}

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_record_info_edit;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}
}
