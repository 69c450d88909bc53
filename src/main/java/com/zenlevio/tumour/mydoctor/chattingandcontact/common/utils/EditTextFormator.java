/*
 * Singleton helper that formats and validates EditText fields. formatPhoneEditText caps input at
 * 11 characters and installs a watcher that, after every edit, re-places SpaceSpan markers at
 * character offsets 3 and 7. The check methods trim the text, apply their length rules, and can
 * put a black error message on the field through getErrorSpan. The watcher clears that error on
 * the next edit.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.zenlevio.tumour.user.SpaceSpan;

public class EditTextFormator
{
    private static EditTextFormator ourInstance = new EditTextFormator();

    public static EditTextFormator getInstance()
    {
        return ourInstance;
    }

    private EditTextFormator()
    {
    }

    /**
     * Offsets of the characters that get a SpaceSpan. For "13812345678", that is index 3 ('1') and
     * index 7 ('5').
     */
    private int[] phoneInsertPoint = {3, 7};

    public void formatPhoneEditText(EditText edt)
    {
        // setFilters replaces any filters the field already had.
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        setUpEdtText(edt, phoneInsertPoint);
    }

    private void insertSpaceToCharSequence(Editable s, int[] point)
    {
        // Removes all old spans first so each edit starts from a clean set. Without this, spans
        // would pile up as text shifts.
        SpaceSpan[] spans = s.getSpans(0, s.length(), SpaceSpan.class);
        for (SpaceSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
        }
        for(int i = 0; point.length > i; ++i)
        {
            // A span is set only when the text is longer than the offset. Length 3 gets none,
            // length 4 gets the span at 3, and length 8 gets both.
            if(s.length() > point[i])
            {
                s.setSpan(new SpaceSpan(),point[i],point[i] + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void setUpEdtText(final EditText edt, final int[] point)
    {
        edt.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Any edit clears an error left by a check method.
                edt.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(point != null)
                    insertSpaceToCharSequence(editable, point);
            }
        });
        // Applies the spans once to text already in the field, because the watcher only fires on
        // later edits.
        insertSpaceToCharSequence(edt.getText(), point);
    }

    public boolean checkPhone(EditText edittext){
        return checkPhone(edittext,true);
    }

    /**
     * Passes only when the trimmed text is 11 characters and starts with '1'. The other characters
     * are not checked, so "1abcdefghij" passes. When makeError is true, a failure also sets the
     * matching error on the field.
     */
    public boolean checkPhone(EditText edittext,boolean makeError){
        boolean flag = false;
        String temp = edittext.getText().toString();
        if(temp == null)
        {
            if(makeError)
            {
                edittext.setError(getErrorSpan("手机号不能为空"));
            }
        }
        else
        {
            temp = temp.trim();

            if(temp.length() <= 0)
            {
                if(makeError)
                {
                    edittext.setError(getErrorSpan("手机号不能为空"));
                }
            }
            else if(temp.length() == 11 && temp.charAt(0) == '1')
            {
                flag = true;
            }
            else
            {
                if(makeError)
                {
                    edittext.setError(getErrorSpan("手机号不正确"));
                }
            }
        }
        return flag;
    }

    public boolean checkPassword(EditText edt)
    {
        return checkPassword(edt,true);
    }

    /**
     * Any text that is non-blank after trimming passes.
     */
    public boolean checkPassword(EditText edt, boolean makeError)
    {
        boolean flag = false;
        String temp = edt.getText().toString();
        if(temp != null)
        {
            temp = temp.trim();
            if(temp.length() <= 0)
            {
                if(makeError)
                    edt.setError(getErrorSpan("密码不能为空"));
            }
            else
            {
                flag = true;
            }
        }
        else
        {
            if(makeError)
                edt.setError(getErrorSpan("密码不能为空"));
        }
        return flag;
    }

    public boolean checkVerifyCode(EditText edt)
    {
        return checkVerifyCode(edt, true);
    }

    /**
     * Passes only when the trimmed text is exactly four characters long. For example, "12345"
     * fails with the four-digit message.
     */
    public boolean checkVerifyCode(EditText edt, boolean makeError)
    {
        boolean flag = false;
        String temp = edt.getText().toString();
        if(temp == null)
        {
            if(makeError)
            {
                edt.setError(getErrorSpan("验证码不能为空"));
            }
        }
        else
        {
            temp = temp.trim();
            if(temp.length() <= 0)
            {
                if(makeError)
                {
                    edt.setError(getErrorSpan("验证码不能为空"));
                }
            }
            else if(temp.length() != 4)
            {
                if(makeError)
                {
                    edt.setError(getErrorSpan("验证码必须是４位"));
                }
            }
            else
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Colours the whole message with #000000 across 0..length. An empty string gives a zero-width
     * span.
     */
    public CharSequence getErrorSpan(String str)
    {
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#000000"));
        Spannable spannable = new SpannableString(str);
        spannable.setSpan(span, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
