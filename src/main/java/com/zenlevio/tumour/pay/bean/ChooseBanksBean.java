/*
 * Describes one row of the pay way list. TopUpActivity reads payType to choose the Alipay path for
 * 1 and the WeChat path for any other value.
 */
package com.zenlevio.tumour.pay.bean;

/**
 * A pay way offered for a top-up: its name, its drawable and its payType (1 Alipay, 2 WeChat).
 */
public class ChooseBanksBean {
	private String bankName;
	private int bankImage;
	private int payType;

	public ChooseBanksBean(String bankName, int bankImage, int payType) {
		this.bankName = bankName;
		this.bankImage = bankImage;
		this.payType = payType;
	}

	public String getBankName() {
		return bankName;
	}

	public int getBankImage() {
		return bankImage;
	}

	public int getPayType() {
		return payType;
	}
}
