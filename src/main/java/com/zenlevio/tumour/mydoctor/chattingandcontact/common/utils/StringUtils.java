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

    /**
     * A date part padded to two digits: 3 gives "03".
     */
    public static String completion(int n) {
        return completion(String.valueOf(n));
    }

    public static String completion(String n) {
        return n.length() < 2 ? "0" + n : n;
    }
}
