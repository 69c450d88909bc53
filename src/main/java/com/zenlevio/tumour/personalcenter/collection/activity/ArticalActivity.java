/*
 * Shows one article's detail screen, built from two fragments declared in its layout: a title bar
 * fragment and an article body fragment, both fed through onArticleChange. initData gets the
 * article either as a parcelable "article" extra, whose favorite flag is then overwritten from the
 * local collection table, or as an "article_id" extra that is fetched from the server only when
 * isPatientEducation is set. When the title fragment reports a successful favorite toggle, the
 * activity sets articleChanged and forwards the article to the static listener. On finish it
 * returns the article as a RESULT_OK extra and clears that listener.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleFragment;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CollectionArticleTowSqlManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.ViewAttacher;

import org.json.JSONObject;

/**
 * 我的收藏   资讯的详情 页面
 *
 */
public class ArticalActivity extends BaseActivity implements View.OnClickListener {

    private ArticleTitleFragment articleTitleFrg;
    private ArticleFragment mArticleFragment;
    private boolean isPatientEducation;

    private ArticleInfo article;
    /**
     * Static so a caller can set it before starting this activity, as CollectionActivity does
     * before startActivityForResult; finish sets it back to null so the reference does not outlive
     * this screen.
     */
    private static OnArticleChangeListener listener;
    /**
     * Becomes true once the title fragment reports a favorite change that the server accepted;
     * only then does finish put a result.
     */
    private boolean articleChanged = false;// 文章是否收藏过

    public static void setListener(OnArticleChangeListener listen) {
        listener = listen;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_artical;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void finish() {
        // Without a change the result is never set, so the caller receives the default
        // RESULT_CANCELED and no data.
        if (articleChanged) {
            Intent data = new Intent();
            data.putExtra("article", article);
            setResult(RESULT_OK, data);
        }
        listener = null;
        super.finish();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 获取文章的详情
     *
     * @param article_id
     */
    private void loadArticleInfo(String article_id) {
        if (!checkNetWork()) {
            return;
        }

        APIService.getInstance().getArticleById(this, article_id,
                new HttpHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(String code, String desc) {
                        super.onFailure(code, desc);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                    }

                    @Override
                    public void onEnd(String code, String desc, JSONObject jo) {
                        super.onEnd(code, desc, jo);

                        Gson gson = new Gson();
                        // The whole response object is parsed as one ArticleInfo; a null parse
                        // leaves both fragments as they were.
                        article = gson.fromJson(jo.toString(),
                                ArticleInfo.class);

                        if (article != null) {
                            articleTitleFrg.onArticleChange(article);
                            mArticleFragment.onArticleChange(article);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    @Override
    protected void initData() {
        ViewAttacher.attach(this);
        // Found through the framework fragment manager because ArticleTitleFragment extends
        // android.app.Fragment; both ids must exist in activity_artical or the calls below fail on
        // null.
        articleTitleFrg = (ArticleTitleFragment) getFragmentManager()
                .findFragmentById(R.id.frgArticleTitle);
        mArticleFragment = (ArticleFragment) getFragmentManager()
                .findFragmentById(R.id.article);
        // onFav is called only after the server reported success, with the fragment's article
        // already carrying its new flag.
        articleTitleFrg
                .setListener(new ArticleTitleFragment.onFavoriteListener() {
                    @Override
                    public void onFav(ArticleInfo article) {
                        articleChanged = true;
                        // 添加监听
                        if (listener != null) {
                            listener.onArticleChange(article);
                        }
                    }
                });

        Intent intent = getIntent();

        // Read before either article path below, because both of them check it.
        if (intent.hasExtra("isPatientEducation")) {
            isPatientEducation = intent.getBooleanExtra(
                    "isPatientEducation", false);
        }

        if (intent.hasExtra("article")) {
            article = getIntent().getParcelableExtra("article");

            // The favorite state comes from the local collection table rather than from the passed
            // article: a stored row marked favorite gives true, while no row or a non-favorite row
            // gives false.
            ArticleInfo info = CollectionArticleTowSqlManager
                    .getArticleInfo(article.getId());
            if (null != info && info.isFavorite()) {
                article.setFavorite(true);
            } else {
                article.setFavorite(false);
            }

            if (article != null) {
                articleTitleFrg.onArticleChange(article);
                mArticleFragment.onArticleChange(article);
            }

            // Only sets the title fragment's flag; the right buttons are cleared the next time it
            // redraws them.
            if (isPatientEducation) {
                articleTitleFrg.setNeedShow(false);
            }
        }

        // An article_id without isPatientEducation is ignored; if both extras are present, both
        // paths run and the fetched article replaces the passed one.
        if (intent.hasExtra("article_id")) {
            String article_id = intent.getStringExtra("article_id");

            if (isPatientEducation) {// 如果是患教视频。则根据ID,获取详情
                articleTitleFrg.setNeedShow(false);
                loadArticleInfo(article_id);
            }
        }
    }

    @Override
    protected void refreshData() {

    }

    /**
     * Receives the article from the title fragment synchronously, inside the same callback that
     * set articleChanged.
     */
    public static interface OnArticleChangeListener {
        public void onArticleChange(ArticleInfo article);
    }

}
