package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's message body base.
 */
public abstract class ECMessageBody {
}
