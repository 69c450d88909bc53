/*
 * Shows a fixed help page from its layout. It loads no data; its only behaviour is closing when
 * the title's left button is tapped.
 */
package com.zenlevio.tumour.pay.activity;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

/**
 * 常见问题: the rules of the wallet's health beans.
 */
public class QuestionsActivity extends BaseActivity {

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_questions;
	}

	@Override
	protected void initView() {
		((TitleView) findViewById(R.id.title)).setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {

			}
		});
	}

	/**
	 * There is nothing to reload, because the page holds only its layout.
	 */
	@Override
	protected void refreshData() {

	}
}
