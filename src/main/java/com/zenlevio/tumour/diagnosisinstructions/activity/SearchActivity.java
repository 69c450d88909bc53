/*
 * Search screen whose LoadingView switches between a history pane and a result pane holding an
 * ArticleListFargment declared in the layout. initData binds the views and listeners, shows the
 * history pane, then loads saved search words into a grid. A search starts from the right button
 * or from a history entry; it records the word in SearchHistoryTable, reloads the grid and gives
 * the word to the fragment. The cancel button clears the input and returns to history.
 */
package com.zenlevio.tumour.diagnosisinstructions.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.db.SearchHistoryTable;
import com.zenlevio.tumour.diagnosisinstructions.adapter.AriticleStyleAdapter;
import com.zenlevio.tumour.personalcenter.collection.fragment.ArticleListFargment;
import com.zenlevio.tumour.view.LoadingView;

import java.util.List;

public class SearchActivity extends FragmentActivity implements View.OnClickListener {
	private ArticleListFargment frgSearch;
	private FrameLayout lySearch;
	private LinearLayout lyHistory;
	private List<String> history;
	private AriticleStyleAdapter historyAdapter;
	private GridView gvHistory;
	private Button btnClearHistory;
	private EditText edtSearch;
	private FrameLayout lyRight;
	private Button btnCancel;
	private FrameLayout lyLeft;
	private LoadingView ldv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis_search);
		initData();
	}

	/**
	 * history is the same list object the adapter holds, so later code refills it in place and
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	private void initHistoryGridView() {
		history = SearchHistoryTable.getSearchHistory();
		historyAdapter = new AriticleStyleAdapter(this, history, 3);
		historyAdapter.setSelectedItem(-1);
		gvHistory.setAdapter(historyAdapter);

		gvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an entry also puts the word in the input, so the text field matches the
				// running search.
				String searchWord = (String) parent.getAdapter().getItem(position);
				edtSearch.setText(searchWord);
				search(searchWord);
			}
		});
	}

	private void search(String searchWord) {
		// Empty input does nothing: the pane stays as it is and no history row is written.
		if (!TextUtils.isEmpty(searchWord)) {

			ldv.switchTo(R.id.lySearch);
			// The grid is reread from the table after the insert instead of appended to locally,
			// so its order and contents follow what the table returns.
			SearchHistoryTable.insertSearchHistory(searchWord);
			history.clear();
			history.addAll(SearchHistoryTable.getSearchHistory());
			historyAdapter.notifyDataSetChanged();
			// The fragment gets a new keyword only when it differs from its current one. Searching
			// "a" twice switches panes and rewrites history both times but calls setKeyword once.
			if (!searchWord.equals(frgSearch.getKeyword())) {

				frgSearch.setKeyword(searchWord);
			}
		}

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
			edtSearch.setText("");
			// Switches back only when the result pane is showing; clearing from the history pane
			// leaves the panes as they are.
			if (ldv.getVisibileChild() == lySearch) {

				ldv.switchTo(lyHistory);
			}
			break;
		case R.id.btnClearHistory:
			// Deletes the stored rows and empties the shared list, so the grid shows nothing.
			SearchHistoryTable.deleteAll();
			history.clear();
			historyAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	protected void initData() {
		btnCancel = (Button) findViewById(R.id.btnCancel);
		lySearch = (FrameLayout) findViewById(R.id.lySearch);

		ldv = (LoadingView) findViewById(R.id.ldv);
		lyHistory = (LinearLayout) findViewById(R.id.lyHistory);

		gvHistory = (GridView) findViewById(R.id.gvHistory);
		btnClearHistory = (Button) findViewById(R.id.btnClearHistory);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		lyRight = (FrameLayout) findViewById(R.id.lyRight);

		lyLeft = (FrameLayout) findViewById(R.id.lyLeft);
		frgSearch = (ArticleListFargment) getSupportFragmentManager().findFragmentById(R.id.frgSearch);

		lyLeft.setOnClickListener(this);
		lyRight.setOnClickListener(this);
		btnClearHistory.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnCancel.setVisibility(View.GONE);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnCancel.setVisibility(View.VISIBLE);
				} else {
					btnCancel.setVisibility(View.GONE);
				}
			}
		});

		ldv.switchTo(R.id.lyHistory);
		initHistoryGridView();
	}
}
