/*
 * Compound view for choosing a pain level, holding one wheel backed by PainWheelAdapter. Every
 * constructor sets the context field first and then calls initView, so the layout and wheel exist
 * as soon as construction ends. Callers then read the chosen entry's text through getArea and its
 * ID through getProvinceId, both straight from the wheel.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.PainWheelAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.WheelView;

/**
 * 疼痛程度选择器
 * 
 */
public class PainWheel extends LinearLayout {
	private Context context;
	private WheelView painWheel;
	private PainWheelAdapter painWheelAdapter;// 疼痛wheel适配器
	public int screenheight;// 屏幕高度

	@SuppressLint("NewApi")
	public PainWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public PainWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PainWheel(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// The layout is shared with the other two pickers. The wheel is looked up by the id
		// hospital_name, and attaching to this makes it a child of this view.
		LayoutInflater.from(context).inflate(R.layout.hospital_selector_layout, this, true);
		painWheel = (WheelView) findViewById(R.id.hospital_name);
		painWheelAdapter = new PainWheelAdapter(context);
		painWheel.setAdapter(painWheelAdapter);
		painWheel.setCyclic(false);
		painWheel.setVisibleItems(3);
		// The wheel is non-wrapping and three rows tall, with position 0 selected at start, so it
		// has a defined selection before the user scrolls.
		painWheel.setCurrentItem(0);
	}

	/**
	 * 获取当前疼痛wheel数据
	 * 
	 * @return
	 */
	public String getArea() {
		return painWheel.getCurrentItemValue();
	}

	/**
	 * 获取当前疼痛wheelID
	 * 
	 * @return
	 */
	public String getProvinceId() {
		return painWheel.getCurrentItemId();
	}
}
