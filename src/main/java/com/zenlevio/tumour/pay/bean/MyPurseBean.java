/*
 * Serializable holder for two integer purse amounts and a time-out date kept as a plain string;
 * its getters and setters only read and write the fields and check nothing.
 */
package com.zenlevio.tumour.pay.bean;

import java.io.Serializable;

public class MyPurseBean implements Serializable {
	private int myPurse;
	private int sysPurse;
	private String timeOutDate;

	public int getMyPurse() {
		return myPurse;
	}

	public void setMyPurse(int myPurse) {
		this.myPurse = myPurse;
	}

	public int getSysPurse() {
		return sysPurse;
	}

	public void setSysPurse(int sysPurse) {
		this.sysPurse = sysPurse;
	}

	public String getTimeOutDate() {
		return timeOutDate;
	}

	public void setTimeOutDate(String timeOutDate) {
		this.timeOutDate = timeOutDate;
	}
}
