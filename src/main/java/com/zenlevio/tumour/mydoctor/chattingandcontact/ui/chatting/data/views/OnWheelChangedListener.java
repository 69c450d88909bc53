/*
 * Callback for a change of the selected item. It passes the WheelView from the choose.wheelview
 * package along with its old and new item indexes.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.views;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.WheelView;

public interface OnWheelChangedListener {
	/**
	 * 当滚轮当前项改变时，触发该事件
	 * 
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
