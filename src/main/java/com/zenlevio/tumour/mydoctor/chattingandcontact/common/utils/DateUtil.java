/*
 * Converts between the server's time text, milliseconds, and display strings. Every call builds a
 * new SimpleDateFormat or Calendar in the default zone and locale, so no formatter is shared
 * between threads.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers. Times are written "yyyy-MM-dd HH:mm:ss", as the server sends them.
 */
public class DateUtil {

    /**
     * Milliseconds of a time written "yyyy-MM-dd HH:mm:ss", or 0 when it cannot be read.
     */
    public static long getLongTime(String time) {
        try {
            // Parsing is lenient and uses the device's time zone, so the result is the local
            // reading of the server's text.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 marks a time that could not be read, and callers must tell it apart from a real
            // time.
            return 0;
        }
    }

    /** The date: "yyyy-MM-dd". */
    public static final int SHOW_DATE = 0;
    /** The time of day: "HH:mm". */
    public static final int SHOW_TIME = 1;
    /** Date and time: "yyyy-MM-dd HH:mm". */
    public static final int SHOW_DATE_TIME = 2;
    /** As a conversation list shows it: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
    public static final int SHOW_CONVERSATION = 3;

    /**
     * The time (milliseconds) written in one of the SHOW_ styles.
     */
    public static String getDateString(long time, int style) {
        String pattern;
        // SHOW_DATE and any unknown style both fall through to the default "yyyy-MM-dd".
        switch (style) {
            case SHOW_TIME:
                pattern = "HH:mm";
                break;
            case SHOW_DATE_TIME:
                pattern = "yyyy-MM-dd HH:mm";
                break;
            case SHOW_CONVERSATION:
                // Examples: a time earlier today gives "14:05", a time yesterday gives "昨天 14:05",
                // a time two days ago in the same year gives "MM-dd", and a time from last year
                // gives the full date.
                Calendar then = Calendar.getInstance();
                then.setTimeInMillis(time);
                Calendar day = Calendar.getInstance();
                // The year is read before day is moved back. On the first day of a year, yesterday
                // still matches the check below, and older times from last year get the full date.
                int thisYear = day.get(Calendar.YEAR);
                if (isSameDay(then, day)) {
                    pattern = "HH:mm";
                } else {
                    // Calendar.add rolls across the start of the year. Only the year and the day
                    // of the year are compared, so the clock time left in day does not matter.
                    day.add(Calendar.DAY_OF_YEAR, -1);
                    if (isSameDay(then, day)) {
                        pattern = "昨天 HH:mm";
                    } else if (then.get(Calendar.YEAR) == thisYear) {
                        pattern = "MM-dd";
                    } else {
                        pattern = "yyyy-MM-dd";
                    }
                }
                break;
            default:
                pattern = "yyyy-MM-dd";
                break;
        }
        // A later time today also shows as "HH:mm". A future day in the current year shows as
        // "MM-dd".
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** A time (milliseconds) as a list shows it: the SHOW_CONVERSATION style. */
    public static String getTimestampString(long time) {
        return getDateString(time, SHOW_CONVERSATION);
    }

    /**
     * Compares calendar fields, not milliseconds, so two times an hour apart on either side of
     * midnight count as different days.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The date written "yyyy-MM-dd" as a calendar; today when there is none or it cannot be read. */
    public static Calendar getCalendar(String date) {
        // Starts at the current moment. When parsing fails, including for a null date, the result
        // is now with its clock time, not the start of the day.
        Calendar c = Calendar.getInstance();
        try {
            // A parsed date lands on midnight in the default zone.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            // today
        }
        return c;
    }

    /** Milliseconds at the start of today. */
    public static long getCurrentDayTime() {
        // Formatting today as "yyyy-MM-dd" and parsing it back drops the clock time, which leaves
        // local midnight.
        return getCalendar(getDateString(System.currentTimeMillis(), SHOW_DATE)).getTimeInMillis();
    }

    /** A time (milliseconds) written "yyyy-MM-dd HH:mm:ss", as the server sends times. */
    public static String getStringTime(long time) {
        // This is the inverse of getLongTime down to the second. Milliseconds are dropped, so 1500
        // ms comes back from getLongTime as 1000.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
