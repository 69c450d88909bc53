package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Also empty: the text "null", as a JSON null read with optString gives.
     */
    public static boolean isNullEmpty(String str) {
        return isEmpty(str) || "null".equals(str);
    }

    public static boolean isEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * An amount in fen as yuan with two decimals: 2000 gives "20.00".
     */
    public static String changeF2Y(int fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).toPlainString();
    }
}
