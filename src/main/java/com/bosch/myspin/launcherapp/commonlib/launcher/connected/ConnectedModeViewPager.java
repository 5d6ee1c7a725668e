package com.bosch.myspin.launcherapp.commonlib.launcher.connected;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/** Adjusted ViewPager for use on the HeadUnit.<br/>
 *     - touches are ignored while it is disabled<br/>
 *     - cancel events are handled as up events<br/>
 *     - page positions are mirrored for rtl layouts<br/>
 *     - "pointerIndex out of range" exceptions in onTouchEvent are logged instead of thrown */
public class ConnectedModeViewPager extends ViewPager {

    public ConnectedModeViewPager(Context context) {
        super(context);
    }

    public ConnectedModeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // replace cancel actions so the ViewPager doesn't "forget" the touches
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                event.setAction(MotionEvent.ACTION_UP);
            }

            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // the ViewPager may throw "pointerIndex out of range"; it is logged and ignored
				Log.e("MySpin:ConnViewPager.", "IllegalArgumentException: \"pointerIndex out of range\" was thrown in onTouchEvent()");
            }
        }
        // A disabled pager, and an event that threw, report the touch as unhandled.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, touches are never intercepted, so children keep receiving them.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public int c() {

        // on rtl regions the order of the pages is mirrored

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Mirrored as b().b() - 1 - index; if b().b() is 4, index 0 maps to 3 and 3 to 0.
            // Applying it twice gives the original index, so reads and writes stay consistent.
            return b().b() - 1 - super.c();
        }

        return super.c();
    }

    @Override
    public void b(int i) {
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Same mirror as in c(), applied to the incoming index.
            super.b(b().b() - 1 - i);
        } else {
            super.b(i);
        }
    }

    @Override
    public void a(int position, boolean smoothScroll) {
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Same mirror as in c(), applied to the incoming position.
            super.a(b().b() - 1 - position, smoothScroll);
        } else {
            super.a(position, smoothScroll);
        }
    }

    /** Wraps the given ViewPager.f so that selected positions are mirrored in rtl layouts.
     * @param listener the listener to be wrapped
     */
    @Override
    public void b(ViewPager.f listener) {
        // Listeners are wrapped before being passed on. equals and hashCode delegate to the
        // wrapped listener, so two wrappers of one listener compare equal.
        super.b(new ReversedPageListener(listener));
    }

    /** Wraps the given ViewPager.f so that selected positions are mirrored in rtl layouts.
     * @param listener the listener to be wrapped
     */
    @Override
    public void c(ViewPager.f listener) {
        super.c(new ReversedPageListener(listener));
    }

    /** A wrapper for a ViewPager.f that inverts the selected position in rtl layouts. */
    private class ReversedPageListener implements ViewPager.f {

        private ViewPager.f delegate;

        ReversedPageListener(ViewPager.f delegate) {
            this.delegate = delegate;
        }

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
            delegate.a(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void a(int position) {
            // Uses the same mirror formula as the pager, so the listener sees positions in rtl
            // page order.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                delegate.a(ConnectedModeViewPager.this.b().b() - 1 - position);
            } else {
                delegate.a(position);
            }
        }

        @Override
        public void b(int state) {
            delegate.b(state);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReversedPageListener that = (ReversedPageListener) o;

            return !(delegate != null ? !delegate.equals(that.delegate) : that.delegate != null);

        }

        @Override
        public int hashCode() {
            return delegate != null ? delegate.hashCode() : 0;
        }
    }
}
