/*
 * An ImageView kept square by measuring both dimensions against the height constraints; the four
 * constructors only pass through to ImageView.
 */
package com.bosch.myspin.virtualapps.common.photo;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Variant of {@link ImageView} that will make sure, that width and height is always the same value.
 */
@Keep
public class SquaredImageView extends ImageView {
  @SuppressWarnings("unused") public SquaredImageView(Context context) {
    super(context);
  }

  @SuppressWarnings("unused") public SquaredImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @SuppressWarnings("unused") public SquaredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @SuppressWarnings("unused") public SquaredImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Passing the height spec as the width spec makes the width follow the height, so an exact
    // height spec of 60 pixels yields a 60 by 60 view.
    super.onMeasure(heightMeasureSpec, heightMeasureSpec);
  }
}
