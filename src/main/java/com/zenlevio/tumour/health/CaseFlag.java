/*
 * Fills instances from the server's JSON with Gson, which matches JSON keys to the inherited
 * fields by name. Parcelling uses Java serialization of the whole object: writeSerializable on
 * write, and readSerializable with a cast on read. The inherited class and its fields must
 * therefore stay Serializable.
 */
package com.zenlevio.tumour.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A condition value of a case (older records generation): the condition records' flag (id, name,
 * units, value; one flag is one id), carried in a Parcel and read from the server's JSON.
 */
public class CaseFlag extends com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag implements Parcelable {

	public static CaseFlag fromJson(JSONObject jo) {
		return new Gson().fromJson(jo.toString(), CaseFlag.class);
	}

	public static ArrayList<CaseFlag> fromJson(JSONArray ja) {
		// The TypeToken keeps the element type, so Gson builds CaseFlag objects rather than maps.
		return new Gson().fromJson(ja.toString(), new TypeToken<ArrayList<CaseFlag>>() {}.getType());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Creator<CaseFlag> CREATOR = new Creator<CaseFlag>() {
		@Override
		public CaseFlag createFromParcel(Parcel in) {
			return (CaseFlag) in.readSerializable();
		}

		@Override
		public CaseFlag[] newArray(int size) {
			return new CaseFlag[size];
		}
	};
}
