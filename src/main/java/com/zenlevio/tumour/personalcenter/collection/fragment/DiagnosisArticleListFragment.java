/*
 * Shows a paged list of articles for one column and cancer pair, fetched from the server and
 * refreshed by pulling. setDatas records a new pair, resets paging and schedules a delayed first
 * request. Pull gestures either restart at page 1 or fetch the next page. diagnosisHandler
 * receives each reply: onEnd parses it into the shared articleInfos list and updates pageNo and
 * hasNextPage, and onFinish resets the loading views and footer labels. Tapping an item opens a
 * video or article screen depending on its type.
 */
package com.zenlevio.tumour.personalcenter.collection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;
import com.zenlevio.tumour.diagnosisinstructions.bean.DiagnosisSession;
import com.zenlevio.tumour.homepage.adapter.ArticleListsAdapter;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CollectionArticleSqlManager;
import com.zenlevio.tumour.personalcenter.collection.activity.ArticalActivity;
import com.zenlevio.tumour.video.VideoPlayActivity;
import com.zenlevio.tumour.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DiagnosisArticleListFragment
 * @Description: 活全解析文章列表
 */
public class DiagnosisArticleListFragment extends Fragment {
	private static final String TAG = "DiagnosisArticleListFragment";

	public static final int DIAGNOSIS = 1;// 对应 数据库对应活全解析栏目信息

	private View rootView;

	private LoadingView ldv;

	private PullToRefreshListView ptr;
	private PullToRefreshBase.Mode direction;
	private int pageSize = 10;
	private int pageNo = 1;
	private boolean hasNextPage = true;
	private List<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
	private ArticleListsAdapter mArticleListsAdapter;
	private ListView mArticleListView;

	/**
	 * mColumn and mCancer hold the pair last accepted by setDatas. The empty starting id means the
	 * first valid call never looks like a repeat.
	 */
	private DiagnosisSession mColumn = new DiagnosisSession();
	private Cancer mCancer;

	private View emptyView;
	private TextView emptyTextView;

	private Handler mViewPageHandler;

