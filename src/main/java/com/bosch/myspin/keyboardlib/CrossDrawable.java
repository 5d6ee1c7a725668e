package com.bosch.myspin.keyboardlib;

import android.graphics.Canvas;

/**
 * A drawable that displays a "+" shape at the size and color provided.
 */
public class CrossDrawable extends BaseShapeDrawable {
    /**
     * Creates a new instance of CrossDrawable
     *
     * Takes
     * @param size
     *            - size of image including stroke.
     * @param color
     *            - stroke color.
     */
    public CrossDrawable(int size, int color) {
        super(size, color, true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Both strokes run edge to edge through the centre. At size 60 they are two 10 px bars
        // crossing at 30.
        canvas.drawLine(0, size / 2, size, size / 2, paint);
        canvas.drawLine(size / 2, 0, size / 2, size, paint);
    }
}
