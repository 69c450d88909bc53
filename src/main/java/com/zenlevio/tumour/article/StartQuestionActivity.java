/*
 * A form for asking a question, with title and content fields whose hints come from Copywriting
 * keys. The submit button sends both texts through APIService.startQuestion, and the LoadingView
 * shows a loading state until the handler's onFinish. Failure, error and any result other than
 * "success" show the failure toast. Only a "success" result shows the success toast and closes the
 * page. The left title button closes the page without sending anything.
 */
package com.zenlevio.tumour.article;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import org.json.JSONObject;

public class StartQuestionActivity extends BaseActivity implements View.OnClickListener {

	private TitleView title;
	private EditText edtTitle;
	private EditText edtContent;
	private Button btnSubmit;
	private LoadingView ldv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_question);
		// This binds title, the edit texts, the button and ldv, so it must run after
		// setContentView and before the listeners are set.
		ViewAttacher.attach(this);
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int src) {
				
			}
			
			@Override
			public void OnLeftClick(int src) {
				finish();
			}
		});
		
		edtTitle.setHint(new Copywriting("start_question_title_hint").toString());
		edtContent.setHint(new Copywriting("start_question_content_hint").toString());
		
		btnSubmit.setOnClickListener(this);
	}
	
	private void submitQuestion(){
		String title = edtTitle.getText().toString();
		String content = edtContent.getText().toString();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_start_question, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// The texts are sent exactly as entered, including empty strings.
			String title = edtTitle.getText().toString();
			String content = edtContent.getText().toString();
			APIService.getInstance().startQuestion(this, title, content, new HttpHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				// A failure and an error both show the same failure message, so the user can't
				// tell them apart.
				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					Toast.makeText(StartQuestionActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError() {
					super.onError();
					Toast.makeText(StartQuestionActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// Failure is reported when the result is missing or is not "success"; only a
					// "success" result closes the page.
					if (resultJo == null || !"success".equals(resultJo.optString("result"))) {
						Toast.makeText(StartQuestionActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(StartQuestionActivity.this, "问题提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				
				// This runs on every outcome, so the form becomes usable again after a failed
				// submit.
				@Override
				public void onFinish() {
					super.onFinish();
					ldv.switchToContent();
				}
			});
			// The loading state is switched on after the request call returns and is cleared again
			// in onFinish.
			ldv.switchToLoading();
			break;

		default:
			break;
		}
	}

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_start_question;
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
