/*
 * Holds one column entry with an id, a name and a sort order, which Gson fills from the JSON keys
 * columnId, columnName and columnSort, and turns it into a ContentValues row.
 */
package com.zenlevio.tumour.homepage.bean;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class ColumnId {
	
	@SerializedName("columnId")
	private String columnid;
	
	@SerializedName("columnName")
	private String columnName;
	
	@SerializedName("columnSort")
	private int columnSort;

	public String getColumnid() {
		return columnid;
	}

	public void setColumnid(String columnid) {
		this.columnid = columnid;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnSort() {
		return columnSort;
	}

	public void setColumnSort(int columnSort) {
		this.columnSort = columnSort;
	}
	
	/**
	 * Writes under the short keys cId, cName and cSort, not the JSON names. columnSort is an int,
	 * so a JSON reply without that key leaves it at 0.
	 */
	public ContentValues buildContentValues() {

		ContentValues values = new ContentValues();
		values.put("cId", columnid);
		values.put("cName", columnName);
		values.put("cSort", columnSort);
		return values;
	}
}
