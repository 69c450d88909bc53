/*
 * Hosts the favourite-articles screen. It sets up a title bar whose back button closes the
 * activity, then places a MyCollectionArticleListFragment into R.id.frame, and that fragment does
 * all loading and display.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.collection.fragment.MyCollectionArticleListFragment;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

public class MyCollectionActivity extends BaseActivity{

	@Override
	protected int getLayoutID() {
		return R.layout.activity_single_fragment;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		TitleView title = ((TitleView) findViewById(R.id.title));
		title.setTitleString("我的收藏");
		// The left button shows only the back icon, with no text, and a click on it reaches
		// OnLeftClick below, which finishes the activity.
		title.setLeftBtnValue(null, getResources().getDrawable(R.drawable.image_back), 0);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int id) {
			}
			
			@Override
			public void OnLeftClick(int id) {
				MyCollectionActivity.this.finish();
			}
		});
		if (getSupportFragmentManager().findFragmentById(R.id.frame) == null) {
			MyCollectionArticleListFragment f = new MyCollectionArticleListFragment();
	        // Adds into R.id.frame only when no fragment is there yet, so a restored instance is
	        // kept instead of being duplicated.
	        getSupportFragmentManager().beginTransaction().add(R.id.frame,f).commit();
		}
	}

	@Override
	protected void refreshData() {
		
	}
}
