/*
 * Shows a web page in a WebView, with a title bar and a horizontal progress bar. The URL comes
 * from the intent extra keyed by XIAOYIURL and is stored by initData; initView loads it only if it
 * is not empty, so initData must run first for a page to appear. initView calls
 * ViewAttacher.attach before GMWebview, progressHorizontal or title is used. Links open in the
 * same WebView, and the back key walks its history before leaving. The title's right button
 * reloads and the left one finishes the screen.
 */
package com.zenlevio.tumour.homepage.web;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

public class GraphicMessageActivity extends BaseActivity {

	private WebView GMWebview;// 图文详细信息子的Webview
	private ProgressBar progressHorizontal;// 控制进度条
	/**
	 * Intent extra key under which callers pass the page URL.
	 */
	public static final String XIAOYIURL = "xiaoyiurl";
	private String url;//传递过来的URL
	private TitleView title;

	@Override
	protected void initData() {
		// Without this extra, url stays null and nothing is loaded.
		if (getIntent().hasExtra(XIAOYIURL)) {
			url = getIntent().getExtras().getString(XIAOYIURL);//把传递过来的URL传递给这拿
		}
	}

	@Override
	protected void initView() {

		ViewAttacher.attach(this);
		progressHorizontal.setMax(100);//设置进度条的最大值
		WebSettings webSettings=GMWebview.getSettings();
		  webSettings.setJavaScriptEnabled(true);  
		  webSettings.setSupportZoom(true);  
		  webSettings.setBuiltInZoomControls(true);  
		  webSettings.setUseWideViewPort(true);  
		  webSettings.setLoadWithOverviewMode(true);  
           webSettings.setDomStorageEnabled(true);
		// This loadUrl call runs before the custom WebViewClient and WebChromeClient are installed
		// below.
		if (!StringUtils.isEmpty(url)) {
			GMWebview.loadUrl(url);// 加载URl
		}
		GMWebview.setWebViewClient(new HelloWebViewClient ());
         // Cached copies are used whenever present, even expired ones, and the network only when
         // there is none.
         webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
        GMWebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// At 100 the bar is hidden. Any lower value shows it again, so a reload brings the
				// bar back; for example, 40 fills 40 of the maximum 100.
				if (newProgress == 100) {
					progressHorizontal.setVisibility(View.GONE);
				} else {
					if (View.VISIBLE != progressHorizontal.getVisibility()) {
						progressHorizontal.setVisibility(View.VISIBLE);
					}
					progressHorizontal.setProgress(newProgress);//更新进度条
				}
				// The superclass call runs after the bar update on every progress change.
				super.onProgressChanged(view, newProgress);
			}

		});

		setListener();
	}

	private void setListener() {
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int rightViewId) {
				GMWebview.reload();// 刷新界面
			}

			@Override
			public void OnLeftClick(int leftViewId) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. Only when there is no earlier page does it
		// fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && GMWebview.canGoBack()) {
			GMWebview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void refreshData() {

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in this view and returning true keeps link navigation inside the
			// WebView.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_graphic_message;
	}
	@Override
	protected void onPause() {
		
        // Replaces the page with a blank one each time the screen is paused.
        GMWebview.loadUrl("about:blank");
		super.onPause();
	}
	
}
