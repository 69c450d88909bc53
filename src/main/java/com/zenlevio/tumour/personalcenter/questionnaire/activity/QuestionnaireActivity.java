/*
 * Shows a survey in a WebView, building the page URL from intent extras and passing the app's
 * session to the page as a JSESSIONID cookie. initData chooses the view mode of the URL, and
 * initView needs that surveyUrl: it sets up the WebView, clears all cookies, sets the session
 * cookie and loads the page. HelloWebViewClient intercepts navigation. A custom-scheme URL
 * carrying a surveyReplyId marks a finished answer, which is either sent into the chat as a JSON
 * message or returned to the caller as the activity result, and then the screen closes. Any other
 * URL loads in the same WebView.
 */
package com.zenlevio.tumour.personalcenter.questionnaire.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.personalcenter.questionnaire.bean.QuestionnaireInfo;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.ypy.eventbus.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查问卷界面
 * 
 * @ClassName QuestionnaireActivity
 */
@SuppressLint("SetJavaScriptEnabled")
public class QuestionnaireActivity extends BaseActivity {

	private static final String TAG = "QuestionnaireActivity";

	private TitleView title;
	private LinearLayout webContainer;
	private ProgressBar progressBar;
	private WebView webview;
	/**
	 * Appended after the session value so the cookie is sent for every path of the host and is
	 * hidden from page scripts.
	 */
	private static final String COOKIE_PATH = "; Path=/; HttpOnly";

	private String surveyUrl;
	private String sessionCookie;
	private CookieManager cookieManager;
	private QuestionnaireInfo info;
	/** 是否是聊天跳转 */
	private boolean isChatInto = false;
	/**问卷编号*/
	private String surveyId;
	/**回答**/
	private String replyId;
	/**问卷状态**/
	private String surveyStatus;
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		info = (QuestionnaireInfo) intent
				.getSerializableExtra("QuestionnaireInfo");
		isChatInto = intent.getBooleanExtra("isChatInto", false);
		surveyId=intent.getStringExtra("surveyId");
		replyId=intent.getStringExtra("replyId");
		surveyStatus=intent.getStringExtra("surveyStatus");
		// A QuestionnaireInfo extra overrides the separate surveyId, replyId and surveyStatus
		// extras.
		if(info!=null){
			surveyId=info.getSurveyId();
			replyId=info.getReplyId();
			surveyStatus=info.getSurveyStatus();
		}
		// With no reply id the survey opens read-only (view_type=look); with one, status "1" shows
		// the existing answer and any other status opens the answer form.
		if(StringUtils.isEmpty(replyId)){
			surveyUrl = APIService.getNet() + "/sres/survey/issue/issue_phone.htm?"
					+ "view_type=look&surveyId=" + surveyId;
		}else{
			if("1".equals(surveyStatus)){
				//view_reply 查看回答；reply 写回答；如果已经回答了，就查看回答，否则就写回答
				surveyUrl = APIService.getNet()
						+ "/sres/survey/issue/issue_phone.htm?"
						+ "view_type=view_reply&surveyId="+surveyId+"&replyId="+replyId;
			}else{
				surveyUrl = APIService.getNet() + "/sres/survey/issue/issue_phone.htm?"
						+ "view_type=reply&surveyId="+surveyId+"&replyId="+replyId;
			}
		}
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_questionnaire;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// Created in code and added to fill webContainer; onDestroy removes it from that container
		// before destroying it.
		webview = new WebView(getApplicationContext());
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webContainer.addView(webview, lp);
		String titleStr="";
		 if(info!=null&&!StringUtils.isEmpty(info.getSurveyName())){
			 titleStr=info.getSurveyName();
		 }
		title.setTitleString(titleStr);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {

			}
		});
		
		progressBar.setMax(100);

		initWebViewSettings();
		// initSyncCookie wipes every stored cookie, so the session cookie below must be set after
		// it to survive.
		initSyncCookie();
		LogUtil.i(TAG, "hasSessionCookie==" + (sessionCookie != null) + "==surveyUrl=="
				+ surveyUrl);
		if (!StringUtils.isEmpty(surveyUrl)) {
			// Without a session id the page loads with no cookie at all, because every earlier
			// cookie was just removed.
			if (sessionCookie != null) {
				cookieManager.setCookie(surveyUrl, "JSESSIONID="
						+ sessionCookie + COOKIE_PATH);
				CookieSyncManager.getInstance().sync();
			}
			webview.loadUrl(surveyUrl);
		}
	}

	private void initSyncCookie() {
		sessionCookie = APIService.sessionid;
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clears every cookie in the app-wide CookieManager, not only those of the survey host.
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	private void initWebViewSettings() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
		webview.setWebViewClient(new HelloWebViewClient());

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 percent and otherwise tracks page progress against the
				// maximum of 100 set in initView.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {

					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "url==" + url);
			// URLs with the p2ta scheme are signals from the survey page rather than pages to
			// load; their query string is parsed into a map.
			if (url.startsWith("p2ta://") || url.startsWith("://p2ta.")) {
				Map<String, String> mapRequest = UrlUtil.URLRequest(url);
				LogUtil.e(TAG,
						"surveyReplyId=="
								+ mapRequest.get("surveyReplyId")
										);
				String replyId=mapRequest.get("surveyReplyId");
				// An empty surveyReplyId leaves the activity open and the page unchanged, because
				// the URL is consumed without being loaded.
				if(!StringUtils.isEmpty(replyId)){
					//提交成功
					if (isChatInto) {
						try {
							// Builds {"examine":{"fn":surveyId,"replyId":...,"fi":"1"}} and sends
							// it through ChattingActivity's instance as message type 143, marking
							// the survey as answered.
							JSONObject jsonObject=new JSONObject();
							JSONObject jsonObjectValue=new JSONObject();
							jsonObjectValue.put("fn", surveyId);
							jsonObjectValue.put("replyId", replyId);
							//0 带查看（未回答）
							//1 已回答（已完成）
							jsonObjectValue.put("fi", "1");
							jsonObject.put("examine", jsonObjectValue);
							ChattingActivity.getInstance().handleSendTextMessage(
									jsonObject.toString(),
									143, "");
							ToastUtil.showMessage("发送成功");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Intent intent=new Intent();
						// Stamps the current time in milliseconds on info and returns it to the
						// caller with the new reply id as RESULT_OK.
						info.setSendTime(String.valueOf(System.currentTimeMillis()));
						intent.putExtra("QuestionnaireInfo", info);
						intent.putExtra("replyId", replyId);
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
				}
			
			} else {
				String cookie = cookieManager.getCookie(url);
				LogUtil.i(TAG, "hasCookie==" + (cookie != null));
				// Every other URL loads in this WebView rather than an external browser; returning
				// true below marks each URL as handled here.
				view.loadUrl(url);
			}
			return true;
		}
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its container before destroy, and then the superclass
		// finishes teardown.
		EventBus.getDefault().unregister(this);
		webContainer.removeView(webview);
		webview.destroy();
		super.onDestroy();
	}
	/**
	 * Sets RESULT_OK only when the screen was opened from chat, then closes without a result
	 * intent.
	 */
	private void saveQues(){
		if (isChatInto) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
}
