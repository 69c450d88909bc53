/*
 * Draws a vertical picker of text rows from a WheelAdapter, with the selected row in the middle
 * between two divider lines and its neighbours above and below. Dragging moves the rows by offset;
 * each half row crossed moves currentItem one step, and lifting the finger sets offset back to
 * zero, so the selection snaps to the centre. indexOf maps a row position to an adapter position,
 * wrapping when cyclic and rejecting out-of-range rows otherwise, and both drawing and dragging go
 * through it.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenlevio.tumour.R;

/**
 * 滚轮：显示visibleItems行，中间一行为选中项，上下拖动换选中项，松手后对齐
 * 
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private boolean isCyclic;
	private int visibleItems = 5;
	private int currentItem;
	private Paint paint;
	private int itemHeight;// 每行高度
	private float offset;// 拖动中的偏移
	private float lastY;

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WheelView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int item = indexOf(index);
		if (item >= 0) {
			currentItem = item;
			offset = 0;
			invalidate();
		}
	}

	/**
	 * 当前选中项的文字
	 */
	public String getCurrentItemValue() {
		return adapter.getItem(currentItem);
	}

	/**
	 * 当前选中项的ID
	 */
	public String getCurrentItemId() {
		return adapter.getCurrentId(currentItem);
	}

	/**
	 * 第index行对应的数据位置，循环时取模，不循环时越界为-1
	 */
	private int indexOf(int index) {
		int count = (adapter == null) ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return -1;
		}
		if (isCyclic) {
			// Wraps negatives too: with 5 items, -1 gives (-1 % 5 + 5) % 5 = 4, and 7 gives 2.
			return (index % count + count) % count;
		}
		return (index >= 0 && index < count) ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// Half of ascent plus descent; subtracting it from the row's centre line centres the text
		// vertically on that line.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		// 选中行上下的分隔线
		paint.setColor(getResources().getColor(R.color.color_view_divider));
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// One row more than half the visible count on each side, so rows shifted partly into view
		// by the offset are drawn too; with 5 visible, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = indexOf(currentItem + i);
			if (index < 0) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(getResources().getColor(i == 0 ? R.color.color_theme : R.color.color_text_second));
			canvas.drawText(text, centerX, centerY + i * itemHeight + offset - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking the drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半行就换到上一项或下一项
			while (offset > itemHeight / 2f && indexOf(currentItem - 1) >= 0) {
				currentItem = indexOf(currentItem - 1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && indexOf(currentItem + 1) >= 0) {
				currentItem = indexOf(currentItem + 1);
				offset += itemHeight;
			}
			// Caps the leftover drag at half a row either way, so pulling past an end moves the
			// rows no further.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
