/*
 * Shows the connected window's content: a full-size transparent layout holding a black container
 * with a centered HintOverlayView and, when phone mode is configured, an icon and label near one
 * edge that the user can drag. Touches go through a GestureDetector that moves the panel's own
 * scroll offset, up in portrait or left in landscape; a fast, long fling or a release past half
 * the screen animates it off and reports onSwipeDismissed, anything else animates it back and
 * reports onSwipeCancelled. touchActive and lastTouchEvent let a new touch interrupt a snap-back.
 * fadeIn and fadeOut are driven from outside when the window brightens or dims.
 */
package com.bosch.myspin.keyboardlib;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;

/**
 * View showing the actual contents of the connected window including the swipe-able
 * strip for PhoneMode at the bottom
 */
class SlidingPanel extends RelativeLayout {
    private final RelativeLayout container;
    private final HintOverlayView contentView;
    private final Context context;
    /**
     * The longer screen side; it is the slide-out distance and the base of the fling and release
     * thresholds.
     */
    private final int screenSize;
    /**
     * 45dp in pixels, used as the icon size and the label height.
     */
    private final int handleSize;

    private SwipeListener listener;
    /**
     * Set by onDown and cleared when a snap-back starts; the snap-back update listener polls it to
     * detect a new touch.
     */
    private volatile boolean touchActive;
    /**
     * The down event of the current gesture, replayed when a new touch interrupts a snap-back.
     */
    private MotionEvent lastTouchEvent;

    private View icon;
    private TextView label;

    SlidingPanel(Context context) {
        super(context);

        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);

