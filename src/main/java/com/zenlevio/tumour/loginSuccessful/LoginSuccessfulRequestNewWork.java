/*
 * Downloads the user's chat groups and doctor contacts and stores them in local SQL tables.
 * getChattingGroupFormNetWork runs only for a logged-in user: it shows the caller's dialog, turns
 * each groupChatList entry into a GroupsBean and saves them, then hides the dialog, drops the
 * static activity reference and sends two refresh broadcasts. getDocResList sends the stored
 * "myDcotors" increment marker and hands a "000" reply to parsingMyDoctorJSON. That method saves
 * the doctorList contacts on a background thread and writes the reply's incmntInfo back as the
 * next marker.
 */
package com.zenlevio.tumour.loginSuccessful;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.TableIncrementLoadInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.AlertDialogUtils;
import com.zenlevio.tumour.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSuccessfulRequestNewWork {

	public static AlertDialogUtils alertDialogUtils;
	/**
	 * Keeps the calling activity from the request until its callback so the callback can hide its
	 * dialog. It is set to null once a callback has used it.
	 */
	private static BaseActivity activity;
	/**
	 * 手工调用获取群组信息
	 */
	public static void getChattingGroupFormNetWork(final Context context) {
		if(UserManager.getInstance().isLogined()){
			// Because of this cast, the context passed in must be a BaseActivity; any other
			// Context throws ClassCastException here.
			activity = (BaseActivity) context;
			if(activity!=null) activity.showDialog();
			APIService.getInstance().getGroupChatlist(context,  new HttpHandler() {

				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);

					// Only result code "000" parses the list. Any other code still falls through
					// to the dialog handling and the broadcasts below.
					if ("000".equals(code)) {
						try {
							JSONArray groupChatLists = resultJo.optJSONArray("groupChatList");
							int size = groupChatLists.length();
							GroupsBean groupsBean ;
							List<GroupsBean> groupsBeans = new ArrayList<>();
							for (int i = 0; i < size; i++) {
								groupsBean = new GroupsBean();
								JSONObject groupChatList = groupChatLists.getJSONObject(i);
								int groupType =groupChatList.optInt("groupType");
								String groupName =groupChatList.optString("groupName");
								groupChatList.optInt("permission");
								String groupsChatId =groupChatList.optString("groupsChatId");
								groupChatList.optString("groupRow");
								String workGroupId =groupChatList.optString("workGroupId");
								String rlGroupId =groupChatList.optString("rlGroupId");
								groupChatList.optString("userId");
								String deleteFlag =groupChatList.optString("deleteFlag");
								groupChatList.optString("createType");
								groupChatList.optString("createId");
								String rlGroupIdOld =groupChatList.optString("rlGroupIdOld");
								String modifyDate =groupChatList.optString("modifyDate");

								groupsBean.setDateCreated(modifyDate);
								groupsBean.setPatientsid(UserManager.getInstance().getSaveID());
								groupsBean.setGroupId(rlGroupId);
								groupsBean.setGroupType(groupType);
								groupsBean.setName(groupName);
								groupsBean.setDeleteFlag(deleteFlag);
								groupsBean.setRlGroupIdOld(rlGroupIdOld);
								groupsBean.setGroupIdSer(workGroupId);
								// Every server group is tagged "B" in isChattingGroup and gets the
								// current user's saved id as patientsid. modifyDate is stored
								// through setDateCreated.
								groupsBean.setIsChattingGroup("B");
								groupsBean.setGroupsChatId(groupsChatId);

								groupsBeans.add(groupsBean);
							}
							// The list is written in one call after the loop, so a JSONException
							// part-way through skips the insert for every entry parsed so far.
							DoctorWorkgroupsSqlManager.insertGroupInfos(groupsBeans);
							IMessageSqlManager.getAllChattingGroupsToUpDate();
						} catch (JSONException e) {
							e.printStackTrace();
						}



					}
					// Runs while the activity reference is still set. It hides the dialog, reloads
					// patients and sets the "loginSuccessfulRequestNewWork" flag in the
					// "delSQLData" preferences to false before dropping the reference.
					if(activity!=null) {
						activity.hideDialog();
						ContactSqlManager.getPatients();
						SharedPreferences sp = context.getSharedPreferences("delSQLData", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("loginSuccessfulRequestNewWork",false);
						ed.commit();
						activity = null;
					}

					// These broadcasts go out whether or not parsing succeeded, so listeners
					// refresh on every reply that reaches onEnd.
					MyApp.getInstance().sendBroadcast(new Intent("com.zenlevio.tumour.LoginSuccessfulRequestNewWork"));
					MyApp.getInstance().sendBroadcast(new Intent("com.tumor.ConversationList.refresh"));
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					// On failure nothing is stored and the preference flag stays unchanged, but
					// the dialog is still hidden and the same two broadcasts are sent.
					if(activity!=null) {
						ContactSqlManager.getPatients();
						activity.hideDialog();
						activity = null;
					}
					MyApp.getInstance().sendBroadcast(new Intent("com.zenlevio.tumour.LoginSuccessfulRequestNewWork"));
					MyApp.getInstance().sendBroadcast(new Intent("com.tumor.ConversationList.refresh"));
				}
			});
		}
	}

	/**
	 * 请求数据接口
	 */
	public static void getDocResList(final Context context) {
		// The last saved marker is sent with the request and is later passed to
		// parsingMyDoctorJSON to choose between insert and update.
		final String incmntInfo = TableIncrementLoadInfoSqlManager.query("myDcotors");
		APIService.getInstance().docResList(context,incmntInfo, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if ("000".equals(code)) {

					parsingMyDoctorJSON(incmntInfo,resultJo);
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				
			}
		});
	}
	/**
	 * 解析数据
	 * @param resultJo
	 */
	
	public static void parsingMyDoctorJSON (final String incmntInfoString,final JSONObject resultJo){
			// Parsing and the database writes run on a new plain thread, so this method returns at
			// once and its caller gets no completion signal.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONArray tagListJSON = resultJo.optJSONArray("doctorList");
					List<ECContacts> contacts = new ArrayList<ECContacts>();
					JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
					// A reply without doctorList skips the contact insert, but the marker below is
					// still written.
					if(tagListJSON!=null){
						int length = tagListJSON.length();
						for (int i = 0; i < length; i++) {
							// The try sits inside the loop, so a malformed entry is skipped and
							// the remaining entries are still inserted.
							try {
								JSONObject jsonObject = tagListJSON.getJSONObject(i);
								String name = jsonObject.optString("doctorName");
								String telNo = jsonObject.optString("doctorTel");
								String headimg = jsonObject.optString("doctorHeadimg");
								String doctorNums = jsonObject.optString("doctorNum");
								String hospital = jsonObject.optString("doctorHospital");
								String title = jsonObject.optString("doctorTitle");
								String department = jsonObject.optString("doctorDepartment");
								String doctorId = jsonObject.optString("doctorId");
								String doctorVoip = jsonObject.optString("doctorVoip");
								String skill = jsonObject.optString("skill");
								String relationStatus = jsonObject.optString("relationStatus");
								
								ECContacts ecContacts = new ECContacts(doctorVoip);
								ecContacts.setDeleteFlag(relationStatus);
								ecContacts.setDoctorid(doctorId);
								ecContacts.setNickname(name);
								ecContacts.setPhone(telNo);
								ecContacts.setUserId(UserManager.getInstance().getSaveID());
								ecContacts.setHeadurl(headimg);
								ecContacts.setDoctorNum(doctorNums);
								ecContacts.setHospitalName(hospital);
								ecContacts.setTitlenName(title);
								ecContacts.setDepartmentName(department);
								ecContacts.setGoodAtField(skill);
								contacts.add(ecContacts);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						DoctorContactSqlManager.insertContacts(contacts);
					}

					// An empty stored marker means the first reply inserts the "myDcotors" row.
					// Later replies update it.
					if (StringUtils.isEmpty(incmntInfoString)) {
						TableIncrementLoadInfoSqlManager.insert("myDcotors", infoJSON.toString());
					} else {
						TableIncrementLoadInfoSqlManager.update("myDcotors", infoJSON.toString());
					}
					infoJSON.optBoolean("fin");
				}
			}).start();
	}

}
