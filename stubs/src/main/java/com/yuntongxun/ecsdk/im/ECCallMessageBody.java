package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's call record body.
 */
public class ECCallMessageBody extends ECMessageBody {
    private final String callText;

    public ECCallMessageBody(String callText) {
        this.callText = callText;
    }
}
