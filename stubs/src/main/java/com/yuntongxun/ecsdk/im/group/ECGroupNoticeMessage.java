package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM cloud SDK's group notice: which group, what happened, and when.
 */
public class ECGroupNoticeMessage {
    private final String groupId;
    private final String content;
    private final String dateCreated;

    public ECGroupNoticeMessage(String groupId, String content, String dateCreated) {
        this.groupId = groupId;
        this.content = content;
        this.dateCreated = dateCreated;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContent() {
        return content;
    }

    public String getDateCreated() {
        return dateCreated;
    }
}
