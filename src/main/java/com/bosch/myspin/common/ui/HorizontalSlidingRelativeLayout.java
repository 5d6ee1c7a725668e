/*
 * Moves a relative layout sideways by a fraction of its own width, deferring the move until the
 * next draw while the width is still unknown.
 */
package com.bosch.myspin.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A {@link RelativeLayout} whose horizontal translation is set
 * as a fraction of the view's width.
 */
public class HorizontalSlidingRelativeLayout extends RelativeLayout {
    /**
     * Last requested fraction; the deferred listener reads this field, so only the latest value is
     * applied.
     */
    private float xTranslation;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public HorizontalSlidingRelativeLayout(Context context) {
        super(context);
    }

    public HorizontalSlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    public void setXTranslation(float translateX) {
        xTranslation = translateX;
        // Width 0 means no layout yet, so a pre-draw listener that removes itself reapplies the
        // stored fraction once the width is known.
        if (getWidth() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXTranslation(xTranslation);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // E.g. width 400 and fraction 0.5 shift the layout 200 pixels to the right.
            setTranslationX(getWidth() * translateX);
        }
    }

}
