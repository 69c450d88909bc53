/*
 * Shows the logged-in user's linked doctors and work groups in two lists. Each list is first read
 * from the local database on a background thread and handed to the main thread through the handler
 * (message 1 for doctors, 2 for groups), after which isNull shows or hides the sections. Network
 * sync sends the marker stored under "myDcotors" or "myGroups", parses the reply off the main
 * thread, writes rows to the database, saves the reply's incmntInfo, and repeats through messages
 * 3 and 4 until "fin" is true, then rereads the database. Syncs start on first visibility, login,
 * certain broadcasts and an activity result; the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zenlevio.tumour.mydoctor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.activity.DoctorSearchResultsActivity;
import com.zenlevio.tumour.mydoctor.adapter.GroupsAdapter;
import com.zenlevio.tumour.mydoctor.adapter.MyDoctorListViewAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.TableIncrementLoadInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.wight.MyListView;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.GroupDetailActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDoctorFragment extends BaseFragment {
	private MyListView myGroupListView;
	private MyListView mydoctor;
	private LinearLayout emptyLayout;
	private LinearLayout groupLayout;
	private LinearLayout contactLayout;
	private ScrollView groupScrollview;
	private MyDoctorListViewAdapter mMyDoctorListViewAdapter;
	private MyRecvive myRecvive;
	/**
	 * Set only after a doctor-list reply with code "000"; while false, each time the fragment
	 * becomes visible a full load is scheduled again.
	 */
	private boolean mHasLoadedOnce;
	private MainActivity mainActivity;

	private GroupsAdapter mGroupAdapter;

	private View rootView;


	/**
	 * Uses the host activity for the receiver and the adapters, so the fragment must already be
	 * attached; the receiver stays registered until onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			mainActivity = (MainActivity) getActivity();
		}
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter
				.addAction("com.tumor.successfullyaddings");
		intentfilter.addAction("com.tumor.delcontactssuccessfullys");
		intentfilter.addAction("com.tumor.addbuddys");
		intentfilter.addAction("com.tumor.addbuddysuccessfuls");
		intentfilter.addAction("com.tumor.addbuddyignores");
		intentfilter.addAction("com.zenlevio.tumour.docConfirm");
		intentfilter.addAction("com.zenlevio.tumour.docConfirmGroup");
		intentfilter.addAction("com.zenlevio.tumour.docAddbuddyToGroup");
		myRecvive = new MyRecvive();
		mainActivity.registerReceiver(myRecvive, intentfilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is inflated once and reused on later calls, so existing widgets come back
		// instead of a fresh layout.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_doctor_mydoctor, container, false);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so rootView is set; it builds new adapters, which start empty
		// until the handler delivers data.
		initView(rootView);
	}

	private void initView(View view) {
		groupScrollview = (ScrollView) view.findViewById(R.id.groupScrollview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
		groupLayout = (LinearLayout) view.findViewById(R.id.groupLayout);
		myGroupListView = (MyListView) view
				.findViewById(R.id.myGroupListView);
		contactLayout = (LinearLayout) view.findViewById(R.id.contactLayout);
		mydoctor = (MyListView) view.findViewById(R.id.mydoctor);
		mydoctor.setFooterDividersEnabled(false);
		mydoctor.setOverScrollMode(View.OVER_SCROLL_NEVER);
		myGroupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		myGroupListView.setFooterDividersEnabled(false);
		mGroupAdapter = new GroupsAdapter(mainActivity); 
		myGroupListView.setAdapter(mGroupAdapter);
		mMyDoctorListViewAdapter = new MyDoctorListViewAdapter(mainActivity);
		mydoctor.setAdapter(mMyDoctorListViewAdapter);

		mydoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped doctor is passed whole as the "contacts" extra together with
				// "isDelect" set to true.
				ECContacts contacts = (ECContacts) mMyDoctorListViewAdapter.getItem(position);
				Intent intent = new Intent(mainActivity,
						DoctorSearchResultsActivity.class);
				intent.putExtra("isDelect", true);
				intent.putExtra("contacts",
						contacts);
				MobclickAgent.onEvent(mainActivity, "doctor_doctor");
				startActivity(intent);
			}
		});
		
		myGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupsBean bean = (GroupsBean) mGroupAdapter.getItem(position);
				Intent intent = new Intent(mainActivity,
						GroupDetailActivity.class);
				// bean.getGroupId() holds the JSON rlGroupId (set in parsingMyGroupJSON), while
				// the "groupId" extra carries the server id from getGroupIdSer.
				intent.putExtra("rlGroupId", bean.getGroupId());
				intent.putExtra("groupId",
						bean.getGroupIdSer());
				MobclickAgent.onEvent(mainActivity, "doctor_group");
				startActivity(intent);
			}
		});
		
	}

	// 判断是无数据情况
	private void isNull(List<GroupsBean> groupsBeans,
			List<ECContacts> contacts) {
		// Example: no groups and three doctors keeps the scroll view, hides the group section,
		// shows the doctor section and hides the empty layout; only when both lists are null or
		// empty is the empty layout alone shown.
		if ((groupsBeans == null || groupsBeans.isEmpty())
				&& (contacts == null || contacts.isEmpty())) {
			groupScrollview.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			groupScrollview.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			if (groupsBeans == null || groupsBeans.isEmpty())
				groupLayout.setVisibility(View.GONE);
			else
				groupLayout.setVisibility(View.VISIBLE);
			if (contacts == null || contacts.isEmpty())
				contactLayout.setVisibility(View.GONE);
			else
				contactLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Built without a Looper, so it runs on the thread that created the fragment; worker threads
	 * post here so adapters are only touched on that thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ArrayList<ECContacts> contacts = (ArrayList<ECContacts>) msg.obj;
				mMyDoctorListViewAdapter.setDoctor(contacts);
				break;
			case 2:
				List<GroupsBean> asyncTaskContacts = (List<GroupsBean>) msg.obj;
				mGroupAdapter.setGroupsBean(asyncTaskContacts);
				break;
			case 3:// 获取我的关联医生列表
				getDocResList();
				break;
			case 4:// 获取我的关联的工作组列表
				getGroupsFromNetWork();
				break;
			default:
				break;
			}

			// Runs after every message, including 3 and 4 that change no data, so section
			// visibility always follows the adapters' current lists.
			isNull(mGroupAdapter.getGroupsBean(),
					mMyDoctorListViewAdapter.getDoctor());

		};
	};

	// 初始化数据
	private void initData() {
		// The 500 ms delay defers the load; removeCallbacks in setUserVisibleHint can cancel it
		// before it runs.
		handler.postDelayed(LOAD_DATA, 500);
	}

	/**
	 * Cached rows are requested first so the lists fill before either network call returns; the
	 * same Runnable instance must be used for posting and removal.
	 */
	private Runnable LOAD_DATA = new Runnable() {

		@Override
		public void run() {
			getDataFromDB();
			getDocResList();
			getGroupsFromNetWork();

		}
	};
	

	// 从数据库取出联系人和工作组
	private void getDataFromDB() {
		getDoctorFromDB();// 从数据库取出联系人
		getGroupsFromDB();// 从数据库取出工作组
	}

	// 从数据库取联系人
	private void getDoctorFromDB() {
		// A new thread per call; the result goes back as message 1 even when the query returns
		// null, clearing or replacing the doctor list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ECContacts> asyncTaskContacts = DoctorContactSqlManager
						.getContacts(UserManager.getInstance().getSaveID());
				Message msg = handler.obtainMessage();
				msg.obj = asyncTaskContacts;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 从数据库取工作组列表
	private void getGroupsFromDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<GroupsBean> asyncTaskContacts = DoctorWorkgroupsSqlManager
						.getJoinGroups();
				// A null group list is not sent, so the adapter keeps its previous groups in that
				// case.
				if (asyncTaskContacts != null) {
					Message msg = handler.obtainMessage();
					msg.obj = asyncTaskContacts;
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/** 主界面进行登录成功了 */
	public void loginSuccessful() {
		getDataFromDB();
		getGroupsFromNetWork();
		getDocResList();
	}

	/** 主界面进行注销成功了 */
	public void zhuXiaoSuccessful() {
		getDataFromDB();
	}

	public void getGroupsFromNetWork() {
		// The stored marker for "myGroups" goes with the request and later decides whether the new
		// marker is inserted or updated.
		final String incmntInfo = TableIncrementLoadInfoSqlManager
				.query("myGroups");
		APIService.getInstance().groupsList(mainActivity, incmntInfo,
				new HttpHandler() {

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
					}

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// Only code "000" leads to parsing; any other code ends here after the
						// base handler.
						if ("000".equals(code))
							parsingMyGroupJSON(incmntInfo, resultJo);

					}

				});
	}

	/**
	 * Parses off the main thread; a malformed element is skipped by the JSONException catch and
	 * the rest are still inserted as one batch. The reply is expected to carry an incmntInfo
	 * object, since it is stored unconditionally.
	 */
	private void parsingMyGroupJSON(final String incmntInfoString,
			final JSONObject resultJo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray tagListJSON = resultJo.optJSONArray("groupList");
				List<GroupsBean> groupsBeans = new ArrayList<GroupsBean>();
				JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
				String groupName, rlGroupId, groupId, relationStatus, groupHospital;
				if (tagListJSON != null) {
					int length = tagListJSON.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject;
						try {
							jsonObject = tagListJSON.getJSONObject(i);
							groupName = jsonObject.optString("groupName");
							rlGroupId = jsonObject.optString("rlGroupId");
							groupId = jsonObject.optString("groupId");
							relationStatus = jsonObject
									.optString("relationStatus");
							groupHospital = jsonObject
									.optString("groupHospital");
							String groupDepartment = jsonObject.optString("groupDepartment");
							String updateTime = jsonObject
									.optString("updateTime");
							GroupsBean groupsBean = new GroupsBean();
							groupsBean
									.setGroupId(rlGroupId);
							groupsBean
									.setDeleteFlag(relationStatus);
							groupsBean.setName(groupName);
							groupsBean.setGroupIdSer(groupId);
							groupsBean.setHospitalName(groupHospital);
							groupsBean.setIsChattingGroup("1");
							// Storing the saved user id here ties the rows to that user in the
							// database.
							groupsBean
									.setPatientsid(UserManager.getInstance()
											.getSaveID());
							groupsBean.setGroupDepartment(groupDepartment);
							groupsBean.setDateCreated(updateTime);
							groupsBeans.add(groupsBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					DoctorWorkgroupsSqlManager.insertGroupInfos(groupsBeans);

				}
				// First sync (no stored marker) inserts a row for "myGroups"; each later sync
				// overwrites it, so the next request sends the newest marker.
				if (StringUtils.isEmpty(incmntInfoString))
					TableIncrementLoadInfoSqlManager.insert(
							"myGroups",
							infoJSON.toString());
				else
					TableIncrementLoadInfoSqlManager.update(
							"myGroups",
							infoJSON.toString());

				// optBoolean gives false when "fin" is missing, so such a reply also triggers
				// another request. Example: the first reply has fin false, the marker is inserted,
				// message 4 runs getGroupsFromNetWork with that marker, and the loop ends when a
				// reply has fin true.
				if (!infoJSON.optBoolean("fin")) {
					handler.sendEmptyMessage(4);
				} else {
					// Rereads both doctors and groups from the database, not only groups.
					getDataFromDB();// 取出工作组
				}
			}
		}).start();

	}

	/**
	 * Same pattern as getGroupsFromNetWork with the key "myDcotors"; the key must be spelled the
	 * same at query, insert and update.
	 */
	public void getDocResList() {
		final String incmntInfo = TableIncrementLoadInfoSqlManager
				.query("myDcotors");
		APIService.getInstance().docResList(mainActivity, incmntInfo,
				new HttpHandler() {

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
					}

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						if ("000".equals(code)) {
							parsingMyDoctorJSON(incmntInfo, resultJo);
							// Set right after the parser thread starts, before its rows are
							// written.
							mHasLoadedOnce = true;
						}

					}

				});
	}

	private void parsingMyDoctorJSON(final String incmntInfoString,
			final JSONObject resultJo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray tagListJSON = resultJo.optJSONArray("doctorList");
				List<ECContacts> contacts = new ArrayList<ECContacts>();
				JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
				String name, telNo, headimg, doctorNums, hospital, title, department, doctorId, doctorVoip, skill, relationStatus;
				ECContacts contact;
				if (tagListJSON != null) {
					int length = tagListJSON.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject;
						try {
							jsonObject = tagListJSON.getJSONObject(i);
							name = jsonObject.optString("doctorName");
							telNo = jsonObject.optString("doctorTel");
							headimg = jsonObject.optString("doctorHeadimg");
							doctorNums = jsonObject.optString("doctorNum");
							hospital = jsonObject.optString("doctorHospital");
							title = jsonObject.optString("doctorTitle");
							department = jsonObject
									.optString("doctorDepartment");
							doctorId = jsonObject.optString("doctorId");
							doctorVoip = jsonObject.optString("doctorVoip");
							skill = jsonObject.optString("skill");
							relationStatus = jsonObject
									.optString("relationStatus");
							// Each contact is keyed by the doctor's VoIP id given to the
							// constructor.
							contact = new ECContacts(doctorVoip);
							contact.setDeleteFlag(relationStatus);
							contact.setDoctorid(doctorId);
							contact.setNickname(name);
							contact.setPhone(telNo);
							// The saved user id matches the id getDoctorFromDB queries with, so
							// these rows are read back.
							contact.setUserId(UserManager.getInstance()
									.getSaveID());
							contact.setHeadurl(headimg);
							contact.setDoctorNum(doctorNums);
							contact.setHospitalName(hospital);
							contact.setTitlenName(title);
							contact.setDepartmentName(department);
							contact.setGoodAtField(skill);
							contacts.add(contact);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					DoctorContactSqlManager.insertContacts(contacts);
				}
				// Insert on the first sync and update afterwards, as for groups, keeping one
				// marker row for "myDcotors".
				if (StringUtils.isEmpty(incmntInfoString))
					TableIncrementLoadInfoSqlManager.insert(
							"myDcotors",
							infoJSON.toString());
				else
					TableIncrementLoadInfoSqlManager.update(
							"myDcotors",
							infoJSON.toString());

				// Message 3 asks for the next batch with the marker just stored; once fin is true
				// the lists are reread from the database.
				if (!infoJSON.optBoolean("fin")) {
					handler.sendEmptyMessage(3);
				} else {
					getDataFromDB();// 取出联系人
				}
			}
		}).start();
	}

	/**
	 * Check order matters: "com.zenlevio.tumour.docConfirm" is matched exactly before the
	 * "com.zenlevio.tumour.doc" prefix test, so it refreshes doctors, while docConfirmGroup and
	 * docAddbuddyToGroup fall through to the prefix and refresh groups. The addbuddys and
	 * addbuddyignores actions are caught and do nothing.
	 */
	private class MyRecvive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.tumor.successfullyaddings")) {
				getDocResList();

			} else if (action.equals("com.tumor.delcontactssuccessfullys")) {
				getDocResList();

			} else if (action.equals("com.tumor.addbuddys")) {
			} else if ("com.tumor.addbuddysuccessfuls".equals(action)) {
				getDocResList();
			} else if ("com.tumor.addbuddyignores".equals(action)) {
			} else if ("com.zenlevio.tumour.docConfirm".equals(action)) {
				getDocResList();
			} else if (action.startsWith("com.zenlevio.tumour.doc")) {
				getGroupsFromNetWork();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK refreshes both lists from the server.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			getGroupsFromNetWork();
			getDocResList();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Hiding cancels a pending LOAD_DATA; showing schedules it after 100 ms only when logged
		// in and no doctor sync has yet succeeded, so a failed sync is retried the next time the
		// fragment becomes visible.
		if (!isVisibleToUser) {// 不可见时取消加载
			handler.removeCallbacks(LOAD_DATA);
		} else {// 可见时执行加载
			if (!mHasLoadedOnce && UserManager.getInstance().isLogined()) {// 当前没有加载过，已登录才加载
				handler.postDelayed(LOAD_DATA, 100);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate on the same activity.
		if (myRecvive != null)
			mainActivity.unregisterReceiver(myRecvive);
	}
}
