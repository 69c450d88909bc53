/*
 * Converts dip to pixels through DPIUtil and writes byte counts as short size strings.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import com.zenlevio.tumour.util.DPIUtil;

import java.util.Locale;

public class DensityUtil {

    public static int dip2px(int dip) {
        return DPIUtil.dip2px(dip);
    }

    /**
     * A file size for people: "512.00KB" below 1 MB, "1.50MB" from there.
     */
    public static String bytes2kb(long bytes) {
        // The boundary is 1048576 bytes, which gives "1.00MB". One byte less gives "1024.00KB",
        // because 1023.999 rounds up.
        if (bytes >= 1024 * 1024) {
            // Locale.US always uses a dot as the decimal separator.
            return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fKB", bytes / 1024f);
    }
}
