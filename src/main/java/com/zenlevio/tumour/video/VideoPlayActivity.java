/*
 * initData reads the article and share flag from the intent. initView builds the title bar and
 * starts playback when the article already has an address, and refreshData asks the server for the
 * address when it does not. play feeds a URL to the VideoView, and onPause and onDestroy pause and
 * stop it.
 */
package com.zenlevio.tumour.video;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.article.ShareDialog;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

import org.json.JSONObject;

/**
 * Plays a video article: extra "article" (its articleUrl is the video; callers also pass its id as
 * "article_id") and "needShare" (true unless given): the title's right button then opens the share
 * dialog.
 */
public class VideoPlayActivity extends BaseActivity {

    private static final String ARTICLE = "article";
    private static final String NEED_SHARE = "needShare";

    private TitleView title;
    private VideoView videoView;
    private ArticleInfo article;
    private boolean needShare;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initData() {
        article = (ArticleInfo) getIntent().getParcelableExtra(ARTICLE);
        // A missing extra means sharing is offered.
        needShare = getIntent().getBooleanExtra(NEED_SHARE, true);
    }

    @Override
    protected void initView() {
        title = (TitleView) findViewById(R.id.title);
        videoView = (VideoView) findViewById(R.id.videoView);
        // initView relies on article already being set by initData. A null or empty title keeps
        // the layout's own title.
        if (article != null && !TextUtils.isEmpty(article.getTitle())) {
            title.setTitleString(article.getTitle());
        }
        if (needShare && article != null) {
            // The share button is set only when sharing is wanted and there is an article to pass
            // to it.
            title.setRightBtnValue(getString(R.string.article_share), null, 0);
        }
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int index) {
                finish();
            }

            @Override
            public void onRightClick(int index) {
                // Each click builds a new dialog carrying the current article.
                ShareDialog shareDialog = new ShareDialog(VideoPlayActivity.this);
                shareDialog.setArticle(article);
            }
        });
        // The controller gives the user play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        if (article != null && !TextUtils.isEmpty(article.getArticleUrl())) {
            play(article.getArticleUrl());
        }
    }

    /**
     * An article from a chat message carries no address: the server's article gives it.
     */
    @Override
    protected void refreshData() {
        String articleId = getIntent().getStringExtra("article_id");
        // Runs only when the intent's article has no address and an id was passed. Otherwise,
        // initView already started playing or there is nothing to fetch.
        if ((article == null || TextUtils.isEmpty(article.getArticleUrl())) && !TextUtils.isEmpty(articleId)) {
            APIService.getInstance().getArticleById(this, articleId, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    if ("000".equals(code)) {
                        // Only code "000" plays. optString returns without throwing when
                        // articlePath is missing.
                        play(resultJo.optString("articlePath"));
                    }
                }
            });
        }
    }

    private void play(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback ends playback and releases the player's resources.
        videoView.stopPlayback();
    }
}
