package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's message notification; the app only passes it on.
 */
public class ECMessageNotify {
}
