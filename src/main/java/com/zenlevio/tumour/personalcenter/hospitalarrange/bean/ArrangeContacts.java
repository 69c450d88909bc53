/*
 * Serializable value object for one selectable doctor entry, holding display text, identifiers and
 * head-image data, all read and written through plain getters and setters. ChooseDoctorAdapter
 * reads the name, hospital, title, department, group id, head-image flag and headimg fields to
 * draw each row.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.bean;

import java.io.Serializable;

/**
 * 代挂号中选择医生的实体类
 */
public class ArrangeContacts implements Serializable {

	/**
	 * Fixed version id checked by Java serialization. Changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 科室名
	 */
	private String department;

	/**
	 * VoIp号
	 */
	private String rlVoip;

	/**
	 * 医生个人头像
	 */
	private String headimg;

	/**
	 * 医生姓名
	 */
	private String name;

	/**
	 * 职称名
	 */
	private String titleName;

	/**
	 * 群ID
	 */
	private String groupId;

	/**
	 * 医生ID
	 */
	private String doctrorId;

	private String groupSerId;

	/**
	 * 头像标记
	 */
	private int headImgFlag;

	/**
	 * 医院名
	 */
	private String hospital;

	/**
	 * Chooses the group drawable in ChooseDoctorAdapter.setGroupBg, which is only consulted when
	 * groupId is non-empty.
	 */
	public int getHeadImgFlag() {
		return headImgFlag;
	}

	public void setHeadImgFlag(int headImgFlag) {
		this.headImgFlag = headImgFlag;
	}

	public String getRlVoip() {
		return rlVoip;
	}

	public void setRlVoip(String rlVoip) {
		this.rlVoip = rlVoip;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Passed with APIService.IMAGE to UrlUtil.getAvatarUrl to form the remote avatar address.
	 */
	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	/**
	 * A non-empty value makes ChooseDoctorAdapter show a local group image instead of loading
	 * headimg.
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDoctrorId() {
		return doctrorId;
	}

	public void setDoctrorId(String doctrorId) {
		this.doctrorId = doctrorId;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
}
