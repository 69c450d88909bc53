/*
 * Hosts a cancer-picking screen. It reads an optional preselected Cancer from the launching intent
 * and places a CancerSelectFragment built with that cancer and a first flag of 0 into the content
 * layout. When the fragment reports a pick, the activity returns that cancer as its RESULT_OK
 * result and closes.
 */
package com.zenlevio.tumour.diagnosisinstructions.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;
import com.zenlevio.tumour.diagnosisinstructions.fragment.CancerSelectFragment;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

/**
 * 癌种选择页面
 */
public class CancerSelectActivity extends BaseActivity implements CancerSelectFragment.onSelectCancerListener {
	
	private Cancer cancer;
	private TitleView title;
	@Override
	protected void initData() {
		
		// When the extra is absent this is null, and the fragment is then built without a
		// preselected cancer. initView passes this field on, so initData must have run first.
		cancer = getIntent().getParcelableExtra("cancer");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_cancer_category;
	}

	@Override
	protected void initView() {
		
		title = (TitleView) findViewById(R.id.title);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int position) {
				// Closes without calling setResult, so the caller receives the default
				// RESULT_CANCELED and no cancer.
				finish();
				
			}
			
			@Override
			public void OnLeftClick(int position) {
				
			}
		});
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		CancerSelectFragment cancerFragment = new CancerSelectFragment(cancer, 0);
		// The fragment finds this activity as its listener in onAttach, which is why the class
		// implements onSelectCancerListener.
		transaction.add(R.id.contentlayout, cancerFragment).commit();
	}

	@Override
	protected void refreshData() {
		
	}

	@Override
	public void onSelectCancer(Cancer cancer) {
		Intent i = new Intent();
		// Uses the same "cancer" key that initData reads, so the caller reads the pick back under
		// that key.
		i.putExtra("cancer", cancer);
		setResult(RESULT_OK, i);
		finish();
	}

}
