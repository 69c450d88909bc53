package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's callbacks for what Weibo hands back.
 */
public interface IWeiboHandler {

    /**
     * Only Response is declared in this stub; the Weibo SDK also has a Request callback.
     */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
