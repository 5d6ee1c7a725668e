/*
 * A single-line EditText that shows or hides the soft keyboard on request: showKeyboard makes it
 * focusable and focused before asking the InputMethodManager, and hideKeyboard hides the keyboard
 * for its window before dropping focus.
 */
package com.bosch.myspin.htmlcontainer;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The hidden text field a web app's input is typed into: the keyboard shown on the car writes
 * into it, and the bridge passes its text on to the page.
 */
class KeyboardEditText extends EditText {

    KeyboardEditText(Context context) {
        super(context);
        setSingleLine(true);
    }

    /**
     * Focuses the field, which brings up the keyboard for it.
     */
    void showKeyboard() {
        // Focus must come first, as showSoftInput only acts on the view that has focus.
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    }
}