        DisplayMetrics dp = context.getResources().getDisplayMetrics();
        handleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dp);
        screenSize = Math.max(dp.heightPixels, dp.widthPixels);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(context);
        container.setLayoutParams(params);
        container.setBackgroundColor(Color.BLACK);

        contentView = new HintOverlayView(context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        contentView.setLayoutParams(contentParams);
        container.addView(contentView);

        addView(container);
    }

    void configure(final ConnectedScreenConfiguration configuration, String text, final SwipeListener callback,
                   Typeface typeface) {
        this.listener = callback;

        contentView.applyConfiguration(configuration, text, typeface);

        // The draggable strip and the touch listener are only set up when phone mode is on and
        // both its icon view and text exist; otherwise the panel does not react to swipes.
        if (configuration.isPhoneModeEnabled()
                && configuration.getPhoneModeIconView() != null
                && configuration.getPhoneModeDescriptionText() != null) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(handleSize, handleSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            // Views from an earlier configure are removed first so calling it again does not stack
            // icons and labels.
            if (icon != null) {
                container.removeView(icon);
            }
            if (label != null) {
                container.removeView(label);
            }
            // The icon view supplied by the configuration is built inside the container using the
            // application context.
            icon = configuration.getPhoneModeIconView().apply(this.context.getApplicationContext(), container);
            icon.setLayoutParams(params);
            container.addView(icon);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, handleSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            label = new TextView(this.context);
            label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            label.setGravity(Gravity.CENTER);
            label.setLayoutParams(params);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            label.setTypeface(typeface);
            label.setText(configuration.getPhoneModeDescriptionText());
            container.addView(label);

            final GestureDetector g = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true here makes the touch listener return true for the down event,
                    // which is what keeps later move and up events coming to it.
                    listener.onSwipeStart();
                    touchActive = true;
                    lastTouchEvent = e;
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    // nothing to do
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    boolean isLandscape = context.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE;
                    if (isLandscape) {
                        final float delta = e1.getRawX() - e2.getRawX();
                        // e1 is the down event, so delta is the total drag; Math.max blocks
                        // dragging the other way. A down at y=1500 moved to y=1200 gives scrollY
                        // 300.
                        setScrollX((int) Math.max(delta, 0));
                    } else {
                        final float delta = e1.getRawY() - e2.getRawY();
                        setScrollY((int) Math.max(delta, 0));
                    }
                    // Returning false leaves the final decision to the release handling in the
                    // touch listener.
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // nothing to do
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    final boolean isLandscape = context.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE;
                    final float delta;
                    final float velocity;
                    if (isLandscape) {
                        // Movement toward the bottom or right is clamped to 0, so only a drag up
                        // or left counts. With screenSize 1920 the distance threshold is 384px: a
                        // fling from y=1500 to y=1000 at 4000 px/s gives delta -500 and slides
                        // out.
                        delta = Math.min(0, e2.getRawX() - e1.getRawX());
                        velocity = Math.abs(velocityX);
                    } else {
                        delta = Math.min(0, e2.getRawY() - e1.getRawY());
                        velocity = Math.abs(velocityY);
                    }

                    boolean consumed = false;
                    if (delta < 0 && velocity > 3000 && Math.abs(delta) > screenSize * 0.2) {
                        animateSlideOut(isLandscape, velocity);
                        consumed = true;
                    }
                    return consumed;
                }
            });

            // When no qualifying fling consumed the event, an up or cancel decides by how far the
            // panel is scrolled: past half the screen (960px for 1920) it slides out, otherwise it
            // snaps back.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    final boolean result = g.onTouchEvent(event);
                    if (!result) {
                        if (event.getAction() == MotionEvent.ACTION_CANCEL
                                || event.getAction() == MotionEvent.ACTION_UP) {
                            boolean isLandscape = context.getResources().getConfiguration().orientation
                                    == Configuration.ORIENTATION_LANDSCAPE;
                            int delta = isLandscape ? getScrollX() : getScrollY();
                            if (Math.abs(delta) > screenSize * 0.5) {
                                animateSlideOut(isLandscape, 0);
                            } else {
                                animateSnapBack(isLandscape);
                            }
                        }
                    }
                    return result;
                }
            });
        }
    }

    void applyOrientation(int orientation) {
        contentView.applyRotation(orientation);
        if (icon != null) {
            // The icon and label are offset from the centered position toward the bottom edge, or
            // the right edge when landscape, where they are also rotated by -90. With screenSize
            // 1920 and handleSize 135 the icon moves 757.5px and the label 892.5px, so the label
            // fills the last handleSize band and the icon sits just inside it.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                icon.setRotation(-90);
                icon.setTranslationX(screenSize * 0.5f - handleSize * 1.5f);
                icon.setTranslationY(0);
            } else {
                icon.setRotation(0);
                icon.setTranslationY(screenSize * 0.5f - handleSize * 1.5f);
                icon.setTranslationX(0);
            }
        }
        if (label != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                label.setRotation(-90);
                label.setTranslationX(screenSize * 0.5f - handleSize * 0.5f);
                label.setTranslationY(0);
            } else {
                label.setRotation(0);
                label.setTranslationY(screenSize * 0.5f - handleSize * 0.5f);
                label.setTranslationX(0);
            }
        }
    }

    private void animateSnapBack(boolean landscape) {
        // Cleared before the animation so only a touch that starts during the snap-back interrupts
        // it.
        touchActive = false;
        if (landscape) {
            final ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", 0);
            animator.setDuration(computeAnimationDuration(getScrollX(), false, 0));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onSwipeCancelled();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing to do
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // A new touch during the snap-back cancels it, jumps straight to offset 0,
                    // reports the cancel so dimming is rescheduled, and replays the stored down
                    // event into the view's onTouchEvent.
                    if (touchActive) {
                        animation.cancel();
                        setScrollX(0);
                        listener.onSwipeCancelled();
                        if (lastTouchEvent != null) {
                            onTouchEvent(lastTouchEvent);
                        }
                    }
                }
            });
            animator.start();
        } else {
            final ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", 0);
            animator.setDuration(computeAnimationDuration(getScrollY(), false, 0));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onSwipeCancelled();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing to do
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (touchActive) {
                        animation.cancel();
                        setScrollY(0);
                        listener.onSwipeCancelled();
                        if (lastTouchEvent != null) {
                            onTouchEvent(lastTouchEvent);
                        }
                    }
                }
            });
            animator.start();
        }
    }

    private void animateSlideOut(boolean landscape, float velocity) {
        // The touch listener is dropped so no further gestures act on the panel during or after
        // the slide-out; only configure installs it again.
        setOnTouchListener(null);
        if (landscape) {
            // Animating to the full screenSize offset moves the content completely off screen
            // before onSwipeDismissed is reported.
            final ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", screenSize);
            animator.setDuration(computeAnimationDuration(getScrollX(), true, velocity));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onSwipeDismissed();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing to do
                }
            });
            animator.start();
        } else {
            final ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", screenSize);
            animator.setDuration(computeAnimationDuration(getScrollY(), true, velocity));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onSwipeDismissed();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing to do
                }
            });
            animator.start();
        }
    }

    void showContent() {
        contentView.show();
    }

    void hideContent() {
        contentView.cancelAutoHide();
    }

    void setContentText(String message) {
        contentView.setSubtitle(message);
    }

    void fadeIn() {
        if (icon != null && label != null) {
            // One animation object is shared by the icon and label so they fade together;
            // setFillAfter keeps the final alpha once it ends.
            AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
            animation.setDuration(1500);
            animation.setFillAfter(true);
            icon.startAnimation(animation);
            label.startAnimation(animation);
        }
        contentView.useDarkTextColor();
    }

    void fadeOut(boolean immediate) {
        if (icon != null && label != null) {
            AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
            // An immediate dim uses a duration of 0, so the strip disappears at once.
            animation.setDuration(immediate ? 0 : 1500);
            animation.setFillAfter(true);
            icon.startAnimation(animation);
            label.startAnimation(animation);
        }
        contentView.useDimTextColor();
    }

    /**
     * The scrollX argument carries the offset on whichever axis is animating. A fling slide-out
     * uses 300 - velocity/72 clamped to 50..300 ms, so 7200 px/s gives 200 ms. Otherwise t is the
     * scrolled fraction, u the distance left to travel as a fraction, and the duration is
     * (3-2u)·sqrt(u)·300, peaking near 424 ms at u=0.5; a snap-back from 480 of 1920 gives u=0.25
     * and 375 ms, and a release slide-out passes velocity 0 and takes this branch.
     */
    private int computeAnimationDuration(int scrollX, boolean animatingOut, float velocity) {
        double duration;
        if (animatingOut && velocity > 0) {
            final double A = -1f / 72;
            final double B = 300;
            duration = A * velocity + B;
            duration = Math.min(Math.max(duration, 50), 300);
        } else {
            final double t = scrollX / (double) screenSize;
            final double u = animatingOut ? 1 - t : t;
            duration = (3 - 2 * u) * Math.sqrt(u) * 300;
        }
        return (int) duration;
    }

    /**
     * onSwipeStart comes on every touch down, onSwipeDismissed when a slide-out animation ends,
     * onSwipeCancelled when a snap-back ends or is interrupted.
     */
    interface SwipeListener {
        void onSwipeStart();

        void onSwipeDismissed();

        void onSwipeCancelled();
    }
}
