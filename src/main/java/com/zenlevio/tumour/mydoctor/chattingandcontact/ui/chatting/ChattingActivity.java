/*
 * Runs one chat screen. initData reads the chat partner from the intent and gives a handler to
 * ChatOrderManage; initView wires the list, the pull-to-refresh and the buttons. refreshMessages
 * rebuilds the list from the local store after every send, resend, report or push for this
 * session. createMessage builds every outgoing message and attaches user-data JSON with the
 * sender, the order and, for groups, the group ids. While isLocked holds, sends are refused with
 * an unlock dialog, and the payment screen's result re-checks the order.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.view.ChatUnlockDialog;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ECPreferenceSettings;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ECPreferences;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.FileAccessor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ConversationSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.UserDataMsg;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.utils.ChatOrderManage;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.FeedbackDiscomfortActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.ImgInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.pay.activity.ChattingOrderActivity;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The chat with a doctor (recipients is the doctor's voip account) or a work group (an id
 * starting with "g"): its messages, sending text, forms and pictures, and older messages on a
 * pull. A paid consultation must be unlocked before anything is sent.
 */
public class ChattingActivity extends BaseActivity implements IMChattingHelper.OnMessageReportCallback,
		View.OnClickListener {

	/**
	 * Its value is also the exact text body that ChattingListAdapter treats as a closed message.
	 */
	public static final String TAG = "ChattingActivity";
	/** The prefix of a doctor's account as the IM cloud addresses it. */
	static final String APP_ID = "YOUR_APP_ID_1";
	/** The assistant's account: its chat is free and has no history on the server. */
	private static final String ASSISTANT = "8001155800000170";
	/**
	 * The fewest stored messages that refreshMessages asks for.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_PAY = 2;

	/**
	 * The open chat, reachable through getInstance; null before the first chat opens and after the
	 * current one is destroyed.
	 */
	private static ChattingActivity instance;

	/** The form screens opened from this chat, closed with it. */
	public List<WeakReference<Activity>> activitys = new ArrayList<WeakReference<Activity>>();
	public boolean isPullAllHMsg;
	/**
	 * Set elsewhere. While it is true, a pull waits for handler message 1 or 2 to end its refresh
	 * animation.
	 */
	public boolean isLoadHMsging;

	private String mRecipients;
	private String mUsername;
	private String groupChatId;
	private String groupIdSer;
	private ChattingListAdapter mAdapter;
	private ChatOrderManage mChatOrderManage;

	private TitleView title;
	private PtrClassicFrameLayout ptrChatting;
	private ListView chattingList;
	private EditText chattingContent;
	private Button chattingSend;
	private Button chattingPicture;

	/**
	 * ChatOrderManage is given this handler in initData. Messages 1 and 2 end a history load and
	 * redraw the list; message 3 shows the unlock dialog if the chat is still locked.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 || msg.what == 2) {
				isLoadHMsging = false;
				hideDialog();
				ptrChatting.refreshComplete();
				refreshMessages();
			} else if (msg.what == 3 && isLocked()) {
				showUnlockDialog();
			}
		}
	};

	public static ChattingActivity getInstance() {
		return instance;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_chatting;
	}

	@Override
	protected void initData() {
		instance = this;
		Intent intent = getIntent();
		mRecipients = intent.getStringExtra("recipients");
		mUsername = intent.getStringExtra("contact_user");
		groupChatId = intent.getStringExtra("group_chat_id");
		groupIdSer = intent.getStringExtra("group_id_ser");
		// The current chat's id stays in preferences until onDestroy removes it.
		ECPreferences.getSharedPreferences().edit()
				.putString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(), mRecipients).apply();
		// Cleared again in onDestroy, so reports stop reaching a closed chat.
		IMChattingHelper.setOnMessageReportCallback(this);
		mChatOrderManage = new ChatOrderManage(this, handler);
		// The order manager must know whose consultation it tracks before any order or history
		// call.
		mChatOrderManage.setRecipients(mRecipients);
	}

	@Override
	protected void initView() {
		// title, ptrChatting and the other view fields are assigned nowhere else in this class, so
		// this call must run before any of them is used.
		ViewAttacher.attach(this);
		title.setTitleString(mUsername);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});
		mAdapter = new ChattingListAdapter(this);
		chattingList.setAdapter(mAdapter);
		ptrChatting.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// If no history load starts (isLoadHMsging is still false), the pull ends at once;
				// otherwise the handler ends it on message 1 or 2.
				mChatOrderManage.reqHistoryMessage();
				if (!isLoadHMsging) {
					frame.refreshComplete();
				}
			}
		});
		chattingSend.setOnClickListener(this);
		chattingPicture.setOnClickListener(this);
		// An extra of 10 under "tiaozhuan" opens FeedbackDiscomfortActivity on top of the chat
		// right away.
		if (getIntent().getIntExtra("tiaozhuan", 0) == 10) {
			startActivity(new Intent(this, FeedbackDiscomfortActivity.class));
		}
	}

	@Override
	protected void refreshData() {
		refreshMessages();
		mChatOrderManage.getOrderStatus();
	}

	/**
	 * Shows the stored messages of this chat and marks them read.
	 */
	public void refreshMessages() {
		// Messages are read by the thread id that this session id maps to; the session id is the
		// raw recipients string that createMessage sets.
		long threadId = ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
		List<ECMessage> messages = IMessageSqlManager.queryIMessageList(threadId,
				Math.max(PAGE_SIZE, mAdapter.getCount()), null);
		// A null result becomes an empty list, so the adapter never holds null.
		if (messages == null) {
			messages = new ArrayList<ECMessage>();
		}
		// The thread is marked read before notifyMsgChanged, so whatever that notice triggers
		// already sees it as read.
		IMessageSqlManager.setIMessageNomalThreadRead(threadId);
		IMessageSqlManager.notifyMsgChanged(mRecipients);
		mAdapter.setMessages(messages);
	}

	@Override
	public void onClick(View v) {
		if (v == chattingSend) {
			String text = chattingContent.getText().toString();
			// Text made only of whitespace is not sent; other text goes out untrimmed as a plain
			// message with form number 0.
			if (!StringUtils.isEmpty(text.trim())) {
				handleSendTextMessage(text, 0, "");
				chattingContent.setText("");
			}
		} else if (v == chattingPicture) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			startActivityForResult(intent, REQUEST_PICTURE);
		}
	}

	public boolean isPeerChat() {
		// A null recipient counts as a doctor chat, not a group.
		return mRecipients != null && mRecipients.startsWith("g");
	}

	public boolean isWhetheFriends() {
		return DoctorContactSqlManager.isWhetheFriends(mRecipients);
	}

	public ChattingListAdapter getChattingAdapter() {
		return mAdapter;
	}

	/**
	 * Whether this consultation must be paid for before anything is sent; until the server has
	 * said otherwise, it must.
	 */
	private boolean isLocked() {
		// ASSISTANT is never locked; any other chat is locked only while the order manager reports
		// unlock state 2.
		return !ASSISTANT.equals(mRecipients) && mChatOrderManage.getUnlockState() == 2;
	}

	/**
	 * The dialog shows the order's price. Confirming opens ChattingOrderActivity with the order,
	 * and its result comes back through onActivityResult as REQUEST_PAY.
	 */
	private void showUnlockDialog() {
		ChatUnlockDialog dialog = new ChatUnlockDialog(this);
		dialog.setPriceText(mChatOrderManage.getOrderValue());
		dialog.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(ChattingActivity.this, ChattingOrderActivity.class);
				intent.putExtra(ChattingOrderActivity.PAY_CHATTING_ORDER_VALUE, mChatOrderManage.getOrderBean());
				intent.putExtra("contact_user", mUsername);
				startActivityForResult(intent, REQUEST_PAY);
			}
		});
		dialog.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends a text, or a form as JSON text, as a message of this chat.
	 *
	 * @param formNum        the form number the user data carries (0 for plain text)
	 * @param legacyUserData the user data of the old protocol, which this version no longer sends
	 */
	public void handleSendTextMessage(String text, int formNum, String legacyUserData) {
		// The lock check comes first, so nothing is stored or sent while the chat is locked.
		if (isLocked()) {
			showUnlockDialog();
			return;
		}
		ECMessage msg = createMessage(ECMessage.Type.TXT, formNum);
		msg.setBody(new ECTextMessageBody(text));
		// A doctor who is not a friend gets nothing. The message is stored locally as FAILED with
		// a time-based id, and a toast asks the user to add the doctor as a friend. Its failed
		// mark in ChattingListAdapter can resend it later.
		if (!isPeerChat() && !isWhetheFriends()) {
			msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			msg.setMsgId(String.valueOf(System.currentTimeMillis()));
			IMessageSqlManager.insertIMessage(msg, ECMessage.Direction.SEND.ordinal());
			ToastUtil.showMessage("你还不是他（她）好友，添加好友，才能聊天");
		} else {
			IMChattingHelper.sendECMessage(msg);
			// Only messages actually handed to IMChattingHelper count toward the consultation.
			mChatOrderManage.countConversationNum();
		}
		// Either way the list is redrawn, so the new message shows at once, whether it is sending
		// or failed.
		refreshMessages();
	}

	/**
	 * Sends the picture as an image message: the picture and its thumbnail are kept under the
	 * chat's image folder first.
	 */
	private void handleSendImageMessage(Uri uri) {
		if (isLocked()) {
			showUnlockDialog();
			return;
		}
		try {
			// The copy gets a name hashed from the URI and the current time, so sending the same
			// picture twice makes two files.
			FileAccessor.initFileAccess();
			String name = DemoUtils.md5(uri.toString() + System.currentTimeMillis());
			File big = new File(FileAccessor.getImagePathName(), name + ".jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(big);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size, so the full picture is never decoded just to
			// measure it.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(big.getAbsolutePath(), opts);
			// The sample factor comes from the longer side: 4000x3000 gives 4000/200 = 20, and
			// anything under 400 on its longer side gives 1, which means no sampling.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 200);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(big.getAbsolutePath(), opts);
			// A second, exact step: if the decoded bitmap is 500x375, scale = 2 and the thumbnail
			// is 250x187. Each side stays at least 1 pixel.
			int scale = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 200);
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale),
					Math.max(1, bitmap.getHeight() / scale), true);
			File thumbFile = new File(FileAccessor.getImagePathName(), "th_" + name + ".jpg");
			out = new FileOutputStream(thumbFile);
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();

			ImgInfo imgInfo = new ImgInfo();
			// ImgInfo keeps only file names; the message body carries the full local path and the
			// file length.
			imgInfo.setBigImgPath(big.getName());
			imgInfo.setThumbImgPath(thumbFile.getName());
			ECMessage msg = createMessage(ECMessage.Type.IMAGE, 0);
			ECImageMessageBody body = new ECImageMessageBody();
			body.setFileName(big.getName());
			body.setFileExt("jpg");
			body.setLocalUrl(big.getAbsolutePath());
			body.setLength(big.length());
			msg.setBody(body);
			// The last argument is true for a group chat or a friend doctor, the same test
			// handleSendTextMessage uses before sending.
			IMChattingHelper.sendImageMessage(imgInfo, msg, isPeerChat() || isWhetheFriends());
			refreshMessages();
		} catch (Exception e) {
			ToastUtil.showMessage("图片发送失败");
		}
	}

	private ECMessage createMessage(ECMessage.Type type, int formNum) {
		ECMessage msg = ECMessage.createECMessage(type);
		msg.setFrom(UserManager.getInstance().getVoipAccount());
		// A group is addressed by its id as it stands, and a doctor by APP_ID, "#", then the
		// account. The session id stays the raw recipients, so refreshMessages and onPushMessage
		// can match it.
		msg.setTo(isPeerChat() ? mRecipients : APP_ID + "#" + mRecipients);
		msg.setSessionId(mRecipients);
		msg.setDirection(ECMessage.Direction.SEND);
		// Every message, text or image, carries this user data as JSON, with formNum as text.
		msg.setUserData(UserDataMsg.josnToString(getUserDataMsg(String.valueOf(formNum))));
		return msg;
	}

	private UserDataMsg getUserDataMsg(String formNum) {
		UserDataMsg userDataMsg = new UserDataMsg();
		userDataMsg.setFormNum(formNum);
		String orderId = mChatOrderManage.getOrderId();
		// The order id and its state are attached only when an order id exists.
		if (!StringUtils.isEmpty(orderId)) {
			userDataMsg.setUnlockOrderId(orderId);
			userDataMsg.setStatus(String.valueOf(mChatOrderManage.getOrderState(orderId)));
		}
		UserManager user = UserManager.getInstance();
		userDataMsg.setUserType("pa");
		userDataMsg.setUserVoip(user.getVoipAccount());
		userDataMsg.setUserName(user.getRealName());
		userDataMsg.setUserPhone(user.getSavePhone());
		userDataMsg.setUserHeadImage(user.getHeadImage());
		userDataMsg.setPatientId(user.getSaveID());
		if (isPeerChat()) {
			// Group ids from the intent are used when present; otherwise they are looked up once
			// and cached in the fields for later messages.
			if (StringUtils.isEmpty(groupChatId)) {
				GroupsBean group = DoctorWorkgroupsSqlManager.getGroupIdSer(mRecipients);
				groupIdSer = group.getGroupIdSer();
				groupChatId = group.getGroupsChatId();
			}
			userDataMsg.setGroupName(mUsername);
			userDataMsg.setGroupIdSer(groupIdSer);
			userDataMsg.setGroupsChatId(groupChatId);
		}
		return userDataMsg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and payments, and results without data, are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_PICTURE) {
			handleSendImageMessage(data.getData());
		} else if (requestCode == REQUEST_PAY) {
			// After a payment the order status is fetched again, so the unlock state can change
			// before the next send.
			mChatOrderManage.getOrderStatus();
		}
	}

	@Override
	public void onMessageReport(ECError error, ECMessage message) {
		// Any report, for this chat or another, redraws the list, so send results show their final
		// state.
		refreshMessages();
	}

	@Override
	public void onPushMessage(String sessionId, List<ECMessage> msgs) {
		// Pushes for other sessions do not redraw this chat.
		if (mRecipients.equals(sessionId)) {
			refreshMessages();
		}
	}

	/**
	 * Closes the form screens opened from this chat, and the chat.
	 */
	public void destroyAll() {
		// Weak references let finished form screens be collected; a cleared reference is skipped.
		for (WeakReference<Activity> activity : activitys) {
			if (activity.get() != null) {
				activity.get().finish();
			}
		}
		activitys.clear();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ECPreferences.getSharedPreferences().edit()
				.remove(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId()).apply();
		IMChattingHelper.setOnMessageReportCallback(null);
		mChatOrderManage.onDestory();
		// A newer chat may already have replaced instance, so only this activity's own entry is
		// cleared.
		if (instance == this) {
			instance = null;
		}
	}
}
