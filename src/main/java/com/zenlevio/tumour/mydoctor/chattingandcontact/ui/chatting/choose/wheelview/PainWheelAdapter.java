/*
 * Exposes the pain_item string array to a wheel picker one entry per position. It reports a fixed
 * maximum length of 3, which the interface uses to size the wheel.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview;

import android.content.Context;

import com.zenlevio.tumour.R;

import java.util.Arrays;
import java.util.List;

/**
 * 疼痛程度
 * 
 */
public class PainWheelAdapter implements WheelAdapter {
	private List<String> pain;

	public PainWheelAdapter(Context context) {
		pain = Arrays.asList(context.getResources().getStringArray(R.array.pain_item));
	}

	@Override
	public int getItemsCount() {

		return (pain == null) ? 0 : pain.size();
	}

	@Override
	public String getItem(int index) {

		// Reads past the end return null instead of throwing.
		return (index <= pain.size() - 1) ? pain.get(index) : null;
	}

	@Override
	public int getMaximumLength() {
		return 3;
	}

	@Override
	public String getCurrentId(int index) {

		return index + "";
	}

}
