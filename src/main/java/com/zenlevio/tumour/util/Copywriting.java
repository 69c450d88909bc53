/*
 * Wraps a display text looked up by key in CopywritingManager and exposes it as a Spanned parsed
 * from HTML. The text is looked up once, in the constructor. Each Spanned and CharSequence method
 * first calls generateSpan, so parsing happens on first use and the result is cached.
 */
package com.zenlevio.tumour.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 *  该工具类用于提取在版本中定义了文案用于界面显示的文字。
 *
 */

public class Copywriting implements Spanned {
    private String key;
    private Spanned spanned = null;
    private String content;

    public Copywriting(String key) {
        this.key = key;

        if(!TextUtils.isEmpty(key)) {
            this.content = CopywritingManager.getInstance().getContent(key);
        }
    }

    /**
     * A null or empty key, or a key with no content, falls back to def.
     */
    public Copywriting(String key, String def) {
        this.key = key;

        if(!TextUtils.isEmpty(key)) {
            this.content = CopywritingManager.getInstance().getContent(key);
        }

        if(TextUtils.isEmpty(content)) {
            this.content = def;
        }
    }

    /**
     * Non-empty content is parsed as HTML only once. Empty content yields an empty span, so
     * length() returns 0.
     */
    private void generateSpan() {
        if(!TextUtils.isEmpty(content)) {
            if(spanned == null) {
                spanned = Html.fromHtml(content);
            }
        } else {
            spanned = new SpannableString("");
        }
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        generateSpan();

        return spanned.getSpans(start, end, type);
    }

    @Override
    public int getSpanStart(Object tag) {
        generateSpan();

        return spanned.getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
        generateSpan();

        return spanned.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        generateSpan();

        return spanned.getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        generateSpan();

        return spanned.nextSpanTransition(start, limit, type);
    }

    @Override
    public char charAt(int index) {
        generateSpan();

        return spanned.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        generateSpan();

        return spanned.subSequence(start, end);
    }

    @Override
    public String toString() {
        generateSpan();

        return spanned.toString();
    }

    @Override
    public int length() {
        generateSpan();

        return spanned.length();
    }
}
