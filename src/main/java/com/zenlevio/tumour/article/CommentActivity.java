/*
 * Lists an article's comments page by page and lets a logged-in user post a new one. The article
 * comes from the "article" intent extra; without it no list request is sent. loadCommentList
 * requests pageSize comments of page pageNo. Its onEnd puts the total count in the section header,
 * replaces or extends the shared list, and advances pageNo and hasNextPage; its onFinish stops the
 * refresh and relabels the footer. Pulling down reloads page 1 and pulling up fetches the next
 * page while one exists. Posting only shows a toast and clears the input.
 */
package com.zenlevio.tumour.article;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAnchor;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity implements View.OnClickListener {
    private TitleView title;

    private EditText edtComment;
    private Button btnComment;

    private LoadingView ldv;

    private PullToRefreshListView ptr;

    /**
     * Assigned in onCreate from ptr's refreshable view.
     */
    @ViewAnchor.Skip
    private ListView lv;
    private CommentAdapter commentAdapter;

    /**
     * Shared with commentAdapter, which renders whatever this list holds after
     * notifyDataSetChanged.
     */
    private List<Comment> list = new ArrayList<Comment>();

    private ArticleInfo article;

    /**
     * Page size and 1-based next page; a returned page shorter than pageSize ends paging.
     */
    private int pageSize = 10;
    private int pageNo = 1;
    private boolean hasNextPage = false;
    /**
     * Last pull direction, recorded by the pull-event listener and read by the refresh listener.
     */
    private PullToRefreshBase.Mode direction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ViewAttacher.attach(this);

        // The first page is requested as soon as the article is known.
        if (getIntent().hasExtra("article")) {
            article = getIntent().getParcelableExtra("article");
            loadCommentList();
        }

        btnComment.setOnClickListener(this);

        lv = ptr.getRefreshableView();

        // Both pull directions are enabled: down to reload, up for more.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        lv.setSelector(R.color.black);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                CommentActivity.this.direction = direction;
            }
        });
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the start resets to page 1 and assumes more pages. A pull from the
                // end loads only while hasNextPage holds; otherwise the refresh ends at once.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    hasNextPage = true;
                    pageNo = 1;
                    loadCommentList();
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    if (hasNextPage) {
                        loadCommentList();
                    } else {
                        ptr.onRefreshComplete();
                    }
                }
            }
        });

        // The initial header text; onEnd replaces it with one that includes the total count.
        commentAdapter = new CommentAdapter(this, list, "全部评论");
        lv.setAdapter(commentAdapter);

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                CommentActivity.this.finish();
            }

            @Override
            public void onRightClick(int index) {

            }
        });
    }

    private void loadCommentList() {
        // Without an article there is nothing to load, but a pull already started still has to be
        // ended.
        if (article == null) {
            ptr.onRefreshComplete();
            return;
        }
        // The loading state is shown only when there are no comments yet; otherwise the current
        // list stays visible.
        if (list.size() == 0) {
            ldv.switchToLoading();
        } else {
            ldv.switchToContent();
        }
        APIService.getInstance().getCommontList(this, article.getId(), false, pageSize, pageNo, new HttpHandler() {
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
                if (ptr.isRefreshing()) {
                    ptr.onRefreshComplete();
                }
                // Always returns to the content view, even when no comments were loaded.
                ldv.switchToContent();

                ILoadingLayout loading = CommentActivity.this.ptr.getLoadingLayoutProxy(false, true);
                // With no next page, the footer labels and drawable are cleared, so pulling up
                // shows a blank footer; otherwise the pull and refreshing labels and the rotate
                // drawable are restored.
                if (!hasNextPage) {

                    loading.setPullLabel("");
                    loading.setLoadingDrawable(null);
                    loading.setLastUpdatedLabel("");
                    loading.setRefreshingLabel("");
                    loading.setReleaseLabel("");
                } else {
                    String s = CommentActivity.this.getResources().getString(R.string.pull_to_refresh_pull_label);
                    Drawable drawable = CommentActivity.this.getResources().getDrawable(R.drawable.default_ptr_rotate);
                    loading.setPullLabel(s);
                    loading.setLoadingDrawable(drawable);
                    loading.setRefreshingLabel(CommentActivity.this.getResources().getString(
                            R.string.pull_to_refresh_from_bottom_refreshing_label));
                }
            }

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                // optInt yields 0 when "count" is missing, so the header then reads with a count
                // of 0.
                int totalCount = resultJo.optInt("count");
                commentAdapter.setSection("全部评论(" + totalCount + ")");
                JSONArray ja = resultJo.optJSONArray("list");
                // A missing or empty array ends paging without touching the list.
                if (ja != null && ja.length() > 0) {
                    if (pageNo == 1) {
                        list.clear();
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Comment>>(){}.getType();
                    // A parse failure is only logged; pageNo and hasNextPage keep their previous
                    // values.
                    try {
                        ArrayList<Comment> subList = gson.fromJson(ja.toString(), type);
                        if (!subList.isEmpty()) {
                            list.addAll(subList);
                        }
                        // Example with pageSize 10: 10 comments keep paging on and advance pageNo
                        // to 2; 4 comments end it.
                        if (subList.size() < pageSize) {
                            hasNextPage = false;
                        } else {
                            hasNextPage = true;
                        }
                        pageNo ++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    hasNextPage = false;
                }
                // Runs on every response, so the header count refreshes even when no comments were
                // added.
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Empty input or a missing article sends nothing. On success the field is cleared and a toast
     * shown, and the comment list is left as it is.
     */
    private void addComment() {
        String content = edtComment.getText().toString();
        if (!TextUtils.isEmpty(content) && article != null) {
            APIService.getInstance().addComment(this, article.getId(), content, new HttpHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    edtComment.setText("");
                }

                @Override
                public void onError() {
                    super.onError();
                    Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comment, menu);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComment:
                // A user who is not logged in is sent to the login screen and nothing is posted;
                // the typed text stays in the field.
                if (UserManager.getInstance().isLogined()) {
                    addComment();
                } else {
                    UserManager.getInstance().gotoLoginActivity(this);
                }
        }
    }
}
