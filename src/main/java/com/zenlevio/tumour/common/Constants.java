/*
 * Integer codes telling a category-selection adapter whether it lists cancer types or diagnosis
 * stages.
 */
package com.zenlevio.tumour.common;

public interface Constants {
	/**
	 * 分类名称
	 */
	public interface CategorisSelectAdapter {
		/** 癌症选择 **/
		public final int CANCER = 1;
		/** 诊治过程选择 **/
		public final int DIAGNOSIS_SESSION = 2;
	}
}
