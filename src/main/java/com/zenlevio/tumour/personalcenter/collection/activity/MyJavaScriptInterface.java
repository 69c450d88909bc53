/*
 * Bridge exposed to page JavaScript in a WebView. Each exposed method turns a call into a Message
 * with its own what code and sends it to the Handler given at construction, so the handler's owner
 * decides how to react. Article and share payloads arrive as JSON strings and are parsed into
 * DefaultArticleInfo objects first. Sharing differs from the rest: it posts a Runnable that opens
 * a ShareDialog directly. Every exposed method checks CommonUtils.isFastDoubleClick first and
 * drops the call when it reports true.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.zenlevio.tumour.article.ShareDialog;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供页面中的JavaScript调用的接口，调用结果通过Handler转发。
 */
public class MyJavaScriptInterface {
	public static final String TAG = MyJavaScriptInterface.class.getSimpleName();
	/**
	 * Message.what codes that the receiving handler switches on, so each must stay distinct from
	 * the others.
	 */
	public static final int JS_HANDLER_IMAGE = 1040;
	public static final int JS_HANDLER_HOME_TAB_SHOW = 1042;
	public static final int JS_HANDLER_ARTICLE = 1043;
	public static final int JS_HANDLER_NO_ARTICLE = 1041;
	public static final int JS_HANDLER_SHOW_TITLE = 1044;
	public static final int JS_COPY_CONTENT = 1045;
	/**
	 * mContext is used only to build the ShareDialog, while mHandler receives every message and
	 * also runs the share Runnable.
	 */
	private Context mContext;
	private Handler mHandler;

	/** Instantiate the interface and set the context */
	public MyJavaScriptInterface(Context c, Handler handler) {
		mContext = c;
		mHandler = handler;
	}

	@JavascriptInterface
	public void showImages(String imgUrls, String index) {
		if (!CommonUtils.isFastDoubleClick()) {
			Message msg = mHandler.obtainMessage();
			// index arrives as a string from JavaScript. Null or empty gives position 0, otherwise
			// "3" becomes arg1 = 3, and the image URL string is passed on unparsed in obj.
			int i = 0;
			if (!StringUtils.isEmpty(index)) {
				i = Integer.valueOf(index);
			}
			msg.what = JS_HANDLER_IMAGE;
			msg.arg1 = i;
			msg.obj = imgUrls;
			mHandler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void isShowTitle(int isShowTitle) {
		if (!CommonUtils.isFastDoubleClick()) {
			Message msg = mHandler.obtainMessage();
			msg.what = JS_HANDLER_SHOW_TITLE;
			// The int is boxed into an Integer, so the receiver must cast obj to Integer.
			msg.obj = isShowTitle;
			mHandler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void articleInformationIsArticleDetails(String articleJson, String operateType) {
		LogUtil.i(TAG, "articleInformationIsArticleDetails==articleJson==" + articleJson + "==operateType=="
				+ operateType);
		if (!CommonUtils.isFastDoubleClick()) {
			Message msg = mHandler.obtainMessage();
			// clickArticleList carries the parsed article, which is null if the JSON was empty,
			// "{}" or malformed. backArticleList sends only the code.
			if (StringUtils.isEquals(operateType, "clickArticleList")) {
				ArticleInfo articleInfo = parseArticle(articleJson);
				msg.obj = articleInfo;
				msg.what = JS_HANDLER_ARTICLE;
			} else if (StringUtils.isEquals(operateType, "backArticleList")) {
				msg.what = JS_HANDLER_NO_ARTICLE;
			}
			mHandler.sendMessage(msg);
		}
	}

	// 解析文章
	private ArticleInfo parseArticle(String json) {
		ArticleInfo articleInfo = null;
		// Null, empty and "{}" input skip parsing and return null. A JSONException is printed and
		// also yields null, because articleInfo is assigned only after the JSONObject is built.
		if (!StringUtils.isEmpty(json) && !StringUtils.isEquals(json, "{}")) {
			JSONObject resultJo;
			try {
				resultJo = new JSONObject(json);
				if (resultJo != null) {
					articleInfo = new DefaultArticleInfo();
					// optString returns an empty string for a missing key, so {"title":"A"} gives
					// title "A" and leaves every other field empty. The page's imgUrl key feeds
					// previewImg.
					articleInfo.setArticleId(resultJo.optString("articleId"));
					articleInfo.setTitle(resultJo.optString("title"));
					articleInfo.setShareUrl(resultJo.optString("shareUrl"));
					articleInfo.setPreviewImg(resultJo.optString("imgUrl"));
					articleInfo.setSummary(resultJo.optString("summary"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return articleInfo;
	}

	@JavascriptInterface
	public void shareDetails(String articleJson) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Parsing runs on the calling thread, but the dialog is created on the handler's
			// thread, because JavascriptInterface methods are invoked off the UI thread.
			final ArticleInfo info = parseShare(articleJson);
			if (info != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						ShareDialog shareDialog = new ShareDialog(mContext);
						shareDialog.setArticle(info);
					}
				});
			}
		}
	}

	// 解析
	private ArticleInfo parseShare(String json) {
		ArticleInfo articleInfo = null;
		// Follows the same empty and "{}" rules as parseArticle, but no articleId is read, so the
		// result's articleId stays unset.
		if (!StringUtils.isEmpty(json) && !StringUtils.isEquals(json, "{}")) {
			JSONObject resultJo;
			try {
				resultJo = new JSONObject(json);
				if (resultJo != null) {
					articleInfo = new DefaultArticleInfo();
					articleInfo.setTitle(resultJo.optString("title"));
					articleInfo.setShareUrl(resultJo.optString("shareUrl"));
					articleInfo.setPreviewImg(resultJo.optString("imgUrl"));
					articleInfo.setSummary(resultJo.optString("summary"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return articleInfo;
	}

	// 复制内容
	@JavascriptInterface
	public void copyTheString(String copyString) {
		if (!CommonUtils.isFastDoubleClick()) {
			Message msg = mHandler.obtainMessage();
			msg.what = JS_COPY_CONTENT;
			// The text is forwarded unchanged, and the copying itself is left to the handler.
			msg.obj = copyString;
			mHandler.sendMessage(msg);
		}
	}
}
