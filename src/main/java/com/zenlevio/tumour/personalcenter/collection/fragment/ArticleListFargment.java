/*
 * Shows a pull-to-refresh list of articles loaded page by page from the server. When mColumn is
 * set, it also shows a header with an endlessly looping banner gallery and three shortcut buttons.
 * Banners and a first article list are read from local database caches on worker threads and
 * handed to mViewPageHandler, which applies them on its looper; server replies then replace them
 * and rewrite the banner cache. Every article request goes through diagnosisHandler, which appends
 * or replaces rows according to pageNo and works out hasNextPage from the page size. A
 * ScrollThread started in onResume advances the banner every 3 seconds unless onStop or a gallery
 * touch pauses it, and onDestroy ends it.
 */
package com.zenlevio.tumour.personalcenter.collection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.common.CommonMessageType.HomePageMessage;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.homepage.adapter.ArticleListsAdapter;
import com.zenlevio.tumour.homepage.bean.ADInfoBean;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.homepage.view.ADGallery;
import com.zenlevio.tumour.homepage.web.GraphicMessageActivity;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.adapter.MyDoctorListViewAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.BennerBeanSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CollectionArticleSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.personalcenter.collection.activity.ArticalActivity;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.HospitalArrangeActivity;
import com.zenlevio.tumour.personalcenter.me.fragment.VerifyFragment;
import com.zenlevio.tumour.personalcenter.medicalrecords.activity.MedicalRecordsActivity;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.video.VideoPlayActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ADGallery.ScrollListener so the gallery can pause and resume auto-scroll, and
 * View.OnClickListener for the three header shortcuts. Setters such as setFlag, setColumnId and
 * setmColumn must be called before onActivityCreated, because that method decides what to load
 * from them.
 */
public class ArticleListFargment extends Fragment implements ADGallery.ScrollListener, View.OnClickListener {

    private static final String ARTICLE_LIST = "articlelist";
    /*
     * 轮播图片
     */
    private ImageView[] mImageViews;
    private List<ADInfoBean> adInfoBeans = new ArrayList<ADInfoBean>();//banner 跳动的所有数据
    private List<String> mPageViews = new ArrayList<String>();//viewpager的所有view
    private ADImageAdapter imageAdapter;
    private TextView videoName;
    private int positionAD = 0;//viewpager第一条位置
    private PullToRefreshListView ptr;
    private ListView mArticleListView;
    private ArticleListsAdapter mArticleListsAdapter;
    private View mHeadView;
    private boolean isStart;
    /**
     * Written on the UI thread and read by ScrollThread; volatile makes each pause or resume
     * visible to that loop without locking.
     */
    private volatile boolean isPause;
    /**
     * Time of the last banner advance or resume; ScrollThread sends the next tick once 3000 ms
     * have passed since this value.
     */
    private long lastScrollTime = 0;
    /**
     * Last pull direction reported by the pull event listener; onRefresh reads it to tell a
     * refresh from the top apart from a request for the next page.
     */
    private PullToRefreshBase.Mode direction;
    private LayoutInflater mInflaters;
    private LoadingView ldv;
    /**
     * A page shorter than this marks the end: with 10, a reply of 7 rows sets hasNextPage to
     * false.
     */
    private int pageSize = 10;
    /**
     * Next page to request; diagnosisHandler increments it after each parsed page, and a pull from
     * the top or a new keyword resets it to 1.
     */
    private int pageNo = 1;// start at 1
    /**
     * Also decides whether a request shows the loading view: only when this is false, so the first
     * load shows it but a pull from the top, which sets it true first, does not.
     */
    private boolean hasNextPage = false;
    /**
     * The same list instance is handed to ArticleListsAdapter, so it is changed in place and then
     * followed by notifyDataSetChanged rather than being replaced.
     */
    private List<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();//文章list
    private FrameLayout lyEmpty;
    private View rootView;
    private String columnIdGlobal;
    private String cancerTypeGlobal = "";
    private int fromWhere;

    private int pages;//图文页数
    private String keyword = "";

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public TextView getShouyezixun() {
        return shouyezixun;
    }

    /**
     * Chooses the request in getDataFromeSer: values 1 and 2 are handled, and any other value
     * sends nothing.
     */
    private int flag;


