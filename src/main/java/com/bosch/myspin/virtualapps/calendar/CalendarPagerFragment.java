/*
 * Base for calendar screens that page through dates with a ViewSwiper holding three rotating
 * DayPage views. currentDate is the date being shown, and subclasses implement scrollPage, which
 * is called with 0 on resume and on day change and with 1 or -1 when a swipe is requested.
 * loadAdjacentPages puts currentDate on the page at the swiper's index and, in a posted step,
 * fills the neighbor pages with one unit earlier and later. Swiping is turned off through the host
 * callback while an enter animation plays. Day changes are handled only between onStart and
 * onStop.
 */
package com.bosch.myspin.virtualapps.calendar;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.view.View;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.common.ui.DayChangeNotifier;
import com.bosch.myspin.virtualapps.common.ui.ViewSwiper;

import java.util.Calendar;

/**
 * Calendar views that contain sub views to display content of related or
 * neighboring days
 */
public abstract class CalendarPagerFragment extends BaseCalendarFragment
        implements ViewSwiper.SwipeListener, DayChangeNotifier.DayChangeListener {

    /**
     * Three pages indexed like the swiper; the current index and its two neighbors wrap modulo 3.
     */
    protected DayPage[] pages;
    /**
     * Date shown on the current page; neighbor dates are derived from it in loadAdjacentPages.
     */
    protected Calendar currentDate;

    protected ViewSwiper swiper;
    static final int[] tabViewIds = new int[]{R.id.firstTab,
            R.id.secondTab, R.id.thirdTab};

    static final int[] menuViewIds = new int[]{R.id.firstMenuItem, R.id.secondMenuItem,
            R.id.thirdMenuItem, R.id.fourthMenuItem, R.id.fifthMenuItem,
            R.id.sixthMenuItem, R.id.seventhMenuItem};

    public CalendarPagerFragment() {
        pages = new DayPage[3];
        currentDate = Calendar.getInstance();
    }

    @Override public void onResume() {
        super.onResume();
        // A Calendar keeps the zone it was created with, so after a zone change the same instant
        // is carried into a fresh instance in the new default zone.
        if (!currentDate.getTimeZone().equals(Calendar.getInstance().getTimeZone())) {
            // Timezone has changed! Update existing date object.
            long time = currentDate.getTimeInMillis();
            currentDate = Calendar.getInstance();
            currentDate.setTimeInMillis(time);
        }
        if (swiper != null) {
            // The listener is reattached on each resume so swipe callbacks reach this fragment.
            swiper.setListener(this);
        }
        // Offset 0 refreshes the current date's pages without moving.
        scrollPage(0);
    }

    @Override public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so day changes are handled only while the
        // fragment is started.
        DayChangeNotifier.getInstance().addListener(this);
    }

    @Override public void onStop() {
        DayChangeNotifier.getInstance().removeListener(this);
        super.onStop();
    }

    @Override public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator result = null;
        // Only entering animations of the two page-transition resources get an animator; every
        // other case returns null.
        if ((nextAnim == R.animator.enter_next || nextAnim == R.animator.enter_previous) && enter) {
            result = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            if (result != null && enter) {
                result.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {
                        // Swiping stays off while the page enters and is restored on end or on
                        // cancel, so a cancelled animation does not leave swiping disabled.
                        actionCallback.setSwipeEnabled(false);
                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        actionCallback.setSwipeEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        actionCallback.setSwipeEnabled(true);
                    }

                    @Override public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
        return result;
    }

    /**
     * Shows the current date on the current page and loads the previous and
     * next pages' content when requested.
     */
    protected void loadAdjacentPages(final boolean loadPrevious, final boolean loadNext,
                                     int calendarField) {

        // Requires swiper to be set; the current page is active only when both neighbors are
        // loaded.
        int current = swiper.getIndex();
        pages[current].setDate(currentDate);
        pages[current].setActive(loadPrevious && loadNext);

        // Neighbors are computed on copies so currentDate itself is not shifted; calendarField
        // picks the step, e.g. Calendar.DAY_OF_MONTH steps one day.
        final Calendar previous = Calendar.getInstance();
        previous.setTimeInMillis(currentDate.getTimeInMillis());
        previous.add(calendarField, -1);
        final Calendar next = Calendar.getInstance();
        next.setTimeInMillis(currentDate.getTimeInMillis());
        next.add(calendarField, 1);

        if (loadPrevious || loadNext) {
            int tmpPrevious, tmpNext;
            // In right-to-left layouts the previous date goes to the next index and the reverse.
            // With current 0, left-to-right gives previous 2 and next 1, while right-to-left gives
            // previous 1 and next 2. Adding 3 before subtracting keeps the modulus non-negative.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                tmpPrevious = (current + 1) % 3;
                tmpNext = (current + 3 - 1) % 3;
            } else {
                tmpPrevious = (current + 3 - 1) % 3;
                tmpNext = (current + 1) % 3;
            }
            final int previousPage = tmpPrevious;
            final int nextPage = tmpNext;
            // Neighbor pages are filled on a later pass of the swiper's message queue, after the
            // current page has been updated.
            swiper.post(new Runnable() {
                @Override
                public void run() {
                    if (loadPrevious) {
                        pages[previousPage].setDate(previous);
                    }
                    if (loadNext) {
                        pages[nextPage].setDate(next);
                    }
                }
            });
        }
    }

    @Override public void onSwipeFinished() {
        if (isAdded()) {
            // Activates the page now in view once the swipe completes, if the fragment is still
            // attached.
            pages[swiper.getIndex()].setActive(true);
        }
    }

    @Override public boolean onSwipeRequested(boolean toNext) {
        boolean result = true;
        if (isAdded()) {
            // A swipe toward next moves one unit forward; any other swipe moves one unit back.
            scrollPage(toNext ? 1 : -1);
        } else {
            result = false; // Prevent swiping if not attached to activity!
        }
        return result;
    }

    @Override public void onDayChanged() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // scrollPage touches views, so it is posted to the UI thread; a missing or finishing
            // activity skips the refresh.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollPage(0);
                }
            });
        }
    }

    /**
     * Called with 0 to refresh and with 1 or -1 to move one page forward or back.
     */
    protected abstract void scrollPage(int swiperOffset);

    /**
     * Set calendar board to show a certain date
     *
     * @param timestamp milliseconds of time from 01.01.1970 (UNIX timestamp)
     */
    protected abstract void showDate(long timestamp);

    /**
     * A page view that can be used inside a {@link ViewSwiper}
     */
    protected abstract class DayPage {
        /**
         * Set a new {@link Calendar} date and refresh view
         *
         * @param newDate new date
         */
        protected abstract void setDate(Calendar newDate);

        /**
         * Change active state of this view.
         *
         * @param isActive new active state
         */
        protected abstract void setActive(boolean isActive);
    }
}
