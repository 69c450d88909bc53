/*
 * Hosts an ArticleListFragment whose single header item is a BannerFragment. Both get the same
 * numeric id, 5, and the list uses an ArticleAdapter built with true. The title text comes from a
 * Copywriting key, and the left title button closes the screen.
 */
package com.zenlevio.tumour.article;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.banner.BannerFragment;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.SingleItemFragmentAdapter;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

public class ExpertActivity extends FragmentActivity{

	
	private TitleView title;
	private BannerFragment bannerFragment;
	private ArticleListFragment articleListFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		// This binds the title field, so it must come before the title is set up below.
		ViewAttacher.attach(this);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		bannerFragment = BannerFragment.newInstance(5);
		// Both fragments are created on every onCreate, even when the list fragment is not added
		// below.
		articleListFragment = ArticleListFragment.newInstance(5, new SingleItemFragmentAdapter(this, bannerFragment), new ArticleAdapter(true));
		// The list fragment is added only on a fresh start. After recreation the fragment manager
		// restores the earlier one, so adding again would stack a duplicate. The empty transaction
		// is still committed.
		if (savedInstanceState == null) ft.add(R.id.frgArticle, articleListFragment);
		ft.commit();
		
		title.setTitleString(new Copywriting("fun_name_experts").toString());
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int src) {
				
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
        getMenuInflater().inflate(R.menu.menu_expert, menu);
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
}
