/*
 * Lets the user pick a new hospital appointment date and sends it into the chat as a form message.
 * On creation it reads the isOperate flag and sends a reminder request; if the reply's result is
 * "success", it opens ChangeAppointmentHospitalActivity with the reply's date, content and
 * remindId and closes itself. It also fills the note and date fields from form JSON passed in the
 * intent bundle, using today's date when no original date was given. newDataString follows the
 * date picker, and submit either just closes (isOperate) or serializes the values and hands them
 * to the ChattingActivity instance.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.AppointmentHospitalBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.view.TitleView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentHospitalActivity extends Activity implements View.OnClickListener {
 
	private TitleView title;
	private TextView timeText;
	private RelativeLayout timeRl;
	private LinearLayout lyDatePicker;
	private DatePicker datePicker;
	private Button zySubmit;
	private TextView content;
    
	/**
	 * Read from the "voip" extra and sent with the reminder request.
	 */
	private String userVoip;
	private String contentString;
	
	/**
	 * Original date from the incoming form, expected as year-month-day separated by "-"; it seeds
	 * the picker and is sent back unchanged.
	 */
	public String oldDataString;
	/**
	 * Date shown in timeText; displayDateTimeStr rewrites it on every picker change, so it is the
	 * value submitted.
	 */
	public String newDataString;
	public String name;
	/**
	 * When true the submit button reads "关闭" and only closes the screen; it stays false if the
	 * intent has no extras.
	 */
	public boolean isOperate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_appointment);
       
		// initData and initView use the view fields, so this call stays before them.
		ViewAttacher.attach(this);

		initData();
		initView();
	}
	private void initView() {

		// Left title click closes the screen; right click does nothing.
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


	/**
	 * 初始化获取聊天传来的数据
	 */
	private String getDataFromForm(){
		// Returns "" when the intent or bundle is missing, but Bundle.getString yields null when
		// the key is absent, so callers must accept both.
		Intent intent = getIntent();
		String jsonMessageBody = "";
		if(intent!= null){
			Bundle  bundle = intent.getBundleExtra("appointmenthospitalintent");
			if(bundle != null){
				jsonMessageBody = bundle.getString("appointmenthospitalbundle"); //得到bundle中的值
			}
		}
		return jsonMessageBody;
	}
	
	//解析聊天界面转过来的值
	public AppointmentHospitalBean jsonToFeedbacPainBean(String jsonString){
		// Empty input gives null; if parsing fails, for example when the "zy" object is missing,
		// the bean is returned with no fields set because every setter runs after all reads
		// succeed.
		AppointmentHospitalBean appointmentHospitalBean = null;
		if(StringUtils.isEmpty(jsonString)){
			return appointmentHospitalBean;
		}else{
			appointmentHospitalBean = new AppointmentHospitalBean();
		}
		try {
			JSONObject appointmenhospitaltJsonObject = new JSONObject(jsonString);
			JSONObject appointmenhospitaltObj = appointmenhospitaltJsonObject.getJSONObject("zy");
			// optString gives "" for absent keys, so missing fields become empty strings rather
			// than errors.
			String name = appointmenhospitaltObj.optString("xm");         //获得姓名
			String oldData = appointmenhospitaltObj.optString("ysj");        //获得原时间
			String newData = appointmenhospitaltObj.optString("xsj");        //获得新时间
			String content = appointmenhospitaltObj.optString("bc");     //获得备注
			String remindid = appointmenhospitaltObj.optString("tx");
			String userid = appointmenhospitaltObj.optString("id");
			
			appointmentHospitalBean.setUserId(userid);
			appointmentHospitalBean.setName(name);
			appointmentHospitalBean.setOldData(oldData);
			appointmentHospitalBean.setNewData(newData);
			appointmentHospitalBean.setContent(content);
			appointmentHospitalBean.setRemindId(remindid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appointmentHospitalBean;
	}
	private void initData() {
		if ((getIntent() != null) && (getIntent().getExtras() != null)){
			isOperate = getIntent().getExtras().getBoolean("isOperate");
		}
		if (isOperate){
			zySubmit.setText("关闭");
		}else {
			zySubmit.setText("提交");
		}
		
		userVoip = getIntent().getStringExtra("voip");
		// The reply comes through the handler's onEnd; on success this screen is replaced, so the
		// set-up below only matters when there is no existing reminder.
		getDataFromNetWork();
		timeRl.setOnClickListener(this);
		zySubmit.setOnClickListener(this);
		
		//获取聊天界面get过来的值
		String jsonMessageBody = getDataFromForm();
		AppointmentHospitalBean appointmentHospitalBean = jsonToFeedbacPainBean(jsonMessageBody);
		if(appointmentHospitalBean != null){
			oldDataString = appointmentHospitalBean.getOldData();
			newDataString = appointmentHospitalBean.getNewData();
			contentString = appointmentHospitalBean.getContent();
			name = appointmentHospitalBean.getName();
			
			content.setText(contentString);
			timeText.setText(newDataString);
		}
		
		int mYear,mMouth,mDay;   
		// The date must have three numeric parts; the month is shifted to the picker's zero-based
		// index, so a month part of "03" becomes 2.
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
		// Only when the form supplied no new date is the text filled from the start date, so a
		// received new date stays on screen.
		if (StringUtils.isEmpty(newDataString)) {
			displayDateTimeStr(mYear, mMouth, mDay);
		}
		// The picker starts at the original date, not the new one; each change rewrites
		// newDataString through displayDateTimeStr.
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

	/**
	 * Turns the picker's zero-based month back to 1 to 12 and zero-pads month and day: year Y,
	 * month index 2, day 5 gives "Y-03-05"; month index 10, day 12 gives "Y-11-12".
	 */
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

	/**
	 * Builds {"zy":{...}} with name, both dates, content and user id; the remind id is not written
	 * here. On JSONException the result stays "", and JSONObject.put with a null value leaves that
	 * key out.
	 */
	public String josnToString(AppointmentHospitalBean appointmentHospitalBean){
		String jsonresult = ""; 

		JSONObject jsonobject=new JSONObject();   
		JSONObject jsonobjectchild=new JSONObject();  
		try {
			jsonobjectchild.put("xm",appointmentHospitalBean.getName());         	// 姓名
			jsonobjectchild.put("ysj",appointmentHospitalBean.getOldData());		// 原时间
			jsonobjectchild.put("xsj",appointmentHospitalBean.getNewData());		// 新时间
			jsonobjectchild.put("bc",appointmentHospitalBean.getContent());			// 内容
			jsonobjectchild.put("id",appointmentHospitalBean.getUserId());        //id

			jsonobject.put("zy",jsonobjectchild);

			jsonresult = jsonobject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}
 

	/**
	 * 从网络获取数据，主要是新时间的date，备注的content，id信息remindId
	 */
	private void getDataFromNetWork() {
		// Requests the reminder for the saved user ID and the chat partner's voip value.
		APIService.getInstance().requestRemind(AppointmentHospitalActivity.this,
				UserManager.getInstance().getSaveID(), userVoip, new HttpHandler() {
					@Override
					public void onEnd(String retcode, String retmsg,
							JSONObject resultJo) {
						super.onEnd(retcode, retmsg, resultJo);
						if ("success".equals(resultJo.opt("result"))) {
							String json = resultJo.optString("date");  
							String content = resultJo.optString("content"); 
							String remindId = resultJo.optString("remindId");  
							// Extra names match ChangeAppointmentHospitalActivity's DATA, CONTENT
							// and REMINDID keys.
							Intent intent = new Intent(AppointmentHospitalActivity.this, ChangeAppointmentHospitalActivity.class);
							intent.putExtra("data", json);
							intent.putExtra("content", content);
							intent.putExtra("remindId", remindId);
							startActivity(intent);
							// Closing here keeps back navigation from returning to this screen.
							finish();
						} else if ("fail".equals(resultJo.opt("result"))) {
						}
					}
					@Override
					public void onError() {
						super.onError();
					}
				});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeRl:
			// Each tap on the time row shows or hides the date picker panel.
			if (lyDatePicker.getVisibility() == View.VISIBLE)
				lyDatePicker.setVisibility(View.GONE);
			else
				lyDatePicker.setVisibility(View.VISIBLE);
			break;
		case R.id.zySubmit:
			if (isOperate){
			finish();
			}else {
				AppointmentHospitalBean appointmentHospitalBean = new AppointmentHospitalBean();
				// Name and user ID come from the logged-in user, not from the received form, while
				// both dates come from this screen's fields.
				appointmentHospitalBean.setName(UserManager.getInstance().getRealName());
				appointmentHospitalBean.setNewData(newDataString);
				appointmentHospitalBean.setOldData(oldDataString);
				appointmentHospitalBean.setContent(content.getText().toString());
				appointmentHospitalBean.setUserId(UserManager.getInstance().getSaveID());
				
				ChattingActivity chattingActivity = ChattingActivity.getInstance();

				// The JSON is sent with type 30 and a body prefixed by "30^", then the screen
				// closes.
				String strJson = josnToString(appointmentHospitalBean);
				
				//传给ChattingActivity中(strJson)
				chattingActivity.handleSendTextMessage("表单消息",30,"30^"+ strJson);
				finish();
			}
			break;

		}
	}
}
