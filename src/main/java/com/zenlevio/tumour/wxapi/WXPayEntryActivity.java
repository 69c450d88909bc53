/*
 * Shows the payment result layout and receives WeChat pay callbacks. initView binds the views,
 * creates the WeChat API and lets it process the launch intent, which calls onResp. Later intents
 * arrive through onNewIntent and are processed the same way. Pay responses are logged, forwarded
 * to WXPayManager, and then close the activity, as does the title's left button.
 */
package com.zenlevio.tumour.wxapi;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.PublicPayWay;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	private IWXAPI api;
	private TitleView title;
	private Button chongzhi;
	private ImageView stateImage;
	private TextView state;

	@Override
	protected void initData() {
		// Adds this activity to the shared payment activity list.
		PublicPayWay.activityList.add(this);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_result_feedback;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// The API is created here, so onNewIntent depends on initView having already run.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int position) {
				finish();
			}

			@Override
			public void onRightClick(int position) {

			}
		});
	}



	@Override
	protected void refreshData() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the launch
		// intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * Responses of any other type are ignored and the activity stays open.
	 */
	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay command type
		if (resp.getType() == 5) {
			LogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);
            WXPayManager.getInstance().onWXPayResult(resp);
			finish();
		}
	}
}
