/*
 * A FrameLayout whose measured width, once setActivity has been called, follows the height of that
 * object's window decor view instead of the parent's width spec. The ratio comes from the
 * CONTAINER_RATIO styleable attribute when the view is inflated with attributes, or from setRatio,
 * and defaults to 1.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.connected.sidebar;

import com.bosch.myspin.launcherapp.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.app.q;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class SidebarContainer extends FrameLayout {

    private q activity;
    /**
     * Divided by 6 in onMeasure, so the default 1 gives a width of one sixth of the decor view
     * height.
     */
    private float ratio = 1f;

    public SidebarContainer(final Context context) {
        super(context);
        loadAttributes(null);
    }

    public SidebarContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public SidebarContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SidebarContainer(final Context context, final AttributeSet attrs, final int defStyleAttr,
                            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void loadAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CONTAINER_ATTRS);
            final int widgetStyleIndex = R.styleable.CONTAINER_RATIO;
            // Falls back to 1.0 when the attribute is absent, which matches the field default.
            ratio = attributes.getFloat(widgetStyleIndex, 1.0f);
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until setActivity supplies a non-null value, the normal FrameLayout measurement from
        // super stands unchanged.
        if (activity != null) {
            // width is a fraction of the window height
            int width = (int) (activity.getWindow().
                    getDecorView().getHeight() * (ratio / 6));
            setMeasuredDimension(width, heightMeasureSpec);
        }
    }

    public void setActivity(final q activity) {
        this.activity = activity;
    }

    public void setRatio(final int ratio) {
        this.ratio = ratio;
    }
}
