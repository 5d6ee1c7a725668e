package com.bosch.myspin.keyboardlib;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A drawable that displays round squares at the size and color provided.
 */
public class RoundedSquaresDrawable extends BaseShapeDrawable {
    /**
     * Creates a new instance of RoundedSquaresDrawable
     * @param size
     *            - size of image including stroke.
     * @param color
     *            - stroke color.
     */
    public RoundedSquaresDrawable(int size, int color) {
        super(size, color, true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Padding and corner radius are both size/15. At size 60 that is 4, so the top-left square
        // spans 4 to 26 on both axes.
        float padding = size / 15f;
        float cornerSize = padding;
        RectF f1 = new RectF(padding, padding, (size / 2f) - padding, (size / 2f) - padding);
        canvas.drawRoundRect(f1, cornerSize, cornerSize, paint);

        // The right-hand shape spans the full height: at size 60, x runs from 34 to 56 and y from
        // 4 to 56.
        RectF f2 = new RectF((size / 2f) + padding, padding, size - padding, size - padding);
        canvas.drawRoundRect(f2, cornerSize, cornerSize, paint);

        RectF f3 = new RectF(padding, (size / 2f) + padding, (size / 2f) - padding, size - padding);
        canvas.drawRoundRect(f3, cornerSize, cornerSize, paint);
    }
}
