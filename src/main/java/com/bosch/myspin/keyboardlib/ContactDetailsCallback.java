package com.bosch.myspin.keyboardlib;

/**
 * Common callback for the {@link android.app.Fragment} classes displaying the contact details.
 */
public interface ContactDetailsCallback {

    /**
     * Called when the requested contact is unavailable.
     */
    void onContactUnavailable();

    /**
     * Called when a contact detail of type {@link com.bosch.myspin.keyboardlib.ContactDetailAdapter#CONTENT_TYPE_PHONE}
     * is clicked.
     *
     * @param name   the display name of the contact
     * @param number the selected number of the contact
     */
    void onDetailSelected(String name, String number);

}
