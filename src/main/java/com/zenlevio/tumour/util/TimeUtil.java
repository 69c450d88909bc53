/*
 * Each call builds its own SimpleDateFormat, so the non-thread-safe formatter is never shared
 * between callers.
 */
package com.zenlevio.tumour.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between the server's times ("yyyy-MM-dd HH:mm:ss") and the seconds since 1970 that the
 * local tables keep; an empty or unreadable time gives null.
 */
public class TimeUtil {

    private static final String NORMAL = "yyyy-MM-dd HH:mm:ss";

    public static String convertTimeFromSecondToNormal(String seconds) {
        if (TextUtils.isEmpty(seconds)) return null;
        try {
            // Seconds times 1000 give the milliseconds that Date expects. "60" formats as one
            // minute past 1970-01-01 00:00:00 UTC, shown in the device's time zone.
            return new SimpleDateFormat(NORMAL).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String convertTimeFromNormalToSecond(String normal) {
        if (TextUtils.isEmpty(normal)) return null;
        try {
            // Integer division drops the milliseconds. parse uses the same default time zone as
            // format, so the two methods undo each other.
            return String.valueOf(new SimpleDateFormat(NORMAL).parse(normal).getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }
}
