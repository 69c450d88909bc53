/*
 * Only adapts the list type. A list of any HospitalArrangeBean subtype, such as Remind, is cast to
 * the base type so HistoryArrangeAdapter draws it unchanged.
 */
package com.zenlevio.tumour.health;

import android.content.Context;

import com.zenlevio.tumour.personalcenter.hospitalarrange.adapter.HistoryArrangeAdapter;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;

import java.util.List;

/**
 * The reminders' list rows: the hospital arrangements' history rows over the same list.
 */
public class RemindAdapter extends HistoryArrangeAdapter {

	@SuppressWarnings("unchecked")
	public RemindAdapter(Context context, List<? extends HospitalArrangeBean> list) {
		super(context, (List<HospitalArrangeBean>) list);
	}
}
