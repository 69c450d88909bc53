/*
 * A plain holder for one history entry, filled through its setters. It does no checks or
 * conversions, so the times and createDate stay strings exactly as set.
 */
package com.zenlevio.tumour.pay.bean;

/**
 * One entry of the balance history: a top-up or a gift (payType 1, valid from startTime to
 * endTime) of currency health beans.
 */
public class TransactionHistoryBean {
	private int purseLogId;
	private String payName;
	/**
	 * Nothing here parses or compares startTime and endTime, so no format is enforced. They matter
	 * only for the payType that the class comment names.
	 */
	private String startTime;
	private String endTime;
	private int currency;
	private int payMoney;
	private String createDate;
	private int payType;

	public int getPurseLogId() {
		return purseLogId;
	}

	public void setPurseLogId(int purseLogId) {
		this.purseLogId = purseLogId;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(int payMoney) {
		this.payMoney = payMoney;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
