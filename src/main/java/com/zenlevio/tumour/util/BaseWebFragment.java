/*
 * Hosts a WebView in a fragment and connects page actions to native features: app-scheme links,
 * WeChat payment, dial/map/mail/SMS intents, image viewing and clipboard copy through a JavaScript
 * interface, and photo upload for HTML file inputs. Subclasses create the WebView and set loadUrl
 * in initWebView, attach listeners, handle extra handler messages and receive intercepted p2ta
 * requests. initView fixes the setup order: EventBus and photo receiver registration, WebView
 * creation, settings, a cookie reset, the first load carrying the JSESSIONID cookie, then the
 * photo dialog. Upload requests come either through openFileChooser, which fills the single-Uri
 * mUploadMessage, or through onShowFileChooser, which fills the array uploadMessage. Both share
 * one chooser dialog and are completed from onActivityResult, the album broadcast or a dialog
 * dismissal, while login results from EventBus reload lastUrl.
 */
package com.zenlevio.tumour.util;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

public abstract class BaseWebFragment extends BaseFragment implements View.OnClickListener, WXPayManager.WXPayResultListener {

	private final static String TAG = BaseWebFragment.class.getSimpleName();

	/**
	 * Request codes: FILECHOOSER_RESULTCODE is the camera on the single-Uri path, FILE_SELECT_CODE
	 * is the system picker on the array path, and FILE_SELECT_CODE_TAKE_PHOTO is the camera on the
	 * array path.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int FILE_SELECT_CODE = 2;
	private static final int FILE_SELECT_CODE_TAKE_PHOTO = 3;
	/**
	 * Appended after the session id in refreshCurUrl, giving a cookie string of the form
	 * JSESSIONID=<id>; Path=/; HttpOnly.
	 */
	private static final String COOKIE_PATH = "; Path=/; HttpOnly";// 这个是cookie path 固定写这里

	/**
	 * loadUrl must be set by the subclass before refreshCurUrl runs in initView; lastUrl is
	 * updated on every finished page and is the page reloaded after a login.
	 */
	protected String loadUrl;
	protected String lastUrl;

	private CookieManager cookieManager;
	private String sessionCookie;

	protected WebView mWebview;

