/*
 * Integer module codes 31 to 33, declared as interface constants so classes can reference them
 * directly.
 */
package com.zenlevio.tumour.frame;

public interface ModuleConst {
    /**
     * 抗击癌症-在线问诊-就诊人管理-新增就诊人-上传化验单报告
     */
    public static final int ACTIVITY_REPORT = 31;

    /**
     * 教育基地-易路向版-根据编号取详细
     */
    public static final int EDU_YI_LU_XIANGBAN_ID = 32;

    public static final int EDU_RECOMMEND = 33;
}
