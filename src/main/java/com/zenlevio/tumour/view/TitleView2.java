/*
 * A title bar variant with one left and one right clickable container and, between them, a
 * two-button radio group. init reads texts, backgrounds and colors, inflates the bar layout and
 * moves any background on the bar onto the content layout. It then sets up both containers through
 * setUpBtn, styles the radio group through setRadioGroup, and finally checks the button at the
 * stored checkIndex. Container clicks reach an OnTitleRadioClickListener through onClick. Radio
 * changes reach it through radioListener, which also keeps checkIndex in step with the checked
 * button.
 */
package com.zenlevio.tumour.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenlevio.tumour.R;

public class TitleView2 extends RelativeLayout implements View.OnClickListener {
	private ColorStateList defaultColor1;
	private ColorStateList defaultColor2;
	private float sidesTextSize;// 可点击按钮textsize;

	private RelativeLayout lyTitleContent;

	// 按钮容器
	private RelativeLayout lyLeft;// 左边按钮，如果多个左侧按钮用垂直方向布局后在该容器下
	/**
	 * Only index 0 is valid for getLeftButton, and likewise for rightlyArr and getRightButton.
	 */
	private RelativeLayout[] leftlyArr;

	private RelativeLayout lyRight;// 右边按钮，如果多个右侧按钮用水平方向布局后在该容器下

	private RelativeLayout[] rightlyArr;
	// 标题监听器
	private OnTitleRadioClickListener onTitleClickListener;

	private RadioButton radioLeft;
	private RadioButton radioRight;
	private RadioGroup radiogroup;
	/**
	 * Index of the checked radio button, 0 for radioLeft and 1 for radioRight; init reads it from
	 * attribute 0 and keeps 0 when the attribute is absent.
	 */
	private int checkIndex=0;

	public TitleView2(Context context) {
		super(context);
		init(null, 0);
	}

	public TitleView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public TitleView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Initialize the control. This code is in a separate method so that it can
	 * be called from all constructors.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(AttributeSet attrs, int defStyle) {
		Resources res = this.getContext().getResources();
		defaultColor1 = res.getColorStateList(R.color.color_title_sides_1);
		defaultColor2 = res.getColorStateList(R.color.color_radio_text);
		sidesTextSize = res.getDimension(R.dimen.font16);
		// Load attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.TitleView2, defStyle, 0);

		// Attributes are read by position in the TitleView2 styleable: 1 to 4 as texts, 5 and 6 as
		// container backgrounds, 7 to 9 as radio backgrounds, and 10 to 12 as colors.
		String leftString = a
				.getString(1);
		String rightString = a
				.getString(2);
		String leftRadioString = a
				.getString(3);
		String rightRadioString = a
				.getString(4);

		Drawable lyLeftBk = null;
		if (a.hasValue(5)) {
			lyLeftBk = a.getDrawable(5);
			lyLeftBk.setCallback(this);
		}
		Drawable lyRightBk = null;
		if (a.hasValue(6)) {
			lyRightBk = a.getDrawable(6);
			lyRightBk.setCallback(this);
		}
		//按钮背景
		Drawable groupBk;
		if (a.hasValue(7)) {
			groupBk = a.getDrawable(7);
			groupBk.setCallback(this);
		}else {
			// Without an attribute, the group and radio backgrounds fall back to drawables from
			// the app's resources instead of null.
			groupBk=res.getDrawable(R.drawable.frame);
		}
		Drawable radioLeftBk;
		if (a.hasValue(8)) {
			radioLeftBk = a.getDrawable(8);
			radioLeftBk.setCallback(this);
		}else {
			radioLeftBk=res.getDrawable(R.drawable.btn_left_selector);
		}
		Drawable radioRightBk;
		if (a.hasValue(9)) {
			radioRightBk = a.getDrawable(9);
			radioRightBk.setCallback(this);
		}else {
			radioRightBk=res.getDrawable(R.drawable.btn_right_selector);
		}
		ColorStateList leftTextColor;
		if (a.hasValue(10)) {
			leftTextColor = a
					.getColorStateList(10);
		} else {
			leftTextColor = defaultColor1;
		}
		ColorStateList rightTextColor;
		if (a.hasValue(11)) {
			rightTextColor = a
					.getColorStateList(11);
		} else {
			rightTextColor = defaultColor1;
		}
		ColorStateList radioRightTextColor;
		if (a.hasValue(12)) {
			radioRightTextColor = a
					.getColorStateList(12);
		} else {
			// The color read at index 12 is later applied to both radio buttons' text, not only
			// the right one.
			radioRightTextColor = defaultColor2;
		}
		checkIndex = a.getInteger(0, checkIndex);

		// Recycled only after every value, including checkIndex, has been read.
		a.recycle();

		LayoutInflater.from(getContext()).inflate(R.layout.view_title2, this,
				true);
		// As in the other title bar, lyTitleContent, the containers and the radio views are
		// assigned nowhere in this class and are read only after this call.
		ViewAttacher.attach(this, this);

		if (getBackground() != null) {
			Drawable bd = getBackground();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.setBackgroundDrawable(null);
				lyTitleContent.setBackgroundDrawable(bd);
			} else {
				this.setBackground(null);
				lyTitleContent.setBackground(bd);
			}
		}
		// 按钮数组
		leftlyArr = new RelativeLayout[] { lyLeft };
		rightlyArr = new RelativeLayout[] { lyRight };

