/*
 * Builds and fills chat rows for image, voice and file messages. buildChatView inflates a received
 * or sent row layout unless the recycled view's holder has this row's type; buildChattingData then
 * hides the form boxes, shows either the image thumbnail or a text caption, sets a click action by
 * message type, and shows the send state. One MediaPlayer is kept per row object, so starting a
 * voice releases the one started before.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.FileAccessor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ImgInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ImageGralleryPagerActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.BaseHolder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.DescriptionViewHolder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;

/**
 * Chat row for image, voice and file messages: an image shows its thumbnail and opens the image
 * viewer, a voice its length and plays, a file its name.
 */
public class FileChattingRow extends BaseChattingRow {

	private final ChattingRowType type;
	private final boolean receive;
	private MediaPlayer voicePlayer;

	public FileChattingRow(ChattingRowType type) {
		super(type.getId());
		this.type = type;
		// A type whose name ends in _RECEIVED, such as VOICE_ROW_RECEIVED, uses the incoming
		// layout; the rest use the outgoing one.
		this.receive = type.name().endsWith("_RECEIVED");
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Assumes any recycled view carries a BaseHolder tag, as the views made here do.
		if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					receive ? R.layout.chatting_item_from : R.layout.chatting_item_to);
			convertView.setTag(new DescriptionViewHolder(mRowType).initBaseHolder(convertView, receive));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(final Context context, BaseHolder baseHolder, final ECMessage msg, int position,
			boolean firstMessage) {
		DescriptionViewHolder holder = (DescriptionViewHolder) baseHolder;
		// A recycled row may have shown a form, education or graphic box, so all three are hidden
		// first.
		holder.getLinearLayout().setVisibility(View.GONE);
		holder.getPatientEducationLayout().setVisibility(View.GONE);
		holder.getXYMessage().setVisibility(View.GONE);
		ImageView image = (ImageView) holder.getParentlayout().findViewById(R.id.chatting_content_iv);
		// Every message reaching this row must carry a file body; voice bodies are cast further
		// below.
		final ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
		boolean isImage = msg.getType() == ECMessage.Type.IMAGE;
		image.setVisibility(isImage ? View.VISIBLE : View.GONE);
		holder.getDescTextView().setVisibility(isImage ? View.GONE : View.VISIBLE);
		// File messages keep this null, which also clears any click left over from a recycled row.
		View.OnClickListener click = null;
		if (isImage) {
			ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(msg.getMsgId());
			// Uses the stored thumbnail when imginfo has a record for the message id, else the
			// body's local file.
			String thumb = imgInfo == null ? body.getLocalUrl()
					: new File(FileAccessor.getImagePathName(), imgInfo.getThumbImgPath()).getAbsolutePath();
			image.setImageBitmap(BitmapFactory.decodeFile(thumb));
			click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<ViewImageInfo> images = new ArrayList<ViewImageInfo>();
					images.add(new ViewImageInfo(body.getLocalUrl(), body.getRemoteUrl(),
							new File(body.getLocalUrl()).exists()));
					Intent intent = new Intent(context, ImageGralleryPagerActivity.class);
					intent.putExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_INDEX, 0);
					intent.putParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS, images);
					context.startActivity(intent);
				}
			};
		} else if (msg.getType() == ECMessage.Type.VOICE) {
			holder.getDescTextView().setText(context.getString(R.string.app_voice) + " "
					+ ((ECVoiceMessageBody) body).getDuration() + "\"");
			click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Releasing the earlier player first keeps at most one voice playing from
						// this row object.
						if (voicePlayer != null) {
							voicePlayer.release();
						}
						voicePlayer = new MediaPlayer();
						MediaPlayer player = voicePlayer;
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								// Clears the field only if no newer player has replaced it
								// meanwhile.
								if (voicePlayer == mp) {
									voicePlayer = null;
								}
							}
						});
						player.setDataSource(body.getLocalUrl());
						player.prepare();
						player.start();
					} catch (Exception e) {
						e.printStackTrace();
						if (voicePlayer != null) {
							voicePlayer.release();
							voicePlayer = null;
						}
					}
				}
			};
		} else {
			holder.getDescTextView().setText(context.getString(R.string.app_file) + " " + body.getFileName());
		}
		holder.getParentlayout().setOnClickListener(click);
		// The context must be a ChattingActivity; its adapter's listener gets the failed mark's
		// clicks.
		getMsgStateResId(position, holder, msg, ((ChattingActivity) context).getChattingAdapter().getOnClickListener());
	}

	@Override
	public int getChatViewType() {
		// The enum ordinal, the same value as mRowType.
		return type.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage msg) {
		return false;
	}
}
