/*
 * Shows a doctor workgroup's name and member grid, and lets the user open a group chat for it.
 * initData reads the group id and button visibility from the intent; refreshData asks the server
 * for the group, and pareseInfo turns the reply into member beans that reach the grid adapter
 * through the Handler as a message with what = 1. The button asks the server to create a chat
 * group, stores the returned group with DoctorWorkgroupsSqlManager, then opens ChattingActivity
 * and closes this screen. groupId is shared state: it starts from the intent and is overwritten by
 * the server reply, so any later chat request uses the server's value.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.GroupMemberSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.adapter.GroupGridViewAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupMembersBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.view.MyGridView;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.CommonUtils;
import com.zenlevio.tumour.view.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity {
    private String groupId;
    private TitleView title;
    protected Button delGroup;
    private MyGridView gv;
    private GroupGridViewAdapter gridViewAdapter;
    /**
     * Defaults to true, so the button is hidden only when the intent explicitly carries isShowbtn
     * = false.
     */
    private boolean isShowbtn = true;
 
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent.hasExtra("groupId")){
            groupId = intent.getStringExtra("groupId");
        }
        if(intent.hasExtra("rlGroupId")){
            String rlGroupId = intent.getStringExtra("rlGroupId");
        }
        if(intent.hasExtra("isShowbtn")){
            isShowbtn = intent.getBooleanExtra("isShowbtn", true);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initView() {
        title = (TitleView) findViewById(R.id.title);
        delGroup = (Button) findViewById(R.id.delGroup);
        gv = (MyGridView) findViewById(R.id.gv);
        // Turns off the over-scroll glow and bounce on the member grid.
        gv.setOverScrollMode(MyGridView.OVER_SCROLL_NEVER);
        gridViewAdapter = new GroupGridViewAdapter(this);
        gv.setAdapter(gridViewAdapter);
        if(!isShowbtn){
            delGroup.setVisibility(View.GONE);
        }
        delGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent and the analytics event logged only when isFastDoubleClick
                // returns false.
                if(!CommonUtils.isFastDoubleClick()){
                    reqChatgroupCreate();
                    MobclickAgent.onEvent(GroupDetailActivity.this, "doctor_detail_gchat");
                }
            }
        });
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();
            }
            @Override
            public void onRightClick(int index) {
            }
        });
    }

    @Override
    protected void refreshData() {
        reqGroupInfo();
    }
    
    /**
     * Created on the activity's thread, so handleMessage runs there and may touch the adapter; the
     * worker thread in getDataFromDB and pareseInfo both hand member lists over through it. Only
     * what = 1 is handled, and its obj must be a List<GroupMembersBean>.
     */
    private Handler handle = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                @SuppressWarnings("unchecked")
                List<GroupMembersBean> groupMembers = (List<GroupMembersBean>) msg.obj;
                // An empty list is ignored, so a group reply with no doctors leaves whatever
                // members the grid already shows.
                if(!groupMembers.isEmpty()){
                    gridViewAdapter.setGroupMembers(groupMembers);
                }
                break;
            default:
                break;
            }
        };
    };
    
    private void getDataFromDB(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GroupMembersBean> groupMembers = GroupMemberSqlManager.getGroupMembers(groupId);
                // A null or empty result from the database sends no message, leaving the grid
                // unchanged.
                if(groupMembers != null && !groupMembers.isEmpty()){
                    Message msg = handle.obtainMessage();
                    msg.what = 1;
                    msg.obj = groupMembers;
                    handle.sendMessage(msg);
                }
            }
        }).start();
    }
    
    private void reqGroupInfo() {
        // With no network nothing happens: no dialog is shown and no request is made.
        if(checkNetWork()){
            this.showDialog();
            APIService.getInstance().reqGroupInfo(this, groupId, new HttpHandler() {
    
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Only code "000" is parsed; any other code just closes the dialog without a
                    // message to the user.
                    if("000".equals(code)){
                        pareseInfo(resultJo);
                    }
                    hideDialog();
                }
                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    ToastUtil.showMessage("获取工作组详情失败" + code);
                    hideDialog();
                }
            });
        }
    }
    protected void pareseInfo(JSONObject resultJo) {
        try {
            title.setTitleString(resultJo.optString("groupName"));
            JSONArray jsonArray = resultJo.optJSONArray("doctorList");
            // From here on groupId is the server's value; each member's belong field and any later
            // chat request use it.
            groupId = resultJo.optString("groupId");
            List<GroupMembersBean> groupMembers = new ArrayList<GroupMembersBean>();
            // A missing doctorList makes jsonArray null, and it is then treated as an empty
            // member list.
            for(int i =0 ;jsonArray != null && i<jsonArray.length();i++){
                // getJSONObject throws if an element is not an object; the catch below then drops
                // the whole list, so no message is sent, although the title has already been set.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GroupMembersBean info = new GroupMembersBean();
                info.setTel(jsonObject.optString("doctorTel"));
                String doctorId = jsonObject.optString("doctorId");
                info.setDoctorId(doctorId);
                info.setHeadImage(jsonObject.optString("headImg"));
                info.setDisplayName(jsonObject.optString("doctorName"));
                info.setBelong(groupId);
                groupMembers.add(info);
            }
            // Sent through the handler even when already on the main thread, so every member
            // update goes through the same handleMessage path.
            Message msg = handle.obtainMessage();
            msg.what = 1;
            msg.obj = groupMembers;
            handle.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void reqChatgroupCreate() {
        if(checkNetWork()){
            this.showDialog();
            APIService.getInstance().reqChatgroupCreate(this,groupId, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // The dialog is hidden before the code is checked; a non-"000" code leaves the
                    // user on this screen with no message.
                    hideDialog();
                    if("000".equals(code)){
                        GroupsBean group = new GroupsBean();
                        String groupName = resultJo.optString("groupName");
                        String rlgroupId = resultJo.optString("rlGroupId");
                        String groupsChatId = resultJo.optString("groupsChatId");
                        // The stored group's id is the rlGroupId from the reply, while the
                        // server's workgroup id is kept separately in groupIdSer.
                        group.setGroupId(rlgroupId);
                        group.setPatientsid(UserManager.getInstance().getSaveID());
                        group.setName(groupName);
                        group.setDeleteFlag("0");
                        group.setIsChattingGroup("0");
                        group.setGroupIdSer(groupId);
                        group.setGroupsChatId(groupsChatId);
                        // The group is saved locally before ChattingActivity starts.
                        DoctorWorkgroupsSqlManager.insertGroup(group);
                        Intent intent = new Intent(GroupDetailActivity.this,ChattingActivity.class);
                        intent.putExtra("recipients",rlgroupId);
                        intent.putExtra("contact_user", groupName);
                        intent.putExtra("group_chat_id", groupsChatId);
                        intent.putExtra("group_id_ser", groupId);
                        startActivity(intent);
                        // Finishing means Back from the chat skips this detail screen.
                        finish();
                    }
                }
                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    ToastUtil.showMessage("会话创建失败" + code);
                    hideDialog();
                }
            });
        }
    }
}
