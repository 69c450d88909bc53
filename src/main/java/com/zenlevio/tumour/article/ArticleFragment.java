/*
 * Holds the article it was last given and shows it once the views exist, so onArticleChange may be
 * called before or after the view is created. Until the view is created the article is only
 * stored; onCreateView then shows it.
 */
package com.zenlevio.tumour.article;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.view.ViewAttacher;

/**
 * The older pages' article reader: the article's title and time, and its page below them.
 */
public class ArticleFragment extends Fragment {

    private TextView tvTitle;
    private TextView tvTime;
    private WebView webView;
    private ArticleInfo article;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article, container, false);
        ViewAttacher.attach(v, this);
        // Covers the case where an article arrived before the views were attached.
        if (article != null) {
            show();
        }
        return v;
    }

    public void onArticleChange(ArticleInfo article) {
        this.article = article;
        // A non-null webView is taken to mean the views are attached; before that the article
        // waits for onCreateView.
        if (webView != null) {
            show();
        }
    }

    private void show() {
        tvTitle.setText(article.getTitle());
        tvTime.setText(article.getTime());
        // With no path the web view keeps whatever page it last showed, while the title and time
        // still change.
        if (article.getArticlePath() != null) {
            webView.loadUrl(article.getArticlePath());
        }
    }
}
