/*
 * Builds the home screen: a banner carousel with dot indicators and a caption, a famous-doctor
 * list, a scrolling notice ticker, shortcut tiles and pull-to-refresh. Each section is first read
 * from a local SQL cache on a background thread and posted to mViewPageHandler, which applies it
 * to the views on the main thread. Then it is fetched through APIService, and the HttpHandler
 * callbacks replace the cached rows and either post the new list directly or re-read the cache. A
 * ScrollThread shares isStart, isPause and lastScrollTime with the lifecycle callbacks and the
 * gallery scroll listener, and posts an advance message at most every 3000 ms. Views are injected
 * in onCreateView, adapters are created in onActivityCreated before any loader starts, and the
 * scroll thread begins in onResume.
 */
package com.zenlevio.tumour.homepage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlevio.tumour.common.CommonMessageType.HomePageMessage;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleNewActivity;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.homepage.activity.BennerArticleActivity;
import com.zenlevio.tumour.homepage.adapter.FamousDoctorsAdapter;
import com.zenlevio.tumour.homepage.adapter.HomeADImageAdapter;
import com.zenlevio.tumour.homepage.adapter.JDViewAdapter;
import com.zenlevio.tumour.homepage.bean.ADInfoBean;
import com.zenlevio.tumour.homepage.bean.AnnouncementInfo;
import com.zenlevio.tumour.homepage.bean.DoctorInfo;
import com.zenlevio.tumour.homepage.bean.HomepageArticleInfo;
import com.zenlevio.tumour.homepage.view.ADGallery;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.BennerBeanSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.HomeMingyiSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.HomeNoticeSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.wight.MyListView;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.personalcenter.collection.activity.FamousDoctorActivity;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.HospitalArrangeActivity;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.personalcenter.me.fragment.VerifyFragment;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.util.MyPreferences;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.video.VideoPlayActivity;
import com.zenlevio.tumour.view.JDAdverView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four shortcut tiles and the more-doctors link registered in
 * initView.
 */
public class HomePageFragment1 extends BaseFragment implements View.OnClickListener {
  // 以下控件由 ViewAttacher.attach 注入
  private LinearLayout myYishengLayout;
  private LinearLayout mingyiLayout;
  private LinearLayout zhuyuanLayout;
  private TitleView title;
  private LinearLayout kangfuLayout;
  private LinearLayout functionLayout;
  private LinearLayout onlinePage;
  /**
   * Cleared in onDestroyView while the scroll thread may still post advance messages, which is why
   * the handler checks it for null.
   */
  private ADGallery bannerGallery;
  /**
   * A list placed inside scrollView; the pull-to-refresh check looks at scrollView, not at this
   * list.
   */
  private MyListView doctorsView;
  private ScrollView scrollView;
  private RelativeLayout moreDoctorlayout;
  private PtrClassicFrameLayout ptrHomeView;
  private FrameLayout lyEmpty;
  private TextView adText;
  /**
   * Ticker fed by the notice case of mViewPageHandler through jdviewAdapter.
   */
  private JDAdverView jdadverView;

  /**
   * Created in initBannerView with the banner's pixel size; its getListSize is the modulus that
   * turns a gallery position into an image index.
   */
  private HomeADImageAdapter bannerAdapter;
  /**
   * One indicator dot per banner, rebuilt by initADData. With a single banner the array has one
   * slot left null and no dot is shown, so viewPageChange skips the drawing.
   */
  private ImageView[] mImageViews;

  private FamousDoctorsAdapter doctorsAdapter;
  /**
   * Created on the first onResume and reused after that; it is also the monitor that the main
   * thread notifies to wake the loop.
   */
  private ScrollThread mThread;
  /**
   * Message code for a notice list, handled in mViewPageHandler and sent only by getHomeNoticeDB.
   */
  protected static final int HOME_PAGE_NOTICE_REFRESH = 0x30;
  /**
   * Set in onCreateView while the fragment is attached. It is the context for every intent and
   * adapter, and the handler casts it to MainActivity.
   */
  private Activity mActivity;
  /**
   * Index of the selected banner, reduced modulo the dot count. initADData keeps it across reloads
   * to pick the caption.
   */
  private int positionAD = 0;
 
