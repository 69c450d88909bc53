/*
 * Feeds the chat list. setMessages takes the list built by ChattingActivity.refreshMessages. For
 * each message, ChattingsRowUtils gives a row type, and the prebuilt row object for that type both
 * inflates or reuses the view and fills it. A shared click listener resends failed messages, and
 * the static getFormNum tells notices apart from chat messages.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.BaseHolder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.BaseChattingRow;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.ChattingRowType;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.DescriptionRxRow;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.DescriptionTxRow;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.FileChattingRow;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The messages of one chat, oldest first, each shown by the row of its type and direction.
 */
public class ChattingListAdapter extends BaseAdapter {

	/** Notices about the relation or the order, which belong to no group. */
	private static final List<String> NOTICE_FORM_NUMS = Arrays.asList("100", "110", "111", "112", "113", "120",
			"201", "203", "204", "206", "207", "208", "209", "211", "212");

	private final ChattingActivity mActivity;
	private final LayoutInflater mInflater;
	/**
	 * One row object per ChattingRowType, keyed by the type's id and built once in the
	 * constructor.
	 */
	private final HashMap<Integer, BaseChattingRow> mRows = new HashMap<Integer, BaseChattingRow>();
	private List<ECMessage> mMessages = new ArrayList<ECMessage>();

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag must be its Integer position. Only a FAILED message is
			// resent, and then the whole chat is redrawn.
			ECMessage msg = getItem((Integer) v.getTag());
			if (msg != null && msg.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
				IMChattingHelper.reSendECMessage(msg);
				mActivity.refreshMessages();
			}
		}
	};

	public ChattingListAdapter(ChattingActivity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		for (ChattingRowType type : ChattingRowType.values()) {
			BaseChattingRow row;
			// The two description types get their own row classes; every other type is shown by
			// FileChattingRow.
			if (type == ChattingRowType.DESCRIPTION_ROW_RECEIVED) {
				row = new DescriptionRxRow(type.getId());
			} else if (type == ChattingRowType.DESCRIPTION_ROW_TRANSMIT) {
				row = new DescriptionTxRow(type.getId());
			} else {
				row = new FileChattingRow(type);
			}
			mRows.put(type.getId(), row);
		}
	}

	/**
	 * Whether the form number is a notice about the relation or the order rather than a message
	 * of a chat.
	 */
	public static boolean getFormNum(String formNum) {
		// Exact string match: "201" is a notice and "202" is not. Every notice number is also in
		// the known list of MsgsFormNumCheckUtils.
		return NOTICE_FORM_NUMS.contains(formNum);
	}

	public void setMessages(List<ECMessage> messages) {
		// The list is kept as given, not copied, so changes made to it later show on the next
		// redraw.
		mMessages = messages;
		notifyDataSetChanged();
	}

	/**
	 * Resends a failed message whose state mark is clicked (the mark's tag is its position).
	 */
	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public ECMessage getItem(int position) {
		return position < mMessages.size() ? mMessages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The list recycles views by type, so each row's getChatViewType must stay below this
		// count.
		return ChattingRowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return mRows.get(ChattingsRowUtils.getMessageRowType(getItem(position))).getChatViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ECMessage msg = getItem(position);
		BaseChattingRow row = mRows.get(ChattingsRowUtils.getMessageRowType(msg));
		// The row either inflates a new view or fills convertView; the list passes in only a view
		// of the same type.
		View view = row.buildChatView(mInflater, convertView);
		// A text message whose body is exactly ChattingActivity.TAG is passed on with closed set
		// to true; every other message gets false.
		boolean closed = msg.getType() == ECMessage.Type.TXT
				&& ChattingActivity.TAG.equals(((ECTextMessageBody) msg.getBody()).getMessage());
		row.buildChattingBaseData(mActivity, (BaseHolder) view.getTag(), msg, position, closed);
		return view;
	}
}
