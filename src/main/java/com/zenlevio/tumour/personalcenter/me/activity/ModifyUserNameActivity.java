/*
 * Lets the user edit their name. The current name arrives as an intent extra and is shown in an
 * editable field, with a clear button that is visible only while the field has text. The title
 * bar's right action submits the name through UserManager with two tag strings, and the outcome
 * comes back as a String EventBus event carrying one of those tags. On success the new name is
 * returned to the caller under the same extra key. The activity registers with EventBus in
 * initData and unregisters in onDestroy.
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

public class ModifyUserNameActivity extends BaseActivity {

    private EditText mUserNameEditText;

    private ImageView clearBtn;

    public static final String TAG = "ModifyUserNameActivity";

    public static final String MODIFYUSERNAMESTRING = "ModifyUserNameActivity";

    /**
     * The name passed in by the caller, kept unchanged so that a submit can be compared against
     * it.
     */
    private String mUserNameString;

    private TitleView title;
    /**
     * Working copy of the name: the clear button empties it, and submit re-reads it from the
     * field; on success it is the value returned to the caller.
     */
    private String userName;

    @Override
    protected void initData() {
        if (getIntent().hasExtra(MODIFYUSERNAMESTRING)) {

            mUserNameString = getIntent().getStringExtra(MODIFYUSERNAMESTRING);

        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_modify_user_name;
    }

    @Override
    protected void initView() {
        // clearBtn, mUserNameEditText and title are not assigned anywhere else in this class, so
        // this call must fill them before the listener and text calls below use them.
        ViewAttacher.attach(this);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = "";
                mUserNameEditText.setText(userName);
            }
        });

        // The field is prefilled only if initData has already set mUserNameString, and the cursor
        // is placed after the last character.
        if (!StringUtils.isEmpty(mUserNameString)) {

            userName = mUserNameString;
            mUserNameEditText.setText(mUserNameString);
            mUserNameEditText.setSelection(userName.length());
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                setUpNextBtnState(s.toString());
            }
        };

        mUserNameEditText.addTextChangedListener(textWatcher);

        // The watcher fires only on later edits, so the clear button's first visibility is set
        // here from the prefilled name.
        setUpNextBtnState(userName);

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(int index) {
                userName = mUserNameEditText.getText().toString();

                // No request is sent when nothing changed, meaning both the original and the typed
                // name are empty or the typed name equals the original. For example, with original
                // "Li", field "Li" just closes, while field "" falls through to the empty-name
                // toast.
                if (StringUtils.isEmpty(mUserNameString) && StringUtils.isEmpty(userName) || (!StringUtils.isEmpty(mUserNameString) && mUserNameString.equals(userName))) {

                    finish();

                } else {
                    if (StringUtils.isEmpty(userName)) {
                        ToastUtil.showMessage("姓名不可为空");
                    } else {
                        if (checkNetWork()) {
                            showDialog();
                            // The last two arguments are the event strings matched in
                            // onEventMainThread, and the dialog shown here is hidden there.
                            UserManager.getInstance().modifyUserInfo(null, userName, -1, null, -1, null, null, null, null, "userNameSuccess", "userNameError");
                        }
                    }
                }
            }

            @Override
            public void OnLeftClick(int index) {

                finish();
            }
        });
    }


    private void setUpNextBtnState(String strUserName) {

        if (!StringUtils.isEmpty(strUserName)) {
            clearBtn.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.GONE);

        }
    }


    /**
     * Receives every String posted on the default EventBus, on the main thread, so hideDialog runs
     * even for strings that are neither tag. The activity closes only on the success tag and stays
     * open on the error tag.
     */
    public void onEventMainThread(String msg) {

        if (msg.equals("userNameSuccess")) {
            Intent intent = new Intent();
            intent.putExtra(MODIFYUSERNAMESTRING, userName);
            setResult(Activity.RESULT_OK, intent);

            ToastUtil.showMessage("修改成功");

            finish();

        } else if (msg.equals("userNameError")) {

            ToastUtil.showMessage("提交失败");

        }

        hideDialog();
    }

}
