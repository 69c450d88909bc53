/*
 * Renders received system description rows in the chat list, choosing among several layouts held
 * by one DescriptionViewHolder. buildChatView inflates a ChattingItemContainer only when no
 * recycled view is supplied and stores the holder in the view's tag, and buildChattingData later
 * receives that holder back as baseHolder. buildChattingData reads the message's user data,
 * branches on its formNum string, toggles which sub-views of the holder are visible, fills them
 * from the message text (usually parsed by JSONParsing), and attaches click listeners that start
 * other activities. Every bind that gets past the null check ends by handing the message state to
 * BaseChattingRow, using the adapter listener taken from the hosting ChattingActivity.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.example.camerademo.modify.GraphicMessageActivity;
import com.example.camerademo.modify.TextBean;
import com.example.camerademo.modify.XiaoYiMessageBean;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleActivity;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.MsgsFormNumCheckUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.UserDataMsg;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.FeedbackDiscomfortActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.FeedbackPainActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.BaseHolder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.DescriptionViewHolder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.XiaoYiMessageBeanModify;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.view.ChattingItemContainer;
import com.zenlevio.tumour.personalcenter.questionnaire.activity.QuestionnaireActivity;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.video.VideoPlayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统描述行
 */
public class DescriptionRxRow extends BaseChattingRow {

