/*
 * Shows the patient's next hospital-arrangement reminder and lets them request a new one or
 * confirm an offered slot. initData picks up an optional doctor id. initView sizes and wires the
 * views and calls getRemindNext. The network callbacks pass their results as messages to the
 * handler, which is the one place that switches the screen between its states. The loaded reminder
 * is kept in HospitalArrange, which updateOneRemind needs for its remind id, so confirming only
 * works after a successful load, and an OK result from the new-arrangement screen reloads it.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import org.json.JSONObject;

/**
 * 提醒  快速预约
 */

public class HospitalArrangeActivity extends BaseActivity implements View.OnClickListener {
    private TitleView title;

    private Button newArrangeBtn;
    private TextView arrangeTip;
    private TextView timeArrange;
    private TextView arrngeTipsText;
    private Button agreedArrangeBtn;
    private LinearLayout rl;

    /**
     * True only when the launching intent carried a doctor id; it decides whether loads and the
     * new-arrangement screen are scoped to that doctor or use an empty id.
     */
    private boolean flag;

    private String doctorId;

    /**
     * Last reminder built from a "000" response; it stays null until then, and while it is null
     * updateOneRemind does nothing.
     */
    private HospitalArrangeBean HospitalArrange;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("doctorID")) {
            doctorId = intent.getStringExtra("doctorID");
            flag = true;
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_arrange;
    }

    @Override
    protected void refreshData() {
    }


    /**
     * Applies network results to the views. what 1 carries a parsed reminder whose stateId picks
     * the layout: 1 and 2 are waiting states with no action button and a yellow panel, 3 shows the
     * slot with a confirm button this branch does not disable on green, and 4 shows the slot with
     * the confirm button greyed and disabled. what 2 (no reminder) shows only the new-arrangement
     * button, and what 3 disables the confirm button after a successful confirmation. Any other
     * stateId leaves the views unchanged.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                HospitalArrangeBean RoomArrange = (HospitalArrangeBean) msg.obj;
                if (RoomArrange != null) {
                    int state = RoomArrange.getStateId();
                    if (state == 4) {
                        newArrangeBtn.setVisibility(View.GONE);
                        arrangeTip.setVisibility(View.VISIBLE);
                        timeArrange.setVisibility(View.VISIBLE);
                        agreedArrangeBtn.setVisibility(View.VISIBLE);
                        agreedArrangeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey));
                        agreedArrangeBtn.setEnabled(false);
                        setTipsData(RoomArrange);
                        rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.hospital_arrange_bg_green));
                    } else if (state == 1) {
                        //不可以预约 审核中
                        newArrangeBtn.setVisibility(View.GONE);
                        arrangeTip.setVisibility(View.GONE);
                        arrngeTipsText.setText(R.string.arrange_tips1);
                        timeArrange.setVisibility(View.VISIBLE);
                        agreedArrangeBtn.setVisibility(View.GONE);
                        arrngeTipsText.setBackgroundDrawable(null);
                        timeArrange.setText("等待确认中");
                        rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.hospital_arrange_bg_yellow));
                    } else if (state == 2) {
                        // 不可以预约
                        newArrangeBtn.setVisibility(View.GONE);
                        arrangeTip.setVisibility(View.GONE);
                        arrngeTipsText.setText(getResources().getString(R.string.arrange_tips2));
                        agreedArrangeBtn.setVisibility(View.GONE);
                        timeArrange.setVisibility(View.VISIBLE);
                        timeArrange.setText("等待通知中...");
                        rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.hospital_arrange_bg_yellow));
                    } else if (state == 3) {
                        //可以预约
                        newArrangeBtn.setVisibility(View.GONE);
                        arrangeTip.setVisibility(View.VISIBLE);
                        timeArrange.setVisibility(View.VISIBLE);
                        agreedArrangeBtn.setVisibility(View.VISIBLE);
                        setTipsData(RoomArrange);
                        rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.hospital_arrange_bg_green));
                    }
                }
            } else if (msg.what == 2) {
                //可以预约
                agreedArrangeBtn.setVisibility(View.GONE);
                newArrangeBtn.setVisibility(View.VISIBLE);
                arrangeTip.setVisibility(View.GONE);
                arrngeTipsText.setText(R.string.arrange_tips1);
                timeArrange.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                agreedArrangeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey));
                agreedArrangeBtn.setEnabled(false);
            }
        }
    };

    /**
     * Writes the confirmed slot into timeArrange and builds the tip sentence with the slot in red.
     * dayTime is the date followed directly by the period, with no separator. The spannable is
     * only built for stateId 3 or 4, and those are the only handler branches that call this
     * method, so s is set whenever it is used.
     */
    public void setTipsData(HospitalArrangeBean RoomArrange) {
        String dayTime = RoomArrange.getDate() + RoomArrange.getPeriodTime();
        timeArrange.setText("预约成功" + "\n" + dayTime);
        int stateid = RoomArrange.getStateId();
        SpannableString s = null;
        String text = null;
        if (stateid == 3 || stateid == 4) {
            text = getResources().getString(R.string.arrange_tips3);
            s = new SpannableString("请您" + dayTime + text);
        }
        //设置字体颜色
        int star = "请您".length();
        // When dayTime is empty the tip text keeps whatever it showed before.
        if (!StringUtils.isEmpty(dayTime)) {
            s.setSpan(new ForegroundColorSpan(Color.RED), star, star + (dayTime.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            arrngeTipsText.setText(s);
        }

    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        //内容区的高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (DemoUtils.getScreenHeight(this) * 0.4));
        rl.setLayoutParams(params);

        rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.hospital_arrange_bg_red));

        agreedArrangeBtn.setOnClickListener(this);
        newArrangeBtn.setOnClickListener(this);

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int position) {
                finish();
            }

            @Override
            public void onRightClick(int position) {
                Intent intent = new Intent(HospitalArrangeActivity.this, HospitalArrangeHistoryActivity.class);
                startActivity(intent);
            }
        });

        // Loads the reminder for the passed-in doctor, or with an empty id when none was passed.
        if (flag) {
            getRemindNext(doctorId);
        } else {
            getRemindNext("");
        }


    }

    /**
     * Sends operation operationIdm for the loaded reminder's id, with two empty extra arguments.
     * It needs a loaded HospitalArrange and a network connection and silently does nothing
     * otherwise. Only status "000" has a visible effect: a toast and handler message 3, which
     * greys out and disables the confirm button.
     */
    private void updateOneRemind(String operationIdm) {
        if (HospitalArrange != null) {
            if (checkNetWork()) {
                APIService.getInstance().updateRemind(this, HospitalArrange.getRemindId(), operationIdm, "", "", new HttpHandler() {
                    @Override
                    public void onEnd(String status, String message, JSONObject jsonObject) {
                        super.onEnd(status, message, jsonObject);
                        if ("000".equals(status)) {
                            //處理成功
                            ToastUtil.showMessage("操作成功");
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            handler.sendMessage(msg);

                        } else if ("100".equals(status)) {

                        }
                    }

                    public void onFailure(String statusCode, final String message) {
                        super.onFailure(statusCode, message);
                    }

                    ;
                });
            }
        }
    }


    /**
     * Requests the next reminder; the loading dialog is shown only when the network check passes.
     * "000" is parsed into a new HospitalArrange, with the numeric remindId stored as a string,
     * and sent as message 1. "001" sends message 2, and any other status only hides the dialog,
     * which is hidden in both onEnd and onFailure.
     */
    private void getRemindNext(String doctorId) {
        if (checkNetWork()) {
            showDialog();
            APIService.getInstance().getRemindNext(this, doctorId, new HttpHandler() {
                @Override
                public void onEnd(String status, String message, JSONObject jsonObject) {
                    hideDialog();
                    super.onEnd(status, message, jsonObject);
                    if ("000".equals(status)) {
                        // optInt and optString fall back to 0 and an empty string when a key is
                        // missing, so a missing stateId gives 0, which the handler ignores.
                        int remindId = jsonObject.optInt("remindId");
                        String date = jsonObject.optString("date");
                        int stateId = jsonObject.optInt("stateId");
                        String dayTime = jsonObject.optString("dayTime");
                        HospitalArrange = new HospitalArrangeBean();
                        HospitalArrange.setDate(date);
                        HospitalArrange.setStateId(stateId);
                        HospitalArrange.setRemindId(remindId + "");
                        HospitalArrange.setPeriodTime(dayTime);

                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = HospitalArrange;
                        handler.sendMessage(msg);

                    } else if ("001".equals(status)) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }

                public void onFailure(String statusCode, final String message) {
                    super.onFailure(statusCode, message);
                    hideDialog();
                }

                ;
            });

        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Forwards the doctor id under "doctorId" only when one was passed in, and waits for a
            // result so that a successful add can reload the reminder.
            case R.id.newArrangeBtn:
                Intent intent = new Intent(this, AddArrangementActivity.class);
                if (flag) {
                    intent.putExtra("doctorId", doctorId);
                }

                startActivityForResult(intent,1);
                break;
            case R.id.agreedArrangeBtn:
                // Operation "4" is sent for the confirm button; after success the handler disables
                // it.
                updateOneRemind("4");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK reloads without checking the request code; request 1 is the only one this
        // screen starts for a result.
        if (resultCode == RESULT_OK) {
            if (flag) {
                getRemindNext(doctorId);
            } else {
                getRemindNext("");
            }
        }

    }
}
