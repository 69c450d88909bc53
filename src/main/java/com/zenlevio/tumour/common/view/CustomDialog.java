/*
 * Plain confirm dialog: a message with left and right buttons that fire the negative and positive
 * listeners. It has no title view, so setTitleText calls do nothing.
 */
package com.zenlevio.tumour.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class CustomDialog extends BaseCustomDialog {
    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dialog_custom_group;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        msgText = (TextView) findViewById(R.id.content_text);
        leftBtn = (Button) findViewById(R.id.left_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
    }

    @Override
    protected void setAttribute() {

    }
}
