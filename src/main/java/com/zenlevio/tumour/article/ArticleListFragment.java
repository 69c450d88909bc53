/*
 * Shows one column's articles as a paged list or a two-column grid with pull-to-refresh at both
 * ends, and opens an article when it is tapped. The view is built once and cached in rootView, and
 * createView starts the first page load. A pull from the start resets pageNo to 1 and reloads. A
 * pull from the end fetches page pageNo only while hasNextPage is true. The shared list backs the
 * adapter, and favorite changes come back through both the ArticalActivity listener and
 * onActivityResult. setDisplayType must be called before the view is first created, because
 * displayType is read only in setUpListView.
 */
package com.zenlevio.tumour.article;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.collection.activity.ArticalActivity;
import com.zenlevio.tumour.util.DPIUtil;
import com.zenlevio.tumour.view.LinkAdapter;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.ViewAnchor;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ArticleListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticleListFragment extends Fragment {

    /**
     * Values for displayType that choose between the list widget and the grid widget in
     * setUpListView.
     */
    public static final int DISPLAY_TYPE_LIST_VIEW = 0;
    public static final int DISPLAY_TYPE_GRID_VIEW = 1;

    private static final String ARG_COLUMN = "column";
    private static final String ARG_LABEL = "label";

    /**
     * Comparing against mLabel lets setmLabel skip resetting and reloading when the same value is
     * set again.
     */
    private int mLabel = 0;
    private int mColumn;

    private OnFragmentInteractionListener mListener;
    /**
     * Requested page size, also used to detect the last page: a page shorter than this ends
     * paging.
     */
    private int pageSize = 10;
    /**
     * One-based number of the next page to request; onEnd advances it after each page that
     * contains a "list" array.
     */
    private int pageNo = 1;
    private boolean hasNextPage = false;
    private boolean filterCancerType = true;

    /**
     * These three fields are never assigned in this class, yet setUpListView and loadArticalList
     * use them right after ViewAttacher.attach(v, this).
     */
    private PullToRefreshGridView ptrGv;
    private PullToRefreshListView ptrLv;
    private LoadingView ldv;
    @ViewAnchor.Skip
    private ListView lv;
    @ViewAnchor.Skip
    private GridView gv;
    @ViewAnchor.Skip
    private PullToRefreshAdapterViewBase ptr;
    @ViewAnchor.Skip
    private AbsListView abslv;

    /**
     * Optional adapter whose rows are shown before the articles by wrapping both in a LinkAdapter.
     */
    private BaseAdapter head;


    /**
     * The same list instance is handed to the adapter, so clearing or appending here followed by
     * notifyDataSetChanged updates the screen.
     */
    private ArrayList<ArticleInfo> list = new ArrayList<ArticleInfo>();

    private BaseArticleAdapter adapter;
    private int displayType = DISPLAY_TYPE_LIST_VIEW;

    public ArticleListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param column
     * @return A new instance of fragment ArticleListFragment.
     */
    public static ArticleListFragment newInstance(int column, BaseAdapter head, BaseArticleAdapter adapter) {
        // The column goes into the arguments Bundle and is read back in onCreate, while head and
        // adapter are set directly on the new instance.
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN, column);
        fragment.setArguments(args);
        fragment.head = head;
        fragment.adapter = adapter;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumn = getArguments().getInt(ARG_COLUMN);
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Caching the root means createView, and with it the first load, runs only once per
        // fragment instance, even when the view is requested again.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // A view can have only one parent, so the cached root is removed from any earlier
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_article_list, container, false);
        ViewAttacher.attach(v, this);

        // The widgets must be set up first, because the load's onFinish callback uses ptr.
        setUpListView();
        loadArticalList();
        return v;
    }

    private PullToRefreshBase.Mode direction;

    private void setUpListView() {
        // Assigns ptr and abslv to the chosen widget, so the code that follows handles the list
        // and the grid through the same calls.
        switch (displayType) {

            case DISPLAY_TYPE_LIST_VIEW:
                ptr = ptrLv;
                ldv.switchTo(ptrLv);
                lv = ptrLv.getRefreshableView();
                abslv = lv;
                lv.setCacheColorHint(getResources().getColor(R.color.article_div_color));
                //取消默认的选中效果
                lv.setSelector(android.R.color.transparent);
                lv.setDivider(getResources().getDrawable(R.color.article_div_color));
                lv.setDividerHeight(1);

                break;
            case DISPLAY_TYPE_GRID_VIEW:
                ptr = ptrGv;
                ldv.switchTo(ptrGv);
                gv = ptrGv.getRefreshableView();
                gv.setNumColumns(2);
                gv.setHorizontalSpacing(DPIUtil.dip2px(1));
                gv.setVerticalSpacing(DPIUtil.dip2px(1));

                abslv = gv;
                break;
        }
        // BOTH turns on pulling from the start and from the end, and onRefresh tells the two apart
        // using the recorded direction.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);

        adapter.setContext(getActivity());
        adapter.setList(list);
        if (head == null) {
            abslv.setAdapter(adapter);
        } else {
            abslv.setAdapter(new LinkAdapter(head, adapter));
        }
        abslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the item from the parent's own adapter keeps positions correct when a
                // LinkAdapter head adds rows; head rows that are not ArticleInfo are ignored.
                Object item = ((Adapter) parent.getAdapter()).getItem(position);
                if (item != null && item instanceof ArticleInfo) {
                    final ArticleInfo article = (ArticleInfo) item;

                    Intent intent = new Intent(getActivity(), ArticalActivity.class);

                    // The listener is registered before the activity starts so that a favorite
                    // toggled there updates the matching entry in list.
                    ArticalActivity.setListener(new ArticalActivity.OnArticleChangeListener() {
                        @Override
                        public void onArticleChange(ArticleInfo articleInfo) {
                            updateArticleListInfo(articleInfo);
                        }
                    });
                    intent.putExtra("article", article);
                    // Request code 0 is the value onActivityResult checks for.
                    startActivityForResult(intent, 0);

                    //按栏目统计文章点击数
                    switch (mColumn){
                        case 2:
                            MobclickAgent.onEvent(getActivity(), "qa_article_click", article.getId());
                            break;
                        case 3:
                            MobclickAgent.onEvent(getActivity(), "column_article_click", article.getId());
                            break;
                        case 5:
                            MobclickAgent.onEvent(getActivity(), "expert_article_click", article.getId());
                            break;
                        case 6:
                            MobclickAgent.onEvent(getActivity(), "star_article_click", article.getId());
                            break;
                    }
                }
            }
        });

        //记录pull方向
        ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                // Saves the direction of the latest pull so that onRefresh can tell whether to
                // restart or load more.
                ArticleListFragment.this.direction = direction;
            }

        });
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after three pages pageNo is 4; pulling from the start sets it to 1,
                // so onEnd clears the list and page 1 replaces everything.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    hasNextPage = true;
                    pageNo = 1;
                    loadArticalList();
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    if (hasNextPage) {
                        loadArticalList();
                    } else {
                        // With no further page, the refresh is completed at once so the footer
                        // spinner does not keep running.
                        ptr.onRefreshComplete();
                    }
                }

            }
        });
    }

    public BaseAdapter getHead() {
        return head;
    }

    /**
     * The adapter is rebound only when the new head differs and the view already exists; otherwise
     * setUpListView picks up the head later.
     */
    public void setHead(BaseAdapter head) {
        if (head != this.head) {
            this.head = head;
            if (abslv != null && adapter != null) {
                if (head == null) {
                    abslv.setAdapter(adapter);
                } else {
                    abslv.setAdapter(new LinkAdapter(head, adapter));
                }
            }
        }
    }

    public boolean isFilterCancerType() {
        return filterCancerType;
    }

    public void setFilterCancerType(boolean filterCancerType) {
        this.filterCancerType = filterCancerType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getmLabel() {
        return mLabel;
    }

    /**
     * A new label resets paging, but a load starts only once the view exists; before that,
     * createView performs the first load.
     */
    public void setmLabel(int mLabel) {
        if (mLabel != this.mLabel) {
            this.mLabel = mLabel;
            hasNextPage = true;
            pageNo = 1;
            if (rootView != null) {
                loadArticalList();
            }
        }
    }

    /**
     * Matches by id and copies only the favorite flag, updating every entry with that id.
     */
    private void updateArticleListInfo(ArticleInfo resultArticle) {
        for (ArticleInfo info : list) {
            if (info.getId().equals(resultArticle.getId())) {
                info.setFavorite(resultArticle.getFavorite());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results for request code 0 with RESULT_OK, and reads the returned article
        // from the "article" extra.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ArticleInfo resultArticle = data.getParcelableExtra("article");
            updateArticleListInfo(resultArticle);
        }
    }

    /**
     * The full-screen loading state appears only while the list is empty, so loading later pages
     * keeps the current content visible.
     */
    private void loadArticalList() {
        if (list.size() == 0) {
            ldv.switchToLoading();
        } else {
            ldv.switchToContent();
        }
        APIService.getInstance().getArticleList(getActivity(), String.valueOf(mColumn), pageNo, pageSize, "", null, new HttpHandler() {
            @Override
            public void onFailure(String localErrorCode, String serverErrorCode) {
                super.onFailure(localErrorCode, serverErrorCode);
            }

            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onEnd(String succMsg, String errorMsg, JSONObject resultJo) {
                super.onEnd(succMsg, errorMsg, resultJo);
                // When the response has no "list" array, paging stops and pageNo stays the same.
                JSONArray ja = resultJo.optJSONArray("list");
                if (ja!=null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ArticleInfo>>() {
                    }.getType();
                    // A response for page 1 replaces the old entries instead of being appended to
                    // them.
                    if (pageNo == 1) {
                        list.clear();
                    }
                    ArrayList<ArticleInfo> subList = gson.fromJson(ja.toString(), type);
                    if (!subList.isEmpty()) {
                        list.addAll(subList);
                    }
                    if (!isDetached()) {
                        adapter.notifyDataSetChanged();
                    }
                    // With pageSize 10, a page of 7 items ends paging, while exactly 10 keeps it
                    // open, so the next pull from the end may return an empty page.
                    if(subList.size()<pageSize){
                        hasNextPage = false;
                    }else{
                        hasNextPage=true;
                    }
                    // For example, after page 1 loads, pageNo becomes 2 for the next pull from the
                    // end.
                    pageNo++;
                }else{
                    hasNextPage=false;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The refresh animation is stopped and the content is shown only while the
                // fragment is still attached.
                if (!isDetached()) {
                    if (ptr.isRefreshing()) {
                        ptr.onRefreshComplete();
                    }
                    ldv.switchToContent();
                }
                // The arguments (false, true) select only the end (footer) loading layout, whose
                // labels reflect whether more pages exist.
                ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
                // When no page remains, every footer label shows the same end-of-data text and the
                // spinner drawable is removed. When pages remain, the standard strings and the
                // rotating drawable are restored.
                if (!hasNextPage) {
                    String str = "没有数据了哦";
                    loading.setPullLabel(str);
                    loading.setReleaseLabel(str);
                    loading.setLoadingDrawable(null);
                    loading.setLastUpdatedLabel("");
                    loading.setRefreshingLabel(str);
                } else {
                    loading.setPullLabel(MyApp.instance.getResources().getString(R.string.pull_to_refresh_pull_label));
                    loading.setRefreshingLabel(MyApp.instance.getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                    loading.setReleaseLabel(MyApp.instance.getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
                    loading.setLoadingDrawable(MyApp.instance.getResources().getDrawable(R.drawable.default_ptr_rotate));
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Refreshes any rows already bound to the adapter as soon as the fragment is attached
        // again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so that onButtonPressed does nothing while the fragment is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
