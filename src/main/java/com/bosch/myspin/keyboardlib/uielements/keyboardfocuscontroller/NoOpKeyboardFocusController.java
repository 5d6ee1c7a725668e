/*
 * Focus controller that ignores hardware keys. process and every handleKey method report each
 * event as unhandled, while focus, state saving, clearing and touch callbacks do nothing.
 */
package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;

/**
 * The factory returns this controller when the capability set is 0.
 */
class NoOpKeyboardFocusController extends KeyboardFocusController {

    protected NoOpKeyboardFocusController(final MySpinKeyboard keyboard) {
        super(keyboard);
    }

    @Override
    public void determineLastSelectedButtonIndex(MySpinKeyboardButton keyboardButton) {
        // nothing to do
    }

    @Override
    public boolean process(KeyEvent keyEvent) {
        return false;
    }

    @Override
    boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    boolean handleKeyEnter(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    boolean handleKeyRight(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    boolean handleKeyLeft(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    boolean handleKeyBack(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    boolean handleKeyOther(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    void setFocusedIndex(int index) {
        // nothing to do
    }

    @Override
    public void saveState() {
        // nothing to do
    }

    @Override
    public void restoreState() {
        // nothing to do
    }

    @Override
    public void clearFocus() {
        // nothing to do
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // nothing to do there for NoOp
    }
}
