/*
 * Shows one new-message notification at a time and can clear it. Every post and cancel goes
 * through the system NotificationManager, reached through the application context, under a single
 * fixed id. When a message has no text, a label for its type is shown instead.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * The one notification of a new chat message; tapping it opens the main screen.
 */
public class ECNotificationManager {

	/**
	 * One fixed id means each new message replaces the previous notification, and the cancel
	 * method removes whichever one is showing.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "chat";
	private static ECNotificationManager instance;

	public static ECNotificationManager getInstance() {
		// The instance is created on first use and holds no state.
		if (instance == null) {
			instance = new ECNotificationManager();
		}
		return instance;
	}

	private static NotificationManager manager() {
		// Uses CCPAppManager's context, so a cancel works without any caller context.
		return (NotificationManager) CCPAppManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void forceCancelNotification() {
		manager().cancel(NOTIFICATION_ID);
	}

	/**
	 * @param text the message text; empty for a file message, whose kind (an ECMessage.Type
	 *             ordinal) is shown instead
	 */
	public void showCustomNewMessageNotification(Context context, String text, String name, int type) {
		if (StringUtils.isEmpty(text)) {
			// The type is compared with ordinals, so callers must pass
			// message.getType().ordinal().
			if (type == ECMessage.Type.VOICE.ordinal()) {
				text = context.getString(R.string.app_voice);
			} else if (type == ECMessage.Type.IMAGE.ordinal()) {
				text = context.getString(R.string.app_pic);
			} else if (type == ECMessage.Type.VIDEO.ordinal()) {
				text = context.getString(R.string.app_video);
			} else {
				// Any other value, including one that matches no type, is labelled as a file.
				text = context.getString(R.string.app_file);
			}
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a notification without a channel is not shown. Creating a channel
			// with the same id again only updates its name.
			manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// NEW_TASK is needed because the context may not be an activity.
		Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(name)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		manager().notify(NOTIFICATION_ID, builder.build());
	}
}
