/*
 * Holds one key's label or icon, its rectangle and its state flags, and paints itself on the
 * canvas the keyboard view passes to draw. The view sets the text, backgrounds and position while
 * building, flips pressed and selected on touch and focus, and reads getPosition for hit tests. An
 * icon, when set, is drawn instead of the text, and the focus outline goes over everything while
 * the key is selected.
 */
package com.bosch.myspin.keyboardlib.uielements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * One key of a keyboard view: its text or icon, its position and its pressed, selected (focused)
 * and kind flags. The keyboard view draws it on its canvas.
 */
public class MySpinKeyboardButton {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint focusPaint = new Paint();
    private final Rect position = new Rect();

    private String text;
    private Bitmap icon;
    private Drawable background;
    private Drawable backgroundPressed;
    private Drawable backgroundSelectedPressed;
    private int rightPadding;

    private boolean pressed;
    private boolean selected;
    private boolean flyinButton;
    private boolean predictionButton;
    private boolean specialKey;

    public MySpinKeyboardButton(Typeface typeface, int focusColor) {
        // Text is white and centred on the x given to drawText; the focus outline is a 4 px stroke
        // in the given color.
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        focusPaint.setColor(focusColor);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(4);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int color) {
        // Wraps the color in a new ColorDrawable on each call.
        this.background = new ColorDrawable(color);
    }

    public void setBackgroundPressed(Drawable backgroundPressed) {
        this.backgroundPressed = backgroundPressed;
    }

    public void setBackgroundSelectedPressed(Drawable backgroundSelectedPressed) {
        this.backgroundSelectedPressed = backgroundSelectedPressed;
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    /**
     * Places the button. With {@code sized} the arguments are left, bottom, height and width;
     * otherwise they are left, bottom, top and right.
     */
    public void setPosition(int left, int bottom, int topOrHeight, int rightOrWidth, boolean sized) {
        // E.g. (10, 100, 40, 60, true) gives left 10, top 60, right 70, bottom 100. The hide
        // button uses the other mode with its bar's top and right.
        if (sized) {
            position.set(left, bottom - topOrHeight, left + rightOrWidth, bottom);
        } else {
            position.set(left, topOrHeight, rightOrWidth, bottom);
        }
    }

    public Rect getPosition() {
        // Returns the live rect, so changing it moves the button.
        return position;
    }

    /**
     * Shrinks the text size until the text fits the button's width.
     */
    public void fitLabel() {
        if (text == null) {
            return;
        }
        // Shrinks one step per loop to fit the width minus the right padding. It stops once the
        // size is 8 or less, so long text can still overflow.
        int available = position.width() - rightPadding;
        while (textPaint.getTextSize() > 8 && textPaint.measureText(text) > available) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    public void setButtonPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isButtonPressed() {
        return pressed;
    }

    public void setButtonSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isButtonSelected() {
        return selected;
    }

    public void setFlyinButton(boolean flyinButton) {
        this.flyinButton = flyinButton;
    }

    public boolean isFlyinButton() {
        return flyinButton;
    }

    public void setPredictionButton(boolean predictionButton) {
        this.predictionButton = predictionButton;
    }

    public boolean isPredictionButton() {
        return predictionButton;
    }

    public void setSpecialKey(boolean specialKey) {
        this.specialKey = specialKey;
    }

    public boolean isSpecialKey() {
        return specialKey;
    }

    public void draw(Canvas canvas) {
        Drawable drawable = background;
        // A pressed key uses the selected-pressed background only while it is also focused and
        // that background is set; a null pressed background draws no background.
        if (pressed) {
            drawable = selected && backgroundSelectedPressed != null ? backgroundSelectedPressed : backgroundPressed;
        }
        if (drawable != null) {
            drawable.setBounds(position);
            drawable.draw(canvas);
        }
        if (icon != null) {
            // The icon is centred on the rect.
            canvas.drawBitmap(icon, position.centerX() - icon.getWidth() / 2f,
                    position.centerY() - icon.getHeight() / 2f, null);
        } else if (text != null) {
            // Ascent is negative, so subtracting half of descent plus ascent centres the text
            // vertically; x is shifted left by half the right padding.
            float baseline = position.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, position.centerX() - rightPadding / 2f, baseline, textPaint);
        }
        // Drawn last, so the outline stays visible over the background, icon and text.
        if (selected) {
            canvas.drawRect(position, focusPaint);
        }
    }
}
