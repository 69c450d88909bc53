/*
 * A LinearLayout that inflates the given layout resource into itself as its children, using the
 * inflater's context.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.view;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A chat row's view: the row's layout inflated into it.
 */
public class ChattingItemContainer extends LinearLayout {

	public ChattingItemContainer(LayoutInflater inflater, int layout) {
		super(inflater.getContext());
		inflater.inflate(layout, this, true);
	}
}
