/*
 * A ListView that carries a header row and an external overlay view, which it moves while
 * scrolling. On each scroll the overlay follows the header's bottom edge until it reaches the
 * list's top padding and stays there, and the overlay image is resized and its content shifted to
 * match. A touch that starts above the overlay scrolls back to the top, and scrolling can be
 * turned off through setScrollEnabled. setOverlay must be called before any touch or scroll,
 * because those paths use headerView and overlayView without null checks.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

import android.annotation.SuppressLint;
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

import com.bosch.myspin.launcherapp.R;

/**
 * Scroll and touch logic for the apps list with an overlay view
 */
public class OverlayListView extends ListView implements AppsListController {

    private ScrollIdleListener scrollIdleListener;

    private View overlayView;
    private View headerView;
    private ImageView overlayImage;
    private SectionedArrayAdapter adapter;

    private boolean scrollEnabled = true;

    public OverlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Starts as true, so while scrolling is disabled the list intercepts every event and its
        // children receive none.
        boolean result = true;
        if (getChildCount() > 0) {
            // Tests only whether the down event's y lies within the overlay's vertical band.
            if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() >= overlayView.getY() && event.getY() < overlayView.getY() + overlayView.getHeight()) {
                //A touch that starts on the overlay disables the first child of the list,
                //so it does not react to this touch.
                getChildAt(0).setEnabled(false);
            } else {
                //For any other event the first child is enabled again.
                getChildAt(0).setEnabled(true);
            }
        }

        if (scrollEnabled) {
            result = super.onInterceptTouchEvent(event);
        }

        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // A down event above the overlay is not passed to the list; if the header has moved above
        // the padding, the list scrolls back to the first row. The event is reported as not
        // consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() < overlayView.getY()) {
            if (headerView.getY() < getPaddingTop()) {
                smoothScrollToPositionFromTop(0, 0);
            }
        } else {
            if (scrollEnabled) {
                result = super.onTouchEvent(event);
            }
        }

        return result;
    }

    public void setOverlay(int layout, View newOverlayView, ImageView newOverlayImage) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with the list as parent only for layout params, then added as a non-selectable
        // header without data.
        headerView = inflater.inflate(layout, this, false);
        addHeaderView(headerView, null, false);

        // the view that is positioned over the list while scrolling
        overlayView = newOverlayView;

        // Image Container
        overlayImage = newOverlayImage;

        setOnScrollListener(new OverlayScrollListener());
    }

    /**
     * The adapter is kept so onMeasure can report the visible item count to it.
     */
    public void setAdapter(SectionedArrayAdapter newAdapter) {
        super.setAdapter(newAdapter);
        adapter = newAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adapter != null) {
            // Example: a height of 800, top padding 100 and item height 70 give 10.0 items; the
            // fraction is kept so the adapter can size its footer.
            double visibleItems = (getHeight() - getPaddingTop()) / getContext().getResources().getDimension(R.dimen.ITEM_HEIGHT);
            adapter.setVisibleItemCount(visibleItems);
        }
    }

    /**
     * @return The scroll status the list
     */
    public ScrollState getScrollState() {
        float top = headerView.getY();

        // When the header's y is above the top padding the list has scrolled away from its start.
        if (top < getPaddingTop()) {
            return ScrollState.NOT_NORMALIZED;
        } else {
            return ScrollState.NORMALIZED;
        }
    }

    @Override
    public void setScrollEnabled(boolean scroll) {
        scrollEnabled = scroll;
    }

    public void setScrollIdleListener(ScrollIdleListener listener) {
        scrollIdleListener = listener;
    }

    /**
     * A custom OnScrollListener implementation that updates the positions and layouts of the overlay
     * views dynamically depending on the current scrolling state.
     */
    private class OverlayScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            if (scrollIdleListener != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                scrollIdleListener.onScrollIdle();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // minY puts the overlay's bottom on the top padding and maxY puts it on the header's
            // bottom. With padding 100 and overlay height 60, minY is 40; a header at y 20 with
            // height 150 gives maxY 110, so the overlay sits at 110 and drops no lower than 40.
            float minY = getPaddingTop() - overlayView.getHeight();
            float maxY = headerView.getY() + headerView.getHeight() - overlayView.getHeight();

            // If we have scrolled to the top of the list, the overlayView should not get any more down
            if (firstVisibleItem == 0) {
                overlayView.setY(Math.max(minY, maxY));
            } else {
                // Once the header row is no longer first, the overlay stays pinned at minY.
                overlayView.setY(minY);
            }

            ViewGroup.LayoutParams layoutParams = overlayImage.getLayoutParams();
            // The image extends from the overlay's top down to the bottom of the parent.
            layoutParams.height = (int) (((View) getParent()).getHeight() - overlayView.getY());
            overlayImage.setLayoutParams(layoutParams);

            // The casts require the parent to be a FrameLayout whose own layout params are
            // FrameLayout.LayoutParams.
            float menuTopMarginInPx = ((FrameLayout.LayoutParams) ((FrameLayout) getParent()).getLayoutParams()).topMargin;
            float statusBarOffsetInPx = -((View) getParent()).getTop();
            float marginBetweenMenuAndAppList = overlayView.getY();
            float overallOffset = menuTopMarginInPx + statusBarOffsetInPx - marginBetweenMenuAndAppList;
            float[] matrixValues = new float[9];
            Matrix imageMatrix = overlayImage.getImageMatrix();
            imageMatrix.getValues(matrixValues);
            // Index 5 of an Android Matrix is the y translation, so only the vertical offset
            // changes. A top margin of 50, parent top 0 and overlay y 40 give 10, and each extra
            // pixel the overlay moves down shifts the image content up by one.
            matrixValues[5] = overallOffset;
            imageMatrix.setValues(matrixValues);
            overlayImage.setImageMatrix(imageMatrix);
        }
    }

    public interface ScrollIdleListener {
        void onScrollIdle();
    }
}
