package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date and time helpers. Times are written "yyyy-MM-dd HH:mm:ss", as the server sends them.
 */
public class DateUtil {

    /**
     * Milliseconds of a time written "yyyy-MM-dd HH:mm:ss", or 0 when it cannot be read.
     */
    public static long getLongTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
