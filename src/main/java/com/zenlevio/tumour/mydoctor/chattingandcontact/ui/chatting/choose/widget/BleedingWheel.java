/*
 * Compound view that inflates a one-wheel layout and fills its wheel with the bleeding-level
 * choices from BleedingWheelAdapter. Every constructor stores the context before calling initView,
 * because initView needs it to inflate and to build the adapter. So the wheel is wired before any
 * getter can run. The two getters only read the wheel's current selection, once as display text
 * and once as the ID the wheel reports.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.BleedingWheelAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.WheelView;

/**
 * 出血程度选择器
 * 
 */
public class BleedingWheel extends LinearLayout {
	private Context context;
	private WheelView bleedingWheel;
	private BleedingWheelAdapter bleedingWheelAdapter;// 出血wheel适配器
	public int screenheight;// 屏幕高度

	@SuppressLint("NewApi")
	public BleedingWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public BleedingWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public BleedingWheel(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// FeverWheel and PainWheel inflate the same layout, and the wheel is found under the id
		// hospital_name. Passing true attaches the inflated views as children of this layout, so
		// findViewById on this view can reach them.
		LayoutInflater.from(context).inflate(R.layout.hospital_selector_layout, this, true);
		bleedingWheel = (WheelView) findViewById(R.id.hospital_name);
		bleedingWheelAdapter = new BleedingWheelAdapter(context);
		bleedingWheel.setAdapter(bleedingWheelAdapter);
		bleedingWheel.setCyclic(false);
		bleedingWheel.setVisibleItems(3);
		// The adapter must be set before the current item is chosen. The wheel does not wrap
		// around, shows three rows, and starts at position 0, so a read made before any scroll
		// gives the first entry.
		bleedingWheel.setCurrentItem(0);
	}

	/**
	 * 获取当前出血wheel数据
	 * 
	 * @return
	 */
	public String getArea() {
		// Returns the selected fever-free bleeding text as the wheel reports it. The name getArea
		// stands as is and does not describe the value.
		return bleedingWheel.getCurrentItemValue();
	}

	/**
	 * 获取当前出血wheelID
	 * 
	 * @return
	 */
	public String getProvinceId() {
		return bleedingWheel.getCurrentItemId();
	}
}
