package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import com.zenlevio.tumour.util.DPIUtil;

public class DensityUtil {

    public static int dip2px(int dip) {
        return DPIUtil.dip2px(dip);
    }
}
