/*
 * Shows a health record screen as one pull-to-refresh list whose first row hosts a
 * RecordInfoFragment and whose other rows are paged cases fetched from APIService. The info
 * fragment reports back through onEmptyInfo or onLoadInfo, and a loaded record resets paging and
 * calls getCaseList. Each fetched page is appended to caseList and sets hasNextPage. A pull from
 * the start reloads page one, while a pull from the end fetches the next page only while
 * hasNextPage holds. Activity results below 5 go to the info fragment, and result 6 reloads the
 * cases from page one.
 */
package com.zenlevio.tumour.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.DPIUtil;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.view.LinkAdapter;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.SingleItemFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends Fragment implements View.OnClickListener, RecordInfoFragment.OnRecordInfoLoadListener {

	private static final int REQUEST_EDIT_RECORD = 0;
	private static final int REQUEST_ADD_CASE = 1;

	private View rootView;

	private FrameLayout lyAddRecord;
	private LoadingView ldv;
	private FrameLayout lyRecordInfoEmpty;
	private PullToRefreshListView ptr;

	private LinkAdapter adapter;
	private RecordInfoFragment infoFragment;
	private RecordCaseAdapter recordCaseAdapter;
	private ListView lv;

	/**
	 * Last pull direction reported by the pull listener; onRefresh reads it to choose between
	 * reloading page one and loading the next page.
	 */
	private PullToRefreshBase.Mode direction;

	/**
	 * Paging state for getCaseList: pageNo is the next page to request, starting at 1, and it
	 * advances after each response that carries a list.
	 */
	private int pageSize = 10;
	private int pageNo = 1;

	/**
	 * Set from the size of the last page; while false, pulls from the end only close the refresh
	 * indicator and the bottom label shows the end-of-data text.
	 */
	private boolean hasNextPage = false;

	/**
	 * Backing list shared with recordCaseAdapter; it is cleared for page one and appended to
	 * afterwards, so the adapter is notified after each change.
	 */
	private List<RecordCase> caseList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations so the list, adapters and loaded cases
		// survive; it is detached from any previous parent first because a view can only have one
		// parent.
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
		View view = inflater.inflate(R.layout.fragment_record, container, false);
		lyAddRecord = (FrameLayout) view.findViewById(R.id.lyAddRecord);
		ldv = (LoadingView) view.findViewById(R.id.ldv);
		lyRecordInfoEmpty = (FrameLayout) view.findViewById(R.id.lyRecordInfoEmpty);
		ptr = (PullToRefreshListView) view.findViewById(R.id.ptr);

		init();
		setUpListView();

		// Starts on the list so the info fragment's row can load and then report through
		// onEmptyInfo or onLoadInfo.
		ldv.switchTo(R.id.ptr);

		return view;
	}

	private void init() {
		// The info fragment is created once and reports its load result back to this class, which
		// is what starts the first case fetch.
		infoFragment = new RecordInfoFragment();
		infoFragment.setListener(this);

		lyAddRecord.setOnClickListener(this);
	}

	private void setUpListView() {
		lv = ptr.getRefreshableView();
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		lv.setSelector(R.color.black);
		lv.setDividerHeight(0);
		lv.setPadding(0, DPIUtil.dip2px(11f), 0,
				DPIUtil.dip2px(11f));

		// The info fragment's single-row adapter is added before the case adapter, and both are
		// chained into the one list.
		adapter = new LinkAdapter();
		adapter.addAdapter(new SingleItemFragmentAdapter(this,
				infoFragment));

		recordCaseAdapter = new RecordCaseAdapter(getActivity(), caseList, this);
		adapter.addAdapter(recordCaseAdapter);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only case rows open the detail screen; any other item, such as the info row, is
				// ignored. Request code 6 is the one onActivityResult treats as a changed case
				// list.
				Object item = parent.getAdapter().getItem(position);
				if (!(item instanceof RecordCase)) {
					return;
				}
				RecordCase recordCase = (RecordCase) item;
				Intent intent = new Intent(getActivity(), RecordCaseDetailActivity.class);
				intent.putExtra("record_case", recordCase);
				intent.putExtra("record_info", infoFragment.getInfo());
				getParentFragment().startActivityForResult(intent, 6);
			}
		});
		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Saved so onRefresh, which receives no direction, knows which end was pulled.
				RecordFragment.this.direction = direction;
			}
		});
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top restarts at page one; a pull from the bottom fetches only
				// when more pages remain, otherwise it just completes the refresh so the indicator
				// does not keep spinning.
				if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					getCaseList();
				} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (hasNextPage) {
						getCaseList();
					} else {
						ptr.onRefreshComplete();
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are split by range: below 5 go to the info fragment, 5 to 9 to the case
		// screens, where 6 with RESULT_OK reloads the list from page one.
		if (requestCode < 5) {
			infoFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode >= 5 && requestCode < 10) {
			switch (requestCode) {
			case 6:
				if (resultCode == Activity.RESULT_OK) {
					hasNextPage = true;
					pageNo = 1;
					getCaseList();
				}
				break;

			default:
				break;
			}
		}
	}

	private void getCaseList() {
		// The full loading state is shown only when a record exists and no cases are listed yet;
		// otherwise the current list stays visible during the fetch.
		if (infoFragment.getInfo() != null && caseList.isEmpty()) {
			ldv.switchToLoading();
		} else {
			ldv.switchToContent();
		}
		APIService.getInstance().getCaseList(getActivity(), pageNo, pageSize, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				String url = resultJo.optString("httpUrl");
				url = "http://203.0.113.10/upload";
				// A response without a list ends paging and leaves caseList and pageNo unchanged.
				JSONArray ja = resultJo.optJSONArray("list");
				if (ja != null) {
					GsonBuilder gb = new GsonBuilder();
					gb.create();

					new TypeToken<ArrayList<CaseFlag>>(){}.getType();
					// Page one replaces the old contents, so the list is cleared and the adapter
					// notified before the new items are added.
					if (pageNo == 1) {
						caseList.clear();
						recordCaseAdapter.notifyDataSetChanged();
					}
					ArrayList<RecordCase> subList = new ArrayList<>();
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemJo = ja.optJSONObject(i);
						if (itemJo != null) {
							RecordCase itemCase = new RecordCase();
							CaseType caseType = new CaseType(itemJo.optString("caseTypeId"), itemJo.optString("caseType"));
							String id = itemJo.optString("caseId");
							String hospital = itemJo.optString("hospital");
							String caseDate = itemJo.optString("caseDate");
							String description = itemJo.optString("description");
							String flag = itemJo.optString("falg");
							String casePictureUrl = itemJo.optString("casePictureUrl");
							itemCase.setId(id);
							itemCase.setHospital(hospital);
							itemCase.setCaseType(caseType);
							itemCase.setDescription(description);
							itemCase.setCasedate(caseDate);
							// The flag field holds a JSON array as text; a value that fails to
							// parse leaves the case without flags instead of dropping the case.
							if (!TextUtils.isEmpty(flag)) {
								try {
									ArrayList<CaseFlag> flagList = CaseFlag.fromJson(new JSONArray(flag));
									itemCase.setFlagsList(flagList);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (!TextUtils.isEmpty(casePictureUrl)) {
								ArrayList<CaseImage> imageList = new ArrayList<>();
								// Picture paths are joined by '^'; empty pieces from leading,
								// trailing or doubled separators are skipped, so "a.jpg^^b.jpg"
								// yields two images, a.jpg and b.jpg, each given url as its host.
								String[] arr = casePictureUrl.split("\\^");
								for (String item : arr) {
									if (!TextUtils.isEmpty(item)) {
										CaseImage caseImage = new CaseImage(null, item, false);
										caseImage.setHost(url);
										imageList.add(caseImage);
									}
								}
								itemCase.setImageList(imageList);
							}
							subList.add(itemCase);
						}
					}

					if (!subList.isEmpty()) {
						caseList.addAll(subList);
						recordCaseAdapter.notifyDataSetChanged();
					}

					// With pageSize 10, a page of 10 items keeps hasNextPage true and a page of 7
					// ends paging; pageNo advances in both cases.
					if (subList.size() < pageSize) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
					pageNo++;
				} else {
					hasNextPage = false;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes whichever pull triggered the fetch; a fetch started from onLoadInfo or
				// onActivityResult has no refresh running.
				if (ptr.isRefreshing()) {
					ptr.onRefreshComplete();
				}
				ldv.switchToContent();
				// Only the bottom loading layout changes: at the end of the data it shows a fixed
				// end-of-list text with no drawable, otherwise the default labels and rotating
				// drawable are restored.
				ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
				if (!hasNextPage) {
					loading.setPullLabel("没有数据了哦");
					loading.setLoadingDrawable(null);
					loading.setLastUpdatedLabel("没有数据了哦");
					loading.setRefreshingLabel("");
				} else {
					String pullLabel = ptr.getResources().getString(R.string.pull_to_refresh_pull_label);
					Drawable loadingDrawable = ptr.getResources().getDrawable(R.drawable.default_ptr_rotate);
					loading.setPullLabel(pullLabel);
					loading.setLoadingDrawable(loadingDrawable);
					loading.setRefreshingLabel(ptr.getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyAddRecord:
			// Adding a record opens the info fragment's edit screen, so the info is filled in
			// before cases are managed.
			if (infoFragment != null) {
				infoFragment.gotoEditActivity();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onEmptyInfo() {
		// With no record there are no cases to page, so the empty layout replaces the list.
		ldv.switchTo(R.id.lyRecordInfoEmpty);
	}

	@Override
	public void onLoadInfo(RecordInfo info) {
		// A loaded record resets paging to page one and refetches the cases, and it is also handed
		// to the case adapter and the parent fragment.
		ldv.switchTo(R.id.ptr);
		recordCaseAdapter.setRecordInfo(info);
		pageNo = 1;
		getCaseList();
		((HealthManageFragment)getParentFragment()).setRecordInfo(info);
	}

}
