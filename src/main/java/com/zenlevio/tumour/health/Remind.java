package com.zenlevio.tumour.health;

import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;

/**
 * A visit reminder of the older records tab: an arrangement of the remind list, the bean the
 * hospital arrangements keep.
 */
public class Remind extends HospitalArrangeBean {
}
