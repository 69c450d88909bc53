/*
 * Turns a byte count into a short string with one decimal and a unit suffix. It divides by 1024
 * until the value is below 1024 or the gigabyte unit is reached.
 */
package com.zenlevio.tumour.util;

import java.text.DecimalFormat;

/**
 * @Title SizeUtils.java
 * @Description 统一的数字或者单位的组合方式
 */
public class SizeUtils {

    public final static String B = "B";
    public final static String KB = "K";
    public final static String M = "M";
    public final static String G = "G";
    /**
     * The pattern always prints one integer digit and exactly one fraction digit, so 5 prints as
     * 5.0.
     */
    public static DecimalFormat myformat = new DecimalFormat("#####0.0");


    /**
     * @param size
     * @return String
     * @Description 按照从 B-K-M-G的顺序，进行单位转换或倍数转换
     */
    public static String changByteSizeToString(float size) {

        String msize = null;

        // Negative sizes are clamped and print as 0.0B.
        if (size < 0) {
            msize = String.valueOf(myformat.format(0));
            return msize + B;
        } else if (size < 1024) {
            msize = String.valueOf(myformat.format(size));
            return msize + B;
        } else {
            // Example: 1536 is not below 1024, so it becomes 1.5 here, and the next check returns
            // 1.5K.
            size = size / 1024;
        }
        if (size < 1024) {
            msize = String.valueOf(myformat.format(size));
            return msize + KB;
        } else {
            size = size / 1024;
        }
        if (size < 1024) {
            msize = String.valueOf(myformat.format(size));
            return msize + M;
        } else {
            size = size / 1024;
        }
        // A value still at least 1024 after three divisions stays in gigabytes, so 2048 G prints
        // as 2048.0G.
        msize = String.valueOf(myformat.format(size));
        return msize + G;

    }
}
