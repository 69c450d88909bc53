/*
 * Hosts an ArticleListFragment whose single header item is a BannerFragment. Both get the same
 * numeric id, 6, and the list uses an ArticleAdapter built with true. The right title button shows
 * a Copywriting text and opens ContributeActivity after logging an analytics event. The left title
 * button closes the screen.
 */
package com.zenlevio.tumour.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.banner.BannerFragment;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.SingleItemFragmentAdapter;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

public class StarActivity extends BaseActivity {

	private TitleView title;
	private BannerFragment bannerFragment;
	private ArticleListFragment articleListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star);
		// This binds the title field used below, so it must follow setContentView.
		ViewAttacher.attach(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		bannerFragment = BannerFragment.newInstance(6);
		// Both fragments are created on every onCreate, even when the list fragment is not added
		// below.
		articleListFragment = ArticleListFragment.newInstance(6, new SingleItemFragmentAdapter(this, bannerFragment), new ArticleAdapter(true));
		// The list fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the earlier one. The commit runs either way.
		if (savedInstanceState == null) ft.add(R.id.frgArticle, articleListFragment);
		ft.commit();
		
		title.setTitleString(new Copywriting("fun_name_star").toString());
		title.setRightBtnValue(new Copywriting("expert_contribute").toString(), null, 0);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int src) {
				// The event is logged before the contribute page starts.
				MobclickAgent.onEvent(StarActivity.this, "star_contribut_click");
				Intent intent = new Intent(StarActivity.this, ContributeActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void OnLeftClick(int src) {
				finish();
			}
		});
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_star, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	// BaseActivity's template; this older screen sets its own layout in onCreate (a layout with
	// fragments can't be inflated twice)
	@Override
	protected int getLayoutID() {
		return R.layout.other_blank;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}
}
