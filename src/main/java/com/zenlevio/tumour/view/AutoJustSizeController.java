/*
 * Works out how many items of a base width fit across a given width, with fixed spacing at the
 * left edge and after each item, and how many pixels are left over. All values are computed once
 * in the constructor and are then only read through the getters.
 */
package com.zenlevio.tumour.view;

import com.zenlevio.tumour.util.DPIUtil;

public class AutoJustSizeController {
    protected int baseLineSize;                                                                    //基准线的宽度，初始条件
    private int width;                                                                            //窗口显示的视图宽度
    private int columnNum;                                                                        //显示列数
    private int surplus;                                                                        //宽度剩余
    private int imageSize;                                                                        //调整后的宽度
    private int spacing;                                                                        //间隔

    public AutoJustSizeController(int baseLineSize, int spacing) {
        this(baseLineSize, spacing, DPIUtil.getWidth());
    }

    public AutoJustSizeController(int baseLineSize, int spacing, int width) {
        this.spacing = spacing;
        this.baseLineSize = baseLineSize;
        this.width = width;
        setUpEnv();
    }

    private void setUpEnv() {
        // Example: width 720, baseLineSize 200 and spacing 10 give 710 / 210 = 3 columns and a
        // surplus of 710 % 210 = 80.
        columnNum = ((width - spacing) / (baseLineSize + spacing));
        surplus = (width - spacing) % (baseLineSize + spacing);
        // Continuing the example, (720 - 80 - 10) / 3 - 10 = 200. Because the surplus is removed
        // before dividing, the result comes back to baseLineSize. columnNum must be at least 1, so
        // width must be at least baseLineSize plus twice the spacing.
        imageSize = (width - surplus - spacing) / columnNum - spacing;
    }

    public int getBaseLineSize() {
        return baseLineSize;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public int getSurplus() {
        return surplus;
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getSpacing() {
        return spacing;
    }


}
