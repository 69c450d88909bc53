/*
 * Sends a request to add the doctor whose number arrives in the "doctorNum" intent extra, with the
 * user's typed text as the message. Tapping the title's right button reads the input and calls
 * requestToAddDoctor. That method shows the dialog and sends the saved phone, the doctor number
 * and the text, and onEnd turns the reply's resultCode and relationStatus into a toast.
 */
package com.zenlevio.tumour.mydoctor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.TitleView;

import org.json.JSONObject;

public class AddDoctorAttachmentActivity extends BaseActivity {

	private String doctorNum;
	private String content;
	private EditText input;
	
	@Override
	protected int getLayoutID() {
		return R.layout.add_doctor_attachment;
	}

	@Override
	protected void initView() {
		doctorNum = getIntent().getStringExtra("doctorNum");
		TitleView title = (TitleView) findViewById(R.id.title);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void OnLeftClick(int id) {
				finish();
			}
			
			@Override
			public void onRightClick(int id) {
				content = input.getText().toString();
				requestToAddDoctor();
			}
		});
		
		// The listener reads input only when the button is tapped, so assigning input after
		// setting the listener still works.
		input = (EditText) findViewById(R.id.input);
	}

	private void requestToAddDoctor() {
		// With no doctorNum extra, a tap does nothing: no dialog, no request and no message.
		if(!TextUtils.isEmpty(doctorNum)){
			if(!NetWorkUtils.checkNetWork(true))
				return;
			
			showDialog();
			APIService.getInstance().requestAddDoctorPatient(getApplicationContext(), UserManager.getInstance().getSavePhone(), doctorNum, "0", "1", "1", "", content, new HttpHandler(){
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					
					// The dialog is hidden first, so every onEnd outcome clears it, including a
					// non-"000" code, which shows no message.
					hideDialog();
					if ("000".equals(code)){
						
						String resultCode = resultJo.optString("resultCode");
						String relationStatus = resultJo.optString("relationStatus");
						// Only resultCode "000" finishes the activity. With relationStatus "0" it
						// also broadcasts "com.zenlevio.tumour.docConfirm" before its toast, and
						// any other status gets a different toast.
						if ("000".equals(resultCode)){
							if ("0".equals(relationStatus)){
								Intent intent = new Intent();
								intent.setAction("com.zenlevio.tumour.docConfirm");
								MyApp.getInstance().sendBroadcast(intent);
								
								ToastUtil.showMessage("\u6dfb\u52a0\u6210\u529f");
							}else{
								ToastUtil.showMessage("\u8bf7\u6c42\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u7b49\u5f85\u5bf9\u65b9\u786e\u8ba4");
							}
							finish();
						}else if ("2000".equals(resultCode)){
							ToastUtil.showMessage("\u60a8\u6dfb\u52a0\u7684\u7528\u6237\u4e0d\u5b58\u5728");
						}else if ("2001".equals(resultCode)){
							ToastUtil.showMessage("\u4f60\u4eec\u5df2\u7ecf\u662f\u597d\u53cb\u4e86(2001)");
						}else if ("100".equals(resultCode)){
							ToastUtil.showMessage("\u767b\u9646\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
						}else if ("5001".equals(resultCode)){
							ToastUtil.showMessage("\u6dfb\u52a0\u5931\u8d25(5001)");
						}else if ("112032".equals(resultCode)){
							ToastUtil.showMessage("\u4f60\u4eec\u5df2\u7ecf\u662f\u597d\u53cb\u4e86(112032)");
						}else if ("2010".equals(resultCode)){
							ToastUtil.showMessage("\u60a8\u5df2\u7ecf\u53d1\u9001\u8fc7\u6dfb\u52a0\u8bf7\u6c42\uff0c\u7b49\u5f85\u533b\u751f\u786e\u8ba4\u4e2d..");
						}else if ("1001".equals(resultCode)){
							ToastUtil.showMessage("\u6dfb\u52a0\u5931\u8d25(1001)");
						}else{
							ToastUtil.showMessage("\u6dfb\u52a0\u5931\u8d25");
						}
					}
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					ToastUtil.showMessage("\u6dfb\u52a0\u5931\u8d25");
				}

				@Override
				public void onError() {
					super.onError();
					ToastUtil.showMessage("\u6dfb\u52a0\u5931\u8d25");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideDialog();
				}

				
			});
		}
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshData() {
		
	}
}
