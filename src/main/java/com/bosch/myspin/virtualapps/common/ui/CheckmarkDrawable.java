package com.bosch.myspin.virtualapps.common.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a horizontal line with a small peak in its middle: <pre>_/\_</pre>
 * <p>
 * The drawable becomes translucent while pressed.
 */
public class CheckmarkDrawable extends Drawable {

    private Paint paint = new Paint();
    private float markSize;

    /**
     * <p>
     * Create a check mark drawable that can be drawn to canvas.
     * </p>
     *
     * @param color         the color of the line
     * @param lineThickness the thickness of the line
     * @param markSize      the height of the peak; the peak is twice as wide
     */
    public CheckmarkDrawable(int color, float lineThickness, float markSize) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineThickness);
        paint.setAntiAlias(true);

        this.markSize = markSize;
    }

    @Override
    public void draw(Canvas canvas) {
        final float centerY = getBounds().height();
        // The line starts at one third of the width.
        final float centerX = getBounds().width() / 3f;

        // Each flat segment takes half of what the peak leaves over. Width 300 and markSize 20
        // give centerX 100 and lineDistanceX 30. The path spans 30+20+20+30 = 100 and ends at x
        // 200, filling the middle third.
        final float lineDistanceX = (centerX - markSize * 2) / 2;

        final Path checkmarkPath = new Path();
        // The baseline is set markSize/2 below half of centerY, so the peak of height markSize is
        // centered on that half.
        checkmarkPath.moveTo(centerX, (centerY / 2) + (markSize / 2));
        checkmarkPath.rLineTo(lineDistanceX, 0);
        checkmarkPath.rLineTo(markSize, -markSize);
        checkmarkPath.rLineTo(markSize, markSize);
        checkmarkPath.rLineTo(lineDistanceX, 0);

        canvas.drawPath(checkmarkPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean isPressed = false;
        // Pressed is detected wherever it appears in the state set.
        for (int j : stateSet) {
            if (j == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }

        mutate();
        if (isPressed) {
            // 76 of 255 is about 30% opacity, the same as the 0.3 alpha used for pressed image
            // views.
            setAlpha(76);
        } else {
            setAlpha(255);
        }
        // A redraw is requested here, whatever the superclass call below returns.
        invalidateSelf();

        return super.onStateChange(stateSet);
    }

    @Override
    public boolean isStateful() {
        // This must return true. Otherwise the view never passes state changes in and
        // onStateChange is never called.
        return true;
    }
}
