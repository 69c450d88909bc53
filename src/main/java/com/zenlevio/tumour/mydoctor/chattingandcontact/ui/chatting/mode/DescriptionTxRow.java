/*
 * Draws a chat row for an outgoing message, showing the text body in a way chosen by the form
 * number in the message's user data. The form number selects a discomfort or pain feedback card,
 * an article or video link, a questionnaire card, or plain text with clickable links.
 * buildChatView reuses or creates the row view and tags it with a DescriptionViewHolder.
 * buildChattingData then fills that holder, switches which sub-layouts are visible, and attaches
 * click listeners that open the matching activity with data parsed from the message JSON. Last, it
 * passes the click listener of the ChattingActivity adapter to getMsgStateResId, so the context
 * must be a ChattingActivity.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleActivity;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.FeedbackDiscomfortActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.FeedbackPainActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackPainBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.BaseHolder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder.DescriptionViewHolder;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.view.ChattingItemContainer;
import com.zenlevio.tumour.personalcenter.questionnaire.activity.QuestionnaireActivity;
import com.zenlevio.tumour.video.VideoPlayActivity;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DescriptionTxRow extends BaseChattingRow{

		public String jsonString;

		public DescriptionTxRow(int type) {
			super(type);
		}

		@Override
		public View buildChatView(LayoutInflater inflater, View convertView) {

			// A recycled view is kept only if its tagged holder has this row's type. Otherwise a
			// new container is built from chatting_item_to and a new holder is tagged on it, so
			// the cast in buildChattingData always meets a DescriptionViewHolder.
			if (convertView == null
					|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
				// 不够再重新创建
				convertView = new ChattingItemContainer(inflater,R.layout.chatting_item_to);
				// 创建holder
				BaseHolder holderBase = new DescriptionViewHolder(mRowType)
						.initBaseHolder(convertView, false);
				convertView.setTag(holderBase);
			}
			return convertView;
		}

		@Override
		public void buildChattingData(final Context context, BaseHolder baseHolder,
									  ECMessage msg, int position, boolean showClose) {

			final DescriptionViewHolder holder = (DescriptionViewHolder) baseHolder;

			// A null message, or empty user data, returns before any visibility is set or
			// getMsgStateResId runs, so a reused view keeps what it last showed.
			if (msg == null) {
				return;
			}

			// 获取消息体
			ECTextMessageBody txtBody = (ECTextMessageBody) msg.getBody();
			final String textString = txtBody.getMessage();

			String userData = msg.getUserData();
			if (StringUtils.isEmpty(userData)){
				return;
			}
			// The form number in the user data JSON picks the branch: for example "10" gives the
			// discomfort card, "141" the article link and "143" the questionnaire card. Any other
			// value falls through to plain text.
			String formNum = JSONParsing.jsonToUserDataMsg(userData).getFormNum();

			if ("10".equals(formNum)){//报告不适
				 // The bean is parsed when the row is bound, and the listener captures it, so a
				 // click sends exactly the data shown at bind time.
				 final FeedbackDiscomfortBean discomfort = JSONParsing.
						 jsonToFeedbackDiscomfortBean(textString);
                holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getTextView().setText("反馈不适");
				holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FeedbackDiscomfortActivity.class);
						Bundle bundle = new Bundle();
						// The pain branch below uses these same bundle and extra keys, so both
						// feedback activities read their bean from identical keys.
						bundle.putSerializable("feedbackdiscomfortbundle", discomfort);
						intent.putExtra("feedbackdiscomfortintent", bundle);
						intent.putExtra("isOperate",true);
						context.startActivity(intent);
					}
				});
			}else if ("20".equals(formNum)){//报告疼痛
				final FeedbackPainBean feedbackPain = JSONParsing.jsonToFeedbacPainBean(textString);
				holder.getTextView().setText("反馈疼痛");
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FeedbackPainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("feedbackdiscomfortbundle", feedbackPain);
						intent.putExtra("feedbackdiscomfortintent", bundle);
						intent.putExtra("isOperate",true);
						context.startActivity(intent);
					}
				});
			}else if ("50".equals(formNum) || "141".equals(formNum)){//患者教育
				// Only this branch makes the avatar and user name visible; the other branches
				// leave them as they were.
				final ArticleInfo articleInfo = JSONParsing.jsonToArticleInfo(textString);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.VISIBLE);
				holder.getPatientEducationText().setText(articleInfo.getTitle());
				holder.getChattingAvatar().setVisibility(View.VISIBLE);
				holder.getChattingUser().setVisibility(View.VISIBLE);
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String article_id = articleInfo.getArticleId();
						Intent intent;
						// An article of type "2" opens the video player with the article id, the
						// whole ArticleInfo and sharing turned off. Every other type opens the
						// article page with only the id.
						if ("2".equals(articleInfo.getType())){
							intent = new Intent(context,VideoPlayActivity.class);
							intent.putExtra("article_id",article_id);
							intent.putExtra("article",articleInfo);
							intent.putExtra("needShare",false);
						}else {
							intent = new Intent(context,ArticleActivity.class);
							intent.putExtra("article_id",article_id);
						}
						context.startActivity(intent);
					}
				});
			}else if ("142".equals(formNum) || "143".equals(formNum)){
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getTextView().setText("调查表");
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String fn = "";
						String replyid = "";
						try {
							// The JSON is parsed only on click and is expected to look like
							// {"examine":{"fn":…,"replyId":…}}. If parsing fails or "examine" is
							// missing, fn stays "" and no activity is started.
							JSONObject jsonObject = new JSONObject(textString).
									optJSONObject("examine");
							if (jsonObject != null){
								fn = jsonObject.optString("fn");
								replyid = jsonObject.optString("replyId");
								jsonObject.optString("fi");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!StringUtils.isEmpty(fn)){
							Intent intent = new Intent(context, QuestionnaireActivity.class);
							intent.putExtra("surveyId",fn);
							intent.putExtra("replyId",replyid);
							intent.putExtra("isChatInto",true);
							// The questionnaire is opened from chat with a fixed status "1" and
							// the reply id, which may be "".
							intent.putExtra("surveyStatus","1");
							context.startActivity(intent);
						}

					}
				});
			}else {
				// When showClose is set, both the description and the education layout are hidden
				// and the message text is not rendered.
				if (showClose){
					holder.getDescTextView().setVisibility(View.GONE);
					holder.getPatientEducationLayout().setVisibility(View.GONE);
				}else {
					holder.getDescTextView().setVisibility(View.VISIBLE);
					holder.getPatientEducationLayout().setVisibility(View.GONE);
					holder.getDescTextView().setText(txtBody.getMessage());
					// LinkMovementMethod lets links inside the raw message text respond to taps.
					holder.getDescTextView().setMovementMethod(LinkMovementMethod.getInstance());
				}
				holder.getLinearLayout().setVisibility(View.GONE);
			}


			// This cast throws if the row is bound with any context other than a ChattingActivity.
			View.OnClickListener listener = ((ChattingActivity)context)
					.getChattingAdapter().getOnClickListener();
			getMsgStateResId(position, holder, msg, listener);
		}

		@Override
		public int getChatViewType() {
			return ChattingRowType.DESCRIPTION_ROW_TRANSMIT.ordinal();
		}

		@Override
		public boolean onCreateRowContextMenu(ContextMenu menu, View v,
				ECMessage messageInfo) {
			// Returning false means this row adds no long-press context menu.
			return false;
		}

	}
