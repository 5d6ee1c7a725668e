/*
 * Draws a vertical scrollbar as a track view with a thumb view on top, kept in sync with a linked
 * Scrollable in both directions. setScrollable registers the bar as the Scrollable's only
 * listener. Each updateScrollState call then reads offset, range and extent, sizes and places the
 * thumb, and shows or hides the bar. Dragging the thumb turns the touch position into a fraction
 * that is pushed back to the Scrollable, and an optional ScrollbarIndex follows the thumb.
 */
package com.bosch.myspin.common.ui.scroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import com.bosch.myspin.launcherapp.R;
import unnamed.ScreenMetrics;

public class ScrollBar extends FrameLayout implements Scrollable.ScrollListener {

    /**
     * Minimal size of the thumb.
     */
    private final int minThumbSize;

    /**
     * View used as thumb.
     */
    private final View thumb;

    /**
     * View used as scrollbar.
     */
    private final View track;

    /**
     * Y-Offset of a touch start point and the top of the thumb.
     */
    private float touchOffset = -1;

    /**
     * Size of the thumb in pixel.
     */
    private int thumbSize;

    /**
     * Current percentage of a page scrolled.
     */
    private float fraction;

    /**
     * {@link Scrollable} this ScrollBar is linked to.
     */
    private Scrollable scrollable;

    /**
     * Display to show ABC...
     */
    private ScrollbarIndex index;

    /**
     * Actions that update the thumb position.
     */
    private static final ArrayList<Integer> moveActions = new ArrayList<>();
    /**
     * Actions considered as touch-releases.
     */
    private static final ArrayList<Integer> releaseActions = new ArrayList<>();

    static {
        // ACTION_UP also counts as a move, so the release position is applied before the drag is
        // ended.
        moveActions.add(MotionEvent.ACTION_DOWN);
        moveActions.add(MotionEvent.ACTION_UP);
        moveActions.add(MotionEvent.ACTION_MOVE);

        releaseActions.add(MotionEvent.ACTION_UP);
        releaseActions.add(MotionEvent.ACTION_CANCEL);
    }

    public ScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumb = new View(context);
        track = new View(context);

        addView(track);
        // The thumb is added after the track so that it draws over it.
        addView(thumb);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScrollBar);
        thumb.setBackgroundColor(ta.getColor(R.styleable.ScrollBar_thumbColor, 0xFFFFFFFF));
        track.setBackgroundColor(ta.getColor(R.styleable.ScrollBar_trackColor, 0xFF000000));

        if (!isInEditMode()) {
            // Outside edit mode the minimum thumb size defaults to 0.72 times
            // ScreenMetrics.getBaseSize(), and the thumb starts at that size. In edit mode a fixed
            // minimum of 200 is used and thumbSize stays 0 until it is updated.
            minThumbSize = (int) ta.getDimension(R.styleable.ScrollBar_minThumbSize, (int) (ScreenMetrics.getBaseSize() * .72));
            ta.recycle();
            thumbSize = minThumbSize;
        } else {
            minThumbSize = 200;
        }

        setVisibility(GONE);
    }

    public ScrollBar(Context context) {
        this(context, null);
    }

    public ScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScrollable(Scrollable scrollable) {
        this.scrollable = scrollable;
        scrollable.setScrollListener(this);
    }

    public void setFraction(float value) {
        // The value is clamped to 0..1, so a drag past either end pins the thumb at the end of its
        // travel.
        this.fraction = Math.max(0.0f, Math.min(1.0f, value));
        layoutThumb();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutTrack();
        layoutThumb();
    }

    private void layoutTrack() {
        track.layout(getPaddingStart(), getPaddingTop(), getRight() - getPaddingEnd(), getBottom() - getPaddingBottom());
    }

    /**
     * Layout the thumb to the proportional position of the current slide
     * position.
     */
    private void layoutThumb() {
        // The thumb travels over the bar height minus its own size: a height of 500, a thumb of
        // 100 and a fraction of 0.5 give a top of 200.
        int topPx = (int) (fraction * (getBottom() - getTop() - thumbSize));

        thumb.layout(0, topPx, getRight() - getLeft(), topPx + thumbSize);
        if (index != null) {
            index.setThumbPosition(topPx, thumbSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null || scrollable == null) return false;

        float touchYPx = motionEvent.getY();

        // A drag starts only on a down whose y lies within the thumb. A touch above the thumb
        // gives a negative offset, and a touch below it leaves the offset at -1, so both are
        // ignored.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && touchYPx <= thumb.getBottom()) {
            touchOffset = touchYPx - thumb.getTop();
        }

        if (touchOffset >= 0) {
            int thumbHeight = getHeight() - thumb.getHeight();
            if (moveActions.contains(motionEvent.getAction()) && thumbHeight > 0) {
                // The free travel is the divisor: an offset of 30, a y of 330 and a travel of 400
                // give (330 - 30) / 400 = 0.75.
                setFraction((touchYPx - touchOffset) / thumbHeight);
                if (scrollable != null) {
                    scrollable.setScrollFraction(fraction);
                }

                if (index != null) index.show();
            }

            if (releaseActions.contains(motionEvent.getAction())) {
                touchOffset = -1;
                if (index != null) index.hide();
            }
        }
        // Events are consumed whenever a Scrollable is linked, including those that start no drag.
        return true;
    }

    /**
     * Store the thumb ratio of maximal page size to current page size.
     *
     * @param scrollRatioVertical ratio of visible extent to total scroll range
     */
    private void updateThumbSize(float scrollRatioVertical) {
        // The ratio is capped at 1, so the thumb never exceeds the bar's measured height, and it
        // never shrinks below minThumbSize.
        scrollRatioVertical = Math.min(1, scrollRatioVertical);
        this.thumbSize = (int) Math.max(minThumbSize, scrollRatioVertical * getMeasuredHeight());
        layoutThumb();
    }

    @Override
    public void updateScrollState() {
        if (scrollable == null) {
            return;
        }

        int scrollOffset = scrollable.getScrollOffset();
        float rangeDiff = scrollable.getScrollRange();
        int extent = scrollable.getScrollExtent();

        // The fraction is the offset over the scrollable distance, range minus extent: an offset
        // of 300, a range of 1000 and an extent of 400 give 0.5. With nothing to scroll it is 0.
        float scrolledFraction = rangeDiff - extent > 0 ? ((float) scrollOffset) / ((float) (rangeDiff - extent)) : 0;
        setFraction(scrolledFraction);

        // If the views content is bigger then the current view bound
        float verticalScrollFactor = rangeDiff > 0 ? ((float) extent) / ((float) rangeDiff) : 1.0f;
        // For the same numbers the factor is 400 / 1000 = 0.4, so the thumb fills 40% of the bar.
        // An empty range counts as 1 and hides the bar below.
        updateThumbSize(verticalScrollFactor);

        if (verticalScrollFactor >= 1.0f) {
            if (getVisibility() != View.GONE) {
                setVisibility(View.GONE);
                requestParentLayout();
            }
        } else {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
                requestParentLayout();
            }
        }
    }

    /**
     * Request a layout pass.
     */
    private void requestParentLayout() {
        // The request is posted to the main thread's queue instead of being made inline, so it
        // runs after the current call returns. This covers calls that reach updateScrollState from
        // a layout pass, such as MySpinScrollableScrollView.onLayout.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    getParent().requestLayout();
                }
            }
        });
    }

}
