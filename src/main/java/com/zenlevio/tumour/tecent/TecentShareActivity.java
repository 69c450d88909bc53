/*
 * Reads an article and two flags from its intent, shows at most one message, and closes without
 * setting any layout.
 */
package com.zenlevio.tumour.tecent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;

/**
 * Shares an article to QQ (extra "shareqq") or to Qzone (extra "shareqzone"), the article in extra
 * "article". No QQ client is installed and no QQ SDK is in the build, so a share only tells the
 * user that QQ is missing, and the screen closes.
 */
public class TecentShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArticleInfo article = (ArticleInfo) intent.getParcelableExtra("article");
        // Without an article, no message shows at all.
        if (article != null) {
            // The Qzone flag is tested first, so when both flags are true only its message
            // appears.
            if (intent.getBooleanExtra("shareqzone", false)) {
                ToastUtil.showMessage("未安装QQ，无法分享到QQ空间");
            } else if (intent.getBooleanExtra("shareqq", false)) {
                ToastUtil.showMessage("未安装QQ，无法分享到QQ");
            }
        }
        // finish runs on every path, so the screen never stays open.
        finish();
    }
}
