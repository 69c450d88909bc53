/*
 * Pays for a chat order: reads an OrderBean and a contact name from the Intent, lets the user pick
 * WeChat or Alipay, asks the server for payment data and launches the matching SDK. Both payment
 * paths end in payStateVerify, which checks the result with the server using the payId saved from
 * the first request. Only a verified success sets RESULT_OK with the order id under
 * PAY_ORDER_BACK_VALUE and finishes the activity. The Alipay call runs on a worker thread and
 * reports back through mHandler on the main thread, while WeChat results arrive through the
 * WXPayResultListener callback.
 */
package com.zenlevio.tumour.pay.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.pay.bean.OrderBean;
import com.zenlevio.tumour.pay.zhifubao.PayResult;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.PublicPayWay;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.zenlevio.tumour.wxapi.WXPayManager;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天订单支付
 */

public class ChattingOrderActivity extends BaseActivity implements View.OnClickListener, WXPayManager.WXPayResultListener {


    protected static final String TAG = ChattingOrderActivity.class.getSimpleName();

    protected void initData() {
        Intent intent = getIntent();
        // Callers must put the OrderBean under PAY_CHATTING_ORDER_VALUE and the display name under
        // "contact_user"; refreshData and reqPayMsg both read fields from orderBean.
        orderBean = (OrderBean) intent.getSerializableExtra(PAY_CHATTING_ORDER_VALUE);
        mUsername = intent.getStringExtra("contact_user");
    }

    protected int getLayoutID() {
        return R.layout.activity_chatting_order;
    }

