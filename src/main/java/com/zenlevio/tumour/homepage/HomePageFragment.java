/*
 * Builds the home screen: a banner gallery header that a background thread advances every few
 * seconds, four shortcut buttons, and a paged article list with pull-to-refresh. Server responses
 * are parsed, written to the SQLite managers, then read back on worker threads and posted to
 * mViewPageHandler, which updates the adapters on the thread that owns the handler.
 * onActivityCreated first shows what is cached in the database and then asks the server, so the
 * list fills before the network answers. The isLoading and isLoadHeading flags keep article and
 * banner requests from overlapping, and pageNo with hasNextPage drive paging. The lifecycle
 * callbacks start, pause, wake and end the scroll thread.
 */
package com.zenlevio.tumour.homepage;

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
import android.widget.TextView;

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleActivity;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.homepage.activity.BennerArticleActivity;
import com.zenlevio.tumour.homepage.adapter.ArticleListAdapter;
import com.zenlevio.tumour.homepage.adapter.HomeADImageAdapter;
import com.zenlevio.tumour.homepage.bean.ADInfoBean;
import com.zenlevio.tumour.homepage.bean.HomepageArticleInfo;
import com.zenlevio.tumour.homepage.view.ADGallery;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.BennerBeanSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.HomepageArticleInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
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
import com.zenlevio.tumour.view.PullRefreshMoreListView;
import com.zenlevio.tumour.view.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Message codes for mViewPageHandler; they must stay distinct from each other.
	 */
	private static final int HOME_GALLERY_AUTO = 268435457;
	private static final int REFRESH_GALLERY = 268435458;
	private static final int REFRESH_ARTICLE = 268435459;
	private static final int REQUEST_SCHEDULINGGROUP = 268435460;

	/**
	 * Kept across onCreateView calls, so a recreated fragment view reuses the same hierarchy
	 * instead of inflating again.
	 */
	private View rootView;
	private Activity mActivity;
	private TitleView title;
	private FrameLayout lyEmpty;
	private PullRefreshMoreListView ptr;
	private ScrollThread mThread;
	private LayoutInflater mInflaters;

	/**
	 * Static; set in initHeadView or onActivityCreated and cleared in onDestroyView, which is why
	 * the handler checks it for null before auto-scrolling.
	 */
	private static ADGallery gallery;
	private HomeADImageAdapter galleryAdapter;
	private View mHeadView;
	private TextView videoName;
	/**
	 * Index of the current banner in adInfoBeans, kept in range by the modulo in viewPageChange;
	 * initADData uses it to restore the caption.
	 */
	private int positionAD = 0;
	/**
	 * isStart keeps ScrollThread looping; it is set in onResume and cleared in onDestroy. isPause
	 * is read by that thread, hence volatile.
	 */
	private boolean isStart;
	private volatile boolean isPause;

	/**
	 * Time of the last banner advance, resume or touch release; ScrollThread advances once 3000 ms
	 * have passed since it.
	 */
	private long lastScrollTime = 0;
	private ImageView[] mImageViews;
	/**
	 * Shared banner list, filled by the database thread or by the server callback and then handed
	 * to initADData through REFRESH_GALLERY.
	 */
	private List<ADInfoBean> adInfoBeans = new ArrayList<ADInfoBean>();
	private LinearLayout mingyizhudao;
	private LinearLayout mingyihuizhen;
	private LinearLayout shouyeyuyue;
	private LinearLayout shouyezixun;

	/**
	 * Each request asks for pageSize items; pageNo is the next page to fetch, reset to 1 on
	 * pull-to-refresh and raised after each parsed page.
	 */
	private int pageSize = 20;
	private int pageNo = 1;
	private boolean hasNextPage = false;
	/**
	 * isLoading blocks a second article request until diagnosisHandler.onFinish; isLoadHeading
	 * does the same for the banner request.
	 */
	private boolean isLoading = false;
	private boolean isLoadHeading = false;

	private ArticleListAdapter mArticleListsAdapter;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * worker threads post results here instead of touching views themselves.
	 */
	private Handler mViewPageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOME_GALLERY_AUTO: {
				if (gallery != null) {
					// Simulates a right D-pad key press, which moves the gallery forward by one
					// item.
					gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
				break;
			}
			case REFRESH_GALLERY: {
				initADData(adInfoBeans);
				break;
			}
			case REFRESH_ARTICLE: {
				// The payload is the HomepageArticleInfo list from getAllArticleList;
				// HomepageArticleInfo is assignable to ArticleInfo, as the banner click handler
				// shows.
				List<ArticleInfo> articleInfos = (List<ArticleInfo>) msg.obj;
				mArticleListsAdapter.setArticleInfos(articleInfos);
				break;
			}
			case REQUEST_SCHEDULINGGROUP: {
				ArrayList<ArrangeContacts> arrangeContactsContacts = (ArrayList<ArrangeContacts>) msg.obj;
				// With no doctors and no workgroups the user only gets a toast and nothing opens.
				if (arrangeContactsContacts == null|| arrangeContactsContacts.isEmpty()) {
					ToastUtil.showMessage("\u60a8\u8fd8\u6ca1\u6709\u533b\u751f\uff0c\u8bf7\u5148\u6dfb\u52a0\u533b\u751f");
					return;
				}

				// Exactly one contact: a contact with a group id gets a server-created group chat,
				// opened from the reqChatgroupCreate callback; otherwise the chat opens directly
				// with the contact's VoIP id and name. Two or more switch the host to the doctor
				// list, so the host must be a MainActivity.
				if (arrangeContactsContacts.size() == 1) {
					ArrangeContacts arrangeContacts = arrangeContactsContacts
							.get(0);
					String type = arrangeContacts.getGroupId();
					if (!StringUtils.isEmpty(type)) {
						// 行云群组
						reqChatgroupCreate(type);
					} else {
						Intent intent = new Intent(mActivity,
								ChattingActivity.class);
						intent.putExtra("recipients",
								arrangeContacts.getRlVoip());
						intent.putExtra("contact_user",
								arrangeContacts.getName());
						startActivity(intent);
					}

				} else {
					MainActivity parentsActivity = (MainActivity) mActivity;
					parentsActivity.jumpMyDoctorParentsFragment();
				}

				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles every article page response that getArticleList requests.
	 */
	HttpHandler diagnosisHandler = new HttpHandler() {
		@Override
		public void onEnd(String code, String message, JSONObject resultJo) {
			super.onEnd(code, message, resultJo);

			// "000" is success; "001" only ends paging; "1001" shows the server error text with
			// the code appended; any other code changes nothing in onEnd.
			if ("000".equals(code)) {

				JSONArray dateList = resultJo.optJSONArray("articleList");
				if (dateList != null) {
					ArrayList<HomepageArticleInfo> subList = new ArrayList<HomepageArticleInfo>();
					int size = dateList.length();
					for (int i = 0; i < size; i++) {
						// A malformed entry is skipped and the rest of the page is still parsed.
						try {
							JSONObject object = dateList.getJSONObject(i);
							String id = object.optString("articleId");
							String title = object.optString("title");
							// optInt yields 0 when viewCount is missing.
							int viewCount = object.optInt("viewCount");
							String image = object.optString("previewImg");
							String modifyDate = object.optString("modifyDate");
							String summary = object.optString("summary");
							String typeNum = object.optString("typeNum");
							String shareUrl = object.optString("shareUrl");
							String articlePath = object.optString("articlePath");

							HomepageArticleInfo articleInfo = new HomepageArticleInfo();
							articleInfo.setType(typeNum);
							articleInfo.setArticleId(id);
							articleInfo.setModifyDate(modifyDate);
							articleInfo.setReadCount(viewCount);
							articleInfo.setSummary(summary);
							articleInfo.setPreviewImg(image);
							articleInfo.setTitle(title);
							articleInfo.setShareUrl(shareUrl);
							articleInfo.setArticleUrl(articlePath);

							subList.add(articleInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// The first page replaces the whole cache, so a refresh does not keep articles
					// the server no longer returns.
					if(pageNo==1){
						HomepageArticleInfoSqlManager.delAllArticle();
					}
					
					// After inserting, the whole table is read back, so the adapter shows every
					// page cached so far, not only this one.
					if(!subList.isEmpty()){
					
						HomepageArticleInfoSqlManager.batchInsertArticleInfo(subList);
						getAllArticleList();
					}

					// A full page means more may follow: 20 items sets hasNextPage true, 7 items
					// sets it false.
					if (subList.size() < pageSize) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}

					pageNo++;
				} else {
					hasNextPage = false;
				}
			} else if ("001".equals(code)) {
				hasNextPage = false;
			}else if ("1001".equals(code)) {
				
				ToastUtil.showMessage(getString(R.string.errormsg_server)+"("+code+")");
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Reset here so the next refresh or page request is allowed through getArticleList.
			isLoading = false;
			hideDialog();
			hideRefreshView();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only on the first call; later calls return the cached root.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}
		// A View can have only one parent, so the cached root is detached from its old container
		// before the framework attaches it again.
		ViewGroup containerParent = (ViewGroup) rootView.getParent();
		if (containerParent != null) {
			containerParent.removeView(rootView);
		}

		if (getActivity() != null)
			mActivity = getActivity();
		return rootView;
	}

	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_activity_home_page, container, false);

		title = (TitleView) view.findViewById(R.id.title);
		lyEmpty = (FrameLayout) view.findViewById(R.id.lyEmpty);
		ptr = (PullRefreshMoreListView) view.findViewById(R.id.ptr);

		// Header and footer rows get no dividers, and lyEmpty is shown while the adapter is empty.
		ptr.setHeaderDividersEnabled(false);
		ptr.setFooterDividersEnabled(false);
		ptr.removeFooterLine();
		ptr.setEmptyView(lyEmpty);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation the header and list are built; when the view is recreated with the
		// header kept, only the gallery reference is restored, because onDestroyView nulled it.
		if (mHeadView == null) {
			initHeadView();
			setListView();
		} else {
			gallery = (ADGallery) mHeadView.findViewById(R.id.banner_gallery);
		}
		// Cached articles and banners are shown first from the database, then fresh data is
		// requested from the server.
		getAllArticleList();

		getBennerFromDB();
		getDataFromeSer();
		getBennerFromSer();
	}

	private void setListView() {
		// The header is added before setAdapter, which older ListView versions require.
		ptr.addHeaderView(mHeadView);
		ptr.setEmptyView(lyEmpty);
		mArticleListsAdapter = new ArticleListAdapter(mActivity);
		ptr.setAdapter(mArticleListsAdapter);
		ptr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the header row; the adapter from parent is the header-aware
				// wrapper, and the null check skips rows that carry no article, such as the
				// header.
				ArticleInfo articleInfo = (ArticleInfo) parent.getAdapter()
						.getItem(position);
				if (articleInfo == null) {
					return;
				}
				String article_id = articleInfo.getArticleId();

				Intent intent = null;
				// Type "2" opens the video page with the whole article object; every other type
				// opens the article page with the id only.
				if ("2".equals(articleInfo.getType())) {
					intent = new Intent(mActivity, VideoPlayActivity.class);
					intent.putExtra("article_id", article_id);
					intent.putExtra("article", articleInfo);
				} else {
					intent = new Intent(mActivity, ArticleActivity.class);
					intent.putExtra("article_id", article_id);
				}
				MobclickAgent.onEvent(mActivity, "index_article");
				startActivity(intent);
			}
		});

		ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh while a load is running or while offline only closes the indicator.
				if (isLoading || !NetWorkUtils.checkNetWork(true)) {
					hideRefreshView();
				} else {
					downToRefreshData();
				}
			}
		});
		ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {
			@Override
			public void onPageNext() {
				// Loading more is allowed only while hasNextPage is set; otherwise the footer is
				// closed with the current flag.
				if (hasNextPage) {
					getDataFromeSer();
				} else {
					hideRefreshView();
				}
			}
		});
	}

	private void initHeadView() {
		mInflaters = LayoutInflater.from(mActivity);
		mHeadView = mInflaters.inflate(R.layout.home_page_head_view, null);
		gallery = (ADGallery) mHeadView.findViewById(R.id.banner_gallery);

		// The banner is sized to the full screen width at half that height, for example 1080 px
		// wide gives 540 px tall; the adapter gets the same sizes.
		WindowManager wm = (WindowManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int displayWidth = dm.widthPixels;
		int displayHeight = displayWidth / 2;

		android.view.ViewGroup.LayoutParams para;
		para = gallery.getLayoutParams();
		para.height = displayHeight;
		para.width = displayWidth;
		gallery.setLayoutParams(para);
		shouyezixun = (LinearLayout) mHeadView.findViewById(R.id.shouyezixun);
		shouyeyuyue = (LinearLayout) mHeadView.findViewById(R.id.shouyeyuyue);
		mingyihuizhen = (LinearLayout) mHeadView
				.findViewById(R.id.mingyihuizhen);
		mingyizhudao = (LinearLayout) mHeadView.findViewById(R.id.mingyizhudao);
		shouyeyuyue.setOnClickListener(this);
		shouyezixun.setOnClickListener(this);
		mingyihuizhen.setOnClickListener(this);
		mingyizhudao.setOnClickListener(this);
		galleryAdapter = new HomeADImageAdapter(getActivity(), displayWidth,
				displayHeight);
		gallery.setAdapter(galleryAdapter);
		// The guide overlay is shown only while MyPreferences has not marked this class name as
		// guided.
		if (!MyPreferences.activityIsGuided(getActivity(), getClass().getName())) {
			setGuidePage(gallery);
		}
		// A touch pauses auto-scroll; on release the timer is reset and the thread woken, so the
		// next advance comes a full 3000 ms after release. notify needs the monitor held, hence
		// the synchronized block.
		gallery.setScrollListener(new ADGallery.ScrollListener() {
			@Override
			public void setScrollFlag(boolean isTouch) {
				isPause = isTouch;
				if (!isPause) {
					synchronized (mThread) {
						lastScrollTime = System.currentTimeMillis();
						mThread.notify();
					}
				}
			}
		});

		// Each selection moves the indicator dot and the caption.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {
				viewPageChange(selIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The modulo maps a gallery position onto a banner index, for example position 7
				// with 3 banners gives index 1.
				int imageIndex = position % adInfoBeans.size();
				ADInfoBean adInfoBean = (ADInfoBean) galleryAdapter
						.getItem(imageIndex);

				// jumpType 1 opens a web page using the banner name as title and the target URL as
				// both article and share URL; 2 opens the video page; any other value opens
				// nothing, but the event is still logged.
				if (adInfoBean.getJumpType() == 1) {
					Intent intent = new Intent(mActivity,
							BennerArticleActivity.class);
					ArticleInfo defaultArticle = new DefaultArticleInfo();
					defaultArticle.setTitle(adInfoBean.getmAdName());
					defaultArticle.setArticleUrl(adInfoBean.getmTargetUrl());
					defaultArticle.setShareUrl(adInfoBean.getmTargetUrl());
					intent.putExtra("article", defaultArticle);
					startActivity(intent);
				} else if (adInfoBean.getJumpType() == 2) {
					Intent intent = new Intent(mActivity,
							VideoPlayActivity.class);
					ArticleInfo defaultArticle = new HomepageArticleInfo();
					defaultArticle.setSummary("示例医疗有限公司");
					defaultArticle.setTitle(adInfoBean.getmAdName());
					defaultArticle.setArticleUrl(adInfoBean.getmTargetUrl());
					intent.putExtra("article", defaultArticle);
					startActivity(intent);
				}

				// The logged position is the raw gallery position, not the banner index.
				HashMap<String, String> eventValue = new HashMap<String, String>();
				eventValue.put("position", position + "");
				MobclickAgent.onEvent(mActivity, "index_banner", eventValue);

			}
		});
	}

	/**
	 * Marks the dot for the selected banner and resets the others, for example select 5 with 3
	 * dots selects dot 2. Before initADData has run mImageViews is null and nothing changes.
	 */
	private void viewPageChange(int select) {
		if (mImageViews != null) {
			if (mImageViews.length > 0) {
				positionAD = select % mImageViews.length;
				for (int i = 0; i < mImageViews.length; i++) {
					if (mImageViews[positionAD] != null) {
						mImageViews[positionAD]
								.setImageResource(R.drawable.point_sle);
						if (positionAD != i) {
							mImageViews[i]
									.setImageResource(R.drawable.point_nalmol);
						}
					}
				}
				// Reads the caption at the same index, relying on mImageViews having been built
				// from adInfoBeans with the same length.
				videoName.setText(adInfoBeans.get(positionAD).getmAdName());
			} else {
				positionAD = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouyezixun:
			// Consulting needs a logged-in user; otherwise the verification screen opens instead.
			if (!UserManager.getInstance().isLogined()) {
				VerifyFragment.actionStart(mActivity);
			} else {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Doctor contacts come first, then workgroups; both are read off the main
						// thread and the merged list goes to the handler as
						// REQUEST_SCHEDULINGGROUP.
						List<ArrangeContacts> arrangeContactsContacts = new ArrayList<ArrangeContacts>();
						List<ArrangeContacts> arrangeTaskGroupsContacts = DoctorWorkgroupsSqlManager.getArrangeContacts();
						ArrayList<ArrangeContacts> arrangeDoctorContacts = DoctorContactSqlManager.getArrangeContacts(UserManager.getInstance().getSaveID());
						arrangeContactsContacts.addAll(arrangeDoctorContacts);
						arrangeContactsContacts.addAll(arrangeTaskGroupsContacts);

						Message msg =mViewPageHandler.obtainMessage();
						msg.what = REQUEST_SCHEDULINGGROUP;
						msg.obj = arrangeContactsContacts;
						mViewPageHandler.sendMessage(msg);
					}
				}).start();

				MobclickAgent.onEvent(mActivity, "index_chat");
			}
			break;
		case R.id.shouyeyuyue:

			// Appointments also need a logged-in user.
			if (!UserManager.getInstance().isLogined()) {
				VerifyFragment.actionStart(mActivity);
			}else {
			Intent intent = new Intent(mActivity,HospitalArrangeActivity.class);
			startActivity(intent);

			MobclickAgent.onEvent(mActivity, "index_calendar");
			}

			break;
		case R.id.mingyihuizhen:
			// Both famous-doctor buttons open the same activity, each with its own web path
			// appended to the APIService.getNet() base and its own title.
			Intent intent2 = new Intent(mActivity, FamousDoctorActivity.class);
			intent2.putExtra("FAMOUSDOCTOR", APIService.getNet()
					+ "/sres/famous_doctor/consutants/index.html");
			intent2.putExtra("TITLE", getString(R.string.home_head_huizhen));
			startActivity(intent2);
			MobclickAgent.onEvent(mActivity, "index_meeting");
			break;
		case R.id.mingyizhudao:
			Intent intent3 = new Intent(mActivity, FamousDoctorActivity.class);
			intent3.putExtra("FAMOUSDOCTOR", APIService.getNet()
					+ "/sres/famous_doctor/operate_knife/index.html");
			intent3.putExtra("TITLE", getString(R.string.home_head_zhudao));
			startActivity(intent3);
			MobclickAgent.onEvent(mActivity, "index_operation");
			break;
		}
	}

	/**
	 * Reads all cached articles on a worker thread and posts them as REFRESH_ARTICLE; an empty
	 * cache posts nothing, so the adapter keeps what it already shows.
	 */
	private void getAllArticleList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<HomepageArticleInfo> articleList = HomepageArticleInfoSqlManager
						.getArticleInfos();

				if (articleList == null || articleList.isEmpty()) {
					return;
				}

				Message msg =mViewPageHandler.obtainMessage();
				msg.what = REFRESH_ARTICLE;
				msg.obj = articleList;
				mViewPageHandler.sendMessage(msg);
				
			}
		}).start();
	}

	/***
	 * 去数据库查询轮播图数据
	 */
	private void getBennerFromDB() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<ADInfoBean> bennerInfos = BennerBeanSqlManager.queryAll();
				// An empty banner table leaves adInfoBeans untouched and sends no refresh.
				if (bennerInfos == null || bennerInfos.isEmpty()) {
					return;
				}
				adInfoBeans.clear();
				adInfoBeans.addAll(bennerInfos);
				
				Message msg =mViewPageHandler
						.obtainMessage();
				msg.what = REFRESH_GALLERY;
				mViewPageHandler.sendMessage(msg);
				

			}
		}).start();
	}

	/**
	 * Rebuilds the indicator dots, one ImageView per banner with the first one selected. With
	 * exactly one banner no dots are added, and the array keeps a single null slot that
	 * viewPageChange skips.
	 */
	public void initADData(List<ADInfoBean> adInfoBeans) {
		LinearLayout group = (LinearLayout) mHeadView
				.findViewById(R.id.online_page);
		videoName = (TextView) mHeadView.findViewById(R.id.ad_text);
		group.removeAllViews();
		int imgSize = adInfoBeans.size();
		mImageViews = null;
		mImageViews = new ImageView[imgSize];
		if (1 != imgSize) {
			for (int i = 0; i < imgSize; i++) {
				mImageViews[i] = new ImageView(mActivity);
				if (i == 0) {
					mImageViews[i].setImageResource(R.drawable.point_sle);
				} else {
					mImageViews[i].setImageResource(R.drawable.point_nalmol);
				}

				ViewGroup.LayoutParams parmas = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				group.addView(mImageViews[i], parmas);
				// LinearLayout.addView converts the plain params into its own LayoutParams, a
				// MarginLayoutParams subclass, which is why this cast works; each dot gets 5 px on
				// both sides.
				ViewGroup.MarginLayoutParams parmas1 = (ViewGroup.MarginLayoutParams) mImageViews[i]
						.getLayoutParams();
				parmas1.setMargins(5, 0, 5, 0);
				mImageViews[i].setLayoutParams(parmas1);
			}
		}
		// positionAD may come from an older, longer list; for example positionAD 4 with 3 new
		// banners leaves the caption as it was.
		if (positionAD < imgSize) {
			videoName.setText(adInfoBeans.get(positionAD).getmAdName());
		}
		galleryAdapter.setGalleryData(adInfoBeans);
	}

	/**
	 * hasNextPage is set so getArticleList shows no blocking dialog, and pageNo 1 makes the
	 * response clear the article cache.
	 */
	public void downToRefreshData() {
		hasNextPage = true;
		pageNo = 1;
		getDataFromeSer();
		getBennerFromSer();
	}

	private void getDataFromeSer() {
		// Offline, no request is sent and the refresh and load-more indicators are closed.
		if (!checkNetWork()) {
			HomepageArticleInfoSqlManager.hasArticle();
			hideRefreshView();
			return;
		} else {
			getArticleList();
		}
	}

	public void getArticleList() {
		if (!isLoading) {
			isLoading = true;
			// The dialog appears only when hasNextPage is false, as on the first load; refresh and
			// paging run with it true and show none.
			if (!hasNextPage)
				showDialog();
			APIService.getInstance().getTGArticleList(mActivity, pageSize,
					pageNo, 1, null, null, null, diagnosisHandler);
		}

	}

	/**
	 * Ends pull-to-refresh if it is active, and tells the footer whether more pages remain.
	 */
	private void hideRefreshView() {
		if (ptr.isRefreshing()) {
			ptr.onRefreshComplete();
		}
		ptr.onPageNextComplete(hasNextPage);
	}

	/**
	 * Asks the server to create a group chat for the given group id. On "000" it stores a
	 * GroupsBean for the current user with both flags "0", then opens the chat using the returned
	 * rlGroupId and group name.
	 */
	public void reqChatgroupCreate(String type) {
		APIService.getInstance().reqChatgroupCreate(mActivity, type,
				new HttpHandler() {
					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);

						if ("000".equals(code)) {

							GroupsBean addGroupBean = new GroupsBean();
							String groupName = resultJo.optString("groupName");
							String groupId = resultJo.optString("rlGroupId");
							String groupsChatId = resultJo
									.optString("groupsChatId");

							addGroupBean.setGroupId(groupId);
							addGroupBean.setPatientsid(UserManager
									.getInstance().getSaveID());
							addGroupBean.setName(groupName);
							addGroupBean.setGroupsChatId(groupsChatId);
							addGroupBean.setDeleteFlag("0");
							addGroupBean.setIsChattingGroup("0");

							DoctorWorkgroupsSqlManager.insertGroup(addGroupBean);

							Intent intent = new Intent(mActivity,
									ChattingActivity.class);
							intent.putExtra("recipients", groupId);
							intent.putExtra("contact_user", groupName);
							mActivity.startActivity(intent);
						}
					}

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
					}
				});
	}

	/**
	 * 从服务器获取轮播图数据
	 */
	public void getBennerFromSer() {

		// Only one banner request at a time, and only while online; onFinish clears the flag.
		if (!isLoadHeading && checkNetWork()) {
			isLoadHeading = true;
			APIService.getInstance().getTGBannerList(mActivity, 1,
					new HttpHandler() {
						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							super.onEnd(code, message, resultJo);

							if ("000".equals(code)) {
								// The shared list is emptied before parsing; the database is
								// replaced only when the new list is not empty, yet the gallery
								// refresh is sent either way.
								adInfoBeans.clear();
								JSONArray dateList = resultJo
										.optJSONArray("bannerList");
								int lenth = dateList.length();
								for (int i = 0; i < lenth; i++) {
									JSONObject jsonObject = dateList
											.optJSONObject(i);
									jsonObject.optString("bannerId");
									String summary = jsonObject
											.optString("bannerSummary");
									int jumpType = jsonObject
											.optInt("jumpType");
									String jumpParam = jsonObject
											.optString("jumpParam");
									String bannerImg = jsonObject
											.optString("bannerImgUrl");

									ADInfoBean adInfoBean = new ADInfoBean();
									adInfoBean.setmAdName(summary);
									adInfoBean.setmTargetUrl(jumpParam);
									adInfoBean.setJumpType(jumpType);
									adInfoBean.setmImageUrl(bannerImg);

									adInfoBeans.add(adInfoBean);
								}
								if (!adInfoBeans.isEmpty()) {
									BennerBeanSqlManager.deleteAll();
									BennerBeanSqlManager.insert(adInfoBeans);
								}

								Message msg = mViewPageHandler
										.obtainMessage();
								msg.what = REFRESH_GALLERY;
								mViewPageHandler.sendMessage(msg);

							}
						}

						@Override
						public void onFinish() {
							isLoadHeading = false;
							super.onFinish();
						}
					});
		}
	}

	/**
	 * Auto-advances the banner every 3000 ms. It loops while isStart is true, blocks on its own
	 * monitor while isPause is set, and is woken by notify() from onResume, when a touch ends or
	 * at onDestroy.
	 * While not paused it spins without sleeping between checks.
	 */
	class ScrollThread extends Thread {
		/**
		 * Loops until onDestroy clears isStart and wakes the thread.
		 */
		public void run() {
			while (isStart) {
				if (isPause) {
					// Waits on its own monitor, the same object as mThread, so the fragment's
					// notify calls wake it.
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (!isPause) {
					// If the last advance was at time t, the next one is sent at t + 3000 ms or
					// later.
					if (System.currentTimeMillis() - lastScrollTime >= 3000) {
						mViewPageHandler
								.sendEmptyMessage(HOME_GALLERY_AUTO);
						lastScrollTime = System.currentTimeMillis();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume starts the thread; later ones reset the timer and wake it from its
		// paused wait.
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
		// The thread blocks in wait at its next check until onResume wakes it.
		isPause = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isStart is cleared before notify, so a waiting thread wakes, finds the loop condition
		// false and ends.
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
		// With the static reference cleared, a queued auto-scroll message does nothing.
		gallery = null;
	}

	/**
	 * Waits for the first pre-draw, so the title and banner have sizes, then places the guide's
	 * function block just below the banner.
	 */
	private void setGuidePage(final View view) {
		if (!MyPreferences
				.activityIsGuided(getActivity(), getClass().getName())) {
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// The layout has been rendered, so the listener can be removed.
					view.getViewTreeObserver().removeOnPreDrawListener(this);

					View guideView = LayoutInflater.from(getActivity())
							.inflate(R.layout.guide_homepage, null);
					TextView removeBtn = (TextView) guideView
							.findViewById(R.id.guide_statement);
					int[] location = new int[2];
					title.getLocationOnScreen(location);
					View functionGuide = guideView
							.findViewById(R.id.home_page);
					ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) functionGuide
							.getLayoutParams();
					// Top margin is the title's screen y plus the title height plus the banner
					// height, for example 50 + 100 + 540 = 690 px.
					mp.setMargins(0, location[1] + title.getHeight()
							+ view.getHeight(), 0, 0);
					functionGuide.setLayoutParams(mp);
					setGuideView(guideView);
					addGuideView(removeBtn);
					// Returning true lets the current frame draw.
					return true;

				}
			});
		}
	}
}
