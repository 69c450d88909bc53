/*
 * Shows a doctor's picture-and-text message as a web page inside a WebView with a progress bar,
 * and offers to share it. initData reads the page URL and the share fields from the intent, and
 * initView sets up the WebView, loads the URL and wires the title bar. The title's left button
 * closes the screen and its right button builds an article from the stored fields and opens the
 * share dialog. The back key moves back through the WebView's history before it leaves the
 * activity.
 */
package com.example.camerademo.modify;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ShareDialog;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

/**
 * 医生图文消息界面
 * 
 */
public class GraphicMessageActivity extends BaseActivity {
	private TitleView title;
	/**
	 * GMWebview, title and progressHorizontal are not assigned in this class; initView uses them
	 * directly after ViewAttacher.attach(this).
	 */
	private WebView GMWebview;
	private String url;
	public static final String XIAOYIURL = "xiaoyiurl";
	private ProgressBar progressHorizontal;
	private String titleStr;
	public static final String TITLE = "title";
	private String image;
	private String titleName;
	private String typeUrl;
	private String summary;

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void initData() {
		// The share fields are read only when XIAOYIURL is present. TITLE is read twice, into
		// titleName for sharing and into titleStr for the title bar, so a title without a URL
		// still labels the bar.
		if (getIntent().hasExtra(XIAOYIURL)) {
			url = getIntent().getStringExtra(XIAOYIURL);
			image = getIntent().getStringExtra("image");
			titleName = getIntent().getStringExtra(TITLE);
			summary = getIntent().getStringExtra("summary");
			typeUrl = getIntent().getStringExtra("typeDetails");
		}
		if (getIntent().hasExtra(TITLE)) {
			titleStr = getIntent().getStringExtra(TITLE);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_graphic_message;
	}

	@Override
	protected void initView() {

		ViewAttacher.attach(this);
		// A maximum of 100 matches WebChromeClient progress, which runs from 0 to 100, so for
		// example 40 fills 40 percent of the bar.
		progressHorizontal.setMax(100);

		WebSettings webSettings = GMWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);// 设置适应Html5
		if (!StringUtils.isEmpty(url)) {
			GMWebview.loadUrl(url);
		}
		GMWebview.setWebViewClient(new HelloWebViewClient());
		GMWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden with GONE. Below 100 it is made visible only if it is
				// INVISIBLE, and then its progress is set.
				if (newProgress == 100) {
					progressHorizontal.setVisibility(android.view.View.GONE);
				} else {
					if (android.view.View.INVISIBLE == progressHorizontal.getVisibility()) {
						progressHorizontal.setVisibility(android.view.View.VISIBLE);
					}
					progressHorizontal.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		if (!TextUtils.isEmpty(titleStr)) {
			title.setTitleString(titleStr);
		}
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int resId) {
				// 查看详情左按钮没有点击事件，点击后自动返回
				finish();
			}

			@Override
			public void onRightClick(int resId) {
				showShareDialog();
			}
		});
	}

	protected void showShareDialog() {

		// The article is always freshly created, so the null check below always passes. The dialog
		// shows itself when built (BaseCustomDialog) and is then given the article.
		article = new DefaultArticleInfo();
		article.setTitle(titleName);
		article.setSummary(summary);
		article.setPreviewImg(image);
		article.setShareUrl(typeUrl);
		if (article != null) {
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.setArticle(article);
		}

	}

	protected ArticleInfo article;

	@Override
	protected void refreshData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history first and consumes the key; only when there is no
		// earlier page does the activity handle it and close.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && GMWebview.canGoBack()) {
			GMWebview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