	/**
	 * Single-Uri upload callback for the openFileChooser paths; each delivery nulls it, so the
	 * page gets at most one answer per request.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private AlertDialog mChoosePhotoAlertDialog;
	private LayoutInflater inflaters;
	private View mChoosePhotoAlertDialogView;

	public class CusWebViewClient extends WebViewClient {

		/**
		 * Always returns true, so the WebView never navigates by itself: app-scheme and pay links
		 * are handled natively, tel, geo, mailto and sms become intents, and every other URL is
		 * reloaded through view.loadUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "url==" + url);
			if (url.startsWith("p2ta://") || url.startsWith("://p2ta.")) {
				Log.d("ceshi3", url);
				// The query is parsed into a map. finish=true closes the activity,
				// patientLogIn=100 starts login, and anything else goes to webViewIntercept; a
				// null or empty map does nothing.
				Map<String, String> mapRequest = UrlUtil.URLRequest(url);
				if (mapRequest != null && !mapRequest.isEmpty()) {
					String finish = mapRequest.get("finish");
					// The shareClick broadcast is checked before finish, so one URL can both
					// broadcast and close the page.
					if (StringUtils.isEquals(mapRequest.get("shareClick"), "true")) {
						Intent intent = new Intent("shareClick2");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					}
					if (StringUtils.isEquals(finish, "true")) {
						getActivity().finish();
					} else {
						String patientLogIn = mapRequest.get("patientLogIn");
						if (StringUtils.isEquals(patientLogIn, "100")) {
							login();
						} else {
							webViewIntercept(mapRequest);
						}
					}
				}
			} else if (url.startsWith("weixinpay:")) {// 直接在客户端执行微信支付
				JSONObject payArgs = UrlUtil.parseWeiXinPayArgs(url);
				if (payArgs != null) {
					payByWeiXin(payArgs);
				}
			} else if (url.startsWith("tel:")) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} else if (url.startsWith("geo:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Example: for "sms:555?body=hi", substring(4) skips "sms:" to give address "555",
				// and the query "body=hi" yields sms_body "hi". A body is read only when it is the
				// first query parameter.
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
				// The cookie is read only to log whether this URL has one; the load itself does
				// not use it.
				String cookie = cookieManager.getCookie(url);
				LogUtil.i(TAG, "hasCookie==" + (cookie != null));
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Remembers the last fully loaded page so login events can reload it with the new
			// session cookie.
			lastUrl = url;
			super.onPageFinished(view, url);
		}

	}

	public class CusWebChromeClient extends WebChromeClient {

		/**
		 * The openFileChooser overloads store the single-Uri callback and clear isAndroidL, so the
		 * dialog buttons use FILECHOOSER_RESULTCODE for the camera and AlbumActivity for the
		 * gallery.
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

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			isAndroidL = false;
			try {
				showChoosePhotoAlertDialog();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			try {
				showChoosePhotoAlertDialog();
				isAndroidL = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// A pending array callback is answered with null first, because the WebView waits for
			// exactly one reply per request. Setting isAndroidL routes the dialog to
			// ACTION_GET_CONTENT and FILE_SELECT_CODE_TAKE_PHOTO, and returning true tells the
			// WebView the app owns the chooser.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			isAndroidL = true;
			uploadMessage = filePathCallback;
			showChoosePhotoAlertDialog();
			return true;
		}
	}

	abstract protected void initWebView();

	/**
	 * Receives messages from the MyJavaScriptInterface registered in initWebViewSettings. Message
	 * 1040 carries a start index in arg1 and a JSON array of {imgUrl, imgSize} in obj and opens
	 * the image viewer. Message 1045 carries text to copy, and any other code goes to
	 * continueHandleMessage.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1040:
				int position = msg.arg1;
				String imgUrls = (String) msg.obj;
				try {
					JSONArray array = new JSONArray(imgUrls);
					// An empty array opens nothing, and malformed JSON is only printed, so the tap
					// is ignored.
					if (array != null && array.length() > 0) {
						ArrayList<ViewImageInfo> session = new ArrayList<ViewImageInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);

							String imgUrl = object.optString("imgUrl");
							int imgSize = object.optInt("imgSize");
							ViewImageInfo imageInfo = new ViewImageInfo(null, imgUrl, false);
							imageInfo.setImageSize(imgSize);
							session.add(imageInfo);
						}
						CCPAppManager.startChattingImageViewAction(getActivity(), position, session, false, -1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1045:
				String text = (String) msg.obj;
				copyWebviewContent(text);
				break;
			default:
				continueHandleMessage(msg);
				break;
			}
		};
	};

	abstract protected void continueHandleMessage(android.os.Message msg);

	abstract protected void setWebViewListener();

	/**
	 * Does nothing if the subclass left mWebview null, so it must run after initWebView. The
	 * JavaScript bridge becomes visible to pages under the name imgUrls and posts into mHandler.
	 */
	private void initWebViewSettings() {
		if (mWebview != null) {
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = mWebview.getSettings();
			// setMixedContentMode exists only from API 21, hence the version guard.
			if (Build.VERSION.SDK_INT >= 21) {
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			mWebview.addJavascriptInterface(new MyJavaScriptInterface(getActivity(), mHandler), "imgUrls");
		}
	}

	protected void refreshCurUrl(String url) {
		// Reads APIService.sessionid on every call, so a reload after login carries the current
		// session. The cookie is written only when a session exists and the URL's host matches
		// APIService.getNet(). A null WebView or empty URL does nothing, and cookieManager must
		// already be set by initSyncCookie.
		sessionCookie = APIService.sessionid;
		if (mWebview != null && !StringUtils.isEmpty(url)) {
			if (sessionCookie != null && UrlUtil.isSameHost(url, APIService.getNet())) {
				cookieManager.setCookie(url, "JSESSIONID=" + sessionCookie + COOKIE_PATH);
				CookieSyncManager.getInstance().sync();
			}
			mWebview.loadUrl(url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 开启硬件加速
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are set up before the superclass call; getActivity() is already available at this
		// point.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	protected void initView() {
		// Order matters: settings need the WebView from initWebView, refreshCurUrl needs
		// cookieManager from initSyncCookie, and the dialog needs inflaters. The dialog is built
		// after the first load is started, but before any chooser callback can show it.
		EventBus.getDefault().register(this);
		registerPhotoReceiver();
		inflaters = LayoutInflater.from(getActivity());
		initWebView();
		initWebViewSettings();
		setWebViewListener();
		initSyncCookie();
		LogUtil.i("BaseWebViewActivity", "hasSessionCookie==" + (sessionCookie != null) + "==surveyUrl==" + loadUrl);
		refreshCurUrl(loadUrl);
		initPhotoAlertDialog();
	}

	private void initSyncCookie() {
		// Clears every WebView cookie, so the only session cookie present afterwards is the
		// JSESSIONID that refreshCurUrl adds for the API host.
		sessionCookie = APIService.sessionid;
		CookieSyncManager.createInstance(getActivity());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();// 这行是保证同步
	}

	// ------------------以下是登录-----------

	protected boolean isRefreshLogin = true;

	/**
	 * When offline it only re-arms the reload flag. With a saved token and id it shows a progress
	 * dialog and starts auto login, whose outcome arrives as EventBus strings; without them it
	 * opens LoginActivity.
	 */
	private void login() {
		if (!NetWorkUtils.checkNetWork(true)) {
			isRefreshLogin = true;
			return;
		}
		if (!TextUtils.isEmpty(UserManager.getInstance().getSavedToken()) && !TextUtils.isEmpty(UserManager.getInstance().getSaveID())) {
			showDialog();
			UserManager.getInstance().loginByPhoneAndKey();
		} else {
			toLogin();
		}
	}

	/**
	 * EventBus calls this on the main thread. On auto-login success it hides the dialog and
	 * reloads lastUrl unless a subclass cleared isRefreshLogin. The success and manual-login
	 * failure branches re-arm the flag, so clearing it suppresses only one reload.
	 */
	public void onEventMainThread(String s) {
		if ("auto_login_success".equals(s)) {
			hideDialog();
			if (isRefreshLogin) {
				refreshCurUrl(lastUrl);
			}
			isRefreshLogin = true;
		} else if ("auto_login_error".equals(s)) {
			toLogin();
			hideDialog();
		} else if ("verify_code_login_err".equals(s) || "password_login_err".equals(s) || "wechat_login_err".equals(s)) {
			isRefreshLogin = true;
		}
	}

	/**
	 * Any non-null User event, such as a completed manual login, reloads the last page with the
	 * new session when the flag allows.
	 */
	public void onEventMainThread(User user) {
		if (user != null && isRefreshLogin) {
			refreshCurUrl(lastUrl);
		}
		isRefreshLogin = true;
	}

	public void toLogin() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	// ---------------以下选择图片----------------
	private boolean isAndroidL;
	private ValueCallback<Uri[]> uploadMessage;
	private String imgPath;
	private boolean isTakePhoto;
	private Uri[] imgPathListUri;
	private ArrayList<String> imgPathLists = new ArrayList<String>();
	private Uri intentResult;

	private void initPhotoAlertDialog() {
		mChoosePhotoAlertDialog = new AlertDialog.Builder(getActivity()).create();
		mChoosePhotoAlertDialog.setCanceledOnTouchOutside(true);
		mChoosePhotoAlertDialogView = inflaters.inflate(R.layout.common_select_img, null);
		LinearLayout takePhoto = (LinearLayout) mChoosePhotoAlertDialogView.findViewById(R.id.take_photo);
		LinearLayout selectImg = (LinearLayout) mChoosePhotoAlertDialogView.findViewById(R.id.select_img);
		LinearLayout cancel = (LinearLayout) mChoosePhotoAlertDialogView.findViewById(R.id.cancel);
		takePhoto.setOnClickListener(this);
		selectImg.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// isTakePhoto marks a dismissal caused by choosing the camera or album, whose result
		// arrives later, so only the flag is reset. Any other dismissal answers both callbacks
		// with null so the page's file input is not left waiting.
		mChoosePhotoAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
		mChoosePhotoAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back-key or outside-touch cancel is handled exactly like the cancel button.
				onClick(cancel);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			getImgFromCamera();
			// The flag is set right after launching, before onActivityResult or the receiver
			// dismisses the dialog, so that dismissal does not null the callbacks.
			isTakePhoto = true;
			break;
		case R.id.select_img:// 来自相册
			if (isAndroidL) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, FILE_SELECT_CODE);
			} else {
				// startActivity returns no result here. The selection completes mUploadMessage
				// only through ChoosePhotoReceiver, which reads Bimp.tempSelectBitmap; MyApp.num =
				// 1 is the single-select setting noted beside it.
				Intent intent = new Intent(getActivity(), AlbumActivity.class);
				MyApp.num = 1;// 单选
				startActivity(intent);
			}

			isTakePhoto = true;
			break;
		case R.id.cancel:// 取消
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

	private void showChoosePhotoAlertDialog() {
		if (!mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.show();
			// The custom layout is set into the dialog window after show(). The width is 80% of
			// the screen, so a 1080px-wide display gives 864px, and removing the background drops
			// the default dialog frame.
			mChoosePhotoAlertDialog.getWindow().setContentView(mChoosePhotoAlertDialogView);
			Window dialogWindow = mChoosePhotoAlertDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = getResources().getDisplayMetrics();
			lp.width = (int) (d.widthPixels * 0.8);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			lp.windowAnimations = R.style.popup_window_anim;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(null);
		}
	}

	public void getImgFromCamera() {
		long time = System.currentTimeMillis();
		// The photo file is named by the current millisecond time and is created empty before the
		// camera writes to it through EXTRA_OUTPUT. If it is still zero bytes when the camera
		// returns, onActivityResult treats it as no photo. isAndroidL picks which callback path
		// will receive the result.
		imgPath = FolderUtil.getImageFolderPath() + "/" + String.valueOf(time) + ".jpg";
		File file = new File(imgPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.fromFile(file);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		if (isAndroidL) {
			startActivityForResult(openCameraIntent, FILE_SELECT_CODE_TAKE_PHOTO);
		} else {
			startActivityForResult(openCameraIntent, FILECHOOSER_RESULTCODE);
		}
	}

	private void hideChoosePhotoAlertDialog() {
		if (mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.dismiss();
		}
	}

	public static String getRealFilePath(final Context context, final Uri uri) {
		// A null Uri gives null. A Uri with no scheme or a file scheme gives its path, and a
		// content Uri gives the DATA column of the first row, or null when there is no row or
		// column. Any other scheme gives null.
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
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

	@SuppressLint({ "NewApi" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Dispatches by request code. The early returns for a missing callback or an empty camera
		// file leave before the final hideChoosePhotoAlertDialog.
		if (requestCode == FILE_SELECT_CODE_TAKE_PHOTO) {
			if (null == uploadMessage) {
				return;
			}
			getUploadMessageUriArry(imgPath);
			imgPath = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}
			// A non-empty imgPath means the camera was used; otherwise the picked Uri is
			// normalised through ImageUtil.getImageUri, and a null result is passed through as
			// null.
			if (!StringUtils.isEmpty(imgPath)) {
				File file = new File(imgPath);
				if (file.length() == 0) {
					return;
				}
				mUploadMessage.onReceiveValue(Uri.fromFile(new File(imgPath)));
				imgPath = null;
				mUploadMessage = null;
			} else {
				Uri result = null;
				if (intent != null && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}
				result = ImageUtil.getImageUri(getActivity(), result);
				intentResult = result;
				if (result != null) {
					mUploadMessage.onReceiveValue(result);
				} else {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
			}
		} else if (requestCode == FILE_SELECT_CODE) {
			if (null == uploadMessage) {
				return;
			}
			// parseResult turns the activity result into the chosen Uri array, or null when the
			// user cancelled.
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			uploadMessage = null;
		}
		hideChoosePhotoAlertDialog();
	}

	/**
	 * Wraps one camera file path into the Uri array that onShowFileChooser expects. The list is
	 * cleared first so it always holds exactly that one path, and a zero-length file answers null
	 * instead.
	 */
	private void getUploadMessageUriArry(String intentResult) {
		if (intentResult != null) {
			imgPathLists.clear();
			imgPathLists.add(intentResult);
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
		} else {
			return;
		}
	}

	private ChoosePhotoReceiver choosePhoteReceiver;

	private void registerPhotoReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.zenlevio.tumour.photo");
		choosePhoteReceiver = new ChoosePhotoReceiver();
		// Registered on the activity in initView and paired with unregisterPhotoReceiver in
		// onDestroy.
		getActivity().registerReceiver(choosePhoteReceiver, intentfilter);
	}

	private void unregisterPhotoReceiver() {
		if (choosePhoteReceiver != null) {
			getActivity().unregisterReceiver(choosePhoteReceiver);
		}
		choosePhoteReceiver = null;
	}

	public class ChoosePhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses only the first selected image. An empty selection or an empty file answers the
			// single-Uri callback with null, and after delivery the shared selection is cleared so
			// the next choice starts empty.
			if (intent.getAction().equals("com.zenlevio.tumour.photo")) {
				if (Bimp.tempSelectBitmap == null || Bimp.tempSelectBitmap.isEmpty()) {
					clearValueCallback();
					return;
				}
				hideChoosePhotoAlertDialog();// 强制关闭dialog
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

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mChoosePhotoAlertDialog != null) {
			hideChoosePhotoAlertDialog();
			mChoosePhotoAlertDialog = null;
		}
		unregisterPhotoReceiver();
		// Loading blank content before destroy() stops the current page's activity. EventBus and
		// receiver registrations made in initView are undone here too.
		mWebview.loadData("", "text/html; charset=UTF-8", null);
		mWebview.destroy();
		super.onDestroy();
	}

	// 接管WebView返回键
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isNeedInput = false;
		// Returns true only when the WebView has history, meaning the back press was consumed. The
		// page's webViewGoBack script is called before the native goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview != null && mWebview.canGoBack()) {
			mWebview.loadUrl("javascript:webViewGoBack()");
			mWebview.goBack();
			isNeedInput = true;
		}
		return isNeedInput;
	}

	/**
	 * Answers only the single-Uri callback; the array callback is released separately wherever it
	 * is nulled.
	 */
	private void clearValueCallback() {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	private void payByWeiXin(JSONObject payArgs) {
		// This fragment is passed as the result listener with flag 0, so the payment outcome comes
		// back through onWXResult.
		WXPayManager.getInstance().payFromJS(this, 0, payArgs);

	}

	@Override
	@JavascriptInterface
	public void onWXResult(int flagFromWhere, BaseResp resp) {
		// resp is not inspected, so the page's appPayResult gets the same call for success,
		// failure and cancel.
		if (mWebview != null) {
			mWebview.loadUrl("javascript:appPayResult()");
		}
	}

	@SuppressLint("NewApi")
	public void copyWebviewContent(String text) {
		// Empty text is ignored; otherwise it becomes the plain-text clip labelled "text", and a
		// toast is shown.
		if (!StringUtils.isEmpty(text)) {
			ClipboardManager myClipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData myClip = ClipData.newPlainText("text", text);
			myClipboard.setPrimaryClip(myClip);
			ToastUtil.showMessage(R.string.copy_webview_text);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// WebView.onResume and onPause are called by name through reflection; any failure is
			// only logged, and the fragment keeps running.
			mWebview.getClass().getMethod("onResume").invoke(mWebview, (Object[]) null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onResume()==>" + e.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			mWebview.getClass().getMethod("onPause").invoke(mWebview, (Object[]) null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onPause()==>" + e.getMessage());
		}
	}

	/**
	 * Receives the parsed query map of p2ta links that neither close the page nor request login.
	 */
	abstract protected void webViewIntercept(Map<String, String> mapRequest);
}
