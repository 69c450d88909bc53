/*
 * Shows article search results for the words passed in the "search_words" intent extra, hosting an
 * ArticleListFargment in the articles container. The title's left button closes the screen and its
 * right button does nothing.
 */
package com.zenlevio.tumour.diagnosisinstructions.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.collection.fragment.ArticleListFargment;
import com.zenlevio.tumour.view.TitleView;

public class DiagnosisSearchResult extends FragmentActivity {
	private TitleView title;
	private FrameLayout articles;
	private String searchWords;
	private ArticleListFargment articleListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis_search_result);
		title = (TitleView) findViewById(R.id.title);
		articles = (FrameLayout) findViewById(R.id.articles);

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int position) {
			}

			@Override
			public void OnLeftClick(int position) {
				finish();
			}
		});

		// getStringExtra yields null when the extra is absent, and that null is handed to the
		// fragment as the keyword.
		searchWords = getIntent().getStringExtra("search_words");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		articleListFragment = new ArticleListFargment();
		// The origin marker is set on the fragment before the add transaction runs.
		articleListFragment.setFromWhere(1);
		ft.add(R.id.articles, articleListFragment).commit();
		// The search needs the fragment attached to this screen.
		fm.executePendingTransactions();
		articleListFragment.setKeyword(searchWords);

	}

}
