package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * Stand-in for the IM cloud SDK's receiver: what the cloud hands to the app.
 */
public interface OnChatReceiveListener {
    void OnReceivedMessage(ECMessage msg);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg);

    int onGetOfflineMessage();

    void onOfflineMessageCount(int count);

    void onReceiveDeskMessage(ECMessage msg);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void onReceiveOfflineMessage(List<ECMessage> msgs);

    void onReceiveOfflineMessageCompletion();

    void onServicePersonVersion(int version);

    void onSoftVersion(String version, int updateMode);
}
