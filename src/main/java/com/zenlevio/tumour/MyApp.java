/*
 * Application subclass whose onCreate stores itself in the static instance field. It then hands
 * that context to the chat manager, image loader, network utility, WeChat registration and
 * analytics setup, in that order. getInstance returns null until onCreate has run.
 */
package com.zenlevio.tumour;

import android.app.Application;

import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.zenlevio.tumour.util.NetUtil;
import com.zenlevio.tumour.wxapi.WXUtil;
import com.umeng.analytics.MobclickAgent;

public class MyApp extends Application {
    public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";

    public static MyApp instance;

    public static int num = 5;

    /**
     * 获使用的context
     *
     * @return context - 应用的上下文
     */
    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the helper setup calls so getInstance already returns this object while
        // they run.
        instance = this;

        CCPAppManager.setContext(instance);

        //universalimageloader图片加载工具初始化
        ImageLoaderConfig.init(this);

        //网络工具初始化
        NetUtil.getInstance().initApplication(this);

        //微信注册
        WXUtil.getInstance().regisiter();

        //友盟
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

}
