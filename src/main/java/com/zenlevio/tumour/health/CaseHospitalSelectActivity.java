/*
 * Shows one text field prefilled from the "hospital" extra. OK returns its current text under the
 * same key with RESULT_OK, and the title's left button finishes without a result.
 */
package com.zenlevio.tumour.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

public class CaseHospitalSelectActivity extends BaseActivity implements View.OnClickListener {

	private TitleView title;
	private Button btnOK;
	private EditText edtHospital;

	private String hospital;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("hospital")) {
			hospital = getIntent().getStringExtra("hospital");
		}

		setContentView(R.layout.activity_case_hospital_select);

		btnOK = (Button) findViewById(R.id.btnOK);
		edtHospital = (EditText) findViewById(R.id.edtHospital);
		title = (TitleView) findViewById(R.id.title);

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int id) {
			}

			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});

		btnOK.setOnClickListener(this);

		// When the extra was absent, hospital is still null and the field shows empty text.
		edtHospital.setText(hospital);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnOK:
				Intent data = new Intent();
				// The text is returned as-is, including an empty string if the user cleared the
				// field.
				data.putExtra("hospital", edtHospital.getText().toString());
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
		}
	}

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_case_hospital_select;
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