    protected void initView() {
        // The view fields are not assigned anywhere else in this class, so this call has to run
        // before any listener or setter below touches them.
        ViewAttacher.attach(this);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

            @Override
            public void onRightClick(int index) {

            }

            @Override
            public void OnLeftClick(int index) {
                finish();
            }
        });
        // Alipay starts out selected, so pressing pay straight away sends payType 1.
        wxCheckBox.setChecked(false);
        alipayCheckBox.setChecked(true);
        wxLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        payBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping either row checks its own box and clears the other, which keeps the choice
            // to one method.
            case R.id.wxLayout://微信
                wxCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                break;
            case R.id.alipayLayout://支付宝
                wxCheckBox.setChecked(false);
                alipayCheckBox.setChecked(true);
                break;
            case R.id.payBtn:
                if (checkNetWork()) {
                    //判断是否选择支付选择
                    if (!wxCheckBox.isChecked() && !alipayCheckBox.isChecked()) {
                        ToastUtil.showMessage("请选择支付方式");
                    } else if (wxCheckBox.isChecked() && alipayCheckBox.isChecked()) {
                        ToastUtil.showMessage("只能选择一种支付方式");
                    } else {
                        // Exactly one box is checked by this point, so payType ends as 2 for
                        // WeChat or 1 for Alipay and never stays 0.
                        int payType = 0;
                        if (wxCheckBox.isChecked()) {
                            payType = 2;
                        } else if (alipayCheckBox.isChecked()) {
                            payType = 1;
                        }
                        reqPayMsg(payType);
                    }
                }
                break;
        }


    }

    @Override
    protected void refreshData() {

        chatNameText.setText(mUsername);
        // The order value goes through StringUtils.changeF2Y before it is placed into the
        // chat_order_money string.
        chatMoneyText.setText(getString(R.string.chat_order_money, StringUtils.changeF2Y(orderBean.getOrderValue())));

    }

    /**
     * 请求支付信息
     *
     * @param payType 1 支付宝 2 微信
     */
    private void reqPayMsg(final int payType) {

        showDialog();
        // A one-to-one order uses type 1 and the doctor's id; a peer chat switches to type 2 and
        // the work group's id.
        int orderType = 1;
        String chatterId = orderBean.getDoctorId();
        if (orderBean.isPeerChat()) {
            orderType = 2;
            chatterId = orderBean.getWorkGroupId();
        }
        APIService.getInstance().reqPayMsg(this, orderType, chatterId, payType, orderBean.getPriceId(), orderBean.getOrderValue(), new HttpHandler() {

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                // Only code "000" counts as success; any other code shows a toast with that code
                // and no SDK is launched.
                if ("000".equals(code)) {
                    // payId has to be stored before either SDK starts, because payStateVerify
                    // sends it to the server once the payment returns.
                    payId = resultJo.optString("payId");
                    if (payType == 1) {//支付宝
                        String orderInfo = resultJo.optString("alipayUrl");
                        alipay(orderInfo);
                    } else if (payType == 2) {
                        //微信
                        JSONObject payObject = resultJo.optJSONObject("wxpayMsg");
                        wxPay(payObject);
                    }
                } else {
                    ToastUtil.showMessage("请求支付信息(" + code + ")");
                }

            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.showMessage("请求支付信息(" + code + ")");
                super.onFailure(code, message);
            }

            @Override
            public void onError() {
                ToastUtil.showMessage("请求支付信息");
                super.onError();
            }

            @Override
            public void onFinish() {
                // The dialog opened at the top of reqPayMsg is hidden here rather than in each
                // outcome callback.
                hideDialog();
                super.onFinish();
            }
        });
    }

    private void wxPay(JSONObject payObject) {
        // The flag 1 passed here is the value onWXResult checks to recognise results meant for
        // this screen.
        WXPayManager.getInstance().payFromJS(this, 1, payObject);
    }

    @Override
    public void onWXResult(int flagFromWhere, BaseResp resp) {
        // Results with any other flag are ignored. The response itself is not inspected here: the
        // server check in payStateVerify decides the outcome.
        if (flagFromWhere == 1) {
            payStateVerify(2);
        }
    }

    /**
     * 支付宝
     *
     * @param orderInfo
     */
    private void alipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread that only posts its
        // result map back and touches no views.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ChattingOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.i(TAG, "alipay==开发包版本号:" + alipay.getVersion() + "==orderStr==" + result.toString());
                Message msg = new Message();
                msg.what = SDK_ALIPAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, which is the main thread; alipayCallBack can therefore show toasts and finish
     * the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only SDK_ALIPAY_FLAG messages are handled; any other message goes straight to
                // the default handling.
                case SDK_ALIPAY_FLAG:
                    alipayCallBack(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 支付宝回调
     *
     * @param msg
     */
    private void alipayCallBack(Message msg) {
        @SuppressWarnings("unchecked")
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        // 支付宝返回此次支付结果及加签
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(this, "支付成功",
                    Toast.LENGTH_SHORT).show();
            // Verification uses type 1 for Alipay. A status other than 9000 only shows a toast
            // with that status and skips the server check.
            payStateVerify(1);
        } else {
            Toast.makeText(this, "支付失败(" + resultStatus + ")",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 支付状态校验
     *
     * @param type 1 支付宝 2 微信
     */
    private void payStateVerify(final int type) {
        // Verification runs only when checkNetWork passes.
        if (checkNetWork()) {
            showDialog();
            LogUtil.e(TAG, "payStateVerify==payType==" + type);
            APIService.getInstance().payStateVerify(this, payId, type, new HttpHandler() {

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    LogUtil.e(TAG, "payStateVerify=onEnd=code==" + code);
                    if ("000".equals(code)) {
                        int payState = resultJo.optInt("payState");//支付状态(20: 支付成功)
                        // Any other payState leaves the screen open with no message from this
                        // callback.
                        if (payState == 20) {
                            String orderId = resultJo.optString("orderId");
                            Intent intent = new Intent();
                            intent.putExtra(PAY_ORDER_BACK_VALUE, orderId);
                            // The caller receives RESULT_OK and the server's orderId under
                            // PAY_ORDER_BACK_VALUE.
                            setResult(RESULT_OK, intent);
                            finish();
                            ToastUtil.showMessage(R.string.toast_pay_suc);
                        }
                    } else {
                        ToastUtil.showMessage("支付失败(" + code + ")");
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    ToastUtil.showMessage("支付失败(" + code + ")");
                    LogUtil.e(TAG, "payStateVerify=onFailure=code==" + code);
                    super.onFailure(code, message);
                }

                @Override
                public void onError() {
                    LogUtil.e(TAG, "payStateVerify=onFailure==");
                    ToastUtil.showMessage("支付失败");
                    super.onError();
                }

                @Override
                public void onFinish() {
                    hideDialog();
                    super.onFinish();
                }
            });
        }
    }

    private RelativeLayout wxLayout;
    private RelativeLayout alipayLayout;
    private CheckBox wxCheckBox;
    private TextView chatTypeText;
    private CheckBox alipayCheckBox;
    private Button payBtn;
    private TitleView title;
    private TextView chatNameText;
    private TextView chatMoneyText;
    private TextView chatOrderText;
    private String mUsername;
    private static final int SDK_ALIPAY_FLAG = 17;
    private OrderBean orderBean;
    public static final int PAY_CHATTING_ORDER = 16;
    public static final String PAY_CHATTING_ORDER_VALUE = "pay_chatting_order_value";
    public static final String PAY_ORDER_BACK_VALUE = "pay_order_back_value";
    /**
     * Set only by a successful reqPayMsg response and read by payStateVerify.
     */
    private String payId;//支付订单Id

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublicPayWay.removeActivity();
    }
}
