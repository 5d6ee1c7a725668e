package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;

/**
 * Transparent view showing a half-transparent message text at the bottom center,
 * made visible if the phone mode is enabled.
 */
class CenteredMessageView extends RelativeLayout {

    private final TextView messageView;
    private final int longSide;

    CenteredMessageView(final Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Captured once at construction and used for the translation in applyRotation.
        longSide = Math.max(metrics.heightPixels, metrics.widthPixels);

        // Horizontal and vertical margins of the message text
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        int vertMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // The text is drawn at half opacity.
        messageView.setAlpha(0.5f);
        messageView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which enables centering.
        params.addRule(CENTER_IN_PARENT, -1);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = vertMargin;
        params.bottomMargin = vertMargin;

        messageView.setLayoutParams(params);
        // The view stays invisible unless phone mode is enabled; applyConfiguration only ever
        // makes it visible.
        messageView.setVisibility(INVISIBLE);

        addView(messageView);
    }

    void applyConfiguration(final ConnectedScreenConfiguration configuration, final Typeface typeface) {
        messageView.setTypeface(typeface);
        if (configuration.isPhoneModeEnabled()) {
            messageView.setText(configuration.getChangeToPhoneModeText());
            messageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Rotates the view by -90 degrees for value 2, otherwise resets the rotation,
     * and shifts it by half the long side minus half its height.
     * @param rotation rotation value
     */
    void applyRotation(int rotation) {
        if (rotation == 2) {
            setRotation(-90f);
            // This needs layout params on this view, so it must already be added to a parent. For
            // example, a long side of 1920 and a height of 600 give 960 - 300 = 660 px.
            setTranslationX(longSide*0.5f - getLayoutParams().height*0.5f);
        } else {
            setRotation(0f);
            setTranslationY(longSide*0.5f - getLayoutParams().height*0.5f);
        }
    }
}
