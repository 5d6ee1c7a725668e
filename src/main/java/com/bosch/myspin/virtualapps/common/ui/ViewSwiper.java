package com.bosch.myspin.virtualapps.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Classic Horizontal Swipe view. It supports infinite scrolling.<br/>
 * This view can hold multiple child views and displays on each time one of the
 * inside children.
 */
@Keep
public class ViewSwiper extends FrameLayout {

    /**
     * downX is where the gesture began. It is used for the intercept threshold and the final
     * direction check.
     */
    private float downX;
    /**
     * lastX is the previous event's x, so each move is applied as an increment.
     */
    private float lastX;
    /**
     * lastDelta is the last non-zero step. Zero means nothing has moved yet in this gesture.
     */
    private int lastDelta;
    /**
     * index is the child that occupies the middle slot.
     */
    private int index;
    /**
     * While true, onLayout does nothing, so positions set by swipeBy are not snapped back by a
     * layout pass.
     */
    private boolean animating;
    private SwipeListener listener;
    private Runnable scrollTask;

    public ViewSwiper(Context context) {
        super(context);
    }

    public ViewSwiper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Interface definition for a callback to be invoked when the view's
     * swipe state changes.
     */
    public interface SwipeListener {
        /**
         * Gets called on swipe start.
         */
        void onSwipeStarted();

        /**
         * Gets called on swipe finish.
         */
        void onSwipeFinished();

        /**
         * Gets called whenever a swipe is requested.
         * @param forward true, if the swipe direction is forward, false if backward.
         * @return true, if you allow the swipe. False, if you don't allow it. You can cancel swipes here e.g. if
         * an element is focused/the keyboard is opened etc.
         */
        boolean onSwipeRequested(boolean forward);
    }

    /**
     * Register a callback to be invoked when the swipe state changes.
     *
     * @param listener The callback that will run
     * @see SwipeListener
     */
    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (animating) {
            return;
        }

        final int count = getChildCount();
        // This is the child placed in the leftmost slot. Adding count keeps the modulo
        // non-negative. Example: count 5 and index 1 give 4, so slots 0..4 hold children 4,0,1,2,3
        // and child 1 sits in the middle slot.
        final int scrollIdx = this.index + count - count / 2;

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // Only the right padding is removed here. The left padding is handled in the gravity
        // formulas below.
        final int boundedWidth  = right - left - paddingRight;
        final int boundedHeight = bottom - top - paddingBottom;

        // Neighbouring slots are one full width apart. With 3 children they sit at -width, 0 and
        // +width.
        final int step = right - left;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt((scrollIdx + i) % count);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            int childLeft;
            int childTop;

            int gravity = lp.gravity;
            // -1 means no gravity was given. It falls back to top-start.
            if (gravity == -1) {
                gravity = Gravity.TOP | Gravity.START;
            }

