/*
 * Shows one article at a time from a list of phases passed in the launching intent, with a drawer
 * listing every phase. Picking a phase builds an ArticleInfo from that phase and gives it to both
 * fragments and to the Otto bus; the @Produce getter supplies the same object to later
 * subscribers. When the title fragment reports a favorite change, the flag is copied into the
 * matching phases. On finish the edited list is returned as the result, but only if a change
 * happened.
 */
package com.zenlevio.tumour.baike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.DPIUtil;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleFragment;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.article.ArticleTitleFragment;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.BusProvider;
import com.zenlevio.tumour.view.ViewAnchor;
import com.zenlevio.tumour.view.ViewAttacher;
import com.squareup.otto.Produce;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaikeReadActivity extends BaseActivity {
	/**
	 * Taken from the intent and shared with PhaseAdapter, so favorite edits made here are the same
	 * objects shown in the drawer and returned by finish.
	 */
	private ArrayList<BaikePhase> list;
	private ArticleFragment articleFragment;
	private ArticleTitleFragment articleTitleFrg;
	@ViewAnchor(R.id.left_drawer) private ListView lv;
	private DrawerLayout drawer;
	private PhaseAdapter adapter;
	/**
	 * Position of the phase now shown; PhaseAdapter reads it to decide which row is highlighted.
	 */
	private int index;
	private ArticleInfo article; 
	/**
	 * Set only when a favorite change matches at least one phase; finish checks it to decide
	 * whether to set a result.
	 */
	private boolean articleChanged = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baike_read);
		
		ViewAttacher.attach(this);
		
		// The caller must supply "phase_list"; "index" defaults to 0 and must lie inside the list,
		// because selectPhase calls list.get with it.
		list = getIntent().getParcelableArrayListExtra("phase_list");
		index = getIntent().getIntExtra("index", 0);
		
		articleFragment = (ArticleFragment) getFragmentManager().findFragmentById(R.id.fragment);
		articleTitleFrg = (ArticleTitleFragment) getFragmentManager().findFragmentById(R.id.frgArticleTitle);
		
		articleTitleFrg.setListener(new ArticleTitleFragment.onFavoriteListener() {
			@Override
			public void onFav(ArticleInfo article) {
				// Every phase with the same article ID is updated, not just the first, so two
				// phases pointing at one article stay in step.
				for (BaikePhase phase : list) {
					if (phase.getArticleID().equals(article.getId())) {
						phase.setArticleFavorite(article.getFavorite());
						articleChanged = true;
					}
				}
			}
		});
		adapter = new PhaseAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPhase(position);
				drawer.closeDrawers();
			}
		});
		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

			@Override
			public void onDrawerOpened(View drawerView) {

				super.onDrawerOpened(drawerView);
				lv.getSelectedView();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				
			}
			
		});
		// The drawer is the screen width less 100 dp; e.g. if dip2px(100) gives 300 on a 1080 px
		// wide screen, the list is 780 px wide.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp = lv.getLayoutParams();
		lp.width = width - DPIUtil.dip2px(100);
		lv.setLayoutParams(lp);
		
		// Runs after the adapter is set, since selectPhase redraws the list and needs both
		// fragments already found.
		selectPhase(index);
	}
	private void selectPhase(int index){
		// Index is stored before notifyDataSetChanged so the redraw highlights the new row.
		this.index = index;
		adapter.notifyDataSetChanged();
		BaikePhase phase = list.get(index);
		MobclickAgent.onEvent(this, "education_category_phase_read_click", phase.getId());
		// A fresh ArticleInfo each time, so the fragments and bus subscribers never share the
		// previous phase's object.
		article = new ArticleInfo();
		article.setId(phase.getArticleID());
		article.setTitle(phase.getArticleTitle());
		article.setArticlePath(phase.getArticleUrl());
		article.setFavorite(phase.getArticleFavorite());
		articleFragment.onArticleChange(article);
		articleTitleFrg.onArticleChange(article);
		// Posts to subscribers already registered; subscribers that register later get this same
		// object from getArticle.
		BusProvider.getInstance().post(article);
	}
	@Override
	public void finish() {
		// With no favorite change no result is set, so the caller gets Android's default
		// RESULT_CANCELED and no data.
		if (articleChanged) {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("list", list);
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of Back is checked; while the drawer is open Back closes it
		// and is consumed, otherwise normal Back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            if(drawer.isDrawerOpen(lv)){
            	drawer.closeDrawers();
            	return true;				
			}
        }
		return super.onKeyDown(keyCode, event);
	}
	@Produce 
	public ArticleInfo getArticle(){
		return article;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_baike_read, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * An inner, non-static class, so getView can read the activity's index field.
	 */
	public class PhaseAdapter extends BaseAdapter{
		private static final String TAG = "PhaseAdapter";
		private List<BaikePhase> list;
		private Context context;
		public PhaseAdapter(Context context, List<BaikePhase> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list gives an empty drawer instead of an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			BaikePhase phase = (BaikePhase) getItem(position);
			// Recycled rows keep their Holder in the view tag, so ViewAttacher.attach runs only
			// when a row is first inflated.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.li_read_phase, parent, false);
				holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tvName.setText(phase.getName());
			// Both branches set the icon, ellipsize and background, because a recycled row still
			// carries the state of the row it last showed.
			if (position == index) {
				//选中
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				convertView.setBackgroundResource(R.color.baike_read_phase_bg_sel);
			} else {
				// INVISIBLE rather than GONE keeps unselected names aligned with the selected one.
				holder.ivIcon.setVisibility(View.INVISIBLE);
				holder.tvName.setEllipsize(TextUtils.TruncateAt.END);
				convertView.setBackgroundResource(R.drawable.baike_read_phase_bg_selector);
			}
			
			return convertView;
		}
		class Holder{
			TextView tvName;
			ImageView ivIcon;
		}		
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
