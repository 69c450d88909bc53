/*
 * Searches articles by keyword and shows the results a page at a time in a pull-to-refresh list. A
 * host calls setKeyword, which resets to page one and calls search. search asks APIService for
 * pageSize items of page pageNo, and the HttpHandler callbacks merge that page into the shared
 * list, advance pageNo and set hasNextPage. The refresh listener uses the last pull direction to
 * choose between reloading page one and loading the next page. The root view is inflated once and
 * reused, so the list, adapter and paging state outlive view recreation. The nested adapter
 * renders each ArticleInfo's title and time, and tapping a row opens ArticalActivity with the
 * article id.
 */
package com.zenlevio.tumour.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link Fragment} that searches articles by keyword and shows the results
 * in a paged pull-to-refresh list. Use the {@link ArticleSearchFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class ArticleSearchFragment extends Fragment {
    private View rootView;

    /**
     * Number of items requested per page; a returned page shorter than this ends paging.
     */
    private int pageSize = 10;
    /**
     * 1-based page to request next: onEnd increments it after each accepted page, and setKeyword
     * or a pull from the start resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Gates loading more from the list end and picks the footer labels in onFinish; set from the
     * size of each returned page.
     */
    private boolean hasNextPage = false;

    private TextView tvKeyword;

    private ViewGroup lyEmpty;
    private ViewGroup lyResult;
    /**
     * Switches the visible area between the loading state, lyEmpty and lyResult.
     */
    private LoadingView ldv;

    private PullToRefreshListView ptr;
    private ListView lv;
    /**
     * Last pull direction reported by the pull-event listener; the refresh listener reads it to
     * choose a reload or the next page.
     */
    private PullToRefreshBase.Mode direction;

    /**
     * Starts empty rather than null so setKeyword can call equals on it without a null check.
     */
    private String keyword = "";
    /**
     * The same instance is handed to SearchAdapter, so changing it and calling
     * notifyDataSetChanged updates the list view; reassigning it would leave the adapter showing
     * the old list.
     */
    private List<ArticleInfo> list = new ArrayList<ArticleInfo>();
    private SearchAdapter adapter;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ArticleSearchFragment.
     */
    public static ArticleSearchFragment newInstance() {
        ArticleSearchFragment fragment = new ArticleSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // First call inflates; later calls reuse the cached view, detaching it from its old parent
        // first, because a View with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article_search, container, false);
        // Runs before setUpListView, which dereferences ptr, and nothing in this class assigns
        // ptr.
        ViewAttacher.attach(v, this);

        setUpListView();

        return v;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * An empty or unchanged keyword does nothing, so submitting the same search twice sends no
     * request. Example: keyword "a", then "a" again, sends no request; "b" sets pageNo to 1 and
     * searches. Old results stay until page 1 of the new search arrives and onEnd clears them.
     */
    public void setKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword) && !this.keyword.equals(keyword)) {
            this.keyword = keyword;
            pageNo = 1;
            search();
        }
    }

    private void setUpListView() {
        lv = ptr.getRefreshableView();
        // Only pulling up from the list end is enabled.
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        lv.setSelector(R.color.black);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        adapter = new SearchAdapter(getActivity(), list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for positions at or past the list size, so such taps are
                // ignored.
                ArticleInfo article = (ArticleInfo) parent.getAdapter().getItem(position);
                if (article != null) {
                    Intent intent = new Intent(getActivity(), ArticalActivity.class);
                    intent.putExtra("article_id", article.getId());
                    startActivityForResult(intent, 0);
                }
            }
        });

        ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                ArticleSearchFragment.this.direction = direction;
            }
        });
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the start reloads page 1 and assumes more pages until a response
                // says otherwise. A pull from the end fetches the next page only while hasNextPage
                // holds; otherwise it ends the refresh at once so the indicator does not keep
                // spinning.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    hasNextPage = true;
                    pageNo = 1;
                    search();
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    if (hasNextPage) {
                        search();
                    } else {
                        ptr.onRefreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Shows the loading state only when nothing is displayed yet; otherwise current results stay
     * visible while the request runs.
     */
    private void search() {
        if (!TextUtils.isEmpty(keyword)) {
            if (list.size() == 0) {
                ldv.switchToLoading();
            } else {
                ldv.switchTo(R.id.lyResult);
            }

            // The keyword and page are captured at request time so onEnd can drop a response that
            // belongs to an outdated query.
            final String requestKeyword = keyword;
            final int requestPageNo = pageNo;
            APIService.getInstance().getArticleByKeyword(getActivity(), keyword, pageSize, pageNo, new HttpHandler() {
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
                    // Stops the refresh indicator, chooses the empty or result view from the
                    // current list contents, and relabels the bottom loading layout according to
                    // hasNextPage.
                    super.onFinish();
                    if (ptr.isRefreshing()) {
                        ptr.onRefreshComplete();
                    }
                    if (list.isEmpty()) {
                        ldv.switchTo(R.id.lyEmpty);
                    } else {
                        ldv.switchTo(R.id.lyResult);
                    }

                    // With includeStart false and includeEnd true, this proxy changes only the end
                    // (footer) loading layout.
                    ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
                    // With no next page, every label becomes the same fixed notice and the
                    // drawable is removed, so a pull up only shows that notice. Otherwise the
                    // library's default strings and rotate drawable come back.
                    if (!hasNextPage) {
                        String s = "没有数据了哦";
                        loading.setPullLabel(s);
                        loading.setReleaseLabel(s);
                        loading.setLoadingDrawable(null);
                        loading.setLastUpdatedLabel("");
                        loading.setRefreshingLabel(s);
                    } else {
                        loading.setPullLabel(ptr.getResources().getString(
                            R.string.pull_to_refresh_pull_label));
                        loading.setRefreshingLabel(ptr.getResources().getString(
                            R.string.pull_to_refresh_from_bottom_refreshing_label));
                        loading.setReleaseLabel(ptr.getResources().getString(
                            R.string.pull_to_refresh_from_bottom_release_label));
                        loading.setLoadingDrawable(ptr.getResources().getDrawable(
                            R.drawable.default_ptr_rotate));
                    }
                }

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Example: page 1 of "a" is in flight, then setKeyword("b") runs; the late "a"
                    // response fails the keyword check and is dropped, so it cannot overwrite the
                    // "b" results.
                    if (!requestKeyword.equals(keyword) || requestPageNo != pageNo) {
                        return;
                    }
                    tvKeyword.setText(keyword + " 的搜索结果");
                    // A response with no "list" array ends paging and leaves the shown list
                    // untouched.
                    JSONArray ja = resultJo.optJSONArray("list");
                    if (ja != null) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<ArticleInfo>>(){}.getType();
                        // Page 1 replaces the old results here rather than in setKeyword, so
                        // earlier results stay visible until new ones arrive.
                        if (pageNo == 1) {
                            list.clear();
                        }
                        ArrayList<ArticleInfo> subList = gson.fromJson(ja.toString(), type);
                        if (!subList.isEmpty()) {
                            list.addAll(subList);
                        }
                        adapter.notifyDataSetChanged();

                        // Example with pageSize 10: 10 items keep hasNextPage true and advance
                        // pageNo to 2, while 7 items end paging. With exactly 10 results in total,
                        // one more request returns an empty page before paging stops.
                        if (subList.size() < pageSize) {
                            hasNextPage = false;
                        } else {
                            hasNextPage = true;
                        }
                        pageNo ++;
                    } else {
                        hasNextPage = false;
                    }
                }
            });
        }
    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached.
        mListener = null;
    }

    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads the same list instance the fragment fills, so it needs no data of its own beyond the
     * reference.
     */
    public class SearchAdapter extends BaseAdapter {
        private Context context;
        private List<ArticleInfo> list;

        public SearchAdapter(Context context, List<ArticleInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null at or past the end instead of throwing; getView relies on being called
            // only for valid positions.
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleInfo info = (ArticleInfo) getItem(position);
            Holder holder;
            // A new row view is inflated only when none is recycled; its Holder is filled once by
            // ViewAttacher and kept as the tag, so recycled rows skip the lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                    R.layout.li_article_search_result, parent, false);
                holder = new Holder();
                ViewAttacher.attach(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tvTitle.setText(info.getTitle());
            holder.tvDate.setText(info.getTime());

            return convertView;
        }

        /**
         * Fields are filled by ViewAttacher.attach from the row layout; only tvTitle and tvDate
         * are written in getView.
         */
        class Holder {
            TextView tvTitle;
            TextView tvDate;

            TextView div;
        }
    }
}
