package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu cloud storage SDK's reply of an upload: the HTTP status (-1 when the host
 * could not be reached) and the error text.
 */
public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
