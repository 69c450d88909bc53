package com.zenlevio.tumour.diagnosisinstructions.bean;

import android.content.ContentValues;

/**
 * A chapter of the diagnosis guide, as diagnosis_session holds it; id is its column id.
 */
public class DiagnosisSession {

    private String id;
    private String name;
    private String extra;
    private int orderNum;
    private int deleteFlag;
    private String updateTime;

    public ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put("columnId", id);
        values.put("columnName", name);
        values.put("extra", extra);
        values.put("orderNum", orderNum);
        values.put("deleteFlag", deleteFlag);
        values.put("updateTime", updateTime);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getName() {
        return name;
    }
}
