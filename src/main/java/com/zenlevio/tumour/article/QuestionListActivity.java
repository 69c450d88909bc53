/*
 * Loads the question list once, in onCreate, and shows it through a QuestionAdapter. The adapter
 * holds the same list object, so onEnd appends the parsed questions to it and then notifies the
 * adapter. The LoadingView shows a loading state while the request runs and switches back to
 * content in onFinish. The views are found by id, in place of the ViewAttacher used by the other
 * screens.
 */
package com.zenlevio.tumour.article;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListActivity extends BaseActivity {

	private TitleView title;
	private ListView lv;
	private LoadingView ldv;
	/**
	 * The adapter is handed this list object, so it must be changed in place and never reassigned.
	 */
	private List<Question> list = new ArrayList<Question>();
	private QuestionAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		ldv = (LoadingView) findViewById(R.id.ldv);
		lv = (ListView) findViewById(R.id.lv);
		title = (TitleView) findViewById(R.id.title);
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int src) {
				
			}
			
			@Override
			public void OnLeftClick(int src) {
				finish();
			}
		});
		
		adapter = new QuestionAdapter(this, list);
		lv.setAdapter(adapter);
		
		getQuestion();
	}
	
	private void getQuestion(){
		
		// The loading state is set before the request starts. onFinish clears it whatever the
		// outcome.
		ldv.switchToLoading();
		
		APIService.getInstance().getQuestionList(this, new HttpHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
			}
			
			@Override
			public void onError() {
				super.onError();
			}
			
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// A response without a "list" array leaves the screen as it is. Gson needs the
				// TypeToken because the element type of ArrayList is lost to erasure.
				JSONArray ja = resultJo.optJSONArray("list");
				if (ja != null) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Question>>(){}.getType();
					ArrayList<Question> tmp = gson.fromJson(ja.toString(), type);
					// Parsed items are appended without clearing the list first. An empty array
					// skips the notify.
					if (!tmp.isEmpty()) {
						list.addAll(tmp);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Content is shown after success, failure and error alike, even when nothing was
				// loaded.
				ldv.switchToContent();
			}
		});
	}

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_question_list, menu);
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

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_question_list;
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
