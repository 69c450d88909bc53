/*
 * Runs a login screen that takes a phone number and a verification code. initData binds the views
 * and keeps btnNext enabled only while both fields pass EditTextFormator checks. A Handler drives
 * a one-second countdown on the get-code label. Tapping the label asks APIService to send a code,
 * and the countdown length comes from the reply. Login results arrive as bus events, and only
 * between onResume and onPause; each one resets the loading view and the countdown, and a success
 * either opens SetPasswordActivity or closes this screen, depending on the login type.
 */
package com.zenlevio.tumour.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.EditTextFormator;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.BusProvider;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.wxapi.WXUtil;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * PhoneVerifyCodeActivity
 * 验证码登录（手机）
 */
public class PhoneVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PhoneVerifyCodeActivity";
    private LoadingView ldv;
    private ScrollView scrollView;
    private TextView tvProtocol;
    private Button btnHaveAccount;
    private Button btnNext;
    private EditText edtVerifyCode;
    private TextView tvGetVerifyCode;
    private TextView tvVerifyCodeTitle, tvPhone;
    private EditText edtPhone;
    private TitleView title;

    /**
     * Seconds left before another code may be requested. The send-code callback sets it, the
     * Handler takes one off per tick, and stopCountDown sets it to zero. At zero or below, the
     * label is enabled.
     */
    private long expirySecond = 0;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_phone_verify_code;
    }

    @Override
    protected void initData() {
        ldv = (LoadingView) this.findViewById(R.id.ldv);
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        btnHaveAccount = (Button) findViewById(R.id.btnHaveAccount);
        btnNext = (Button) findViewById(R.id.btnNext);
        edtVerifyCode = (EditText) findViewById(R.id.edtVerifyCode);
        tvGetVerifyCode = (TextView) findViewById(R.id.tvGetVerifyCode);
        tvVerifyCodeTitle = (TextView) findViewById(R.id.tvVerifyCodeTitle);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        title = (TitleView) findViewById(R.id.title);

        tvGetVerifyCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnHaveAccount.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);

        EditTextFormator.getInstance().formatPhoneEditText(edtPhone);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                PhoneVerifyCodeActivity.this.finish();
            }

            @Override
            public void onRightClick(int id) {

            }
        });
        // Runs once before the watcher is attached, so the button starts in the correct state for
        // any text already in the fields.
        setUpNextBtnState();
        // One watcher serves both fields because the button depends on both. Every edit in either
        // field re-runs both checks.
        TextWatcher watcher = new TextWatcher() {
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
        edtPhone.addTextChangedListener(watcher);
        edtVerifyCode.addTextChangedListener(watcher);

        // expirySecond is still 0 here, so this only puts the label in its enabled, idle state
        // with its default text.
        updateSendButton();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void refreshData() {

    }

    /**
     * Draws one tick of the countdown and schedules the next one. While seconds remain, the label
     * shows them and stays disabled, and a MSG_COUNT_DOWN is posted for one second later; its
     * handler takes one off and calls back here. For example, 60 shows 60, 59 … 1, and then at 0
     * the label is re-enabled, so the chain ends on its own.
     */
    private void updateSendButton() {
        if (expirySecond > 0) {
            tvGetVerifyCode.setText(expirySecond + "秒");
            tvGetVerifyCode.setEnabled(false);
            Message msg = Message.obtain(handler, MSG_COUNT_DOWN);
            handler.sendMessageDelayed(msg, 1 * 1000);
        } else {
            tvGetVerifyCode.setEnabled(true);
            tvGetVerifyCode.setText("获取验证码");
        }
    }

    /**
     * Cancels the pending tick before the reset, so no queued MSG_COUNT_DOWN fires after it. The
     * label is then re-enabled through updateSendButton.
     */
    private void stopCountDown() {
        handler.removeMessages(MSG_COUNT_DOWN);
        expirySecond = 0;
        updateSendButton();
    }

    private static final int MSG_COUNT_DOWN = 0;

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to that thread's Looper. It handles only MSG_COUNT_DOWN: each delivery takes one second off,
     * and updateSendButton decides whether to schedule another.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_COUNT_DOWN) {
                expirySecond--;
                updateSendButton();
            }
        }
    };

    /**
     * Passes false as the second argument to both checks, unlike the one-argument calls in
     * onClick. The button is enabled only when both checks return true.
     */
    private void setUpNextBtnState() {
        boolean isPhoneOk = EditTextFormator.getInstance().checkPhone(edtPhone, false);
        boolean isVerifyCodeOk = EditTextFormator.getInstance().checkVerifyCode(edtVerifyCode, false);
        if (isPhoneOk && isVerifyCodeOk)
            btnNext.setEnabled(true);
        else
            btnNext.setEnabled(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because registration is paired with unregister in onPause, login events posted while
        // this screen is not in the foreground are not delivered to it. The two calls must stay
        // paired.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Receives every String posted on the bus, but acts only on verify_code_login_err and ignores
     * every other string. It hides the loading view and resets the countdown, so a new code can be
     * requested at once, then shows a toast.
     */
    @Subscribe
    public void onLoginError(String code) {
        if ("verify_code_login_err".equals(code)) {
            ldv.switchToContent();
            stopCountDown();
            Toast.makeText(MyApp.instance, "验证失败，请重新输入验证码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called for every User posted on the bus. The loading view and countdown are reset before the
     * payload is looked at. For a verify_code login, the phone is handed to SetPasswordActivity
     * with can_skip set to true and this screen closes. Password and wechat logins just close the
     * screen. A null user or any other type leaves it open.
     */
    @Subscribe
    public void onLoginSuccess(User data) {
        ldv.switchToContent();
        stopCountDown();
        if (data != null) {
            if ("verify_code".equals(data.getLogin_type())) {

                //验证码登录
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("phone", data.getPhone());
                intent.putExtra("can_skip", true);
                startActivity(intent);
                finish();
            } else if ("password".equals(data.getLogin_type())) {
                finish();
            } else if ("wechat".equals(data.getLogin_type())) {

                //微信登录
                finish();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetVerifyCode:
                MobclickAgent.onEvent(this, "login_verify_get_verify_code");

                boolean isPhoneOk = EditTextFormator.getInstance().checkPhone(edtPhone);
                // A failed check only moves focus to the phone field; execution goes on to the
                // request below either way.
                if (!isPhoneOk)
                    edtPhone.requestFocus();
                String phone = edtPhone.getText().toString();
                // The label is disabled before the request, so repeated taps cannot send again
                // while a request is in flight. onFinish restores it through updateSendButton.
                tvGetVerifyCode.setEnabled(false);
                ldv.switchToLoading();
                APIService.getInstance().requestSendVerifyCode(this, phone, new HttpHandler() {
                    @Override
                    public void onEnd(String code, String msg, JSONObject data) {
                        super.onEnd(code, msg, data);
                        // expirySecond changes only when the reply carries data, and expiryTime
                        // defaults to 60 when that key is absent. With no data, expirySecond keeps
                        // its value (0 after a finished countdown), and onFinish simply re-enables
                        // the label.
                        if (data != null) {
                            String sendTime = data.optString("sendTime");
                            long expiryTime = data.optLong("expiryTime", 60);
                            expirySecond = expiryTime;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ldv.switchToContent();
                        updateSendButton();
                    }
                });
                break;

            case R.id.btnNext:
                // These one-argument checks run again on tap, and focus goes to the first field
                // that fails: the phone before the code.
                boolean isPhoneOk2 = EditTextFormator.getInstance().checkPhone(edtPhone);
                boolean isVerifyCodeOk = EditTextFormator.getInstance().checkVerifyCode(edtVerifyCode);
                if (!isPhoneOk2) {
                    edtPhone.requestFocus();
                } else if (!isVerifyCodeOk) {
                    edtVerifyCode.requestFocus();
                }
                if (isPhoneOk2 && isVerifyCodeOk) {
                    String phone2 = edtPhone.getText().toString();
                    String verify = edtVerifyCode.getText().toString();
                }
                break;

            case R.id.lyWechat:
                MobclickAgent.onEvent(this, "login_verify_wechat_click");
                WXUtil.getInstance().login();
                break;
            case R.id.btnHaveAccount:
                MobclickAgent.onEvent(this, "login_verify_have_account");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tvProtocol:
                MobclickAgent.onEvent(this, "login_verify_protocol_click");
                // The protocol URL is read from Copywriting, and an empty value opens nothing. Any
                // exception, such as no app being able to handle the view intent, is swallowed, so
                // the tap then has no effect.
                try {
                    String url = new Copywriting("protocol_url").toString();
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



}
