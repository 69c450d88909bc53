/*
 * Reads an article from the launching intent's "article" extra into the inherited article field,
 * then, after the parent builds its views, hides the collection button and loads that article.
 */
package com.zenlevio.tumour.homepage.activity;

import android.content.Intent;
import android.view.View;

import com.zenlevio.tumour.article.ArticleActivity;
import com.zenlevio.tumour.article.bean.ArticleInfo;

/**
 * @Description: 文章详情页
 */
public class BennerArticleActivity extends ArticleActivity {
	public static final String ARTICLE="article";

	@Override
	protected void initData() {
		this.setSetSetUserAgentString(false);
		Intent  intent=getIntent();
		   if(intent.hasExtra(ARTICLE)){
			   article=(ArticleInfo) intent.getParcelableExtra(ARTICLE);
		   }
	}

	@Override
	protected void initView() {
		super.initView();
		collectionBtn.setVisibility(View.GONE);
		loadArticle();
	}
}
