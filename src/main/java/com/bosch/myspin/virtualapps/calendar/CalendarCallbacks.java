/*
 * Declares the callbacks through which calendar fragments report item, date, event, search and
 * page changes, toggle swiping, and forward today, previous and next clicks.
 */
package com.bosch.myspin.virtualapps.calendar;

import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;

/**
 * Callbacks used by the calendar fragments
 */
interface CalendarCallbacks {

    void onItemChanged(int item, boolean smoothScroll);
    void onDateChanged(long timestamp);
    void onEventSelected(CalendarEvent event);
    void onTextSearch(String searchTerm);

    void onPageSelected(int page);

    void setSwipeEnabled(boolean enable);
    void onTodayClicked();
    void onPreviousClicked();
    void onNextClicked();
}
