/*
 * Web page screen showing the appointment page, built on BaseWebViewActivity's hooks. initData
 * sets the page address, and initWebView creates the WebView, puts it in the layout container and
 * wires the title bar's left button to finish. setWebViewListener then feeds the page title and
 * load progress into the title bar and progress bar. The three view fields are not assigned in
 * this class; initWebView uses them right after ViewAttacher.attach(this).
 */
package com.zenlevio.tumour.personalcenter;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class MyBespeakActivity extends BaseWebViewActivity {
	
	private ProgressBar progressBar;
	private TitleView title;
	private LinearLayout webContainer;

	@Override
	protected void initData() {
		loadUrl = APIService.getNet() + "/sres/famousDoctor/reservationTable/html/myAppointment.html";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_my_bespeak;
	}

	@Override
	protected void initWebView() {
		ViewAttacher.attach(this);
		// Built with the application context rather than the activity, and added to webContainer
		// in code rather than declared in the layout; onDestroy removes it from the container
		// again.
		mWebview = new WebView(getApplicationContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		webContainer.addView(mWebview, params);
		// onProgressChanged reports values from 0 to 100, so the bar's max matches them.
		progressBar.setMax(100);
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int v) {
				
			}
			
			@Override
			public void OnLeftClick(int v) {
				finish();
			}
		});
	}

	@Override
	protected void webViewIntercept(Map<String, String> map) {

	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void continueHandleMessage(Message msg) {

	}
	
	@Override
	protected void setWebViewListener() {
		CusWebViewClient wvc = new CusWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
		mWebview.setWebViewClient(wvc);

		mWebview.setWebChromeClient(new CusWebChromeClient() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				LogUtil.d("ANDROID_LAB", "TITLE=" + title);
				// The outer class is named explicitly because the parameter called title hides the
				// field.
				MyBespeakActivity.this.title.setTitleString(title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int p) {
				// At 100 the bar is set to GONE. A later load shows it again only if it is
				// INVISIBLE, so a bar left GONE stays hidden while setProgress still runs.
				if (p == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(p);
				}
				super.onProgressChanged(view, p);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the WebView from its container before the base class tears the activity down.
		if (mWebview != null) {
			webContainer.removeView(mWebview);
		}
		super.onDestroy();
	}

}
