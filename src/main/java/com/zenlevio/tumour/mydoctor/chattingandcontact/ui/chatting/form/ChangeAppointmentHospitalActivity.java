/*
 * Changes the date of an existing reminder whose date, content and id arrive as DATA, CONTENT and
 * REMINDID extras from AppointmentHospitalActivity. The picker starts at that old date,
 * newDataString starts equal to it and then follows the picker, and the note can be edited. Submit
 * shows a toast when the date is unchanged; otherwise it packs name, both dates, note, remind id
 * and user ID into {"zy":{...}} JSON, sends it through the ChattingActivity instance and closes.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.AppointmentHospitalBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.view.TitleView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAppointmentHospitalActivity extends Activity implements View.OnClickListener {
 
	private TitleView title;
	private TextView timeText;
	private RelativeLayout timeRl;
	private LinearLayout lyDatePicker;
	private DatePicker datePicker;
	private Button sqSubmit;
	private EditText content;

	/**
	 * Extra keys; AppointmentHospitalActivity puts values under the same names.
	 */
	public static final String DATA = "data";
	public static final String CONTENT ="content";
	public static final String REMINDID ="remindId";
	
	private String remindId;		//id
    
	public String contentString;
	public String oldDataString;
	public String newDataString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_appointment_change);

		ViewAttacher.attach(this);

		initData();
	}

	private void initData() {
		// getExtras() must be non-null here, so the screen has to be started with these extras.
		contentString = getIntent().getExtras().getString(CONTENT);
		oldDataString = getIntent().getExtras().getString(DATA);
		remindId = getIntent().getExtras().getString(REMINDID);
		
		// Starting equal to the old date means submitting without touching the picker hits the
		// "unchanged" toast.
		newDataString = oldDataString;
		content.setText(contentString);
		sqSubmit.setOnClickListener(this);
		timeRl.setOnClickListener(this);
		
		int mYear,mMouth,mDay;   
		if(!StringUtils.isEmpty(oldDataString)){
			String[] date = oldDataString.split("-");
			mYear = Integer.valueOf(date[0]);
			mMouth = Integer.valueOf(date[1]) - 1;
			mDay = Integer.valueOf(date[2]);

		}else {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			mYear = c.get(Calendar.YEAR); // 获取当前年份
			mMouth = c.get(Calendar.MONTH);// 获取当前月份
			mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		}
		// This rewrites newDataString in padded form, so an old date stored as "Y-3-5" becomes
		// "Y-03-05" and counts as changed on submit.
		displayDateTimeStr(mYear, mMouth, mDay);
		datePicker.init(mYear, mMouth, mDay,
			new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
					displayDateTimeStr(year, monthOfYear, dayOfMonth);
			   }
		});
		title.setOnTitleClickListener(
				new TitleView.OnTitleClickListener() {
					
					@Override
					public void onRightClick(int arg0) {
					}
					
					@Override
					public void OnLeftClick(int arg0) {
						finish();
					}
				});
	}

	private void displayDateTimeStr(int year, int monthOfYear, int dayOfMonth) {
		String MouthStr = String.valueOf(monthOfYear + 1);
		if (Integer.valueOf(MouthStr) < 10) {
			MouthStr = "0" + MouthStr;
		}
		if(dayOfMonth < 10){
			newDataString = year + "-"+ MouthStr + "-"+"0"+"" + dayOfMonth;
		}else{
			newDataString = year + "-"+ MouthStr + "-"+"" + dayOfMonth;
		}
		timeText.setText(newDataString);
	}

	//解析聊天界面转过来的值
	public AppointmentHospitalBean jsonToFeedbacPainBean(String jsonString){
		AppointmentHospitalBean appointmentHospitalBean = null;
		if(StringUtils.isEmpty(jsonString)){
			return appointmentHospitalBean;
		}else{
			appointmentHospitalBean = new AppointmentHospitalBean();
		}
		try {
			JSONObject appointmentHospitalJsonObject = new JSONObject(jsonString);
			JSONObject hospitalObj = appointmentHospitalJsonObject.getJSONObject("zy");
			String name = hospitalObj.optString("xm");      //获取姓名
			String oldDate = hospitalObj.optString("ysj");    //获得原来时间
			String newDate = hospitalObj.optString("xsj");    //获得新时间
			String content = hospitalObj.optString("bc");    //获得内容
			String remindId = hospitalObj.optString("tx");   //获得id
			String userid = hospitalObj.optString("id");        //获取id
			
			
			appointmentHospitalBean.setName(name);
			appointmentHospitalBean.setNewData(newDate);
			appointmentHospitalBean.setOldData(oldDate);
			appointmentHospitalBean.setContent(content);
			appointmentHospitalBean.setRemindId(remindId);
			appointmentHospitalBean.setUserId(userid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appointmentHospitalBean;
	}
	/**
	 * Unlike the form built in AppointmentHospitalActivity, this one also writes the remind id
	 * under "tx", so the receiver can tell which reminder changed.
	 */
	public String josnToString(AppointmentHospitalBean appointmentHospitalBean){
		String jsonresult = ""; 

		JSONObject jsonobject=new JSONObject();   
		JSONObject jsonobjectchild=new JSONObject();  
		try {
			jsonobjectchild.put("xm",appointmentHospitalBean.getName());       // 姓名
			jsonobjectchild.put("ysj",appointmentHospitalBean.getOldData());		// 原时间
			jsonobjectchild.put("xsj",appointmentHospitalBean.getNewData());		// 新时间
			jsonobjectchild.put("bc",appointmentHospitalBean.getContent());			// 内容
			jsonobjectchild.put("tx",appointmentHospitalBean.getRemindId());			// id
			jsonobjectchild.put("id",appointmentHospitalBean.getUserId());        //id

			jsonobject.put("zy",jsonobjectchild);

			jsonresult = jsonobject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeRl:
			if (lyDatePicker.getVisibility() == View.VISIBLE)
				lyDatePicker.setVisibility(View.GONE);
			else
				lyDatePicker.setVisibility(View.VISIBLE);
			break;
		case R.id.sqSubmit:
			// Compares strings, so the check only passes when the picker text matches the original
			// exactly.
			if(oldDataString.equals(newDataString)){
				ToastUtil.showMessage("时间未更改");
			} else {
				AppointmentHospitalBean appointmentHospitalBean = new AppointmentHospitalBean();
				appointmentHospitalBean.setName(UserManager.getInstance().getRealName());
				appointmentHospitalBean.setNewData(newDataString);
				appointmentHospitalBean.setOldData(oldDataString);
				appointmentHospitalBean.setContent(content.getText().toString());
				appointmentHospitalBean.setRemindId(remindId);
				// Name and user ID come from the logged-in user; the remind id is the one received
				// in the extras.
				appointmentHospitalBean.setUserId(UserManager.getInstance().getSaveID());
				
				ChattingActivity chattingActivity = ChattingActivity.getInstance();

				// Sent with type 30 and a "30^" prefix, as for the original appointment form.
				String strJson = josnToString(appointmentHospitalBean);
				
				//传给ChattingActivity中(strJson)
				chattingActivity.handleSendTextMessage("表单消息",30,"30^"+ strJson);
				finish();
			}
			break;
		}
	}
}
