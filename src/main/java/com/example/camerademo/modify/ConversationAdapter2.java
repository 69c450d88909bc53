/*
 * Fills a conversation list from a database cursor, one row per chat session. notifyChange asks
 * ConversationSqlManager for a fresh cursor for the saved user ID and gives it to the base
 * adapter, and initCursor uses the same path. getItem turns each cursor row into a Conversation
 * and replaces the name of private groups with their members' contact names. getView then fills a
 * recycled row with the name, an unread badge and an avatar. Group sessions get a local image
 * picked by a flag, and others get the contact's head URL loaded through ImageLoader.
 * getConversationSnippet turns a stored message into short preview text by message type and by
 * which JSON shape its content matches.
 */
package com.example.camerademo.modify;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ConversationSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DraftOrderSqlManage;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.GroupMemberSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.CCPListAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.base.EmojiconTextView;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.DraftBoxBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackPainBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.XiaoYiMessageBeanModify;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.Conversation;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.GroupNoticeHelper;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;
import com.zenlevio.tumour.personalcenter.questionnaire.bean.QuestionnaireInfo;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;

public class ConversationAdapter2 extends CCPListAdapter<Conversation> {
	private OnListAdapterCallBackListener mCallBackListener;
	/**
	 * Read from the OneDPPadding dimension but not applied anywhere in this class; group avatars
	 * get their padding set to zero directly.
	 */
	int padding;
	/**
	 * Pixel height of the ys_head_96 drawable, used as both the width and the height of every
	 * row's avatar, so avatars stay square at the size of that image.
	 */
	private int avatarHeight;

	public ConversationAdapter2(Context ct, OnListAdapterCallBackListener listener) {
		super(ct, new Conversation());
		this.mCallBackListener = listener;
		padding = ct.getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
		// The bitmap is decoded only to measure its height and is recycled straight away, so no
		// bitmap is kept per adapter.
		Bitmap b1 = BitmapFactory.decodeResource(ct.getResources(), R.drawable.ys_head_96);
		avatarHeight = b1.getHeight();
		if (!b1.isRecycled()) {
			b1.recycle();
		}
	}

	@Override
	protected void initCursor() {
		this.notifyChange();
	}

	@Override
	protected Conversation getItem(Conversation item, Cursor c) {
		Conversation conversation = new Conversation();
		conversation.setCursor(c);
		if (conversation.getUsername() != null) {
			if (conversation.getUsername().endsWith("@priategroup.com")) {
				ArrayList<String> list = GroupMemberSqlManager.getGroupMemberID(conversation.getSessionId());
				if (list != null) {
					String[] contactid = list.toArray(new String[list.size()]);
					ArrayList<String> sessionNames = DoctorContactSqlManager.getContactName(contactid);
					String sessionName = DemoUtils.listToString(sessionNames, ",");
					conversation.setUsername(sessionName);
				}
			}
		}
		return conversation;
	}

	protected final CharSequence getConversationTime(Conversation conversation) {
		// The 3 selects one of DateUtil.getDateString's format modes, and the result is trimmed of
		// surrounding spaces.
		return DateUtil.getDateString(conversation.getDateTime(), 3).trim();
	}

