package com.bosch.myspin.virtualapps.dialer;

import com.bosch.myspin.keyboardlib.BaseFragment;

/**
 * Callbacks implemented by the dialer activity.
 */
public interface DialerCallbacks {

    /**
     * Shows the next fragment.
     *
     * @param fragment The {@link BaseFragment} to show.
     */
    void showFragment(BaseFragment fragment);

    /**
     * Hands the given text and number to the contacts controller.
     *
     * @param text   The text.
     * @param number The phone number.
     */
    void filterContacts(String text, String number);

    /**
     * Pops the top of the back stack.
     */
    void onTodayClicked();
}
