package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;

/**
 * Overlay view showing a title, an optional subtitle, an icon and a footer,
 * which periodically moves to a random position when animation is enabled.
 */
class HintOverlayView extends LinearLayout {

    /**
     * App context for obtaining resources.
     */
    private final Context context;
    /**
     * The size for the long side of the screen
     */
    private final int longSide;
    /**
     * The size for the short side of the screen
     */
    private final int shortSide;
    /**
     * Text width.
     */
    private final int textWidth;
    /**
     * Top and bottom margin of the icon.
     */
    private final int verticalPadding;
    /**
     * Default color of the subtitle and footer text.
     */
    private static final int darkTextColor = Color.argb(255, 77, 77, 77);
    /**
     * Alternative, lighter color of the subtitle and footer text.
     */
    private static final int dimTextColor = Color.argb(255, 100, 100, 100);
    /**
     * The main header view
     */
    private TextView titleView;
    /**
     * The sub header view
     */
    private TextView subtitleView;
    /**
     * The footer view
     */
    private TextView footerView;
    /**
     * Y offset in px that is kept free when picking a random position; zero if the phone mode is disabled.
     */
    private int offsetY;
    /**
     * Whether the overlay periodically moves to a random position.
     */
    private boolean animationEnabled;

    /**
     * Whether the subtitle may be shown.
     */
    private boolean subtitleEnabled;

    /**
     * The animation runnable
     */
    private final Runnable animationRunnable = new Runnable() {

        @Override
        public void run() {
            // A run that was already posted stops the loop without reposting once animation is
            // disabled.
            if (animationEnabled) {
                animateToRandomPosition();
                // The 10 s period leaves room for the 1500 ms fade-out and the 1500 ms fade-in.
                postDelayed(this, 10000);
            }
        }
    };

    HintOverlayView(final Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sides are taken independent of orientation, so positions stay in range after rotation.
        longSide = Math.max(metrics.heightPixels, metrics.widthPixels);
        shortSide = Math.min(metrics.heightPixels, metrics.widthPixels);
        // Starts at 100 dp; applyConfiguration sets it to zero unless phone mode is enabled.
        offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
        // Text width is max 220 dp or 50% of the smaller screen dimension, whichever is smaller
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, metrics);
        // For example, a short side of 1080 px at density 3 gives 540 against 660 for 220 dp, so
        // textWidth is 540.
        final int halfWidth = (int) (shortSide * 0.5f);
        textWidth = Math.min(halfWidth, maxWidth);
        verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

