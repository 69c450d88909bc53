/*
 * Shows a pager of article-list fragments, one tab per diagnosis column, under a title that names
 * the chosen cancer type. On view creation it restores the saved cancer and column from
 * preferences. It then reads cached columns from the local database on a worker thread and asks
 * the server for fresh columns. Both paths post DIAGNOSIS_FINISH_READ_SQL to the handler, which
 * rebuilds the tabs and reselects the saved column. Tab switches and cancer changes push the
 * column id and cancer id into the shown page's fragment, and preferences are written on pause.
 */
package com.zenlevio.tumour.diagnosisinstructions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.activity.CancerSelectActivity;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;
import com.zenlevio.tumour.diagnosisinstructions.bean.DiagnosisSession;
import com.zenlevio.tumour.diagnosisinstructions.fragment.CancerSelectFragment;
import com.zenlevio.tumour.diagnosisinstructions.fragment.DiagnosisArticleListFragment;
import com.zenlevio.tumour.diagnosisinstructions.view.CusViewPager;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DiagnosisSessionSqlManager;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.util.DPIUtil;
import com.zenlevio.tumour.util.MyPreferences;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.TimeUtil;
import com.zenlevio.tumour.view.TitleView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint advice to use a SparseArray for the Integer-keyed mTabViewCache.
 */
@SuppressLint("UseSparseArrays")
public class DiagnosisInstructionFragment extends BaseFragment {

	public static DiagnosisInstructionFragment newInstance() {
		DiagnosisInstructionFragment f = new DiagnosisInstructionFragment();
		return f;
	}

	public static final String TAG = "DiagnosisInstructionFragment";
	/**
	 * Kept across onCreateView calls because the instance is retained, so the layout is inflated
	 * only once.
	 */
	private View rootView;

	private TitleView title;
	private TabPageIndicator indicator;
	private CusViewPager pager;
	private TabPageIndicatorAdapter tabPageAdapter;
	/**
	 * Chosen cancer type; null until restored from preferences or picked.
	 */
	private Cancer cancer;
	/**
	 * Column last given data; used to reselect its tab after a reload and saved on pause.
	 */
	private DiagnosisSession diagnosisSession;
	/**
	 * Index of the current tab; 0 when no column is saved.
	 */
	private int selectedDiagnosis;
	private CancerSelectFragment cancerFragment;

	/**
	 * Assigned only in firstSelectCancer, so onSelectCancer depends on that method having run
	 * first.
	 */
	private FragmentManager fm;
	private FrameLayout firstLayout;

	private Activity mActivity;

