/*
 * Holds a pushed message's text and arrival time, and moves between screens as a Parcel that
 * carries the text followed by the time in milliseconds.
 */
package com.zenlevio.tumour.baidu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A pushed message as MessageDetailActivity shows it: its text and when it came.
 */
public class BaiduMessage implements Parcelable {

	private String content;
	private Date time;

	public BaiduMessage(String content, Date time) {
		this.content = content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public Date getTime() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		// The time must not be null; it travels as milliseconds, so the Date read back equals the
		// one written.
		dest.writeLong(time.getTime());
	}

	public static final Creator<BaiduMessage> CREATOR = new Creator<BaiduMessage>() {
		@Override
		public BaiduMessage createFromParcel(Parcel in) {
			return new BaiduMessage(in.readString(), new Date(in.readLong()));
		}

		@Override
		public BaiduMessage[] newArray(int size) {
			return new BaiduMessage[size];
		}
	};
}
