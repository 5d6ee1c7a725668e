package com.bosch.myspin.connectedcommon.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bosch.myspin.keyboardlib.ScreenHelper;

/**
 * This view scales its text size according to the row count of the screen.
 */
@Keep
public class ConnectedTextView extends AppCompatTextView {

    /**
     * Constructs the text view
     * @param context to reference resources
     * @see AppCompatTextView#AppCompatTextView(Context)
     */
    public ConnectedTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructs the text view
     * @param context to reference resources
     * @param attrs to set the appearance of the text view
     * @see AppCompatTextView#AppCompatTextView(Context, AttributeSet)
     */
    public ConnectedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Constructs the text view
     * @param context to reference resources
     * @param attrs to set the appearance of the text view
     * @param defStyleAttr the default style attribute
     * @see AppCompatTextView#AppCompatTextView(Context, AttributeSet, int)
     */
    public ConnectedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // getTextSize returns pixels, so the size taken from XML or style is rescaled once here
        // with the pixel unit.
        applyScaledTextSize(getTextSize(), TypedValue.COMPLEX_UNIT_PX);
        setIncludeFontPadding(false);
    }

    @Override
    public void setTextSize(float size) {
        applyScaledTextSize(size, TypedValue.COMPLEX_UNIT_SP);
    }

    @Override
    public void setTextSize(int unit, float size) {
        applyScaledTextSize(size, unit);
    }

    /**
     * Scales relative to a six-row screen. Size 24 on 8 rows gives 6 * 24 / 8 = 18, and on 6 rows
     * it stays 24. Every call scales again, so passing getTextSize back in compounds the factor.
     */
    private void applyScaledTextSize(float size, int unit) {
        float baseTextSize = 6f * size / ScreenHelper.getRowCount();
        super.setTextSize(unit, baseTextSize);
    }
}
