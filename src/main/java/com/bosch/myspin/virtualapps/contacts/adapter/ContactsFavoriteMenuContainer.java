/*
 * A row container with up to two buttons that takes focus as one unit and hands it to one of the
 * buttons. setFocusPair registers the buttons and links their focus order for the current layout
 * direction. setFocusParam stores which button should get focus, and onFocusChanged consumes that
 * choice on the next focus gain. While not in touch mode, the left/right keys and the extra step
 * keys move focus between the buttons. isFocused, callOnClick and getFocusParam all report on
 * whichever button currently holds focus.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bosch.myspin.connectedcommon.scroll.ItemFocusState;

/**
 * Container for the favorite menu row that moves the focus between its two buttons.
 */
@Keep
public class ContactsFavoriteMenuContainer extends LinearLayout implements ItemFocusState {

    private View firstView;
    private View secondView;
    /**
     * Pending button choice for the next focus gain: 0 for the first button, 1 for the second, and
     * any other value falls back to the first. It starts at 0 and is reset to -1 after each use.
     */
    private long focusIndex;

    public ContactsFavoriteMenuContainer(final Context context) {
        super(context);
    }

    public ContactsFavoriteMenuContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsFavoriteMenuContainer(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // An index of 1 with no second view, or any other value, falls back to the first view.
        // With no first view, nothing is focused.
        if (gainFocus) {
            if (focusIndex == 0 && firstView != null) {
                firstView.requestFocus();
            } else if (focusIndex == 1 && secondView != null) {
                secondView.requestFocus();
            } else if (firstView != null) {
                firstView.requestFocus();
            }
            // Reset so that a later focus gain without a new setFocusParam goes to the first view.
            focusIndex = -1L;
        }
    }

    /**
     * The first view must be non-null whenever a second is given. In right-to-left layouts the
     * left and right links are swapped, while the forward order is always first then second. With
     * no second view, no links are set.
     */
    public void setFocusPair(final View firstView, final View secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
        if (secondView != null) {
            this.firstView.setNextFocusForwardId(secondView.getId());
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                this.firstView.setNextFocusLeftId(secondView.getId());
                secondView.setNextFocusRightId(this.firstView.getId());
            } else {
                this.firstView.setNextFocusRightId(secondView.getId());
                secondView.setNextFocusLeftId(this.firstView.getId());
            }
        }
    }

    /**
     * Reports focus when either button holds it, because the container passes focus on to the
     * buttons instead of keeping it.
     */
    @Override
    public boolean isFocused() {
        return (firstView != null && firstView.isFocused()) || (secondView != null && secondView.isFocused());
    }

    /**
     * A click on the row goes to the focused button. When neither button is focused, the container
     * handles the click itself.
     */
    @Override
    public boolean callOnClick() {
        if (firstView != null && firstView.isFocused()) {
            return firstView.callOnClick();
        }
        if (secondView != null && secondView.isFocused()) {
            return secondView.callOnClick();
        }
        return super.callOnClick();
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Returns true only when focus moved inside the row; otherwise the event goes to normal
        // dispatch.
        boolean handled = false;
        if (!isInTouchMode()) {
            final int focusDir;
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                focusDir = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                focusDir = View.FOCUS_LEFT;
                break;
            // key codes beyond the Android range step through the focus order
            case 1000:
            case 1002:
                focusDir = View.FOCUS_BACKWARD;
                break;
            case 1001:
            case 1003:
                focusDir = View.FOCUS_FORWARD;
                break;
            default:
                focusDir = -1;
            }
            if (focusDir != -1) {
                View parentView = null;
                if (firstView != null && firstView.isFocused()) {
                    parentView = firstView;
                } else if (secondView != null && secondView.isFocused()) {
                    parentView = secondView;
                }
                if (parentView != null) {
                    // The search starts from the focused button. The result is taken only if it is
                    // a direct child of this container, so a move that would leave the row falls
                    // through to super and normal focus handling.
                    final View searchView = focusSearch(parentView, focusDir);
                    if (searchView != null && searchView.getParent() == this) {
                        searchView.requestFocus();
                        handled = true;
                    }
                }
            }
        }
        return handled || super.dispatchKeyEvent(event);
    }

    @Override
    public long getFocusParam() {
        if (firstView != null && firstView.isFocused()) {
            return 0;
        }
        if (secondView != null && secondView.isFocused()) {
            return 1;
        }
        return -1;
    }

    @Override
    public void setFocusParam(final long focusIndex) {
        this.focusIndex = focusIndex;
    }
}
