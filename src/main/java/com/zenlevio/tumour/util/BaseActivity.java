/*
 * Base class for the app's activities. onCreate applies the translucent status bar, sets the
 * subclass layout, registers the activity in a shared list and builds a loading dialog. It then
 * calls initData, initView and refreshData in that order. The class also offers a one-second click
 * throttle, network checks with toasts, soft-keyboard helpers, and a one-time guide overlay on the
 * decor view that is remembered per class name in preferences. onStop hides the dialog and
 * onDestroy removes the activity from the shared list.
 */
package com.zenlevio.tumour.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * 是否透明
     */
    protected boolean isTranslucency = true;
    /**
     * Kept so subclasses can read the restore bundle from initData, initView or refreshData.
     */
    protected Bundle savedInstanceState;

    /**
     * Layout resource of the guide overlay; 0 means no guide is shown.
     */
    private int guideResourceId = 0;
    /**
     * View id looked up in the decor view to place the guide; 0 makes addGuideImage do nothing.
     */
    private int myContentView = 0;
    private boolean isCanShowGuide = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The translucency flag is read only here, so a subclass must change it before
        // super.onCreate runs.
        if (isTranslucency) {
            StatusBarUtils.initWindow(this, false);
        }

        setContentView(getLayoutID());

        // Stored before the three init hooks run so they can read it.
        this.savedInstanceState = savedInstanceState;

        // The activity is added here and removed again in onDestroy.
        PublicWay.activityList.add(this);

        // The loading dialog is built once per activity and reused by showDialog and hideDialog.
        // Only touches outside it are disabled, so the back key can still cancel it.
        dialog = new Dialog(this, R.style.dialog);
        View viewLoading = LayoutInflater.from(this).inflate(R.layout.loading_view_loading, null);
        ImageView imageView = (ImageView) viewLoading.findViewById(R.id.imageViewAnim);
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        dialog.setContentView(viewLoading);
        dialog.setCanceledOnTouchOutside(false);

        // initData runs first, then initView, then refreshData, as the hook descriptions below
        // require.
        initData();
        initView();
        refreshData();
    }

    private Dialog dialog;
    private AnimationDrawable loadingAnimation;

    public void showDialog() {
        // The isFinishing check keeps the dialog from being shown on an activity that is being
        // torn down.
        if (dialog != null && !dialog.isShowing() && !isFinishing()) {
            if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }

            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding on stop keeps the dialog from staying up while the activity is off screen.
        hideDialog();
    }

    /**
     * 初始化视图，在initData之后调用
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 刷新页面数据，在initView之后调用
     */
    protected abstract void refreshData();

    /**
     * 获取主布局
     *
     * @return
     */
    protected abstract int getLayoutID();

    @Override
    protected void onResume() {
        // Analytics session reporting, paired with the call in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
        LogUtil.d(TAG, "当前运行的Activity为: " + getLocalClassName());
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private boolean mIsClickBlocked;

    /**
     * The first call returns false and then blocks further calls for 1000 ms. A call at 0 ms
     * returns false, one at 500 ms returns true, and one at 1200 ms returns false again. The reset
     * is posted on a Handler for the calling thread's looper, so the method must be called from a
     * thread that has a looper, such as the main thread.
     */
    public boolean isClickBlocked() {
        if (!mIsClickBlocked) {
            mIsClickBlocked = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsClickBlocked = false;
                }
            }, 1000);
            return false;
        }
        return true;
    }

    public boolean checkNetWork() {
        // Uses the outermost parent activity as the context. State 0 means no connection, which
        // shows a toast and returns false.
        int netFlag = NetWorkUtils.getNetworkState(getContext());
        if (netFlag == 0) {
            showNetErrorDialog();
            return false;
        } else {
            return true;
        }
    }

    protected boolean isNetWorkAvailable() {
        int netFlag = NetWorkUtils.getNetworkState(getContext());
        if (netFlag == 0) {// 网络没有链接
            return false;
        } else if (netFlag == 1) { // wap网络即2G网络
            ConnectivityManager mag = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mag.getActiveNetworkInfo();
            NetworkInfo mobInfo = mag.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ("CMWAP".equalsIgnoreCase(info.getExtraInfo()) && "CMWAP".equalsIgnoreCase(mobInfo.getExtraInfo())) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void showNetErrorDialog() {
        ToastUtil.showMessage(R.string.net_not_available);
    }

    public void showInputMethod(EditText editText) {
        // The keyboard is requested for the given text field.
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    /**
     * Uses the window token of the given activity's focused view, so some view must hold focus
     * when this is called.
     */
    public void hideInputMethod(Activity context) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Walks up getParent until it reaches an activity that has no parent.
     */
    private Activity getContext() {
        Activity context = this;
        while (context.getParent() != null) {
            context = context.getParent();
        }

        return context;
    }

    /**
     * Returns true by default; subclasses may override it.
     */
    protected boolean needLogin() {
        return true;
    }

    public void setMyContentView(int myContentView) {
        this.myContentView = myContentView;
    }

    /**
     * 设置引导页布局，由addGuideImage显示
     *
     * @param resId
     */
    protected void setGuideResId(int resId) {
        this.guideResourceId = resId;
    }

    public void setCanShowGuide(boolean isCanShowGuide) {
        this.isCanShowGuide = isCanShowGuide;
    }

    /**
     * Does nothing unless the guide is allowed, both ids are set, and this class name is not yet
     * marked as guided in preferences. The overlay is inflated in a pre-draw listener so that the
     * anchor view has been laid out first.
     */
    public void addGuideImage() {
        if (!isCanShowGuide || myContentView == 0 || guideResourceId == 0) {
            return;
        }

        if (MyPreferences.activityIsGuided(this, getClass().getName()))
            return;

        final View view = getWindow().getDecorView().findViewById(myContentView);
        if (view == null) return;
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the overlay is added only on the first
                // draw pass.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                View guideView = LayoutInflater.from(BaseActivity.this).inflate(guideResourceId, null);

                TextView removeBtn = (TextView) guideView.findViewById(R.id.guide_statement);
                View guideIcon = guideView.findViewById(R.id.guide_icon);
                // The guide layout must contain a guide_icon whose layout params are margin
                // params. Its bottom margin is set to 1.5 dp, which is 3 px at density 2.0.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) guideIcon.getLayoutParams();
                lp.setMargins(0, 0, 0, DPIUtil.dip2px(1.5f));
                guideIcon.setLayoutParams(lp);

                addGuideView(guideView, removeBtn);
                return true;
            }
        });
    }

    /**
     * Attaches the guide to the decor view so it covers the whole window. When removeBtn is given,
     * only that button dismisses the guide; otherwise a tap anywhere on the guide does. Showing
     * the guide switches the status bar with initWindow(true), and removeView switches it back.
     */
    public final void addGuideView(final View guideView, final TextView removeBtn) {
        if (MyPreferences.activityIsGuided(this, getClass().getName()))
            return;

        ViewParent viewParent = (ViewParent) getWindow().getDecorView();     //获得Activity的顶层视图  是一个frameLayout


        // When the decor view is not a FrameLayout, no guide is shown.
        if (!(viewParent instanceof FrameLayout))
            return;

        final FrameLayout frameLayout = (FrameLayout) viewParent;
        if (guideView != null) {
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeBtn == null) {
                        removeView(guideView, frameLayout);
                    }
                }
            });
            if (removeBtn != null) {
                removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeView(guideView, frameLayout);
                    }
                });
            }
            frameLayout.addView(guideView);
            StatusBarUtils.initWindow(this, true);
        }
    }

    private void removeView(View guideView, FrameLayout frameLayout) {
        frameLayout.removeView(guideView);
        // Marks this class as guided, so addGuideImage and addGuideView skip it from then on.
        MyPreferences.setIsGuided(getApplicationContext(), getClass().getName());
        StatusBarUtils.initWindow(this, false);
    }

    /**
     * Last network state seen by infoNetworkChange. It starts at 0, so a first call while offline
     * shows no toast.
     */
    private int savedNetworkState;

    /**
     * Shows a toast only when the state differs from the last one seen. States 0 to 4 map to no
     * connection, 2G, 3G, 4G and Wi-Fi; any other value updates the saved state without a toast.
     */
    protected void infoNetworkChange() {
        final int currentNetworkState = NetWorkUtils.getNetworkState(getApplicationContext());
        if (currentNetworkState == savedNetworkState) {
            return;
        }
        savedNetworkState = currentNetworkState;

        switch (currentNetworkState) {
            case 0:
                ToastUtil.showMessage(R.string.net_not_available);
                break;
            case 1:
                ToastUtil.showMessage("当前为2G网络");
                break;
            case 2:
                ToastUtil.showMessage("当前为3G网络");
                break;
            case 3:
                ToastUtil.showMessage("当前为4G网络");
                break;
            case 4:
                ToastUtil.showMessage("当前为WIFI网络");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the add in onCreate, so the shared list holds only activities that have not
        // been destroyed.
        PublicWay.activityList.remove(this);
        super.onDestroy();
    }

}
