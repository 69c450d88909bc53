/*
 * Routes chat traffic for the app's messaging screens: outgoing messages are handed to the SDK
 * chat manager and stored locally, and incoming messages are reshaped, stored and announced.
 * Received text goes through OnReceivedMessage, which reads the JSON user data, updates groups,
 * contacts and orders, and then calls postReceiveMessage. Media messages are registered in the
 * shared syncMessage map before their download starts. onDownloadMessageComplete either retries
 * through retryDownload or finishes in postDowloadMessageResult, which removes the entry. Results
 * reach the UI through the single registered OnMessageReportCallback and through notifications and
 * broadcasts.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ECNotificationManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ECPreferenceSettings;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ECPreferences;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.FileAccessor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.core.SDKCoreHelper;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ImgInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OrderSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.UserDataMsg;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.XiaoYiMessageBeanModify;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.ImgInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.GroupNoticeHelper;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.NoticeSystemMessage;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.zenlevio.tumour.pay.bean.OrderBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UpdateUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 即时消息
 *
 */
public class IMChattingHelper implements OnChatReceiveListener,ECChatManager.OnDownloadMessageListener{

	private static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.ecdemo_sync_message";
	private static final String TAG = "ECSDK_Demo.IMChattingHelper";
	/**
	 * Pending downloads keyed by message id. The map is static, so it outlives the singleton until
	 * destroy clears it. Each entry is added before a download starts and removed when that
	 * download succeeds or fails.
	 */
	private static HashMap<String, SyncMsgEntry> syncMessage = new HashMap<String,SyncMsgEntry>();

	/**
	 * Action for an in-process broadcast that only sendVerifiedBroadcast sends. The other
	 * broadcasts in this class go through the global sendBroadcast.
	 */
	private static final String HAS_VERIFIED = "com.tumour.doctor.ui.chatting.IMChattingHelper.has_verified";
	private Context context;
	/**
	 * Offline message count reported by the SDK. It is read only in
	 * onReceiveOfflineMessageCompletion, which notifies only when the count is positive.
	 */
	private int mHistoryMsgCount = 0;
	/**
	 * Set by a non-empty offline batch and cleared when that batch completes, so only the last
	 * message of the batch produces a notification.
	 */
	private boolean isFirstSync = false;
	/**
	 * Receives send results from every send path below. The SDK status ordinal is written into the
	 * message row, and the UI is told about the change.
	 */
	private class ChatManagerListener implements ECChatManager.OnSendMessageListener{

		@Override
		public void onSendMessageComplete(ECError error,ECMessage message) {
			String errorCode = error.errorCode + "";
			// The numeric code is turned into a string so it can be compared with the literal
			// 580008. Storage and reporting still go ahead after the toast.
			if ("580008".equals(errorCode)) {
				// 被移出工作组
				ToastUtil.showMessage("你已被移出工作组，请选择其他医生咨询");
			}
			//设置发送状态
			if(null != message) {
				IMessageSqlManager.setIMessageSendStatus(message.getMsgId(), message.getMsgStatus().ordinal());
				IMessageSqlManager.notifyMsgChanged(getVoipAccount(message.getSessionId()));
				if (null != mOnMessageReportCallback) {
					// The SDK error is not passed on; the callback gets the message alone and
					// reads its status from the message.
					mOnMessageReportCallback.onMessageReport(null, message);
				}
			}
		}

		@Override
		public void onProgress(String msgId, int totalByte, int progressByte) {
		}
	}
	private ECChatManager mChatManager = null;
	private ChatManagerListener mListener = null;
	private int mServicePersonVersion = 0;
	private ECMessage mOfflineMsg = null;

	/**
	 * Reads the chat manager once, when the instance is built. If it is null then, every send
	 * method returns -1 until destroy lets a new instance fetch it again.
	 */
	private IMChattingHelper(){
		mChatManager = SDKCoreHelper.getECChatManager();
		mListener = new ChatManagerListener();
		context = CCPAppManager.getContext();
	}

