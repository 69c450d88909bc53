/*
 * Shows one doctor's profile with a single action button, and the "isDelect" extra decides what it
 * does. When true, the button opens a chat with the contact passed in the intent; when false, it
 * forwards to AddDoctorAttachmentActivity. initData reads the extras, initView sizes the avatar
 * and wires the clicks, and refreshData fills the views. In add mode, refreshData also parses the
 * "resultJo" JSON text into a fresh contact, hands it to DoctorContactSqlManager, and posts a
 * message to the handler so that refrshUi redraws with the parsed values.
 */
package com.zenlevio.tumour.mydoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSearchResultsActivity extends BaseActivity {
    private TitleView title;
    private ImageView ivHead;
    private TextView doctorNames;
    private TextView hospitalName;
    private TextView department;
    private TextView goodAt;
    private TextView docTitle;
    private Button delAndAddDcotor;
    /**
     * Set from the intent's "contacts" extra, then replaced by parseDoctorInfo in add mode;
     * refrshUi and the chat branch read whichever object is current.
     */
    private ECContacts contact;
    /**
     * Selects the mode: true means chat with an existing contact, false means add the doctor.
     */
    private boolean isDelect;
    /**
     * Only parseDoctorInfo assigns this, so it stays null unless resultJo was parsed, and the add
     * branch then puts a null extra.
     */
    private String doctorNum;
    private String resultJo;

    @Override
    protected void initData() {
        isDelect = getIntent().getExtras().getBoolean("isDelect");
        contact = (ECContacts) getIntent().getExtras().getParcelable("contacts");
        resultJo = getIntent().getStringExtra("resultJo");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_doctor_earch_results;
    }

    @Override
    protected void initView() {
        // The view fields are used right after this call, and no other code in this class assigns
        // them.
        ViewAttacher.attach(this);
        // The drawable is decoded only to read its pixel height, and the avatar view becomes a
        // square of that size: a decoded height of 144 gives a 144 by 144 view. The bitmap is
        // recycled since nothing else holds it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ys_head_96);
        int avatarHeight = bitmap.getHeight();
        ViewGroup.LayoutParams lp = ivHead.getLayoutParams();
        lp.height = avatarHeight;
        lp.width = avatarHeight;
        ivHead.setLayoutParams(lp);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int which) {
                finish();
            }

            @Override
            public void onRightClick(int which) {
            }
        });


        delAndAddDcotor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns before any intent is built when BaseActivity reports the click as
                // blocked.
                if (isClickBlocked()) return;
                if (!isDelect) { //添加医生
                    Intent intent = new Intent(DoctorSearchResultsActivity.this, AddDoctorAttachmentActivity.class);
                    intent.putExtra("doctorNum", doctorNum);
                    startActivity(intent);
                    MobclickAgent.onEvent(DoctorSearchResultsActivity.this, "doctor_add_add");
                    finish();
                } else {
                    Intent intent = new Intent(DoctorSearchResultsActivity.this, ChattingActivity.class);
                    // Uses the contact from the intent or from parseDoctorInfo, so this branch
                    // needs contact to be non-null.
                    intent.putExtra("recipients", contact.getContactid());
                    intent.putExtra("contact_user", contact.getNickname());
                    startActivity(intent);

                    MobclickAgent.onEvent(DoctorSearchResultsActivity.this, "doctor_detail_chat");
                    finish();
                }
            }
        });

    }

    @Override
    protected void refreshData() {
        // In chat mode this is the only fill of the views. In add mode it first shows the intent's
        // contact, if any, before the parsed one replaces it.
        if (contact != null) {
            refrshUi();
        }

        if (isDelect) {
            delAndAddDcotor.setText("图文咨询");
        } else {
            delAndAddDcotor.setText("添加医生");

            // Malformed JSON is only logged, which leaves the views as they were and doctorNum
            // null.
            if (!StringUtils.isEmpty(resultJo)) {
                try {
                    JSONObject jsonObject = new JSONObject(resultJo);
                    parseDoctorInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void refrshUi() {
        doctorNames.setText(contact.getNickname());
        hospitalName.setText(contact.getHospitalName());
        department.setText(contact.getDepartmentName());
        goodAt.setText(contact.getGoodAtField());
        docTitle.setText(contact.getTitlenName());
        // The avatar loads only when a head URL is present; otherwise the view keeps its current
        // image.
        if (!StringUtils.isEmpty(contact.getHeadurl())) {
            String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, contact.getHeadurl());
            ImageLoader.getInstance().displayImage(imageUrl, ivHead,
                    ImageLoaderConfig.opDocttorHeadImg96);
        }
    }

    /**
     * 功能：解析返回的数据
     *
     * @param resultJo 返回的json数据
     */
    private void parseDoctorInfo(JSONObject resultJo) {
        // optString returns an empty string for a missing key, so each value below is at worst
        // empty, never null.
        String headimg = resultJo.optString("headimg");
        String doctorID = resultJo.optString("doctorId");
        String doctorName = resultJo.optString("doctorName");
        String hospital = resultJo.optString("hospital");
        // The locals department and title shadow the view fields of the same names, so inside this
        // method they are the JSON strings.
        String department = resultJo.optString("department");
        String title = resultJo.optString("title");
        String workTime = resultJo.optString("workTime");
        String skill = resultJo.optString("skill");
        String doctorNum = resultJo.optString("doctorNum");
        String phone = resultJo.optString("doctorTel");
        String voip = resultJo.optString("voipAccount");
        String deleteFlag = resultJo.optString("deleteFlag");
        String updateTime = resultJo.optString("updateTime");
        // An empty updateTime leaves time at 0; otherwise DateUtil converts the text to a long.
        long time = 0;
        if (!StringUtils.isEmpty(updateTime)) {
            time = DateUtil.getLongTime(updateTime);
        }
        // Needed because the local doctorNum shadows the field, and the add button reads the
        // field.
        this.doctorNum = doctorNum;
        contact = new ECContacts(voip);
        contact.setDepartmentName(department);
        contact.setTitlenName(title);
        contact.setGoodAtField(skill);
        contact.setHospitalName(hospital);
        contact.setHeadurl(headimg);
        contact.setWorkTime(workTime);
        contact.setUserId(UserManager.getInstance().getSaveID());
        contact.setNickname(doctorName);
        contact.setDoctorNum(doctorNum);
        contact.setPhone(phone);
        contact.setUpdateTime(time);
        contact.setDoctorid(doctorID);
        // The redraw is queued rather than called directly. The handler uses the looper of the
        // thread that built the activity, so on that thread refrshUi runs only after this method,
        // including updatecontact, has returned.
        Message Msg = handler.obtainMessage();
        Msg.what = 1;
        handler.sendMessage(Msg);

        DoctorContactSqlManager.updatecontact(contact);
    }

    /**
     * Only what == 1 triggers a redraw; other messages fall through the switch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refrshUi();
                    break;
            }
        }
    };
}
