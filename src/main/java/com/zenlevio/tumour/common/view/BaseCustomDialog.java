/*
 * Base for the app's small dialogs. The constructor builds, wires and shows the dialog in one
 * pass, calling subclass hooks for the layout, the widgets and extra window settings. Subclasses
 * fill the protected widget fields in initView. The base then listens to whichever of the three
 * buttons exist and routes each click to the matching DialogInterface listener. Every text and
 * button setter does nothing when its widget was not assigned, so one API serves layouts that lack
 * a title, an input or some buttons.
 */
package com.zenlevio.tumour.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * 对话框的统一继承类
 * 继承这个类可以有不同的自定义样式
 */
public abstract class BaseCustomDialog extends Dialog implements View.OnClickListener {
    /**
     * 上下文对象
     */
    protected Context mContext;

    /**
     * 标题
     */
    protected TextView titleText;

    /**
     * 提示信息
     */
    protected TextView msgText;

    /**
     * 输入框（可以没有）
     */
    protected EditText editText;

    /**
     * 左边按钮
     */
    protected Button leftBtn;

    /**
     * 右边按钮
     */
    protected Button rightBtn;

    /**
     * 中间按钮
     */
    protected Button midBtn;

    /**
     * 0.8的宽度，限定大小
     */
    public static final double DIALOG_WIDTH_RATIO = 0.8;

    /**
     * 左、中、右按钮的点击事件
     */
    protected DialogInterface.OnClickListener positiveButtonClickListener;
    /**
     * Neutral goes with the middle button and negative with the left; positive, declared above,
     * goes with the right. Each stays null until a setXxxButton call, and a click with no listener
     * does nothing.
     */
    protected DialogInterface.OnClickListener neutralButtonClickListener;
    protected DialogInterface.OnClickListener negativeButtonClickListener;

    /**
     * Constructing the dialog also shows it, because init ends with show(), so callers set texts
     * and listeners on a dialog that is already visible.
     */
    public BaseCustomDialog(Context context) {
        this(context, R.style.customDialogStyle);
    }

    public BaseCustomDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Runs inside the constructor, so the abstract hooks execute before subclass field
     * initializers, and a subclass field set in a hook must have no explicit initializer or that
     * initializer overwrites it afterwards. The title feature must be requested before
     * setContentView. initView must fill the widget fields before setListener reads them.
     * setAttribute runs after setDialogWindow so a subclass can override the width, gravity and
     * cancel flags set here.
     */
    private void init(Context context) {
        this.mContext = context;
        // 去掉Dialog的标题，需要在setContentView()之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设定布局
        int layoutResId = getLayoutResID();
        // Both hooks are always called, even when a resource id is given; a non-zero id wins and
        // the view is then ignored, and if the id is 0 and the view is null no content is set.
        View layoutView = getLayoutView();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        } else if (layoutView != null) {
            setContentView(layoutView);
        }


        // 初始化界面控件
        initView();

        // 添加监听器
        setListener();

        // 设定dialog显示位置
        setDialogWindow();

