/*
 * Sends GET requests to one fixed JSON API host and hands the parsed reply to HttpHandler
 * callbacks. The public request overloads wrap their handlers in a DefaultHandle. The private
 * request attaches a persistent cookie store on first use, fills the shared query parameters, and
 * then issues the GET. getArticalList and getArticalContent only build the path segment. The
 * client, cookie store and parameters are static, so every call in the process shares them.
 */
package com.zenlevio.tumour.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zenlevio.tumour.MyApp;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HuXiuAPIService {
    private static final String HOST = "http://m.api.huxiu.com/";

    /**
     * Created on the first request rather than at class load, so MyApp.instance is read only once
     * a request is made.
     */
    private static PersistentCookieStore cookieStore = null;

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Built once by initRequestParams and reused for every GET, so every request carries the same
     * four query values.
     */
    private static RequestParams rp;

    /**
     * fun is appended straight after HOST, which already ends in a slash, so paths are written
     * without a leading slash.
     */
    private static void request(final String fun, JsonHttpResponseHandler callback) {

        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(MyApp.instance);
            client.setCookieStore(cookieStore);
        }

        initRequestParams();

        client.get(HOST + fun, rp, callback);
    }

    public static void request(final String fun, HttpHandler[] callbacks) {
        request(fun, new DefaultHandle(callbacks));
    }

    /**
     * Wraps a single callback in a one-element array so both public overloads share
     * DefaultHandle's fan-out to every handler.
     */
    public static void request(final String fun, HttpHandler callback) {
        HttpHandler[] arr = new HttpHandler[]{
                callback
        };
        request(fun, arr);
    }

    private static void initRequestParams() {
        if (rp == null) {
            rp = new RequestParams();
            rp.put("client_ver", "6");
            rp.put("platform", "Android");
            rp.put("mid", "358851050296304");
            rp.put("screen_size", "720");
        }
    }

    public static void getArticalList(int page, int cateId, HttpHandler callback) {
        // For example, page 2 and cateId 5 give the path "portal/5/2".
        String fun = "portal/" + cateId + "/" + page;
        request(fun, callback);
    }

    public static void getArticalContent(String aid, HttpHandler callback) {
        String fun = "article/" + aid;
        request(fun, callback);
    }


    /**
     * Passes each response to every non-null handler in the array. For a JSON reply, the body's
     * "result" field decides the outcome: "0" leads to onEnd(status, status, response), and
     * anything else leads to onFailure(status, status). For example, {"result":"1"} gives
     * onFailure("1","1"), and a missing field gives "" from optString, which also goes to
     * onFailure.
     */
    public static class DefaultHandle extends JsonHttpResponseHandler {

        private HttpHandler[] handlerArr;

        public DefaultHandle(HttpHandler[] arr) {
            this.handlerArr = arr;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            String status = response.optString("result");

            if ("0".equals(status)) {
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onEnd(status, status, response);
                    }
                }
            } else {
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onFailure(status, status);
                    }
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            super.onSuccess(statusCode, headers, response);
        }

        /**
         * A failure that carries a JSON body calls onError on every handler. The String-body
         * failure below only calls super, so handlers get no call in that case.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, e, errorResponse);
            for (HttpHandler handler : handlerArr) {
                if (handler != null) {
                    handler.onError();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
            super.onFailure(statusCode, headers, responseString, e);
        }

        @Override
        protected Object parseResponse(String responseBody) throws JSONException {
            return super.parseResponse(responseBody);
        }
    }
}
