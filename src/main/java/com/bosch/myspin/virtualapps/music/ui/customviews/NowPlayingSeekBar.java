package com.bosch.myspin.virtualapps.music.ui.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bosch.myspin.launcherapp.R;

/**
 * Primary tweaks:
 *
 * - Start dragging when touch event is on the thumb. Swipes on any other part of the seekbar don't affect progress.
 *
 * - Upon initial touch, remember offset of first touch event from the thumb's center. Add that to every touch position.
 *   (Corrects the 'jumps' of the thumb upon drag).
 */
@Keep
public class NowPlayingSeekBar extends AppCompatSeekBar {
    private boolean dragging;
    private float touchOffset;

    public NowPlayingSeekBar(Context context) {
        super(context);
    }

    public NowPlayingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NowPlayingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a press inside the thumb bounds starts dragging. A press elsewhere is still consumed,
     * because handled stays true, but the thumb does not move. Actions not listed here are
     * consumed too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect thumbBounds = getThumbBounds();
        boolean shouldBeDragging = thumbBounds.contains(Math.round(event.getX()), Math.round(event.getY()));
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = shouldBeDragging;
                if (shouldBeDragging) {
                    // This offset from the finger to the thumb center is added to every later
                    // event, so the thumb does not jump under the finger. Example: center 200 and
                    // touch 190 give +10.
                    touchOffset = thumbBounds.exactCenterX() - event.getX();
                    handled = forwardTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The event is forwarded before dragging is cleared, so the superclass still sees
                // the release or cancel.
                handled = forwardTouchEvent(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                handled = forwardTouchEvent(event);
        }
        return handled;
    }

    /**
     * Forwards the given motion event to the superclass if the event is in thumb dragging mode (see above overload).
     *
     * @param motionEvent
     *         the motion event
     *
     * @return true if the event was handled, false otherwise
     */
    private boolean forwardTouchEvent(MotionEvent motionEvent) {
        if (dragging) {
            // offsetLocation changes the event in place, and only the x coordinate is shifted.
            motionEvent.offsetLocation(touchOffset, 0);
            return super.onTouchEvent(motionEvent);
        } else {
            return false;
        }
    }

    /**
     * Returns the thumb bounds.
     *
     * @return the thumb bounds
     */
    private Rect getThumbBounds() {
        // Determine the position we want to compute the bounds for as a percentage of the SeekBar
        int max = getMax();
        // A max of 0 puts the thumb at the left edge instead of dividing by zero. Example:
        // progress 30 of 100 on a width of 400 gives a center of 120, and a thumb size of 48 gives
        // bounds from 96 to 144.
        float thumbPos = (max > 0) ? (float) getProgress() / max : 0f;

        // Convert to X coordinate of the thumb bounds center
        float thumbX = thumbPos * getWidth();

        // Use a fixed thumb size from the resources
        float thumbSize = getResources().getDimension(R.dimen.seek_bar_thumb_size);

        // Now, compute the thumb bounds
        int left = Math.round(thumbX - thumbSize / 2.f);
        int right = Math.round(thumbX + thumbSize / 2.f);
        return new Rect(left, 0, right, getHeight());
    }
}
