/*
 * A TextView with no behaviour of its own; its three constructors pass straight to TextView's, so
 * it can be built in code or inflated from a layout with attributes and a style.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a chat message; emoji come as Unicode characters and the platform's font draws them.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
