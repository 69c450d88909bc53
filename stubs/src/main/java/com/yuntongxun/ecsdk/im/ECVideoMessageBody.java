package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's video body.
 */
public class ECVideoMessageBody extends ECFileMessageBody {
}
