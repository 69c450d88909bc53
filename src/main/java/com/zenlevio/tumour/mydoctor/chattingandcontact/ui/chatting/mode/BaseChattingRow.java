/*
 * Common base of chat rows: it keeps the row type id, routes buildChattingBaseData straight to the
 * subclass's buildChattingData, and gives subclasses a helper that shows a message's send state on
 * the shared holder views.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * A chat row of one ChattingRowType: it binds a message to its holder and shows its send state.
 */
public abstract class BaseChattingRow implements IChattingRow {

	protected int mRowType;

	public BaseChattingRow(int type) {
		mRowType = type;
	}

	@Override
	public void buildChattingBaseData(Context context, BaseHolder baseHolder, ECMessage msg, int position,
			boolean firstMessage) {
		buildChattingData(context, baseHolder, msg, position, firstMessage);
	}

	public abstract void buildChattingData(Context context, BaseHolder baseHolder, ECMessage msg, int position,
			boolean firstMessage);

	public abstract boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage msg);

	/**
	 * Shows a sent message's state: a progress bar while it is sending, and a failed mark that
	 * resends it on a click (its tag is the position).
	 */
	protected void getMsgStateResId(int position, BaseHolder holder, ECMessage msg, View.OnClickListener listener) {
		// A holder whose layout has no state view is left untouched.
		if (holder.getUploadState() == null) {
			return;
		}
		ECMessage.MessageStatus status = msg.getMsgStatus();
		// At most one state shows: the progress bar while SENDING, the mark when FAILED, and
		// neither for any other status.
		holder.getUploadProgressBar().setVisibility(status == ECMessage.MessageStatus.SENDING ? View.VISIBLE : View.GONE);
		holder.getUploadState().setVisibility(status == ECMessage.MessageStatus.FAILED ? View.VISIBLE : View.GONE);
		// The position tag lets one shared listener tell which row's mark was clicked.
		holder.getUploadState().setTag(position);
		holder.getUploadState().setOnClickListener(listener);
	}

	/**
	 * Whether the message came from a patient, so that a form in it has been filled.
	 */
	public static boolean isPatient(String userType, ECMessage msg) {
		// True for user type "pa", or for any message this side sent whatever the user type.
		return "pa".equals(userType) || msg.getDirection() == ECMessage.Direction.SEND;
	}
}
