/*
 * Input dialog with a title, a text field and left and right buttons; read the entry with
 * getEditStr, for instance inside the positive listener. No message view is assigned, so
 * setMsgText does nothing.
 */
package com.zenlevio.tumour.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class CustomEditDialog extends BaseCustomDialog {
    public CustomEditDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dialog_group_dateil_updata_name;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.titleText);
        editText = (EditText) findViewById(R.id.editText);
        leftBtn = (Button) findViewById(R.id.left_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
    }

    @Override
    protected void setAttribute() {

    }
}
