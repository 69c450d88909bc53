/*
 * Turns the JSON strings carried in chat message payloads into app beans, and turns a server
 * chat-history response into chat SDK message objects. Each string parser follows the same path:
 * empty input yields null, and a string lacking braces is wrapped in { } so bare "key":value pairs
 * parse. Fields are mostly read with opt getters, so missing keys become "" or 0 rather than
 * errors. Parse failures are caught and printed, so callers get either null or a bean with unset
 * fields and must handle both. All methods are static and keep no state between calls.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse;

import com.example.camerademo.modify.TextBean;
import com.example.camerademo.modify.XiaoYiMessageBean;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.homepage.bean.HomepageArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.FileAccessor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.UserDataMsg;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean.FeedbackPainBean;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;
import com.zenlevio.tumour.personalcenter.questionnaire.bean.QuestionnaireInfo;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParsing {
	/**
	 * Builds a HomepageArticleInfo from articleId, title, summary and typeNum. typeNum is read as
	 * an int and stored as its decimal string, so a missing or non-numeric value becomes "0".
	 */
	public static ArticleInfo jsonToArticleInfo(String JsonString) {
		ArticleInfo artitleBean = null;
		try {
			if (StringUtils.isEmpty(JsonString)) {
				artitleBean = null;
			} else {
				// Wraps only when neither brace occurs anywhere, e.g. "title":"x" becomes
				// {"title":"x"}; a string holding either brace is parsed as is.
				if (!JsonString.contains("{") && !JsonString.contains("}")) {
					JsonString = "{" + JsonString + "}";
				}
			
				// The bean is created before the JSON is parsed, so a JSONException returns an
				// empty HomepageArticleInfo instead of null.
				artitleBean = new HomepageArticleInfo();
				JSONObject mainJson = new JSONObject(JsonString);

				int type = mainJson.optInt("typeNum");

				String articleId = mainJson.optString("articleId");
				String title = mainJson.optString("title");
				String summary = mainJson.optString("summary");
				artitleBean.setArticleId(articleId);
				artitleBean.setTitle(title);
				artitleBean.setSummary(summary);
				artitleBean.setType(type + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return artitleBean;
	}

	/**
	 * Maps remindId, content, remindDate and doctorName into a HospitalArrangeBean; remindDate
	 * goes into setDate.
	 */
	public static HospitalArrangeBean jsonToHospitalArrange(String JsonString) {
		HospitalArrangeBean arrangeBean = null;
		if (StringUtils.isEmpty(JsonString)) {
			arrangeBean = null;
		} else {
			// Created before the try, so malformed JSON still returns a non-null bean whose fields
			// were never set.
			arrangeBean = new HospitalArrangeBean();

			// Wraps only when the text neither starts with { nor ends with }; "a}" or "{a" is
			// passed to JSONObject unchanged.
			if (!JsonString.startsWith("{") && !JsonString.endsWith("}")) {
				JsonString = "{" + JsonString + "}";
			}
			try {
				JSONObject json = new JSONObject(JsonString);

				String remindId = json.optString("remindId");
				String content = json.optString("content");
				String remindDate = json.optString("remindDate");
				String doctorName = json.optString("doctorName");
				arrangeBean.setRemindId(remindId);
				arrangeBean.setDate(remindDate);
				arrangeBean.setContent(content);
				arrangeBean.setDoctorName(doctorName);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return arrangeBean;

	}

	/**
	 * Reads type, typeDetails, title, messageTime, image and summary as strings into a
	 * XiaoYiMessageBean.
	 */
	public static XiaoYiMessageBean parsingJson(String JsonString) {
		XiaoYiMessageBean xiaoBean = null;
		try {

			if (StringUtils.isEmpty(JsonString)) {
				xiaoBean = null;
			} else {
				JSONObject mainJson;
				// Here only the absence of { triggers wrapping, so text that holds } but no {
				// still gets the extra braces.
				if (!JsonString.contains("{")) {
					JsonString = "{" + JsonString + "}";
					mainJson = new JSONObject(JsonString);
				} else {
					mainJson = new JSONObject(JsonString);
				}

				String type = mainJson.optString("type");
				String typeDetails = mainJson.optString("typeDetails");
				String title = mainJson.optString("title");
				String messageTime = mainJson.optString("messageTime");
				String image = mainJson.optString("image");
				String summary = mainJson.optString("summary");
				// The bean is created only after the JSON has parsed, so malformed input returns
				// null, not an empty bean.
				xiaoBean = new XiaoYiMessageBean();
				xiaoBean.setType(type);
				xiaoBean.setTypeDetails(typeDetails);
				xiaoBean.setImage(image);
				xiaoBean.setMessageTime(messageTime);
				xiaoBean.setSummary(summary);
				xiaoBean.setTitle(title);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xiaoBean;

	}

	/**
	 * Same wrapping and error handling as parsingJson, but it keeps only msgId and content, in a
	 * TextBean.
	 */
	public static TextBean parsingJsontext(String JsonString) {
		TextBean xiaoBean = null;
		try {

			if (StringUtils.isEmpty(JsonString)) {
				xiaoBean = null;
			} else {
				JSONObject mainJson;
				if (!JsonString.contains("{")) {
					JsonString = "{" + JsonString + "}";
					mainJson = new JSONObject(JsonString);
				} else {
					mainJson = new JSONObject(JsonString);
				}

				String msgId = mainJson.optString("msgId");

				String content = mainJson.optString("content");

				xiaoBean = new TextBean();
				xiaoBean.setMsgId(msgId);
				xiaoBean.setContent(content);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xiaoBean;

	}

	/**
	 * 解析疼痛数据
	 */
	public static FeedbackPainBean jsonToFeedbacPainBean(String messageString) {

		// Expects the form under a "pain" object. Its keys dj, bw, mq, jl, cs and fn map to level,
		// area, medication name, dosage, measure and form number; content is left unset.
		FeedbackPainBean feedbacPainBean = null;
		if (StringUtils.isEmpty(messageString)) {
			feedbacPainBean = null;
		} else {

			if (!messageString.startsWith("{") && !messageString.endsWith("}")) {
				messageString = "{" + messageString + "}";
			}
			// Created before parsing, so malformed JSON or a missing "pain" key (getJSONObject
			// throws) returns a bean with null fields and form number 0.
			feedbacPainBean = new FeedbackPainBean();

			try {
				String dj = null, bw = null, mq = null, jl = null, cs = null;
				JSONObject jsonObject = new JSONObject(messageString);// 创建json对象
				JSONObject painJsonObj = jsonObject.getJSONObject("pain");
				if (painJsonObj == null)
					return null;
				dj = painJsonObj.optString("dj");
				bw = painJsonObj.optString("bw");
				mq = painJsonObj.optString("mq");
				jl = painJsonObj.optString("jl");
				cs = painJsonObj.optString("cs");
			 	
 				// optInt also accepts a numeric string such as "3", and yields 0 when fn is
 				// missing.
 				int formNum = painJsonObj.optInt("fn");

					feedbacPainBean.setPainLevel(dj);// 疼痛级别
					feedbacPainBean.setPainArea(bw);// 部位
					feedbacPainBean.setMedicationName(mq);// 药物名称
					feedbacPainBean.setMedicationDosage(jl);// 药物剂量
					feedbacPainBean.setMedicationGoid(cs);// 措施
					feedbacPainBean.setFormNum(formNum);// 窗体序号
 			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return feedbacPainBean;
	}

	/**
	 * 解析不适数据
	 */
	public static FeedbackDiscomfortBean jsonToFeedbackDiscomfortBean(String UserData) {

		// Reads the "form" object. cx goes to bleeding, zz to other symptoms, tl to physical
		// condition, ot to vomiting count, fx to diarrhea count, fr to fever and fn to form
		// number.
		FeedbackDiscomfortBean feedbackDiscomfortBean = null;

		if (StringUtils.isEmpty(UserData)) {
			feedbackDiscomfortBean = null;
		} else {

			if (!UserData.startsWith("{") && !UserData.endsWith("}")) {
				UserData = "{" + UserData + "}";
			}

			feedbackDiscomfortBean = new FeedbackDiscomfortBean();

			try {
				String ot = null, fx = null, zz = null, fr = null, cx = null, tl = null;
				JSONObject jsonObject = new JSONObject(UserData);// 创建json对象
				// optJSONObject returns null when "form" is absent or not an object, so such a
				// payload yields null, while malformed JSON yields the empty bean created above.
				JSONObject formJsonObj = jsonObject.optJSONObject("form");
				if (formJsonObj == null)
					return null;

 				cx = formJsonObj.optString("cx");
 				zz = formJsonObj.optString("zz");
 				tl = formJsonObj.optString("tl");
 				ot = formJsonObj.optString("ot");
				fx = formJsonObj.optString("fx");
 				fr = formJsonObj.optString("fr");
				int formNum =formJsonObj.optInt("fn");
					feedbackDiscomfortBean.setFever(fr);// 发热程度
					feedbackDiscomfortBean.setBleeding(cx);// 出血部位
					feedbackDiscomfortBean.setDiarrheaNumber(fx);
					feedbackDiscomfortBean.setOtherSymptoms(zz);
					feedbackDiscomfortBean.setPhysicalCondition(tl);
					feedbackDiscomfortBean.setVomitingNumber(ot);
					feedbackDiscomfortBean.setFormNum(formNum);// 窗体序号
 			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return feedbackDiscomfortBean;
	}

	/**
	 * Maps the single-letter keys a through m onto UserDataMsg fields, e.g. "a" to user type, "c"
	 * to user name, "f" to form number (kept as a string) and "m" to group chat id.
	 */
	public static UserDataMsg jsonToUserDataMsg(String UserData) {

		UserDataMsg userDataMsg = null;

		if (StringUtils.isEmpty(UserData)) {
			userDataMsg = null;
		} else {

			if (!UserData.startsWith("{") && !UserData.endsWith("}")) {
				UserData = "{" + UserData + "}";
			}

			// Created before parsing; malformed input returns this bean with no fields set.
			userDataMsg = new UserDataMsg();

			try {
				JSONObject jsonObject = new JSONObject(UserData);// 创建json对象

				String userType = jsonObject.optString("a");
				String userVoip = jsonObject.optString("b");
				String userName = jsonObject.optString("c");
				String userPhone = jsonObject.optString("d");
				String userHeadImage = jsonObject.optString("e");
				String formNum = jsonObject.optString("f");
				String unlockOrderId = jsonObject.optString("g");
				String status = jsonObject.optString("h");
				String voip = jsonObject.optString("i");
				String doctorId = jsonObject.optString("j");
				String groupName = jsonObject.optString("k");
				String groupIdSer = jsonObject.optString("l");
				String groupsChatId = jsonObject.optString("m");

 				userDataMsg.setFormNum(formNum);
				userDataMsg.setUserHeadImage(userHeadImage);
				userDataMsg.setGroupName(groupName);
				userDataMsg.setGroupIdSer(groupIdSer);
				userDataMsg.setUserName(userName);
				userDataMsg.setUserPhone(userPhone);
				userDataMsg.setUserType(userType);
				userDataMsg.setDoctorId(doctorId);
				userDataMsg.setGroupsChatId(groupsChatId);
				userDataMsg.setUserVoip(userVoip);
				// Unlock order id and status travel as a pair. When g is empty neither setter
				// runs, so a status in h without an order id is dropped.
				if (!StringUtils.isEmpty(unlockOrderId)) {
					userDataMsg.setUnlockOrderId(unlockOrderId);
					userDataMsg.setStatus(status);
				}
				userDataMsg.setVoip(voip);
				
 			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userDataMsg;
	}

	/**
	 * Same as parsingJson plus msgId, returned in a XiaoYiMessageBeanModify; malformed input
	 * likewise returns null.
	 */
	public static XiaoYiMessageBeanModify parsingJson2(String JsonString) {
		XiaoYiMessageBeanModify xiaoBean = null;
		try {

			if (StringUtils.isEmpty(JsonString)) {
				xiaoBean = null;
			} else {
				JSONObject mainJson;
				if (!JsonString.contains("{")) {
					JsonString = "{" + JsonString + "}";
					mainJson = new JSONObject(JsonString);
				} else {
					mainJson = new JSONObject(JsonString);
				}

				String type = mainJson.optString("type");
				String typeDetails = mainJson.optString("typeDetails");
				String title = mainJson.optString("title");
				String messageTime = mainJson.optString("messageTime");
				String image = mainJson.optString("image");
				String summary = mainJson.optString("summary");
				String msgId = mainJson.optString("msgId");
				xiaoBean = new XiaoYiMessageBeanModify();
				xiaoBean.setType(type);
				xiaoBean.setTypeDetails(typeDetails);
				xiaoBean.setImage(image);
				xiaoBean.setMessageTime(messageTime);
				xiaoBean.setSummary(summary);
				xiaoBean.setTitle(title);
				xiaoBean.setMsgId(msgId);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xiaoBean;

	}

	/**
	 * Reads the "examine" object: fn is the survey id, replyId the reply id and fi the survey
	 * status.
	 */
	public static QuestionnaireInfo jsonToQuesBean(String quesJson) {
		if (StringUtils.isEmpty(quesJson)) {
			return null;
		} else {

			if (!quesJson.startsWith("{") && !quesJson.endsWith("}")) {
				quesJson = "{" + quesJson + "}";
			}
			try {

				JSONObject mainJson = new JSONObject(quesJson);
				JSONObject json = mainJson.optJSONObject("examine");
				if (json == null)
					return null;

				String surveyId = json.optString("fn");
				String replyId = json.optString("replyId");

				String surveyStatus = json.optString("fi");

				// A bean is returned only for a non-empty survey id. A missing fn, a missing
				// examine object or a parse error all return null, e.g.
				// {"examine":{"replyId":"7"}} gives null.
				if (!StringUtils.isEmpty(surveyId)) {
					QuestionnaireInfo ques = new QuestionnaireInfo();
					ques.setSurveyId(surveyId);
					ques.setReplyId(replyId);
					ques.setSurveyStatus(surveyStatus);
					return ques;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Keeps only the last path component, e.g. "a/b/c.amr" becomes "c.amr", so joining it with a
	 * cache folder stays in that folder. "." and ".." map to "", so the join yields the folder
	 * path itself.
	 */
	private static String localFileName(String fileName) {
		String name = new File(fileName).getName();
		if (".".equals(name) || "..".equals(name)) {
			return "";
		}
		return name;
	}

	/**
	 * Converts the chatRecordInfo array of a history response into ECMessages for session
	 * mRecipients, in array order. It returns null when the response or the array is missing, and
	 * an empty list for an empty array.
	 */
	public static List<ECMessage> parseHistoryMsg(JSONObject resultJo, String mRecipients) {
		if (resultJo == null) {
			return null;
		}
		JSONArray array = resultJo.optJSONArray("chatRecordInfo");
		if (array == null) {
			return null;
		}

		List<ECMessage> history = new ArrayList<ECMessage>();
		// Fetched once before the loop; each record's msgSender is compared to it to choose the
		// send or receive direction.
		String username = UserManager.getInstance().getVoipAccount();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObj = array.optJSONObject(i);
			// A missing msgType defaults to 1, so records without a type become text messages.
			int msgType = jsonObj.optInt("msgType", 1);
			ECMessage message = null;
			String url = jsonObj.optString("msgFileUrl");
			String fileName = jsonObj.optString("msgFileName");
			long fileSize = jsonObj.optLong("msgFileSize");
			String msgContent = jsonObj.optString("msgContent");
			// 1 = text, 2 = voice, 4 = image
			switch (msgType) {
			case 1:
				message = ECMessage.createECMessage(ECMessage.Type.TXT);
				ECTextMessageBody txtBody = new ECTextMessageBody(msgContent);
				message.setBody(txtBody);
				break;
			case 2:
				message = ECMessage.createECMessage(ECMessage.Type.VOICE);
				// The voice body keeps the remote url and size. Its local path is the voice folder
				// plus the bare file name, and it is flagged as not downloaded.
				ECVoiceMessageBody voiceMessageBody = new ECVoiceMessageBody(fileName, url, fileSize);
				voiceMessageBody.setFileExt(DemoUtils.getExtensionName(fileName));
				String filePathName = new File(FileAccessor.getVoicePathName(), localFileName(fileName)).getAbsolutePath();
				voiceMessageBody.setLocalUrl(filePathName);
				voiceMessageBody.setDownloaded(false);
				message.setBody(voiceMessageBody);
				break;
			case 4:
				message = ECMessage.createECMessage(ECMessage.Type.IMAGE);
				ECImageMessageBody imageMessageBody = new ECImageMessageBody();
				imageMessageBody.setFileName(fileName);
				filePathName = new File(FileAccessor.getImagePathName(), localFileName(fileName)).getAbsolutePath();
				imageMessageBody.setLocalUrl(filePathName);
				imageMessageBody.setFileExt(DemoUtils.getExtensionName(fileName));
				imageMessageBody.setLength(fileSize);
				imageMessageBody.setRemoteUrl(url);
				// The thumbnail url is the remote url with "_thum" appended, e.g. ".../p.jpg"
				// gives ".../p.jpg_thum".
				imageMessageBody.setThumbnailFileUrl(url + "_thum");
				imageMessageBody.setDownloaded(false);
				message.setBody(imageMessageBody);
				break;
			// Any other msgType leaves message null, so the check below skips the record.
			default:
				break;
			}
			if (message != null) {
				message.setUserData(jsonObj.optString("msgDomain"));
				message.setMsgId(jsonObj.optString("msgId"));
				// dateCreated is read as a long; a missing value gives 0.
				message.setMsgTime(jsonObj.optLong("dateCreated"));
				message.setNickName(jsonObj.optString("receiverName"));
				String sender = jsonObj.optString("msgSender");
				message.setFrom(sender);
				int identity = jsonObj.optInt("identity");
				// Both identity branches set SUCCESS, so only the sender comparison changes the
				// result: a match gives SEND, anything else RECEIVE.
				if (StringUtils.isEquals(username, sender)) {
					// 自有消息
					if (identity == 0) {
						message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
					} else {
						message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
					}
					message.setDirection(ECMessage.Direction.SEND);
				} else {
					if (identity == 0) {
						message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
					} else {
						message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
					}
					message.setDirection(ECMessage.Direction.RECEIVE);
				}
				// Every kept message gets the caller's recipient as its session id, whoever sent
				// it.
				message.setSessionId(mRecipients);
				history.add(message);
			}
		}
		return history;
	}
}
