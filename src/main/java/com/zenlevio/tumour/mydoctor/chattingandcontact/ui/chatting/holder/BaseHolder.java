/*
 * Holds the views every chat row shares, looked up once by initBaseViews from the row's view; the
 * getters return them, and any id the row's layout lacks stays null. type records the row kind the
 * holder was built for, so a recycled row view can be checked before it is reused.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * The views every chat row has: the sender's head and name, and on a sent row its send state.
 */
public class BaseHolder {

	private final int type;
	private ImageView chattingAvatar;
	private View chattingAvatarMask;
	private TextView chattingUser;
	private ImageView uploadState;
	private ProgressBar uploadProgressBar;

	public BaseHolder(int type) {
		this.type = type;
	}

	/**
	 * Must run before any getter is used, or they all return null.
	 */
	protected void initBaseViews(View view) {
		chattingAvatar = (ImageView) view.findViewById(R.id.chatting_avatar_iv);
		chattingAvatarMask = view.findViewById(R.id.chatting_avatar_mask);
		chattingUser = (TextView) view.findViewById(R.id.chatting_user_tv);
		uploadState = (ImageView) view.findViewById(R.id.chatting_state_iv);
		uploadProgressBar = (ProgressBar) view.findViewById(R.id.uploading_pb);
	}

	public int getType() {
		return type;
	}

	public ImageView getChattingAvatar() {
		return chattingAvatar;
	}

	public View getChattingAvatarMask() {
		return chattingAvatarMask;
	}

	public TextView getChattingUser() {
		return chattingUser;
	}

	public ImageView getUploadState() {
		return uploadState;
	}

	public ProgressBar getUploadProgressBar() {
		return uploadProgressBar;
	}
}
