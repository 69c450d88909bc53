/*
 * Wraps a single wheel showing the fever levels from FeverWheelAdapter. Each of the three
 * constructors saves the context and then runs initView, which inflates the layout, finds the
 * wheel, attaches the adapter and sets its starting state. After that, the getters simply ask the
 * wheel for the current item's text or ID.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.FeverWheelAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.WheelView;

/**
 * 发烧程度
 * 
 */
public class FeverWheel extends LinearLayout {
	private Context context;
	private WheelView feverWheel;
	private FeverWheelAdapter feverWheelAdapter;// 发烧wheel适配器
	public int screenheight;// 屏幕高度

	@SuppressLint("NewApi")
	public FeverWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public FeverWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FeverWheel(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// The layout resource and the wheel id hospital_name are the ones the bleeding and pain
		// pickers also use. The wheel cast will only succeed if that id is a WheelView in the
		// layout.
		LayoutInflater.from(context).inflate(R.layout.hospital_selector_layout, this, true);
		feverWheel = (WheelView) findViewById(R.id.hospital_name);
		feverWheelAdapter = new FeverWheelAdapter(context);
		feverWheel.setAdapter(feverWheelAdapter);
		feverWheel.setCyclic(false);
		feverWheel.setVisibleItems(3);
		// Configures the wheel as non-cyclic with three visible rows, starting on position 0.
		// Setting the adapter first gives the wheel items to select from.
		feverWheel.setCurrentItem(0);
	}

	/**
	 * 获取当前发烧wheel数据
	 * 
	 * @return
	 */
	public String getArea() {
		return feverWheel.getCurrentItemValue();
	}

	/**
	 * 获取当前发烧wheelID
	 * 
	 * @return
	 */
	public String getProvinceId() {
		// Returns the wheel's own current-item ID. getProvinceId is simply this class's name for
		// it.
		return feverWheel.getCurrentItemId();
	}
}
