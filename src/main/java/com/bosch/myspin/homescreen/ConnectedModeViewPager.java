package com.bosch.myspin.homescreen;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bosch.myspin.myspinui.WebAppStore;

/**
 * The ViewPager implementation which has all overridden methods for
 * the rotation of content in RTL mode and focus navigation handling.
 */
@Keep
public class ConnectedModeViewPager extends ViewPager
{
    /** Handler to support hold and repeat functionality for key navigation */
    private Handler repeatHandler;
    /** The {@link Runnable} that executes {@link #arrowScroll(int)} repeatedly on {@link #repeatHandler} */
    private Runnable repeatRunnable;

    public ConnectedModeViewPager(Context context) {
        super(context);
    }

    public ConnectedModeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled pager consumes no touch events.
        if (!this.isEnabled())
            return false;

        // A cancel is passed to the base class as an up.
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            event.setAction(MotionEvent.ACTION_UP);
        }
        try
        {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e)
        {// a "pointerIndex out of range" failure of the base class is only logged
            Log.e(
                    "MySpin:ConnViewPager.",
                    "IllegalArgumentException: \"pointerIndex out of range\" was thrown in onTouchEvent()");
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public int getCurrentItem() {
        @SuppressWarnings("deprecation")
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        // In RTL the base index is mirrored as getAdapter().getCount() - 1 - index. With getAdapter().getCount() of 5, index 0 is
        // reported as 4.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
            return getAdapter().getCount() - 1 - super.getCurrentItem();
        else
            return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item)
    {
        @SuppressWarnings("deprecation")
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        // Same mirror as in getCurrentItem(). Applied twice it is the identity, so getCurrentItem() after setCurrentItem(i) gives back i.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
            super.setCurrentItem(getAdapter().getCount() - 1 - item);
        else
            super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        @SuppressWarnings("deprecation")
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        // Same mirror as in getCurrentItem(), for the call with smooth scrolling.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
            super.setCurrentItem(getAdapter().getCount() - 1 - item, smoothScroll);
        else
            super.setCurrentItem(item, smoothScroll);
    }

    /**
     * A wrapper for the page change listeners which mirrors the selected position in RTL mode.
     */
    private class PageChangeListenerWrapper implements ViewPager.OnPageChangeListener {
        /**
         * The actual listener that will be called by this wrapper class.
         */
        private ViewPager.OnPageChangeListener mListener;

        /**
         * Constructor with the actual listener that will be used when this wrapper
         * is called.
         * @param listener The listener that is used when calling this wrapper.
         */
        PageChangeListenerWrapper(ViewPager.OnPageChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position)
        {
            @SuppressWarnings("deprecation")
            int layoutDirection = getResources().getConfiguration().getLayoutDirection();
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                // Only this callback is mirrored. The offset and state callbacks pass their values
                // unchanged.
                mListener.onPageSelected(ConnectedModeViewPager.this.getAdapter().getCount() - 1 - position);
            } else {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mListener.onPageScrollStateChanged(state);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PageChangeListenerWrapper that = (PageChangeListenerWrapper)o;

            // Two wrappers are equal when their listeners are equal. A wrapper created later for
            // the same listener therefore matches one created earlier.
            return !(mListener != null ? !mListener.equals(that.mListener) : that.mListener != null);
        }

        @Override
        public int hashCode() {
            return mListener != null ? mListener.hashCode() : 0;
        }
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        // Every call creates a new wrapper. Matching relies on the wrapper's equals and hashCode.
        super.addOnPageChangeListener(new PageChangeListenerWrapper(listener));
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        super.removeOnPageChangeListener(new PageChangeListenerWrapper(listener));
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event)
    {
        boolean handled = false;
        final int action = event.getAction();
        /* handle up and down events, 1010 starts repeating the navigation and 2000 stops it */
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP ||
                action == 1010 ||
                action == 2000) {
            int direction = -1;
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right are swapped for an RTL view layout direction. getCurrentItem() and its peers
                // read the direction from the configuration instead.
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    direction = FOCUS_LEFT;
                } else {
                    direction = FOCUS_RIGHT;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    direction = FOCUS_RIGHT;
                } else {
                    direction = FOCUS_LEFT;
                }
                break;
            case 1000:
            case 1002:
                direction = FOCUS_BACKWARD;
                break;
            case 1001:
            case 1003:
                direction = FOCUS_FORWARD;
                break;
            }
            switch(action) {
            case KeyEvent.ACTION_UP:
                // While repeating, an up only stops the repeat and is consumed.
                if (repeatHandler != null)
                {
                    if (repeatRunnable != null)
                        repeatHandler.removeCallbacks(repeatRunnable);
                    repeatHandler = null;
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    if (this.getAdapter() instanceof HomeScreenFragment.HomePagerAdapter)
                    {
                        // Back on the home adapter with more than one child goes to page 1 and is
                        // reported unhandled.
                        if (getChildCount() > 1)
                        {
                            setCurrentItem(1);
                            return false;
                        }
                    }else if (this.getAdapter() instanceof LaunchPagerAdapterBase)
                    {
                        // Back on the launch adapter is always consumed. On the first page it
                        // highlights an item, otherwise it goes to page 0 when getAdapter().getCount() is above 1.
                        if (getCurrentItem() == 0)
                        {
                            ((LaunchPagerAdapterBase)this.getAdapter()).highlightItem(FOCUS_FORWARD, 4, 0);
                        }else
                        {
                            if (getAdapter().getCount() > 1) {
                                setCurrentItem(0);
                            }
                        }
                        return true;
                    }
                } else if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER && direction != -1) {
                    return arrowScroll(direction);
                }
                break;
            case 1010:
                // The runnable reposts itself every 50 ms while repeatHandler is non-null.
                // Clearing the field ends the chain after the current run.
                repeatHandler = new Handler();
                final int fDirection = direction;
                repeatRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (fDirection != -1)
                            arrowScroll(fDirection);
                        if (repeatHandler != null)
                            repeatHandler.postDelayed(this, 50);
                    }
                };
                repeatHandler.postDelayed(repeatRunnable, 50);
                return true;
            case 2000:
                if (repeatHandler != null)
                {
                    if (repeatRunnable != null)
                        repeatHandler.removeCallbacks(repeatRunnable);
                    repeatHandler = null;
                    return true;
                }
                break;
            default:
                // The default branch is reached for down events, which are reported handled for
                // navigation, back and enter keys.
                handled = direction != -1 ||
                        event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        }
        return handled;
    }

    @Override
    public boolean arrowScroll(int direction)
    {
        boolean handled = false;
        View current = findFocus();
        int highlightItem = -1;
        int effectiveDirection = -1;
        // this is the real direction for page switches
        int pageChangeDirection = -1;

        View next = FocusFinder.getInstance().findNextFocus(this, current, direction);
        boolean isValid = true;
        // check if the found next element matches too
        if (direction == FOCUS_FORWARD) {
            // Forward and backward moves stay on the page only when they follow the
            // next-focus-forward chain in that direction.
            isValid = next != null && current != null && next.getId() == current.getNextFocusForwardId();
        } else if (direction == FOCUS_BACKWARD) {
            isValid = next != null && current != null && next.getNextFocusForwardId() == current.getId();
        }
        if (current != null && next != null && next != current && isValid) {
            // get the next element inside the current page
            handled = next.requestFocus();
        } else {
            // forward and backward switch the page like right and left
            if (direction == FOCUS_FORWARD) {
                effectiveDirection = FOCUS_RIGHT;
            } else if (direction == FOCUS_BACKWARD) {
                effectiveDirection = FOCUS_LEFT;
            } else {
                effectiveDirection = direction;
            }

            // with a single row, up and down switch the page like left and right
            if (WebAppStore.getGridSize().getRows(getContext()) == 1)
            {
                if (direction == FOCUS_UP)
                {
                    effectiveDirection = FOCUS_LEFT;
                } else if (direction == FOCUS_DOWN)
                {
                    effectiveDirection = FOCUS_RIGHT;
                }
            }

            if (effectiveDirection == FOCUS_LEFT) {
                pageChangeDirection = FOCUS_BACKWARD;
            } else if (effectiveDirection == FOCUS_RIGHT) {
                pageChangeDirection = FOCUS_FORWARD;
            } else {
                pageChangeDirection = direction;
            }

            if (direction == FOCUS_UP || direction == FOCUS_RIGHT || direction == FOCUS_DOWN
                    || direction == FOCUS_LEFT) {
                highlightItem = 4;
            } else if (direction == FOCUS_FORWARD || direction == FOCUS_BACKWARD) {
                highlightItem = 2;
            }
            switch (effectiveDirection) {
            case FOCUS_RIGHT: {
                int toPage = getCurrentItem() + 1;
                // The target page must lie within 0 and getAdapter().getCount() - 1, otherwise the event is
                // unhandled.
                handled = toPage != getCurrentItem() && toPage >= 0 && toPage < getAdapter().getCount();
                if (handled) {
                    int index = -1;
                    // The item index is taken before the page change and passed on to
                    // highlightItem.
                    if (getAdapter() instanceof LaunchPagerAdapterBase) {
                        index = ((LaunchPagerAdapterBase)getAdapter()).indexOf(current);
                    }
                    setCurrentItem(toPage, true);
                    if (getAdapter() instanceof LaunchPagerAdapterBase) {
                        ((LaunchPagerAdapterBase)getAdapter()).highlightItem(pageChangeDirection, highlightItem, index);
                    }
                }
                break;
            }
            case FOCUS_LEFT: {
                int toPage = getCurrentItem() - 1;
                handled = toPage != getCurrentItem() && toPage >= 0 && toPage < getAdapter().getCount();
                if (handled) {
                    // Up never switches back to page 0 of the home adapter.
                    if (direction == FOCUS_UP) {
                        boolean isHomePage = getAdapter() instanceof HomeScreenFragment.HomePagerAdapter;
                        if (isHomePage && toPage == 0) {
                            handled = false;
                            break;
                        }
                    }
                    int index = -1;
                    if (getAdapter() instanceof LaunchPagerAdapterBase) {
                        index = ((LaunchPagerAdapterBase)getAdapter()).indexOf(current);
                    }
                    setCurrentItem(toPage, true);
                    if (getAdapter() instanceof LaunchPagerAdapterBase) {
                        ((LaunchPagerAdapterBase)getAdapter()).highlightItem(pageChangeDirection, highlightItem, index);
                    }
                }
                break;
            }
            // Other directions are passed to the base class's arrowScroll() with the effective direction.
            default:
                // fallback to the standard view pager handling
                handled = super.arrowScroll(effectiveDirection);
            }
        }
        return handled;
    }
}
