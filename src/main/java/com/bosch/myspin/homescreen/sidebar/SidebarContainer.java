/*
 * Measures as a FrameLayout that keeps the height it is offered and sets its width to that height
 * times widthRatio divided by 6, and its children are measured against that exact width.
 * widthRatio defaults to 1. The XML attribute read in the constructors can replace it, and so can
 * setWidthRatio.
 */
package com.bosch.myspin.homescreen.sidebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bosch.myspin.launcherapp.R;

/**
 * The {@link SidebarContainer} is a FrameLayout which takes the height of a grid cell and adapts
 * the width constraints depending on a width ratio, multiplied by the height.
 */
@Keep
public class SidebarContainer extends FrameLayout {

    /**
     * Used by onMeasure in float arithmetic. It stays 1 when no attribute set is passed or when
     * the attribute is absent.
     */
    private float widthRatio = 1;

    public SidebarContainer(Context context) {
        super(context);
        readAttributes(null);
    }

    public SidebarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SidebarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public SidebarContainer(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(AttributeSet attr) {
        if (null != attr) {
            TypedArray parsedAttrs =
                    getContext().obtainStyledAttributes(attr, R.styleable.SidebarContainer);
            widthRatio = parsedAttrs.getFloat(R.styleable.SidebarContainer_widthRatio, 1f);
            parsedAttrs.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int myHeightSpec = heightMeasureSpec;
        // Float division keeps fractions, e.g. height 600 and ratio 2 give 600 * (2 / 6) = 200 px;
        // the cast truncates.
        int maxWidth = (int) (parentHeightSize * (widthRatio / 6));
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        setMeasuredDimension(maxWidth, myHeightSpec);
    }

    /**
     * Only changes the field; nothing here requests a new layout, so the value takes effect on the
     * next measure pass.
     */
    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }
}
