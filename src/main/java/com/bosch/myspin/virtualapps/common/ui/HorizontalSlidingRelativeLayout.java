package com.bosch.myspin.virtualapps.common.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * <p>
 * A {@link RelativeLayout} whose horizontal translation can be set as a fraction of its own width.
 * </p>
 */
@Keep
public class HorizontalSlidingRelativeLayout extends RelativeLayout {

    private float xTranslation;

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public HorizontalSlidingRelativeLayout(Context context) {
        super(context);
    }

    public HorizontalSlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSlidingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * <p>
     * Set the translation of this view in x axis direction, given as a fraction of this view's width.
     * </p>
     * <p>
     * If this view has no width yet, the translation is applied before it is drawn next.
     * </p>
     *
     * @param xTranslation the translation as a multiple of this view's width
     * @see #setTranslationX(float)
     */
    public void setXTranslation(float xTranslation) {
        // The fraction is stored first so that a deferred pre-draw callback applies the latest
        // value rather than the one from the call that registered it.
        this.xTranslation = xTranslation;

        // A width of 0 means the view has not been laid out. Any fraction would then translate by
        // 0 pixels.
        if (getWidth() == 0) {
            // We need to wait until this view is drawn after the layout update to get the correct, new width.
            if (preDrawListener == null) {
                // The callback reads the field, so calls made before the next draw only replace
                // the stored fraction.
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Only listen to the next layout pass.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                        setXTranslation(HorizontalSlidingRelativeLayout.this.xTranslation);

                        // Returning true lets the current draw pass go ahead.
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, width 400 and fraction -0.5 give translationX -200.
            setTranslationX(getWidth() * xTranslation);
        }
    }
}
