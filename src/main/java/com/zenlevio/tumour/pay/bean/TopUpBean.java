/*
 * Immutable once built. packageId is what the pay log and WeChat requests send, and price goes as
 * text to the WeChat parameter request.
 */
package com.zenlevio.tumour.pay.bean;

/**
 * A top-up package of the server's list: currencyNum health beans for price yuan.
 */
public class TopUpBean {
	private int packageId;
	private int currencyNum;
	private int price;

	public TopUpBean(int packageId, int currencyNum, int price) {
		this.packageId = packageId;
		this.currencyNum = currencyNum;
		this.price = price;
	}

	public int getPackageId() {
		return packageId;
	}

	public int getCurrencyNum() {
		return currencyNum;
	}

	public int getPrice() {
		return price;
	}
}
