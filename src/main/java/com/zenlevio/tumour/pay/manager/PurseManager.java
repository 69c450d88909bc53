/*
 * Reads and writes single values in a named private preferences file through one shared instance.
 * The runtime type of the value, or of the default, picks the typed getter or putter.
 */
package com.zenlevio.tumour.pay.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the wallet's last known values in a preferences file, so the wallet can show them
 * before, or without, the server's answer. A value is read back as the type of its default.
 */
public class PurseManager {

	private static PurseManager instance = new PurseManager();

	private PurseManager() {
	}

	public static PurseManager getInstance() {
		return instance;
	}

	/**
	 * Integer, Long and Boolean defaults use the typed getters, and every other default, Float
	 * included, reads a string. Reading with a type other than the one saved throws
	 * ClassCastException, for example an int saved and read with 0L.
	 */
	public Object getData(Context context, String file, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		}
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	/**
	 * Other types are kept as toString text, for example 1.5f as "1.5", so they must be read back
	 * with a string default. apply makes the value readable at once but writes it to disk later.
	 */
	public void saveData(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}
}
