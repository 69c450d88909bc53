/*
 * Loads a text template by key from CopywritingManager and lets callers replace ${name}
 * placeholders through chained put calls. It exposes the result as a Spanned parsed from HTML.
 * Every Spanned method first calls generateSpan, which builds the span from content and then
 * delegates to it.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.text.Html;

import com.zenlevio.tumour.util.CopywritingManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class Copywriting implements Spanned
{

    private Spanned spanned = null;
    private String key = null;
    private String content = null;

    /**
     * 按 key 加载文案
     */
    public Copywriting(String key)
    {
        this.key = key;
        if (!TextUtils.isEmpty(key))
        {
            // An empty or null key leaves content null, which later yields an empty span.
            this.content = CopywritingManager.getInstance().getContent(this.key);
        }
    }

    /**
     * 替换
     * @param consume
     * @param require
     */
    public Copywriting put(String consume, String require)
    {
        // For example, content "Hi ${name}" with put("name","Li") becomes "Hi Li". This only
        // matters before the first Spanned call, because the parsed span is then cached.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(consume))
        {
            content = content.replace("${"+consume+"}", require);
        }
        return this;
    }

    /**
     * Non-empty content is parsed once and cached, so later put calls do not change the text
     * shown. Empty content builds a new empty SpannableString on every call.
     */
    private void generateSpan()
    {
        if (!TextUtils.isEmpty(content))
        {
            if (spanned == null)
            {
                spanned = Html.fromHtml(content);
            }
        }
        else
        {
            spanned = new SpannableString("");
        }
    }

    public <T> T[] getSpans(int start, int end, Class<T> type)
    {
        generateSpan();
        return spanned.getSpans(start,end,type);
    }
    public int getSpanStart(Object tag)
    {
        generateSpan();
        return spanned.getSpanStart(tag);
    }
    public int getSpanEnd(Object tag)
    {
        generateSpan();
        return spanned.getSpanEnd(tag);
    }
    public int getSpanFlags(Object tag)
    {
        generateSpan();
        return spanned.getSpanFlags(tag);
    }
    public int nextSpanTransition(int start, int limit, Class type)
    {
        generateSpan();
        return spanned.nextSpanTransition(start,limit,type);
    }
    public char charAt(int index)
    {
        generateSpan();
        return spanned.charAt(index);
    }
    public CharSequence subSequence(int start, int end)
    {
        generateSpan();
        return spanned.subSequence(start,end);
    }
    public String toString()
    {
        generateSpan();
        return spanned.toString();
    }
    public int length()
    {
        generateSpan();
        return spanned.length();
    }

}
