/*
 * Screen where the user enters an SMS verification code and a new password twice, then logs in by
 * phone, code and password. On start it reads the phone number and an optional mode from the
 * intent, requests a code at once, and runs a one-second Handler countdown that keeps the resend
 * text disabled until the server-given expiry runs out. Typing re-evaluates whether submit is
 * enabled. Submitting shows a dialog and calls UserManager, whose outcome returns as EventBus
 * events that hide the dialog and either report a wrong code or close the screen.
 */
package com.zenlevio.tumour.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**
 * 首次登陆填验证码设置密码界面 SetPasswordActivity
 */
public class SetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edtVerifyCode;
	private TextView tvGetVerifyCode;
	private EditText edtPassword;
	private EditText confirmCasswordEdit;
	private Button btnSubmit;
	private String phone;
	private String user;
	private TitleView title;
	/**
	 * Seconds left before a new code may be requested; zero or below means the resend text is
	 * enabled.
	 */
	private long expirySecond = 0;
	private final static String TAG = SetPasswordActivity.class
			.getSimpleName();
	private final static int MSG_COUNT_DOWN = 0;

	/**
	 * Each call with a positive count shows it, disables the resend text and posts one delayed
	 * MSG_COUNT_DOWN, whose handling decrements and calls back here, so the loop ends by itself at
	 * zero. Example: 3 shows 3, then 2, then 1, then the text is restored.
	 */
	private void updateSendButton() {
		// 确保控件不为空
		if (tvGetVerifyCode != null) {
			if (expirySecond > 0) {
				// 更新文本并禁用发送按钮
				String text = "重发验证码 " + expirySecond + "秒";
				tvGetVerifyCode.setText(text);
				tvGetVerifyCode.setEnabled(false);
				Message msg = Message.obtain(handler, MSG_COUNT_DOWN);
				handler.sendMessageDelayed(msg, 1000);
				tvGetVerifyCode.setTextColor(getResources().getColor(R.color.color_text_second));
			} else {
				// 恢复文本并启用发送按钮
				tvGetVerifyCode.setEnabled(true);
				tvGetVerifyCode.setText("获取验证码");
				tvGetVerifyCode.setTextColor(getResources().getColor(R.color.color_theme));
			}
		}
	}

	private void stopCountDown() {
		// 停止倒计时
		handler.removeMessages(MSG_COUNT_DOWN);
		expirySecond = 0;
		updateSendButton();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_COUNT_DOWN) {
				// 倒计时减一秒并刷新按钮
				LogUtil.i(TAG, "receive message expirySecond=" + expirySecond);
				expirySecond--;
				updateSendButton();
			}
		}
	};

	private void getVerifyCode() {
		APIService.getInstance().requestSendVerifyCode(this, phone, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if (resultJo != null) {
					String sendTime = resultJo.optString("sendTime");
					// A missing expiryTime falls back to 60 seconds; if resultJo is null the
					// previous count stays.
					long expiryTime = resultJo.optLong("expiryTime", 60);
					expirySecond = expiryTime;
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after onEnd has set the expiry, so with an expiry of 60 this starts the
				// 60-second countdown.
				updateSendButton();
			}
		});
	}

	private void setUpNextBtnState() {
		// Disabled first, so submit is enabled only while checkPassword accepts the first password
		// field.
		btnSubmit.setEnabled(false);
		boolean passwordValid1 = EditTextFormator.getInstance().checkPassword(
				edtPassword, false);
		if (passwordValid1 ) {
			btnSubmit.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			boolean passwordValid1 = EditTextFormator.getInstance()
					.checkPassword(edtPassword);
			boolean passwordValid2 = EditTextFormator.getInstance()
					.checkPassword(confirmCasswordEdit);
			String code = edtVerifyCode.getText().toString();
			if (StringUtils.isEmpty(code)) {
				ToastUtil.showMessage("验证码不可为空!");
			}
			// Focus goes to the first invalid password field only; the empty-code message does not
			// stop this path.
			if (!passwordValid1) {
				edtPassword.requestFocus();
			} else if (!passwordValid2) {
				confirmCasswordEdit.requestFocus();
			}
			if (passwordValid1 && passwordValid2) {//可以提交
				String password1 = edtPassword.getText().toString();
				String password2 = confirmCasswordEdit.getText().toString();
				// Example: matching passwords of length 3 stop here with a toast; length 4 or more
				// goes on to the equality check.
				if (password1.length() < 4) {
					ToastUtil.showMessage("密码长度不能小于4位");
				} else {
					if (password1.equals(password2)) {
						// With no network nothing is sent and no dialog is shown.
						if (NetWorkUtils.checkNetWork(true)) {
							showDialog();
							UserManager.getInstance()
									.loginByPhoneAndCode(phone, code,
											null, password2, null);
						}
					}else {
						ToastUtil.showMessage("两次密码输入必须一致");
						confirmCasswordEdit.requestFocus();
					}
				}

			}
			break;
		case R.id.tvGetVerifyCode:
			getVerifyCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
	}
	
	public void onEventMainThread(String event){
		// Hides the dialog shown on submit so the user can enter a new code and retry.
		if ("verify_code_login_err".equals(event)) {
			hideDialog();
			ToastUtil.showMessage("验证码输入错误，请重新输入验证码");
			confirmCasswordEdit.clearFocus();
		}
	}
	
	public void onEventMainThread(User user){
		// Events from other login kinds are ignored, so only verify-code logins close this screen.
		if (user == null || user.getLogin_type() == null || !user.getLogin_type().equals("verify_code")) {
			return;
		}
		hideDialog();
		// State 0 broadcasts and notifies the callback, state 1 opens PhoneAndVerifyCodeActivity,
		// and any other state just closes the screen.
		if (user.getLoginState().equals("0")) {
			Intent intent = new Intent("com.zenlevio.tumour.getbuddy");
			sendBroadcast(intent);
			if (mCallBack != null) {
				mCallBack.refrshDataFromSetPasswordActivity();
			}
			// 登录成功，返回原界面
		}else if (user.getLoginState().equals("1")) {
			Intent intent = new Intent(this,PhoneAndVerifyCodeActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and unregistered after super.onDestroy, bracketing the
		// event handlers above.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public interface CallBack {
		/**
		 * 登录成功后回到刷新界面
		 */
		void refrshDataFromSetPasswordActivity();
	}

	/**
	 * Static, so one callback is shared by every instance of this screen.
	 */
	private static CallBack mCallBack;
	/**
	 * Replaces any earlier callback rather than adding to it.
	 */
	public static void addListener(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		Intent intent = getIntent();
		if (intent.hasExtra("user")) {
			user = intent.getStringExtra("user");
			// Only the forget_password mode changes the title; any other value keeps the layout's
			// title.
			if (user.equals("forget_password")) {
				title.setTitleString("重置密码");
			}
		}
		if (intent.hasExtra("userPhone")) {
			phone = intent.getStringExtra("userPhone");
		}
		// A code is requested as soon as the screen opens, without a tap.
		getVerifyCode();
		tvGetVerifyCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int index) {
				finish();
			}
			
			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
		
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setUpNextBtnState();
			}
		};
		edtPassword.addTextChangedListener(watcher);
		// Both fields share one watcher, so editing either re-runs the submit-button check.
		edtVerifyCode.addTextChangedListener(watcher);
		// Sets the initial state of both controls before any input.
		updateSendButton();
		setUpNextBtnState();
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_phone_verify_code2;
	}
}
