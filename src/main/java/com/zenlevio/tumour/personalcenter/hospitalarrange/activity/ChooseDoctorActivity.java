/*
 * Shows the doctors and work groups the patient can book with, and returns the tapped
 * ArrangeContacts to the caller under the extra "ChooseDoctorActivity" with result code 2. The
 * list is filled from the local database by two background loaders, whose results reach the main
 * thread through handler message 2 and are appended to arrangeContacts. refreshData starts a
 * network sync chained through handler messages. Doctor pages are fetched first (message 5
 * repeats), then group pages (message 4, then 1 repeats). Each group's members are fetched 1500 ms
 * later, and message 3 clears the list and reloads it from the database once the sync ends. Each
 * paged sync stores the server's incmntInfo under a table key so that the next request continues
 * from it.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.GroupMemberSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.TableIncrementLoadInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupMembersBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.personalcenter.hospitalarrange.adapter.ChooseDoctorAdapter;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDoctorActivity extends BaseActivity {
	private TitleView title;
	private TextView emptyImage;
	private ListView chooseDoctorListView;
	private ChooseDoctorAdapter mChooseDoctorAdapter;

	/**
	 * Backing list given to the adapter; message 2 appends to it and message 3 clears it before
	 * reloading.
	 */
	private List<ArrangeContacts> arrangeContacts = new ArrayList<ArrangeContacts>();

	/**
	 * resultJoSize is the group count of all pages of the current group sync; resultsCount counts
	 * finished group-detail requests against it to know when to reload the list.
	 */
	private int resultJoSize;
	private int resultsCount;

	@Override
	protected void initData() {
		// Dropping the stored "myGroups" cursor means the first group request of this screen is
		// sent without a previously saved cursor.
		TableIncrementLoadInfoSqlManager.delete("myGroups");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_choose_doctor;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		chooseDoctorListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mChooseDoctorAdapter = new ChooseDoctorAdapter(this);
		chooseDoctorListView.setAdapter(mChooseDoctorAdapter);
		chooseDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrangeContacts contacts= (ArrangeContacts) mChooseDoctorAdapter
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("ChooseDoctorActivity", contacts);
				// Result code 2 is what this screen sends; AddArrangementActivity matches on
				// request code 2 and reads the contact from this extra.
				setResult(2, intent);
				finish();
			}
		});

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void onRightClick(int index) {
			}

			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
		
		// Both loaders run on their own threads and each posts message 2, so the row order depends
		// on which finishes first.
		getGroupsFromDB();
		getGroupsMembersFromDB();
	}
	
	private void getGroupsFromDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ArrangeContacts> asyncTaskContacts = DoctorWorkgroupsSqlManager
						.getArrangeContacts();

				// With no groups, no message is posted, leaving the list as the other loader sets
				// it.
				if (asyncTaskContacts == null || asyncTaskContacts.isEmpty()) {
					return;
				}
				Message msg = handler.obtainMessage();
				msg.obj = asyncTaskContacts;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void getGroupsMembersFromDB() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<ArrangeContacts> groupsContacts = GroupMemberSqlManager
						.getAllGroupMembers();
				ArrayList<ArrangeContacts> contacts = DoctorContactSqlManager
						.getArrangeContacts(UserManager.getInstance()
								.getSaveID());
				int size = contacts.size();
				int groupSize = groupsContacts.size();

				// Keyed by doctor id, so a doctor listed twice in the contacts keeps only the last
				// entry.
				HashMap<String, ArrangeContacts> hashMap = new HashMap<String, ArrangeContacts>();

				for (int i = 0; i < size; i++) {
					ArrangeContacts arrangeContact = contacts.get(i);
					hashMap.put(arrangeContact.getDoctrorId(), arrangeContact);
				}

				// Doctors who are members of any group are dropped, leaving only doctors reached
				// outside a group; for example, contacts A, B and C with B in a group yield A and
				// C.
				for (int i = 0; i < groupSize; i++) {
					ArrangeContacts groupsContact = groupsContacts.get(i);
					String id = groupsContact.getDoctrorId();
					if (hashMap.containsKey(id)){
						hashMap.remove(id);
					}
				}
				
				// The contacts list is reused for the result; its order follows HashMap iteration,
				// not the database order.
				contacts.clear();
				Iterator<String> iter = hashMap.keySet().iterator();
				while (iter.hasNext()) {
					String key =  iter.next();
					contacts.add(hashMap.get(key));
				}
				
				// Unlike the groups loader, this one posts even when the list is empty, which lets
				// message 2 show the empty view.
				Message msg = handler.obtainMessage();
				msg.obj = contacts;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void refreshData() {
		showDialog();
		getDocResList();
	}

	/**
	 * Built during activity construction with no looper given, so it uses that thread's looper and
	 * messages posted from the worker threads run on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getGroupsFromNetWork();
				break;
			case 2:
				// 更新我的联系人
				List<ArrangeContacts> myDoctors = (List<ArrangeContacts>) msg.obj;
				arrangeContacts.addAll(myDoctors);
				// Checked after appending, so the empty view shows only when neither loader has
				// contributed any rows yet.
				if (!arrangeContacts.isEmpty()) {
					mChooseDoctorAdapter.setDoctor(arrangeContacts);
					chooseDoctorListView.setVisibility(View.VISIBLE);
					emptyImage.setVisibility(View.GONE);
				} else {
					chooseDoctorListView.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
				}
				break;

			case 3:
				// Clearing first keeps the two reloads from appending to rows already shown.
				arrangeContacts.clear();
				getGroupsFromDB();
				getGroupsMembersFromDB();
				break;

			case 4:
				getGroupsFromNetWork();
				break;

			case 5:
				getDocResList();
				break;
			}
		}
	};
	private void getGroupsFromNetWork() {
		// The saved cursor is sent with the request and captured so that parsingMyGroupJSON knows
		// whether to insert or update it.
		final String incmntInfo = TableIncrementLoadInfoSqlManager.query("myGroups");
		APIService.getInstance().groupsList(this, incmntInfo,new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if ("000".equals(code)) {
					// A non-"000" code ends the group sync here, hiding the progress dialog and
					// reloading the list.
					parsingMyGroupJSON(incmntInfo, resultJo);
				} else {
					hideDialog();
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				hideDialog();
				handler.sendEmptyMessage(3);
			}
		});
	}

	private void parsingMyGroupJSON(final String incmntInfoString,
			final JSONObject resultJo) {
		// Parsing and database writes run on a worker thread; the per-group member requests are
		// posted back through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray tagListJSON = resultJo.optJSONArray("groupList");
				List<GroupsBean> groupsBeans = new ArrayList<GroupsBean>();
				
				JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
				if (tagListJSON != null) {
					int size = tagListJSON.length();
					// Added per page, so the completion count compares against all groups of this
					// sync.
					resultJoSize = resultJoSize + size;

					for (int i = 0; i < size; i++) {
						try {
							JSONObject jsonObject = tagListJSON.getJSONObject(i);
							final String groupName = jsonObject.optString("groupName");
							final String rlGroupId = jsonObject.optString("rlGroupId");
							final String groupId = jsonObject.optString("groupId");
							final String relationStatus = jsonObject.optString("relationStatus");
							final String groupHospital = jsonObject.optString("groupHospital");
							final String groupDepartment = jsonObject.optString("groupDepartment");
							
							final String updateTime = jsonObject.optString("updateTime");
							
							// rlGroupId becomes the bean's group id, while the server groupId is
							// kept as GroupIdSer and is the id used to fetch members.
							GroupsBean groupsBean = new GroupsBean();
							//groupId
							groupsBean.setGroupId(rlGroupId);
							//组删除标志
							groupsBean.setDeleteFlag(relationStatus);
							groupsBean.setName(groupName);
							groupsBean.setGroupIdSer(groupId);
							groupsBean.setHospitalName(groupHospital);
							groupsBean.setIsChattingGroup("1");
							groupsBean.setGroupDepartment(groupDepartment);
							
							groupsBean.setDateCreated(updateTime);
							groupsBeans.add(groupsBean);
							
							// Each group's member request runs 1500 ms later on the main thread;
							// by then resultJoSize already includes this page, though later pages
							// can still raise it.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									reqGroupInfo(groupId);
								}
							}, 1500);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					DoctorWorkgroupsSqlManager.insertGroupInfos(groupsBeans);
				}
				// An empty cursor before the request means no row exists yet, so it is inserted;
				// otherwise the stored row is updated.
				if (StringUtils.isEmpty(incmntInfoString)) {
					TableIncrementLoadInfoSqlManager.insert("myGroups",infoJSON.toString());
				} else {
					TableIncrementLoadInfoSqlManager.update("myGroups",
							infoJSON.toString());
				}
				
				// fin false means more pages, and message 1 requests the next one with the cursor
				// just saved. For example, two pages of 3 and 2 groups give resultJoSize 5, and
				// the reload waits for the fifth member response.
				if (!infoJSON.optBoolean("fin")){
					handler.sendEmptyMessage(1);
				}else{
					hideDialog();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	/**
	 * Synchronized on the activity, like pareseInfo. resultsCount is incremented in the callbacks
	 * for every response, success or failure, but not when the network check returns false.
	 */
	private synchronized void reqGroupInfo(final String groupId) {
		if (!checkNetWork()) {
			hideDialog();
			return;
		}
		APIService.getInstance().reqGroupInfo(this, groupId,new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				resultsCount = resultsCount + 1;
				if ("000".equals(code)) {
					pareseInfo(resultJo, groupId);
				} else {
					if (resultsCount == resultJoSize)
						handler.sendEmptyMessage(3);
				}
				// When the last detail response arrives the dialog is hidden; the reload comes
				// from pareseInfo on success, or from the branch above otherwise.
				if (resultsCount == resultJoSize) {
					hideDialog();
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				// A failure hides the dialog at once, even while other group requests may still be
				// pending.
				hideDialog();
				resultsCount = resultsCount + 1;
				if (resultsCount == resultJoSize) {
					handler.sendEmptyMessage(3);
				}
			}
		});
	}

	private synchronized void pareseInfo(JSONObject resultJo, String groupId) {
		try {
			JSONArray jsonArray = resultJo.optJSONArray("doctorList");
			List<GroupMembersBean> groupMembers = new ArrayList<GroupMembersBean>();

			// A response without "doctorList" makes jsonArray null and is treated as no members.
			int length = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GroupMembersBean info = new GroupMembersBean();
				info.setTel(jsonObject.optString("doctorTel"));
				// 用户id
				final String doctorId = jsonObject.optString("doctorId");
				info.setDoctorId(doctorId);

				info.setHeadImage(jsonObject.optString("headImg"));
				info.setDisplayName(jsonObject.optString("doctorName"));

				// Members are tagged with the server groupId that was passed to reqGroupInfo.
				info.setBelong(groupId);
				groupMembers.add(info);
			}
			GroupMemberSqlManager.insertGroupMembers(groupMembers);
			// resultsCount was already incremented for this response, so the last group to succeed
			// triggers the reload.
			if (resultsCount == resultJoSize) {
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getDocResList() {
		// The "myDcotors" key must match the one parsingMyDoctorJSON uses to save the cursor.
		final String incmntInfo = TableIncrementLoadInfoSqlManager.query("myDcotors");
		APIService.getInstance().docResList(this, incmntInfo,new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if ("000".equals(code)) {
					parsingMyDoctorJSON(incmntInfo, resultJo);
				} else {
					// A failed doctor sync still moves on to the group sync through message 4.
					handler.sendEmptyMessage(4);
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				handler.sendEmptyMessage(4);
			}
		});
	}

	private void parsingMyDoctorJSON(final String incmntInfoString,
			final JSONObject resultJo) {
		new Thread(new Runnable() {
			public void run() {
				JSONArray tagListJSON = resultJo.optJSONArray("doctorList");
				List<ECContacts> contacts = new ArrayList<ECContacts>();
				JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
				if (tagListJSON != null) {
					int length = tagListJSON.length();
					for (int i = 0; i < length; i++) {

						try {
							JSONObject jsonObject = tagListJSON.getJSONObject(i);
							// 用户名称
							final String name = jsonObject.optString("doctorName");
							// 用户电话号码
							final String telNo = jsonObject.optString("doctorTel");
							// 用户头像
							final String headimg = jsonObject.optString("doctorHeadimg");
							// 用户医生号码
							final String doctorNums = jsonObject.optString("doctorNum");

							final String hospital = jsonObject.optString("doctorHospital");
							final String title = jsonObject.optString("doctorTitle");
							final String department = jsonObject.optString("doctorDepartment");
							// 用户id
							final String doctorId = jsonObject.optString("doctorId");
							// voip号
							final String doctorVoip = jsonObject.optString("doctorVoip");
							// 擅长领域
							final String skill = jsonObject.optString("skill");
							// 关系状态
							final String relationStatus = jsonObject.optString("relationStatus");

							ECContacts contact = new ECContacts(doctorVoip);
							contact.setDeleteFlag(relationStatus);
							contact.setDoctorid(doctorId);
							contact.setNickname(name);
							contact.setPhone(telNo);
							// Each contact is stored under the currently saved user id.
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
				if (StringUtils.isEmpty(incmntInfoString)) {
					TableIncrementLoadInfoSqlManager.insert("myDcotors",infoJSON.toString());
				} else {
					TableIncrementLoadInfoSqlManager.update("myDcotors",infoJSON.toString());
				}
				
				// While fin is false, message 5 fetches the next doctor page; once it is true,
				// message 4 starts the group sync.
				if (!infoJSON.optBoolean("fin")){
					handler.sendEmptyMessage(5);
				}else{
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
}
