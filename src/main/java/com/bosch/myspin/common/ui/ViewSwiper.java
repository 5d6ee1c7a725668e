/*
 * Lays out its children in a ring of width-sized slots with the current child in the middle, moves
 * them together as the finger drags horizontally, and on release animates the current child back
 * to left offset zero. Touch moves call dragBy, which can switch to the neighbouring child through
 * showNext or showPrevious; startSnapAnimation then repeats dragBy from the message queue until
 * the offset is zero. The shared scrolling flag keeps onLayout from resetting positions during a
 * drag or snap, and the listener may veto each index change.
 */
package com.bosch.myspin.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout that shows one of its children at a time
 * and lets the user swipe between them.
 */
public class ViewSwiper extends FrameLayout {
    /**
     * Index of the child treated as the current page; every change wraps modulo the child count.
     */
    private int currentIndex;
    /**
     * While true, onLayout leaves child positions alone so drag and snap offsets survive layout
     * passes; only a finished snap clears it.
     */
    private boolean scrolling;
    /**
     * Pending snap step, or null when none runs; the step reposts itself only while it is still
     * the object held here.
     */
    private Runnable scrollRunnable;
    /**
     * Horizontal change of the latest non-zero move; zero means no movement since a down that
     * found no running snap.
     */
    private int lastDelta;
    private float downX;
    private float lastX;

    public interface SwipeListener {

        /**
         * Returning false stops the running snap animation and undoes the index change. forward
         * follows the reading direction, so going back counts as forward in RTL.
         */
        boolean acceptPageChange(boolean forward);
        /**
         * Called on the first non-zero move of a drag, or at once when a touch lands during a
         * running snap.
         */
        void onSwipeStart();
        /**
         * Called when the snap reaches offset zero and scrolling ends.
         */
        void onSwipeEnd();
    }

    private SwipeListener listener;

    public ViewSwiper(Context context) {
        super(context);
    }

