/*
 * An image view that sets one side from the other using a width-to-height ratio, read from XML
 * attributes or set in code. With a ratio of 1.0 the normal measurement stands. Otherwise the
 * fixed orientation picks which measured side drives the other, and the ratio type either forces
 * the result or sets it as a minimum and measures again.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenlevio.tumour.R;

public class RatioImageView extends ImageView {

	/**
	 * 按照最小的尺寸设定view
	 */
	public static final int RATIO_TYPE_MIN = 0;
	/**
	 * 按照比例尺寸设定view
	 */
	public static final int RATIO_TYPE_FIXED = 1;
	/**
	 * 按照水平尺寸,计算垂直
	 */
	public static final int FIXED_ORIENTATION_HORIZONTAL = 1;
	/**
	 * 按照垂直尺寸,计算水平
	 */
	public static final int FIXED_ORIENTATION_VERTICAL = 0;

	private float ratio = 1.0f;
	private int ratioType = RATIO_TYPE_MIN;
	private int fixedOrientation = FIXED_ORIENTATION_HORIZONTAL;

	public RatioImageView(Context context) {
		super(context);
		init(null, 0);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public int getRatioType() {
		return ratioType;
	}

	public void setRatioType(int ratioType) {
		this.ratioType = ratioType;
	}

	public int getFixedOrientation() {
		return fixedOrientation;
	}

	public void setFixedOrientation(int fixedOrientation) {
		this.fixedOrientation = fixedOrientation;
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Attributes are read by index: 0 is width and 1 is height (their quotient is the ratio),
		// 2 is the ratio type and 3 is the fixed orientation. When neither size is set, the
		// defaults 0 and 1 give a ratio of 0, which the check below turns into 1.0.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyle, 0);
		float width = a.getDimension(0, 0);
		float height = a.getDimension(1, 1);
		if (height != 0) {
			ratio = width / height;
		} else {
			ratio = 1.0f;
		}

		if (ratio == 0) {
			ratio = 1.0f;
		}
		ratioType = a.getInt(2, RATIO_TYPE_MIN);
		fixedOrientation = a.getInt(3, FIXED_ORIENTATION_HORIZONTAL);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// A ratio of exactly 1.0 skips all adjustment and keeps the normal measurement.
		if (ratio != 1.0f) {
			int measuredWidth = getMeasuredWidth();
			int measuredHeight = getMeasuredHeight();
			if (fixedOrientation == FIXED_ORIENTATION_HORIZONTAL) {
				// Example: a measured width of 300 and a ratio of 1.5 give a height of 200.
				measuredHeight = (int) (measuredWidth / ratio);
				if (ratioType == RATIO_TYPE_FIXED) {
					setMeasuredDimension(measuredWidth, measuredHeight);
				} else if (ratioType == RATIO_TYPE_MIN) {
					// The minimum takes effect through the second super.onMeasure call, so the
					// height ends up at least this value but may be larger.
					setMinimumHeight(measuredHeight);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (fixedOrientation == FIXED_ORIENTATION_VERTICAL) {
				// Example: a measured height of 200 and a ratio of 1.5 give a width of 300.
				measuredWidth = (int) (measuredHeight * ratio);
				if (ratioType == RATIO_TYPE_FIXED) {
					setMeasuredDimension(measuredWidth, measuredHeight);
				} else if (ratioType == RATIO_TYPE_MIN) {
					setMinimumWidth(measuredWidth);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}
}
