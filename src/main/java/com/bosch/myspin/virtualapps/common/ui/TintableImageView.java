package com.bosch.myspin.virtualapps.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bosch.myspin.launcherapp.R;

/**
 * <p>
 * A ImageView that applies a {@link ColorStateList} as color filter. The tint changes as the drawableState changes.
 * </p>
 */
@Keep
public class TintableImageView extends ImageView {

    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
        // A null attribute set leaves tint null, so no filter is applied until setTint is called.
        readAttributes(context, null);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attributes =
                    context.obtainStyledAttributes(attributeSet, R.styleable.TintableImageView, 0, 0);

            // This is null when the attribute is absent, which turns tinting off.
            tint = attributes.getColorStateList(R.styleable.TintableImageView_tint);

            attributes.recycle();
        }
    }

    /**
     * <p>
     * Change the tint of this ImageView by binding to a ColorStateList.
     * <p>
     *
     * @param tint color state list that should be applied as a tint
     * @see #setColorFilter(int)
     */
    public void setTint(ColorStateList tint) {
        // The new list takes effect only on the next drawable-state change. The filter already
        // applied is left as it is.
        this.tint = tint;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // With no tint, any color filter set elsewhere is left untouched.
        if (tint != null) {
            // A state with no matching color falls back to transparent. With setColorFilter(int)
            // and its SRC_ATOP mode, that leaves the image looking unchanged.
            setColorFilter(tint.getColorForState(getDrawableState(), Color.TRANSPARENT));
        }
    }
}
