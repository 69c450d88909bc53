package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's text body.
 */
public class ECTextMessageBody extends ECMessageBody {
    private final String message;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
