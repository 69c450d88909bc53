/*
 * Shows one article in a WebView created at runtime, with a bottom bar for favouriting, text size
 * and sharing. initData takes the article, its id, or both from the launching Intent. refreshData
 * then either loads the article's URL directly or fetches the article's details by id through
 * APIService and loads the returned page. isFavorite is filled from that fetch and flipped by
 * setArticleFav, and the button selection is redrawn from it after each request. Text zoom toggles
 * between 100 and 150, is saved in UserPreferences and is reapplied whenever the bar is shown,
 * while continueHandleMessage swaps the article in or out from handler messages.
 */
package com.zenlevio.tumour.article;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.personalcenter.BaseWebViewActivity;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UserPreferences;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class ArticleNewActivity extends BaseWebViewActivity {

    /**
     * Intent extra key for a string article id; when present it takes precedence over the id
     * carried by the ARTICLE extra.
     */
    public static final String ARTICLE_ID = "article_id";
    /**
     * Intent extra key for a Parcelable ArticleInfo; if its URL is non-empty, the page loads
     * without a network fetch.
     */
    public static final String ARTICLE = "article";
    private TitleView title;

    protected TextView collectionBtn;

    protected TextView shareBtn;

    protected TextView textBtn;

    private LinearLayout bottomLayout;

    private LinearLayout webContainer;

    private ProgressBar progressBar;

    /**
     * Current article, read by the share dialog and by favourite requests; loadArticleInfo and
     * message 1043 fill or replace it, and message 1041 clears it.
     */
    protected ArticleInfo article;
    /**
     * Favourite state as last reported by the server; only setUpArticleFavoriteBtn sets the
     * collection button's selection, and it reads this flag rather than taking the click directly.
     */
    private boolean isFavorite;
    private String articleId;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_article_new;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Either extra may be absent; without ARTICLE_ID the article's own id is used. If both are
        // missing, article and articleId stay null and refreshData loads nothing.
        if (intent.hasExtra(ARTICLE)) {
            article = intent.getParcelableExtra(ARTICLE);
        }
        if (intent.hasExtra(ARTICLE_ID)) {
            articleId = intent.getStringExtra(ARTICLE_ID);
        } else if (article != null) {
            articleId = article.getArticleId();
        }
    }

    @Override
    protected void initWebView() {
        ViewAttacher.attach(this);
        // The WebView is built here and added to webContainer, filling it, and onDestroy removes
        // it again; hideShareView and showShareView touch its settings, so they can only run after
        // this point.
        mWebview = new WebView(getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(mWebview, lp);


        progressBar.setMax(100);
        // Starts with the bottom bar hidden and zoom at 100 until refreshData decides whether this
        // is an article.
        isShowArticle(false);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int resId) {
                finish();
            }

            @Override
            public void onRightClick(int resId) {

            }
        });
        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ArticleNewActivity.this, "article_detail_add");
                if (UserManager.getInstance().isLogined()) {
                    // Requests the opposite of the current state; isFavorite itself changes only
                    // when the server answers success.
                    setArticleFav(isFavorite ? false : true);
                } else {
                    isRefreshLogin = false;
                    toLogin();
                }
            }
        });

        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ArticleNewActivity.this, "article_detail_font");
                // Toggles zoom between 100 and 150 percent and stores the value, so the next
                // showShareView in any article starts at that size; for example, an unselected
                // button becomes selected, zoom becomes 150 and 150 is saved.
                if (textBtn.isSelected()) {
                    textBtn.setSelected(false);
                    if (mWebview != null) {
                        mWebview.getSettings().setTextZoom(100);
                    }
                    UserPreferences.saveArticleFont(100);
                } else {
                    textBtn.setSelected(true);
                    if (mWebview != null) {
                        mWebview.getSettings().setTextZoom(150);
                    }
                    UserPreferences.saveArticleFont(150);
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    @Override
    protected void webViewIntercept(Map<String, String> map) {

    }

    @Override
    protected void refreshData() {
        // A non-empty URL lets the page load at once; only types 1 to 4 get the bottom bar, so any
        // other or empty type hides it and resets zoom to 100.
        if (article != null && !StringUtils.isEmpty(article.getArticleUrl())) {
            loadArticle();
            String type = article.getType();

            if (StringUtils.isEquals(type, "1") || StringUtils.isEquals(type, "2")
                    || StringUtils.isEquals(type, "3") || StringUtils.isEquals(type, "4")) {
                isShowArticle(true);

            } else {
                isShowArticle(false);
            }
        } else {
            // Without a URL the details come from the server by id, and the page loads after they
            // arrive; the bar is shown even when there is no id or the fetch fails.
            if(!StringUtils.isEmpty(articleId)){
                loadArticleInfo(articleId,true);
            }
            isShowArticle(true);
        }
    }


    @Override
    protected void setWebViewListener() {

        mWebview.setWebViewClient(new BaseWebViewActivity.CusWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebview.setWebChromeClient(new CusWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);
                LogUtil.d("ANDROID_LAB", "TITLE=" + titleStr);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar is removed; below 100 it is shown only if it is INVISIBLE, so
                // once an earlier load set it GONE, later updates only change the value of a
                // hidden bar.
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

    @Override
    protected void continueHandleMessage(Message msg) {
        switch (msg.what) {
            // Takes the ArticleInfo from msg.obj, shows the bar with the saved zoom and refetches
            // its details without reloading the page, which refreshes isFavorite and the button.
            case 1043:
                article = (ArticleInfo) msg.obj;
                showShareView();
                loadArticleInfo(article.getArticleId(),false);
                break;
        // Drops the article, so favouriting and sharing have nothing to act on, and hides the bar
        // with zoom reset to 100.
        case 1041:
                article = null;
                hideShareView();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its container before the base class tears down.
        if (mWebview != null) {
            webContainer.removeView(mWebview);
        }
        super.onDestroy();
    }

    /**
     * Needs a non-null article; callers reach it only after refreshData's check or a successful
     * fetch.
     */
    protected void loadArticle() {
        String url = article.getArticleUrl();
        refreshCurUrl(url);
    }


    private void isShowArticle(boolean isArticle) {
        if (isArticle) {
            showShareView();
        } else {
            hideShareView();
        }
    }

    /**
     * Hiding also resets zoom to 100, marks the article as not favourite and deselects both
     * buttons, but leaves the saved font preference as it was.
     */
    private void hideShareView() {
        showHidelan(View.GONE);
        mWebview.getSettings().setTextZoom(100);
        isFavorite = false;
        setUpArticleFavoriteBtn();
        textBtn.setSelected(false);
    }

    /**
     * Applies the saved zoom; a stored value other than 100 or 150 still reaches the WebView but
     * leaves textBtn's selection unchanged.
     */
    private void showShareView() {
        showHidelan(View.VISIBLE);
        int textZoom = UserPreferences.getArticleFont();
        mWebview.getSettings().setTextZoom(textZoom);
        if (textZoom == 100) {
            textBtn.setSelected(false);
        } else if (textZoom == 150) {
            textBtn.setSelected(true);
        }
    }

    private void showHidelan(int hide) {
        bottomLayout.setVisibility(hide);
    }

    private void setUpArticleFavoriteBtn() {
        if (isFavorite) {
            collectionBtn.setSelected(true);
        } else {
            collectionBtn.setSelected(false);
        }
    }

    /**
     * Passes the current article, which may be null, to a new ShareDialog; the dialog ignores taps
     * while it has none.
     */
    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setArticle(article);
    }

    private void loadArticleInfo(String articleId, final boolean isRefreshPage) {
        // Does nothing when the network check fails; otherwise a progress dialog stays up until
        // onFinish hides it.
        if(NetWorkUtils.checkNetWork(true)){
            showDialog();
            APIService.getInstance().getArticleById(this,articleId, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Code 000 counts as success. Fields are copied onto the existing article or
                    // onto a new DefaultArticleInfo, optString yields an empty string for missing
                    // keys, and isStore must be exactly 1 to count as favourite, since an absent
                    // key reads as 0.
                    if(code.equals("000")){
                        if(article == null){
                            article = new DefaultArticleInfo();
                        }
                        article.setArticleId(resultJo.optString("articleId"));
                        article.setArticleUrl(resultJo.optString("articlePath"));
                        article.setModifyDate(resultJo.optString("modifyDate"));
                        article.setPreviewImg(resultJo.optString("previewImg"));
                        article.setShareUrl(resultJo.optString("shareUrl"));
                        article.setSummary(resultJo.optString("summary"));
                        article.setTitle(resultJo.optString("title"));
                        // typeNum becomes the type that refreshData compares with 1 to 4, but bar
                        // visibility is not recomputed after this fetch.
                        article.setType(resultJo.optString("typeNum"));
                        isFavorite = resultJo.optInt("isStore") == 1;
                        // Only the refreshData path reloads the page; the message path keeps the
                        // page already shown.
                        if(isRefreshPage){
                            loadArticle();
                        }
                        setUpArticleFavoriteBtn();
                    }else {
                        ToastUtil.showMessage("文章加载失败");
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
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
                    hideDialog();
                }
            });
        }
    }

    private void setArticleFav(final boolean fav) {
        // Needs an article with a non-empty id; otherwise the click has no effect.
        if (article != null && !TextUtils.isEmpty(article.getArticleId())) {
            APIService.getInstance().updateFavoriteData(this, article.getArticleId(), fav, new HttpHandler() {
                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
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
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Only a result equal to success updates isFavorite; any other reply leaves it
                    // unchanged.
                    if("success".equals(resultJo.optString("result"))){
                        if(fav){
                            ToastUtil.showMessage("收藏成功");
                        }else {
                            ToastUtil.showMessage("取消收藏成功");
                        }
                        isFavorite = fav;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after every outcome, so the button returns to the confirmed state even
                    // when the request failed.
                    setUpArticleFavoriteBtn();
                }
            });
        }
    }
}
