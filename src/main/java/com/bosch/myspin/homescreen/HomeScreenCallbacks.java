package com.bosch.myspin.homescreen;

/**
 * Callback interface to report home screen state changes to an activity.
 */
public interface HomeScreenCallbacks {
    /**
     * Reports the current HomeScreen pager page number.
     * @param page the currently active page
     */
    void onPageChanged(int page);

    /**
     * Returns the page the app pager shows when it resumes.
     * @return the page index.
     */
    int getPageCount();

    /**
     * Notifies the activity that an item on the current page was clicked.
     * @param item the item position on the current page.
     */
    void onItemSelected(int item);

    /**
     * Notifies the activity that the app pager has resumed on its page.
     */
    void onPagerReady();
}
