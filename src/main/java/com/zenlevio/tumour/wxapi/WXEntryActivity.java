/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the API from WXUtil, which
 * calls onResp. onResp turns the error code into a toast message and, for a successful auth
 * response, logs in with the returned code; then the activity finishes. It stays in
 * PublicWay.activityList from onCreate until onDestroy.
 */
package com.zenlevio.tumour.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.PublicWay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
        PublicWay.activityList.add(this);
		WXUtil.getInstance().getApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 检测从微信返回的resp
	 */
	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		// ERR_OK with a response that is neither an auth nor a share response leaves result empty,
		// so the toast shows only errStr or nothing.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM:
				result = "发送返回";
				break;
			case BaseResp.ErrCode.ERR_OK:
				if(resp instanceof SendAuth.Resp) {
					String code = ((SendAuth.Resp) resp).code;
					// The one-time auth code is passed to UserManager, which performs the login.
					UserManager.getInstance().loginByWechatCode(code);
					result = "微信登录鉴权成功";
				} else if(resp instanceof SendMessageToWX.Resp){
					result = "成功分享到微信";
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "发送被拒绝";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "发送取消";
				break;

			default:
				result = "发送返回";
				break;
		}
        // A non-empty errStr is appended after " : ", so a cancel with reason "x" shows "发送取消 :
        // x".
        if(!TextUtils.isEmpty(resp.errStr))
		    result += " : " + resp.errStr;
		ToastUtil.showMessage(result);
		finish();
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}
}
