package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the IM cloud SDK's group: the fields the app's work groups keep, parcelable as the
 * app's subclass is.
 */
public class ECGroup implements Parcelable {
    private String groupId;
    private String name;
    private String dateCreated;
    private String declare;
    private String owner;
    private int count;
    private int groupType;

    public ECGroup() {
    }

    protected ECGroup(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        dateCreated = in.readString();
        declare = in.readString();
        owner = in.readString();
        count = in.readInt();
        groupType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(dateCreated);
        dest.writeString(declare);
        dest.writeString(owner);
        dest.writeInt(count);
        dest.writeInt(groupType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
