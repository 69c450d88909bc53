/*
 * The starting value is kept in mHospitalNumString. Saving sends the edited value through
 * UserManager.modifyUserInfo, and the answer comes back as one of two strings posted on EventBus.
 * onEventMainThread turns those strings into a result and closes the screen, or reports a failure.
 * The activity registers with EventBus in initData and unregisters in onDestroy, so it only hears
 * answers while it exists. hospitalNum is set before the request and read when the success event
 * arrives, so the returned value is the one that was submitted.
 */
package com.zenlevio.tumour.personalcenter.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.ypy.eventbus.EventBus;

/**
 * Screen for editing the hospital number, the same shape as the name screen: the starting value
 * arrives as an extra under MODIFYHOSPITALNUMSTRING and the saved value goes back under the same key
 * with RESULT_OK.
 */
public class ModifyHospitalNumActivity extends BaseActivity {

    public static final String MODIFYHOSPITALNUMSTRING = "ModifyHospitalNumActivity";

    private EditText mHospitalNumEditText;
    private ImageView clearBtn;
    private TitleView title;
    private String mHospitalNumString;
    private String hospitalNum;

    @Override
    protected void initData() {
        mHospitalNumString = getIntent().getStringExtra(MODIFYHOSPITALNUMSTRING);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_modify_hospital_num;
    }

    @Override
    protected void initView() {
        // The view fields used below are not looked up here; initView relies on this call having
        // set them.
        ViewAttacher.attach(this);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHospitalNumEditText.setText("");
            }
        });
        // Prefills the starting value and puts the cursor at its end.
        if (!StringUtils.isEmpty(mHospitalNumString)) {
            mHospitalNumEditText.setText(mHospitalNumString);
            mHospitalNumEditText.setSelection(mHospitalNumString.length());
        }
        mHospitalNumEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text.
                clearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The prefill happened before the watcher was added, so the watcher never saw it. This
        // line sets the starting visibility instead.
        clearBtn.setVisibility(StringUtils.isEmpty(mHospitalNumString) ? View.GONE : View.VISIBLE);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(int index) {
                hospitalNum = mHospitalNumEditText.getText().toString();
                // && binds tighter than ||. So the screen closes without saving when both old and
                // new values are empty, or when nothing changed; for example, an original of "123"
                // with "123" typed closes directly.
                if (StringUtils.isEmpty(mHospitalNumString) && StringUtils.isEmpty(hospitalNum)
                        || hospitalNum.equals(mHospitalNumString)) {
                    finish();
                } else if (StringUtils.isEmpty(hospitalNum)) {
                    ToastUtil.showMessage("住院号不可为空");
                } else if (checkNetWork()) {
                    showDialog();
                    // Only the hospital number argument carries a value. The last two strings are
                    // the events that onEventMainThread listens for.
                    UserManager.getInstance().modifyUserInfo(null, null, -1, null, -1, null, null, null, hospitalNum,
                            "hospitalNumSuccess", "hospitalNumError");
                }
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

    /**
     * Every String posted on the bus arrives here. Only the two named strings act, but the dialog
     * is hidden for any of them.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("hospitalNumSuccess")) {
            // The saved value goes back under the same key that brought the starting value.
            setResult(Activity.RESULT_OK, new Intent().putExtra(MODIFYHOSPITALNUMSTRING, hospitalNum));
            ToastUtil.showMessage("修改成功");
            finish();
        } else if (msg.equals("hospitalNumError")) {
            ToastUtil.showMessage("提交失败");
        }
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
