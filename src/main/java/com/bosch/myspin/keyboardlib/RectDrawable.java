package com.bosch.myspin.keyboardlib;

import android.graphics.Canvas;

/**
 * A drawable that displays a rectangle at the size and color provided.
 */
public class RectDrawable extends BaseShapeDrawable {
    /**
     * Creates a new instance of RectDrawable.
     *
     * Takes
     * @param size
     *            - size of image including stroke.
     * @param color
     *            - stroke color.
     * @param filled
     *            - describes if it is to be filled or whether only the border is drawn.
     */
    public RectDrawable(int size, int color, boolean filled) {
        super(size, color, filled);
    }

    @Override
    public void draw(Canvas canvas) {
        // Covers the full bounds, from 0 to size on both axes.
        canvas.drawRect(0, 0, size, size, paint);
    }
}
