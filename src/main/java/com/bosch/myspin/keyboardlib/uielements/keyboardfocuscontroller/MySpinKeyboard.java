/*
 * Declares the keyboard side that a focus controller works with. The controller reads the button
 * lists with their row and column layout, the prediction paging, and the touch, flyin and
 * prediction states. It drives presses back through the down, up and flyin handlers, and calls
 * invalidateKeyboard when needed.
 */
package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;

import java.util.ArrayList;

/**
 * What a focus controller needs of a keyboard view: its buttons, their rows and the button
 * handling it triggers.
 */
public interface MySpinKeyboard {

    ArrayList<MySpinKeyboardButton> getButtons();

    ArrayList<MySpinKeyboardButton> getMainButtons();

    ArrayList<MySpinKeyboardButton> getFlyinButtons();

    ArrayList<MySpinKeyboardButton> getPredictionButtons();

    MySpinKeyboardButton getPredictionControlButtonWithText(String text);

    int[] getColumnsPerRow();

    int[] getPredictionColumnsPerRow();

    int getRowForIndex(int index);

    int getColumnForIndex(int index);

    int getPredictionsPage();

    int getPredictionsSize();

    boolean isShowingFlyin();

    boolean isShowingPrediction();

    boolean isTouchModeEnabled();

    void invalidateKeyboard();

    void doHandleButtonDownEvent(MySpinKeyboardButton button);

    void doHandleButtonUpEvent(MySpinKeyboardButton button);

    void doHandleButtonEventFlyin(MySpinKeyboardButton button, boolean touched);
}