    public ViewSwiper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SwipeListener swipeListener) {
        listener = swipeListener;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!scrolling) {
            final int count = getChildCount();
            // Slot count / 2 receives the current child: with 3 children and currentIndex 0,
            // offset is 2, so slots 0, 1, 2 take children 2, 0, 1 at -width, 0 and +width.
            final int offset = currentIndex + count - count / 2;

            final int parentLeft = getPaddingLeft();
            final int parentRight = right - left - getPaddingRight();

            final int parentTop = getPaddingTop();
            final int parentBottom = bottom - top - getPaddingBottom();

            int width = right - left;
            for (int i = 0; i < count; i++) {
                final View child = getChildAt((i + offset) % count);

                final FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) child.getLayoutParams();

                final int width1 = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();


                int layoutDirection = getLayoutDirection();
                int gravity = lp.gravity;
                // -1 means no gravity was given on the child; top-start is used then.
                if (gravity == -1) {
                    gravity = Gravity.TOP | Gravity.START;
                }

                // Resolving against the layout direction turns START and END into LEFT or RIGHT,
                // so the switch below needs only absolute cases.
                final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                int childLeft;
                int childTop;
                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        childLeft = (parentRight - parentLeft - width1) / 2 +
                                parentLeft + lp.leftMargin - lp.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        childLeft = parentRight - width1 - lp.rightMargin;
                        break;
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                }
                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = (parentBottom - parentTop - height) / 2 +
                                parentTop + lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    case Gravity.TOP:
                    default:
                        childTop = parentTop + lp.topMargin;
                }

                // Shifts each child by whole widths away from the middle slot, so neighbours sit
                // just outside the view on either side.
                childLeft += (i - count / 2) * width;
                child.setVisibility(VISIBLE);
                child.layout(childLeft, childTop,
                        childLeft + width1, childTop + height);
            }
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void dragBy(int pixels) {
        scrolling = true;
        // Pushing the current page's left side past the right padding makes the previous child
        // current, and pulling its right side past the left padding makes the next one current;
        // the new current child then anchors the positions below.
        if (getCurrentView().getLeft() + pixels > getRight() - getPaddingRight()) {
            showPrevious();
        } else if (getCurrentView().getRight() + pixels < getPaddingLeft()) {
            showNext();
        }
        final View currentView = getCurrentView();
        final int width = getWidth();
        // Every child takes the current child's shifted bounds and size, offset by whole widths in
        // the same ring order as onLayout.
        final int left = currentView.getLeft() + pixels;
        final int right = currentView.getRight() + pixels;
        final int top = currentView.getTop();
        final int bottom = currentView.getBottom();
        final int count = getChildCount();
        final int offset = currentIndex + count - count / 2;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt((i + offset) % count);
            int dx = (i - count / 2) * width;
            child.setVisibility(VISIBLE);
            child.layout(left + dx, top, right + dx, bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        int action = event.getActionMasked();
        float x = event.getX();
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                lastX = downX = x;
                // A touch during a snap cancels it and takes over the gesture at once, so the page
                // stops under the finger.
                if (scrollRunnable != null) {
                    removeCallbacks(scrollRunnable);
                    scrollRunnable = null;
                    if (listener != null) {
                        listener.onSwipeStart();
                    }
                    result = true;
                } else {
                    lastDelta = 0;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from the children only after the finger has moved more than 50
                // pixels horizontally from the down point.
                result = Math.abs(x - downX) > 50;
                break;

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // The page changes only when the last move points the same way as the whole
                // gesture, e.g. a drag 120 pixels left ending with a -5 move calls showNext; a
                // drag reversed at its end stays on the current page.
                if (lastDelta != 0 && Integer.signum(lastDelta) == Math.signum(x - downX)) {
                    if (lastDelta < 0) {
                        showNext();
                    } else {
                        showPrevious();
                    }
                }
                // Runs even with no page change, to bring the current child back to offset zero.
                startSnapAnimation();
                break;

            case MotionEvent.ACTION_MOVE:
                // Measured from the previous event rather than the down point, so each move shifts
                // the views only by the new distance.
                int delta = (int) (x - lastX);
                if (delta != 0) {
                    if (lastDelta == 0 && listener != null) {
                        listener.onSwipeStart();
                    }
                    lastDelta = delta;
                    dragBy(delta);
                }
                lastX = x;
                break;
        }
        // Always consumes the event so later moves and the up keep arriving here.
        return true;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public View getCurrentView() {
        return getChildAt(currentIndex);
    }

    public void startSnapAnimation() {
        scrollRunnable = new Runnable() {
            private long lastTime = -1;
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                int delta;
                // The first step moves at most 80 pixels toward zero; later ones move width pixels
                // per 700 ms elapsed, e.g. 16 ms on a 700 pixel wide view gives 16 pixels.
                int current = getCurrentView().getLeft();
                if (lastTime == -1) {
                    delta = Math.min(Math.abs(current), 80);
                    delta *= -Integer.signum(current);
                } else {
                    int speed = (int) ((now - lastTime) * getWidth() / ((float) 700));
                    delta = Math.min(Math.abs(current), speed);
                    delta *= -Integer.signum(current);
                    // Less than a pixel is due: keeping lastTime lets elapsed time accumulate, and
                    // the zero-delta branch retries after 10 ms.
                    if (speed == 0) {
                        now = lastTime;
                    }
                }
                if (delta != 0) {
                    lastTime = now;
                    dragBy(delta);
                    // Compares this step with the field, so a cancelled or replaced step stops
                    // reposting itself.
                    if (scrolling && equals(scrollRunnable)) {
                        post(scrollRunnable);
                    }
                } else {
                    if (lastTime == now) {
                        if (scrolling && equals(scrollRunnable)) {
                            postDelayed(scrollRunnable, 10);
                        }
                    } else {
                        // Zero delta with time advanced means the offset has reached zero, so the
                        // snap ends and onLayout may position children again.
                        scrolling = false;
                        scrollRunnable = null;
                        if (listener != null) {
                            listener.onSwipeEnd();
                        }
                    }
                }
            }
        };
        scrollRunnable.run();
    }

    public void showPrevious() {
        // Acts only when the current page sits at or to the right of the left padding.
        boolean moved = getCurrentView().getLeft() >= getPaddingLeft();
        if (moved) {
            scrolling = true;
            final int count = getChildCount();
            // Wraps backwards: with 3 children, index 0 becomes 2.
            currentIndex = (currentIndex + count - 1) % count;
            boolean forward = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // A veto restores the index and cancels any pending snap step.
            if (listener != null && !listener.acceptPageChange(forward)) {
                currentIndex = (currentIndex + 1) % count;
                removeCallbacks(scrollRunnable);
                scrollRunnable = null;
            }
        }
    }

    public void showNext() {
        // Acts only when the current page sits at or to the left of the left padding.
        boolean moved = getCurrentView().getLeft() <= getPaddingLeft();
        if (moved) {
            scrolling = true;
            currentIndex = (currentIndex + 1) % getChildCount();
            // Moving to the next child is forward in LTR and backward in RTL.
            boolean forward = getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
            if (listener != null && !listener.acceptPageChange(forward)) {
                currentIndex = (currentIndex + getChildCount() - 1) % getChildCount();
                removeCallbacks(scrollRunnable);
                scrollRunnable = null;
            }
        }
    }

    /**
     * In LTR, forward shows the next child, matching the forward flag given to
     * acceptPageChange.
     */
    public void slideForward() {
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            showPrevious();
        } else {
            showNext();
        }
    }

    /**
     * Previous child in LTR, next child in RTL.
     */
    public void slideBackward() {
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            showNext();
        } else {
            showPrevious();
        }
    }
}
