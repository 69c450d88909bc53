/*
 * A reusable title bar with one left container and two right containers around a title text, each
 * container expected to hold a Button as its first child. init reads text, background and color
 * attributes, then inflates the bar layout into itself. It moves any background set on the bar
 * onto the inner content layout and passes each container to setUpBtn, which fills the button and
 * hides containers with nothing to show. Container clicks are forwarded by onClick to an
 * OnTitleClickListener as left index 0 or right index 0 or 1. A red dot view can be added lazily
 * to the right container.
 */
package com.zenlevio.tumour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * 共用title
 *
 *
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {
	private ColorStateList defaultColor;
	private float sidesTextSize;// 可点击按钮textsize;

	// 标题
	private TextView tvTitle;

	private RelativeLayout lyTitleContent;

	// 按钮容器
	private RelativeLayout lyLeft;// 左边按钮，如果多个左侧按钮用垂直方向布局后在该容器下
	/**
	 * Holds lyLeft alone, so getLeftButton and setLeftBtnValue accept only index 0; any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	private RelativeLayout[] leftlyArr;

	private RelativeLayout lyRight;// 右边按钮，如果多个右侧按钮用水平方向布局后在该容器下
	private RelativeLayout lyRight2;

	/**
	 * Holds lyRight at index 0 and lyRight2 at index 1, matching the indices onClick reports to
	 * onRightClick.
	 */
	private RelativeLayout[] rightlyArr;
	//标题监听器
	private OnTitleClickListener onTitleClickListener;

	public TitleView(Context context) {
		super(context);
		init(null, 0);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Initialize the control. This code is in a separate method so that it can
	 * be called from all constructors.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(AttributeSet attrs, int defStyle) {
		Resources res = this.getContext().getResources();
		defaultColor = res.getColorStateList(R.color.color_title_sides_1);
		sidesTextSize = res.getDimension(R.dimen.font16);
		// Load attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.TitleView, defStyle, 0);

		// Attributes are read by position in the TitleView styleable: 0 to 3 as texts, 4 to 6 as
		// container backgrounds, and 7 to 9 as text colors falling back to defaultColor.
		String leftString = a
				.getString(0);
		String rightString = a
				.getString(1);
		String right2String = a
				.getString(2);

		String titleString = a
				.getString(3);
		Drawable lyLeftBk = null;
		if (a.hasValue(4)) {
			lyLeftBk = a.getDrawable(4);
			// Registering this view as the drawable's callback lets the drawable request redraws
			// of it.
			lyLeftBk.setCallback(this);
		}
		Drawable lyRightBk = null;
		if (a.hasValue(5)) {
			lyRightBk = a.getDrawable(5);
			lyRightBk.setCallback(this);
		}
		Drawable lyRight2Bk = null;
		if (a.hasValue(6)) {
			lyRight2Bk = a.getDrawable(6);
			lyRight2Bk.setCallback(this);
		}
		ColorStateList leftTextColor;
		if (a.hasValue(7)) {
			leftTextColor = a
					.getColorStateList(7);
		} else {
			leftTextColor = defaultColor;
		}
		ColorStateList rightTextColor;
		if (a.hasValue(8)) {
			rightTextColor = a
					.getColorStateList(8);
		} else {
			rightTextColor = defaultColor;
		}
		ColorStateList right2TextColor;
		if (a.hasValue(9)) {
			right2TextColor = a
					.getColorStateList(9);
		} else {
			right2TextColor = defaultColor;
		}
		

		// Every attribute value is copied out above because the TypedArray must not be read after
		// recycle.
		a.recycle();

		LayoutInflater.from(getContext()).inflate(R.layout.view_title, this,
				true);

		// View fields such as tvTitle, lyLeft and lyTitleContent are assigned nowhere in this
		// class, yet the code below reads them only after this call.
		ViewAttacher.attach(this, this);

		if (getBackground() != null) {
			Drawable bd = getBackground();
			// Below API 16 only the deprecated setBackgroundDrawable exists, so the root's
			// background is cleared and reapplied to lyTitleContent through whichever setter the
			// running platform has.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.setBackgroundDrawable(null);
				lyTitleContent.setBackgroundDrawable(bd);
			} else {
				this.setBackground(null);
				lyTitleContent.setBackground(bd);
			}
		}
		//按钮数组
		leftlyArr=new RelativeLayout[] {lyLeft};
		rightlyArr=new RelativeLayout[] {lyRight,lyRight2};
		
		setUpBtn(lyLeft, leftString, lyLeftBk, leftTextColor, false);
		setUpBtn(lyRight, rightString, lyRightBk, rightTextColor, false);
		setUpBtn(lyRight2, right2String, lyRight2Bk, right2TextColor, false);
		if (tvTitle!=null && !TextUtils.isEmpty(titleString)) {
			tvTitle.setText(titleString);
		}
	}

	public RelativeLayout getRightBtnContainer(int index){
		return rightlyArr[index];
	}
	public Button getLeftButton(int index) {
		return getBtn(leftlyArr[index]);
	}
	public Button getRightButton(int index) {
		return getBtn(rightlyArr[index]);
	}

	public TextView getTitleTv() {
		return tvTitle;
	}

	public String getTitleValue() {
		return tvTitle.getText().toString();
	}

	public void setTitleString(String s) {
		tvTitle.setText(s);
	}

	public void setTitleString(int resId) {
		tvTitle.setText(resId);
	}

	public void setLeftBtnValue(String str, Drawable drawable,int index) {
		RelativeLayout parent = leftlyArr[index];
		// Always applies defaultColor, not the color from the layout attributes; an empty string
		// with a null drawable hides the container.
		setUpBtn(parent, str, drawable, defaultColor, false);
	}

	public void setRightBtnValue(String str, Drawable drawable,int index) {
		RelativeLayout parent = rightlyArr[index];
		setUpBtn(parent, str, drawable, defaultColor, false);
	}

	private Button getBtn(ViewGroup parent) {
		if (parent != null) {
			return (Button) parent.getChildAt(0);
		}
		return null;
	}

	/**
	 * Example: str "Back" with a null drawable sets the text, the color and the font16 size in
	 * pixels, then shows the container; an empty str with a null drawable sets size 0 and hides it
	 * with GONE.
	 */
	private void setUpBtn(ViewGroup parent, String str, Drawable drawable,
			ColorStateList textColor, boolean neddShowColor) {
		if (parent != null) {
			// The container, not the button, gets the click listener, so onClick sees the
			// container ids.
			parent.setOnClickListener(this);
			Button btn = getBtn(parent);
			if (btn != null) {
				if (!TextUtils.isEmpty(str)) {
					btn.setText(str);
					btn.setTextColor(textColor);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sidesTextSize);
				}else {
					btn.setTextSize(0);
				}
				if (drawable != null) {
					btn.setBackgroundDrawable(drawable);
				}

				// Hide the container when there is neither text nor background
				if(TextUtils.isEmpty(str) && drawable==null){
					parent.setVisibility(GONE);
				}else {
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

	public OnTitleClickListener getOnTitleClickListener() {
		return onTitleClickListener;
	}

	public void setOnTitleClickListener(
			OnTitleClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
	}

	@Override
	public void onClick(View v) {
		// Each case maps a container id to the index reported to the listener; with no listener
		// set, the click is dropped.
		switch (v.getId()) {
		case R.id.lyLeft:
			if(onTitleClickListener!=null){
				this.onTitleClickListener.OnLeftClick(0);
			}
			break;
		case R.id.lyRight:
			if(onTitleClickListener!=null){
				this.onTitleClickListener.onRightClick(0);
			}
			break;
		case R.id.lyRight2:
			if(onTitleClickListener!=null){
				this.onTitleClickListener.onRightClick(1);
			}
			break;

		default:
			break;
		}

	}
	/**标题点击接口，返回发点击的按钮序号*/
	public interface OnTitleClickListener{
		public void OnLeftClick(int index);
		public void onRightClick(int index);
		
	}

	/**
	 * 动态设置右边按钮字体颜色
	 * @param color 
	 */ 
	public void setRightStringColor(int color){
		Button lyRights=(Button) findViewById(R.id.lyRights);
		lyRights.setTextColor(color);
	}
	

	// the right button's dot (the older my-doctor hosts): shown while a request waits
	private View rightNotify;

	/**
	 * The dot is created and added to lyRight only on the first call, aligned to its right edge;
	 * later calls just make the same view visible again.
	 */
	public void showRightNotify() {
		if (rightNotify == null) {
			rightNotify = new View(getContext());
			rightNotify.setBackgroundResource(R.drawable.tab_red_point);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lyRight.addView(rightNotify, lp);
		}
		rightNotify.setVisibility(VISIBLE);
	}

	public void hideRightNotify() {
		// Does nothing if the dot was never shown.
		if (rightNotify != null) {
			rightNotify.setVisibility(GONE);
		}
	}
}