	/**
	 * The row type goes to BaseChattingRow and comes back as mRowType, which buildChatView uses to
	 * build each new holder.
	 */
	public DescriptionRxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View convertView) {
		// A non-null convertView is a recycled row that already carries its holder in the tag, so
		// it is returned untouched and re-filled later by buildChattingData.
		if (convertView == null) {
			ChattingItemContainer container = new ChattingItemContainer(layoutInflater, R.layout.chatting_item_from);
			DescriptionViewHolder holder = new DescriptionViewHolder(mRowType);
			convertView = container;
			// The tag holds what initBaseHolder returns, and that object is what the caller later
			// passes back to buildChattingData as baseHolder.
			convertView.setTag(holder.initBaseHolder(container, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(final Context context,BaseHolder baseHolder, ECMessage detail, int position, boolean isLastMessage) {
		// The cast depends on baseHolder coming from this row's buildChatView. A null message
		// returns before the state handling at the end of the method.
		DescriptionViewHolder holder = (DescriptionViewHolder) baseHolder;
		if (detail == null) {
			return;
		}
		
		// The body is cast as a text body, and a null body yields an empty note, so the branches
		// below always get a non-null string.
		ECTextMessageBody message = (ECTextMessageBody) detail.getBody();
		String note = message == null ? "" : message.getMessage();
		String userData = detail.getUserData();
		
		// When user data is empty no branch runs, and the recycled sub-views keep whatever
		// visibility and text an earlier bind gave them.
		if (!StringUtils.isEmpty(userData)) {
			// 判断自定义信息，填充到formnum中
			UserDataMsg userDataMsg = JSONParsing.jsonToUserDataMsg(userData);
			// Each formNum is compared as "x".equals(formNum), so a null formNum matches no
			// constant and ends up in the final else branch.
			String formNum = userDataMsg.getFormNum();
			String isPatients = userDataMsg.getUserType();
			
			// 反馈不适
			if ("10".equals(formNum)) {
				// The form entry card (getLinearLayout) is shown with a fixed label, and the other
				// content views are hidden so that recycled content from another branch does not
				// show through.
				holder.getTextView().setText("反馈不适");
				// 设置反馈不适 视图显示
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getXYMessage().setVisibility(View.GONE);
				holder.getPatiDocText().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				// 设置教育文章不显示
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getChattingAvatar().setVisibility(View.VISIBLE);
				holder.getChattingUser().setVisibility(View.VISIBLE);
				//设置点击 进入 反馈不适
				holder.getLinearLayout().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FeedbackDiscomfortActivity.class);
						context.startActivity(intent);
					}
				});
				
			// 反馈疼痛
			} else if ("20".equals(formNum)) {
				holder.getTextView().setText("反馈疼痛");
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getXYMessage().setVisibility(View.GONE);
				holder.getPatiDocText().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getChattingAvatar().setVisibility(View.VISIBLE);
				holder.getChattingUser().setVisibility(View.VISIBLE);
				//设置点击 进入 反馈疼痛
				holder.getLinearLayout().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FeedbackPainActivity.class);
						context.startActivity(intent);
					}
				});
				
			// 普通图文消息
			} else if ("40".equals(formNum)) {
				// The note is parsed as JSON into the graphic-message bean. Summary and time are
				// written only when non-empty, and otherwise the view keeps its current text.
				final XiaoYiMessageBean xiaoyibean = JSONParsing.parsingJson(note);
				//隐藏掉mask层
				holder.getChattingAvatarMask().setVisibility(View.GONE);
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getXYMessage().setVisibility(View.VISIBLE);
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				
				String content = xiaoyibean.getSummary();
				if (!StringUtils.isEmpty(content)) {
					holder.getGraphicMsgContent().setText(content);
				}
				String time = xiaoyibean.getMessageTime();
				if (!StringUtils.isEmpty(time)) {
					holder.getGraphicMsgData().setText(time);
				}
				LinearLayout parentlayout = holder.getParentlayout();
				// The parent layout is reset to full width and wrap-content height, so the graphic
				// card spans the row whatever layout params it had before.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parentlayout.setLayoutParams(layoutParams);
				// The image path is joined to the APIService.IMAGE base by UrlUtil.processUrl
				// before ImageLoader loads it with the shared opList options.
				String imageurl = UrlUtil.processUrl(APIService.IMAGE, xiaoyibean.getImage());
				ImageLoader.getInstance().displayImage(imageurl,holder.getGraphicMsgPic(), ImageLoaderConfig.opList);
				String title = xiaoyibean.getTitle();
				holder.getGraphicMsgTitle().setText(title);
				
				holder.getXYMessage().setOnClickListener(new OnClickListener() {@Override
					public void onClick(View v) {
						// Only typeDetails is passed, under the key "xiaoyiurl". The "300" branch
						// sends more extras.
						Intent intent = new Intent(context, GraphicMessageActivity.class);
						intent.putExtra("xiaoyiurl", xiaoyibean.getTypeDetails());
						context.startActivity(intent);
					}
				});
			// 图文消息，点击时上报消息id
			} else if ("300".equals(formNum)) {
				// The display matches the "40" branch but uses parsingJson2, whose bean also
				// carries a message id that is reported on click.
				final XiaoYiMessageBeanModify xiaoyibeancopy = JSONParsing.parsingJson2(note);
				//隐藏掉mask层
				holder.getChattingAvatarMask().setVisibility(View.GONE);
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getXYMessage().setVisibility(View.VISIBLE);
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				
				String content = xiaoyibeancopy.getSummary();
				if (!StringUtils.isEmpty(content)) {
					holder.getGraphicMsgContent().setText(content);
				}
				String time = xiaoyibeancopy.getMessageTime();
				if (!StringUtils.isEmpty(time)) {
					holder.getGraphicMsgData().setText(time);
				}
				LinearLayout parentlayout = holder.getParentlayout();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parentlayout.setLayoutParams(layoutParams);
				String imageurl = UrlUtil.processUrl(APIService.IMAGE, xiaoyibeancopy.getImage());
				ImageLoader.getInstance().displayImage(imageurl,holder.getGraphicMsgPic(), ImageLoaderConfig.opList);
				String title = xiaoyibeancopy.getTitle();
				holder.getGraphicMsgTitle().setText(title);
				
				holder.getXYMessage().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//上传消息id给后台
						APIService.getInstance().getPhysicianassisted(context,Integer.parseInt(xiaoyibeancopy.getMsgId()), new HttpHandler());
						Intent intent = new Intent(context, GraphicMessageActivity.class);
						intent.putExtra("xiaoyiurl", xiaoyibeancopy.getTypeDetails());
						intent.putExtra("title", xiaoyibeancopy.getTitle());
						intent.putExtra("image", xiaoyibeancopy.getImage());
						intent.putExtra("summary", xiaoyibeancopy.getSummary());
						intent.putExtra("typeDetails", xiaoyibeancopy.getTypeDetails());
						context.startActivity(intent);
					}
				});
			} else if ("301".equals(formNum)) {
				// The avatar mask and description view are first hidden with the rest and then set
				// visible again below, so their final state is visible and they show the TextBean
				// content.
				TextBean textBean = JSONParsing.parsingJsontext(note);
				holder.getLinearLayout().setVisibility(View.GONE);
				//隐藏掉mask层
				holder.getChattingAvatarMask().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getXYMessage().setVisibility(View.GONE);
				
				holder.getChattingUser().setVisibility(View.VISIBLE);
				holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.VISIBLE);
				holder.getDescTextView().setText(textBean.getContent());
			} else if ("0".equals(formNum)) {
				holder.getLinearLayout().setVisibility(View.GONE);
				//隐藏掉mask层
				holder.getChattingAvatarMask().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getXYMessage().setVisibility(View.GONE);
				
				holder.getChattingUser().setVisibility(View.VISIBLE);
				holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.VISIBLE);
				holder.getDescTextView().setText(note);
			} else if ("207".equals(formNum)) {
				holder.getLinearLayout().setVisibility(View.GONE);
				
				//隐藏掉mask层
				holder.getChattingAvatarMask().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getXYMessage().setVisibility(View.GONE);
				
				holder.getChattingUser().setVisibility(View.VISIBLE);
				holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.VISIBLE);
				holder.getDescTextView().setText(note);
			} else if ("50".equals(formNum)||"141".equals(formNum)) {
				// Formats "50" and "141" treat the note as article JSON and show only its title in
				// the education layout. The ArticleInfo is read again when the click happens.
				ArticleInfo articleInfo = JSONParsing.jsonToArticleInfo(note);
				// 文字视图隐藏掉
				holder.getDescTextView().setVisibility(View.GONE);
				// 设置教育文章显示
				holder.getPatientEducationLayout().setVisibility(View.VISIBLE);
				holder.getPatientEducationText().setText(articleInfo.getTitle());
				// 显示头像
				holder.getChattingAvatar().setVisibility(View.VISIBLE);
				// 显示ChattingUser
				holder.getChattingUser().setVisibility(View.VISIBLE);
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getXYMessage().setVisibility(View.GONE);
				
				//设置点击 进入 教育文章
				holder.getPatientEducationLayout().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String article_id = articleInfo.getArticleId();
						Intent intent;
						
						// Type "2" opens the video player with the whole ArticleInfo and sharing
						// off. Any other type, null included, opens ArticleActivity with just the
						// article id.
						if("2".equals(articleInfo.getType())){// 视频文章
							intent = new Intent(context, VideoPlayActivity.class);
							intent.putExtra("article_id", article_id);
							intent.putExtra("article", articleInfo);
							intent.putExtra("needShare", false);
						} else {// 图文
							intent = new Intent(context, ArticleActivity.class);
							intent.putExtra("article_id", article_id);
						}
						
						context.startActivity(intent);
					}
				});
			// 调查表
			} else if ("142".equals(formNum)|| "143".equals(formNum)) {
				// 设置Text为 调查表
				holder.getTextView().setText("调查表");
				// 设置调查表 视图显示
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getXYMessage().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatiDocText().setVisibility(View.VISIBLE);
				// 设置教育文章不显示
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getChattingAvatar().setVisibility(View.VISIBLE);
				holder.getChattingUser().setVisibility(View.VISIBLE);
				// The label reads filled or not filled depending on BaseChattingRow.isPatient,
				// given the user type from the user data and the message.
				if (BaseChattingRow.isPatient(isPatients, detail)) {
					holder.getViewFeedbackText().setText("已填写");
				} else {
					holder.getViewFeedbackText().setText("未填写");
				}
				//点击进入调查表页面
				holder.getLinearLayout().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						// 获取调查表信息，跳转到指定页面
						String surveyId = "";
						String replyId  = "";
						String surveyStatus = "";
						try {
							JSONObject json = new JSONObject(note).optJSONObject("examine");
							if (null != json) {
								surveyId = json.optString("fn");
								replyId  = json.optString("replyId");
								surveyStatus = json.optString("fi");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty surveyId starts nothing, so a note without "examine" or
						// "examine.fn" makes the click do nothing.
						if(!StringUtils.isEmpty(surveyId)) {
							Intent intent = new Intent(context, QuestionnaireActivity.class);
							intent.putExtra("isChatInto", true);
							intent.putExtra("surveyId", surveyId);
							intent.putExtra("replyId", replyId);
							intent.putExtra("surveyStatus", surveyStatus);
							context.startActivity(intent);
						}
					}
				});
			} else {
				// In the fallback, the last message in the list hides its text, user and avatar.
				// Any other message shows either its note or an upgrade prompt.
				if (isLastMessage) {
					holder.getDescTextView().setVisibility(View.GONE);
					holder.getChattingUser().setVisibility(View.GONE);
					holder.getDescTextView().setVisibility(View.GONE);
					holder.getChattingAvatar().setVisibility(View.GONE);
				} else {
					holder.getDescTextView().setVisibility(View.VISIBLE);
					// MsgsFormNumCheckUtils.checkFormNum decides whether the unmatched formNum may
					// still show its raw note, or gets the "unsupported message, please upgrade"
					// text instead.
					if (!MsgsFormNumCheckUtils.checkFormNum(formNum)) {
						holder.getDescTextView().setText("不支持的消息，请升级到最新版本查看");
					} else {
						holder.getDescTextView().setText(note);
					}
					// LinkMovementMethod makes any link spans in the description text respond to
					// taps.
					holder.getDescTextView().setMovementMethod(LinkMovementMethod.getInstance());
					holder.getChattingUser().setVisibility(View.VISIBLE);
					holder.getDescTextView().setVisibility(View.VISIBLE);
					holder.getChattingAvatar().setVisibility(View.VISIBLE);
				}
				// 设置反馈不适 视图隐藏
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getXYMessage().setVisibility(View.GONE);
				// 设置教育文章不显示
				holder.getPatientEducationLayout().setVisibility(View.GONE);
			}
		}
		
		// The cast requires the context to be a ChattingActivity. Any other context throws
		// ClassCastException here, after all the views are filled.
		ChattingActivity ui = (ChattingActivity) context;
		OnClickListener click = ui.getChattingAdapter().getOnClickListener();
		super.getMsgStateResId(position, baseHolder, detail, click);
	}

	@Override
	public int getChatViewType() {
		// The view type is the enum ordinal, so reordering ChattingRowType changes the number this
		// row reports.
		return ChattingRowType.DESCRIPTION_ROW_RECEIVED.ordinal();
	}

	public String jsonString;

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, ECMessage detail) {
		return false;
	}
}
