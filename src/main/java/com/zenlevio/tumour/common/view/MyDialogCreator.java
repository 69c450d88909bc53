/*
 * Update prompt dialog with a title, two content lines and either a left/right button pair or one
 * middle button, chosen by setUpdateFlag. Its setAttribute runs after the base sizing, so its own
 * size and background replace the 80% width.
 */
package com.zenlevio.tumour.common.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class MyDialogCreator extends BaseCustomDialog {

    public MyDialogCreator(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.update_dialog;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title);
        msgText = (TextView) findViewById(R.id.content1);
        content2 = (TextView) findViewById(R.id.content2);
        leftBtn = (Button) findViewById(R.id.negative);
        rightBtn = (Button) findViewById(R.id.positive);
        twoButtonLayout = (LinearLayout) findViewById(R.id.two_button);
        midBtn = (Button) findViewById(R.id.confirm);
    }

    private LinearLayout twoButtonLayout;
    private TextView content2;
    private int flag;

    @Override
    protected void setAttribute() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The context must be a FragmentActivity or this cast throws during construction. The
        // window becomes 90% of the display width and two fifths of its height with integer
        // division: 1080 x 1920 gives 1080 - 108 = 972 by 384 * 2 = 768.
        Display display = ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        layoutParams.width = width - width / 10;
        layoutParams.height = (height / 5) * 2;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(
                mContext.getResources().getDrawable(
                        R.drawable.update_white_new)
        );
    }

    /**
     * 标记更新方式，2：只显示中间按钮，1：显示左右两个按钮
     */
    public void setUpdateFlag(int flag) {
        this.flag = flag;
        // 2 hides the pair with INVISIBLE, so it still takes space, and shows the middle button. 1
        // shows the pair and removes the middle button with GONE. Any other value leaves
        // visibility as the layout defines it.
        if (flag == 2) {
            twoButtonLayout.setVisibility(View.INVISIBLE);
            midBtn.setVisibility(View.VISIBLE);
        } else if (flag == 1) {
            twoButtonLayout.setVisibility(View.VISIBLE);
            midBtn.setVisibility(View.GONE);
        }

    }

    /**
     * 设置内容
     */
    public void setContent2(String contentText) {
        content2.setText(contentText);
    }
}