	public DiagnosisArticleListFragment() {
		super();
		mColumn.setId("");
		mCancer = new Cancer();
		// Handler() binds to the looper of the constructing thread. Its handleMessage does
		// nothing, so it is used only to post delayed runnables.
		mViewPageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				default:
					break;
				}
			}
		};
	}

	public void setDatas(final DiagnosisSession diagnosis, final Cancer cancer) {

		// Calls without both objects or without a column id are ignored, and the current list
		// stays.
		if (diagnosis == null || cancer == null || TextUtils.isEmpty(diagnosis.getId())) {
			return;
		}
		// The same column id and cancer id as now means nothing changes, so no new request is
		// queued.
		if (diagnosis.getId().equals(mColumn.getId()) && cancer.getId() == mCancer.getId()) {
			return;
		}

		mColumn = diagnosis;
		mCancer = cancer;

		// hasNextPage is set false here so that getArticleList switches ldv to its loading state
		// for this fresh load.
		pageNo = 1;
		hasNextPage = false;

		articleInfos.clear();
		if (mArticleListsAdapter != null) {
			mArticleListsAdapter.notifyDataSetChanged();// 清空数据
		}

		// 延迟发送请求
		mViewPageHandler.removeCallbacksAndMessages(null);
		mViewPageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 重新加载数据
				if (!TextUtils.isEmpty(diagnosis.getId())) {
					// This uses the captured arguments, not the fields. A later setDatas call
					// within the 800 ms cancels this pending request.
					getArticleList(2, Integer.valueOf(diagnosis.getId()), cancer.getId(), null);
				}

			}
		}, 800);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment's view is recreated. It is
		// detached from any earlier parent first, because Android throws IllegalStateException
		// when adding a view that already has a parent.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}

		final ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		ldv = (LoadingView) rootView.findViewById(R.id.ldv);


		initView();

		return rootView;
	}

	// 从服务器获取数据
	private void getDataFromeSer() {
		// This uses the current fields and pageNo, and expects setDatas to have stored a numeric
		// column id.
		getArticleList(2, Integer.valueOf(mColumn.getId()), Integer.valueOf(mCancer.getId()), null);
	}


	private void initView() {
		if (ptr == null) {
			ptr = (PullToRefreshListView) rootView.findViewById(R.id.ptr);
		}
		if (mArticleListView == null) {
			mArticleListView = ptr.getRefreshableView();
		}

		// The empty view is inflated once, and getArticleList and onFinish later change its text.
		if (emptyTextView == null) {
			emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_diagnosis, null);
			emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text_view);
		}
		mArticleListView.setEmptyView(emptyView);

		ptr.setMode(PullToRefreshBase.Mode.BOTH);

		if (mArticleListsAdapter == null) {
			mArticleListsAdapter = new ArticleListsAdapter(getActivity(), articleInfos);
		}
		mArticleListView.setAdapter(mArticleListsAdapter);
		mArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArticleInfo article = (ArticleInfo) ((Adapter) parent.getAdapter()).getItem(position);
				String article_id = article.getId();
				Intent intent;
				// A typeNum of "2" opens the video player with the id and the article, and any
				// other value opens the article screen.
				if ("2".equals(article.getGraphic())) {
					intent = new Intent(DiagnosisArticleListFragment.this.getActivity(), VideoPlayActivity.class);
					intent.putExtra("article_id", article_id);
					intent.putExtra("article", article);
				} else {
					intent = new Intent(DiagnosisArticleListFragment.this.getActivity(), ArticalActivity.class);
					intent.putExtra("article", article);
				}
				DiagnosisArticleListFragment.this.startActivity(intent);
			}
		});
		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// The last pull direction is stored so that onRefresh can tell a top pull from a
				// bottom pull.
				DiagnosisArticleListFragment.this.direction = direction;
			}
		});
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A top pull restarts at page 1, and because hasNextPage becomes true, ldv stays
				// as it is. A bottom pull with no further page only closes the refresh indicator.
				if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					getDataFromeSer();
				} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (hasNextPage) {
						getDataFromeSer();
					} else {
						ptr.onRefreshComplete();
					}
				}
			}
		});

	}

	private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diagnosis_article_list_fragment, container, false);
		return view;
	}

	/**
	 * 获取文章简介列表(用于分页)
	 * @param library_id
	 * @param column_id
	 * @param cancer_id
	 * @param keyWord
	 */
	public void getArticleList(int library_id, int column_id, int cancer_id, String keyWord) {

		// The full loading view is shown only when hasNextPage is false, as after a setDatas
		// reset. It expects initView to have run, because emptyTextView is written
		// unconditionally.
		if (ldv != null && !hasNextPage) {//第一次加载或者加入栏目后加载
			ldv.switchToLoading();
		}
		emptyTextView.setText("数据加载中..");
		APIService.getInstance().getTGArticleList(getActivity(), pageSize, pageNo, library_id, String.valueOf(column_id), String.valueOf(cancer_id),
				keyWord, diagnosisHandler);

	}

	/**
	 * This is the shared callback for every list request. Its results depend on the pageNo and
	 * hasNextPage values in effect when the reply arrives.
	 */
	HttpHandler diagnosisHandler = new HttpHandler() {

		public void onFinish() {
			super.onFinish();
			if (ptr.isRefreshing()) {
				ptr.onRefreshComplete();
			}
			ldv.switchToContent();
			emptyTextView.setText("没数据");
			// This targets only the bottom loading layout, so its labels tell whether another page
			// can be pulled.
			ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
			if (!hasNextPage) {
				String string = "没有数据了哦";
				loading.setPullLabel(string);
				loading.setReleaseLabel(string);
				loading.setLoadingDrawable(null);
				loading.setLastUpdatedLabel("");
				loading.setRefreshingLabel(string);
			} else {
				// getResources needs the fragment to be attached, so the default labels are
				// restored only in that case.
				if (isAdded()) {
					loading.setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
					loading.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
					loading.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
					loading.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
				}
			}
		}

		public void onEnd(String code, String message, JSONObject resultJo) {
			super.onEnd(code, message, resultJo);
			// "000" is the success code. Items whose JSON cannot be read are skipped, and the rest
			// are kept.
			if ("000".equals(code)) {

				JSONArray dateList = resultJo.optJSONArray("articleList");
				if (dateList != null) {
					ArrayList<ArticleInfo> subList = new ArrayList<ArticleInfo>();
					for (int i = 0, size = dateList.length(); i < size; i++) {
						try {
							JSONObject object = dateList.getJSONObject(i);
							String id = object.optString("articleId");
							String title = object.optString("title");
							int viewCount = object.optInt("viewCount");
							String image = object.optString("previewImg");
							String modifyDate = object.optString("modifyDate");
							String summary = object.optString("summary");
							int favorite = object.optInt("favorite");
							String typeNum = object.optString("typeNum");
							String shareUrl = object.optString("shareUrl");
							String articlePath = object.optString("articlePath");
							ArticleInfo articleInfo = new ArticleInfo();
							articleInfo.setFavorite(favorite);
							articleInfo.setGraphic(typeNum);
							articleInfo.setId(id);
							articleInfo.setPublishedTime(modifyDate);
							articleInfo.setReadCount(viewCount);
							articleInfo.setSummary(summary);
							articleInfo.setIcon(image);
							articleInfo.setTitle(title);
							articleInfo.setShareUrl(shareUrl);
							articleInfo.setArticlePath(articlePath);
							subList.add(articleInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Page 1 replaces the list, and later pages append to it.
					if (pageNo == 1) {
						articleInfos.clear();
						mArticleListsAdapter.notifyDataSetChanged();
					}
					if (!subList.isEmpty()) {
						articleInfos.addAll(subList);
						mArticleListsAdapter.notifyDataSetChanged();
					}
					// With pageSize 10, a page of 7 items sets hasNextPage false. A full page of
					// 10 keeps it true, and pageNo moves from 1 to 2.
					if (subList.size() < pageSize) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
					pageNo++;
				}
				else {
					hasNextPage = false;
				}
			} else if ("001".equals(code)) {
				// "001" empties the list only when page 1 was requested, and paging stops.
				if (pageNo == 1) {
					articleInfos.clear();
					mArticleListsAdapter.notifyDataSetChanged();
				}
				hasNextPage = false;

			} else if ("1001".equals(code)) {
				// "1001" only shows a message, and paging state is left unchanged.
				ToastUtil.showMessage("1001，服务器内部码");
			}
		}
	};

	public void readDataFromDatabase() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The literal 1 matches DIAGNOSIS. The stored entries replace the whole list.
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
	}

	/**
	 * This wraps getDataFromeSer so that a fetch for the current fields can be posted as a
	 * Runnable.
	 */
	private Runnable LOADDATA = new Runnable() {

		@Override
		public void run() {
			getDataFromeSer();// 获取栏目的文章列表
		}
	};

}
