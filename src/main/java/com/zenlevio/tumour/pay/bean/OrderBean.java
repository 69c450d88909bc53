/*
 * Serializable order record whose getters and setters carry ids, amounts, flags and a state
 * between screens. buildContentValues turns part of the record into Android ContentValues, the
 * key-value form taken by insert and update calls.
 */
package com.zenlevio.tumour.pay.bean;

import android.content.ContentValues;

import java.io.Serializable;

public class OrderBean implements Serializable {

	/**
	 * A fixed serial id lets serialized instances still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 4881537591656973538L;

	private String userId;
	private String orderId;
	private String recipients;
	private int unlockState;
	private int orderValue;//订单金额
	private String doctorId;
	private String workGroupId;
	private int priceId;
	private int medicalType;
	private boolean isPeerChat;
	
	/**
	 * Starts at -1 rather than 0, so an order whose state was never set writes -1 into the "state"
	 * value of buildContentValues.
	 */
	private int orderState = -1;

	
	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getUnlockState() {
		return unlockState;
	}

	public void setUnlockState(int unlockState) {
		this.unlockState = unlockState;
	}

	public int getOrderValue() {
		return orderValue;
	}

	public void setOrderValue(int orderValue) {
		this.orderValue = orderValue;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getWorkGroupId() {
		return workGroupId;
	}

	public void setWorkGroupId(String workGroupId) {
		this.workGroupId = workGroupId;
	}

	public int getPriceId() {
		return priceId;
	}

	public void setPriceId(int priceId) {
		this.priceId = priceId;
	}

	public int getMedicalType() {
		return medicalType;
	}

	public void setMedicalType(int medicalType) {
		this.medicalType = medicalType;
	}

	public boolean isPeerChat() {
		return isPeerChat;
	}

	public void setPeerChat(boolean isPeerChat) {
		this.isPeerChat = isPeerChat;
	}

	/**
	 * Copies only userId, orderId, recipients and orderState, with orderState stored under the key
	 * "state". The amount, doctor, group, price, type, unlock and chat fields are left out, so a
	 * row written from this holds just those four values.
	 */
	public ContentValues buildContentValues() {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("orderId", orderId);
		values.put("recipients", recipients);
		values.put("state", orderState);

		return values;
	}

}