	protected final CharSequence getConversationSnippet(Conversation conversation) {
		// The checks run in a fixed order and the first match wins: null gives an empty string,
		// then the system group session gives its notice text, then voice, file, image and video
		// each give a fixed label.
		if (conversation == null) {
			return "";
		}

		if ("ec_group@yuntongxun.com".equals(conversation.getSessionId())) {
			return GroupNoticeHelper.getNoticeContent(conversation.getContent());
		}

		// The stored message type is an int compared with the ordinal of ECMessage.Type, so it
		// depends on the SDK enum keeping its order.
		if (conversation.getMsgType() == ECMessage.Type.VOICE.ordinal()) {
			return mContext.getString(R.string.app_voice);
		} else if (conversation.getMsgType() == ECMessage.Type.FILE.ordinal()) {
			return mContext.getString(R.string.app_file);
		} else if (conversation.getMsgType() == ECMessage.Type.IMAGE.ordinal()) {
			return mContext.getString(R.string.app_pic);
		} else if (conversation.getMsgType() == ECMessage.Type.VIDEO.ordinal()) {
			return mContext.getString(R.string.app_video);
		} else {
			String cont = conversation.getContent();
			// jsonToArticleInfo
			ArticleInfo articleInfo = JSONParsing.jsonToArticleInfo(cont);
			XiaoYiMessageBeanModify beanModify = JSONParsing.parsingJson2(cont);
			TextBean textBean = JSONParsing.parsingJsontext(cont);
			XiaoYiMessageBean messageBean = JSONParsing.parsingJson(cont);
			HospitalArrangeBean arrangeBean = JSONParsing.jsonToHospitalArrange("{" + cont + "}");
			// 反馈表单
			FeedbackPainBean painBean = JSONParsing.jsonToFeedbacPainBean(cont);
			FeedbackDiscomfortBean discomfortBean = JSONParsing.jsonToFeedbackDiscomfortBean(cont);
			QuestionnaireInfo questionnaireInfo = JSONParsing.jsonToQuesBean(cont);
			// Priority after parsing: the modified bean with typeDetails gives its title, an
			// article ID gives the health-education label, a remind ID the hospital-arrangement
			// label, and a non-zero form number on either feedback form the form label. Content
			// equal to ChattingActivity.TAG gives the order-closed label, and a survey ID the
			// questionnaire label.
			if (beanModify != null && !StringUtils.isEmpty(beanModify.getTypeDetails())) {

				return beanModify.getTitle();
			} else if (articleInfo != null && !StringUtils.isEmpty(articleInfo.getArticleId())) {

				return "患教分享";
			} else if (arrangeBean != null && !StringUtils.isEmpty(arrangeBean.getRemindId())) {

				return "住院安排";
			} else if ((painBean != null && painBean.getFormNum() != 0)
					|| (discomfortBean != null && discomfortBean.getFormNum() != 0)) {
				return "表单消息";
			} else if (!StringUtils.isEmpty(cont)&&cont.equals(ChattingActivity.TAG)) {

				return "订单已关闭";
			} else if (!StringUtils.isEmpty(cont) && questionnaireInfo != null
					&& !StringUtils.isEmpty(questionnaireInfo.getSurveyId())) {

				return "调查表";

			} else {
				// Reached only if none of the earlier shapes matched: an older bean with
				// typeDetails shows its title, and a text bean with a msgId shows its content.
				// Otherwise the raw content is returned as it is.
				if (messageBean != null && !StringUtils.isEmpty(messageBean.getTypeDetails())) {

					return messageBean.getTitle();
				} else if (textBean != null && !StringUtils.isEmpty(textBean.getMsgId())) {
					return textBean.getContent();
				}

			}

			return conversation.getContent();

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder mViewHolder = null;
		// A convertView without a tag is inflated again rather than reused, so every row that is
		// reused is sure to carry a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			view = View.inflate(mContext, R.layout.conversation_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.user_avatar = (ImageView) view.findViewById(R.id.avatar_iv);
			mViewHolder.nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
			mViewHolder.tipcnt_tv = (TextView) view.findViewById(R.id.tipcnt_tv);
			mViewHolder.update_time_tv = (TextView) view.findViewById(R.id.update_time_tv);
			mViewHolder.last_msg_tv = (EmojiconTextView) view.findViewById(R.id.last_msg_tv);
			// The cast assumes the avatar sits in a FrameLayout in conversation_item; the layout
			// params are set to an avatarHeight square once, when the row is inflated.
			FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mViewHolder.user_avatar
					.getLayoutParams();
			lp.height = avatarHeight;
			lp.width = avatarHeight;
			mViewHolder.user_avatar.setLayoutParams(lp);
			view.setTag(mViewHolder);
		} else {
			view = convertView;
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		Conversation conversation = this.getItem(position);
		if (conversation != null) {
			mViewHolder.nickname_tv.setText(conversation.getUsername());
			// A draft is looked up per session and account, but the last-message line is set to
			// GONE in both branches.
			DraftBoxBean bean = DraftOrderSqlManage.queryDraft(conversation.getSessionId(),
					UserManager.getInstance().getVoipAccount());
			if (bean != null) {
				mViewHolder.last_msg_tv.setVisibility(View.GONE);
			} else {
				mViewHolder.last_msg_tv.setVisibility(View.GONE);
			}
			// The badge shows the count as text and is hidden at zero, so 0 hides it and 3 shows
			// "3".
			mViewHolder.tipcnt_tv.setText(conversation.getUnreadCount() + "");
			mViewHolder.tipcnt_tv.setVisibility((conversation.getUnreadCount() == 0) ? View.GONE : View.VISIBLE);
			// Session IDs starting with "g" are treated as groups. Any pending ImageLoader task on
			// this recycled ImageView is cancelled first, so a contact avatar still loading for an
			// earlier row cannot overwrite the group image.
			if (conversation.getSessionId().startsWith("g")) {
				ImageLoader.getInstance().cancelDisplayTask(mViewHolder.user_avatar);
				setGroupBg(mViewHolder.user_avatar, conversation.getHeadImgFlag());
				mViewHolder.user_avatar.setPadding(0, 0, 0, 0);
			} else {
				// Non-group rows look up the contact by session ID and build the avatar URL from
				// APIService.IMAGE and the contact's head URL.
				ECContacts contact = DoctorContactSqlManager.getContact(conversation.getSessionId());
				String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, contact.getHeadurl());
				ImageLoader.getInstance().displayImage(imageUrl, mViewHolder.user_avatar,
						ImageLoaderConfig.opDocttorHeadImg96);

			}

		}
		return view;
	}

