/*
 * Article detail screen: one ListView chains a single article row, a hot-comment list and, once
 * comments arrive, a "more" row, through a LinkAdapter. The article arrives either whole as a
 * parcelable extra or as an id that is fetched with APIService; either way it is pushed to the
 * title fragment and the article row, and the hot comments are loaded. Favouriting in the title
 * fragment marks the article changed, so the static listener is told at once and finish returns
 * the article as the result. Posting a comment goes through a login check, then reloads the hot
 * comments.
 */
package com.zenlevio.tumour.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LinkAdapter;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.SingleItmAdapter;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticalActivity extends BaseActivity implements View.OnClickListener{

	
	private ListView lv;
	/**
	 * Set only when the title fragment reports a favourite; decides whether finish returns a
	 * result.
	 */
	private boolean articleChanged = false;
	
	private EditText edtComment;
	private Button btnComment;
	
	private LinkAdapter mainAdapter;
	private ArticleReadAdapter articleReadAdapter;
	private SingleItmAdapter moreAdapter;
	private CommentAdapter commentAdapter;
	
	private ArticleInfo article;
	private ArticleTitleFragment articleTitleFrg;
	/**
	 * Backing list shared with commentAdapter; it is refilled in place so the adapter sees new
	 * items after notifyDataSetChanged.
	 */
	private List<Comment> commentList;
	
	
	/**
	 * Static, so it is shared by every instance; a caller sets it through setListener and finish
	 * clears it.
	 */
	private static OnArticleChangeListener listener;
	
	public ArticalActivity() {
		commentList = new ArrayList<Comment>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artical);
		ViewAttacher.attach(this);
		
		Intent intent = getIntent();
		
		articleTitleFrg = (ArticleTitleFragment)getFragmentManager().findFragmentById(R.id.frgArticleTitle);
		articleTitleFrg.setListener(new ArticleTitleFragment.onFavoriteListener() {
			@Override
			public void onFav(ArticleInfo article) {
				articleChanged = true;
				if(listener != null) {
					listener.onArticleChange(article);
				}
			}
		});
		
		initListView();
		
		// The parcelable form needs no article request; the id form leaves article null until
		// loadArticleInfo's reply, so addComment does nothing until then. With neither extra
		// nothing is loaded.
		if(intent.hasExtra("article")) {
			article = getIntent().getParcelableExtra("article");
			
			articleReadAdapter.setArticle(article);
			articleTitleFrg.onArticleChange(article);
			loadHotCommentList(article.getId());
			
		} else if(intent.hasExtra("article_id")) {
			String id = intent.getStringExtra("article_id");
			loadArticleInfo(id);
			loadHotCommentList(id);
		}
		
		btnComment.setOnClickListener(this);
		edtComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only while the box holds at least one character; clearing
				// the text after a post disables it again.
				if(s == null || s.length() == 0) {
					btnComment.setEnabled(false);
				} else {
					btnComment.setEnabled(true);
				}
			}
		});
	}

	private void initListView() {
		articleReadAdapter = new ArticleReadAdapter(this, R.layout.li_fragment_read);
		commentAdapter = new CommentAdapter(this, commentList, "精彩评论");
		moreAdapter = new SingleItmAdapter(this, R.layout.li_comment_display_more);
		
		// Order matters: the article row comes first, then the comments, and loadHotCommentList
		// inserts moreAdapter at index 2 after them.
		mainAdapter = new LinkAdapter(new BaseAdapter[]{articleReadAdapter, commentAdapter});
		lv.setAdapter(mainAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last row of the combined list opens CommentActivity; once moreAdapter
				// is inserted that is the "more" row.
				if(position == parent.getAdapter().getCount() - 1) {
					Intent intent = new Intent(ArticalActivity.this, CommentActivity.class);
					intent.putExtra("article", article);
					startActivity(intent);
				}
			}
		});
	}
	
	public static void setListener(OnArticleChangeListener listener) {
		ArticalActivity.listener = listener;
	}
	
	@Override
	public void finish() {
		// A result is set only when the favourite changed; otherwise the caller gets the default
		// result.
		if(articleChanged) {
			Intent data = new Intent();
			data.putExtra("article", article);
			setResult(Activity.RESULT_OK, data);
		}
		listener = null;
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnComment:
			// addComment is handed to UserManager.checkLoginAndStartIntent as a Runnable rather
			// than called directly.
			UserManager.getInstance().checkLoginAndStartIntent(this, new Runnable() {
				@Override
				public void run() {
					addComment();
				}
			});
			break;
		}
	}

	public interface OnArticleChangeListener {
		public void onArticleChange(ArticleInfo article);
	}
	
	private void loadArticleInfo(String id) {
		// ldv is guarded because it may not be set yet when the request starts; the loading state
		// is shown only when it exists.
		if(articleReadAdapter.ldv != null) {
			articleReadAdapter.ldv.switchToLoading();
		}
		
		APIService.getInstance().getArticleById(this, id, 
				new HttpHandler() {
			@Override
			public void onError() {
				super.onError();
			}



			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Switches back to content in onFinish rather than in onEnd, again only if ldv
				// exists.
				if(articleReadAdapter.ldv != null) {
					articleReadAdapter.ldv.switchToContent();
				}
			}



			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				Gson gson = new Gson();
				// The parsed article replaces the field that finish, the comment row click and
				// addComment read.
				article = gson.fromJson(resultJo.toString(), ArticleInfo.class);
				articleReadAdapter.setArticle(article);
				articleTitleFrg.onArticleChange(article);
			}
		});
	}
	
	private void loadHotCommentList(String articleID) {
		APIService.getInstance().getCommontList(this, articleID, true, 0, 0, new HttpHandler() {
			@Override
			public void onError() {
				super.onError();
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				int count = resultJo.optInt("count");
				JSONArray ja = resultJo.optJSONArray("list");
				
				// A missing or empty list leaves the previous comments and rows untouched.
				if(ja != null && ja.length() > 0) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Comment>>() {}.getType();
					try {
						// If parsing throws, commentList keeps its old items because clear runs
						// only after fromJson returns; the more row is still added and the adapter
						// refreshed.
						ArrayList<Comment> subList = gson.fromJson(ja.toString(), type);
						commentList.clear();
						commentList.addAll(subList);
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Append the "more comments" row after the comment list once
					if(mainAdapter.getAdapterOfIndex(2) != moreAdapter) {
						mainAdapter.insertAdapter(moreAdapter, 2);
					}
					commentAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void addComment() {
		String content = edtComment.getText().toString();
		if(article != null && !TextUtils.isEmpty(content)) {
			APIService.getInstance().addComment(this, article.getId(), content, new HttpHandler() {
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);					
					// On success the box is cleared and the hot comments fetched again so the new
					// comment can appear.
					Toast.makeText(ArticalActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					edtComment.setText("");
					loadHotCommentList(article.getId());
				}
				
				@Override
				public void onError() {
					super.onError();
					Toast.makeText(ArticalActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					Toast.makeText(ArticalActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Single-row adapter for the article body, which lives in an ArticleFragment inside the
	 * inflated row. setArticle may run before or after the row exists: before, the article is
	 * stored and getView passes it on at first inflation; after, it goes straight to articleFrg.
	 */
	public class ArticleReadAdapter extends SingleItmAdapter {

		private ArticleInfo article;
		private ArticleFragment articleFrg;
		private LoadingView ldv;
		
		public ArticleReadAdapter(Context context, int layout) {
			super(context, layout);
		}
		
		public ArticleInfo getArticle() {
			return article;
		}

		public void setArticle(ArticleInfo article) {
			this.article = article;
			if(articleFrg != null) {
				articleFrg.onArticleChange(article);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = View.inflate(getContext(), getLayout(), null);
				// Looked up only when the row is first inflated, through the enclosing activity's
				// fragment manager; a recycled convertView keeps the same fragment.
				articleFrg = (ArticleFragment)getFragmentManager().findFragmentById(R.id.frgArticle);
				ViewAttacher.attach(convertView, this);
				if(article != null) {
					articleFrg.onArticleChange(article);
				}
			}
			return convertView;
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