        // 设定dialog的显示属性
        setDialogShow();
        show();
    }

    /**
     * 设置监听
     */
    protected void setListener() {
        // Only buttons the subclass assigned get this dialog as their click listener.
        if (leftBtn != null) {
            leftBtn.setOnClickListener(this);
        }

        if (midBtn != null) {
            midBtn.setOnClickListener(this);
        }

        if (rightBtn != null) {
            rightBtn.setOnClickListener(this);
        }

    }

    /**
     * 设定dialog属性，自定义属性，子类去实现
     */
    protected abstract void setAttribute();

    /**
     * 设定dialog显示位置
     */
    private void setDialogWindow() {
        // Width is 80% of the screen width in pixels, truncated: a 1080-pixel-wide screen gives
        // (int)(1080 * 0.8) = 864. Height keeps the value already in the window attributes.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * DIALOG_WIDTH_RATIO); // 宽度设置为屏幕的0.8
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 设定dialog的显示属性
     */
    private void setDialogShow() {
        // Cancelable by back key and outside touch by default; setAttribute is called after this
        // so subclasses can turn both off.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setAttribute();
    }

    /**
     * 每个dialog对应的id，当然由于项目中每个dialog的样式可能不一样，所以可能会有更多的接口继承
     * 具体的类需要实现这个方法，另外的接口留给子类去实现吧
     */
    protected abstract int getLayoutResID();

    /**
     * 如果layoutResID为0，那么使用此接口返回的view
     */
    protected abstract View getLayoutView();

    /**
     * 初始化界面控件
     */
    protected abstract void initView();

    // ******************************************************
    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTitleText(int resid) {
        if (titleText != null) {
            titleText.setText(resid);
        }
    }

    public void setMsgText(String msg) {
        if (msgText != null) {
            msgText.setText(msg);
        }
    }

    public void setMsgText(int resid) {
        if (msgText != null) {
            msgText.setText(resid);
        }
    }

    public void setMsgHint(String msg) {
        if (editText != null) {
            editText.setHint(msg);
        }
    }

    public void setMsgHint(int resid) {
        if (editText != null) {
            editText.setHint(resid);
        }
    }

    public void setMsgEdit(String msg) {
        if (editText != null) {
            editText.setText(msg);
        }
    }

    public void setMsgEdit(int resid) {
        if (editText != null) {
            editText.setText(resid);
        }
    }


    /**
     * Returns an empty string, not null, when the layout has no input field.
     */
    public String getEditStr() {
        if (editText != null) {
            return editText.getText().toString();
        } else {
            return "";
        }
    }

    public void setLeftBtn(String title) {
        if (leftBtn != null) {
            leftBtn.setText(title);
        }
    }

    public void setLeftBtn(int resid) {
        if (leftBtn != null) {
            leftBtn.setText(resid);
        }
    }

    public void setLeftBtnColor(int color) {
        if (leftBtn != null) {
            leftBtn.setTextColor(color);
        }
    }

    public void setMidBtn(String title) {
        if (midBtn != null) {
            midBtn.setText(title);
        }
    }

    public void setMidBtn(int resid) {
        if (midBtn != null) {
            midBtn.setText(resid);
        }
    }

    public void setMidBtnColor(int color) {
        if (midBtn != null) {
            midBtn.setTextColor(color);
        }
    }

    public void setRightBtn(String title) {
        if (rightBtn != null) {
            rightBtn.setText(title);
        }
    }

    public void setRightBtn(int resid) {
        if (rightBtn != null) {
            rightBtn.setText(resid);
        }
    }

    public void setRightBtnColor(int color) {
        if (rightBtn != null) {
            rightBtn.setTextColor(color);
        }
    }

    // ***************************************************

    public void setPositiveButton(final DialogInterface.OnClickListener listener) {
        positiveButtonClickListener = listener;
    }

    /**
     * The text overloads also relabel the right button, which does nothing without one, but the
     * listener is stored either way.
     */
    public void setPositiveButton(int positiveButtonText, final DialogInterface.OnClickListener listener) {
        setRightBtn(positiveButtonText);
        positiveButtonClickListener = listener;
    }

    public void setPositiveButton(String positiveButtonText, final DialogInterface.OnClickListener listener) {
        setRightBtn(positiveButtonText);
        positiveButtonClickListener = listener;
    }

    /**
     * Neutral pairs with the middle button and negative, below, with the left; as with positive,
     * the text overloads relabel that button before storing the listener.
     */
    public void setNeutralButton(final DialogInterface.OnClickListener listener) {
        neutralButtonClickListener = listener;
    }

    public void setNeutralButton(int positiveButtonText, final DialogInterface.OnClickListener listener) {
        setMidBtn(positiveButtonText);
        neutralButtonClickListener = listener;
    }

    public void setNeutralButton(String positiveButtonText, final DialogInterface.OnClickListener listener) {
        setMidBtn(positiveButtonText);
        neutralButtonClickListener = listener;
    }

    public void setNegativeButton(final DialogInterface.OnClickListener listener) {
        negativeButtonClickListener = listener;
    }

    public void setNegativeButton(int negativeButtonText, final DialogInterface.OnClickListener listener) {
        setLeftBtn(negativeButtonText);
        negativeButtonClickListener = listener;
    }

    public void setNegativeButton(String negativeButtonText, final DialogInterface.OnClickListener listener) {
        setLeftBtn(negativeButtonText);
        negativeButtonClickListener = listener;
    }
    // ***************************************************

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity: left to negative, middle to neutral, right to positive.
        // Nothing here dismisses the dialog, so a listener that should close it must call
        // dismiss() on the DialogInterface it receives.
        if (leftBtn != null && v == leftBtn) {
            clickNegative();
        } else if (midBtn != null && v == midBtn) {
            clickNeutral();
        } else if (rightBtn != null && v == rightBtn) {
            clickPositive();
        }
    }

    private void clickPositive() {
        if (positiveButtonClickListener != null) {
            // Passes this dialog and BUTTON_POSITIVE, so one listener shared by several buttons
            // can tell them apart by the second argument.
            positiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void clickNeutral() {
        if (neutralButtonClickListener != null) {
            neutralButtonClickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    private void clickNegative() {
        if (negativeButtonClickListener != null) {
            negativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
