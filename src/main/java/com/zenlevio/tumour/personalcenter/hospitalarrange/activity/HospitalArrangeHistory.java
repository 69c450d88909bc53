/*
 * Shows the patient's hospital admission arrangements: the latest one, with accept and refuse
 * buttons, above a list of past ones. initView wires the adapter and listeners, then calls
 * getDoctorRemindList. Its HTTP callback parses "nextRemind" into the HospitalArrange field and
 * "list" into hospitalArrangeBeans, then posts what=1 to handler, which draws both. Accept and
 * refuse clicks go through updateOneRemind, which sends a new state for the current
 * HospitalArrange and reloads everything when the server answers "000". The HospitalArrange field
 * and the shared list carry the state from the callback to the handler.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.personalcenter.hospitalarrange.adapter.HistoryArrangeAdapter;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalArrangeHistory extends BaseActivity implements View.OnClickListener{

    /**
     * 历史住院安排列表
     */
    private ListView historyArrangeListView;

    /**
     * Latest arrangement parsed from "nextRemind". When it is null the top section shows a
     * placeholder, and updateOneRemind does nothing.
     */
    private HospitalArrangeBean HospitalArrange;
    /**
     * 无信息的时候显示的图片
     */
    private TextView emptyImage;
    /**
     * 住院安排的时间
     */
    private TextView timeArrange;
    /**
     * 提醒
     */
    private TextView arrangeTip;
    /**
     * 安排的状态，已接受，已拒绝，待接受
     */
    private TextView arrangeState;
    /**
     * 备注
     */
    private TextView remark;
    /**
     * Status line that is given text only when the latest arrangement's stateId is 3 or 4.
     */
    private TextView stateText;
    /**
     * 最新住院安排的布局
     */
    private RelativeLayout operations;
    /**
     * Holds the accept and refuse buttons. It is hidden once the latest arrangement has state 3 or
     * 4.
     */
    private LinearLayout operation;
    private HistoryArrangeAdapter mHistoryArrangeAdapter;
    /**
     * 完成按钮
     */
    private TextView complete;
    /**
     * 拒绝按钮
     */
    private TextView mModify;
    private LoadingView ldv;
    private TitleView title;
    /**
     * 住院安排的集合
     */
    List<HospitalArrangeBean> hospitalArrangeBeans = new ArrayList<>();
    @Override
    protected int getLayoutID() {
        return R.layout.activity_arrange_history;
    }

    @Override
    protected void initView() {
        // Called first because the lines after it dereference the view fields, and nothing else in
        // this class assigns them.
        ViewAttacher.attach(this);
        mHistoryArrangeAdapter = new HistoryArrangeAdapter(this,hospitalArrangeBeans);
        historyArrangeListView.setAdapter(mHistoryArrangeAdapter);
        complete.setOnClickListener(this);
        mModify.setOnClickListener(this);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                finish();
            }

            @Override
            public void onRightClick(int id) {

            }
        });
        // initData and refreshData are empty, so this call is the only load when the screen opens.
        getDoctorRemindList();
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void initData() {

    }
    /**
     * 获取住院安排列表
     */
    public void getDoctorRemindList() {
        // With no network it returns before the loading view appears, so the screen keeps what it
        // already shows.
        if (!checkNetWork())
            return;
        ldv.switchToLoading();
        APIService.getInstance().getDoctorRemindList(this,new HttpHandler() {
            @SuppressWarnings("static-access")
            @Override
            public void onEnd(String type, String msg, JSONObject jo) {
                super.onEnd(type, msg, jo);
                // Only code "000" is parsed and rendered. Other codes leave HospitalArrange and
                // the list untouched and post no message, though onFinish still switches back to
                // content.
                if ("000".equals(type)) {
                    JSONObject nextRemind = jo.optJSONObject("nextRemind");
                    if (nextRemind != null) {
                        if ("001".equals(nextRemind)) {
                            HospitalArrange=null;
                        }else {
                            String remindId = nextRemind.optString("remindId");
                            String content = nextRemind.optString("content");
                            String date = nextRemind.optString("date");
                            String stateName = nextRemind.optString("stateName");
                            String userId = nextRemind.optString("userId");
                            String stateId = nextRemind.optString("stateId");
                            // Patient id and name come from the logged-in user through
                            // UserManager, not from the response. The history entries built below
                            // set neither of these and no stateId.
                            HospitalArrange=new HospitalArrangeBean();
                            HospitalArrange.setContent(content);
                            HospitalArrange.setDate(date);
                            HospitalArrange.setRemindId(remindId);
                            HospitalArrange.setStateName(stateName);
                            HospitalArrange.setUserId(userId);
                            HospitalArrange.setPatientsId(UserManager.getInstance().getSaveID());
                            HospitalArrange.setStateId(stateId);
                            HospitalArrange.setPatientsName(UserManager.getInstance().getRealName());
                        }
                    } else {
                        HospitalArrange=null;
                    }

                    // The list is cleared only when "list" is present. If the key is missing, the
                    // previous entries stay and are drawn again.
                    JSONArray jsonArray = jo.optJSONArray("list");
                    if (jsonArray != null) {
                        hospitalArrangeBeans.clear();
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String remindId = jsonObject.optString("remindId");
                            String content = jsonObject.optString("content");
                            String date = jsonObject.optString("date");
                            String stateName = jsonObject.optString("stateName");
                            String userId = jsonObject.optString("userId");
                            HospitalArrangeBean hospitalArrangeBean=new HospitalArrangeBean();
                            hospitalArrangeBean.setContent(content);
                            hospitalArrangeBean.setDate(date);
                            hospitalArrangeBean.setRemindId(remindId);
                            hospitalArrangeBean.setStateName(stateName);
                            hospitalArrangeBean.setUserId(userId);
                            hospitalArrangeBeans.add(hospitalArrangeBean);
                        }

                    }
                    // Views are updated in handleMessage, not here. The handler reacts only to
                    // what == 1.
                    Message msg2 = handler.obtainMessage();
                    msg2.what=1;
                    handler.sendMessage(msg2);

                } else if ("100".equals(type)) {
                }
            }

            @Override
            public void onFinish() {
                // Runs after the response whatever its code, so the loading view never stays up
                // after a finished request.
                ldv.switchToContent();
            }
        });

    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){

                // A non-null latest arrangement fills the top section with its date, a fixed
                // admission reminder, its state name in brackets and its remark.
                if (HospitalArrange!=null) {
                    operations.setVisibility(View.VISIBLE);
                    remark.setVisibility(View.VISIBLE);
                    arrangeState.setVisibility(View.VISIBLE);
                    timeArrange.setVisibility(View.VISIBLE);
                    timeArrange.setText(HospitalArrange.getDate());
                    arrangeTip.setText("(提醒:入院时候记得去门诊挂普通号哦!)");
                    String stateName = HospitalArrange.getStateName();
                    // An empty state name hides the label, so no bare "()" is shown.
                    if (StringUtils.isEmpty(stateName)){
                        arrangeState.setVisibility(View.GONE);
                    }else {
                        arrangeState.setText("("+HospitalArrange.getStateName()+")");
                    }
                    remark.setText(HospitalArrange.getContent());

                    // stateId is compared as text against the codes onClick sends: "3" means
                    // accepted and "4" means refused. Example: the user taps complete, so "3" is
                    // sent; the reload returns stateId 3; the buttons hide and stateText reads
                    // "已经接受安排". Any other value shows the buttons again.
                    if ("3".equals(String.valueOf(HospitalArrange.getStateId()))) {
                        operation.setVisibility(View.GONE);
                        stateText.setText("已经接受安排");
                    }else if ("4".equals(String.valueOf(HospitalArrange.getStateId()))) {
                        operation.setVisibility(View.GONE);
                        stateText.setText("您已拒绝此次安排");
                    }else {
                        operation.setVisibility(View.VISIBLE);
                    }

                }else {
                    // With no latest arrangement, the detail views are hidden, and timeArrange and
                    // arrangeTip are reused for a message saying there is no arrangement.
                    operations.setVisibility(View.GONE);
                    remark.setVisibility(View.GONE);
                    arrangeState.setVisibility(View.GONE);
                    timeArrange.setText("暂无住院安排");
                    arrangeTip.setText("请与您的医生沟通为您安排住院");
                }

                // The history list and the empty image are exclusive: whichever applies is visible
                // and the other is gone.
                if (!hospitalArrangeBeans.isEmpty()) {
                    mHistoryArrangeAdapter.notifyDataSetChanged();
                    emptyImage.setVisibility(View.GONE);
                    historyArrangeListView.setVisibility(View.VISIBLE);
                }else {
                    emptyImage.setVisibility(View.VISIBLE);
                    historyArrangeListView.setVisibility(View.GONE);

                }
            }
        }
    };

    /**
     * 修改住院安排状态(接受,拒绝)的接口
     */
    @SuppressWarnings("static-access")
    public void updateOneRemind(final String operationIdm,final String changeState){
        // Without a loaded latest arrangement, a click sends nothing and shows no message.
        if (HospitalArrange!=null) {
            if (!checkNetWork())
                return;
            // Acts on the remindId of whatever arrangement was last loaded, so the buttons always
            // target the arrangement shown in the top section.
            APIService.getInstance().updateOneRemind(this,HospitalArrange.getRemindId(),operationIdm,changeState,new HttpHandler() {
                @Override
                public void onFailure(String type, String msg) {
                    super.onFailure(type, msg);

                }

                @Override
                public void onEnd(String type, String msg, JSONObject jo) {
                    super.onEnd(type, msg, jo);
                    if ("000".equals(type)){
                        ToastUtil.showMessage("操作成功");
                        // Reloading after success makes the top section pick up the new state,
                        // which hides the buttons for state 3 or 4.
                        getDoctorRemindList();

                    }else if ("100".equals(type)){
                    }
                }
            });
        }

    }
    @Override
    public void onClick(View v) {
        // Both buttons pass "1" as operationIdm. Only the target state differs: "3" to accept, "4"
        // to refuse.
        switch (v.getId()){
            case R.id.complete:
                updateOneRemind("1","3");
                break;
            case R.id.mModify:
                updateOneRemind("1","4");
                break;
        }
    }
}