	private static IMChattingHelper sInstance = null;
	/**
	 * Creates the instance lazily on first use. destroy sets sInstance to null, so the next call
	 * builds a fresh helper.
	 */
	public static IMChattingHelper getInstance(){

		if(sInstance == null){
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}


	/**
	 * Sends the message first and then stores it with the SEND direction, so the stored row holds
	 * the message as sendMessage left it. Returns the inserted row id, or -1 when there is no chat
	 * manager.
	 */
	static long sendECMessage(ECMessage msg){

		ECChatManager manager = getInstance().mChatManager;
		long row = -1;
		if(manager!=null){
			manager.sendMessage(msg,getInstance().mListener);
			//刷新消息
			row = IMessageSqlManager.insertIMessage(msg,ECMessage.Direction.SEND.ordinal());
		}
		return row;
	}
	/**
	 * 重新发送即时消息
	 * @param msg
	 */
	public static long reSendECMessage(ECMessage msg){
		long row = -1;
		ChattingActivity ca = ChattingActivity.getInstance();
		// Resending is blocked only while a ChattingActivity is open on a chat that is not a peer
		// chat and whose user is not a friend.
		if(ca != null && !ca.isPeerChat() && !ca.isWhetheFriends()){
			ToastUtil.showMessage("你还不是他（她）好友，添加好友，才能聊天");
			return row;
		}
		ECChatManager manager = getInstance().mChatManager;
		if(manager!=null){
			// Image records are keyed by the local message id from before sending, so the old id
			// is kept to find the image and re-key it to the id the message has after sending.
			String oldMsgId  = msg.getMsgId();
			manager.sendMessage(msg, getInstance().mListener);
			if(msg.getType() ==ECMessage.Type.IMAGE){
				ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(oldMsgId);
				if(imgInfo == null){
					return row;
				}
				// Points the body back at the stored full-size image so the SDK uploads that file
				// again.
				String path = new File(FileAccessor.getImagePathName() , imgInfo.getBigImgPath()).getAbsolutePath();
				imgInfo.setMsglocalid(msg.getMsgId());
				ECFileMessageBody body = (ECFileMessageBody)msg.getBody();
				body.setLocalUrl(path);
			     BitmapFactory.Options opt = DemoUtils.getBitmapOptions(new File(FileAccessor.IMESSAGE_IMAGE,
						imgInfo.getThumbImgPath()).getAbsolutePath());
	                // 设置Userdata为缩略图的宽、高和消息ID
	           msg.setUserData("outWidth://" + opt.outWidth + ","
				            				+ "outHeight://" + opt.outHeight
											+ ",THUMBNAIL://"+msg.getMsgId());
			ImgInfoSqlManager.getInstance().updateImageInfo(imgInfo);
			
			}
			//刷新消息
			row = IMessageSqlManager.changeResendMsg(msg.getId(), msg);
		}
		return row;
	}
	/**
	 * 发送图片消息
	 * @param imgInfo
	 * @param message
	 */
	static long sendImageMessage(ImgInfo imgInfo, ECMessage message,boolean isFriends) {
		long row = -1;
		ECChatManager manager = getInstance().mChatManager;
		if (manager != null) {
			// A message to someone who is not a friend is never sent. It is marked FAILED and
			// given a millisecond timestamp as its id, so it can still be stored and shown as
			// failed.
			if(isFriends) {
				manager.sendMessage(message, getInstance().mListener);
			}else{
				message.setMsgStatus(ECMessage.MessageStatus.FAILED);
				ToastUtil.showMessage("你还不是他（她）好友，添加好友，才能聊天");
				message.setMsgId(System.currentTimeMillis()+"");
			}
			// An empty id skips all storage, and the method returns -1.
			if (!TextUtils.isEmpty(message.getMsgId())){
				imgInfo.setMsglocalid(message.getMsgId());
					BitmapFactory.Options opt = DemoUtils.getBitmapOptions(new File(FileAccessor.IMESSAGE_IMAGE,imgInfo.getThumbImgPath()).getAbsolutePath());
					 // 设置Userdata为缩略图的宽、高和消息ID
					message.setUserData("outWidth://" + opt.outWidth + ","
								+ "outHeight://" + opt.outHeight
								+ ",THUMBNAIL://"+message.getMsgId());
				// The image record is stored only after the message row is stored, so the return
				// value is the image row id, or -1 if either step fails.
				long subRow = IMessageSqlManager.insertIMessage(message, ECMessage.Direction.SEND.ordinal());
				if (subRow != -1) {
					row = ImgInfoSqlManager.getInstance().insertImageInfo(imgInfo);
				}

			}
		}
		return row;
	}

	/**
	 * Only one listener is held at a time. onMessageReport carries send results and finished
	 * downloads; onPushMessage carries newly arrived messages as a one-element list under the
	 * stripped session id.
	 */
	interface OnMessageReportCallback {
		public void onMessageReport(ECError error, ECMessage message);
		public void onPushMessage(String sessionId, List<ECMessage> msgs);
	}

	private OnMessageReportCallback mOnMessageReportCallback;
	static void setOnMessageReportCallback
			(OnMessageReportCallback onMessageReportCallback) {
		getInstance().mOnMessageReportCallback = onMessageReportCallback;
	}

	/**
	 * Uses the in-process broadcast manager, so only receivers in this app process get the action.
	 */
	private void sendVerifiedBroadcast() {
        LocalBroadcastManager mManager = LocalBroadcastManager.getInstance(MyApp.getInstance());
        Intent intent = new Intent();
        intent.setAction(HAS_VERIFIED);
        mManager.sendBroadcast(intent);
    }
	
	/**
	 * Stores an incoming message and announces it. Media messages first get a local path and start
	 * a download, and the download callbacks finish the work later. The method is synchronized
	 * with postDowloadMessageResult, which also touches the map and the callback.
	 */
	private synchronized void postReceiveMessage(ECMessage msg,boolean isNotify){
		    if(msg==null){
		    	return;
		    }
			if(msg.getType() != ECMessage.Type.TXT){
		            ECFileMessageBody body = (ECFileMessageBody)msg.getBody();
		            String url = body.getRemoteUrl();
		            FileAccessor.initFileAccess();
		            if(!TextUtils.isEmpty(url)){
		                final String md5 ;
		                final String fileEx = DemoUtils.getExtensionName(url);
		                boolean hasthumbnail = false;
		                // Voice and plain files are named after an md5 of the current time. Images
		                // are named after an md5 of the thumbnail URL, or of the remote URL when
		                // there is no thumbnail, so the same image always maps to the same file
		                // name.
		                if(msg.getType() == ECMessage.Type.VOICE){
		                    md5 = String.valueOf(DemoUtils.md5(String.valueOf(System.currentTimeMillis())));
		                    File file = FileAccessor.getVoicePathName();
		                    body.setLocalUrl(new File(file , md5+".amr").getAbsolutePath());
		                }
		                else if(msg.getType() == ECMessage.Type.IMAGE){
		                		ECImageMessageBody img = (ECImageMessageBody)body;
		                		hasthumbnail = !TextUtils.isEmpty(img.getThumbnailFileUrl());
                                md5 = String.valueOf(DemoUtils.md5(hasthumbnail?img.getThumbnailFileUrl():img.getRemoteUrl()));
                                File file = FileAccessor.getImagePathName();
                                img.setLocalUrl(new File(file , md5+"."+fileEx).getAbsolutePath());
                        }else{
                                md5 = String.valueOf(DemoUtils.md5(String.valueOf(System.currentTimeMillis())));
                                File file = FileAccessor.getFilePathName();
                                body.setLocalUrl(new File(file , md5+"."+fileEx).getAbsolutePath());
                        }
                        // The entry is registered before the download starts, so the completion
                        // callback can find it by message id. showNotice takes isNotify, and
                        // thumbnail records which download kind is retried.
                        if(syncMessage != null){
                                syncMessage.put(msg.getMsgId(), new SyncMsgEntry(isNotify,hasthumbnail,msg));
                        }
                        if(mChatManager != null){
                                if(hasthumbnail){
                                    mChatManager.downloadThumbnailMessage(msg, this);
                                }
                            else{
                                    mChatManager.downloadMediaMessage(msg,this);
                                }
                        }
			
		              // A missing file name is taken from the remote URL.
		              if(TextUtils.isEmpty(body.getFileName()) && !TextUtils.isEmpty(body.getRemoteUrl())){
                            body.setFileName(FileAccessor.getFileName(body.getRemoteUrl()));
                    }
		              // If storing fails here, the message is not pushed or notified. When the
		              // remote URL is empty, only a log line is written and the method goes on to
		              // the shared insert below.
		              if (IMessageSqlManager.insertIMessage(msg, msg.getDirection().ordinal()) < 0) {
							return;
					}
			}else{
				LogUtil.e(TAG, "ECMessage fileUrl: null");
			}
		}else{
					// 判断是否是问诊消息
					String usermsg = msg.getUserData();
					//判断是否为待处理的消息
					UserDataMsg userDataMsg = JSONParsing.jsonToUserDataMsg(usermsg);

					// For form number 300 the text body is itself JSON. Its msgId is parsed as an
					// int and reported to the server; a non-numeric id throws
					// NumberFormatException.
					if(userDataMsg != null && "300".equals(userDataMsg.getFormNum())) {
						ECTextMessageBody userText = (ECTextMessageBody) msg.getBody();
						String message = userText.getMessage();
						XiaoYiMessageBeanModify xiaoYiMessageBeanModify = JSONParsing.parsingJson2(message);
						HttpHandler httpHandler = new HttpHandler();
						APIService.getInstance().getPhysicianassistedArrive(context,Integer.parseInt(xiaoYiMessageBeanModify.getMsgId()),httpHandler);
					}
		}

			// Push and notification happen only when the insert returns a positive row. Non-text
			// messages need only that; text messages also need one of the following: no body, the
			// friend-request phrase, a positive second insert, or non-empty user data.
			if(IMessageSqlManager.insertIMessage(msg,msg.getDirection().ordinal()) > 0
					&& (msg.getType() != ECMessage.Type.TXT
					|| msg.getBody() == null
					|| ((ECTextMessageBody) msg.getBody()).getMessage().contains("请求添加你为好友")
					|| IMessageSqlManager.insertIMessage(msg,msg.getDirection().ordinal()) > 0
					|| !StringUtils.isEmpty(msg.getUserData()))) {

				if(mOnMessageReportCallback != null){
					List<ECMessage> list = new ArrayList<ECMessage>();
					list.add(msg);
					mOnMessageReportCallback.onPushMessage(getVoipAccount(msg.getSessionId()), list);
				}

				if(isNotify){
					showNotification(msg);
				}
			}
	}

	/**
	 * Starts a download for a message from history. The entry never notifies, and isNotify is used
	 * both as the entry's thumbnail flag and to choose a thumbnail download over a full media
	 * download.
	 */
	public void downloadHoMsg(ECMessage m,boolean isNotify){
		if(syncMessage != null){
			syncMessage.put(m.getMsgId(), new SyncMsgEntry(false,isNotify,m));
		}
		if(mChatManager != null){
			if(isNotify){
				mChatManager.downloadThumbnailMessage(m, this);
			}
			else{
				mChatManager.downloadMediaMessage(m,this);
			}

		}
	}

	/**
	 * Entry point for live messages, desk messages and each offline message. It rewrites the
	 * sender, session and body from the JSON user data and updates the group, contact and order
	 * tables before handing off to postReceiveMessage.
	 */
	@Override
	public void OnReceivedMessage(ECMessage msg) {
		if(msg == null){
			return;
		}

		String userData = msg.getUserData();
		LogUtil.e("OnReceivedMessage","OnReceivedMessage");

		// The user data "up" only triggers an update check when the network is available; the
		// message itself is never stored.
		if("up".equals(userData)) {
			if (NetWorkUtils.checkNetWork(false)) {
				UpdateUtil.getInstance().checkUpdate(MyApp.getInstance(), false, false, false);
			}
			return;
		}

		// Messages whose user data contains "^" fall outside this block and are dropped without
		// being stored.
		if(StringUtils.isEmpty(userData) || !userData.contains("^")) {
			String orderID = null;
			UserDataMsg userDataMsg = null;
			String formNum = null;
			String strMsg = "";
			if (!StringUtils.isEmpty(userData)) {
				userDataMsg = JSONParsing.jsonToUserDataMsg(userData);
				// User data that is present but cannot be parsed drops the message.
				if (userDataMsg == null) {
					return;
				}
				formNum = userDataMsg.getFormNum();
				if(!StringUtils.isEmpty(formNum)) {
					// Each of these form numbers sends its own global broadcast; the message still
					// goes on to be stored.
					if(formNum.equals("201")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docConfirm");
						MyApp.getInstance().sendBroadcast(intent);
					}else if(formNum.equals("203")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docConfirmGroup");
						MyApp.getInstance().sendBroadcast(intent);
					}else if(formNum.equals("206")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docAddbuddy");
						MyApp.getInstance().sendBroadcast(intent);
					}else if(formNum.equals("207")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docAddbuddyToGroup");
						MyApp.getInstance().sendBroadcast(intent);
					}else if(formNum.equals("208")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docDelectPc");
						MyApp.getInstance().sendBroadcast(intent);
					}else if(formNum.equals("209")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docDelectPcFromGroup");
						MyApp.getInstance().sendBroadcast(intent);
					}else if(formNum.equals("211")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docExitGroup");
						MyApp.getInstance().sendBroadcast(intent);
						// Form 211 stops after its broadcast, so it is never stored. Form 212
						// sends the same action but continues.
						return;
					}else if(formNum.equals("212")){
						Intent intent = new Intent();
						intent.setAction("com.zenlevio.tumour.docExitGroup");
						MyApp.getInstance().sendBroadcast(intent);
					}
				}
			}
			if (msg.getType() == ECMessage.Type.TXT && msg.getBody() != null) {

				 strMsg = ((ECTextMessageBody)msg.getBody()).getMessage();

			}

			// The local named from holds the message's to field. A recipient containing "g" is
			// treated as a group.
			String from = msg.getTo();
			String to = msg.getForm();
			String session = msg.getSessionId();
			boolean isG = from.contains("g");
			// Braces are added only when the user data has neither an opening nor a closing brace.
			// Afterwards the local value is used only for its empty check.
			if(!StringUtils.isEmpty(userData) && !userData.startsWith("{") && !userData.endsWith("}")){
				userData = "{" + userData + "}";
			}
			// For forms 140 to 142, the session moves to the group voip when one is given, and to
			// the user voip otherwise. In both cases the sender becomes the user voip.
			if (!StringUtils.isEmpty(formNum)
					&& (formNum.equals("140")
					|| formNum.equals("141")
					|| formNum.equals("142"))) {
				String groupVoip = userDataMsg.getVoip();
				String userVoip = userDataMsg.getUserVoip();

				if (!StringUtils.isEmpty(groupVoip)) {
					msg.setSessionId(groupVoip);
					msg.setFrom(userVoip);
				}else {
					msg.setSessionId(userVoip);
					msg.setFrom(userVoip);
				}
			}
			String doctorIsDeleteStatus = userDataMsg == null ? null : userDataMsg.getStatus();

			if (!StringUtils.isEmpty(formNum)) {
				// For these text forms, the session is the group recipient for group messages.
				// Otherwise it is the voip from the user data, falling back to the original
				// session. Any stored order for that recipient is deleted.
				if ( null != msg && msg.getType() == ECMessage.Type.TXT
						&& (formNum.equals("120")
						|| formNum.equals("111")
						|| formNum.equals("112")
						|| formNum.equals("113")
						|| formNum.equals("100")
						|| formNum.equals("110")
						|| formNum.equals("204")
						|| formNum.equals("201")
						|| formNum.equals("206"))) {

					String sessionId = null;
					if (isG) {
						sessionId = from;
					}else {
						sessionId = userDataMsg.getVoip();
						if (StringUtils.isEmpty(sessionId)) {
							sessionId = session;
						}
					}
					msg.setFrom(sessionId);
					msg.setSessionId(sessionId);
					OrderSqlManager.delOrder (getVoipRemoveKey(sessionId));
					ECTextMessageBody msgbody;
					// Form 100 keeps its text only when it is exactly the close phrase; any other
					// text is replaced with a fixed completion notice.
					if (formNum.equals("100")) {

						if (StringUtils.isEquals(strMsg, "本次对话已关闭")) {
							msgbody = new ECTextMessageBody(strMsg);
						}else {
							msgbody = new ECTextMessageBody("本次咨询已完成，医生已关闭该问题");
						}

					}else {
						 msgbody = new ECTextMessageBody(strMsg);
					}
					msg.setBody(msgbody);
				}
			}
			//判断一下收到的消息所在的群是否存在
			if(userDataMsg != null && !ChattingListAdapter.getFormNum(formNum) && (!StringUtils.isEmpty(userDataMsg.getVoip()) ||  from.startsWith("g"))){
				//说明是一条新的群消息
				if(StringUtils.isEmpty(userDataMsg.getGroupName()) && StringUtils.isEmpty(userDataMsg.getGroupIdSer())){
					//表示是旧群,将旧群的id替换为新的groupId
					GroupsBean groupsBean = DoctorWorkgroupsSqlManager.getNewRLGroupByOldRLGroup(from);
					// The message names neither a group name nor a server group id, so the old
					// group id is swapped for the one stored for it. A lookup that returns null
					// throws here.
					msg.setTo(groupsBean.getGroupId());
					msg.setSessionId(groupsBean.getGroupId());
				}else{
					//表示是新群,需要添加到数据中
					GroupsBean newGroupBean = new GroupsBean();
					// A group named in the user data is stored with both flags set to "0", keyed
					// by the recipient id. Optional fields are copied only when present.
					newGroupBean.setPatientsid(UserManager.getInstance().getSaveID());
					newGroupBean.setDeleteFlag("0");
					newGroupBean.setIsChattingGroup("0");
					newGroupBean.setGroupId(from);

					if(!StringUtils.isEmpty(userDataMsg.getGroupIdSer())) {
						newGroupBean.setGroupIdSer(userDataMsg.getGroupIdSer());
					}
					if(!StringUtils.isEmpty(userDataMsg.getGroupName())) {
						newGroupBean.setName(userDataMsg.getGroupName());
					}
					if(!StringUtils.isEmpty(userDataMsg.getGroupsChatId())) {
						newGroupBean.setGroupsChatId(userDataMsg.getGroupsChatId());
					}
					DoctorWorkgroupsSqlManager.insertGroup(newGroupBean);
				}
			}

			// Senders of type dc or pa are saved as contacts. The contact is tied to the saved
			// user id for form 60 or for the sender name 小一.
			if (!StringUtils.isEmpty(userData) && ("dc".equals(userDataMsg.getUserType())
					|| "pa".equals(userDataMsg.getUserType()))) {
				//用户类型是否为医生或者患者
				ECContacts contact = new ECContacts(userDataMsg.getUserVoip());

				contact.setNickname(userDataMsg.getUserName());
				contact.setPhone(userDataMsg.getUserPhone());
				contact.setHeadurl(userDataMsg.getUserHeadImage());
				if (userDataMsg.getFormNum().equals("60") || userDataMsg.getUserName().equals("小一")){
					contact.setUserId(UserManager.getInstance().getSaveID());
				}

				DoctorContactSqlManager.insertContact(contact);
				orderID = userDataMsg.getUnlockOrderId();
				// The order state comes from the stored order for the session. If none is stored
				// (-1), a status other than "0" or "3" is used instead. For example, status "2"
				// gives state 2, while "3" leaves -1.
				int queryState = -1;
				if(!StringUtils.isEmpty(orderID)) {
					String sessionId = null;
					if (isG) {
						sessionId = from;
					}else {
						sessionId = userDataMsg.getVoip();
						if (StringUtils.isEmpty(sessionId)) {
							sessionId = session;
						}
					}
					queryState = OrderSqlManager.queryStateByrecipients(getVoipRemoveKey(sessionId));
					if (queryState == -1 &&!StringUtils.isEmpty(doctorIsDeleteStatus) && !StringUtils.isEquals(doctorIsDeleteStatus,"0") && !StringUtils.isEquals(doctorIsDeleteStatus,"3")) {
						queryState = Integer.valueOf(doctorIsDeleteStatus);
					}
					OrderBean orderBean = new OrderBean();
					orderBean.setRecipients(getVoipRemoveKey(sessionId));
					orderBean.setOrderId(orderID);
					orderBean.setUserId(UserManager.getInstance().getSaveID());


					orderBean.setOrderState(queryState);
					OrderSqlManager.insertOrder(orderBean);
				}
		 	}
			// Every message that gets this far is stored with notification allowed.
			postReceiveMessage(msg,true);
		}
	}

	/**
	 * Applies the stripping in getVoipAccount to its result a second time, so up to two segments
	 * before a "#" are removed when the marker still appears. A null voip is returned unchanged.
	 */
	private String getVoipRemoveKey(String voip){
		String key = getVoipAccount(voip);
		if (!StringUtils.isEmpty(voip) && key.contains("YOUR_APP_ID_1")) {
			return key.substring(key.indexOf("#")+1, key.length());
		}
		return key;

	}

	/**
	 * When the id contains YOUR_APP_ID_1, everything up to and including the first "#" is cut off.
	 * If there is no "#", indexOf gives -1 and the whole string is returned.
	 */
	public static String getVoipAccount(String sessionId) {
		if (!StringUtils.isEmpty(sessionId) && sessionId.contains("YOUR_APP_ID_1")) {
			return sessionId.substring(sessionId.indexOf("#")+1, sessionId.length());
		}
		return sessionId;
	}

	/**
	 * Notifies only when the message's session is not the chat currently open. Any existing
	 * notification is cancelled first, even if no new notification is shown afterwards.
	 */
	private static void showNotification(ECMessage msg){
		if(checkNeedNotification(getVoipAccount(msg.getSessionId()))){
			ECNotificationManager.getInstance().forceCancelNotification();
			String strMsg = "";
			if (msg.getType() == ECMessage.Type.TXT && msg.getBody() != null) {

				strMsg = ((ECTextMessageBody)msg.getBody()).getMessage();

			}
			// Without user data nothing is shown. The text body is the default text, and the form
			// numbers below replace it with a fixed category label.
			String userData = msg.getUserData();
			if(StringUtils.isEmpty(userData)){
				return ;
			}
			UserDataMsg userDataMsg = JSONParsing.jsonToUserDataMsg(userData);
			String formNum = userDataMsg.getFormNum();
			if (!StringUtils.isEmpty(formNum)) {
				if (formNum.equals("20") || formNum.equals("10")) {
					strMsg = "表单消息";
				} else if (formNum.equals("60")) {
					strMsg = "住院安排";
				}else if(formNum.equals("50") || formNum.equals("141")){
					strMsg = "文章分享";
				}else if(formNum.equals("142") || formNum.equals("143")){
					strMsg = "调查表";
				}else if(formNum.equals("40") || formNum.equals("300")){
					strMsg = "图文消息";
				}
			}
			// Only doctor senders that have a stored contact get a notification and the
			// unread-count broadcast.
			if ("dc".equals(userDataMsg.getUserType())) {
				ECContacts contacts = DoctorContactSqlManager.getContact(getVoipAccount(msg.getForm()));
				if (contacts !=null) {
					ECNotificationManager.getInstance().showCustomNewMessageNotification( CCPAppManager.getContext(), strMsg,contacts.getNickname(), msg.getType().ordinal());
					//发送广播更改APP空间下的未读消息
					Intent intent = new Intent();
					intent.setAction("com.tumor.unRead");
					MyApp.getInstance().sendBroadcast(intent);
				}
			}

		}
	}

	/**
	 * Compares the session with the contact id saved for the open chat screen. A match means that
	 * chat is on screen, so no notification is needed.
	 */
	private static boolean checkNeedNotification(String from){
		boolean flag = false;
		String s = ECPreferences.getSharedPreferences()
				.getString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(),
						(String) ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getDefaultValue());
		flag = !from.equals(s);
		return flag;
	}
	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg) {
		if(msg == null){
			return;
		}
		// Group notices are handled elsewhere; here only a change is signalled for the system
		// group session when a notice is pushed.
		GroupNoticeHelper.handleGroupNoticeMessage(msg,new GroupNoticeHelper.OnPushGroupNoticeMessageListener() {
			@Override
			public void onPushGroupNoticeMessage(NoticeSystemMessage noticeSystemMessage) {
				IMessageSqlManager.notifyMsgChanged("ec_group@yuntongxun.com");
			}
		});
	}

	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage msg) {
		if(msg == null){
			return;
		}
		// Any code other than 200 counts as a failure. The entry is taken out of the map before
		// retryDownload, which puts it back only if it tries again.
		if(error.errorCode != 200){
			SyncMsgEntry entry = syncMessage.remove(msg.getMsgId());
			if(entry!=null){
				LogUtil.d(TAG,"[onDownloadMessageComplete] download fail , retry ："+ entry.retryCount);
				retryDownload(entry);
			}
			return ;
		}
		if(msg != null){
			LogUtil.d(TAG,"[onDownloadMessageComplete] msgId："+msg.getMsgId());
			postDowloadMessageResult(msg);
		}
	}
	/**
	 * Finishes a successful download: it fills in the voice duration or the image record, updates
	 * the stored row, reports the message, and clears its pending entry.
	 */
	private synchronized void postDowloadMessageResult(ECMessage msg){
		if(msg == null){
			return;
		}

		String userData = msg.getUserData();
		UserDataMsg userDataMsg = JSONParsing.jsonToUserDataMsg(userData);

		if(msg.getType() == ECMessage.Type.VOICE){
			ECVoiceMessageBody voice = (ECVoiceMessageBody)msg.getBody();
			long duration = DemoUtils.calculateVoiceTime(voice.getLocalUrl());
			voice.setDuration(duration);
		}else if(msg.getType() == ECMessage.Type.IMAGE){
			String UserType = userDataMsg == null ? "" : userDataMsg.getUserType();
			// The thumbnail record is built from the message and stored. Its bitmap bounds feed
			// the user data, which gains a UserType prefix only for dc and pa.
			final ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getThumbImgInfo(msg);
			ImgInfoSqlManager.getInstance().insertImageInfo(imgInfo);
			BitmapFactory.Options opt = DemoUtils.getBitmapOptions(new File(
					FileAccessor.getImagePathName(), imgInfo.getThumbImgPath())
					.getAbsolutePath());
			// 设置Userdata为用户类型、缩略图的宽、高和消息ID
			if("dc".equals(UserType)) {
				msg.setUserData("UserType=dc,outWidth://" + opt.outWidth + ","
						+ "outHeight://" + opt.outHeight + ",THUMBNAIL://"+msg.getMsgId());
			}else if("pa".equals(UserType)) {
				msg.setUserData("UserType=pa,outWidth://" + opt.outWidth + ","
						+ "outHeight://" + opt.outHeight + ",THUMBNAIL://"+msg.getMsgId());
			}
		}
		// Nothing is reported when the update touches no row, and the pending entry then stays in
		// the map.
		if(IMessageSqlManager.updateIMessageDownload(msg) > 0){
			if(mOnMessageReportCallback != null){
				mOnMessageReportCallback.onMessageReport(null, msg);
			}

			boolean showNotice = true;
			// With no pending entry, showNotice stays true, so downloads not started here still
			// notify. Entries from downloadHoMsg never notify.
			SyncMsgEntry entry = syncMessage.remove(msg.getMsgId());
			if(entry!=null){
				showNotice = entry.showNotice;
				if(mOnMessageReportCallback != null && entry.msg != null){
					List<ECMessage> list = new ArrayList<ECMessage>();
					list.add(entry.msg);
					mOnMessageReportCallback.onPushMessage(getVoipAccount(entry.msg.getSessionId()), list);
				}
			}

			if(showNotice){
				showNotification(msg);
			}
			
		}
	}
	
	/**
	 * retryCount starts at 1 and the limit is 3, so a failing message is downloaded three times in
	 * all: the first try plus two retries at counts 2 and 3. After the third failure it is
	 * dropped.
	 */
	private void retryDownload(SyncMsgEntry entry){
		if(entry != null&& entry.msg != null){
			if(!entry.isRetryLimit()){
				entry.increase();
				if(mChatManager != null){
					if(entry.thumbnail){
						mChatManager.downloadThumbnailMessage(entry.msg, this);
					}
					else{
						mChatManager.downloadMediaMessage(entry.msg,this);
					}
				}

				// The entry is put back after the download starts, so the next completion can find
				// it again.
				syncMessage.put(entry.msg.getMsgId(),entry);
			}
		}
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2) {

	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	@Override
	public void onOfflineMessageCount(int count) {
		// Read only when the offline batch completes.
		mHistoryMsgCount = count;
	}

	@Override
	public void onReceiveDeskMessage(ECMessage arg0) {
		OnReceivedMessage(arg0);
	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify arg0) {

	}


	@Override
	public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		// Marks that this offline batch held messages. Each message goes through the normal
		// receive path, and the last one is kept for the completion notification.
		if(msgs != null && !msgs.isEmpty() && !isFirstSync){
			isFirstSync = true;
		}
		for(ECMessage m : msgs){
			mOfflineMsg = m;
			OnReceivedMessage(m);
		}
	}


	@Override
	public void onReceiveOfflineMessageCompletion() {
		// Runs only if at least one offline message came in since the last completion.
		if(mOfflineMsg != null){
			ECMessage lastECMessage = mOfflineMsg;
			Intent intent = null;
			if(lastECMessage != null){
				try{
					// One notification, for the last message, and only when the SDK reported a
					// positive count and the batch held messages. Any exception is printed and the
					// broadcast still goes out.
					if(mHistoryMsgCount > 0){
						if(isFirstSync ){
							showNotification(lastECMessage);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// State is reset before the sync broadcast, so the next offline batch starts clean.
			isFirstSync = false;
			intent = new Intent(INTENT_ACTION_SYNC_MESSAGE);
			CCPAppManager.getContext().sendBroadcast(intent);
			mOfflineMsg = null;
		}
	}

	@Override
	public void onServicePersonVersion(int version) {
		mServicePersonVersion = version;
	}


	@Override
	public void onSoftVersion(String version, int updateMode) {

	}

	/**
	 * Drops all pending downloads and the SDK references, then clears the singleton. Callers must
	 * get a new instance through getInstance afterwards.
	 */
	public void destroy(){
		if(syncMessage != null){
			syncMessage.clear();
		}
		mListener = null;
		mChatManager = null;

		isFirstSync = false;

		sInstance = null;
	}

	/**
	 * Tracks one pending download: whether to notify when it finishes, which download kind to
	 * repeat, and how many attempts have been made.
	 */
	private class SyncMsgEntry{

		private boolean showNotice = false;
		private boolean thumbnail = false;
		private int retryCount = 1;
		ECMessage msg;
		public SyncMsgEntry(boolean showNotice,boolean thumbnail,ECMessage msg){
			this.showNotice = showNotice;
			this.msg = msg;
			this.thumbnail = thumbnail;
		}
		private void increase(){
			retryCount ++;
		}
		public boolean isRetryLimit(){
			return retryCount >= 3;
		}
	}
}
