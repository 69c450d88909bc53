/*
 * Question-and-answer screen: shows an article list fragment whose header row holds a banner
 * fragment, and a title bar whose right button toggles a popup with two entries, start a question
 * or view my questions. Taps on the right button and on each popup entry record an analytics event
 * through MobclickAgent before acting.
 */
package com.zenlevio.tumour.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.banner.BannerFragment;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.SingleItemFragmentAdapter;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

public class AnswerActivity extends BaseActivity implements View.OnClickListener {

	private BannerFragment bannerFragment;
	private ArticleListFragment articleListFragment;
	private TitleView title;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		ViewAttacher.attach(this);

		// The fragments are built on every create, but the list is added only on a fresh start;
		// after recreation the fragment manager restores the earlier one, and adding again would
		// put a second copy into frgArticle.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		bannerFragment = BannerFragment.newInstance(2);
		// The banner is wrapped in a SingleItemFragmentAdapter and passed to the list together
		// with an ArticleAdapter; both fragments get the same argument 2.
		articleListFragment = ArticleListFragment.newInstance(
				2, new SingleItemFragmentAdapter(this,
						bannerFragment), new ArticleAdapter());

		if (savedInstanceState == null) ft.add(R.id.frgArticle, articleListFragment);

		ft.commit();

		title.setTitleString(new Copywriting("fun_name_qa").toString());
		// Right button text comes from Copywriting; null and 0 are passed for the remaining
		// arguments.
		title.setRightBtnValue(new Copywriting("qa_question").toString(), null, 0);

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				AnswerActivity.this.finish();
			}

			@Override
			public void onRightClick(int index) {
				MobclickAgent.onEvent(AnswerActivity.this, "qa_question_click");
				showQuestionMenu();
			}
		});
	}
	
	private void showQuestionMenu() {
		// The popup is built lazily on first use and then kept, so its click listeners and texts
		// are set only once; it is created non-focusable.
		if(popupWindow == null) {
			View view = View.inflate(this, R.layout.pop_question, null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			view.findViewById(R.id.lyStartQuestion).setOnClickListener(this);
			view.findViewById(R.id.lyMyQuestions).setOnClickListener(this);
			
			TextView tvStartQuestion = (TextView) view.findViewById(R.id.tvStartQuestion);
			TextView tvMyQuestions = (TextView) view.findViewById(R.id.tvMyQuestions);
			
			tvStartQuestion.setText(new Copywriting("qa_start_question"));
			tvMyQuestions.setText(new Copywriting("qa_my_question"));
		}
		
		// Toggles: a second tap on the right button closes the menu instead of reopening it.
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// Anchored below the first right-hand title button container.
			popupWindow.showAsDropDown(title.getRightBtnContainer(0));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_answer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Both ids are the popup rows registered in showQuestionMenu; the popup is not dismissed
		// here before starting the activity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.lyStartQuestion:
			MobclickAgent.onEvent(this, "qa_start_questio_click");
			intent = new Intent(this, StartQuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.lyMyQuestions:
			MobclickAgent.onEvent(this, "qa_my_question_click");
			intent = new Intent(this, QuestionListActivity.class);
			startActivity(intent);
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
