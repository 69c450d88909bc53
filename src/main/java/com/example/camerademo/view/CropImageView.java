/*
 * Fits a drawable into the view at the largest scale that shows all of it, centred, and lays a
 * centred frame over it no larger than the view. Both are laid out again on every draw and before
 * every crop, so a change of view size or of drawable is picked up without extra calls.
 * setDrawable must come first; until then nothing is drawn and no crop is made.
 */
package com.example.camerademo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a picture fitted into the view with a centred crop frame of the size given; the crop is the
 * part of the picture under the frame.
 */
public class CropImageView extends View {

	private Drawable drawable;
	private int cropWidth, cropHeight;
	private final Rect frame = new Rect();
	private final Paint paint = new Paint();

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		this.drawable = drawable;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		invalidate();
	}

	private void layoutFrame() {
		// The frame is clamped to the view size. Example: a 1080x1920 view with an 800x600 crop
		// gives the frame (140, 660, 940, 1260).
		int w = Math.min(cropWidth, getWidth()), h = Math.min(cropHeight, getHeight());
		frame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
		// Picks the smaller ratio so the whole picture fits. Example: a 2000x1000 drawable in
		// 1080x1920 gives the scale min(0.54, 1.92) = 0.54, so the picture is 1080x540 with bounds
		// (0, 690, 1080, 1230).
		float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		int sw = (int) (dw * scale), sh = (int) (dh * scale);
		drawable.setBounds((getWidth() - sw) / 2, (getHeight() - sh) / 2, (getWidth() + sw) / 2, (getHeight() + sh) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable == null) return;
		layoutFrame();
		drawable.draw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawRect(frame, paint);
	}

	public Bitmap getCropImage() {
		if (drawable == null || getWidth() == 0) return null;
		layoutFrame();
		// The bitmap is the frame's size; any part of the frame that lies outside the picture
		// stays transparent, as in the example above, where rows 660 to 690 are empty.
		Bitmap crop = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(crop);
		// Shifts the canvas so the frame's top-left corner lands at the bitmap's origin, so only
		// the part under the frame is copied.
		canvas.translate(-frame.left, -frame.top);
		drawable.draw(canvas);
		return crop;
	}
}