    private TextView shouyezixun;
    private TextView shouyeyuyue;
    private TextView shouyebingli;


    public void setColumnId(String columnId) {
        this.columnIdGlobal = columnId;
    }

    public void setCancerType(String cancerType) {
        this.cancerTypeGlobal = cancerType;
    }

    public void setmColumn(boolean mColumn) {
        this.mColumn = mColumn;
    }

    /**
     * When true, the banner header is built and both the banner and article caches are loaded.
     */
    public boolean mColumn;//是否是资讯

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int item) {
        this.fromWhere = item;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * Empty keywords and repeats of the current keyword are ignored; a new keyword restarts at
     * page 1 and searches at once.
     */
    public void setKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword) || this.keyword.equals(keyword)) {
            return;
        }
        this.keyword = keyword;
        pageNo = 1;
        search();
    }

    /**
     * The root view is inflated once and reused when the view is recreated; detaching it from its
     * old parent lets the new container add it, since adding a view that already has a parent
     * throws IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) rootView = createView(inflater, container, savedInstanceState);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Looked up on every call, so these always point into the reused root.
        ldv = (LoadingView) rootView.findViewById(R.id.ldv);
        lyEmpty = (FrameLayout) rootView.findViewById(R.id.lyEmpty);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The caches are read first so content can show at once. The header is built before
        // initView, which attaches it, and before getBennerFromSer, whose reply fills it.
        if (mColumn) {
            getBennerFromDB();
            getAllArticleList();
            initHeadView();
            getBennerFromSer();
        }
        initView();
        getDataFromeSer();
    }

    /**
     * Flag 2 parses columnIdGlobal and cancerTypeGlobal with Integer.valueOf, so both must be set
     * to integer strings first or a NumberFormatException is thrown.
     */
    private void getDataFromeSer() {
        if (flag == 1) {
            getArticleList(1, 0, 0, "");
        } else if (flag == 2) {
            getArticleList(2, Integer.valueOf(columnIdGlobal), Integer.valueOf(cancerTypeGlobal), null);
        }
    }

    private void initHeadView() {
        // Removing a previously attached header re-arms isHomePage so initView attaches the new
        // one; isHomePage also starts true, so the first header is attached as well.
        if (mHeadView != null && mArticleListView != null && mArticleListView.removeHeaderView(mHeadView)) {
            isHomePage = true;
        }
        mInflaters = LayoutInflater.from(getActivity());
        mHeadView = (ViewGroup) mInflaters.inflate(R.layout.home_page_head_view, null);
        gallery = (ADGallery) mHeadView.findViewById(R.id.banner_gallery);
        shouyezixun = (TextView) mHeadView.findViewById(R.id.shouyezixun);
        shouyeyuyue = (TextView) mHeadView.findViewById(R.id.shouyeyuyue);
        shouyebingli = (TextView) mHeadView.findViewById(R.id.shouyebingli);
        shouyeyuyue.setOnClickListener(this);
        shouyezixun.setOnClickListener(this);
        shouyebingli.setOnClickListener(this);
        // 注册事件
        imageAdapter = new ADImageAdapter(getActivity());
        gallery.setAdapter(imageAdapter);
        gallery.setScrollListener(this);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
                viewPageChange(selIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The gallery reports positions from an endless count, so the position is reduced
                // to a real index: with 3 banners, position 7 gives 7 % 3 = 1.
                int imageIndex = position % mPageViews.size();
                Intent intent = null;
                final ADInfoBean adInfoBean = (ADInfoBean) imageAdapter.getItem(imageIndex);
                // Jump type 1 opens the target URL in a web page and type 2 opens the video player
                // with no extras; any other type does nothing.
                if (adInfoBean.getJumpType() == 1) {
                    intent = new Intent(getActivity(), GraphicMessageActivity.class);
                    intent.putExtra("xiaoyiurl", adInfoBean.getmTargetUrl());
                    startActivity(intent);
                } else if (adInfoBean.getJumpType() == 2) {
                    intent = new Intent(getActivity(), VideoPlayActivity.class);
                    startActivity(intent);
                }


            }
        });
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment; worker threads and network callbacks funnel their results through it.
     */
    private Handler mViewPageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Each case here matches a what value sent elsewhere; ScrollThread sends the
                // auto-scroll tick. Advancing by a right-key press moves the banner one slide
                // forward.
                case HomePageMessage.HOME_PAGE_AD_AUTO_SCROLL://主界面UI线程消息
                    if (gallery != null) {
                        gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    }
                    break;
                case HomePageMessage.HOME_PAGE_FOCUS_TRAVERSE:
                    // The database path sends the banner list as obj. The server path has already
                    // filled adInfoBeans and sends no obj, so the list is left as it is and only
                    // redrawn.
                    if (msg.obj != null) {
                        adInfoBeans.clear();
                        adInfoBeans.addAll((List<ADInfoBean>) msg.obj);
                    }
                    initADData(adInfoBeans);
                    imageAdapter.notifyDataSetChanged();
                    break;
                case HomePageMessage.HOME_PAGE_ARTICLE_REFRESH:
                    // The list is cleared even when the cache comes back empty or null; the
                    // loading view switches to content only when rows arrived.
                    List<ArticleInfo> cachedInfos = (List<ArticleInfo>) msg.obj;
                    articleInfos.clear();
                    if (cachedInfos != null && !cachedInfos.isEmpty()) {
                        articleInfos.addAll(cachedInfos);
                        ldv.switchToContent();
                    }
                    mArticleListsAdapter.notifyDataSetChanged();
                    break;
                // 268435460 equals 0x10000004, the what value sent by onClick after it reads the
                // contacts.
                case 268435460:
                    ArrayList<ECContacts> ecContactses = (ArrayList<ECContacts>) msg.obj;
                    if (ecContactses == null || ecContactses.isEmpty()) {
                        ToastUtil.showMessage("您还没有医生，请先添加医生");
                        return;
                    } else if (ecContactses.size() == 1) {
                        ECContacts ecContacts = ecContactses.get(0);
                        MyDoctorListViewAdapter.createGroupChat(getActivity(), ecContacts, 1);
                    } else {
                        MainActivity mainactivity = (MainActivity) getActivity();
                        mainactivity.jumpMyDoctorParentsFragment();
                    }
                    break;
            }
        }
    };

    private void initView() {
        ptr = (PullToRefreshListView) rootView.findViewById(R.id.ptr);
        mArticleListView = ptr.getRefreshableView();
        // BOTH enables pulling from the top to refresh and from the bottom to load the next page.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        mArticleListsAdapter = new ArticleListsAdapter(getActivity(), articleInfos);
        // Clearing isHomePage makes sure the header is added only once for each header built.
        if (isHomePage && mColumn) {
            isHomePage = false;
            mArticleListView.addHeaderView(mHeadView);
        }
        mArticleListView.setAdapter(mArticleListsAdapter);
        mArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from parent.getAdapter() because, with a header attached, the
                // list wraps the adapter and positions shift by one. The header row yields null
                // and is ignored.
                ArticleInfo articleInfo = (ArticleInfo) parent.getAdapter().getItem(position);
                if (articleInfo == null) {
                    return;
                }
                Intent intent;
                String article_id = articleInfo.getId();
                // Graphic type "2" opens the video player with the id and the article; any other
                // type opens the article page.
                if ("2".equals(articleInfo.getGraphic())) {
                    intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("article_id", article_id);
                    intent.putExtra("article", articleInfo);
                } else {
                    intent = new Intent(getActivity(), ArticalActivity.class);
                    intent.putExtra("article", articleInfo);
                }
                startActivity(intent);
            }
        });

        ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                ArticleListFargment.this.direction = direction;
            }
        });
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging before the request so diagnosisHandler replaces the list instead
                // of appending to it.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // start at 1
                    hasNextPage = true;
                    pageNo = 1;
                    getDataFromeSer();
                    if (mColumn) {
                        getBennerFromSer();
                    } else {
                        // Without the banner column, a second request through the column and
                        // cancer-type endpoint is also sent; both replies go to diagnosisHandler.
                        getArticleList(columnIdGlobal, cancerTypeGlobal);
                    }
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Without a next page, the footer refresh is closed at once and no request is
                    // made.
                    if (hasNextPage) {
                        getDataFromeSer();
                    } else {
                        ptr.onRefreshComplete();
                    }
                }
            }
        });


    }

    private void getBennerFromDB() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the UI thread; the handler refills the banners and redraws the
                // header. A null or empty query leaves the banners unchanged.
                List<ADInfoBean> adInfoBeansTemp = BennerBeanSqlManager.queryAll();
                if (adInfoBeansTemp != null && !adInfoBeansTemp.isEmpty()) {
                    Message msg = mViewPageHandler.obtainMessage();
                    msg.obj = adInfoBeansTemp;
                    msg.what = HomePageMessage.HOME_PAGE_FOCUS_TRAVERSE;
                    mViewPageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Shows the loading view, then reads cached articles of kind 0 on a worker thread and passes
     * them to the handler's refresh case.
     */
    private void getAllArticleList() {
        if (ldv != null) ldv.switchToLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ArticleInfo> articleInfoList = CollectionArticleSqlManager.getArticleInfos(0);
                Message msg = mViewPageHandler.obtainMessage();
                msg.what = HomePageMessage.HOME_PAGE_ARTICLE_REFRESH;
                msg.obj = articleInfoList;
                mViewPageHandler.sendMessage(msg);
            }
        }).start();
    }


    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_list_fragment, container, false);
        return view;
    }


    /**
     * ViewPager切换监听
     */
    private void viewPageChange(int select) {
        // Null until initADData has run at least once.
        if (mImageViews == null) {
            return;
        }
        if (mImageViews.length > 0) {
            // Maps the endless gallery position onto a dot: with 3 dots, selection 5 gives 5 % 3 =
            // 2.
            positionAD = select % mImageViews.length;
        } else {
            positionAD = 0;
            return;
        }
        // 循环球点
        for (int i = 0; i < mImageViews.length; i++) {
            // With a single banner, the array holds one null slot, so this check skips all dot
            // updates.
            if (mImageViews[positionAD] != null) {
                mImageViews[positionAD].setBackgroundResource(R.drawable.online_banner_point_focus);
                if (positionAD != i) {
                    mImageViews[i].setBackgroundResource(R.drawable.online_banner_point_2);
                }
            }
        }
        // The caption comes from adInfoBeans at the dot index, so adInfoBeans and mPageViews must
        // stay the same length.
        videoName.setText(adInfoBeans.get(positionAD).getmAdName());
    }

    /**
     * Maps each banner to its image URL in the same order, so indices line up with adInfoBeans.
     */
    private List<String> createAdViews(List<ADInfoBean> mAdList) {

        List<String> mgList = new ArrayList<String>();
        String imgurl;
        for (ADInfoBean ad : mAdList) {
            imgurl = ad.getmImageUrl();
            mgList.add(imgurl);
        }
        return mgList;
    }


    /**
     * Needs mHeadView from initHeadView. It rebuilds the indicator dots and the URL list from the
     * given banners, and keeps the current caption index when it is still valid.
     */
    public void initADData(List<ADInfoBean> adInfoBeans) {
        LinearLayout group = (LinearLayout) mHeadView.findViewById(R.id.online_page);
        videoName = (TextView) mHeadView.findViewById(R.id.ad_text);
        group.removeAllViews();
        mPageViews.clear();
        mPageViews.addAll(createAdViews(adInfoBeans));
        mImageViews = null;
        mImageViews = new ImageView[mPageViews.size()];
        // The array is sized before this check, so when the fragment is detached, mImageViews
        // holds only nulls and no dots are added.
        if (!isAdded()) {
            return;
        }
        // With exactly one banner, no dots are drawn; with none, the loop simply does not run.
        if (1 != mPageViews.size()) {
            for (int i = 0; i < mPageViews.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                mImageViews[i] = imageView;
                if (i == 0) {
                    mImageViews[i].setBackgroundResource(R.drawable.online_banner_point_focus);
                } else {
                    mImageViews[i].setBackgroundResource(R.drawable.online_banner_point_2);
                }
                LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mImageViews[i].setLayoutParams(parmas);
                group.addView(mImageViews[i]);
            }
        }
        if (!mPageViews.isEmpty()) {
            // positionAD stays from the last selection unless it falls outside the new list, where
            // it goes back to 0. It has to be a valid index into the new list, or get() throws.
            if (positionAD >= mPageViews.size()) {
                positionAD = 0;
            }
            videoName.setText(adInfoBeans.get(positionAD).getmAdName());
        }

    }


    /**
     * Shared by every article request, including searches, which forward to it; it owns paging
     * state and the empty, list and footer views.
     */
    HttpHandler diagnosisHandler = new HttpHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after every reply: it closes any running pull, then shows the list or the empty
            // view depending on whether any rows are held.
            if (ptr.isRefreshing()) ptr.onRefreshComplete();
            if (!articleInfos.isEmpty()) ldv.switchTo(R.id.ptr);
            else ldv.switchTo(R.id.lyEmpty);
            ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
            //没有数据了
            if (hasNextPage == false) {
                String str = "没有数据了哦";
                loading.setPullLabel(str);
                loading.setReleaseLabel(str);
                loading.setLoadingDrawable(null);
                loading.setLastUpdatedLabel("");
                loading.setRefreshingLabel(str);
            } else {
                // getResources needs the fragment attached, so the labels are only restored while
                // it is added.
                if (!isAdded()) return;
                loading.setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
                loading.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                loading.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
                loading.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
            }
        }

        @Override
        public void onEnd(String code, String message, JSONObject resultJo) {
            super.onEnd(code, message, resultJo);
            // Code "000" is success; "001" clears the first page and "1001" shows a toast, while
            // other codes change nothing here.
            if ("000".equals(code)) {
                JSONArray dateList = resultJo.optJSONArray("articleList");
                if (dateList != null) {
                    ArrayList<ArticleInfo> temp = new ArrayList<ArticleInfo>();
                    for (int i = 0, size = dateList.length(); i < size; i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = dateList.getJSONObject(i);
                            String id = jsonObject.optString("articleId");
                            String title = jsonObject.optString("title");
                            int viewCount = jsonObject.optInt("viewCount");
                            String icon = jsonObject.optString("previewImg");
                            String modifyDate = jsonObject.optString("modifyDate");
                            String summary = jsonObject.optString("summary");
                            int favorite = jsonObject.optInt("favorite");
                            String typeNum = jsonObject.optString("typeNum");
                            String shareUrl = jsonObject.optString("shareUrl");
                            String articlePath = jsonObject.optString("articlePath");

                            ArticleInfo articleInfo = new ArticleInfo();
                            articleInfo.setFavorite(favorite);
                            articleInfo.setGraphic(typeNum);
                            articleInfo.setId(id);
                            articleInfo.setPublishedTime(modifyDate);
                            articleInfo.setReadCount(viewCount);
                            articleInfo.setSummary(summary);
                            articleInfo.setIcon(icon);
                            articleInfo.setTitle(title);
                            articleInfo.setShareUrl(shareUrl);
                            articleInfo.setArticlePath(articlePath);
                            temp.add(articleInfo);
                            // Favourited rows are tagged with the saved user id.
                            if (favorite == 1) {
                                articleInfo.setUserId(UserManager.getInstance().getSaveID());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Page 1 replaces the list, while later pages append to it.
                    if (pageNo == 1) {
                        articleInfos.clear();
                    }
                    if (!temp.isEmpty()) {
                        if (fromWhere == 0) {
                            CollectionArticleSqlManager.getNumById(0);
                        }
                        articleInfos.addAll(temp);
                    }
                    mArticleListsAdapter.notifyDataSetChanged();
                    // A full page means more may follow: with pageSize 10, 10 rows set true and 9
                    // set false.
                    if (temp.size() < pageSize) {
                        hasNextPage = false;
                    } else {
                        hasNextPage = true;
                    }
                    pageNo++;
                } else {
                    // A success reply without articleList counts as the end of the data.
                    hasNextPage = false;
                }
            } else if ("001".equals(code)) {
                if (pageNo == 1) {
                    articleInfos.clear();
                    mArticleListsAdapter.notifyDataSetChanged();
                }
            } else if ("1001".equals(code)) {
                ToastUtil.showMessage("1001，服务器内部码");
            }
        }
    };

    public void search() {
        // The network check stops the search only while the fragment is visible; an empty keyword
        // always stops it.
        if (TextUtils.isEmpty(keyword) || (!NetWorkUtils.checkNetWork(true) && isVisible())) {
            return;
        }
        // The keyword and page are captured so a late reply can be matched against the state when
        // it arrives.
        final String requestKeyword = keyword;
        final int requestPageNo = pageNo;
        APIService.getInstance().getArticleList(getActivity(), null, pageNo, pageSize, null, keyword, new HttpHandler() {
            @Override
            public void onFinish() {
                diagnosisHandler.onFinish();
            }

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                // Stale replies are dropped: if the keyword changes from A to B while A's request
                // is in flight, A's rows are never applied. onFinish is still forwarded so the
                // views settle.
                if (requestKeyword.equals(keyword) && requestPageNo == pageNo) {
                    diagnosisHandler.onEnd(code, message, resultJo);
                }
            }
        });
    }

    /**
     * Uses the column and cancer-type endpoint without a keyword; it shares the same paging state
     * and handler as the other requests.
     */
    public void getArticleList(String columnId, String cancerType) {
        if (!NetWorkUtils.checkNetWork(true) && isVisible()) {
            return;
        }
        if (ldv != null && !hasNextPage) {
            ldv.switchToLoading();
        }
        APIService.getInstance().getArticleList(getActivity(), columnId, pageNo, pageSize, cancerType, null, diagnosisHandler);
    }

    /**
     * Fetches banner type 1 and rebuilds adInfoBeans in place on success.
     */
    public void getBennerFromSer() {
        APIService.getInstance().getTGBannerList(getActivity(), 1, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                if ("000".equals(code)) {
                    adInfoBeans.clear();
                    JSONArray dateList = resultJo.optJSONArray("bannerList");
                    for (int i = 0; i < dateList.length(); i++) {
                        JSONObject jsonObject = dateList.optJSONObject(i);
                        String mAdId = jsonObject.optString("bannerId");
                        String mAdName = jsonObject.optString("bannerSummary");
                        int jumpType = jsonObject.optInt("jumpType");
                        String mTargetUrl = jsonObject.optString("jumpParam");
                        String mImageUrl = jsonObject.optString("bannerImgUrl");
                        ADInfoBean adInfoBean = new ADInfoBean();
                        adInfoBean.setmAdName(mAdName);
                        adInfoBean.setmTargetUrl(mTargetUrl);
                        adInfoBean.setJumpType(jumpType);
                        adInfoBean.setmImageUrl(mImageUrl);
                        adInfoBeans.add(adInfoBean);
                    }
                    // The cache is replaced only when the reply held banners, so an empty reply
                    // keeps the old cached set for the next start.
                    if (!adInfoBeans.isEmpty()) {
                        BennerBeanSqlManager.deleteAll();
                        BennerBeanSqlManager.insert(adInfoBeans);
                    }
                    // Sent without obj so the handler keeps the list just filled and only redraws
                    // the header.
                    Message msg = mViewPageHandler.obtainMessage();
                    msg.what = HomePageMessage.HOME_PAGE_FOCUS_TRAVERSE;
                    mViewPageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The numeric ids are sent as strings, so 0 becomes "0".
     */
    public void getArticleList(int type, int columnId, int cancerType, String keyword) {
        if (ldv != null && !hasNextPage) {
            ldv.switchToLoading();
        }
        APIService.getInstance().getTGArticleList(getActivity(), pageSize, pageNo, type, String.valueOf(columnId), String.valueOf(cancerType), keyword, diagnosisHandler);
    }

    // banner滚动
    @Override
    public void setScrollFlag(boolean filpFlag) {
        isPause = filpFlag;
        if (!isPause) {
            synchronized (mThread) {
                lastScrollTime = System.currentTimeMillis();
                mThread.notify();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStart = true;
        isPause = false;
        // 开启循环滚动线程
        if (mThread == null) {
            mThread = new ScrollThread();
            mThread.start();
        } else {
            synchronized (mThread) {
                lastScrollTime = System.currentTimeMillis();
                mThread.notify();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isPause = true;
    }

    /**
     * Held at class level; onDestroyView sets it to null, and the auto-scroll case checks for null
     * before using it.
     */
    private static ADGallery gallery = null;
    private ScrollThread mThread;
    public static final int DIAGNOSIS = 0x1;

    /**
     * Loops while isStart is true, and each time 3000 ms have passed since lastScrollTime it posts
     * one auto-scroll tick to the handler.
     */
    class ScrollThread extends Thread {
        public void run() {
            while (isStart) {
                if (isPause) {
                    synchronized (this) {
                        try {
                            // Woken by notify from setScrollFlag, onResume or onDestroy, each
                            // holding this thread's monitor as wait and notify require.
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!isPause) {
                    long currentlastScrollTime = System.currentTimeMillis();
                    long difftime = currentlastScrollTime - lastScrollTime;
                    // If lastScrollTime was set at resume time t, the first tick goes out at t +
                    // 3000 ms and the timer restarts from then.
                    if (difftime >= 3000) {
                        mViewPageHandler.sendEmptyMessage(HomePageMessage.HOME_PAGE_AD_AUTO_SCROLL);
                        lastScrollTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isStart and notifying lets a waiting thread wake, fail the loop test and end.
        isStart = false;
        if (mThread != null) {
            synchronized (mThread) {
                mThread.notify();
            }
            mThread = null;
        }
        // For the collection view, the first articles are written back to cache kind 1, replacing
        // what was there.
        if (fromWhere == 1) {//收藏
            // run() is called directly on this Runnable, so the cache write happens on the calling
            // thread before onDestroy returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = articleInfos.size();
                    List<ArticleInfo> temp;
                    // At most 10 rows are kept: with 25 articles only subList(0, 10) is stored,
                    // and with 6 all of them are.
                    if (size <= 10) {
                        temp = articleInfos;
                    } else {
                        temp = articleInfos.subList(0, 10);
                    }
                    CollectionArticleSqlManager.deleteAll(1);
                    CollectionArticleSqlManager.batchInsertArticleInfo(temp, 1);
                }
            }).run();
        }

    }

    /**
     * Replaces the list with cached kind-1 articles; as run() is called directly, this happens on
     * the calling thread.
     */
    public void readDataFromDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ArticleInfo> temp = CollectionArticleSqlManager.getArticleInfos(1);
                articleInfos.clear();
                articleInfos.addAll(temp);
                if (mArticleListsAdapter != null) {
                    mArticleListsAdapter.notifyDataSetChanged();
                }
            }
        }).run();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gallery = null;
    }

    /**
     * Feeds the banner gallery; it reads the fragment's mPageViews and adInfoBeans and uses
     * mInflaters, which initHeadView sets.
     */
    public class ADImageAdapter extends BaseAdapter {
        private Context _context;

        public ADImageAdapter(Context context) {
            _context = context;
        }

        @Override
        public int getCount() {
            // An endless count lets the gallery scroll forward without end; getView folds each
            // position back onto a real banner.
            return mPageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Indexes adInfoBeans directly, so callers must pass a reduced index such as position
            // % mPageViews.size().
            return adInfoBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With 4 images, gallery position 9 shows image 9 % 4 = 1.
            int imageIndex = position % mPageViews.size();
            View view = mInflaters.inflate(R.layout.home_page_adview_item, null);
            ImageView myad = (ImageView) view.findViewById(R.id.mall_adimage);
            ImageLoader.getInstance().displayImage(mPageViews.get(imageIndex), myad, ImageLoaderConfig.opList);
            Gallery.LayoutParams params = new Gallery.LayoutParams(-1, -1);
            view.setLayoutParams(params);
            return view;
        }
    }

    public boolean isHomePage = true;


    @Override
    public void onClick(View v) {
        // A logged-out user is sent to login for head_info and to VerifyFragment for any other
        // click, and no shortcut runs.
        if (!UserManager.getInstance().isLogined()) {
            if (v.getId() == R.id.head_info) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                return;
            } else {
                VerifyFragment.actionStart(getActivity());
                return;
            }
        }
        switch (v.getId()) {
            case R.id.shouyeyuyue:
                Intent registerIntent = new Intent(getActivity(), HospitalArrangeActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.shouyezixun:
                // Contacts are read off the UI thread, and the result is handled by the handler
                // case that equals 0x10000004.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ECContacts> asyncTaskContacts = ContactSqlManager.getContacts(UserManager.getInstance().getSaveID());
                        Message message = mViewPageHandler.obtainMessage();
                        message.what = 0x10000004;
                        message.obj = asyncTaskContacts;
                        mViewPageHandler.sendMessage(message);
                    }
                }).start();
                break;
            case R.id.shouyebingli:
                Intent mrIntent = new Intent(getActivity(), MedicalRecordsActivity.class);
                startActivity(mrIntent);
                break;
        }
    }

}
