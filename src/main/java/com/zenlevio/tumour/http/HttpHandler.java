/*
 * Base callback for HTTP requests. Every hook is an empty method, so a caller subclasses it and
 * overrides only the outcomes it needs, such as onEnd with its result code and JSON body.
 */
package com.zenlevio.tumour.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class HttpHandler {
    //底层请求处理器的引用
    private AsyncHttpResponseHandler handlerReference;

    public void onFailure(String code, String message) {

    }

    public void onError() {

    }

    public void onEnd(String code, String message, JSONObject resultJo) {

    }

    public void onStart() {

    }

    public void onFinish() {

    }

    public AsyncHttpResponseHandler getHandlerReference() {
        return this.handlerReference;
    }

    public void setHandlerReference(AsyncHttpResponseHandler handlerReference) {
        this.handlerReference = handlerReference;
    }

}
