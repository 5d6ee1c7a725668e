package com.bosch.myspin.virtualapps.contacts;

import com.bosch.myspin.keyboardlib.BaseFragment;
import com.bosch.myspin.keyboardlib.ContactName;

/** A controller interface for a contacts application. */
public interface ContactsController {
    /**
     * Show the given fragment on top of the fragment back stack.
     * @param fragment a fragment, which should be shown
     */
    void showFragment(BaseFragment fragment);

    /**
     * Start the navigation to the given address.
     * @param address an {@link ContactName} object containing the desired address
     */
    void navigateToAddress(ContactName address);

    /**
     * Initiate a phone call to the given phone number. If we're not connected to the mySPIN,
     * or it is disabled in the settings, the regular Android call functionality will be used.
     * @param displayName name of the contact we are about to call
     * @param phoneNumber  a number to perform the call to
     */
    void callPhone(String displayName, String phoneNumber);

    /**
     * Pop the top fragment and resume focus on the new top fragment, if any.
     */
    void onTodayClicked();

    /**
     * Pop fragments backstack to fragment specified by {@code tag}.
     * If fragment isn't in the backstack, pop it down to a single remaining fragment.
     * @param tag the tag of the fragment to pop to
     */
    void popToTag(String tag);
}