            final int layoutDirection = getLayoutDirection();
            final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);

            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft = (boundedWidth - paddingLeft - childWidth) / 2 +
                            paddingLeft + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = boundedWidth - childWidth - lp.rightMargin;
                    break;
                case Gravity.LEFT:
                default:
                    childLeft = paddingLeft + lp.leftMargin;
                    break;
            }
            switch (verticalGravity) {
                case Gravity.CENTER_VERTICAL:
                    childTop = (boundedHeight - paddingTop - childHeight) / 2 +
                            paddingTop + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = boundedHeight - childHeight - lp.bottomMargin;
                    break;
                case Gravity.TOP:
                default:
                    childTop = paddingTop + lp.topMargin;
                    break;
            }
            childLeft = childLeft + step * (i - count / 2);
            // All children are made visible because all of them are laid side by side, including
            // those off screen.
            child.setVisibility(View.VISIBLE);
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Shifts every child by dx pixels. It also sets animating, so normal layout stays suspended
     * until the scroll task finishes.
     */
    public void swipeBy(int dx) {
        animating = true;

        // If the current child would pass the right content edge, its left neighbour becomes
        // current, and the mirror case applies on the left. This makes the ring of children wrap
        // endlessly.
        if (getCurrentView().getLeft() + dx > getRight() - getPaddingRight()) {
            moveToPrevious();
        }
        else if (getCurrentView().getRight() + dx < getPaddingLeft()) {
            moveToNext();
        }

        final View current = getCurrentView();
        final int step = getWidth();

        // These bounds are taken from the possibly updated current child, and every slot is offset
        // from them.
        final int left = current.getLeft() + dx;
        final int right = current.getRight() + dx;

        // Keep the vertical bounds of the current child.
        final int top = current.getTop();
        final int bottom = current.getBottom();
        final int count = getChildCount();

        final int scrollIdx = this.index + count - count / 2;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt((scrollIdx + i) % count);

            // dxi and dxj are the absolute left and right edges of slot i, not deltas.
            final int dxi = left + step * (i - count / 2);
            final int dxj = right + step * (i - count / 2);

            child.setVisibility(View.VISIBLE);
            child.layout(dxi, top, dxj, bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float x = event.getX();

        switch (action) {
            // If a finger touches the view to start, save position, stop scroll
            // and continue running.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                downX = x;
                lastX = x;
                // if scroll task is running, intercept event and prevent click.
                if (scrollTask != null) {
                    removeCallbacks(scrollTask);
                    scrollTask = null;

                    if (listener != null) {
                        listener.onSwipeStarted();
                    }

                    // Consuming the down event keeps a child from seeing a click. The listener is
                    // told that a swipe has started again, because the running scroll was
                    // interrupted.
                    return true;
                }
                // This is reset only when no scroll was interrupted. Keeping the old value stops
                // onTouchEvent from reporting onSwipeStarted a second time.
                lastDelta = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                final float diff = Math.abs(x - downX);
                // A drag of more than 50 pixels from the down point is taken over as a swipe, and
                // children stop receiving it.
                if (diff > 50) {
                    return true;
                }
                break;
            default:
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The step is truncated to whole pixels. Since lastX still advances, sub-pixel
                // movement is dropped.
                final int scrollBy = (int) (x - lastX);
                if (scrollBy != 0) {
                    // The first non-zero step of a gesture reports the start exactly once.
                    if (lastDelta == 0 && listener != null) {
                        listener.onSwipeStarted();
                    }
                    lastDelta = scrollBy;
                    swipeBy(scrollBy);
                }
                lastX = x;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The view commits to a neighbour only when the last step points the same way as
                // the whole drag. A drag reversed at the end springs back. A tap has no step and
                // does not move to a neighbour.
                setPressed(false);
                // If moving in the same direction
                if (lastDelta != 0 && Integer.signum(lastDelta) == Math.signum(x - downX)) {
                    // Start scrolling next or previous depending on what the
                    // user need.
                    if (lastDelta < 0) {
                        moveToNext();
                    } else {
                        moveToPrevious();
                    }
                }
                // start auto scroll
                startScrollTask();
                break;
            default:
        }

        // Every event is consumed, so the rest of the gesture stays with this view.
        return true;
    }

    public int getIndex() {
        return index;
    }

    public View getCurrentView() {
        return getChildAt(index);
    }

    public void startScrollTask() {
        // Each task reposts itself only while it is still the value of scrollTask. Replacing the
        // field therefore stops any earlier task.
        scrollTask = new Runnable() {

            private long lastTime = -1;

            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                int dx; // delta to be scrolled

                final View current = getCurrentView();

                // Position of current child in parent, starting relative to 0
                final int currentPos = current.getLeft();

                if (lastTime == -1) {
                    // First step moves at most 80 pixels
                    dx = Math.min(Math.abs(currentPos), 80);
                    // The step always points toward left 0. Example: currentPos 150 gives dx -80.
                    dx = -Integer.signum(currentPos) * dx;
                } else {
                    // Move by the elapsed time, one full width per 700ms
                    final int dxFull = (int) ((float) (currentTime - lastTime) * getWidth() / 700F);
                    // Example: 16 ms elapsed at width 700 gives dxFull 16, capped by the remaining
                    // distance.
                    dx = Math.min(Math.abs(currentPos), dxFull);
                    dx = -Integer.signum(currentPos) * dx;
                    if (dxFull == 0) {
                        // When no whole pixel is due yet, lastTime is kept. The check below then
                        // waits and reposts instead of finishing.
                        currentTime = lastTime;
                    }
                }

                // dx is 0 either because the current child is already at left 0 or because too
                // little time has passed.
                if (dx != 0) {
                    // movement was made.
                    lastTime = currentTime;

                    // move the view
                    swipeBy(dx);

                    // Repost for later execution
                    if (animating && equals(scrollTask)) {
                        post(scrollTask);
                    }
                } else {
                    // Too little time has passed to move,
                    // wait 10ms and post again.
                    if (lastTime == currentTime) {
                        if (animating && equals(scrollTask)) {
                            postDelayed(scrollTask, 10);
                        }
                    }
                    else {
                        // then finish scrolling
                        animating = false;
                        // Clearing animating lets onLayout position children again.
                        scrollTask = null;
                        if (listener != null) {
                            listener.onSwipeFinished();
                        }
                    }
                }
            }
        };
        // The first step runs right away on the calling thread.
        scrollTask.run();
    }

    public void moveToPrevious() {
        // Does nothing while the current child is left of the content start, that is, shifted
        // toward the next child.
        if (getCurrentView().getLeft() < getPaddingLeft()) {
            return;
        }

        animating = true;
        // Adding count before subtracting keeps the index non-negative: index 0 of 4 becomes 3.
        index = (index + getChildCount() - 1) % getChildCount();

        boolean isLayoutRtl = getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        if (listener != null) {
            // In RTL layouts, moving to the previous child counts as forward. A refusal restores
            // the index and cancels the pending scroll task.
            if (!listener.onSwipeRequested(isLayoutRtl)) {
                index = (index + 1) % getChildCount();
                removeCallbacks(scrollTask);
                scrollTask = null;
            }
        }
    }

    public void moveToNext() {
        // Mirror of moveToPrevious: this does nothing while the current child is right of the
        // content start.
        if (getCurrentView().getLeft() > getPaddingLeft()) {
            return;
        }

        animating = true;
        // Wraps from the last child back to 0.
        index = (index + 1) % getChildCount();

        boolean isLayoutRtl = getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        if (listener != null) {
            // In LTR layouts, moving to the next child is forward.
            if (!listener.onSwipeRequested(!isLayoutRtl)) {
                index = (index + getChildCount() - 1) % getChildCount();
                removeCallbacks(scrollTask);
                scrollTask = null;
            }
        }
    }

    /**
     * Swipes the content backwards through the use of the listener provided in {@link #setListener(SwipeListener)}.
     */
    public void moveBackward() {
        // In RTL layouts, backward is the next child.
        if (getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            moveToNext();
        } else {
            moveToPrevious();
        }
    }

    /**
     * Swipes the content forward through the use of the listener provided in {@link #setListener(SwipeListener)}.
     */
    public void moveForward() {
        if (getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            moveToPrevious();
        } else {
            moveToNext();
        }
    }
}
