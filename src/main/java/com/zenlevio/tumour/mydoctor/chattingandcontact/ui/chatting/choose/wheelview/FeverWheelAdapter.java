/*
 * Supplies a wheel picker with the fever_item string array, read once from resources in the
 * constructor. Item text is looked up by position, and the ID is that position turned into a
 * string.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview;

import android.content.Context;

import com.zenlevio.tumour.R;

import java.util.Arrays;
import java.util.List;

/**
 * 发烧程度
 * 
 */
public class FeverWheelAdapter implements WheelAdapter {
	private List<String> fever;

	public FeverWheelAdapter(Context context) {
		fever = Arrays.asList(context.getResources().getStringArray(R.array.fever_item));
	}

	@Override
	public int getItemsCount() {

		return (fever == null) ? 0 : fever.size();
	}

	@Override
	public String getItem(int index) {

		return (index <= fever.size() - 1) ? fever.get(index) : null;
	}

	@Override
	public int getMaximumLength() {
		return 3;
	}

	@Override
	public String getCurrentId(int index) {

		// Index 1 gives "1", so the ID is the row number and not a value stored in the array.
		return index + "";
	}

}
