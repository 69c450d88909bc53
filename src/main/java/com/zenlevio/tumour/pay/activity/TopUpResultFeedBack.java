/*
 * Shows whether a top-up succeeded or failed, based on the boolean "flag" extra of the launching
 * intent, and styles the status icon, status text and the single action button to match. On
 * success the button calls PublicPayWay.removeActivity(); on failure it opens TopUpActivity again.
 * Either way the button then closes this screen, and the title's left button only closes it.
 */
package com.zenlevio.tumour.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.PublicPayWay;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

public class TopUpResultFeedBack extends BaseActivity {

	private TitleView title;
	private ImageView stateImage;
	private TextView state;
	private Button chongzhi;
	private boolean falg;

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_result_feedback;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// Registers this screen in PublicPayWay's shared activity list, the same helper whose
		// removeActivity is called on the success path below.
		PublicPayWay.activityList.add(this);
		// A missing extra defaults to false, so the screen shows the failure look ("top-up
		// failed") and the retry action.
		falg = getIntent().getBooleanExtra("flag", false);
		if (falg) {
			chongzhi.setText("去咨询");
			chongzhi.setTextColor(getResources().getColor(R.color.white));
			state.setText("充值成功");
			state.setTextColor(getResources().getColor(R.color.login_main_theme));
			stateImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_success));
			chongzhi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_bottom_green));
		} else {
			chongzhi.setText("重新充值");
			chongzhi.setTextColor(getResources().getColor(R.color.white));
			state.setText("充值失败");
			state.setTextColor(getResources().getColor(R.color.charge_text_red));
			stateImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_fault));
			chongzhi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.red));
		}
		// 标题栏的设置
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int imvID) {
				finish();
			}

			@Override
			public void onRightClick(int btnID) {

			}

		});

		chongzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(falg){
					PublicPayWay.removeActivity();
					//去询问
				}else{
					// 充值
					Intent intent = new Intent(TopUpResultFeedBack.this,TopUpActivity.class);
					startActivity(intent);
				}
				// This runs after either branch, so this screen leaves the back stack and pressing
				// Back from TopUpActivity does not return to it.
				finish();
				
			}
		});
	}

	@Override
	protected void refreshData() {
		
	}
}
