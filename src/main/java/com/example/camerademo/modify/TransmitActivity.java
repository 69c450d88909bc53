/*
 * Forwards an article, rebuilt from the launching intent's extras, as a text chat message to a
 * conversation the user picks from a list. initView binds the conversation list and registers a
 * broadcast receiver on the application context, which onDestroy unregisters. Tapping a row opens
 * a confirmation dialog built from one layout inflated once. Confirming builds an ECMessage whose
 * body is the article's JSON and whose user data describes the sender. It is sent through the SDK
 * chat manager when the session id starts with "g" or the recipient is a stored friend; otherwise
 * it is stored locally as failed.
 */
package com.example.camerademo.modify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.CCPListAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.UserDataMsg;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.utils.ChatOrderManage;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.Conversation;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

public class TransmitActivity extends BaseActivity implements
		CCPListAdapter.OnListAdapterCallBackListener {

	private TitleView title;
	private ArticleInfo articleInfo;

	/**
	 * Read from the "flg" intent extra and checked only in the send callbacks.
	 */
	private String flg;

	/**
	 * Obtained from ECDevice in initView and used for every send.
	 */
	private ECChatManager manager2;
	private ListView mListView;
	/**
	 * Inflated once in initView and set as the content of each new confirmation dialog, so tv1,
	 * tv2 and tv3 always refer to the same views.
	 */
	private View layout;
	private ConversationAdapter2 mAdapter;
	private TextView tv1;
	private Dialog dialog;
	private TextView tvCancel;
	private TextView tvTrue;

	private MyRecvive myRecvive;
	/**
	 * Holds the row id returned by the most recent local insert of a sent message.
	 */
	private long rowId;
	/**
	 * Session id of the last confirmed conversation; isPeerChat and getUserDataMsg read it, so it
	 * must be set before either is called.
	 */
	private String mRecipients;
	private String mUsername;
	private String groupidSer;
	/**
	 * Cached group chat id; the database lookup in getUserDataMsg runs only while this is empty.
	 */
	private String groupChatId;
	private ChatOrderManage mChatOrderManage;

	public interface OnUpdateMsgUnreadCountsListener {
		public void OnUpdateMsgUnreadCounts();
	}

	/**
	 * One static slot shared by all instances; addListener replaces whatever was there.
	 */
	private static OnUpdateMsgUnreadCountsListener onUpdateMsgUnread;
	private OnUpdateMsgUnreadCountsListener mAttachListener;

	/**
	 * Called back by the list adapter; forwards the notification to the instance listener, then to
	 * the static one, skipping whichever is null.
	 */
	@Override
	public void OnListAdapterCallBack() {
		if (mAttachListener != null) {
			mAttachListener.OnUpdateMsgUnreadCounts();
		}
		if (onUpdateMsgUnread != null) {
			onUpdateMsgUnread.OnUpdateMsgUnreadCounts();
		}
	}

	@Override
	protected void initData() {
		// Copies each article field from its own string extra; missing extras leave that field
		// null. The article is serialized only when a send is confirmed.
		Intent intent = getIntent();
		articleInfo = new DefaultArticleInfo();
		articleInfo.setArticleId(intent.getStringExtra("articleId"));
		articleInfo.setArticleUrl(intent.getStringExtra("articlePath"));
		articleInfo.setModifyDate(intent.getStringExtra("modifyDate"));
		articleInfo.setPreviewImg(intent.getStringExtra("previewImg"));
		articleInfo.setShareUrl(intent.getStringExtra("shareUrl"));
		articleInfo.setSummary(intent.getStringExtra("summary"));
		articleInfo.setTitle(intent.getStringExtra("title"));
		articleInfo.setType(intent.getStringExtra("typeNum"));

		flg = intent.getStringExtra("flg");

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_transmit;
	}

	@Override
	protected void initView() {
		manager2 = ECDevice.getECChatManager();
		title = (TitleView) findViewById(R.id.title);
		layout = LayoutInflater.from(this)
				.inflate(R.layout.dialog_send_frient, null);
		tv1 = (TextView) layout.findViewById(R.id.tv1);

		// Registered on the application context, so onDestroy must unregister on the same context.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.tumor.ConversationList.updateConnectState");
		intentfilter.addAction("com.tumor.ConversationList.refresh");
		this.myRecvive = new MyRecvive();
		this.getApplicationContext().registerReceiver(this.myRecvive,
				intentfilter);

		// Drops the adapter of any earlier list before the view is looked up again.
		if (mListView != null) {
			mListView.setAdapter(null);
		}
		mListView = (ListView) findViewById(R.id.main_chatting_lv);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		View mEmptyView = findViewById(R.id.empty_conversation_tv);
		mListView.setEmptyView(mEmptyView);
		mListView.setDrawingCacheEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);
		// Given this activity as its OnListAdapterCallBackListener; notifyChange loads the first
		// contents.
		mAdapter = new ConversationAdapter2(getApplicationContext(), this);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyChange();
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {
			}

			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(myRecvive);
		super.onDestroy();
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				int position, long id) {

			// Positions include header views, so they are shifted down by the header count; a tap
			// on a header or on a row with no item does nothing.
			if (mAdapter != null) {
				final int headerViewsCount = mListView.getHeaderViewsCount();
				if (position < headerViewsCount)
					return;

				position -= headerViewsCount;
				if (mAdapter == null
						|| mAdapter != null
						&& mAdapter.getItem(position) == null)
					return;

				final Conversation conversation = mAdapter
						.getItem(position);

				// A new dialog is created per tap. The shared layout is detached from any earlier
				// dialog's container before being set as content, since a view can have only one
				// parent.
				dialog = new AlertDialog.Builder(TransmitActivity.this).create();
				dialog.setCanceledOnTouchOutside(false);
				tv1.setText("发送给" + conversation.getUsername());
				dialog.show();
				ViewGroup p = (ViewGroup) layout.getParent();
				if (p != null) {
					p.removeAllViewsInLayout();
				}
				dialog.getWindow().setContentView(layout);

				tvCancel = (TextView) layout.findViewById(R.id.tv2);
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				tvTrue = (TextView) layout.findViewById(R.id.tv3);
				tvTrue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Recipient fields are filled from the chosen conversation before the
						// message is built, because isPeerChat and getUserDataMsg below read them.
						groupidSer = "";
						mRecipients = conversation.getSessionId();
						mUsername = conversation.getUsername();
						String text = ArticleInfo
								.toJSONStringForSendEducationArticle(articleInfo);
						final ECMessage msg = ECMessage
								.createECMessage(ECMessage.Type.TXT);
						msg.setFrom(UserManager.getInstance().getVoipAccount());
						msg.setMsgTime(System.currentTimeMillis());
						// Sender metadata is serialized into the message's user data, separate
						// from the article text in the body.
						String userInfo = UserDataMsg
								.josnToString(getUserDataMsg("50"));
						// Sessions starting with "g" are addressed by their bare session id; any
						// other id gets the fixed prefix and '#'.
						if (isPeerChat()) {
							msg.setTo(conversation.getSessionId());
						} else {
							msg.setTo("YOUR_APP_ID_1#"
									+ conversation.getSessionId());
						}
						msg.setSessionId(conversation.getSessionId());
						msg.setDirection(ECMessage.Direction.SEND);
						msg.setUserData(userInfo);
						ECTextMessageBody msgBody = new ECTextMessageBody(
								text.toString());
						msg.setBody(msgBody);
						try {
							if (isPeerChat()) {
								manager2.sendMessage(msg,
										new ECChatManager.OnSendMessageListener() {
											@Override
											public void onSendMessageComplete(
													ECError arg0,
													ECMessage arg1) {
												// A send counts as failed only when an error object
												// is present and its code is not 200; a null error
												// is success.
												boolean failed = arg0 != null
														&& arg0.errorCode != 200;
												if (failed) {
													msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
												}
												// The message is stored locally whether or not the
												// send succeeded; on failure it is stored with
												// FAILED status first.
												rowId = IMessageSqlManager
														.insertIMessage(
																msg,
																ECMessage.Direction.SEND
																		.ordinal());
												if (failed) {
													ToastUtil.showMessage("发送失败");
													return;
												}
												// On success a toast is shown and the activity
												// finishes with the dialog dismissed.
												ToastUtil.showMessage("发送成功");
												if (flg.equals("1")) {
													finish();
													dialog.dismiss();
												} else {
													finish();
													dialog.dismiss();
												}
											}

											@Override
											public void onProgress(String arg0,
													int arg1, int arg2) {

											}
										});
								msg.setId(rowId);
							} else {
								// Non-"g" sessions are sent only when the contact table lists the
								// recipient as a friend.
								if (isWhetheFriends()) {
									manager2.sendMessage(msg,
											new ECChatManager.OnSendMessageListener() {
												@Override
												public void onSendMessageComplete(
														ECError arg0,
														ECMessage arg1) {
													boolean failed = arg0 != null
															&& arg0.errorCode != 200;
													if (failed) {
														msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
													}
													rowId = IMessageSqlManager
															.insertIMessage(
																	msg,
																	ECMessage.Direction.SEND
																			.ordinal());
													if (failed) {
														ToastUtil.showMessage("发送失败");
														return;
													}
													ToastUtil.showMessage("发送成功");
													if (flg.equals("1")) {
														finish();
														dialog.dismiss();
													} else {
														finish();
														dialog.dismiss();
													}
												}

												@Override
												public void onProgress(
														String arg0, int arg1,
														int arg2) {

												}
											});
									msg.setId(rowId);
								} else {
									// Without a friend entry nothing is sent. The message is
									// stored as failed under a millisecond-timestamp id and the
									// user is told to add the doctor first.
									msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
									msg.setMsgId(String.valueOf(System.currentTimeMillis()));
									IMessageSqlManager
											.insertIMessage(
													msg,
													ECMessage.Direction.SEND
															.ordinal());
									ToastUtil.showMessage("请先添加医生后再咨询");
								}
							}
							// Runs after both branches, including the not-sent path.
							notifyIMessageListView(msg);
						} catch (Exception e) {
						}
					}

					/**
					 * 滚动到列表末尾
					 */
					private void notifyIMessageListView(ECMessage iMessage) {
						// Selects the last row; the message argument is not used.
						mListView.setSelection(mListView.getCount() - 1);
					}

					// 判断是否是好友
					private boolean isWhetheFriends() {
						// Looks up the recipient's session id in the doctor contact table.
						boolean value = DoctorContactSqlManager
								.isWhetheFriends(mRecipients);
						return value;
					}

					// Builds the sender description attached to every forwarded message. The form
					// number passed in is stored as-is.
					private UserDataMsg getUserDataMsg(String formNumStr) {
						UserDataMsg userDataMsg = new UserDataMsg();
						userDataMsg.setFormNum(formNumStr);
						mChatOrderManage = new ChatOrderManage();
						String orderNum = mChatOrderManage.getOrderId();
						// Order id and state are attached only when ChatOrderManage reports a
						// non-empty order id.
						if (!StringUtils.isEmpty(orderNum)) {
							userDataMsg.setUnlockOrderId(orderNum);
							userDataMsg.setStatus(String
									.valueOf(mChatOrderManage
											.getOrderState(orderNum)));
						}
						userDataMsg.setUserHeadImage(UserManager.getInstance()
								.getHeadImage());
						userDataMsg.setUserName(UserManager.getInstance()
								.getRealName());
						userDataMsg.setUserPhone(UserManager.getInstance()
								.getSavePhone());
						userDataMsg.setUserType("pa");
						userDataMsg.setUserVoip(UserManager.getInstance()
								.getVoipAccount());
						userDataMsg.setPatientId(UserManager.getInstance()
								.getSaveID());
						if (isPeerChat()) {// 群聊添加群聊名字、群聊Id
							userDataMsg.setGroupName(mUsername);
							// On the first "g" send the group ids come from the workgroups table
							// by session id; later sends reuse the cached groupidSer and
							// groupChatId.
							if (StringUtils.isEmpty(groupChatId)) {
								GroupsBean mGroupsBean = DoctorWorkgroupsSqlManager
										.getGroupIdSer(mRecipients);
								groupidSer = mGroupsBean.getGroupIdSer();
								groupChatId = mGroupsBean.getGroupsChatId();
								userDataMsg.setGroupIdSer(groupidSer);
								userDataMsg.setGroupsChatId(groupChatId);
							} else {
								userDataMsg.setGroupIdSer(groupidSer);
								userDataMsg.setGroupsChatId(groupChatId);
							}
						}
						return userDataMsg;
					}

				});

			}
		}
	};

	/**
	 * Refreshes the conversation list on the refresh broadcast; the connect-state action is
	 * received but ignored.
	 */
	private class MyRecvive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
			String action = arg1.getAction();
			if (action.equals("com.tumor.ConversationList.updateConnectState")) {

			} else {
				if (action
						.equals("com.tumor.ConversationList.refresh")) {
					mAdapter.notifyChange();
				}
			}
		}

	}

	/**
	 * True when the current recipient session id starts with "g"; mRecipients must already be set.
	 */
	public boolean isPeerChat() {
		return mRecipients.startsWith("g");
	}

	/**
	 * Stores the listener statically, so it is shared by every instance and replaced by the next
	 * call.
	 */
	public static void addListener(
			OnUpdateMsgUnreadCountsListener onUpdateMsgUnreadCountsListener) {
		onUpdateMsgUnread = onUpdateMsgUnreadCountsListener;
	}

}
