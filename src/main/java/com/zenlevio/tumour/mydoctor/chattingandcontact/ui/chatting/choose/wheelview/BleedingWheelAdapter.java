/*
 * Feeds a wheel picker the bleeding_item string array from resources. Each entry's text is found
 * by its position, and that same position, as text, serves as its ID.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview;

import android.content.Context;

import com.zenlevio.tumour.R;

import java.util.Arrays;
import java.util.List;

/**
 * 出血程度
 * 
 */
public class BleedingWheelAdapter implements WheelAdapter {
	private List<String> bleeding;

	public BleedingWheelAdapter(Context context) {
		bleeding = Arrays.asList(context.getResources().getStringArray(R.array.bleeding_item));
	}

	@Override
	public int getItemsCount() {
		return (bleeding == null) ? 0 : bleeding.size();
	}

	@Override
	public String getItem(int index) {

		// Any position past the last entry gives null. With three entries, index 3 fails the check
		// against 2.
		return (index <= bleeding.size() - 1) ? bleeding.get(index) : null;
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