	/**
	 * Flags 0 and 1 both show the gzz01 image, and 2 to 6 show the matching image. Any other value
	 * leaves the ImageView unchanged, so a recycled row keeps whatever it showed before.
	 */
	public void setGroupBg(ImageView imageView, int i) {
		switch (i) {
		///默认图
		case 0:
			imageView.setImageResource(R.drawable.list_middle_head_gzz01);
			break;
		///默认图
		case 1:
			imageView.setImageResource(R.drawable.list_middle_head_gzz01);
			break;
		case 2:
			imageView.setImageResource(R.drawable.list_middle_head_gzz02);
			break;
		case 3:
			imageView.setImageResource(R.drawable.list_middle_head_gzz03);
			break;
		case 4:
			imageView.setImageResource(R.drawable.list_middle_head_gzz04);
			break;
		case 5:
			imageView.setImageResource(R.drawable.list_middle_head_gzz05);
			break;
		case 6:
			imageView.setImageResource(R.drawable.list_middle_head_gzz06);
			break;

		default:
			break;
		}

	}

	@Override
	protected void notifyChange() {
		// The listener is called before the new cursor is loaded, so it runs while the adapter
		// still holds the old data.
		if (mCallBackListener != null)
			mCallBackListener.OnListAdapterCallBack();
		Cursor cursor = ConversationSqlManager.getConversationCursor2(UserManager.getInstance().getSaveID());

		this.setCursor(cursor);
		super.notifyDataSetChanged();
	}

	private static Drawable getChattingSnippentCompoundDrawables(Context context, Conversation record) {
		Drawable result = null;
		if (record.getSendStatus() == ECMessage.MessageStatus.FAILED.ordinal()) {
			result = DemoUtils.getDrawables(context, R.drawable.msg_state_failed);
		} else if (record.getSendStatus() == ECMessage.MessageStatus.SENDING.ordinal()) {
			result = DemoUtils.getDrawables(context, R.drawable.msg_state_sending);
		}
		return result;
	}

	/**
	 * Holds the views found at inflate time so that reused rows skip findViewById.
	 */
	private static class ViewHolder {
		private ImageView user_avatar;
		private TextView nickname_tv;
		private TextView tipcnt_tv;
		private EmojiconTextView last_msg_tv;
		private TextView update_time_tv;

	}
}