        final int verticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        // All three text views share this one params object, so changing it affects each of them.
        final LayoutParams params = new LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, verticalMargin);
        params.gravity = Gravity.CENTER;

        titleView = new TextView(context);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

        subtitleView = new TextView(context);
        subtitleView.setBackgroundColor(Color.TRANSPARENT);
        subtitleView.setLayoutParams(params);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextColor(darkTextColor);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        footerView = new TextView(context);
        footerView.setBackgroundColor(Color.TRANSPARENT);
        footerView.setLayoutParams(params);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(darkTextColor);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        addView(titleView);
        addView(subtitleView);
        addView(footerView);
    }

    void applyConfiguration(final ConnectedScreenConfiguration configuration, String subtitle, Typeface typeface) {
        final LayoutParams params = new LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View modeIconView;

        if (configuration.getConnectedModeIconView() != null) {
            modeIconView = configuration.getConnectedModeIconView().apply(context.getApplicationContext(), this);
        } else {
            // fallback to default drawable
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(HintOverlayView.createIconDrawable(context));
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            modeIconView = iconView;
            // The default icon is a textWidth square. A custom icon keeps width textWidth and a
            // wrap-content height.
            params.width = textWidth;
            params.height = textWidth;
        }

        params.setMargins(0, verticalPadding, 0, verticalPadding);
        modeIconView.setLayoutParams(params);
        // Index 2 places the icon between the subtitle and the footer.
        addView(modeIconView, 2);

        titleView.setTypeface(typeface);
        subtitleView.setTypeface(typeface);
        footerView.setTypeface(typeface);
        animationEnabled = configuration.isKeyboardEnabled();
        offsetY = configuration.isPhoneModeEnabled() ? offsetY : 0;
        // This must be set before setSubtitle below, which reads it.
        subtitleEnabled = configuration.isFullscreenEnabled();

        if (configuration.getConnectedTitle() != null &&
                !configuration.getConnectedTitle().isEmpty()) {
            titleView.setText(configuration.getConnectedTitle());
        } else {
            titleView.setText("");
        }

        if (configuration.getConnectedDescription() != null &&
                !configuration.getConnectedDescription().isEmpty()) {
            footerView.setText(configuration.getConnectedDescription());
        } else {
            footerView.setText("");
        }
        setSubtitle(subtitle);
    }

    /**
     * Rotates the view by -90 degrees for value 2, otherwise resets the rotation.
     */
    void applyRotation(int rotation) {
        // Only the value 2 rotates; any other value resets to 0 degrees.
        if (rotation == 2) {
            setRotation(-90f);
        } else {
            setRotation(0f);
        }
    }

    /**
     * Toggle the visibility and content of the subtitle View.
     *
     * @param subtitle text or null to empty and hide the subtitle; it is also hidden
     *                 if the subtitle is disabled.
     */
    void setSubtitle(String subtitle) {
        if (subtitleEnabled && subtitle != null) {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(GONE);
            subtitleView.setText("");
        }
    }

    /**
     * Starts the periodic repositioning of the overlay after a delay.
     */
    void show() {
        // Removing first keeps repeated show() calls from starting parallel loops.
        removeCallbacks(animationRunnable);
        postDelayed(animationRunnable, 10000);
    }

    /**
     * Stops the periodic repositioning of the overlay.
     */
    void cancelAutoHide() {
        removeCallbacks(animationRunnable);
    }

    /**
     * Uses the default, darker color for the subtitle and footer text.
     */
    void useDarkTextColor() {
        subtitleView.setTextColor(darkTextColor);
        footerView.setTextColor(darkTextColor);
    }

    /**
     * Uses the lighter color for the subtitle and footer text.
     */
    void useDimTextColor() {
        subtitleView.setTextColor(dimTextColor);
        footerView.setTextColor(dimTextColor);
    }

    /**
     * Fades the view out, moves it to a random position on screen and fades it in again.
     */
    private void animateToRandomPosition() {
        final AlphaAnimation anim = new AlphaAnimation(0, 1);
        // With fillAfter, each fade keeps its final alpha. The hidden view stays invisible until
        // it has been moved.
        anim.setFillAfter(true);
        anim.setDuration(1500);
        final AlphaAnimation animHide = new AlphaAnimation(1, 0);
        animHide.setDuration(1500);
        animHide.setFillAfter(true);

        animHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do here
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final Resources res = context.getResources();
                final DisplayMetrics metrics = res.getDisplayMetrics();
                final int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
                final int minOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
                // For example, a short side of 1080, a view width of 540 and padding of 30 give
                // maxX = 1080 - 540 - 60 = 480.
                final int maxX = shortSide - HintOverlayView.this.getWidth() - paddingPx * 2;
                final int maxY = longSide - HintOverlayView.this.getHeight() - offsetY - paddingPx * 2;
                int whichQuadrant = 0;
                final boolean limitRange = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // Only retry for a position far enough from the current one if there is room for it
                final boolean limitToQuadrants = (maxY / 2 - minOffset) > 0 && (maxX / 2 - minOffset) > 0;
                int newX;
                int newY;
                // Each coordinate is drawn from [-max/2, 0) plus padding; with maxX 480 and
                // padding 30, newX lies in [-210, 30). There are at most 11 draws. Drawing stops
                // once either coordinate differs from the current translation by more than
                // minOffset.
                do {
                    whichQuadrant++;
                    if (limitRange) {
                        newY = (int) (Math.random() * (maxY / 2.) - (maxY / 2.)) + paddingPx;
                        newX = (int) (Math.random() * (maxX / 2.) - (maxX / 2.)) + paddingPx;
                    } else {
                        // in landscape the long side runs horizontally
                        newY = (int) (Math.random() * (maxX / 2.) - (maxX / 2.)) + paddingPx;
                        newX = (int) (Math.random() * (maxY / 2.) - (maxY / 2.)) + paddingPx;
                    }
                } while (limitToQuadrants && whichQuadrant <= 10
                        && !(Math.abs(newX - getTranslationX()) > minOffset)
                        && !(Math.abs(newY - getTranslationY()) > minOffset));

                HintOverlayView.this.setTranslationX(newX);
                HintOverlayView.this.setTranslationY(newY);
                // Fades back in only after the new translation is set.
                startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do here
            }
        });

        // The move happens in onAnimationEnd, so the view is never seen jumping.
        startAnimation(animHide);
    }

    /**
     * Creates the hint main icon.
     *
     * @return the icon drawable
     */
    private static BitmapDrawable createIconDrawable(Context context) {
        final Resources res = context.getResources();
        return new BitmapDrawable(res, BitmapLoader.loadBitmap(res, 0));
    }
}
