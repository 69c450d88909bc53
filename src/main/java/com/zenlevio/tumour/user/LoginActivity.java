/*
 * Logs a user in with phone number and password, then routes to the next screen. initData
 * registers with EventBus, binds the views, formats the phone field and prefills the saved number.
 * A shared watcher keeps the login button enabled only while both fields pass silent checks. A
 * click validates again with messages, shows a progress dialog and hands off to UserManager. The
 * outcome returns as EventBus events that close the dialog and, for a password login, either
 * finish with a refresh broadcast or open the profile screen.
 */
package com.zenlevio.tumour.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.TitleView;
import com.ypy.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtPhone, edtPassword;
    private Button btnLogin;
    private TitleView titleView;
    private TextView newUserRegistered;
    private TextView fogetPassword;
    /**
     * Mode values sent under the USER key, so RegisteredActivity and the screens after it know
     * whether they are resetting a password or registering.
     */
    static final String FORGER_PASSWORD = "forget_password";
    static final String USER = "user";
    private static final String NEW_USER = "new_user";
    private long mExitTime;
    /**
     * Static, so one callback is shared by all instances until addListen replaces it. It runs
     * after a login whose state is "0".
     */
    private static CallBack mcallBack;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(String s) {
        // A login error event only closes the progress dialog, and the user stays on this screen.
        if ("password_login_err".equals(s)) {
            hideDialog();
        }
    }

    public void onEventMainThread(User user) {
        hideDialog();
        if (user == null) {
            return;
        }
        // Only password logins are handled, and only when UserManager holds a saved login state.
        // Otherwise the screen stays open with the dialog closed.
        if ("password".equals(user.getLogin_type())) {
            if (!TextUtils.isEmpty(UserManager.getInstance().getSaveLoginState())) {

                // State "0" sends the "getbuddy" broadcast and runs the callback. State "1" first
                // opens PhoneAndVerifyCodeActivity for profile details. Both of these, and any
                // other state, end with finish.
                if ("0".equals(user.getLoginState())) {
                    Intent intent = new Intent();
                    intent.setAction("com.zenlevio.tumour.getbuddy");
                    sendBroadcast(intent);
                    if (mcallBack != null) {
                        mcallBack.refrshData();

                    }
                } else if ("1".equals(user.getLoginState())) {
                    Intent i = new Intent(this, PhoneAndVerifyCodeActivity.class);
                    startActivity(i);
                }
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                boolean checkPhone = EditTextFormator
                        .getInstance().checkPhone(edtPhone);
                boolean checkPass = EditTextFormator.getInstance()
                        .checkPassword(edtPassword);
                // Both checks have already run, so two toasts can appear. Focus goes to the first
                // field that failed.
                if(!checkPhone){
                    edtPhone.requestFocus();
                }else if(!checkPass){
                    edtPassword.requestFocus();
                }
                if (checkPhone && checkPass) {
                    // The separators are spans, not characters, so the number is sent exactly as
                    // typed.
                    String phoneNumber = edtPhone.getText().toString();
                    String password = edtPassword.getText().toString();
                    if (NetWorkUtils.checkNetWork(true)) {
                        showDialog();
                        UserManager.getInstance().loginByPhoneAndPassword(
                                phoneNumber, password);

                    }
                }
                break;
            case R.id.fogetPassword:
                Intent forgetPassword = new Intent(this, RegisteredActivity.class);
                // The typed number prefills the reset screen.
                forgetPassword.putExtra("phone", edtPhone.getText().toString());
                forgetPassword.putExtra(USER, FORGER_PASSWORD);
                startActivity(forgetPassword);
                finish();
                break;
            case R.id.newUserRegistered:
                User user=new User();
                UserManager.getInstance().saveUser(user);
                Intent intent = new Intent(this, RegisteredActivity.class);
                intent.putExtra(USER, NEW_USER);
                startActivity(intent);
                finish();
                break;
        }
    }

    public static void addListen(CallBack callBack) {
        mcallBack = callBack;
    }

    public interface CallBack {
        void refrshData();
    }


    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        newUserRegistered = (TextView) findViewById(R.id.newUserRegistered);
        fogetPassword = (TextView) findViewById(R.id.fogetPassword);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                LoginActivity.this.finish();
            }

            @Override
            public void onRightClick(int id) {

            }
        });
        fogetPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        newUserRegistered.setOnClickListener(this);
        EditTextFormator fomratter = EditTextFormator.getInstance();
        // Formatting is attached before the saved number is set, so the number gets its marks
        // through the formatter's watcher.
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
        String savePhone = UserManager.getInstance().getSavePhone();
        if (!TextUtils.isEmpty(savePhone)) {
            edtPhone.setText(savePhone);
        }
        // The button watcher is added after the prefill, so setUpNextBtnState is called once by
        // hand to match the starting text.
        edtPhone.addTextChangedListener(nextWatcher);
        edtPassword.addTextChangedListener(nextWatcher);
        setUpNextBtnState();

    }

    private void setUpNextBtnState() {
        EditTextFormator instance = EditTextFormator.getInstance();
        // These silent variants run on every keystroke, so no toast appears while typing.
        boolean checkPhone = instance.checkPhone(edtPhone, false);
        boolean checkPassword = instance.checkPassword(edtPassword, false);
        if (checkPhone && checkPassword) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void refreshData() {

    }
}
