/*
 * A search screen whose LoadingView switches between a history panel and an ArticleSearchFragment
 * that shows the results. Typing shows or hides the clear button. Searching from the right button
 * or a history item stores the keyword in SearchHistoryTable, reloads the history grid from the
 * table, and hands the keyword to the fragment. The history list is shared with the grid's
 * ArrayAdapter, so every change is made in place and followed by notifyDataSetChanged. Analytics
 * events are logged for history clicks, clearing the text and clearing all history.
 */
package com.zenlevio.tumour.article;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.db.SearchHistoryTable;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private Button btnCancel;
	private LoadingView ldv;
	private FrameLayout lySearch;
	private LinearLayout lyHistory;
	private GridView gvHistory;
	private Button btnClearHistory;
	private EditText edtSearch;
	private FrameLayout lyRight;
	private FrameLayout lyLeft;

	private PullToRefreshBase.Mode direction;
	private int pageSize = 10;
	private int pageNo = 1;
	private boolean hasNextPage = false;
	private ArticleSearchFragment frgSearch;
	private List<String> history;
	private BaseAdapter historyAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		lySearch = (FrameLayout) findViewById(R.id.lySearch);
		ldv = (LoadingView) findViewById(R.id.ldv);
		lyHistory = (LinearLayout) findViewById(R.id.lyHistory);
		gvHistory = (GridView) findViewById(R.id.gvHistory);
		btnClearHistory = (Button) findViewById(R.id.btnClearHistory);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		lyRight = (FrameLayout) findViewById(R.id.lyRight);
		lyLeft = (FrameLayout) findViewById(R.id.lyLeft);
		// The fragment is declared in the layout, so it can be found by id only after
		// setContentView.
		frgSearch = (ArticleSearchFragment) getSupportFragmentManager().findFragmentById(R.id.frgSearch);
		
		lyLeft.setOnClickListener(this);
		lyRight.setOnClickListener(this);
		btnClearHistory.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// The clear button starts hidden because the field starts empty. afterTextChanged then
		// keeps it visible only while there is text.
		btnCancel.setVisibility(View.GONE);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnCancel.setVisibility(View.VISIBLE);	
				}else{
					btnCancel.setVisibility(View.GONE);
				}
			}
		});
		
		
		// The screen opens on the history panel.
		ldv.switchTo(R.id.lyHistory);
		initHistoryGridView();
	}

	
	private void initHistoryGridView(){
		history = SearchHistoryTable.getSearchHistory();
		// The adapter keeps this history list object, which is why search and clear change it in
		// place and never replace it.
		historyAdapter = new ArrayAdapter<String>(this, R.layout.gv_search_history, history);
		gvHistory.setAdapter(historyAdapter);
		gvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The keyword is placed in the field as well as searched, so the field matches the
				// shown results.
				String keyword = (String) parent.getAdapter().getItem(position);
				edtSearch.setText(keyword);
				search(keyword);
				MobclickAgent.onEvent(SearchActivity.this, "search_history_click");
			}
		});
		
	}
	
	private void search(String keyword){
		// An empty or null keyword does nothing: no panel switch and no history entry.
		if (!TextUtils.isEmpty(keyword)) {
			ldv.switchTo(R.id.lySearch);
			SearchHistoryTable.insertSearchHistory(keyword);
			// The history is reloaded from the table after the insert, so its order and any
			// duplicate handling follow whatever the table returns.
			history.clear();
			history.addAll(SearchHistoryTable.getSearchHistory());
			historyAdapter.notifyDataSetChanged();
			// setKeyword is called only when the keyword differs from the fragment's current one,
			// so searching the same word again leaves the fragment as it is.
			if (!keyword.equals(frgSearch.getKeyword())) {
				frgSearch.setKeyword(keyword);
			}
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.lyLeft:
			finish();
			break;
			
		case R.id.lyRight:
			search(edtSearch.getText().toString());
			break;
		case R.id.btnCancel:
			MobclickAgent.onEvent(SearchActivity.this, "search_cancel_click");
			edtSearch.setText("");
			// The screen goes back to history only if results are showing, so clearing the text
			// while history is up changes nothing.
			if (ldv.getVisibileChild() == lySearch) {
				ldv.switchTo(lyHistory);
			}
			break;
		case R.id.btnClearHistory:
			MobclickAgent.onEvent(SearchActivity.this, "search_clear_all_click");
			// The table is emptied first, then the shared list, so the grid and the stored history
			// stay in step.
			SearchHistoryTable.deleteAll();
			history.clear();
			historyAdapter.notifyDataSetChanged();
			break;
		default:
			break;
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
