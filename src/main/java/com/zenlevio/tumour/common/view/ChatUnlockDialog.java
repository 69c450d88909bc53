/*
 * Two-button confirm dialog with a message and a separate price line; the left and right buttons
 * report negative and positive clicks through the base class.
 */
package com.zenlevio.tumour.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;

public class ChatUnlockDialog extends BaseCustomDialog {
    public ChatUnlockDialog(Context context) {
        super(context);
    }

    private TextView priceText;

    @Override
    protected int getLayoutResID() {
        return R.layout.dialog_chat_unlock;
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
        priceText = (TextView) findViewById(R.id.price_text);
        leftBtn = (Button) findViewById(R.id.left_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
    }

    /**
     * Formats money with StringUtils.changeF2Y and inserts the result into the chat_money_text
     * string. priceText is looked up by initView during construction, so this can be called any
     * time after that.
     */
    public void setPriceText(int money) {
        priceText.setText(mContext.getString(R.string.chat_money_text, StringUtils.changeF2Y(money)));
    }
}
