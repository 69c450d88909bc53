package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageBody;

/**
 * Stand-in for the IM cloud SDK's message: it holds what the app stores and shows. The app's
 * database keeps the enums' ordinals, and its triggers read box type 1 as received and 3 as
 * draft, so the order of Direction matters.
 */
public class ECMessage {
    public enum Type {NONE, TXT, VOICE, VIDEO, IMAGE, LOCATION, FILE, CALL}

    /** UNKNOWN only keeps DRAFT at ordinal 3. */
    public enum Direction {SEND, RECEIVE, UNKNOWN, DRAFT}

    public enum MessageStatus {SENDING, RECEIVE, SUCCESS, FAILED}

    private long id;
    private String msgId;
    private String sessionId;
    private String form;
    private String to;
    private String nickName;
    private String userData;
    private long msgTime;
    private Type type;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private ECMessageBody body;

    public static ECMessage createECMessage(Type type) {
        ECMessage message = new ECMessage();
        message.type = type;
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The sender (the SDK spells the getter this way). */
    public String getForm() {
        return form;
    }

    public void setFrom(String from) {
        this.form = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }
}
