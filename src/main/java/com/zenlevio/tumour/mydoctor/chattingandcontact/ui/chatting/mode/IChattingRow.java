/*
 * Sets the contract for one kind of chat row: a view-type number used in recycling, building or
 * reusing the row view, and binding a message into its holder.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

public interface IChattingRow {

	int getChatViewType();

	View buildChatView(LayoutInflater inflater, View convertView);

	void buildChattingBaseData(Context context, BaseHolder baseHolder,
							   ECMessage msg, int position, boolean firstMessage);
}
