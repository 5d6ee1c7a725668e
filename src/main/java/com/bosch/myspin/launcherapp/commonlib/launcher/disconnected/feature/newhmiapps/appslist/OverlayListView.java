/*
 * A ListView that carries an inflated header as its first row and keeps a separate sticky view
 * floating over it. The sticky view rides on the header and stops once its bottom reaches the top
 * padding. initHeader must be called before any touch or scroll, because the touch handlers and
 * the scroll listener it installs read the header, the sticky view and the background image. On
 * every scroll the sticky Y is recomputed, the background image is resized to fill the parent
 * below it, and its matrix is shifted to match. Touches above the sticky view scroll the list back
 * to the top instead of reaching it. Idle scroll states are reported to a ScrollIdleListener.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.appslist;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

public class OverlayListView extends ListView implements NormalizingListView {
    private View headerView;
    private View stickyView;
    /**
     * When false, onInterceptTouchEvent claims every touch but onTouchEvent consumes none of them,
     * so neither the rows nor the list itself react.
     */
    private boolean interceptEnabled = true;
    private ImageView backgroundImage;

    public OverlayListView(Context context) {
        super(context);
    }

    public OverlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Child 0 is the first visible row. It is disabled for a press that lands within the
        // sticky view's vertical band, so the row under the sticky view does not react, and it is
        // enabled again for every other event.
        if (getChildCount() > 0) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    && ev.getY() >= stickyView.getY()
                    && ev.getY() < stickyView.getY() + stickyView.getHeight()) {
                getChildAt(0).setEnabled(false);
            } else {
                getChildAt(0).setEnabled(true);
            }
        }
        return interceptEnabled ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed;
        // A press above the sticky view falls on the header area. If the header has moved above
        // the top padding, the list smoothly scrolls back to position 0, and the press is not
        // consumed, so this view gets no further events of that gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getY() < stickyView.getY()) {
            if (headerView.getY() < getPaddingTop()) {
                smoothScrollToPositionFromTop(0, 0);
            }
            return false;
        } else {
            if (interceptEnabled) {
                consumed = super.onTouchEvent(ev);
            } else {
                consumed = false;
            }
            return consumed;
        }
    }

    public void initHeader(int headerResId, View stickyHeader, ImageView backgroundImage) {
        headerView = LayoutInflater.from(getContext()).inflate(headerResId, this, false);
        // Added as a non-selectable header with no data, so it takes adapter position 0 and
        // firstVisibleItem is 0 while it is on screen.
        addHeaderView(headerView, null, false);
        this.stickyView = stickyHeader;
        this.backgroundImage = backgroundImage;

        // Replaces any scroll listener set earlier on this list; idle notifications go to the
        // listener from setScrollIdleListener instead.
        setOnScrollListener(new HeaderScrollListener());
    }

    @Override
    public NormalizationState getNormalizationState() {
        // The list counts as normalized only when the header's top is at or below the top padding;
        // with a padding of 40 and the header at y 0, the result is NOT_NORMALIZED.
        if (headerView.getY() < getPaddingTop()) {
            return NormalizationState.NOT_NORMALIZED;
        } else {
            return NormalizationState.NORMALIZED;
        }
    }

    @Override
    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    /////////////////////////////////////
    // SCROLL IDLE
    ////////////////////////////////////

    /**
     * Listener for set if the view is idle and stops scrolling.
     */
    public interface ScrollIdleListener {

        /**
         * Callbacks when the view is idle.
         */
        void onScrollIdle();
    }

    private ScrollIdleListener scrollIdleListener;

    /**
     * Sets the scroll listener.
     *
     * @param scrollIdleListener Scroll listener for idle scrolling.
     */
    public void setScrollIdleListener(ScrollIdleListener scrollIdleListener) {
        this.scrollIdleListener = scrollIdleListener;
    }

    private class HeaderScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollIdleListener != null && scrollState == SCROLL_STATE_IDLE) {
                scrollIdleListener.onScrollIdle();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The lowest Y the sticky view may take, which puts its bottom edge on the top
            // padding.
            float maxNonOverlapYspace = getPaddingTop() - stickyView.getHeight();
            // The Y at which the sticky view's bottom lines up with the header's bottom, so it
            // rides on the header.
            float fullscreenFloatY = headerView.getY() + headerView.getHeight() - stickyView.getHeight();
            // While the header row is visible, the larger value wins. With padding 100, sticky
            // height 60 and the header bottom at 300, Y is max(40, 240) = 240; with the header
            // bottom at 80 it is max(40, 20) = 40. Past the header it stays at 40.
            if (firstVisibleItem == 0) {
                stickyView.setY(Math.max(maxNonOverlapYspace, fullscreenFloatY));
            } else {
                stickyView.setY(maxNonOverlapYspace);
            }

            ViewGroup.LayoutParams backgroundImageParams = backgroundImage.getLayoutParams();
            // The image spans from the sticky view's Y to the bottom of the parent; a parent
            // height of 1000 and a sticky Y of 240 give 760 pixels.
            backgroundImageParams.height = (int) (
                    ((View) getParent()).getHeight() -
                            stickyView.getY());
            backgroundImage.setLayoutParams(backgroundImageParams);

            float[] values = new float[9];
            Matrix m = backgroundImage.getImageMatrix();
            m.getValues(values);
            FrameLayout rootLayout = (FrameLayout) getParent();
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            // The vertical translation is the root's top margin minus the parent's top minus the
            // sticky Y; with both at 0 and a sticky Y of 240, the translation is -240.
            values[Matrix.MTRANS_Y] = params.topMargin - ((View) getParent()).getTop()
                    - stickyView.getY();
            m.setValues(values);
            backgroundImage.setImageMatrix(m);
        }
    }
}
