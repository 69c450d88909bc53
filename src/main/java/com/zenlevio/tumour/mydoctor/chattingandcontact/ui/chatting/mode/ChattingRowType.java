/*
 * Lists eight row kinds, a received and a sent one per message kind; getId returns the ordinal, so
 * reordering the constants changes every id.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

/**
 * The kinds of chat rows, by message type and direction. The id keys the adapter's rows; the
 * ordinal is the list's view type.
 */
public enum ChattingRowType {
	DESCRIPTION_ROW_RECEIVED,
	DESCRIPTION_ROW_TRANSMIT,
	IMAGE_ROW_RECEIVED,
	IMAGE_ROW_TRANSMIT,
	VOICE_ROW_RECEIVED,
	VOICE_ROW_TRANSMIT,
	FILE_ROW_RECEIVED,
	FILE_ROW_TRANSMIT;

	public Integer getId() {
		return ordinal();
	}
}
