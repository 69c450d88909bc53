/*
 * Shows the user's account balances. Values cached by PurseManager are shown as soon as the view
 * is set up; getMyPurse then fetches fresh ones, saves them under "save_my_purse" and posts them
 * to a Handler that fills the three text views. The screen registers with TopUpActivity so a
 * finished top-up triggers another fetch, and a destroyed flag turns those callbacks into no-ops
 * once the activity is gone. Title and button clicks open transaction history, top-up and a
 * questions page, and each click logs an analytics event.
 */
package com.zenlevio.tumour.pay.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.pay.bean.MyPurseBean;
import com.zenlevio.tumour.pay.manager.PurseManager;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.PublicPayWay;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 我的账户
 */

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, TopUpActivity.RefrshMyPurse {


    protected void initData() {

    }

    protected int getLayoutID() {
        return R.layout.activity_my_account;
    }

    protected void initView() {
        ViewAttacher.attach(this);
        // Adds this screen to PublicPayWay's activity list; onDestroy calls
        // PublicPayWay.removeActivity.
        PublicPayWay.activityList.add(this);
        TopUpActivity.addListener(this);
        topUpBtn.setOnClickListener(this);
        question.setOnClickListener(this);

        // This shows the cached balances from PurseManager right away, the way the handler shows
        // the server's, before the network refresh in refreshData replaces them. The defaults are
        // "" and 0 when nothing has been saved.
        MyPurseBean cached = new MyPurseBean();
        cached.setTimeOutDate(PurseManager.getInstance().getData(getApplication(), "save_my_purse", "timeout", "") + "");
        // The Integer casts require "sysPurse" and "myPurse" to have been saved as ints, which
        // getMyPurse does with its optInt values; the default 0 is also an Integer.
        cached.setSysPurse((Integer) PurseManager.getInstance().getData(getApplication(), "save_my_purse", "sysPurse", 0));
        cached.setMyPurse((Integer) PurseManager.getInstance().getData(getApplication(), "save_my_purse", "myPurse", 0));
        // handleMessage is called directly rather than sent, so the cached values are drawn
        // synchronously before initView returns; the what value 0 is not read.
        handler.handleMessage(handler.obtainMessage(0, cached));
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(int index) {
                MobclickAgent.onEvent(MyAccountActivity.this, "my_account_history");
                Intent intent = new Intent(MyAccountActivity.this, TransactionHistoryActivity.class);
                startActivity(intent);
            }

            @Override
            public void OnLeftClick(int index) {
                finish();
            }
        });

    }

    protected void refreshData() {
        getMyPurse();
    }

    /**
     * 我的账户
     */
    private void getMyPurse() {
        if (checkNetWork()) {
            showDialog();
            APIService.getInstance().getMyPurse(this, new HttpHandler() {

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    hideDialog();
                    if ("000".equals(code)) {
                        // optInt gives 0 and optString gives "" for missing keys, so an incomplete
                        // response still saves and shows zero balances.
                        int myPurse = resultJo.optInt("myPurse");
                        int sysPurse = resultJo.optInt("sysPurse");
                        // The server key "timeoutData" is stored under the preference key
                        // "timeout", which initView reads back.
                        String timeout = resultJo.optString("timeoutData");
                        PurseManager.getInstance().saveData(getApplication(), "save_my_purse", "myPurse", myPurse);
                        PurseManager.getInstance().saveData(getApplication(), "save_my_purse", "sysPurse", sysPurse);
                        PurseManager.getInstance().saveData(getApplication(), "save_my_purse", "timeout", timeout);
                        MyPurseBean myPurseBean = new MyPurseBean();
                        myPurseBean.setTimeOutDate(timeout);
                        myPurseBean.setMyPurse(myPurse);
                        myPurseBean.setSysPurse(sysPurse);
                        // The bean is sent through the main-thread handler, so the text views are
                        // updated on the looper that owns them whichever thread runs this
                        // callback.
                        Message msg = handler.obtainMessage();
                        msg.obj = myPurseBean;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtil.showMessage("数据加载失败");
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    ToastUtil.showMessage("数据加载失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideDialog();
                }
            });
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyPurseBean myPurseBean = (MyPurseBean) msg.obj;
            String time = myPurseBean.getTimeOutDate();
            int systemPurse = myPurseBean.getSysPurse();
            myPurse.setText(myPurseBean.getMyPurse() + "");
            sysPurse.setText(systemPurse + "");
            // Expiry text is shown only when there is a date and the system balance is not zero:
            // sysPurse 50 with a non-empty date gives "(到期日期" + date + ")", while sysPurse 0
            // clears the text even when a date exists.
            if (StringUtils.isEmpty(time) || systemPurse == 0) {
                timeoutData.setText("");
            } else {
                timeoutData.setText("(到期日期" + myPurseBean.getTimeOutDate() + ")");
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topUpBtn:
                MobclickAgent.onEvent(this, "my_account_recharge");
                Intent intent = new Intent(this, TopUpActivity.class);
                startActivity(intent);
                break;
            case R.id.question:
                MobclickAgent.onEvent(this, "my_account_question");
                Intent question = new Intent(this, QuestionsActivity.class);
                startActivity(question);
                break;
        }
    }

    @Override
    public void refrshDatas() {
        // Calls that arrive after onDestroy return here, so no request or dialog is started for a
        // finished screen.
        if (destroyed) {
            return;
        }
        getMyPurse();
    }

    /**
     * Set only in onDestroy and read only by refrshDatas.
     */
    private boolean destroyed;

    private TextView myPurse;
    private TextView sysPurse;
    private TextView timeoutData;
    private Button topUpBtn;
    private TitleView title;
    private TextView question;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        PublicPayWay.removeActivity();
    }
}
