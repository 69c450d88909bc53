/*
 * Lets the user look up a doctor or a group, either by typing a doctor number or by scanning a QR
 * code, and opens the matching result screen. Both paths meet in reqDoctorOrGroupInfo: a typed
 * number goes in as rlCode and scanned text as wechatID, with the other argument null. The reply's
 * resultType picks the next screen: 2 opens DoctorSearchResultsActivity and 1 opens
 * PatientAddGroupActivity, and each gets the whole reply as a JSON string. initView is empty, and
 * the view fields are first used right after ViewAttacher.attach(this) in initData.
 */
package com.zenlevio.tumour.mydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.PatientAddGroupActivity;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;

public class AddDoctorActivity extends BaseActivity implements OnClickListener {

    /**
     * Ties the scanner's result in onActivityResult back to the scan started in onClick.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private TitleView title;
    private EditText doctorID;
    private TextView searchDoctor;//搜索医生
    private RelativeLayout scanQRRL;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_doctor_add;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        ViewAttacher.attach(this);
        // The phone input type brings up a phone-style keypad for entering the doctor number.
        doctorID.setInputType(InputType.TYPE_CLASS_PHONE);
        searchDoctor.setOnClickListener(this);
        scanQRRL.setOnClickListener(this);

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int id) {
                AddDoctorActivity.this.finish();
            }

            @Override
            public void onRightClick(int id) {
            }
        });

    }

    @Override
    protected void refreshData() {
    }

    /**
     * 验证输入是否合法
     *
     * @param doctorid
     * @return
     */
    private boolean checkEditText(String doctorid) {
        // Rejects empty input first, then anything shorter than 8 characters. For example,
        // "1234567" fails on length and "12345678" passes. Longer input is accepted.
        if (StringUtils.isEmpty(doctorid)) {
            ToastUtil.showMessage("\u533b\u751f\u53f7\u4e0d\u53ef\u4e3a\u7a7a");
            return false;
        } else if (doctorid.length() < 8) {
            ToastUtil.showMessage("\u8bf7\u8f93\u51658\u4f4d\u6570\u533b\u751f\u53f7");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchDoctor:
                String doctorid = doctorID.getText().toString();
                boolean flag = checkEditText(doctorid);
                // The request and the analytics event go out only when the input is valid and
                // isClickBlocked returns false. A scanned code skips both this check and the
                // length check.
                if (flag && !isClickBlocked()) {
                    reqDoctorOrGroupInfo(doctorid, null);
                    MobclickAgent.onEvent(this, "doctor_add_search");
                }
                break;

            case R.id.scanQRRL:
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing CaptureActivity in the task forward
                // and finishes the activities above it, instead of stacking another scanner.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;

            default:
                break;
        }
    }

    /**
     * 扫描医生或关注医生集合二维码返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A scan that returns anything other than RESULT_OK is ignored. The scanned text
                // is read from the "result" extra and sent as wechatID without a length check.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String doctorNumUrl = bundle.getString("result");
                    MobclickAgent.onEvent(this, "doctor_add_scan");
                    reqDoctorOrGroupInfo(null, doctorNumUrl);
                }
                break;
        }
    }

    /**
     * 根据扫描二维码后得到的请求信息发起请求，获取到医生（市场或个人）或是集合的信息
     *
     * @param rlCode   医生号
     * @param wechatID 二维码后的信息
     */
    private void reqDoctorOrGroupInfo(String rlCode, String wechatID) {
        // When checkNetWork(true) returns false, the method returns before sending anything, so no
        // callback runs.
        if (!NetWorkUtils.checkNetWork(true))
            return;
        APIService.getInstance().reqDocOrGroupData(this, UserManager.getInstance().getSaveID(), rlCode, wechatID, new HttpHandler() {

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                if ("000".equals(code)) {
                    int resultType = resultJo.optInt("resultType");
                    // "fail" is checked before resultType, so it ends with a toast and no
                    // navigation, even when resultType is 1 or 2.
                    if (resultJo.optString("result").equals("fail")) {
                        ToastUtil.showMessage("\u64cd\u4f5c\u6210\u529f\uff0c\u6ca1\u6709\u641c\u7d22\u7ed3\u679c");
                        return;
                    }
                    // Any other resultType, including a missing key that optInt reads as 0, leaves
                    // the user on this screen with no message.
                    if (resultType == 2) { //医生单体或是医生市场
                        Intent intent = new Intent();
                        intent.setClass(AddDoctorActivity.this, DoctorSearchResultsActivity.class);
                        intent.putExtra("resultJo", resultJo.toString());
                        startActivity(intent);
                    } else if (resultType == 1) {//集合
                        Intent intent = new Intent();
                        intent.setClass(AddDoctorActivity.this, PatientAddGroupActivity.class);
                        intent.putExtra("resultJo", resultJo.toString());
                        startActivity(intent);
                    }
                } else {
                    // A non-"000" code and onFailure show the same toast with the code appended.
                    // onError shows it without a code.
                    ToastUtil.showMessage("\u64cd\u4f5c\u5931\u8d25(" + code + ")");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.showMessage("\u64cd\u4f5c\u5931\u8d25(" + code + ")");
                super.onFailure(code, message);
            }

            @Override
            public void onError() {
                ToastUtil.showMessage("\u64cd\u4f5c\u5931\u8d25");
                super.onError();
            }

        });

    }

}