		setUpBtn(lyLeft, leftString, lyLeftBk, leftTextColor, false);
		setUpBtn(lyRight, rightString, lyRightBk, rightTextColor, false);
		setRadioGroup(groupBk, radioLeftBk, radioRightBk, radioRightTextColor, leftRadioString, rightRadioString);
		// radioListener is registered by setRadioGroup before this call, so checking a button here
		// that is not already checked goes through it; no client listener can be set yet during
		// construction.
		setChecked(checkIndex);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setRadioGroup(Drawable groupBk, Drawable radioLeftBk,Drawable radioRightBk,
			ColorStateList radioRightTextColor, String leftRadioString,
			String rightRadioString) {
		if (radiogroup!=null) {
			// Size the group to the background bitmap
			BitmapDrawable bd=(BitmapDrawable) groupBk;
			Bitmap bitmap = bd.getBitmap();
			int h=bitmap.getHeight();
			int w=bitmap.getWidth();
			if(h>0 && w>0){
				LayoutParams lp = (LayoutParams) radiogroup.getLayoutParams();
				lp.height=h;
				lp.width=w;
				radiogroup.setLayoutParams(lp);
				
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				radiogroup.setBackgroundDrawable(groupBk);
			} else {
				radiogroup.setBackground(groupBk);
			}
			radiogroup.setOnCheckedChangeListener(radioListener);
		}
		if (radioLeft!=null) {
			// Text and color change only when a label is given; the background is replaced either
			// way.
			if (!TextUtils.isEmpty(leftRadioString)) {
				radioLeft.setText(leftRadioString);
				radioLeft.setTextColor(radioRightTextColor);
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				radioLeft.setBackgroundDrawable(radioLeftBk);
			} else {
				radioLeft.setBackground(radioLeftBk);
			}
		}
		if (radioRight!=null) {
			if (!TextUtils.isEmpty(rightRadioString)) {
				radioRight.setText(rightRadioString);
				radioRight.setTextColor(radioRightTextColor);
			}
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				radioRight.setBackgroundDrawable(radioRightBk);
			} else {
				radioRight.setBackground(radioRightBk);
			}
		}
	}

	
	public void setChecked (int index) {
		// Index 0 and 1 check the matching radio button; any other value checks nothing but is
		// still stored, so getCheckedIndex returns it.
		if (index == 0 && radioLeft!=null) {
			radioLeft.setChecked(true);
		} else if (index == 1 && radioRight!=null) {
			radioRight.setChecked(true);
		}
		checkIndex=index;
	}
	public int getCheckedIndex() {
		return checkIndex;
	}
	
	public Button getLeftButton(int index) {
		return getBtn(leftlyArr[index]);
	}

	public Button getRightButton(int index) {
		return getBtn(rightlyArr[index]);
	}

	private Button getBtn(ViewGroup parent) {
		if (parent != null) {
			return (Button) parent.getChildAt(0);
		}
return null;
	}

	/**
	 * Example: an empty str with a null drawable sets text size 0 and hides the container; any
	 * text shows it with the given color and the font16 size in pixels.
	 */
	private void setUpBtn(ViewGroup parent, String str, Drawable drawable,
			ColorStateList textColor, boolean neddShowColor) {
		if (parent != null) {
			// The click listener goes on the container, whose id onClick switches on.
			parent.setOnClickListener(this);
			Button btn = getBtn(parent);
			if (btn != null) {
				if (!TextUtils.isEmpty(str)) {
					btn.setText(str);
					btn.setTextColor(textColor);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sidesTextSize);
				} else {
					btn.setTextSize(0);
				}
				if (drawable != null) {
					btn.setBackgroundDrawable(drawable);
				}

				// Hide the container when there is neither text nor background
				if (TextUtils.isEmpty(str) && drawable == null) {
					parent.setVisibility(GONE);
				} else {
					parent.setVisibility(VISIBLE);
				}
			}
		}
	}

	private void adjustButtonSize(Button btn, int maxHeight) {
		Drawable drawable = btn.getBackground();
		if (drawable != null) {
			int drWidth = drawable.getIntrinsicWidth(); // 获取drawable的原始宽度
			int drHeight = drawable.getIntrinsicHeight();
			ViewGroup.LayoutParams lp = btn.getLayoutParams();
			lp.width = drWidth;
			lp.height = drHeight;
			btn.setLayoutParams(lp);
		}
	}

	public void setOnTitleRadioClickListener(
			OnTitleRadioClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
	}

	@Override
	public void onClick(View v) {
		// Radio buttons are not handled here; their changes arrive only through radioListener.
		switch (v.getId()) {
		case R.id.lyLeft:
			if (onTitleClickListener != null) {
				this.onTitleClickListener.OnLeftClick(0);
			}
			break;
		case R.id.lyRight:
			if (onTitleClickListener != null) {
				this.onTitleClickListener.onRightClick(0);
			}
			break;

		default:
			break;
		}

	}

	/** 标题点击接口，返回发点击的按钮序号 */
	public interface OnTitleRadioClickListener {
		public void OnLeftClick(int index);

		public void onRightClick(int index);

		/**
		 * Called with 0 or 1 when the checked radio button changes.
		 */
		public void OnRadioClick(int index);

	}
	/**radiogroup点击事件触发器*/
	RadioGroup.OnCheckedChangeListener radioListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ignores any group other than this bar's radiogroup, and ignores ids matching neither
			// button, leaving checkIndex unchanged.
			if (group==radiogroup) {
				if (radioLeft!=null && checkedId==radioLeft.getId()) {
					// The callback runs before checkIndex is updated, so getCheckedIndex inside
					// OnRadioClick still returns the previous index.
					if (onTitleClickListener!=null) {
						onTitleClickListener.OnRadioClick(0);
					}
					checkIndex=0;
				}else if (radioRight!=null && checkedId==radioRight.getId()) {
					if (onTitleClickListener!=null) {
						onTitleClickListener.OnRadioClick(1);
					}
					checkIndex=1;
				}
			}
		}
	};

}
