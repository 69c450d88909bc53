/*
 * Each setting pairs a preference key with its default value. Readers look up the id in
 * ECPreferences and fall back to the default.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

/**
 * The keys of ECPreferences with their defaults.
 */
public enum ECPreferenceSettings {
	/** The session of the chat screen that is open, whose messages need no notification. */
	SETTING_CHATTING_CONTACTID("com.zenlevio.tumour.chatting_contactid", "");

	/**
	 * This id is the key in the "chatting" SharedPreferences file.
	 */
	private final String id;
	/**
	 * Typed as Object so each setting can carry a default of its own type. The reader casts it to
	 * the type it reads, which is a String for the only setting.
	 */
	private final Object defaultValue;

	ECPreferenceSettings(String id, Object defaultValue) {
		this.id = id;
		this.defaultValue = defaultValue;
	}

	public String getId() {
		return id;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
