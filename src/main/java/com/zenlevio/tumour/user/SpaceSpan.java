/*
 * Reports the covered text's width plus one space, and draws that text shifted right by the space
 * so the gap stays blank.
 */
package com.zenlevio.tumour.user;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a space before the marked character, so a phone number reads in groups without a space
 * in its text.
 */
public class SpaceSpan extends ReplacementSpan {

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measuring with the given paint keeps the gap matched to the text size. fm is left
        // untouched.
        return (int) (paint.measureText(" ") + paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x + paint.measureText(" "), y, paint);
    }
}
