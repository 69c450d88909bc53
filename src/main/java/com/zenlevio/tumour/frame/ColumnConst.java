/*
 * Integer column identifiers in three groups. The values are not contiguous: 1 to 6, then 15 to
 * 18, then 9 to 11. Code matching on them should compare against these constants rather than
 * assume a range.
 */
package com.zenlevio.tumour.frame;

public class ColumnConst {

    public static final int COLUMN_ID_EDU = 1;
    public static final int COLUMN_ID_QA = 2;
    public static final int COLUMN_ID_COLUMN = 3;
    public static final int COLUMN_ID_VIDEO = 4;
    public static final int COLUMN_ID_EXPERT = 5;
    public static final int COLUMN_ID_STAR = 6;

    public static final int COLUMN_ID_XINLU = 15;
    public static final int COLUMN_ID_KANGFU = 16;
    public static final int COLUMN_ID_NEW = 17;
    public static final int COLUMN_ID_XINLU_CHUZHEN = 18;

    /**
     * These three sit between the other groups, so 7, 8 and 12 to 14 are not defined here.
     */
    public static final int COLUMN_ID_XINLU_QUEZHEN = 9;
    public static final int COLUMN_ID_XINLU_ZHILIAO = 10;
    public static final int COLUMN_ID_XINLU_XINLI = 11;

}
