/*
 * Draws a horizontal bar along the bottom edge of the view: a full-width background strip, with a
 * progress strip over it whose length is the progress fraction of the width. In right-to-left
 * layouts the progress strip starts from the right. Bar height and both colors come from styled
 * attributes, with defaults; setProgress stores the fraction and requests a redraw.
 */
package com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;

public class ProgressView extends View {

    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private float barHeight;
    private float progress;

    public ProgressView(Context context) {
        super(context);
        readAttributes(null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributes) {
        TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.ProgressView);
        // Defaults to 30 px when the attribute is not set.
        barHeight = a.getDimension(R.styleable.ProgressView_barHeight, 30);

        int color = a.getColor(R.styleable.ProgressView_progressColor,
                ResourceUtils.getColor(getContext(), android.R.color.white));
        progressPaint.setColor(color);
        color = a.getColor(R.styleable.ProgressView_backgroundColor,
                ResourceUtils.getColor(getContext(), android.R.color.holo_red_dark));
        backgroundPaint.setColor(color);
        a.recycle();
    }

    /**
     * Expects a fraction from 0 to 1; the value is stored without clamping.
     */
    void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate can be called from any thread, not only the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float startX, endX;

        // Example: width 400 and progress 0.25 fill 0 to 100 in left-to-right layouts and 300 to
        // 400 in right-to-left layouts.
        if (ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL) {
            startX = getWidth() * (1 - progress);
            endX = getWidth();
        } else {
            startX = 0;
            endX = getWidth() * progress;
        }

        // The background is drawn first, so the progress strip paints over it.
        canvas.drawRect(0, getHeight() - barHeight, getWidth(), getHeight(), backgroundPaint);
        canvas.drawRect(startX, getHeight() - barHeight, endX, getHeight(), progressPaint);
    }
}