	/**
	 * One message code serves both the plain database read and the read after a server refresh.
	 */
	public static final int DIAGNOSIS_FINISH_READ_SQL = 2;

	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there and may touch
	 * views while worker threads only post.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case DIAGNOSIS_FINISH_READ_SQL:
				// Both senders put the result of queryAll here; a null or empty list is ignored by
				// the refresh method.
				List<DiagnosisSession> tempDiagnosis = (List<DiagnosisSession>) msg.obj;
				refreshDataAndViewAfterDiagnosisChange(tempDiagnosis);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Maps tab position to its fragment so getItem returns the instance the pager shows, and
	 * refreshDataInFragment reaches the visible page rather than a new fragment.
	 */
	private final HashMap<Integer, DiagnosisArticleListFragment> mTabViewCache = new HashMap<Integer, DiagnosisArticleListFragment>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 保留Fragment实例，配置变化时不重新创建
		setRetainInstance(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView executed.");
		/**
		 * 提高加载效率，多次使用rootView,这样每次重新创建Fragment都不需要再次加载布局文件了
		 */
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_diagnosis, container,
					false);
		}

		/*
		 * 需要将rootView从其父View中移除，才能被加载到Activity当中
		 */
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Kept because listeners and callbacks use it after this call; only replaced while
		// attached.
		if (getActivity() != null) {
			mActivity = getActivity();
		}

		// initView runs first because initData writes to the title and firstLayout that initView
		// looks up.
		initView();

		initData();

		return rootView;
	}

	private void initView() {
		title = (TitleView) rootView.findViewById(R.id.title);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		pager = (CusViewPager) rootView.findViewById(R.id.pager);
		firstLayout = (FrameLayout) rootView.findViewById(R.id.contentlayout);

		// Pages go through the activity's fragment manager, while the first cancer picker uses the
		// child manager.
		tabPageAdapter = new TabPageIndicatorAdapter(
				((FragmentActivity) mActivity).getSupportFragmentManager());
		pager.setAdapter(tabPageAdapter);
		indicator.setViewPager(pager);
		// TabPageIndicator takes over the pager's page listener and forwards changes, so the
		// listener is set on the indicator.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				
				refreshDataInFragment(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			
			// Opens the cancer picker; its result arrives in onActivityResult with request code 1.
			public void onRightClick(int btnIndex) {
				selectCancer();
				MobclickAgent.onEvent(mActivity, "info_chosetype");
			}

			public void OnLeftClick(int btnIndex) {
				

			}
		});
	}

	/**
	 * Preferences are read first so cancer and diagnosisSession are known before a posted list
	 * chooses the tab; the database read and the server request may each post, and each post
	 * rebuilds the tabs.
	 */
	public void initData() {
		readPreferences();

		// A stored cancer with a name hides the picker overlay; otherwise the embedded picker is
		// shown.
		if (cancer != null && !TextUtils.isEmpty(cancer.getName())) {
			firstLayout.setVisibility(View.GONE);
			title.setTitleString(cancer.getName());
			title.setRightBtnValue(getString(R.string.fragment_edu_modify_cancer),
					null, 0);
		} else {
			firstSelectCancer();
		}

		readDiagnosisSql();

		loadDiagnosisSession();
	}

	private void refreshDataAndViewAfterDiagnosisChange(
			List<DiagnosisSession> tempDiagnosis) {
		// A null or empty list leaves the existing tabs as they are.
		if (tempDiagnosis == null || tempDiagnosis.isEmpty()) {
			return;
		}

		setSelectedDiagnosis(tempDiagnosis);

		// The adapter is notified so the pager's page count changes, the indicator so the tab
		// labels are redrawn.
		if (tabPageAdapter != null) {
			tabPageAdapter.setDiagnosis(tempDiagnosis);
			tabPageAdapter.notifyDataSetChanged();
		}
		if (indicator != null) {
			indicator.notifyDataSetChanged();
		}

		/**
		 * 指定当前显示第几个栏目
		 */
		if (pager != null) {
			pager.setCurrentItem(selectedDiagnosis);
		}

		// For index 0 the fragment is refreshed directly, since selecting the page the pager
		// already shows does not fire onPageSelected.
		if (selectedDiagnosis == 0) {
			refreshDataInFragment(selectedDiagnosis);
		}
	}

	/**
	 * Matches by id; the name is only checked for emptiness. Example: saved id "7" in a list with
	 * ids "3","7","9" gives 1. If the id is absent, selectedDiagnosis keeps its earlier value.
	 */
	private void setSelectedDiagnosis(List<DiagnosisSession> diagnosis) {
		if (diagnosisSession == null
				|| TextUtils.isEmpty(diagnosisSession.getName())) {
			selectedDiagnosis = 0;
			return;
		}
		int size = diagnosis.size();
		for (int i = 0; i < size; i++) {
			if (diagnosisSession.getId().equals(diagnosis.get(i).getId())) {
				selectedDiagnosis = i;
				break;
			}
		}
	}

	/**
	 * Takes the cancer id as a string and the column id from the list entry at position. Only when
	 * both are non-empty does the fragment get its data, diagnosisSession move to that column and
	 * the analytics event fire. The index is updated either way.
	 */
	private void refreshDataInFragment(int position) {
		Fragment f = tabPageAdapter.getItem(position);
		if (f instanceof DiagnosisArticleListFragment) {
			DiagnosisArticleListFragment daf = (DiagnosisArticleListFragment) f;
			String newColumnId = null;

			String newCancerId = null;
			if (cancer != null) {
				newCancerId = String.valueOf(cancer.getId());
			}

			List<DiagnosisSession> diagnosis = tabPageAdapter.getDiagnosis();

			DiagnosisSession info = null;
			// Guards against a pager position beyond the current list.
			if (diagnosis != null && position < diagnosis.size()) {
				info = diagnosis.get(position);
				newColumnId = info.getId();
			}

			if (StringUtils.isEmpty(newCancerId)
					|| StringUtils.isEmpty(newColumnId)) {
			} else {
				daf.setDatas(newColumnId,newCancerId);
				diagnosisSession = info;
				HashMap<String, String> map = new HashMap<String, String>();
				// The value joins position and name, e.g. position 2 and name "A" give "2A".
				map.put("postion", position + diagnosisSession.getName());
				MobclickAgent.onEvent(mActivity, "info_chosecolumn", map);
			}
			selectedDiagnosis = position;
			
		}
	}

	/**
	 * The picker goes into contentlayout through the child manager, tagged so onSelectCancer can
	 * find and remove it.
	 */
	private void firstSelectCancer() {
		firstLayout.setVisibility(View.VISIBLE);
		fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		cancerFragment = new CancerSelectFragment(cancer, 1);
		transaction.add(firstLayout.getId(), cancerFragment, "CancerSelectFragment").commit();
	}

	/**
	 * 跳转到癌种选择页面
	 */
	private void selectCancer() {
		// Request code 1 is the one matched in onActivityResult.
		Intent i = new Intent(getActivity(), CancerSelectActivity.class);
		i.putExtra("cancer", cancer);
		startActivityForResult(i, 1);
	}

	/**
	 * 首次选择癌种后，提示用户切换癌种
	 */
	public void onSelectCancer(Cancer cancer) {
		// Called back once a cancer is picked in the embedded picker; removes it by tag, refreshes
		// the current page and may show the guide.
		Fragment fragment = fm.findFragmentByTag("CancerSelectFragment");

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(fragment).commit();

		this.cancer = cancer;

		firstLayout.setVisibility(View.GONE);
		title.setTitleString(cancer.getName());
		title.setRightBtnValue(getString(R.string.fragment_edu_modify_cancer),
				null, 0);
		refreshDataInFragment(pager.getCurrentItem());
		addGuidePage();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 1 is handled.
		if (resultCode == Activity.RESULT_OK) {
			// 获取选中的癌种对象进行刷新
			if (requestCode == 1) {
				Cancer newCancer = data.getParcelableExtra("cancer");
				// The cancer is replaced only when its id differs, so picking the same cancer
				// again does nothing.
				if (newCancer != null
						&& (cancer == null || newCancer.getId() != cancer
								.getId())) {
					cancer = newCancer;
					title.setTitleString(cancer.getName());
					// Refreshes only when a named column is already chosen; otherwise the fragment
					// gets the new cancer id when a page is next selected or the tabs reload.
					if (diagnosisSession != null
							&& !TextUtils.isEmpty(diagnosisSession.getName())) {
						refreshDataInFragment(pager.getCurrentItem());
					}
				}
			}
		}
	}

	/**
	 * 开启线程进行读取sql操作
	 */
	private void readDiagnosisSql() {

		// queryAll runs off the main thread and its result goes to the handler.
		new Thread(new Runnable() {

			public void run() {
				List<DiagnosisSession> tempDiagnosis = DiagnosisSessionSqlManager
						.queryAll();
				Message msg = handler.obtainMessage();
				msg.what = DIAGNOSIS_FINISH_READ_SQL;
				msg.obj = tempDiagnosis;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void loadDiagnosisSession() {
		// The last column update time stored in the database, converted from seconds, is sent as a
		// request parameter.
		String updateTimeStamp = DiagnosisSessionSqlManager.queryUpdateTime();
		String updateTime = TimeUtil.convertTimeFromSecondToNormal(updateTimeStamp);

		APIService.getInstance().getTGColumnList(mActivity, 2, updateTime, new HttpHandler(){
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// "000" is parsed, "001" passes silently and any other code shows a toast with it;
				// failure and error both show the network message.
				if(code.equals("000"))
				{
					parseJson(resultJo);
				}else if(!code.equals("001")){
					ToastUtil.showMessage("调取栏目，服务器("+code+")");
				}
			}
			
			@Override
			public void onFailure(String code, String message) {
				ToastUtil.showMessage(R.string.net_not_available);
				super.onFailure(code, message);
			}
			
			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage(R.string.net_not_available);
			}

			@Override
			public void onFinish() {
			}
		});
		
		
	}

	/**
	 * 开启子线程中进行json解析
	 * 
	 * @param object
	 */
	private void parseJson(final JSONObject object) {
		if (object != null) {
			// Parsing and database writes run on a worker thread.
			new Thread(new Runnable() {

				public void run() {
					JSONArray ja = object.optJSONArray("columnList");
					List<DiagnosisSession> tempDiagnosisSession = DiagnosisSession.parseJa(ja);
					// Only a non-empty parsed list replaces the table: delete, insert, then
					// re-read, so the tabs come from what the database holds; an empty response
					// keeps the old rows.
					if (tempDiagnosisSession != null
							&& tempDiagnosisSession.size() >= 1) {
						/**
						 * 1.先删数据库 2.然后插入数据库 3.从数据库读取数据 4.setAdapter
						 */
						DiagnosisSessionSqlManager.deleteAll();
						DiagnosisSessionSqlManager.insert(tempDiagnosisSession);
						List<DiagnosisSession> tempDiagnosis = DiagnosisSessionSqlManager
								.queryAll();
						Message msg = handler.obtainMessage();
						msg.what = DIAGNOSIS_FINISH_READ_SQL;
						msg.obj = tempDiagnosis;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on each pause lets the next onCreateView restore the same cancer and column.
		savePreferences();
	}

	private void savePreferences() {
		// Writes only when both are set, so a cancer without a column is not saved; the "cancer"
		// and "diagnosis" flags mark presence for readPreferences.
		if (cancer != null && diagnosisSession != null) {
			SharedPreferences pref = MyApp.getInstance()
					.getSharedPreferences("diagnosis", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("cancer", true);
			editor.putInt("cancer_id", cancer.getId());
			editor.putString("cancer_name", cancer.getName());
			editor.putInt("cancer_orderNum", cancer.getOrdernum());
			editor.putInt("cancer_deleteFlag", cancer.getDeleteFlag());
			editor.putString("cancer_updateTime", cancer.getUpdateTime());

			editor.putBoolean("diagnosis", true);
			editor.putString("diagnosis_id", diagnosisSession.getId());
			editor.putString("diagnosis_name", diagnosisSession.getName());
			editor.putString("diagnosis_extra", diagnosisSession.getExtra());
			editor.putInt("diagnosis_orderNum", diagnosisSession.getOrderNum());
			editor.putInt("diagnosis_deleteFlag",
					diagnosisSession.getDeleteFlag());
			editor.putString("diagnosis_updateTime",
					diagnosisSession.getUpdateTime());
			editor.commit();
		}
	}

	/**
	 * Missing keys fall back to -1 or "". The title is set only if the view exists; initData sets
	 * it again after this.
	 */
	private void readPreferences() {
		SharedPreferences pref = MyApp.getInstance()
				.getSharedPreferences("diagnosis", Context.MODE_PRIVATE);

		boolean hasCancer = pref.getBoolean("cancer", false);
		if (hasCancer) {
			cancer = new Cancer();
			cancer.setId(pref.getInt("cancer_id", -1));
			cancer.setName(pref.getString("cancer_name", ""));
			cancer.setOrdernum(pref.getInt("cancer_orderNum", -1));
			cancer.setDeleteFlag(pref.getInt("cancer_deleteFlag", -1));
			cancer.setUpdateTime(pref.getString("cancer_updateTime", ""));
		}
		if (cancer != null && !TextUtils.isEmpty(cancer.getName())
				&& title != null) {
			title.setTitleString(cancer.getName());
		}

		boolean hasDiagnosis = pref.getBoolean("diagnosis", false);
		if (hasDiagnosis) {
			diagnosisSession = new DiagnosisSession();
			diagnosisSession.setId(pref.getString("diagnosis_id", ""));
			diagnosisSession.setName(pref.getString("diagnosis_name", ""));
			diagnosisSession.setExtra(pref.getString("diagnosis_extra", ""));
			diagnosisSession
					.setOrderNum(pref.getInt("diagnosis_orderNum", -1));
			diagnosisSession.setDeleteFlag(pref.getInt("diagnosis_deleteFlag",
					-1));
			diagnosisSession.setUpdateTime(pref.getString(
					"diagnosis_updateTime", ""));
		}
	}

	/**
	 * One page per column in the list.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private List<DiagnosisSession> diagnosis = new ArrayList<DiagnosisSession>();

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			DiagnosisArticleListFragment article = null;
			// A new fragment is created and cached only when none exists for the position.
			if (mTabViewCache.containsKey(position))
				article = mTabViewCache.get(position);

			if (article == null) {
				article = new DiagnosisArticleListFragment();
				mTabViewCache.put(position, article);
			}
			return article;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager may reuse a fragment restored by the manager, so the cache follows it.
			DiagnosisArticleListFragment article = (DiagnosisArticleListFragment) super
					.instantiateItem(container, position);
			// FragmentPagerAdapter calls getItem only when its manager has no fragment for the
			// page.
			mTabViewCache.put(position, article);
			return article;
		}

		public List<DiagnosisSession> getDiagnosis() {
			return diagnosis;
		}

		/**
		 * Replaces the list by reference; the caller must then call notifyDataSetChanged.
		 */
		public void setDiagnosis(List<DiagnosisSession> diagnosis) {
			this.diagnosis = diagnosis;
		}

		public DiagnosisSession getDiagnosisSession(int position) {
			// The modulo wraps positions past the end, e.g. size 3 and position 4 give entry 1.
			return diagnosis.get(position % diagnosis.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return getDiagnosisSession(position).getName();
		}

		@Override
		public int getCount() {

			// A null list yields no pages.
			return diagnosis == null ? 0 : diagnosis.size();
		}
	}

	@TargetApi(16)
	public void addGuidePage() {
		// The guide is shown once per class name, and only when the network check passes and the
		// title exists.
		if(!MyPreferences.activityIsGuided(mActivity, getClass().getName())){
			if(NetWorkUtils.checkNetWork(false) && title != null){
				ViewTreeObserver vto=title.getViewTreeObserver();  
		        // Waits for the title's first draw so getLocationOnScreen returns its laid-out
		        // position.
		        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
		            public boolean onPreDraw(){
		            	// Removed first so the guide is built only once.
		            	title.getViewTreeObserver().removeOnPreDrawListener(this); 
		            	
		            	View view = LayoutInflater.from(mActivity).inflate(R.layout.guide_diagnosis, null);
		        		TextView removeBtn = (TextView) view.findViewById(R.id.text_content);
		        		
		        		// 根据标题栏在屏幕上的位置定位引导圆圈
		        		int[] location = new int[2];
		        		title.getLocationOnScreen(location);
		        		View circle = view.findViewById(R.id.circle);
		        		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
		        		// The circle's top margin is the title's screen y plus 6.5 dp in pixels,
		        		// e.g. y 50 at density 2 gives about 50 + 13 = 63.
		        		p.setMargins(0,  location[1] + DPIUtil.dip2px(6.5f), 0, 0);
		        		circle.setLayoutParams(p);
		        		
		        		setGuideView(view);
		        		addGuideView(removeBtn);
		        		
		        		// Returning true lets the pending draw go ahead.
		        		return true;  
		            }  
		        });
			}
		}
	}
}
