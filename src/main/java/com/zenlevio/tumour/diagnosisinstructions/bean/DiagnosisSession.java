/*
 * Holds one diagnosis guide chapter on its way from the server's JSON to the diagnosis_session
 * table. parseJa builds sessions from a column list, and buildValues turns one session into a row.
 * The JSON keys and the row's keys are the same names, so the id field travels as columnId and
 * name as columnName in both directions.
 */
package com.zenlevio.tumour.diagnosisinstructions.bean;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

    public String getExtra() {
        return extra;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /** The sessions of a column list, under the names the diagnosis_session table keeps; null gives none. */
    public static List<DiagnosisSession> parseJa(JSONArray ja) {
        List<DiagnosisSession> list = new ArrayList<DiagnosisSession>();
        // The null test sits in the loop condition, so a null array gives an empty list, never
        // null.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            // optJSONObject yields null for an entry that is not an object, and such entries are
            // skipped, so the list can be shorter than the array.
            JSONObject jo = ja.optJSONObject(i);
            if (jo != null) {
                DiagnosisSession session = new DiagnosisSession();
                // optString and optInt fall back to their defaults, so a missing key leaves a
                // default value instead of throwing.
                session.id = jo.optString("columnId");
                session.name = jo.optString("columnName");
                session.extra = jo.optString("extra");
                session.orderNum = jo.optInt("orderNum");
                session.deleteFlag = jo.optInt("deleteFlag");
                session.updateTime = jo.optString("updateTime");
                list.add(session);
            }
        }
        return list;
    }
}
