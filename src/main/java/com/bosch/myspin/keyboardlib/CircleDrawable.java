package com.bosch.myspin.keyboardlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A Circle with the provided size, in the provided color and the provided style.
 */
public class CircleDrawable extends BaseShapeDrawable {
    private Bitmap bitmap;

    /**
     * Creates a new instance of CircleDrawable
     *
     * Takes
     * @param size
     *            - size of image including stroke.
     * @param color
     *            - circle color.
     * @param filled
     *            - describes if it is to be filled or whether only the border is drawn.
     */
    public CircleDrawable(int size, int color, boolean filled) {
        super(size, color, filled);
    }

    @Override
    public void draw(Canvas canvas) {

        // Rendered once on the first draw and reused afterwards; later changes to paint do not
        // reach the cached bitmap.
        if (null == bitmap) {
            bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            // draw outer circle
            c.drawCircle(size / 2, size / 2, size / 2, paint);

            if (!filled) { // only the border is requested
               // get inner circle size
                float innerRadius = size - 2 * paint.getStrokeWidth();
                // Cuts of the inner circle from outer circle:
                Paint clearPaint = new Paint();
                clearPaint.setColor(Color.TRANSPARENT);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // Example: size 60 gives stroke 10 and innerRadius 40, so the cut circle has
                // radius 20 inside the outer radius 30.
                c.drawCircle(size / 2, size / 2, innerRadius / 2, clearPaint);
            }
        }

        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

}
