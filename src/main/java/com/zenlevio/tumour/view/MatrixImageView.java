/*
 * Shows a picture fitted to the view, where a double tap toggles a twofold zoom centred on the tap
 * and one-finger scrolls then pan it. Each gesture writes its change into the zoom matrix. apply
 * folds that change into the image matrix and clears it, so zoom only ever holds the step not yet
 * applied. The listener hears startDrag on the first scroll of a drag and stopDrag when the finger
 * lifts or the gesture is cancelled.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture of the image viewers (ImageViewActivity): fitted to the view; a double tap zooms it
 * twice around the tap and back, and while zoomed a drag moves it, which the listener (the pager)
 * is told so that it leaves the drag to the picture.
 */
public class MatrixImageView extends ImageView {

	public interface OnMovingListener {
		void startDrag();

		void stopDrag();
	}

	private OnMovingListener moveListener;
	private final Matrix zoom = new Matrix();
	private boolean zoomed;
	private boolean dragging;
	private final GestureDetector detector;

	public MatrixImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomed = !zoomed;
				zoom.reset();
				if (zoomed) {
					zoom.setScale(2f, 2f, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!zoomed) {
					return false;
				}
				if (!dragging && moveListener != null) {
					moveListener.startDrag();
				}
				dragging = true;
				// dx is the previous position minus the current one. A finger moving 10 px right
				// gives dx = -10 and so a +10 shift, and the picture follows the finger.
				zoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	public void setOnMovingListener(OnMovingListener listener) {
		moveListener = listener;
	}

	private void apply() {
		if (zoomed) {
			// The current image matrix is copied before the switch to MATRIX, so the picture stays
			// where it was (on the first zoom this is the fit-centre placement). The pending step
			// is then added on top.
			Matrix m = new Matrix(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			m.postConcat(zoom);
			setImageMatrix(m);
			zoom.reset();
		} else {
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = detector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
			dragging = false;
			if (moveListener != null) {
				moveListener.stopDrag();
			}
		}
		return handled || super.onTouchEvent(event);
	}
}
