/*
 * A vertical scroll bar drawn as a track view with a thumb view on top, linked to a ScrollableView
 * through setScrollable, which registers the bar as that view's scroll listener. Dragging the
 * thumb turns the touch position into a fraction in 0..1 and passes it to the view; scroll
 * callbacks from the view go the other way and reposition the thumb, but only while no drag is in
 * progress. Thumb size follows the visible share of the content with a minimum, and the bar hides
 * itself when everything fits. An index view, when set, gets the thumb position on each thumb
 * layout.
 */
package com.bosch.myspin.connectedcommon.scroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ScreenHelper;

import java.util.ArrayList;

/**
 * Scrollbar view which controls a ScrollableView.
 */
@Keep
public class ScrollBar extends FrameLayout implements ScrollableView.ScrollListener {
    /**
     * Thumb position along the track, kept in 0..1 by setThumbFraction.
     */
    private float thumbFraction;
    /**
     * Distance from the thumb's top to the touch point when the drag began; -1 means no drag is in
     * progress.
     */
    private float grabOffset = -1;
    private final View track;
    private final View thumb;

    private ScrollableView scrollable;
    private final int minThumbSize;
    private int thumbSize;

    /**
     * Starts as ACTION_UP so onScroll updates the thumb before any touch; while a drag runs,
     * scroll callbacks caused by the drag do not move the thumb against the finger.
     */
    private int lastAction = MotionEvent.ACTION_UP;

    /**
     * ACTION_UP is in both lists, so the release position is applied once more before the drag
     * ends.
     */
    private final static ArrayList<Integer> dragActions = new ArrayList<Integer>();
    private final static ArrayList<Integer> endActions = new ArrayList<Integer>();
    private ScrollbarIndex indexView;

    static {
        dragActions.add(MotionEvent.ACTION_DOWN);
        dragActions.add(MotionEvent.ACTION_UP);
        dragActions.add(MotionEvent.ACTION_MOVE);
        endActions.add(MotionEvent.ACTION_UP);
        endActions.add(MotionEvent.ACTION_CANCEL);
    }

    public ScrollBar(Context context) {
        this(context, null);
    }

    public ScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumb = new View(context);
        track = new View(context);
        addView(track);
        addView(thumb);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollBar);
        thumb.setBackgroundColor(a.getColor(R.styleable.ScrollBar_thumbColor, Color.WHITE));
        track.setBackgroundColor(a.getColor(R.styleable.ScrollBar_trackColor, Color.BLACK));

        if (!isInEditMode()) {
            // Default minimum is 0.72 of the row height; example: a row of 100 px gives 72 px.
            minThumbSize = (int) a.getDimension(R.styleable.ScrollBar_minThumbSize,
                    (int) (ScreenHelper.getRowHeight() * 0.72));
            a.recycle();
            thumbSize = minThumbSize;
        } else {
            // In layout editor previews a fixed 200 px minimum is used instead of the styled
            // value.
            minThumbSize = 200;
        }
        // Stays hidden until updateVisibility finds content taller than the view.
        setVisibility(View.GONE);
    }

    public void setThumbColor(int color) {
        thumb.setBackgroundColor(color);
    }

    public void setScrollable(ScrollableView view) {
        this.scrollable = view;
        // The view must not be null; the bar replaces whatever listener the view had.
        scrollable.setScrollListener(this);
    }

    public void setThumbFraction(float fraction) {
        // Out-of-range fractions are clamped, so a drag past either end moves the thumb to that end.
        thumbFraction = Math.max(0, Math.min(1, fraction));
        layoutThumb();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutTrack();
        layoutThumb();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scrollable != null) {
            // Size and visibility are recomputed on each measure pass.
            updateVisibility(scrollable.getScrollRange(), scrollable.getScrollExtent());
        }
    }

    private void layoutTrack() {
        track.layout(0, 0, getRight(), getBottom());
    }

    private void layoutThumb() {
        // Example: a bar 400 px tall, thumb 80 px and fraction 0.5 give a thumb top of 160.
        int thumbTop = (int) (thumbFraction * ((this.getBottom() - this.getTop()) - thumbSize));
        thumb.layout(0, thumbTop, this.getRight() - this.getLeft(),
                thumbTop + thumbSize);
        if (indexView != null) {
            indexView.setScrollPosition(thumbTop, thumbSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e == null || scrollable == null) {
            return false;
        }
        lastAction = e.getAction();
        float y = e.getY();

        // A press above the thumb's top gives a negative offset, which the next check treats as no
        // drag, so only presses on the thumb start dragging.
        if (e.getAction() == MotionEvent.ACTION_DOWN && y <= thumb.getBottom()) {
            grabOffset = y - thumb.getTop();
        }

        if (grabOffset >= 0) {
            // Example: bar 400 px, thumb 80 px, grab offset 10 and y 170 give (170 - 10) / 320 =
            // 0.5.
            int scrollTrackHeight = this.getHeight() - thumb.getHeight();
            // A track of zero height, with the thumb filling the bar, would divide by zero, so
            // dragging is skipped.
            if (dragActions.contains(e.getAction()) && scrollTrackHeight > 0) {
                setThumbFraction((y - grabOffset) / scrollTrackHeight);
                if (scrollable != null) {
                    scrollable.setScrollFraction(thumbFraction);
                }
                if (indexView != null) {
                    indexView.showLabel();
                }
            }
            if (endActions.contains(e.getAction())) {
                grabOffset = -1;
                if (indexView != null) {
                    indexView.hideLabel();
                }
            }
        }

        // we always handle this event
        return true;
    }

    private void updateVisibility(float scrollRange, int scrollExtent) {
        if (scrollable != null) {
            final float fraction;
            // Example: range 3000 and extent 600 give 0.2; a range of 0 gives 1, which hides the
            // bar.
            if (scrollRange > 0) {
                fraction = scrollExtent / scrollRange;
            } else {
                fraction = 1;
            }
            updateThumbSize(fraction);

            if (fraction >= 1) {
                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                    // A visibility change alters how much room the bar takes, so the parent is
                    // asked to lay out again.
                    requestLayoutOnMain();
                }
            } else if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
                requestLayoutOnMain();
            }
        }
    }

    private void updateThumbSize(float fraction) {
        float f = Math.min(1, fraction);
        // Example: measured height 500 and fraction 0.2 give 100 px, kept above minThumbSize.
        thumbSize = (int) Math.max(minThumbSize, f * getMeasuredHeight());
        layoutThumb();
    }

    @Override
    public void onScroll() {
        // Skipped while a drag is running; see lastAction.
        if (scrollable != null && endActions.contains(lastAction)) {
            int scrollPos = scrollable.getScrollOffset();
            float range = scrollable.getScrollRange();
            int extent = scrollable.getScrollExtent();
            // Example: offset 1200, range 3000 and extent 600 give 1200 / 2400 = 0.5; content that
            // fits gives 0.
            setThumbFraction(range - extent > 0 ? scrollPos / (range - extent) : 0);
            updateVisibility(range, extent);
        }
    }

    private void requestLayoutOnMain() {
        // Posting on the main looper runs the request after the current measure or scroll callback
        // instead of inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (getParent() != null) {
                    getParent().requestLayout();
                }
            }
        });

    }

}
