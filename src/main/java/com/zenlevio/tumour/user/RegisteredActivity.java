/*
 * First step of both registration and password reset. It takes a phone number and passes it, with
 * the mode from the USER extra, to SetPasswordActivity. initData prefills the number sent by the
 * caller, formats the field, and keeps the next button enabled only while the number passes the
 * silent phone check. The reset mode also retitles the screen. A tap on tvProtocol opens the
 * service agreement page in a browser.
 */
package com.zenlevio.tumour.user;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

/**
 * 注册页面1
 */
public class RegisteredActivity extends BaseActivity implements View.OnClickListener{


	private EditText edtPhone;
	private Button btnNext;
	private TitleView title;
	static final String USERPHONECODE="userPhone";
	private String user;
	private TextView tvProtocol;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// Read before validation. The separators are spans, so the text holds only the typed
			// characters.
			String phone= edtPhone.getText().toString();
			boolean checkPhone = EditTextFormator.getInstance().checkPhone(edtPhone);
			if (!checkPhone) {
				edtPhone.requestFocus();
				return;
			}
			Intent intent=new Intent(this, SetPasswordActivity.class);
			// Forwards the mode unchanged, so the next screen can tell registration from reset.
			intent.putExtra(LoginActivity.USER, user);
			intent.putExtra(USERPHONECODE, phone);
			startActivity(intent);
			finish();
			break;
		case R.id.tvProtocol:
			// startActivity throws when no app can open the link, and the catch leaves the screen
			// as it is.
			try {
				Uri uri = Uri.parse("https://app.example/serviceProtocolPV.html");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} catch (Exception e) {

			}
			break;
		}
	}

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		btnNext.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
		// A missing "phone" extra, as in new-user registration, leaves the field empty. The
		// formatter marks any prefilled number when it is attached below.
		edtPhone.setText(getIntent().getStringExtra("phone"));
		user =getIntent().getStringExtra(LoginActivity.USER);
		EditTextFormator fomratter = EditTextFormator.getInstance();
		fomratter.formatPhoneEditText(edtPhone);
		TextWatcher nextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				setUpNextBtnState();

			}
		};
		edtPhone.addTextChangedListener(nextWatcher);
		// Only the reset mode changes the title; registration keeps the layout's title.
		if (user.equals(LoginActivity.FORGER_PASSWORD)) {
			title.setTitleString("重置密码");
		}
		// Sets the starting button state, since the watcher reacts only to later edits.
		setUpNextBtnState();

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_phone_verify_code1;
	}

	@Override
	protected void initView() {
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int id) {
				
			}
			
			@Override
			public void OnLeftClick(int id) {
				RegisteredActivity.this.finish();
			}
		});
	}

	@Override
	protected void refreshData() {

	}
	private void setUpNextBtnState() {
		EditTextFormator instance = EditTextFormator.getInstance();
		boolean checkPhone = instance.checkPhone(edtPhone, false);

		if (checkPhone) {
			btnNext.setEnabled(true);
		} else {
			btnNext.setEnabled(false);
		}
	}
}
