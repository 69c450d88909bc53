package com.yuntongxun.ecsdk;

/**
 * Stand-in for the IM cloud SDK's result of a send or a download: 200 is success.
 */
public class ECError {
    public int errorCode;

    public ECError(int errorCode) {
        this.errorCode = errorCode;
    }
}
