/*
 * Group record for the doctor screens: it extends the SDK's ECGroup and adds server-side
 * attributes, all strings except one int flag. MyDoctorFragment fills it from the groups JSON,
 * writes batches to DoctorWorkgroupsSqlManager and reads them back for its list.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean;

import android.os.Parcelable;

import com.yuntongxun.ecsdk.im.ECGroup;

public class GroupsBean extends ECGroup implements Parcelable {

	private static final long serialVersionUID = 1L;
	/**群组id*/
	private String rlGroupId;
	/**群组是否删除,0:正常，1:删除*/
	private String deleteFlag;
	/**是否是聊天群，1是聊天群，2是工作组群*/
	private String isChattingGroup;
	/**群组所属科室*/
	private String groupDepartment;
	/**服务器群组id*/
	private String groupIdSer;
	/**群组所属医院*/
	private String hospitalName;
	/**云通讯群组id*/
	private String groupsChatId;
	/**旧团队id**/
	private String rlGroupIdOld;
	/**是否拥有头像*/
    private int headImgFlag;
	public  int getHeadImgFlag() {
		return headImgFlag;
	}

	public void setHeadImgFlag(int headImgFlag) {
		this.headImgFlag = headImgFlag;
	}

	/**病人id*/
	private String patientsid;

	public String getRlGroupIdOld() {
		return rlGroupIdOld;
	}

	public void setRlGroupIdOld(String rlGroupIdOld) {
		this.rlGroupIdOld = rlGroupIdOld;
	}

	public String getGroupsChatId() {
		return groupsChatId;
	}

	public void setGroupsChatId(String groupsChatId) {
		this.groupsChatId = groupsChatId;
	}

	/**
	 * MyDoctorFragment's parser puts the JSON rlGroupId into ECGroup's group id and leaves this
	 * field unset.
	 */
	public String getRlGroupId() {
		return rlGroupId;
	}

	public void setRlGroupId(String rlGroupId) {
		this.rlGroupId = rlGroupId;
	}

	public String getIsChattingGroup() {
		return isChattingGroup;
	}

	public void setIsChattingGroup(String isChattingGroup) {
		this.isChattingGroup = isChattingGroup;
	}

	public String getGroupDepartment() {
		return groupDepartment;
	}

	public void setGroupDepartment(String groupDepartment) {
		this.groupDepartment = groupDepartment;
	}

	/**
	 * Holds the JSON groupId; MyDoctorFragment passes it to GroupDetailActivity as the "groupId"
	 * extra.
	 */
	public String getGroupIdSer() {
		return groupIdSer;
	}

	public void setGroupIdSer(String groupIdSer) {
		this.groupIdSer = groupIdSer;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getPatientsid() {
		return patientsid;
	}

	public void setPatientsid(String patientsid) {
		this.patientsid = patientsid;
	}

	/**
	 * MyDoctorFragment fills this from the JSON relationStatus.
	 */
	public String getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

}