  /**
   * Milliseconds of the last advance or of the end of a user scroll. The main thread writes it
   * while holding the mThread lock, and ScrollThread writes it after each advance.
   */
  private long lastScrollTime = 0;
  /**
   * Written on the main thread by onStop, onResume and the gallery scroll listener, and read by
   * ScrollThread, hence volatile.
   */
  private volatile boolean isPause;
  /**
   * Loop condition of ScrollThread: set in onResume and cleared in onDestroy.
   */
  private boolean isStart;
  /**
   * Only the first doctor request shows the progress dialog; findDoctorHandler.onFinish clears
   * this.
   */
  private boolean isFirstLoad = true;
  /**
   * Kept across view recreation so the same inflated hierarchy is returned again instead of being
   * inflated anew.
   */
  private View rootView;
  /**
   * Blocks a second doctor request while one is in flight; reset in findDoctorHandler.onFinish.
   */
  private boolean isLoading = false;
  /**
   * Same guard for the banner request, reset in that request's onFinish.
   */
  private boolean isLoadHeading = false;
  /**
   * Created lazily by the first notice list; later lists reuse it.
   */
  private JDViewAdapter jdviewAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // On a reused rootView, attach runs again so the view fields are filled again, including
    // bannerGallery, which onDestroyView set to null.
    if (rootView == null) {
      rootView = createView(inflater, container, savedInstanceState);
    } else {
      ViewAttacher.attach(rootView, this);
    }
    // A cached rootView can still sit in its old container; returning it without detaching would
    // make the new container reject a child that already has a parent.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    // mActivity is only refreshed while the fragment is attached; otherwise the previous value
    // stays.
    if (getActivity() != null) {
      mActivity = (Activity) getActivity();
    }
    return rootView;
  }

  private View createView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_home_page, container, false);
    ViewAttacher.attach(view, this);
    return view;
  }

  /**
   * initView and initBannerView must come first, because the handler writes into doctorsAdapter
   * and bannerAdapter. Cache loads start before server loads, so stored content can show while
   * requests are in flight. Each run creates new adapters and starts all six loads again.
   */
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initView();
    initBannerView();
    getMingyiFromDB();
    getBennerFromDB();
    getHomeNoticeDB();
    getMingyiFromeSer();
    getBennerFromSer();
    getHomeNoticeSer();
  }
  /**
   * 初始化界面
   */
  private void initView() {
    // Keeps the embedded list from taking focus, which would make the enclosing ScrollView jump to
    // it when it is laid out.
    doctorsView.setFocusable(false);
    scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    doctorsView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    myYishengLayout.setOnClickListener(this);
    mingyiLayout.setOnClickListener(this);
    zhuyuanLayout.setOnClickListener(this);
    kangfuLayout.setOnClickListener(this);
    moreDoctorlayout.setOnClickListener(this);
    doctorsView.setHeaderDividersEnabled(false);
    doctorsView.setFooterDividersEnabled(true);
    // Uses mActivity, so onCreateView must already have set it.
    doctorsAdapter = new FamousDoctorsAdapter(mActivity);
    doctorsView.setAdapter(doctorsAdapter);

    ptrHomeView.setPtrHandler(new PtrHandler() {

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull may start only when scrollView is scrolled to its top; the content argument from
        // the library is ignored in favour of scrollView.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // Without a network the header is closed at once and nothing is requested.
        if (!NetWorkUtils.checkNetWork(true)) {
          hideRefreshView();
          return;
        }
        // The refresh header is closed by hideRefreshView, called from findDoctorHandler.onFinish
        // or from getMingyiFromeSer when the network check fails.
        downToRefreshData();
      }
    });
    // Resistance 1.7 makes the drag feel heavier. A refresh triggers at 1.2 times the header
    // height and starts on release rather than while pulling. The header closes in 200 ms, or 500
    // ms after a refresh, and stays shown during one. Horizontal drags are ignored, so swiping the
    // banner does not start a pull.
    ptrHomeView.setResistance(1.7f);
    ptrHomeView.setRatioOfHeaderHeightToRefresh(1.2f);
    ptrHomeView.setDurationToClose(200);
    ptrHomeView.setDurationToCloseHeader(500);
    ptrHomeView.setPullToRefresh(false);
    ptrHomeView.setKeepHeaderWhenRefresh(true);
    ptrHomeView.disableWhenHorizontalMove(true);

    doctorsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through parent.getAdapter() so that a list wrapped with headers still
        // maps the clicked position to the right DoctorInfo.
        DoctorInfo doctorInfo = (DoctorInfo) parent.getAdapter().getItem(position);
        String doctorId = doctorInfo.getDoctorId();

        Intent intent = new Intent(mActivity, FamousDoctorActivity.class);
        // For doctor id 42 the page is the APIService.getNet() base followed by
        // /sres/famousDoctor/doctor/html/detailsOfTheDoctor.html?id=42&from=app.
        intent
            .putExtra(
                "FAMOUSDOCTOR",
                APIService.getNet()
                    + "/sres/famousDoctor/doctor/html/detailsOfTheDoctor.html?id=" + doctorId
                    + "&from=app");
        intent.putExtra("TITLE", getString(R.string.home_list_doctor));
        mActivity.startActivity(intent);
      }
    });

  }

  private void initBannerView() {
    bannerGallery.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // Screen metrics are read from the application context's WindowManager to size the banner to
    // the full display width.
    WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(
        Context.WINDOW_SERVICE);

    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);

    int displayWidth = dm.widthPixels;
    // Height is 40% of width, truncated: 1080 pixels wide gives 432 high, and 721 gives 288 (from
    // 288.4).
    int displayHeight = (int) (displayWidth * 0.4);
    ViewGroup.LayoutParams lp = bannerGallery.getLayoutParams();
    lp.height = displayHeight;
    lp.width = displayWidth;
    bannerGallery.setLayoutParams(lp);
    // The adapter gets the same pixel size as the gallery, so its images match the resized view.
    bannerAdapter = new HomeADImageAdapter(getActivity(), displayWidth, displayHeight);
    bannerGallery.setAdapter(bannerAdapter);
    bannerGallery.setScrollListener(new ADGallery.ScrollListener() {

      @Override
      public void setScrollFlag(boolean b) {
        // A true flag pauses auto-scroll. On false, lastScrollTime is reset and the thread is
        // woken, so the next automatic advance comes a full 3000 ms after the user lets go.
        isPause = b;
        if (!isPause) {
          synchronized (mThread) {
            lastScrollTime = System.currentTimeMillis();
            mThread.notify();
          }
        }
      }
    });
    bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
        // Each selection change moves the dot indicator and updates the caption.
        viewPageChange(selIndex);
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });

    bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The gallery position is reduced modulo the banner count: with 4 banners, position 9 maps
        // to image 1.
        int imageIndex = position % bannerAdapter.getListSize();
        ADInfoBean adInfoBean = (ADInfoBean) bannerAdapter.getItem(imageIndex);
        // jumpType picks the target. 1 opens BennerArticleActivity and 2 opens VideoPlayActivity.
        // 3 does nothing. 4 and 5 open ArticleNewActivity with a HomepageArticleInfo carrying the
        // relation id. Any other value, including 0 from a missing field, opens ArticleNewActivity
        // with a DefaultArticleInfo.
        int type=adInfoBean.getJumpType();
        if(type==1){
        	Intent intent = new Intent(mActivity, BennerArticleActivity.class);
        	ArticleInfo article = new DefaultArticleInfo();
        	// The numeric type travels as text, so jumpType 2 becomes "2".
        	article.setType(type+"");
        	article.setSummary("示例公司");
        	article.setTitle(adInfoBean.getmAdName());
        	// The banner's target URL serves as both the article URL and the share URL.
        	article.setArticleUrl(adInfoBean.getmTargetUrl());
        	article.setShareUrl(adInfoBean.getmTargetUrl());
        	article.setPreviewImg(adInfoBean.getmImageUrl());
        	intent.putExtra("article", article);
        	mActivity.startActivity(intent);
        }else if(type==2){
        	Intent intent = new Intent(mActivity,VideoPlayActivity.class);
        	ArticleInfo article = new  HomepageArticleInfo();
        	article.setType(type+"");
        	article.setSummary("示例公司");
        	article.setTitle(adInfoBean.getmAdName());
        	article.setArticleUrl(adInfoBean.getmTargetUrl());
        	article.setShareUrl(adInfoBean.getmTargetUrl());
        	article.setPreviewImg(adInfoBean.getmImageUrl());
        	intent.putExtra("article",article);
        	mActivity.startActivity(intent);
        }else if(type==3){
        	// 类型3不跳转
        }else if(type==4){
        	Intent intent = new Intent(mActivity,ArticleNewActivity.class);
        	ArticleInfo article = new HomepageArticleInfo();
        	article.setType(type+"");
        	// Only types 4, 5 and the default branch pass relationId as the article id; types 1
        	// and 2 carry none.
        	article.setArticleId(adInfoBean.getRelationId());
        	article.setSummary("示例公司");
        	article.setTitle(adInfoBean.getmAdName());
        	article.setArticleUrl(adInfoBean.getmTargetUrl());
        	article.setShareUrl(adInfoBean.getmTargetUrl());
        	article.setPreviewImg(adInfoBean.getmImageUrl());
        	intent.putExtra("article",article);
        	mActivity.startActivity(intent);
        }else if(type==5){
        	Intent intent = new Intent(mActivity,ArticleNewActivity.class);
        	ArticleInfo article = new  HomepageArticleInfo();
        	article.setType(type+"");
        	article.setArticleId(adInfoBean.getRelationId());
        	article.setSummary("示例公司");
        	article.setTitle(adInfoBean.getmAdName());
        	article.setArticleUrl(adInfoBean.getmTargetUrl());
        	article.setShareUrl(adInfoBean.getmTargetUrl());
        	article.setPreviewImg(adInfoBean.getmImageUrl());
        	intent.putExtra("article",article);
        	mActivity.startActivity(intent);
        }else{
        	Intent intent = new Intent(mActivity,ArticleNewActivity.class);
        	ArticleInfo article =new  DefaultArticleInfo();
        	article.setType(type+"");
        	article.setArticleId(adInfoBean.getRelationId());
        	// Unlike the other branches, the summary here is the banner name rather than a fixed
        	// string.
        	article.setSummary(adInfoBean.getmAdName());
        	article.setTitle(adInfoBean.getmAdName());
        	article.setArticleUrl(adInfoBean.getmTargetUrl());
        	article.setShareUrl(adInfoBean.getmTargetUrl());
        	article.setPreviewImg(adInfoBean.getmImageUrl());
        	intent.putExtra("article",article);
        	mActivity.startActivity(intent);
        }
        
        // The analytics event fires for every banner click, type 3 included, and records the raw
        // gallery position rather than the image index.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("position", position + "");
        MobclickAgent.onEvent(mActivity, "index_banner", map);
      }
    });
  }

  /**
   * The selection is reduced modulo the dot count: with 3 dots, selection 7 gives positionAD 1.
   * Dot 1 then gets point_sle and the others point_nalmol. With an empty array positionAD falls
   * back to 0 and nothing else changes.
   */
  private void viewPageChange(int select) {
    if (mImageViews != null) {
      if (mImageViews.length > 0) {
        positionAD = select % mImageViews.length;

        for (int i = 0; i < mImageViews.length; i++) {
          if (mImageViews[positionAD] != null) {

            mImageViews[positionAD].setImageResource(R.drawable.point_sle);
            if (positionAD != i) {
              mImageViews[i].setImageResource(R.drawable.point_nalmol);
            }
          }
        }
        // The caption comes from bannerAdapter at positionAD, which relies on the dot array and
        // the adapter list having the same length; initADData sets both from one list.
        ADInfoBean bean = (ADInfoBean) bannerAdapter.getItem(positionAD);
        adText.setText(bean.getmAdName());
      } else {
        positionAD = 0;
      }
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.mingyiLayout:
      // The mingyi tile and the more-doctors link open the same list page and log the same event;
      // only the title string differs.
      Intent intent = new Intent(mActivity, FamousDoctorActivity.class);
      intent.putExtra("FAMOUSDOCTOR", APIService.getNet()
          + "/sres/famousDoctor/doctor/html/doctorList.html");
      intent.putExtra("TITLE", getString(R.string.home_head_mingyi));
      mActivity.startActivity(intent);
      MobclickAgent.onEvent(mActivity, "index_operation");
      break;
    case R.id.myYishengLayout:
      // 免登陆按钮跳转至注册
      if (!UserManager.getInstance().isLogined()) {
        // A user who is not logged in is sent to VerifyFragment instead of the chat flow.
        VerifyFragment.actionStart(mActivity);
      } else {
        // The contact lists are read from SQL off the main thread; single doctor chats are added
        // before work groups, and the combined list is routed by the handler.
        new Thread(new Runnable() {
          @Override
          public void run() {
            List<ArrangeContacts> aacs = new ArrayList<ArrangeContacts>();
            // 获取医护工作群列表
            List<ArrangeContacts> doctorGroupAacs = DoctorWorkgroupsSqlManager
                .getArrangeContacts();
            // 获取患者医生之间单聊
            ArrayList<ArrangeContacts> doctorAacs = DoctorContactSqlManager
                .getArrangeContacts(UserManager.getInstance().getSaveID());
            // 医护群加入单聊返回
            aacs.addAll(doctorAacs);
            aacs.addAll(doctorGroupAacs);
            Message msg = mViewPageHandler.obtainMessage();
            // This code must match the handler case that decides between opening a chat and
            // switching to the doctor fragment.
            msg.what = 268435460;
            msg.obj = aacs;
            mViewPageHandler.sendMessage(msg);
          }
        }).start();
        MobclickAgent.onEvent(mActivity, "index_chat");

      }
      break;
    case R.id.zhuyuanLayout:
      // The hospital arrangement screen has the same login gate as the chat tile.
      if (!UserManager.getInstance().isLogined()) {
        VerifyFragment.actionStart(mActivity);
      } else {
        Intent intent1 = new Intent(mActivity, HospitalArrangeActivity.class);
        mActivity.startActivity(intent1);
        MobclickAgent.onEvent(mActivity, "index_calendar");
      }
      break;
    case R.id.kangfuLayout:
      Intent intent2 = new Intent(mActivity, FamousDoctorActivity.class);
      intent2.putExtra("FAMOUSDOCTOR", APIService.getNet() + "/sres/recovery/index.html");
      intent2.putExtra("TITLE", getString(R.string.home_head_kangfu));
      // Only the recovery page asks the web screen to show its title, via ISSHOWTITLE.
      intent2.putExtra("ISSHOWTITLE", true);
      mActivity.startActivity(intent2);
      MobclickAgent.onEvent(mActivity, "index_meeting");
      break;
    case R.id.moreDoctorlayout:
      Intent intent3 = new Intent(mActivity, FamousDoctorActivity.class);
      intent3.putExtra("FAMOUSDOCTOR", APIService.getNet()
          + "/sres/famousDoctor/doctor/html/doctorList.html");
      intent3.putExtra("TITLE", getString(R.string.home_head_zhudao));
      mActivity.startActivity(intent3);
      MobclickAgent.onEvent(mActivity, "index_operation");
      break;
    default:
      break;
    }
  }


  /**
   * Reads the cached doctors on a worker thread. An empty or null cache posts nothing, so the list
   * keeps what it shows. findDoctorHandler calls this again after saving fresh rows, so the
   * displayed list always comes from the cache.
   */
  private void getMingyiFromDB() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<DoctorInfo> list = HomeMingyiSqlManager.getMingyiInfos();
        if (list == null || list.isEmpty()) {
          return;
        }
        Message msg = mViewPageHandler.obtainMessage();
        msg.what = 268435459;
        msg.obj = list;
        mViewPageHandler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * Same pattern for banners; an empty cache leaves the carousel untouched until the server
   * answers.
   */
  private void getBennerFromDB() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<ADInfoBean> list = BennerBeanSqlManager.queryAll();
        if (list == null || list.isEmpty()) {
          return;
        }
        Message msg = mViewPageHandler.obtainMessage();
        msg.what = HomePageMessage.HOME_PAGE_FOCUS_TRAVERSE;
        msg.obj = list;
        mViewPageHandler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * Same pattern for notices; getHomeNoticeSer calls it again after each successful response.
   */
  private void getHomeNoticeDB() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<AnnouncementInfo> list = HomeNoticeSqlManager.getNoticeInfos();
        if (list == null || list.isEmpty()) {
          return;
        }
        Message msg = mViewPageHandler.obtainMessage();
        msg.what = HOME_PAGE_NOTICE_REFRESH;
        msg.obj = list;
        mViewPageHandler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * All database loaders post here, so UI updates happen on the main thread. The what codes must
   * match the ones used by the senders: HOME_PAGE_AD_AUTO_SCROLL is the auto-scroll tick,
   * HOME_PAGE_FOCUS_TRAVERSE is banners,
   * 268435459 is doctors, 268435460 is chat contacts, and HOME_PAGE_NOTICE_REFRESH is notices.
   */
  private Handler mViewPageHandler = new Handler() {
    @SuppressWarnings("unchecked")
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
      case HomePageMessage.HOME_PAGE_FOCUS_TRAVERSE:
        List<ADInfoBean> adInfoBeans = (List<ADInfoBean>) msg.obj;
        initADData(adInfoBeans);
        break;
      case 268435459:
        List<DoctorInfo> list = (List<DoctorInfo>) msg.obj;
        // Replaces the whole doctor list in the adapter.
        doctorsAdapter.setDoctorList(list);
        break;
      case HomePageMessage.HOME_PAGE_AD_AUTO_SCROLL:
        if(bannerGallery!=null){
        	 // An advance is made by sending a right D-pad key to the gallery, which moves it one
        	 // item. The null check covers messages that arrive after onDestroyView.
        	 bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        break;
     
      case HOME_PAGE_NOTICE_REFRESH:
    	  List<AnnouncementInfo> noticelist = (List<AnnouncementInfo>) msg.obj;
    	  if(noticelist!=null&&!noticelist.isEmpty()){
    		// The first list creates the adapter and starts the ticker. Later lists only swap the
    		// data and reset the adapter, so start is called once.
    		if(jdviewAdapter==null){
    			jdviewAdapter = new JDViewAdapter(noticelist);
    			jdadverView.setAdapter(jdviewAdapter);
    			jdadverView.start();
    		}else{
    			jdviewAdapter.setDatas(noticelist);
    			jdadverView.reSetupAdapter();
    		}
    	  }
    	  break;
      case 268435460:
          ArrayList<ArrangeContacts> arrangeContactList = (ArrayList<ArrangeContacts>) msg.obj;
          // No contacts, or more than one, switches MainActivity to the doctor fragment. Exactly
          // one contact with a group id creates the chat group first; without a group id it opens
          // ChattingActivity with the contact's VoIP id and name and also switches the fragment.
          // mActivity must be a MainActivity here.
          if (arrangeContactList == null || arrangeContactList.isEmpty()) {
            ((MainActivity) mActivity).jumpMyDoctorParentsFragment();
          } else if (arrangeContactList.size() == 1) {
            ArrangeContacts arrangeContact = arrangeContactList.get(0);
            String groupId = arrangeContact.getGroupId();
            if (!StringUtils.isEmpty(groupId)) {
              reqChatgroupCreate(groupId);
            } else {
              Intent it = new Intent(mActivity, ChattingActivity.class);
              it.putExtra("recipients", arrangeContact.getRlVoip());
              it.putExtra("contact_user", arrangeContact.getName());
              mActivity.startActivity(it);
              ((MainActivity) mActivity).jumpMyDoctorParentsFragment();
            }
          } else {
            ((MainActivity) mActivity).jumpMyDoctorParentsFragment();
          }
          break;
      }
    }
  };

  /**
   * Rebuilds the indicator dots and hands the list to the banner adapter. The first dot is drawn
   * selected whatever positionAD holds. An empty list clears the dots and gives the adapter an
   * empty list.
   */
  public void initADData(List<ADInfoBean> adInfoBeans) {
    // Old dots are removed first, so a reload never leaves stale indicators.
    onlinePage.removeAllViews();
    int size = adInfoBeans.size();
    mImageViews = null;
    mImageViews = new ImageView[size];
    // A single banner gets no indicator row at all.
    if (1 != size) {
      for (int i = 0; i < size; i++) {
        mImageViews[i] = new ImageView(mActivity);
        if (i == 0) {
          mImageViews[i].setImageResource(R.drawable.point_sle);
        } else {
          mImageViews[i].setImageResource(R.drawable.point_nalmol);
        }

        ViewGroup.LayoutParams parmas = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // onlinePage turns the plain params into its own layout params, which carry margins, so
        // the cast on the next line succeeds.
        onlinePage.addView(mImageViews[i], parmas);
        ViewGroup.MarginLayoutParams parmas1 = (ViewGroup.MarginLayoutParams) mImageViews[i].getLayoutParams();
        // Margins are raw pixels, 5 on each side, not density-scaled.
        parmas1.setMargins(5, 0, 5, 0);

        mImageViews[i].setLayoutParams(parmas1);
      }
    }
    // positionAD survives reloads. If it was 4 and only 3 banners arrive, the caption is left as
    // it was until the next selection.
    if (positionAD < size) {
      adText.setText(adInfoBeans.get(positionAD).getmAdName());
    }
    // The adapter gets the data last, after dots and caption are in place.
    bannerAdapter.setGalleryData(adInfoBeans);
  }

  // 下拉刷新
  public void downToRefreshData() {
    // Pull-to-refresh repeats only the three server loads, not the cache reads.
    getMingyiFromeSer();
    getBennerFromSer();
    getHomeNoticeSer();
  }

  private void getMingyiFromeSer() {
    // With no network the refresh header closes here, since findDoctorHandler will not run to
    // close it.
    if (!checkNetWork()) {
      hideRefreshView();
      return;
    }
    getFindDoctor();
  }

  /**
   * One handler is kept and reused for every doctor request. On code "000" each fdocList entry
   * becomes a DoctorInfo; absent fields become "" or false, and an entry that is not an object is
   * skipped. A missing fdocList returns before the cache is touched. "001" does nothing, and
   * "1001" shows the server error text followed by "(1001)".
   */
  HttpHandler findDoctorHandler = new HttpHandler() {
    public void onEnd(String code, String message, JSONObject resultJo) {
      super.onEnd(code, message, resultJo);
      if ("000".equals(code)) {
        JSONArray dateList = resultJo.optJSONArray("fdocList");
        if (dateList == null) {
          return;
        }
        List<DoctorInfo> subList = new ArrayList<DoctorInfo>();
        int size = dateList.length();
        for (int i = 0; i < size; i++) {
          try {
            JSONObject object = dateList.getJSONObject(i);
            String doctorId = object.optString("famousDoctorId");
            String name = object.optString("name");
            String avatar = object.optString("avatar");
            String hospital = object.optString("hospital");
            String title = object.optString("title");
            boolean consultation = object.optBoolean("consultation");
            boolean opknife = object.optBoolean("opknife");
            String skillDesc = object.optString("skillDesc");

            DoctorInfo doctorInfo = new DoctorInfo();
            doctorInfo.setDoctorId(doctorId);
            doctorInfo.setName(name);
            doctorInfo.setAvatar(avatar);
            doctorInfo.setHospital(hospital);
            doctorInfo.setTitle(title);
            doctorInfo.setConsultation(consultation);
            doctorInfo.setOpknife(opknife);
            doctorInfo.setSkillDesc(skillDesc);

            subList.add(doctorInfo);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        // The cache is cleared even when the parsed list is empty; the screen then keeps its
        // current doctors, because nothing is posted.
        HomeMingyiSqlManager.delAllMingyi();
        if (!subList.isEmpty()) {
          HomeMingyiSqlManager.batchInsertMingyiInfo(subList);
          // The new rows reach the screen by re-reading the cache, not by posting subList
          // directly.
          getMingyiFromDB();
        }
      } else if ("001".equals(code)) {
      } else if ("1001".equals(code)) {
        ToastUtil.showMessage(getString(R.string.errormsg_server) + "(" + code + ")");
      }
    };

    public void onFinish() {
      super.onFinish();
      // Resetting the flags here lets the next getFindDoctor go through and stops later loads from
      // showing the dialog; hideRefreshView closes the pull header.
      isLoading = false;
      isFirstLoad = false;
      hideDialog();
      hideRefreshView();
    };
  };

  // 为了捞取首页最好能有个针对于异步获取数据的状态灯
  public void getFindDoctor() {
    // A call made while a request is in flight is dropped, and the pending request's onFinish
    // closes the header.
    if (isLoading) {
      return;
    }
    isLoading = true;
    if (isFirstLoad) {
      // Later loads, such as pull-to-refresh, rely on the refresh header instead of the dialog.
      showDialog();
    }
    APIService.getInstance().reqFindDoctor(mActivity, findDoctorHandler);
  }
  public void getHomeNoticeSer() {
	  // Unlike the doctor load, a failed network check here leaves the refresh header alone.
	  if (!checkNetWork()) {
	      return;
	    }
	  APIService.getInstance().reqHomeNotice(mActivity, new HttpHandler(){
		  @Override
		public void onEnd(String code, String message, JSONObject resultJo) {
			  super.onEnd(code, message, resultJo);
			  // On "000" each noticeList entry becomes an AnnouncementInfo; a missing orderTime
			  // becomes 0.
			  if("000".equals(code)){
				  JSONArray dateList=resultJo.optJSONArray("noticeList");
				  if(dateList==null)
					  return;
		          List<AnnouncementInfo> subList = new ArrayList<AnnouncementInfo>();
		          int size = dateList.length();
		          for (int i = 0; i < size; i++) {
		            try {
		              JSONObject object = dateList.getJSONObject(i);
		              String patientName=object.optString("patientName");
		              String doctorName=object.optString("doctorName");
		              String appointmentType=object.optString("appointmentType");
		              String content = object.optString("content");
		              long orderTime = object.optLong("orderTime");
		              AnnouncementInfo info = new AnnouncementInfo();
		              info.setPatientName(patientName);
		              info.setDoctorName(doctorName);
		              info.setAppointmentType(appointmentType);
		              info.setContent(content);
		              info.setOrderTime(orderTime);
		              subList.add(info);
		            } catch (JSONException e) {
		              e.printStackTrace();
		            }
		          }
		          // The cache is replaced only when the server sent at least one notice, so an
		          // empty answer keeps the old notices.
		          if (!subList.isEmpty()) {
		        	HomeNoticeSqlManager.delAllNotice();
		            HomeNoticeSqlManager.batchInsertNotices(subList);
		          }
		          // Re-reads the cache in both cases; the ticker shows whatever the cache holds
		          // afterwards.
		          getHomeNoticeDB();   
	          }else if ("001".equals(code)) {//无数据
			    } else if ("1001".equals(code)) {
			    	ToastUtil.showMessage(getString(R.string.errormsg_server) + "(" + code + ")");
			    }
		  };
		  public void onFailure(String code, String message) {
			  super.onFailure(code, message);
		  };
	 });
  }

  private void hideRefreshView() {
    // Ends the pull-to-refresh state and lets the header close.
    ptrHomeView.refreshComplete();
  }
  public void reqChatgroupCreate(String groupId){
	    // Shows the dialog and asks the server to create the chat group. On "000" the group is
	    // saved locally with both flags "0", the chat opens and MainActivity switches to the
	    // doctor fragment. A failure shows a toast with the code appended, and onFinish hides the
	    // dialog.
	    if (NetWorkUtils.checkNetWork(true)) {
	    	showDialog();
	      APIService.getInstance().reqChatgroupCreate(mActivity,groupId, new HttpHandler() {
	    	  		public void onEnd(String code, String message, JSONObject resultJo) {
	    	  			super.onEnd(code, message, resultJo);
	    	  		    if ("000".equals(code)) {
	    	    			GroupsBean group =new GroupsBean();
	    	    			String groupName = resultJo.optString("groupName");
	    	    			// This local groupId hides the parameter, so the chat opens with the
	    	    			// rlGroupId from the response, not the id that was passed in.
	    	    			String groupId = resultJo.optString("rlGroupId");
	    	    			String groupsChatId = resultJo.optString("groupsChatId");
	    	    			group.setGroupId(groupId);
	    	    			group.setPatientsid(UserManager.getInstance().getSaveID());
	    	    			group.setName(groupName);
	    	    			group.setGroupsChatId(groupsChatId);
	    	    			group.setDeleteFlag("0");
	    	    			group.setIsChattingGroup("0");
	    	    			DoctorWorkgroupsSqlManager.insertGroup(group);
	    	    			Intent it = new Intent(mActivity, ChattingActivity.class);
	    	    	        it.putExtra("recipients", groupId);
	    	    	        it.putExtra("contact_user", groupName);
	    	    	        mActivity.startActivity(it);
	    	  				((MainActivity)mActivity).jumpMyDoctorParentsFragment();
	    			  		
	    		      }
	    	  		 }
	    	  		public void onFailure(String code, String message) {
	    	  			ToastUtil.showMessage("会话创建失败"+code);
	    	  			super.onFailure(code, message);
	    	  		}
	    	  		public void onFinish() {
	    	  			hideDialog();
	    	  			super.onFinish();
	    	  		}
	    	  	});
	    	  }
  }
  /**
   * isLoadHeading is set only after the network check passes, so an offline call leaves it clear.
   */
  public void getBennerFromSer() {
    if (isLoadHeading) {
      return;
    }
    if (!checkNetWork()) {
      return;
    }
    isLoadHeading = true;
    APIService.getInstance().getTGBannerList(mActivity, 1, new HttpHandler() {
      @Override
      public void onEnd(String code, String message, JSONObject resultJo) {
        super.onEnd(code, message, resultJo);
        if ("000".equals(code)) {
          List<ADInfoBean> adInfoBeans = new ArrayList<ADInfoBean>();
          JSONArray dateList = resultJo.optJSONArray("bannerList");
          int length = dateList.length();
          // Each entry is mapped as follows: relationId gives the relation id, bannerSummary the
          // caption, jumpParam the target URL, jumpType the click type (0 when absent), and
          // bannerImgUrl the image.
          for (int i = 0; i < length; i++) {
            JSONObject jsonObject = dateList.optJSONObject(i);
            jsonObject.optString("bannerId");
            String bid = jsonObject.optString("relationId");
            String summary = jsonObject.optString("bannerSummary");
            int jumpType = jsonObject.optInt("jumpType");
            String jumpParam = jsonObject.optString("jumpParam");
            String bannerImg = jsonObject.optString("bannerImgUrl");
            ADInfoBean adInfoBean = new ADInfoBean();
            adInfoBean.setRelationId(bid);
            adInfoBean.setmAdName(summary);
            adInfoBean.setmTargetUrl(jumpParam);
            adInfoBean.setJumpType(jumpType);
            adInfoBean.setmImageUrl(bannerImg);
            adInfoBeans.add(adInfoBean);
          }
          // The cache is replaced only when banners arrived; an empty answer keeps the stored
          // ones.
          if (!adInfoBeans.isEmpty()) {
            BennerBeanSqlManager.deleteAll();
            BennerBeanSqlManager.insert(adInfoBeans);
          }
          // The parsed list is posted even when empty, in which case initADData clears the dots
          // and empties the carousel.
          Message msg = mViewPageHandler.obtainMessage();
          msg.what = HomePageMessage.HOME_PAGE_FOCUS_TRAVERSE;
          msg.obj = adInfoBeans;
          mViewPageHandler.sendMessage(msg); 
        }
      }

      public void onFinish() {
        // Clearing the flag here allows the next refresh to request banners again.
        isLoadHeading = false;
        super.onFinish();
      };
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The first resume starts the thread with lastScrollTime still 0, so the first computed rest
    // is negative and the banner advances at once. Later resumes reset the timestamp and wake the
    // thread, so the next advance comes 3000 ms after resuming.
    isStart = true;
    isPause = false;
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
    // The thread finishes its current pass and then waits with no timeout until onResume, the
    // scroll listener or onDestroy notifies it.
    isPause = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The notify wakes a waiting thread so it sees isStart false and leaves its loop.
    isStart = false;
    if (mThread != null) {
      synchronized (mThread) {
        mThread.notify();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // rootView is kept, so onCreateView can return it and re-inject this field.
    bannerGallery = null;
  }

  /**
   * Runs on its own thread but reads and writes the fragment's fields. It uses itself as the
   * monitor, the same object the main thread locks through mThread.
   */
  class ScrollThread extends Thread {

    @Override
    public void run() {
      // isStart is cleared only in onDestroy, so the thread ends within one pass of the loop after
      // that; onDestroy wakes a waiting thread so it leaves the loop.
      while (isStart) {
        // While paused it waits indefinitely. After waking it checks isPause again before
        // advancing, so a notify from onDestroy does not produce an extra advance.
        if (isPause) {
          synchronized (this) {
            try {
              this.wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        if (!isPause) {
          // Advances the banner at most once every 3000 ms, waiting out the rest of the interval
          // (a notify wakes it early); any code that resets lastScrollTime delays the next
          // advance by a full 3000 ms.
          long rest = 3000 - (System.currentTimeMillis() - lastScrollTime);
          if (rest <= 0) {
            mViewPageHandler.sendEmptyMessage(HomePageMessage.HOME_PAGE_AD_AUTO_SCROLL);
            // The timestamp is taken after posting, so the interval is measured from this advance.
            lastScrollTime = System.currentTimeMillis();
          } else {
            synchronized (this) {
              try {
                this.wait(rest);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Shows a one-time guide overlay unless MyPreferences already marks this class name as guided.
   * The work waits for the first pre-draw, when the title's screen position and the view's height
   * are known.
   */
  private void setGuidePage(final View view) {
    if (MyPreferences.activityIsGuided(getActivity(), getClass().getName())) {
      return;
    }
    ViewTreeObserver vto = view.getViewTreeObserver();
    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // The listener removes itself first, so the overlay is built only once.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        View guideView = LayoutInflater.from(getActivity()).inflate(R.layout.guide_homepage, null);
        TextView removeBtn = (TextView) guideView.findViewById(R.id.guide_statement);
        int[] location = new int[2];
        title.getLocationOnScreen(location);
        View functionGuide = guideView.findViewById(R.id.home_page);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) functionGuide.getLayoutParams();
        // The guide's top margin is the title's screen y plus the title height plus the view
        // height: a title at y=75 that is 144 pixels high, over a 300-pixel view, gives 519.
        lp.setMargins(0, location[1] + title.getHeight() + view.getHeight(), 0, 0);
        functionGuide.setLayoutParams(lp);
        setGuideView(guideView);
        addGuideView(removeBtn);
        // Returning true lets the current frame draw as usual.
        return true;
      }
    });
  }
}
