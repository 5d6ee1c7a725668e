package com.bosch.myspin.keyboardlib;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base class for simple shape drawables with the capability to
 * draw a specific color and size.
 */
public abstract class BaseShapeDrawable extends Drawable {
    /**
     * The size of the image.
     */
    protected final float size;
    /**
     * The paint style.
     */
    protected Paint paint;
    /**
     * Determines if the drawn shape shall be filled
     * or only the contour shall be drawn.
     */
    protected boolean filled;

    /**
     * Creates a new instance of BaseShapeDrawable
     *
     * @param size
     *            - size of image.
     * @param color
     *            - shape color.
     * @param filled
     *            - describes if it is to be filled or whether only the border is drawn.
     */
    public BaseShapeDrawable(int size, int color, boolean filled) {
        this.size = size;
        paint = new Paint();
        paint.setColor(color);
        // The stroke width is a sixth of the size: size 60 gives a 10 px stroke. Lines, borders
        // and the inner cut of CircleDrawable all depend on it.
        paint.setStrokeWidth(this.size / 6f);
        paint.setAntiAlias(true);
        this.filled = filled;
    }

    /**
     * Alpha is ignored; shapes always draw with the color given to the constructor.
     */
    @Override
    public void setAlpha(int alpha) {
        // nothing to do
    }

    /**
     * Color filters are ignored for the same reason.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        // nothing to do
    }

    @Override
    public int getOpacity() {
        // Reported as opaque whatever the alpha of the color.
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }
}
