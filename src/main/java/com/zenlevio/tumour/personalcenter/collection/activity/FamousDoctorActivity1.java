/*
 * Shows a web page in a WebView, sends the app's session id to it as a JSESSIONID cookie, and
 * links the page to native features. Custom-scheme links start a login, tel: links open the
 * dialer, weixinpay: links start a payment, and a JavaScript bridge opens an image viewer through
 * mHandler. When the page asks for a file, the chrome client stores the page's callback
 * (mUploadMessage for the single-Uri path, uploadMessage for onShowFileChooser) and shows a
 * take-photo or pick-image dialog. The answer comes back through onActivityResult or the
 * "com.zenlevio.tumour.photo" broadcast, and each path hands the stored callback a value or null
 * and then drops it. Login results arrive over EventBus and reload the last finished page with a
 * fresh cookie.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.activity.AlbumActivity;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.Bimp;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.ImageItem;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.User;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.FolderUtil;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.zenlevio.tumour.wxapi.WXPayManager;
import com.zenlevio.tumour.wxapi.WXPayManager.WXPayResultListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class FamousDoctorActivity1 extends BaseActivity implements OnClickListener, WXPayResultListener{
	// Request codes for onActivityResult: getImgFromCamera passes the literals 1 and 3, which
	// match FILECHOOSER_RESULTCODE and FILE_SELECT_CODE_TAKE_PHOTO, and the gallery picker on the
	// array path uses FILE_SELECT_CODE.
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int FILE_SELECT_CODE = 2;
	private static final int FILE_SELECT_CODE_TAKE_PHOTO = 3;
	private WebView webview;
	private LinearLayout webContainer;
	private TitleView title;
	private ProgressBar progressBar;

	// Set by getImgFromCamera before the camera starts; a non-empty value in onActivityResult
	// means the result is a capture into this file, and it is nulled once delivered.
	private String imgPath;
	// Last Uri from the gallery picker on the single-Uri path, saved as a file path in
	// onSaveInstanceState.
	private Uri intentResult;// 保存图片的uri
	private String titleStr;
	private String familyDoctorUrl;

	/** 保存web的回调的函数 */
	private ValueCallback<Uri> mUploadMessage;

	// Updated in onPageFinished, so it holds the last page that finished loading; refreshCurUrl
	// and the saved instance state reload it.
	private String lastUrl;

	private MyReceiver myReceiver;

	private CookieManager cookieManager;
	// Appended after the session id, so the cookie is sent for every path of the host and is not
	// readable by page scripts.
	public static final String COOKIE_PATH = "; Path=/; HttpOnly";
	private String sessionCookie;

	private AlertDialog mChoosePhotoAlertDialog;
	private View mChoosePhotoAlertDialogView;
	private LayoutInflater inflaters;
	// True when the request came through onShowFileChooser; it picks camera request code 3 over 1,
	// and the system picker over AlbumActivity.
	private boolean isAndroidL;
	private Uri[] imgPathListUri;
	// Set when a dialog option starts an external camera or picker, so the dismiss listener keeps
	// the pending callback instead of answering null.
	private boolean isTakePhoto;
	private ArrayList<String> imgPathLists = new ArrayList<String>();

	/**
	 * onShowFileChooser获取文件的回调
	 */
	private ValueCallback<Uri[]> uploadMessage;

	// EventBus registration here is paired with unregister in onDestroy.
	@Override
	protected void initData() {
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		// Both extras are read by initView, for the title and for the first page load.
		familyDoctorUrl = intent.getStringExtra("FAMOUSDOCTOR");
		titleStr = intent.getStringExtra("TITLE");
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.zenlevio.tumour.photo");
		myReceiver = new MyReceiver();
		// Receives album selections from AlbumActivity on the single-Uri path; unregistered in
		// onDestroy.
		registerReceiver(myReceiver, intentfilter);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_questionnaire;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		inflaters = LayoutInflater.from(this);
		// The WebView is built in code and added to webContainer, which is why onDestroy removes
		// it from the container before destroying it.
		webview = new WebView(this.getApplicationContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		webContainer.addView(webview, lp);

		title.setTitleString(titleStr);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int leftId) {
				FamousDoctorActivity1.this.finish();
			}

			@Override
			public void onRightClick(int leftId) {

			}
		});
		progressBar.setMax(100);

		// Order matters: initSyncCookie removes all cookies, so the JSESSIONID cookie below must
		// be set after it and before loadUrl.
		initWebViewSettings();
		initSyncCookie();
		LogUtil.i("FamousDoctorActivity", "surveyUrl==" + familyDoctorUrl);

		if (!StringUtils.isEmpty(familyDoctorUrl)) {
			// With no session id the page still loads, just without a session cookie.
			if (sessionCookie != null) {
				cookieManager.setCookie(familyDoctorUrl, "JSESSIONID="
						+ sessionCookie + COOKIE_PATH);
				CookieSyncManager.getInstance().sync();
			}
			webview.loadUrl(familyDoctorUrl);
		}
		// The chooser dialog must exist before the page asks for a file, since
		// showChoosePhotoAlertDialog uses it without a null check.
		initPhoneAlertDialog();

	}

	// Takes the current session id and clears every stored cookie, so from here on only the
	// JSESSIONID set by initView or refreshCurUrl is present.
	private void initSyncCookie() {
		sessionCookie = APIService.sessionid;
		CookieSyncManager.createInstance(this); // 创建一个cookie管理器
		cookieManager = CookieManager.getInstance(); // 获取默认的cookie管理器
		cookieManager.setAcceptCookie(true); // 设置接受cookie
		cookieManager.removeAllCookie(); // 移除所有cookie
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void refreshData() {

	}

	// Gets the album selection left in Bimp.tempSelectBitmap; only the first item is used, and an
	// empty list or zero-length file answers the single-Uri callback with null.
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zenlevio.tumour.photo")) {
				if (Bimp.tempSelectBitmap == null
						|| Bimp.tempSelectBitmap.isEmpty()) {
					clearValueCallback();
					return;
				}

				// isTakePhoto was set by onClick, so this dismiss keeps mUploadMessage pending
				// until it is answered below.
				hideChoosePhotoAlertDialog();
				ImageItem imageItem = Bimp.tempSelectBitmap.get(0);
				String imageItemPath = imageItem.getImagePath();
				File temp = new File(imageItemPath);
				// A missing file also reports length 0, so it is answered with null too.
				if (temp == null || temp.length() == 0) {
					clearValueCallback();
					return;
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(Uri.fromFile(temp));
					mUploadMessage = null;
				}
				// Emptied after delivery, so the next selection does not reuse this image.
				Bimp.tempSelectBitmap.clear();
			}

		}

	}

	// Runs after a login: it takes the new session id and sets the cookie only when lastUrl is on
	// the same host as familyDoctorUrl, so the id is not sent to other hosts; with no finished
	// page yet it does nothing.
	private void refreshCurUrl() {
		sessionCookie = APIService.sessionid;
		if (!StringUtils.isEmpty(lastUrl)) {
			if (sessionCookie != null && UrlUtil.isSameHost(lastUrl, familyDoctorUrl)) {
				cookieManager.setCookie(lastUrl, "JSESSIONID=" + sessionCookie
						+ COOKIE_PATH);
				CookieSyncManager.getInstance().sync();
			}
			webview.loadUrl(lastUrl);
		}
	}

	@SuppressWarnings("deprecation")
	private void initWebViewSettings() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setAllowFileAccess(true);// 允许访问文件
		webSettings.setJavaScriptEnabled(true);// 设置支持javaScript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);// 数据库缓存,默认false
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// The bridge is exposed to page scripts as "imgUrls" and gets mHandler, which is set at
		// field initialisation and so is non-null here; its handleMessage expects arg1 as the
		// start index and obj as a JSON string.
		webview.addJavascriptInterface(new MyJavaScriptInterface(FamousDoctorActivity1.this,
				mHandler), "imgUrls");
		webview.setWebViewClient(new HelloWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored as a path string through getRealFilePath, so a content Uri is turned into its
		// file path.
		if (intentResult != null) {
			outState.putString("intentResult",
					getRealFilePath(getApplicationContext(), intentResult));
		}

		outState.putString("lastUrl", lastUrl);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reloads the saved page; the webview check guards a restore that runs before initView has
		// built it.
		if (savedInstanceState.containsKey("lastUrl") && webview != null) {
			webview.loadUrl(savedInstanceState.getString("lastUrl"));
		}
	}

	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	// Only builds DCIM/tumorcamera as a File; the directory is not created here.
	public static File getImageFilePath() {
		File dirs = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dirs = new File(dirs.getAbsolutePath() + File.separator + "tumorcamera");

		return dirs;
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			LogUtil.d("ANDROID_LAB", "TITLE=" + title);
			// The page's own title replaces the TITLE extra shown at start.
			FamousDoctorActivity1.this.title.setTitleString(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is set GONE; only an INVISIBLE bar is turned back to VISIBLE, so
			// after a GONE the later values still update the bar without showing it.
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

		/**
		 * The one, two and three parameter openFileChooser overloads match the signatures older
		 * WebView versions call by name; each stores the single-Uri callback and clears isAndroidL
		 * so the dialog uses request code 1 or AlbumActivity.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			try {
				showChoosePhotoAlertDialog();
				isAndroidL = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void openFileChooser(ValueCallback uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			isAndroidL = false;
			try {
				showChoosePhotoAlertDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			try {
				showChoosePhotoAlertDialog();
				isAndroidL = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView mWebView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// A callback still pending from an earlier request is answered with null before the
			// new one replaces it; returning true tells WebView this activity will answer
			// filePathCallback.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			isAndroidL = true;
			uploadMessage = filePathCallback;
			showChoosePhotoAlertDialog();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	// Wraps one path into the Uri array the page's callback expects. A capture that was cancelled
	// leaves the empty file made by createNewFile, so length 0 answers null; otherwise the array
	// holds one file Uri.
	private void getUploadMessageUriArry(String imgPath) {
		if (imgPath == null) {
			return;
		}
		imgPathLists.clear();
		imgPathLists.add(imgPath);
		int size = imgPathLists.size();
		imgPathListUri = null;
		imgPathListUri = new Uri[size];
		for (int i = 0; i < size; i++) {
			String mImgPath = imgPathLists.get(i);
			File file = new File(mImgPath);
			if (file.length() == 0) {
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				return;
			}
			imgPathListUri[i] = Uri.fromFile(new File(mImgPath));

		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(imgPathListUri);
			uploadMessage = null;
		}

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("FamousDoctorActivity", "url==" + url);
			if (url.startsWith("p2ta://") || url.startsWith("://p2ta.")) {
				Map<String, String> map = UrlUtil.URLRequest(url);
				String replyId = map.get("patientLogIn");
				if (replyId != null) {
					if ("100".equals(replyId)) {
						login();
					}
				}
			} else if (url.startsWith("tel:")) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} else if (url.startsWith("weixinpay:")) {
				JSONObject jsonObject = UrlUtil.parseWeiXinPayArgs(url);
				if (jsonObject != null) {
					payByWeiXin(jsonObject);
				}
			} else {
				// Other links load in this same WebView; the cookie is only looked up for the log,
				// and returning true stops WebView from loading the URL a second time.
				String cookie = cookieManager.getCookie(url);
				LogUtil.i("FamousDoctorActivity", "hasCookie==" + (cookie != null));
				view.loadUrl(url);
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			lastUrl = url;
			super.onPageFinished(view, url);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// Acts only when the network check passes: with no saved token or id it opens LoginActivity,
	// otherwise it shows a progress dialog and starts an automatic login whose outcome arrives as
	// a string in onEventMainThread.
	private void login() {
		if (NetWorkUtils.checkNetWork(true)) {
			if (TextUtils.isEmpty(UserManager.getInstance().getSavedToken())
					|| TextUtils
							.isEmpty(UserManager.getInstance().getSaveID())) {
				toLogin();
			} else {
				showDialog();
				UserManager.getInstance().loginByPhoneAndKey();
			}
		}
	}

	// EventBus calls this on the main thread for String events: success hides the dialog and
	// reloads the page with the new session; an automatic login error opens the login screen; the
	// other three strings are ignored.
	public void onEventMainThread(String event) {
		if ("auto_login_success".equals(event)) {
			hideDialog();
			refreshCurUrl();
		} else if ("auto_login_error".equals(event)) {
			toLogin();
			hideDialog();
		} else if ("verify_code_login_err".equals(event)) {
		} else if ("password_login_err".equals(event)) {
		} else if ("wechat_login_err".equals(event)) {
		}
	}

	// Any non-null User posted on EventBus reloads the current page with the new session cookie.
	public void onEventMainThread(User user) {
		if (user != null) {
			refreshCurUrl();
		}
	}

	private void toLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its container before destroy(), and the receiver registered
		// in initData is removed.
		EventBus.getDefault().unregister(this);
		webContainer.removeView(webview);
		webview.destroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			if (webview.canGoBack()) {
				webview.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	/**
	 * 
	 * 拍照获取图片
	 * 
	 * 
	 */

	public void getImgFromCamera() {
		// Names the file from the current millis, e.g. time 12345 gives <image folder>/12345.jpg,
		// and creates it empty so the camera writes into it; a cancelled capture leaves a
		// zero-length file, which the result handlers treat as no image.
		long time = System.currentTimeMillis();
		imgPath = FolderUtil.getImageFolderPath() + "/"
				+ String.valueOf(time) + ".jpg";
		File file = new File(imgPath);

		try {
			file.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.fromFile(file);

		// 调用系统的拍照功能
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		if (isAndroidL) {
			startActivityForResult(openCameraIntent, 3);
		} else {
			startActivityForResult(openCameraIntent, 1);
		}

	}

	// Built once and reused. The dismiss listener tells a picker launch (isTakePhoto true: reset
	// the flag, keep the callbacks) from a plain dismiss (answer both callbacks with null); back
	// or an outside touch is routed to the cancel button path.
	private void initPhoneAlertDialog() {
		mChoosePhotoAlertDialog = new AlertDialog.Builder(this)
				.create();
		mChoosePhotoAlertDialog.setCanceledOnTouchOutside(true);
		mChoosePhotoAlertDialogView = inflaters.inflate(
				R.layout.common_select_img, null);
		LinearLayout takePhoto = (LinearLayout) mChoosePhotoAlertDialogView
				.findViewById(R.id.take_photo);
		LinearLayout selectImg = (LinearLayout) mChoosePhotoAlertDialogView
				.findViewById(R.id.select_img);
		final LinearLayout cancel = (LinearLayout) mChoosePhotoAlertDialogView
				.findViewById(R.id.cancel);
		takePhoto.setOnClickListener(this);
		selectImg.setOnClickListener(this);
		cancel.setOnClickListener(this);

		mChoosePhotoAlertDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (isTakePhoto) {
							isTakePhoto = false;
						} else {
							if (uploadMessage != null) {
								uploadMessage.onReceiveValue(null);
								uploadMessage = null;
							}
							clearValueCallback();
						}
					}
				});

		mChoosePhotoAlertDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onClick(cancel);
					}
				});

	}

	// Builds a ViewImageInfo for each entry of the JSON array and opens the image viewer at arg1;
	// e.g. '[{"imgUrl":"a","imgSize":10}]' with arg1 0 opens one image. Invalid JSON is only
	// logged.
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int index = msg.arg1;
			String imgUrls = (String) msg.obj;
			try {
				JSONArray array = new JSONArray(imgUrls);
				if (array != null) {
					ArrayList<ViewImageInfo> mViews = new ArrayList<ViewImageInfo>();
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = array.getJSONObject(i);
						String imgUrl = object.optString("imgUrl");
						int imgSize = object.optInt("imgSize");
						ViewImageInfo imageInfo = new ViewImageInfo(null, imgUrl,
								false);
						imageInfo.setImageSize(imgSize);
						mViews.add(imageInfo);
					}
					CCPAppManager.startChattingImageViewAction(FamousDoctorActivity1.this,
							index, mViews, false, -1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	// The content view and window layout are applied after show(), once the dialog window exists;
	// width is 80% of the screen, e.g. 1080 px gives 864 px.
	private void showChoosePhotoAlertDialog() {
		if (!mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.show();
			mChoosePhotoAlertDialog.getWindow().setContentView(
					mChoosePhotoAlertDialogView);

			// 获取Dialog布局
			Window dialogWindow = mChoosePhotoAlertDialog.getWindow();
			// 获取Dialog布局参数
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 获取屏幕尺寸
			DisplayMetrics d = getResources().getDisplayMetrics();
			// 设置横向宽度[占屏幕0.8宽度]
			lp.width = (int) (d.widthPixels * 0.8);
			// 设置自适应
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// 设置居中
			lp.gravity = Gravity.CENTER;
			// 设置窗口动画效果
			lp.windowAnimations = R.style.popup_window_anim;

			// 提交修改并显示
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(null);
		}
	}

	private void hideChoosePhotoAlertDialog() {
		if (mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.dismiss();
		}
	}

	// Camera and gallery options leave the dialog open and set isTakePhoto; onActivityResult or
	// the album broadcast hides it. Cancel answers both callbacks with null.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			getImgFromCamera();
			isTakePhoto = true;
			break;
		case R.id.select_img:
			if (isAndroidL) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, FILE_SELECT_CODE);
			} else {
				Intent intent = new Intent(this, AlbumActivity.class);
				// 相册选择，此处为单选
				MyApp.num = 1;
				startActivity(intent);
			}
			isTakePhoto = true;
			break;
		case R.id.cancel:
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			clearValueCallback();
			hideChoosePhotoAlertDialog();
			break;
		default:
			break;
		}
	}

	// Answers only the single-Uri callback; the array callback is handled separately wherever it
	// is pending.
	private void clearValueCallback() {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Camera result on the array path: resultCode is not checked; an empty capture file
		// answers null through getUploadMessageUriArry.
		if (requestCode == FILE_SELECT_CODE_TAKE_PHOTO) {
			if (uploadMessage == null)
				return;
			getUploadMessageUriArry(imgPath);
			imgPath = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null)
				return;
			// A non-empty imgPath marks a camera capture on the single-Uri path; otherwise the
			// result is treated as a gallery pick.
			if (!StringUtils.isEmpty(imgPath)) {
				File file = new File(imgPath);
				if (file.length() == 0) {
					return;
				}
				mUploadMessage.onReceiveValue(Uri.fromFile(new File(imgPath)));
				imgPath = null;
				mUploadMessage = null;
			} else {
				// Only RESULT_OK with a non-null intent gives a Uri; anything else answers the
				// page with null.
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
						: intent.getData();
				result = ImageUtil.getImageUri(this, result);
				intentResult = result;
				if (result != null) {
					mUploadMessage.onReceiveValue(result);
				} else {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
			}

		} else if (requestCode == FILE_SELECT_CODE) {
			if (uploadMessage == null)
				return;
			// parseResult turns the picker result into a Uri array, or null when the pick was
			// cancelled.
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams
					.parseResult(resultCode, intent));
			uploadMessage = null;
		}
		// Reached after every delivery that does not return early, closing the chooser dialog that
		// onClick left open.
		hideChoosePhotoAlertDialog();
	}

	@Override
	@JavascriptInterface
	public void onWXResult(int flagFromWhere, BaseResp resp) {
		if(webview != null) {
			webview.loadUrl("javascript:appPayResult()");
		}
	}

	private void payByWeiXin(JSONObject payArgs) {
		// Flag 0 is the flagFromWhere value that comes back to onWXResult, which ignores it.
		WXPayManager.getInstance().payFromJS(FamousDoctorActivity1.this, 0, payArgs);
	}
}
