/*
 * Carries one cancer type between screens as a Parcelable and into the database through
 * buildValues. The private Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them: id, name, orderNum, deleteFlag, updateTime. A new field must be added at the same
 * place in both.
 */
package com.zenlevio.tumour.diagnosisinstructions.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cancer type, as the cancer table holds it. deleteFlag 1 is a new or changed type, 2 a
 * removed one.
 */
public class Cancer implements Parcelable {

    private int id;
    private String name;
    private int orderNum;
    private int deleteFlag;
    private String updateTime;

    /**
     * Leaves every field at its default, 0 or null, for the setters to fill.
     */
    public Cancer() {
    }

    public Cancer(int id, String name, int orderNum, int deleteFlag, String updateTime) {
        this.id = id;
        this.name = name;
        this.orderNum = orderNum;
        this.deleteFlag = deleteFlag;
        this.updateTime = updateTime;
    }

    private Cancer(Parcel in) {
        id = in.readInt();
        name = in.readString();
        orderNum = in.readInt();
        deleteFlag = in.readInt();
        updateTime = in.readString();
    }

    /**
     * Lets Android rebuild a Cancer from a Parcel, as an Intent extra or saved state needs;
     * newArray backs parcelled arrays.
     */
    public static final Creator<Cancer> CREATOR = new Creator<Cancer>() {
        @Override
        public Cancer createFromParcel(Parcel in) {
            return new Cancer(in);
        }

        @Override
        public Cancer[] newArray(int size) {
            return new Cancer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(orderNum);
        dest.writeInt(deleteFlag);
        dest.writeString(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps the fields to column names for an insert or update. orderNum goes under the lower-case
     * key ordernum, so renaming a column means changing its key here.
     */
    public ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("ordernum", orderNum);
        values.put("deleteFlag", deleteFlag);
        values.put("updateTime", updateTime);
        return values;
    }

    public int getId() {
        return id;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getName() {
        return name;
    }

    public int getOrdernum() {
        return orderNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrdernum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
