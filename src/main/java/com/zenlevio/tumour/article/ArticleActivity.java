/*
 * Shows one article in a WebView. The article id arrives as an Intent extra, and loadArticleInfo
 * fetches its metadata through APIService. It fills the shared article field and the isFavorite
 * flag, then loadArticle opens the article URL and setUpArticleFavoriteBtn syncs the collect
 * button. The collect button toggles favourite state on the server for logged-in users. The text
 * button switches the WebView text zoom between 100 and 150 and saves the choice in
 * UserPreferences. Share forwards the article fields to TransmitActivity.
 */
package com.zenlevio.tumour.article;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.camerademo.modify.TransmitActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UserPreferences;
import com.zenlevio.tumour.view.TitleView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {

    /**
     * Intent extra key carrying the article id; initData sends no request if the extra is missing
     * or empty.
     */
    public static final String ARTICLE_ID = "article_id";
    /**
     * Null until the first successful fetch; the share and favourite handlers ignore clicks while
     * it is null.
     */
    protected ArticleInfo article;
    /**
     * Favourite state as last confirmed by the server: set from isStore on load and changed only
     * after a favourite update reports success.
     */
    private boolean isFavorite;
    private TitleView title;
    protected WebView wv;
    protected View collectionBtn;
    private boolean isSetSetUserAgentString = true;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String ai = null;
        // Both this check and the next leave ai null for an absent or empty extra, so no request
        // is made.
        if (intent.hasExtra(ARTICLE_ID) && !TextUtils.isEmpty(intent.getStringExtra(ARTICLE_ID))) {
            ai = intent.getStringExtra(ARTICLE_ID);
        }
        if (!StringUtils.isEmpty(ai)) {
            loadArticleInfo(ai);
        }
    }

    @Override
    protected void initView() {
        title = (TitleView) findViewById(R.id.title);
        wv = (WebView) findViewById(R.id.wv);
        collectionBtn = findViewById(R.id.collectionBtn);
        View textBtn = findViewById(R.id.textBtn);
        View shareBtn = findViewById(R.id.shareBtn);
        // Applies settings and clients before any listener or fetch callback can call loadUrl.
        setWebView();

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int type) {
                finish();
            }

            @Override
            public void onRightClick(int type) {
                showShareDialog();
            }
        });

        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ArticleActivity.this, "article_detail_add");
                // Logged-out users are sent to LoginActivity instead, and nothing is toggled.
                if (UserManager.getInstance().isLogined()) {
                    // Requests the opposite of the last confirmed state; isFavorite itself flips
                    // only in the success callback.
                    setArticleFav(!isFavorite);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ArticleActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Only the stored values 100 and 150 set the button state; setWebView applies whatever
        // value is stored as the zoom.
        if (UserPreferences.getArticleFont() == 100) {
            textBtn.setSelected(false);
        } else if (UserPreferences.getArticleFont() == 150) {
            textBtn.setSelected(true);
        }
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ArticleActivity.this, "article_detail_font");
                // Selected means enlarged text. A click switches to the other size, applies it to
                // the live WebView and saves it, so the next article opens at the same zoom
                // through setWebView.
                if (textBtn.isSelected()) {
                    textBtn.setSelected(false);
                    if (wv != null) {
                        wv.getSettings().setTextZoom(100);
                    }
                    UserPreferences.saveArticleFont(100);
                } else {
                    textBtn.setSelected(true);
                    if (wv != null) {
                        wv.getSettings().setTextZoom(150);
                    }
                    UserPreferences.saveArticleFont(150);
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 文章尚未加载时无可转发内容
                if (article == null) {
                    return;
                }
                // The extra keys mirror the JSON names read in loadArticleInfo, such as
                // articlePath and typeNum, rather than the getter names.
                Intent intent=new Intent(getApplicationContext(), TransmitActivity.class);
                intent.putExtra("articleId", article.getArticleId());
                intent.putExtra("articlePath", article.getArticleUrl());
                intent.putExtra("modifyDate", article.getModifyDate());
                intent.putExtra("previewImg", article.getPreviewImg());
                intent.putExtra("shareUrl", article.getShareUrl());
                intent.putExtra("summary", article.getSummary());
                intent.putExtra("title", article.getTitle());
                intent.putExtra("typeNum", article.getType());
                intent.putExtra("flg","1");
                startActivity(intent);
            }
        });
    }

    private void setWebView() {
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = wv.getSettings();
        // The saved value is a percentage, so 150 renders text at 1.5 times normal size.
        webSettings.setTextZoom(UserPreferences.getArticleFont());
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wv.setWebViewClient(new WebViewClient() {
            // Handles every navigation and returns true. A tel: link opens the dialer with the
            // number filled in. Any other URL loads inside this same WebView instead of leaving
            // the app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("tel:")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                } else
                    view.loadUrl(url);
                return true;
            }

        });
    }
    /**
     * Needs article to be non-null; it is called only after the fetch callback has filled it. An
     * empty URL loads nothing.
     */
    protected void loadArticle() {
        String url = article.getArticleUrl();
        if (!TextUtils.isEmpty(url)) {
            if (wv != null) {
                wv.loadUrl(url);
            }
        }
    }
    /**
     * Sends the desired state to the server. The toast, the flag and the button are all updated in
     * the callbacks, and onFinish redraws the button from isFavorite, which only a success
     * response changes.
     */
    private void setArticleFav(final boolean fav) {
        if (article != null) {
            if (!TextUtils.isEmpty(article.getArticleId())) {
                APIService.getInstance().updateFavoriteData(ArticleActivity.this, article.getArticleId(), fav,
                        new HttpHandler() {
                            @Override
                            public void onFailure(String code, String msg) {
                                super.onFailure(code, msg);
                                if (fav) {
                                    ToastUtil.showMessage("收藏失败");
                                } else {
                                    ToastUtil.showMessage("取消收藏失败");
                                }
                            }

                            @Override
                            public void onError() {
                                super.onError();
                            }

                            @Override
                            public void onEnd(String code, String msg, JSONObject json) {
                                super.onEnd(code, msg, json);
                                // Success is judged by the result field of the body, not by code.
                                // A body without that field reads as an empty string, counts as no
                                // success, and leaves isFavorite unchanged.
                                if ("success".equals(json.optString("result"))) {
                                    if (fav) {
                                        ToastUtil.showMessage("收藏成功");
                                    } else {
                                        ToastUtil.showMessage("取消收藏成功");
                                    }
                                    isFavorite = fav;
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                setUpArticleFavoriteBtn();
                            }
                        });
            }
        }
    }

    private void setUpArticleFavoriteBtn() {
        // The title check shows that initView has run, and the finishing check skips view updates
        // for a callback that arrives while the activity is closing.
        if (title != null) {
            if (!isFinishing()) {
                if (isFavorite) {
                    collectionBtn.setSelected(true);
                } else {
                    collectionBtn.setSelected(false);
                }
            }
        }
    }

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setArticle(article);
    }

    private void loadArticleInfo(final String id) {
        // Without a network connection nothing is requested and no dialog is shown.
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            APIService.getInstance().getArticleById(ArticleActivity.this, id, new HttpHandler() {
                @Override
                public void onEnd(String code, String msg, JSONObject json) {
                    super.onEnd(code, msg, json);
                    // Only code "000" counts as success; any other code shows the load-failure
                    // toast.
                    if (code.equals("000")) {
                            // Created once and reused on a later fetch, so its fields are
                            // overwritten in place.
                            if (article == null) {
                                article = new DefaultArticleInfo();
                            }
                        // Missing JSON keys become empty strings through optString, so an absent
                        // articlePath makes loadArticle skip loading.
                        article.setArticleId(json.optString("articleId"));
                        article.setArticleUrl(json.optString("articlePath"));
                        article.setModifyDate(json.optString("modifyDate"));
                        article.setPreviewImg(json.optString("previewImg"));
                        article.setShareUrl(json.optString("shareUrl"));
                        article.setSummary(json.optString("summary"));
                        article.setTitle(json.optString("title"));
                        article.setType(json.optString("typeNum"));

                            // An isStore value of 1 marks the article as already collected; a
                            // missing key reads as 0.
                            isFavorite = json.optInt("isStore") == 1;

                            // Runs after the fields are filled because loadArticle reads the URL
                            // from article.
                            loadArticle();
                            setUpArticleFavoriteBtn();
                    } else {
                        ToastUtil.showMessage("文章加载失败");
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    super.onFailure(code, msg);
                    ToastUtil.showMessage("文章加载失败");
                }

                @Override
                public void onError() {
                    super.onError();
                    ToastUtil.showMessage("文章加载失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the progress dialog opened just before the request.
                    hideDialog();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle so the WebView pauses and resumes its page work together with the
        // activity.
        wv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the page with empty HTML so the article content no longer runs after
        // destruction.
        wv.loadData("", "text/html; charset=UTF-8", null);
    }

    @Override
    protected int getLayoutID() {
        // The layout must contain the title, wv, collectionBtn, textBtn and shareBtn ids that
        // initView looks up.
        return R.layout.activity_article;
    }

    @Override
    protected void refreshData() {

    }

    public void setSetSetUserAgentString(boolean isSetSetUserAgentString) {
        this.isSetSetUserAgentString = isSetSetUserAgentString;
    }

}
