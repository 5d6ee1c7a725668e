package com.bosch.myspin.launcherapp.virtualapps.common.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Class for square image
 */
public class SquaredImageView extends ImageView {

    /**
     * @param context the {@link Context} this view runs in
     * @see android.view.View#View(Context)
     */
    public SquaredImageView(final Context context) {
        super(context);
    }

    /**
     * @param context the {@link Context} this view runs in
     * @param attrs the XML attributes set for this view
     * @see android.view.View#View(Context, AttributeSet)
     */
    public SquaredImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * @param context the {@link Context} this view runs in
     * @param attrs the XML attributes set for this view
     * @param defStyle
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public SquaredImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // The height spec is used for both dimensions, so the view is square.
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width spec is discarded, so the parent's width constraint never limits this view.
        // The side length comes only from the height spec.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     * @see android.widget.ImageView#ImageView(android.content.Context, android.util.AttributeSet, int, int)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaredImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        // This super constructor exists only from API 21, hence the annotation. It must not be
        // called on older devices.
        super(context, attrs, defStyleAttr, defStyleRes);

    }

}
