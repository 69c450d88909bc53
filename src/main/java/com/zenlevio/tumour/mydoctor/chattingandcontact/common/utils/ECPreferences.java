/*
 * Opens the chat's single private "chatting" preferences file through CCPAppManager's context, so
 * every caller reads and writes the same store.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;

/**
 * The chat's own preferences.
 */
public class ECPreferences {

	public static SharedPreferences getSharedPreferences() {
		return CCPAppManager.getContext().getSharedPreferences("chatting", Context.MODE_PRIVATE);
	}
}
