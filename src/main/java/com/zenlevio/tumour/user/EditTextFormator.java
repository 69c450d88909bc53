/*
 * Formats and validates the phone, password and code fields of the login and registration screens
 * through one shared instance. formatPhoneEditText caps a field at 11 characters and attaches a
 * watcher. After every edit, that watcher removes all SpaceSpan marks and adds them again at the
 * phone insert points. The separators are therefore spans, not characters, and getText() holds
 * only what was typed. The check methods trim the field text, can report a problem through
 * ToastUtil or the field's error, and return whether the text passed.
 */
package com.zenlevio.tumour.user;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;

class EditTextFormator {
    /**
     * Created eagerly when the class loads. The private constructor leaves getInstance as the only
     * way in, so every screen shares this object and its insert points.
     */
    private static EditTextFormator ourInstance = new EditTextFormator();
    /**
     * Character offsets that receive a SpaceSpan. For an 11-character number the spans cover the
     * ranges [3,4) and [7,8).
     */
    private int[] phoneInsertPoint = {3, 7};

    static EditTextFormator getInstance() {
        return ourInstance;
    }

    private EditTextFormator() {

    }

    void formatPhoneEditText(EditText edt) {
        // Replaces any filters already on the field with a single 11-character length cap.
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        setUpEdtText(edt, phoneInsertPoint);
    }

    /**
     * 设置分割空格
     */
    private void insertSpaceToCharSequence(Editable s, int[] point) {
        // Every old mark is removed first, because insertions and deletions shift existing spans
        // away from the fixed offsets.
        SpaceSpan[] spans = s.getSpans(0, s.length(), SpaceSpan.class);
        for (SpaceSpan span : spans) {
            s.getSpanStart(span);
            s.getSpanEnd(span);
            s.removeSpan(span);
        }

        // A point gets a one-character span only when a character sits at that offset. With text
        // "1234" only offset 3 is marked; with eight or more characters both 3 and 7 are.
        for (int aPoint : point) {
            if (s.length() > aPoint) {
                s.setSpan(new SpaceSpan(), aPoint, aPoint + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 设置输入框分割
     */
    private void setUpEdtText(final EditText edt, final int[] point) {
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an error previously shown with setError.
                edt.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (point != null) {
                    // Spans are recomputed here because the Editable may be changed inside
                    // afterTextChanged. A null points array leaves the field watched but unmarked.
                    insertSpaceToCharSequence(s, point);
                }
            }
        });
        // Marks text already in the field, since the watcher fires only on later edits.
        insertSpaceToCharSequence(edt.getText(), point);
    }

    boolean checkPhone(EditText edt) {
        return checkPhone(edt, true);
    }

    /**
     * 检测手机号是否合法
     *
     * @param isNeedToast 如果设置为false,手机号不合法时将不提示错误信息
     */
    boolean checkPhone(EditText edt, boolean isNeedToast) {
        boolean result = false;
        String phone = edt.getText().toString();
        if (phone == null) {
            if (isNeedToast) {
                ToastUtil.showMessage("手机号码不能为空");
            }
        } else {
            phone = phone.trim();
            if (phone.length() <= 0) {
                if (isNeedToast) {
                    ToastUtil.showMessage("手机号码不能为空");
                }
            } else {
                // After trimming, only the length and the first character are tested.
                // "12345678901" passes, while ten characters or a leading '2' fail with the same
                // message.
                if (phone.length() != 11 || phone.charAt(0) != '1') {
                    if (isNeedToast) {
                        ToastUtil.showMessage("手机号不正确");
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;

    }


    /**
     * 检测密码合法性
     */
    boolean checkPassword(EditText edt) {
        return checkPassword(edt, true);
    }

    /**
     * 检测密码合法性
     *
     * @param needToast 如果为false,密码格式不正确时无错误信息
     */
    boolean checkPassword(EditText edt, boolean needToast) {
        boolean result = false;
        String pass = edt.getText().toString();
        if (pass == null) {
            if (needToast) {
                ToastUtil.showMessage("密码不能为空");
            }
        } else {
            pass = pass.trim();
            if (pass.length() <= 0) {
                if (needToast) {
                    ToastUtil.showMessage("密码不能为空");
                }
            } else {
                // Any non-blank text passes. A password made only of spaces trims to empty and is
                // rejected.
                result = true;
            }
        }
        return result;
    }


    /**
     * 检测验证码是否合法
     */
    private boolean checkVerifyCode(EditText edt,
                                    boolean isNeedToast) {
        boolean result = false;
        String phone = edt.getText().toString();
        if (phone == null) {
            if (isNeedToast) {
                edt.setError(getErrorSpan("验证码不能为空"));
            }
        } else {
            phone = phone.trim();
            if (phone.length() <= 0) {
                if (isNeedToast) {
                    edt.setError(getErrorSpan("验证码不能为空"));
                }
            } else if (phone.length() != 4) {
                if (isNeedToast) {
                    edt.setError(getErrorSpan("验证码必须是４位"));
                }
            } else {
                result = true;
            }
        }
        return result;

    }

    /**
     * Wraps the message in a black foreground span so it can be shown as setError text.
     */
    private CharSequence getErrorSpan(String string) {
        ForegroundColorSpan fgspan = new ForegroundColorSpan(
                Color.parseColor("#000000"));
        Spannable ss = new SpannableString(string);
        ss.setSpan(fgspan, 0, string.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

}
