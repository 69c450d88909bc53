/*
 * Shows a web page in a WebView created at runtime. The URL, the title text and whether the title
 * bar is visible come from the launching intent's extras "FAMOUSDOCTOR", "TITLE" and
 * "ISSHOWTITLE". initWebView builds the WebView and adds it to the container, and
 * setWebViewListener attaches clients that copy each page title into the title bar and drive the
 * progress bar. refreshData loads the stored URL through refreshCurUrl, and onDestroy detaches the
 * WebView from its container before the base class tears down.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.personalcenter.BaseWebViewActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.Map;

/**
 * FileName: FamousDoctorActivity.java
 *
 * @Description: 大咖预约
 */
public class FamousDoctorActivity extends BaseWebViewActivity {

    private TitleView title;
    private LinearLayout webContainer;
    private ProgressBar progressBar;
    private String doctorUrl;
    private String titleStr;
    private boolean isShowTitle;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        doctorUrl = intent.getStringExtra("FAMOUSDOCTOR");
        titleStr = intent.getStringExtra("TITLE");
        // Defaults to false, so the title bar stays hidden unless the caller asks for it.
        isShowTitle = intent.getBooleanExtra("ISSHOWTITLE", false);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_bespeak;
    }

    @Override
    protected void initWebView() {
        ViewAttacher.attach(this);
        ViewGroup.LayoutParams layoutParams;
        // Created with the application context instead of the activity, so the WebView does not
        // refer back to this activity through its context.
        mWebview = new WebView(getApplicationContext());
        layoutParams = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(mWebview, layoutParams);
        // Progress values from onProgressChanged run from 0 to 100, matching this maximum.
        progressBar.setMax(100);
        title.setTitleString(titleStr);
        if (isShowTitle) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                finish();
            }

            @Override
            public void onRightClick(int id) {
            }
        });
    }

    @Override
    protected void setWebViewListener() {
        mWebview.setWebViewClient(new CusWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebview.setWebChromeClient(new CusWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.d("ANDROID_LAB", "TITLE=" + title);
                // Each title the page reports replaces the title passed in the intent, even while
                // the title bar is hidden.
                FamousDoctorActivity.this.title.setTitleString(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is set to GONE. A later load below 100 makes it visible again
                // only if it is INVISIBLE, so a bar set to GONE here stays GONE while its progress
                // keeps updating.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (android.view.View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void webViewIntercept(Map<String, String> param) {
    }

    @Override
    protected void continueHandleMessage(Message msg) {

    }

    @Override
    protected void refreshData() {
        refreshCurUrl(doctorUrl);
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Removes the WebView from the layout before super.onDestroy runs the base class
            // teardown.
            webContainer.removeView(mWebview);
        }
        super.onDestroy();
    }

}
