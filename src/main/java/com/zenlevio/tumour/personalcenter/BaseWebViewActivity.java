/*
 * Hosts a WebView that carries the app's session cookie, turns special page links into native
 * actions (close, login, payment, dialing, maps, mail, SMS) and lets pages upload one photo from
 * the camera or a gallery. Subclasses create the view in initWebView and attach listeners in
 * setWebViewListener, then initView applies settings, clears cookies and loads loadUrl. Upload
 * requests share one choose-photo dialog, and the result goes to one of two pending callbacks:
 * mUploadMessage (single Uri, openFileChooser) or uploadMessage (Uri array, onShowFileChooser),
 * with isAndroidL recording which one is waiting. Login events from EventBus reload lastUrl, the
 * last page that finished loading.
 */
package com.zenlevio.tumour.personalcenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.zenlevio.tumour.personalcenter.collection.activity.ImageUtil;
import com.zenlevio.tumour.personalcenter.collection.activity.MyJavaScriptInterface;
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
import com.zenlevio.tumour.wxapi.WXPayManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link routing and upload handling below run only once a subclass installs CusWebViewClient
 * and CusWebChromeClient on mWebview; this class never installs them itself.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseWebViewActivity extends BaseActivity implements
		WXPayManager.WXPayResultListener, View.OnClickListener {

	/**
	 * Camera request code for the Uri-array path; its result is wrapped by
	 * getUploadMessageUriArry.
	 */
	private static final int FILE_SELECT_CODE_TAKE_PHOTO = 3;

	private static final String TAG = BaseWebViewActivity.class.getSimpleName();

	/**
	 * Reused scratch list: getUploadMessageUriArry clears it and adds one path per call, so it
	 * never holds more than one entry.
	 */
	private ArrayList<String> imgPathLists = new ArrayList<String>();

	/**
	 * Every branch that answers this callback nulls it right after, so later dismiss or clear
	 * steps skip it instead of answering twice.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Subclasses fill loadUrl before initView runs; onPageFinished overwrites lastUrl, which is
	 * saved with the instance state and reloaded after login.
	 */
	protected WebView mWebview;
	/** 保存webview最后加载的url */
	protected String loadUrl, lastUrl;
	/** 登录成功后是否刷新最后加载的url */
	protected boolean isRefreshLogin = true;

	/**
	 * Appended to the JSESSIONID value so the cookie covers every path on the host.
	 */
	private static final String COOKIE_PATH = "; Path=/; HttpOnly";
	private static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Gallery request code on the Uri-array path; FileChooserParams.parseResult turns its result
	 * into the Uri array.
	 */
	private static final int FILE_SELECT_CODE = 2;

	/**
	 * Bound to the thread that builds the activity, and handed to MyJavaScriptInterface, so page
	 * requests are handled on that thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// obj is a JSON array of {imgUrl, imgSize} and arg1 is the start index. For example
			// [{"imgUrl":"a.jpg","imgSize":100},{"imgUrl":"b.jpg","imgSize":200}] with arg1 1
			// opens the viewer on b.jpg; a missing key gives "" or 0.
			case 1040:
				int imgPosition = msg.arg1;
				String imgUrls = (String) msg.obj;
				JSONArray imgArray;
				try {
					imgArray = new JSONArray(imgUrls);
					// An empty array opens no viewer.
					if (imgArray != null && imgArray.length() > 0) {
						ArrayList<ViewImageInfo> session = new ArrayList<ViewImageInfo>();
						for (int i = 0, len = imgArray.length(); i < len; i++) {
							JSONObject resultObj = imgArray.getJSONObject(i);
							String imgUrlString = resultObj.optString("imgUrl");
							int imgSize = resultObj.optInt("imgSize");
							ViewImageInfo imageInfo = new ViewImageInfo(null,
									imgUrlString, false);
							imageInfo.setImageSize(imgSize);
							session.add(imageInfo);
						}

						CCPAppManager.startChattingImageViewAction(
								BaseWebViewActivity.this, imgPosition, session,
								false, -1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// obj is the text to put on the clipboard.
			case 1045:
				String content = (String) msg.obj;
				copyWebviewContent(content);
				break;
			default:
				// Codes not handled here go to the subclass.
				continueHandleMessage(msg);
				break;
			}
		};
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved as a filesystem path from getRealFilePath, so it is null when the Uri can't be
		// resolved.
		if (intentResult != null) {
			outState.putString("intentResult",
					getRealFilePath(getApplicationContext(), intentResult));
		}
		outState.putString("lastUrl", lastUrl);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reloads the saved page by URL rather than restoring WebView history; the null check
		// covers a subclass that has not created the view.
		if (savedInstanceState.containsKey("lastUrl") && mWebview != null) {
			mWebview.loadUrl(savedInstanceState.getString("lastUrl"));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTranslucency = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void initView() {
		// Makes the onEventMainThread methods receive login events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		registerPhotoReceiver();
		// Must be set before initPhotoAlertDialog, which inflates the dialog layout with it.
		inflaters = LayoutInflater.from(this);
		// Order matters: settings and listeners need mWebview from initWebView, and refreshCurUrl
		// needs cookieManager from initSyncCookie.
		initWebView();
		initWebViewSettings();
		setWebViewListener();
		initSyncCookie();
		LogUtil.i("BaseWebViewActivity", "sessionCookie==" + (sessionCookie != null)
				+ "==surveyUrl==" + loadUrl);
		refreshCurUrl(loadUrl);
		initPhotoAlertDialog();
	}

	/**
	 * Reads APIService.sessionid again on every call, so a session from a fresh login is used. The
	 * cookie is written only when the URL has the same host as APIService.getNet(). For example,
	 * session "abc" gives "JSESSIONID=abc; Path=/; HttpOnly". A null or empty url does nothing.
	 */
	protected void refreshCurUrl(String url) {
		sessionCookie = APIService.sessionid;
		if (mWebview != null && !StringUtils.isEmpty(url)) {
			if (sessionCookie != null && UrlUtil.isSameHost(url, APIService.getNet())) {
				cookieManager.setCookie(url, "JSESSIONID=" + sessionCookie
						+ COOKIE_PATH);
				// Flushes the cookie store before the load so the first request carries the
				// session.
				CookieSyncManager.getInstance().sync();
			}
			mWebview.loadUrl(url);
		}

	}

	private String sessionCookie;
	private CookieManager cookieManager;

	/**
	 * Removes every stored cookie, so the only cookie left is the JSESSIONID that refreshCurUrl
	 * adds later. createInstance must run before getInstance().sync().
	 */
	private void initSyncCookie() {
		sessionCookie = APIService.sessionid;
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@SuppressWarnings("deprecation")
	private void initWebViewSettings() {
		if (mWebview != null) {
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = mWebview.getSettings();
			// JavaScript is needed for the imgUrls interface and for the javascript: calls in
			// onKeyUp and onWXResult.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			// With the wide viewport, the page is laid out at its own viewport width and zoomed
			// out to fit the screen.
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			// Page scripts reach MyJavaScriptInterface as the global imgUrls, and its messages
			// come back through mHandler.
			mWebview.addJavascriptInterface(new MyJavaScriptInterface(this,
					mHandler), "imgUrls");
		}
	}

	/**
	 * Must assign mWebview; initView calls it before any settings are applied.
	 */
	protected abstract void initWebView();

	protected abstract void setWebViewListener();

	/**
	 * Receives every mHandler message other than 1040 and 1045.
	 */
	protected abstract void continueHandleMessage(android.os.Message msg);

	/**
	 * Gets the parsed query of a p2ta link that is neither finish=true nor patientLogIn=100.
	 */
	protected abstract void webViewIntercept(Map<String, String> headerMap);

	/**
	 * Offline: only resets the flag. No saved token or id: opens LoginActivity. Otherwise it shows
	 * the progress dialog and starts a silent login, and the result comes back as an
	 * auto_login_success or auto_login_error event.
	 */
	private void login() {
		if (!NetWorkUtils.checkNetWork(true)) {
			isRefreshLogin = true;
			return;
		}

		if (TextUtils.isEmpty(UserManager.getInstance().getSavedToken())
				|| TextUtils.isEmpty(UserManager.getInstance().getSaveID())) {
			toLogin();
		} else {
			showDialog();
			UserManager.getInstance().loginByPhoneAndKey();
		}
	}

	/**
	 * On success it reloads lastUrl if isRefreshLogin is set. Every success and every failed-login
	 * event sets the flag back to true, so the next login refreshes by default.
	 */
	public void onEventMainThread(String string) {
		if ("auto_login_success".equals(string)) {
			hideDialog();
			if (isRefreshLogin) {
				refreshCurUrl(lastUrl);
			}
			isRefreshLogin = true;
		} else if ("auto_login_error".equals(string)) {
			toLogin();
			hideDialog();
		} else if ("verify_code_login_err".equals(string)
				|| "password_login_err".equals(string)
				|| "wechat_login_err".equals(string)) {
			isRefreshLogin = true;
		}
	}

	/**
	 * A User event also reloads the last page when refreshing is on.
	 */
	public void onEventMainThread(User user) {
		if (user != null && isRefreshLogin) {
			refreshCurUrl(lastUrl);
		}
		isRefreshLogin = true;
	}

	public void toLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	private LayoutInflater inflaters;

	/**
	 * Last gallery Uri on the single-Uri path after ImageUtil.getImageUri; only
	 * onSaveInstanceState reads it.
	 */
	private Uri intentResult;

	private View mChoosePhotoAlertDialogView;

	private AlertDialog mChoosePhotoAlertDialog;

	/**
	 * Set when the user picks camera or gallery. onActivityResult hides the dialog, and this flag
	 * stops onDismiss from cancelling a request that was already answered; onDismiss then resets
	 * it.
	 */
	private boolean isTakePhoto;

	private void initPhotoAlertDialog() {
		mChoosePhotoAlertDialog = new AlertDialog.Builder(this).create();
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
		// A dismissal without a pick answers both callbacks with null, which tells the page no
		// file was chosen.
		mChoosePhotoAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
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
		// Back or an outside touch cancels the dialog, and this routes it through the same branch
		// as the Cancel row. The dismiss that follows finds both callbacks already null.
		mChoosePhotoAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onClick(cancel);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Serves only the three rows of the choose-photo dialog.
		switch (v.getId()) {
		case R.id.take_photo:
			getImgFromCamera();
			isTakePhoto = true;
			break;
		case R.id.select_img:
			// On the Uri-array path the system picker returns through onActivityResult. Otherwise
			// AlbumActivity is opened, and its choice arrives as a broadcast to
			// ChoosePhotoReceiver.
			if (isAndroidL) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, FILE_SELECT_CODE);
			} else {
				Intent intent = new Intent(this, AlbumActivity.class);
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

	/**
	 * The view and layout params are set after show(), because AlertDialog installs its own
	 * content when first shown and would replace an earlier view. Width is 80% of the screen, e.g.
	 * 1080 px gives 864.
	 */
	private void showChoosePhotoAlertDialog() {
		if (!mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.show();
			mChoosePhotoAlertDialog.getWindow().setContentView(
					mChoosePhotoAlertDialogView);
			Window dialogWindow = mChoosePhotoAlertDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = getResources().getDisplayMetrics();// 获取屏幕尺寸
			lp.width = (int) (d.widthPixels * 0.8);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			lp.windowAnimations = R.style.popup_window_anim;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(null);
		}
	}

	private String imgPath;

	/**
	 * Creates an empty file named by the current milliseconds in the image folder and passes it as
	 * EXTRA_OUTPUT for the camera to fill. A cancelled capture leaves it at zero length, which the
	 * result handlers check.
	 */
	public void getImgFromCamera() {
		long time = System.currentTimeMillis();
		imgPath = FolderUtil.getImageFolderPath() + "/" + String.valueOf(time)
				+ ".jpg";
		File path = new File(imgPath);
		try {
			path.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.fromFile(path);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		if (isAndroidL) {
			startActivityForResult(openCameraIntent,
					FILE_SELECT_CODE_TAKE_PHOTO);
		} else {
			startActivityForResult(openCameraIntent, FILECHOOSER_RESULTCODE);
		}
	}

	private void hideChoosePhotoAlertDialog() {
		if (mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.dismiss();
		}
	}

	/**
	 * With no scheme or a file scheme it returns the Uri path. A content Uri is resolved through
	 * the DATA column of the first row. Other schemes, an empty cursor or a missing column give
	 * null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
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

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result on the Uri-array path.
		if (requestCode == FILE_SELECT_CODE_TAKE_PHOTO) {
			if (uploadMessage == null) {
				return;
			}
			getUploadMessageUriArry(imgPath);
			imgPath = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null) {
				return;
			}
			// A non-empty imgPath means the camera was used. An empty file means nothing was
			// captured, so it returns before the dialog is hidden.
			if (!StringUtils.isEmpty(imgPath)) {
				File file = new File(imgPath);
				if (file.length() == 0) {
					return;
				}
				mUploadMessage.onReceiveValue(Uri.fromFile(new File(imgPath)));
				imgPath = null;
				mUploadMessage = null;
			} else {
				// No camera path: the picked Uri is used only on RESULT_OK, normalized by
				// ImageUtil, and null is delivered if nothing came back.
				Uri result = null;
				if (data != null && resultCode == RESULT_OK) {
					result = data.getData();
				}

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
			if (uploadMessage == null) {
				return;
			}
			// parseResult yields null on cancel, which the callback accepts as "no file".
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams
					.parseResult(resultCode, data));
			uploadMessage = null;
		}
		// The dismiss this causes reaches onDismiss with isTakePhoto still true, so that listener
		// only clears the flag.
		hideChoosePhotoAlertDialog();
	}

	private void getUploadMessageUriArry(String imgPathList) {
		if (imgPathList == null) {
			return;
		}
		imgPathLists.clear();
		imgPathLists.add(imgPathList);
		int size = imgPathLists.size();
		imgPathListUri = null;
		imgPathListUri = new Uri[size];
		String mImgPath;
		for (int i = 0; i < size; i++) {
			mImgPath = imgPathLists.get(i);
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

	/**
	 * Receives the broadcast that AlbumActivity's selection arrives by; onDestroy unregisters it.
	 */
	private void registerPhotoReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.zenlevio.tumour.photo");
		choosePhoteReceiver = new ChoosePhotoReceiver();
		registerReceiver(choosePhoteReceiver, intentfilter);
	}

	private void unregisterPhotoReceiver() {
		if (choosePhoteReceiver != null) {
			unregisterReceiver(choosePhoteReceiver);
		}
		choosePhoteReceiver = null;
	}

	/**
	 * True when the pending request came from onShowFileChooser; it decides which callback,
	 * request codes and gallery are used.
	 */
	private boolean isAndroidL;

	private ValueCallback<Uri[]> uploadMessage;

	private ChoosePhotoReceiver choosePhoteReceiver;

	private Uri[] imgPathListUri;

	/**
	 * Returns true for every URL, so the app handles all navigation; ordinary links are loaded
	 * back into the same view.
	 */
	public class CusWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("BaseWebViewActivity", "url==" + url);
			// Query parameters choose the action: finish=true closes the activity,
			// patientLogIn=100 starts login, anything else goes to webViewIntercept. A link with
			// no parameters does nothing.
			if (url.startsWith("p2ta://")
					|| url.startsWith("://p2ta.")) {
				Map<String, String> mapRequest = UrlUtil.URLRequest(url);
				if (mapRequest != null && !mapRequest.isEmpty()) {
					if (StringUtils.isEquals(mapRequest.get("finish"), "true")) {
						finish();
					} else if (StringUtils.isEquals(
							mapRequest.get("patientLogIn"),
							"100")) {
						login();
					} else {
						webViewIntercept(mapRequest);
					}
				}
			} else if (url.startsWith("weixinpay:")) {
				// Parsed pay arguments go to WXPayManager; the outcome comes back through
				// onWXResult.
				JSONObject payArgs = UrlUtil.parseWeiXinPayArgs(url);
				if (payArgs != null) {
					payByWeiXin(payArgs);
				}
			} else if (url.startsWith("tel:")) { // 电话
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} else if (url.startsWith("geo:")) { // 导航
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) { // email
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("sms:")) { // sms
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The four characters of "sms:" are skipped to get the address, and a query
				// beginning with body= becomes the message. For example "sms:555?body=hi" gives
				// address "555" and body "hi".
				int parmIndex = url.indexOf('?');
				String address;
				if (parmIndex == -1) {
					address = url.substring(4);
				} else {
					address = url.substring(4, parmIndex);
					Uri uri = Uri.parse(url);
					String query = uri.getQuery();
					if (query != null) {
						if (query.startsWith("body=")) {
							intent.putExtra("sms_body", query.substring(5));
						}
					}
				}
				intent.setData(Uri.parse("sms:" + address));
				intent.putExtra("address", address);
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Recorded here so login and state restore reload the page actually shown.
			lastUrl = url;
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Cancels only the single-Uri callback; the array callback is answered elsewhere.
	 */
	private void clearValueCallback() {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	public class CusWebChromeClient extends WebChromeClient {
		/**
		 * All three openFileChooser variants store the single-Uri callback and clear isAndroidL
		 * before the same dialog is used.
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

		@SuppressWarnings("unchecked")
		public void openFileChooser(ValueCallback<?> uploadMsg, String acceptType) {
			mUploadMessage = (ValueCallback<Uri>) uploadMsg;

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

		@Override
		public boolean onShowFileChooser(WebView mWebView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// A still-pending array callback is answered null before it is replaced.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			isAndroidL = true;
			uploadMessage = filePathCallback;
			showChoosePhotoAlertDialog();
			// Returning true claims the request, so uploadMessage must be answered later by a
			// result, the cancel row or a dismissal.
			return true;
		}
	}

	public class ChoosePhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes only the first selected item. An empty selection or an empty file cancels the
			// request. Otherwise it delivers the file and clears Bimp.tempSelectBitmap for the
			// next pick.
			if (intent.getAction().equals("com.zenlevio.tumour.photo")) {
				if (Bimp.tempSelectBitmap == null
						|| Bimp.tempSelectBitmap.isEmpty()) {
					clearValueCallback();
				} else {
					hideChoosePhotoAlertDialog();
					ImageItem imageItem = Bimp.tempSelectBitmap.get(0);
					String imageItemPath = imageItem.getImagePath();
					File temp = new File(imageItemPath);
					if (temp == null || temp.length() == 0) {
						clearValueCallback();
						return;
					}
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(Uri.fromFile(temp));
						mUploadMessage = null;
					}
					Bimp.tempSelectBitmap.clear();
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters events and the receiver and dismisses the dialog, then blanks and destroys
		// the WebView before the base teardown.
		EventBus.getDefault().unregister(this);
		if (mChoosePhotoAlertDialog != null) {
			hideChoosePhotoAlertDialog();
			mChoosePhotoAlertDialog = null;
		}
		unregisterPhotoReceiver();
		mWebview.loadData("", "text/html; charset=UTF-8", null);
		mWebview.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handle = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (mWebview != null && mWebview.canGoBack()) {
				mWebview.loadUrl("javascript:webViewGoBack()");
				mWebview.goBack();
				handle = true;
			} else {
				finish();
				handle = true;
			}
			break;
		}
		if (handle) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	@JavascriptInterface
	public void onWXResult(int flagFromWhere, BaseResp resp) {
		if (mWebview != null) {
			mWebview.loadUrl("javascript:appPayResult()");
		}
	}

	private void payByWeiXin(JSONObject payArgs) {
		WXPayManager.getInstance().payFromJS(this, 0, payArgs);
	}

	@SuppressLint("NewApi")
	public void copyWebviewContent(String text) {
		// Empty or null text is ignored; otherwise it copies the text and shows a toast.
		if (StringUtils.isEmpty(text)) {
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", text);
		clipboard.setPrimaryClip(clip);
		ToastUtil.showMessage(R.string.copy_webview_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls WebView.onResume by reflection so the view resumes with the activity; any failure
		// is logged and the activity carries on.
		try {
			mWebview.getClass().getMethod("onResume")
					.invoke(mWebview, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onResume()==>" + e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onResume()==>" + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onResume()==>" + e.getMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onResume()==>" + e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matching pause through reflection; failures are only logged.
		try {
			mWebview.getClass().getMethod("onPause")
					.invoke(mWebview, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onPause()==>" + e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onPause()==>" + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onPause()==>" + e.getMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onPause()==>" + e.getMessage());
		}
	}
}
