/*
 * Draws a bar along the bottom edge of the view: a full-width background strip, with a progress
 * strip over it whose width is the progress fraction times the view width. The bar height and both
 * colors are read from styled attributes once, in every constructor. HappyProgressBar drives it
 * through setProgress, passing position divided by duration, or 0 when there is no duration.
 * setProgress stores the fraction and posts an invalidate, and onDraw repaints both strips from
 * that stored value.
 */
package com.bosch.myspin.virtualapps.music.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.myspin.launcherapp.R;

/**
 * Custom progress bar implementation for the "now playing view".
 */
@Keep
public class ProgressView extends View {
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    private float barHeight;

    private float progress;

    public ProgressView(final Context context) {
        super(context);
        readAttributes(null);
    }

    public ProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ProgressView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private ProgressView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(final AttributeSet attrs) {
        TypedArray ta = getContext()
                .obtainStyledAttributes(attrs, R.styleable.ProgressView);
        // getDimension returns pixels, so the fallback is 30 pixels when the layout sets no bar
        // height.
        barHeight = ta.getDimension(R.styleable.ProgressView_barHeight, 30);

        int defaultColor = android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.white);
        int color = ta.getColor(R.styleable.ProgressView_progressColor, defaultColor);
        progressPaint.setColor(color);

        defaultColor = android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.holo_red_dark);
        color = ta.getColor(R.styleable.ProgressView_backgroundColor, defaultColor);
        backgroundPaint.setColor(color);
        // Every value is copied into fields or paints before recycling, because the TypedArray
        // must not be read afterwards.
        ta.recycle();
    }

    /**
     * Sets the progress to the given value, which is a fraction between 0 and 1 (f.e. '0.25f' means 25% progress).
     *
     * @param progress
     *         the new progress
     */
    void setProgress(float progress) {
        // The value is stored as given: above 1 the strip runs past the right edge, and below 0
        // its right edge lies left of its start.
        this.progress = progress;
        // postInvalidate may be called off the UI thread; onDraw then runs later on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, getHeight() - barHeight, getWidth(), getHeight(), backgroundPaint);
        // Example: width 400, height 60, barHeight 30, progress 0.25 draws the progress strip from
        // x 0 to 100 and y 30 to 60, over the background strip from x 0 to 400.
        canvas.drawRect(0, getHeight() - barHeight, progress * getWidth(), getHeight(), progressPaint);
    }
}
