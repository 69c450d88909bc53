package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the IM cloud SDK's group notice; the app only passes it on.
 */
public class ECGroupNoticeMessage {
}
