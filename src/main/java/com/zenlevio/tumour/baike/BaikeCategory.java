/*
 * Holds one encyclopedia cancer type and passes it between screens as a Parcel of id, name and
 * image, in that order.
 */
package com.zenlevio.tumour.baike;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cancer type of the encyclopedia, as the server lists them and the pickers hand back.
 */
public class BaikeCategory implements Parcelable {
    private String id;
    private String name;
    private String image;

    /**
     * Leaves image null; writeString and readString pass null through, so a parcel round trip
     * keeps it null.
     */
    public BaikeCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes; a change to one must be made in the other.
     */
    protected BaikeCategory(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
    }

    public static final Creator<BaikeCategory> CREATOR = new Creator<BaikeCategory>() {
        @Override
        public BaikeCategory createFromParcel(Parcel in) {
            return new BaikeCategory(in);
        }

        @Override
        public BaikeCategory[] newArray(int size) {
            return new BaikeCategory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
