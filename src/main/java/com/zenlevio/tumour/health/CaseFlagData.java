/*
 * Immutable pair that CaseFlagDataSet sorts by date and plots by value.
 */
package com.zenlevio.tumour.health;

import java.util.Date;

/** One measured value of a marker on a date. */
public class CaseFlagData {
	final Date date;
	final double value;

	public CaseFlagData(Date date, double value) {
		this.date = date;
		this.value = value;
	}
}
