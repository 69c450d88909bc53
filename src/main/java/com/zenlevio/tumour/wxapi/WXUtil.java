/*
 * Holds one WeChat API object for the app. regisiter creates it against the application context
 * and registers the app id. It must run before login or either share, since they call the api
 * field directly. Login sends an authorisation request; the shares wrap the article's share URL in
 * a web page message aimed at a chat or the moments timeline.
 */
package com.zenlevio.tumour.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;

/**
 * The app's WeChat entry: registers the app id once, asks WeChat for a login and shares articles.
 */
public class WXUtil {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static WXUtil ourInstance = new WXUtil();

    private IWXAPI api;

    public static WXUtil getInstance() {
        return ourInstance;
    }

    private WXUtil() {
    }

    public void regisiter() {
        // The true argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(MyApp.getInstance(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * WeChat answers in WXEntryActivity with the one-time code.
     */
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is returned with WeChat's answer, so the reply can be matched to this request.
        req.state = "tumour_login";
        api.sendReq(req);
    }

    /**
     * Shares the article's link to a WeChat chat.
     */
    public void sendToWXSession(Context context, ArticleInfo article) {
        sendArticle(context, article, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Shares the article's link to the WeChat moments.
     */
    public void sendToPengyouquan(Context context, ArticleInfo article) {
        sendArticle(context, article, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * WeChat answers in WXEntryActivity; an empty title falls back to the app name.
     */
    private void sendArticle(Context context, ArticleInfo article, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = article.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = TextUtils.isEmpty(article.getTitle()) ? context.getString(R.string.app_name) : article.getTitle();
        msg.description = article.getSummary();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a transaction tag, which comes back
        // in WeChat's answer.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
