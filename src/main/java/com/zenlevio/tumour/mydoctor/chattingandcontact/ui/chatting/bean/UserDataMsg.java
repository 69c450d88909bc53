/*
 * Carries the identity, order and group details that travel with a chat message, as a Serializable
 * bean filled through setters. josnToString reads the bean back through its getters and packs
 * selected fields into a compact JSON string under short keys, so a sender fills the bean first
 * and serializes it last.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataMsg implements Serializable{
   
	private String patientId;
	private String formNum;
	private String unlockOrderId;
	private String userPhone;
	private String userVoip;
	private String doctorId;
	private String userType;
	private String status;
	private String voip;
	private String userName;
	private String userHeadImage;
	private String groupsChatId;
	private String groupName;
	private String groupIdSer;

	public UserDataMsg(){
		
	}
	public String getGroupsChatId() {
		return groupsChatId;
	}
	public void setGroupsChatId(String groupsChatId) {
		this.groupsChatId = groupsChatId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupIdSer() {
		return groupIdSer;
	}
	public void setGroupIdSer(String groupIdSer) {
		this.groupIdSer = groupIdSer;
	}
	public String getPatientId() {
		return patientId;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public String getDoctorId() {
		return doctorId;
	} 
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getVoip() {
		return voip;
	}
	public void setVoip(String voip) {
		this.voip = voip;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getUserVoip() {
		return userVoip;
	}
	public void setUserVoip(String userVoip) {
		this.userVoip = userVoip;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getUserHeadImage() {
		return userHeadImage;
	}
	public void setUserHeadImage(String userHeadImage) {
		this.userHeadImage = userHeadImage;
	}
	public String getFormNum() {
		return formNum;
	}
	public void setFormNum(String formNum) {
		this.formNum = formNum;
	}
    public String getUnlockOrderId() {
		return unlockOrderId;
	}
	public void setUnlockOrderId(String unlockOrderId) {
		this.unlockOrderId = unlockOrderId;
	}
	
	/**
	 * Returns the JSON text, or an empty string if building it throws JSONException; userDM must
	 * not be null. doctorId and voip are never written, and a getter that returns null leaves its
	 * key out, since org.json removes a key that is put with a null value.
	 */
	public static String josnToString(UserDataMsg userDM) {
		String jsonresult="";
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("a", userDM.getUserType());
			jsonObj.put("b", userDM.getUserVoip());
			jsonObj.put("c", userDM.getUserName());
			jsonObj.put("d", userDM.getUserPhone());
			jsonObj.put("e", userDM.getUserHeadImage());
			jsonObj.put("f", userDM.getFormNum());
			String unlockOrderId=userDM.getUnlockOrderId();
			// Keys g and h are written only together and only when there is an unlock order id;
			// for example, with unlockOrderId empty and status "1", the output has keys a to f and
			// j to m but no h.
			if(!StringUtils.isEmpty(unlockOrderId)){
			jsonObj.put("g", unlockOrderId);
			jsonObj.put("h", userDM.getStatus());
			}
			jsonObj.put("j", userDM.getPatientId());
			jsonObj.put("k", userDM.getGroupName());
			jsonObj.put("l", userDM.getGroupIdSer());
			jsonObj.put("m", userDM.getGroupsChatId());
			
			jsonresult = jsonObj.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}
	
}
