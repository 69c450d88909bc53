/*
 * Shares an article to the Weibo client and reports the outcome with toasts. onCreate registers
 * the app with the Weibo SDK. When the launching intent has "share" set to true, it builds a
 * web-page message from the parcelable "article" extra and sends it. Results that arrive through
 * onNewIntent go to the SDK, which calls back onResponse, and then the activity finishes. The
 * activity stays in PublicWay.activityList from onCreate until onDestroy.
 */
package com.zenlevio.tumour.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.util.PublicWay;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends FragmentActivity implements IWeiboHandler.Response {


    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wxentry);

        PublicWay.activityList.add(this);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.APP_KEY);
        mWeiboShareAPI.registerApp();

        // The download listener is registered only when no Weibo client is installed; its only
        // reaction is a toast when the user cancels the install.
        if(!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    ToastUtil.showMessage("取消安装");
                }
            });
        }

        // Without the "share" flag nothing is sent, and the activity only shows its layout and
        // waits for onNewIntent.
        boolean share = getIntent().getBooleanExtra("share", false);
        if(share) {
            // Expects a non-null ArticleInfo, because getWebPageObjectFromArticle reads its title
            // directly.
            ArticleInfo articleInfo = (ArticleInfo) getIntent().getParcelableExtra("article");
            shareAriticle(articleInfo);
        }
    }

    private void shareAriticle(ArticleInfo articleInfo) {
        // If the client cannot take API requests, only a toast is shown and the activity stays
        // open with nothing sent.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = getWebPageObjectFromArticle(WeiboShareActivity.this , articleInfo);
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // The transaction id is the current millisecond time as a string, which makes each
            // request's id differ.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            mWeiboShareAPI.sendRequest(request);
        } else {
            ToastUtil.showMessage("您的微博客户端不支持分享哦");
        }
    }

    /**
     * Fills the shared card. An empty title falls back to the app name and an empty summary to two
     * spaces. The thumbnail is the logo drawable. The default text joins title and summary with "
     * \n  ". Example: title "A" with no summary gives description "  " and default text "A  \n
     * ".
     */
    private WebpageObject getWebPageObjectFromArticle(Context context, ArticleInfo article) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated for every share, so two shares of the same article still get
        // different identifiers.
        mediaObject.identify = Utility.generateGUID();
        String title = article.getTitle();
        if(TextUtils.isEmpty(title))
            title = context.getResources().getString(R.string.app_name);
        String summary = article.getSummary();
        if(TextUtils.isEmpty(summary))
            summary = "  ";
        mediaObject.title = title;
        mediaObject.description = summary;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = article.getShareUrl();
        mediaObject.defaultText = title + "  \n  " + summary;
        return mediaObject;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 map to success, cancel and failure (failure also shows errMsg); any
        // other code shows nothing.
        switch (baseResp.errCode) {
            case 0:
                ToastUtil.showMessage("分享成功");
                break;
            case 1:
                ToastUtil.showMessage("取消分享");
                break;
            case 2:
                ToastUtil.showMessage("分享失败 Error Message: " + baseResp.errMsg);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // finish() follows handling, so the activity closes once a response intent has been
        // processed.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
        finish();
    }

    @Override
    protected void onDestroy() {
        PublicWay.activityList.remove(this);
        super.onDestroy();
    }
}
