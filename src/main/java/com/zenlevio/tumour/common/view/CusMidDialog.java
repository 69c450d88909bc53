/*
 * Notice dialog with a message and one middle button, whose click reaches the listener given to
 * setNeutralButton; the base keeps it cancelable by back key and outside touch.
 */
package com.zenlevio.tumour.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class CusMidDialog extends BaseCustomDialog {
    public CusMidDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.mass_tips;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void setAttribute() {

    }

    @Override
    protected void initView() {
        msgText = (TextView) findViewById(R.id.content_text);
        midBtn = (Button) findViewById(R.id.mid_btn);
    }
}
