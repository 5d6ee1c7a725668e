/*
 * Moves a selection through an on-screen keyboard in response to hardware key events, across three
 * areas: the main key grid, the flyin row of buttons, and a paged list of predictions. process is
 * the entry point: while nothing is selected, a key up only places the first focus; after that, a
 * key down picks the focused button and dispatches to handleKeyBack (predictions), handleKeyRight
 * (flyin button) or handleKeyDown (other), and a key up goes to handleKeyOther, handleKeyEnter or
 * handleKeyUp. The movement helpers turn per-row column counts into a target index and pass it to
 * setFocusedIndex, which moves the selected mark in whichever list is showing and redraws. All of
 * them share the inherited selectedButtonIndex, selectedPredictionButtonIndex,
 * lastSelectedButtonIndex, focusedButton and focusCleared.
 */
package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.view.KeyEvent;

import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

/**
 * The factory below creates this controller when the capability set has bit 1, 2 or 4 set and
 * autocorrection is on.
 */
class CommonKeySetPredictionFocusController extends KeyboardFocusController {

    CommonKeySetPredictionFocusController(MySpinKeyboard keyboard) {
        super(keyboard);
    }

    @Override
    boolean handleKeyDown(int keyCode, KeyEvent event) {
        DeepHmiLog.logDebug("CommonKeySetPredictionFocusController/onKeyDown, handled " + event);
        // handled starts true, and every branch that cannot act sets it to false, so the caller
        // can tell a consumed key from one that was passed over.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A key down only marks the main-grid button pressed and forwards the down event;
                // the release and up event follow in handleKeyUp. With no focused button, the key
                // is reported as unhandled.
                if (focusedButton != null) {
                    focusedButton.setButtonPressed(true);
                    keyboard.doHandleButtonDownEvent(focusedButton);
                    keyboard.invalidateKeyboard();
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    boolean handleKeyUp(int keyCode, KeyEvent event) {
        DeepHmiLog.logDebug("CommonKeySetPredictionFocusController/onKeyUp, handled " + event);
        boolean handled = true;

        switch (keyCode) {
            // Delete, Back and Escape all ask the keyboard register to hide the keyboard, and the
            // key counts as handled.
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                KeyboardRegister.getInstance().onHideRequest();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handled = moveUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled = moveDown();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            // Key codes 1000 and 1002 are treated like D-pad left, and 1001 and 1003 like D-pad
            // right.
            case 1000:
            case 1002:
                handled = moveLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case 1001:
            case 1003:
                handled = moveRight();
                break;
            // Tab steps forward and Shift+Tab steps back, with the same wraparound as the arrow
            // keys.
            case KeyEvent.KEYCODE_TAB:
                if (event.isShiftPressed()) {
                    handled = moveLeft();
                } else {
                    handled = moveRight();
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Counterpart to handleKeyDown: it clears the pressed state and forwards the up
                // event for the same button.
                if (focusedButton != null) {
                    focusedButton.setButtonPressed(false);
                    keyboard.doHandleButtonUpEvent(focusedButton);
                    keyboard.invalidateKeyboard();
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Finds the next row down, sums the column counts of all rows above it to get that row's first
     * index, and focuses the nearest button in that range. For example, with column counts {10, 9,
     * 7} and a target row of 2, the range is 19 to 25. On the last row nothing moves, yet true is
     * still returned, so the key is consumed.
     */
    private boolean moveDown() {
        int row = keyboard.getRowForIndex(selectedButtonIndex);
        row += 1;

        if (row < keyboard.getColumnsPerRow().length) {
            int rowFirstIndex = 0;
            for (int i = 0; i < row; i++) {
                rowFirstIndex = rowFirstIndex + keyboard.getColumnsPerRow()[i];
            }
            int rowLastIndex = rowFirstIndex + keyboard.getColumnsPerRow()[row] - 1;

            setFocusedIndex(findNearestButtonIndex(selectedButtonIndex, rowFirstIndex, rowLastIndex));
        }
        return true;
    }

    /**
     * Wraps from the last button back to 0 through the modulo. For example, with 26 buttons, index
     * 25 becomes 26 % 26 = 0. The button list must not be empty, since a size of 0 makes the
     * modulo throw ArithmeticException.
     */
    private boolean moveRight() {
        int totalButtons = keyboard.getButtons().size();
        setFocusedIndex((selectedButtonIndex + 1)%totalButtons);
        return true;
    }

    /**
     * Steps back one button, and from index 0 wraps to the last button.
     */
    private boolean moveLeft() {
        int index = selectedButtonIndex - 1;
        if (index < 0) {
            index = keyboard.getButtons().size() - 1;
        }
        setFocusedIndex(index);
        return true;
    }

    private boolean moveUp() {
        int row = keyboard.getRowForIndex(selectedButtonIndex);
        row -= 1;

        // Row 0 is handled on its own. With the flyin hidden, focus goes straight to index 0;
        // otherwise it goes into the flyin row. If the current row is already 0, the target is -1,
        // neither branch runs and focus stays put.
        if (row == 0) {
            if (!keyboard.isShowingFlyin()) {
                //flyin is hidden, focus the first button
                setFocusedIndex(0);
            } else {
                //move into the flyin row
                int rowFirstIndex = keyboard.getButtons().indexOf(keyboard.getFlyinButtons().get(0));
                // The search starts at the first flyin button's position in the full button list.
                setFocusedIndex(findNearestButtonIndex(selectedButtonIndex, rowFirstIndex, 0));
            }

        } else if (row > 0) {
            int rowFirstIndex = 0;
            for (int i = 0; i < row; i++) {
                rowFirstIndex = rowFirstIndex + keyboard.getColumnsPerRow()[i];
            }
            int rowLastIndex = rowFirstIndex + keyboard.getColumnsPerRow()[row] - 1;

            setFocusedIndex(findNearestButtonIndex(selectedButtonIndex, rowFirstIndex, rowLastIndex));
        }
        return true;
    }

    /**
     * process in this class never calls this method, and it reports every key as unhandled.
     */
    @Override
    boolean handleKeyLeft(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Key-down handling for a focused flyin button. It only sets the pressed state and redraws;
     * the button's event is forwarded on key up in handleKeyEnter.
     */
    @Override
    boolean handleKeyRight(int keyCode, KeyEvent event) {
        DeepHmiLog.logDebug("CommonKeySetPredictionFocusController/onKeyDownFlyin, handled " + event);
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (focusedButton == null) {
                    handled = false;
                    break;
                }
                focusedButton.setButtonPressed(true);
                keyboard.invalidateKeyboard();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Key-up handling for a focused flyin button. It uses the same hide, movement and Tab rules as
     * handleKeyUp, but routes through the flyin helpers.
     */
    @Override
    boolean handleKeyEnter(int keyCode, KeyEvent event) {
        DeepHmiLog.logDebug("CommonKeySetPredictionFocusController/onKeyUpFlyin, handled " + event);
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                KeyboardRegister.getInstance().onHideRequest();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handled = moveUpFlyin();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled = moveDownFlyin();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case 1000:
            case 1002:
                handled = moveLeftFlyin();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case 1001:
            case 1003:
                handled = moveRightFlyin();
                break;
            case KeyEvent.KEYCODE_TAB:
                if (event.isShiftPressed()) {
                    handled = moveLeftFlyin();
                } else {
                    handled = moveRightFlyin();
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (focusedButton == null) {
                    handled = false;
                    break;
                }
                focusedButton.setButtonPressed(false);
                // The button acts before the focus checks below, so those checks read the keyboard
                // state after the button's action.
                keyboard.doHandleButtonEventFlyin(focusedButton, false);
                // After "*expand" the focus index is left unchanged. For any other button, the
                // index is clamped because the list may have shrunk: for example, index 30 with 28
                // buttons becomes 27.
                if (!focusedButton.getText().equals("*expand")) {

                    if (!keyboard.isShowingFlyin()) {
                        //flyin is hidden
                        setFocusedIndex(1);
                    } else {
                        //keep the focus index, limited to the last button
                        setFocusedIndex(Math.min(selectedButtonIndex, keyboard.getButtons().size() - 1));
                    }
                }
                keyboard.invalidateKeyboard();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * The flyin movement helpers reuse the main-grid movement without change.
     */
    private boolean moveDownFlyin() {
        return moveDown();
    }

    private boolean moveRightFlyin() {
        return moveRight();
    }

    private boolean moveLeftFlyin() {
        return moveLeft();
    }

    private boolean moveUpFlyin() {
        return moveUp();

    }

    /**
     * Key-down handling while predictions are showing. Back presses the "*close" control if it
     * exists and redraws either way; Enter or centre presses the focused prediction button.
     */
    @Override
    boolean handleKeyBack(int keyCode, KeyEvent event) {
        DeepHmiLog.logDebug("CommonKeySetPredictionFocusController/onKeyDownPrediction, handled " + event);
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MySpinKeyboardButton predictionsClose = keyboard.getPredictionControlButtonWithText("*close");
                if (predictionsClose != null) {
                    predictionsClose.setButtonPressed(true);
                }
                keyboard.invalidateKeyboard();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (focusedButton != null) {
                    focusedButton.setButtonPressed(true);
                    keyboard.invalidateKeyboard();
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Key-up handling while predictions are showing. Delete, Back and Escape release the "*close"
     * control and forward its event instead of hiding the keyboard.
     */
    @Override
    boolean handleKeyOther(int keyCode, KeyEvent event) {
        DeepHmiLog.logDebug("CommonKeySetPredictionFocusController/onKeyUpPrediction, handled " + event);
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                MySpinKeyboardButton predictionsClose = keyboard.getPredictionControlButtonWithText("*close");
                if (predictionsClose != null) {
                    predictionsClose.setButtonPressed(false);
                    keyboard.doHandleButtonEventFlyin(predictionsClose, false);
                }
                keyboard.invalidateKeyboard();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handled = movePredictionUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled = movePredictionDown();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case 1000:
            case 1002:
                handled = movePredictionLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case 1001:
            case 1003:
                handled = movePredictionRight();
                break;
            case KeyEvent.KEYCODE_TAB:
                if (event.isShiftPressed()) {
                    handled = movePredictionLeft();
                } else {
                    handled = movePredictionRight();
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (focusedButton != null) {
                    focusedButton.setButtonPressed(false);
                    keyboard.doHandleButtonEventFlyin(focusedButton, false);
                    // After the prediction button acts, focus moves to main index 1 if the flyin
                    // is hidden. Otherwise it moves to a flyin control button, located in the full
                    // button list.
                    if (!keyboard.isShowingFlyin()) {
                        //flyin is hidden
                        setFocusedIndex(1);
                    } else {
                        //skip a leading *expand button in the flyin
                        int controlButtonIndex = Math.min(keyboard.getFlyinButtons().get(0).getText().equals("*expand") ? 1 : 0, keyboard.getFlyinButtons().size() - 1);
                        // For example, with flyin buttons ["*expand", A, B], min(1, 2) = 1 selects
                        // A. With only ["*expand"], min(1, 0) = 0 keeps that single button.
                        setFocusedIndex(keyboard.getButtons().indexOf(keyboard.getFlyinButtons().get(controlButtonIndex)));
                    }
                    keyboard.invalidateKeyboard();
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Marks the first flyin button selected and stores its index directly, without going through
     * setFocusedIndex. The previously selected button is therefore not deselected and nothing is
     * redrawn, so the caller must redraw. The flyin list must not be empty.
     */
    private void selectFlyinButton() {
        keyboard.getFlyinButtons().get(0).setButtonSelected(true);
        selectedButtonIndex = keyboard.getButtons().indexOf(keyboard.getFlyinButtons().get(0));
    }

    /**
     * In the prediction layout, the last entry of getPredictionColumnsPerRow is treated as a
     * control row: moving into it turns the page instead of focusing a button there.
     */
    private boolean movePredictionDown() {

        int row = keyboard.getRowForIndex(selectedPredictionButtonIndex);
        row += 1;

        if (row < keyboard.getPredictionColumnsPerRow().length) {
            if (row < keyboard.getPredictionColumnsPerRow().length - 1) {
                // A row with zero columns has no buttons, so focus stays where it is.
                if (keyboard.getPredictionColumnsPerRow()[row] > 0) {

                    int rowFirstIndex = 0;
                    for (int i = 0; i < row; i++) {
                        rowFirstIndex = rowFirstIndex + keyboard.getPredictionColumnsPerRow()[i];
                    }
                    int rowLastIndex = rowFirstIndex + keyboard.getPredictionColumnsPerRow()[row] - 1;

                    setFocusedIndex(findNearestButtonIndex(selectedPredictionButtonIndex, rowFirstIndex, rowLastIndex));
                }
            } else { //last row

                //if there is a next predictions page, use the prediction down button
                if ((keyboard.getPredictionsPage() + 1) < keyboard.getPredictionsSize()) {

                    //save actual column index for restore the nearest button
                    int lastColumn = keyboard.getColumnForIndex(selectedPredictionButtonIndex);

                    //first doHandleButtonEventFlyin (for update data), than setFocus
                    MySpinKeyboardButton predictionsDown = keyboard.getPredictionControlButtonWithText("*down");
                    if (predictionsDown != null) {
                        keyboard.doHandleButtonEventFlyin(predictionsDown, false);
                        // After the page turns, focus goes to the same column in the first row,
                        // clamped to that row's width: column 4 with 3 columns gives min(4, 2) =
                        // 2.
                        setFocusedIndex(Math.min(lastColumn, keyboard.getPredictionColumnsPerRow()[0] - 1));
                    }
                }
            }
        }
        return true;
    }

    /**
     * On every page but the last, moving right past the final button of the last prediction row
     * (the row at length - 2) turns the page with "*down" and focuses index 0. Otherwise focus
     * just advances by one.
     */
    private boolean movePredictionRight() {

        if (keyboard.getPredictionsPage() < keyboard.getPredictionsSize() - 1) {

            int columnIndex = keyboard.getColumnForIndex(selectedPredictionButtonIndex);
            int rowIndex = keyboard.getRowForIndex(selectedPredictionButtonIndex);

            // For example, with column counts {3, 3, 1}, the page turns only when the row is 1 and
            // the column is 2.
            if ((rowIndex == keyboard.getPredictionColumnsPerRow().length - 2) &&
                    (columnIndex == keyboard.getPredictionColumnsPerRow()[rowIndex] - 1)) {
                //if last predictions button has focus, select next group of predictions via the prediction down button
                MySpinKeyboardButton predictionsDown = keyboard.getPredictionControlButtonWithText("*down");
                if (predictionsDown != null) {
                    keyboard.doHandleButtonEventFlyin(predictionsDown, false);
                    setFocusedIndex(0);
                }
            } else {
                setFocusedIndex(selectedPredictionButtonIndex + 1);
            }
        } else {
            //last group: only prediction buttons
            setFocusedIndex(Math.min(selectedPredictionButtonIndex + 1, keyboard.getPredictionButtons().size() - 1));
        }
        return true;
    }

    /**
     * Moves back one prediction. From index 0 on a later page, it turns back with "*up" and lands
     * on the last button of the last prediction row. From index 0 on page 0, nothing changes.
     */
    private boolean movePredictionLeft() {
        int index = selectedPredictionButtonIndex - 1;
        if (index >= 0) {
            setFocusedIndex(index);
        } else {
            if (keyboard.getPredictionsPage() > 0) {
                //select previous prediction group: set focus to last button of previous group
                //first doHandleButtonEventFlyin, than setFocusedIndex
                MySpinKeyboardButton predictionsUp = keyboard.getPredictionControlButtonWithText("*up");
                if (predictionsUp != null) {
                    keyboard.doHandleButtonEventFlyin(predictionsUp, false);
                    int rowFirstIndex = 0;
                    // The row counts are read after the page turn, so they describe the previous
                    // page's layout. For example, {3, 3, 1} gives a first index of 3 and a last
                    // index of 3 + 3 - 1 = 5.
                    for (int i = 0; i < keyboard.getPredictionColumnsPerRow().length - 2; i++) {
                        rowFirstIndex = rowFirstIndex + keyboard.getPredictionColumnsPerRow()[i];
                    }
                    int rowLastIndex = rowFirstIndex + keyboard.getPredictionColumnsPerRow()[keyboard.getPredictionColumnsPerRow().length - 2] - 1;
                    setFocusedIndex(rowLastIndex);
                }
            }
        }
        return true;
    }

    /**
     * Moves up within the prediction rows. From the top row on a later page, it turns back with
     * "*up" and keeps the column in that page's last prediction row.
     */
    private boolean movePredictionUp() {

        int row = keyboard.getRowForIndex(selectedPredictionButtonIndex);
        row -= 1;

        if (row >= 0) {
            int rowFirstIndex = 0;
            for (int i = 0; i < row; i++) {
                rowFirstIndex = rowFirstIndex + keyboard.getPredictionColumnsPerRow()[i];
            }
            int rowLastIndex = rowFirstIndex + keyboard.getPredictionColumnsPerRow()[row] - 1;

            setFocusedIndex(findNearestButtonIndex(selectedPredictionButtonIndex, rowFirstIndex, rowLastIndex));

        } else {
            if (keyboard.getPredictionsPage() > 0) {
                //use prediction-up-button
                MySpinKeyboardButton predictionsUp = keyboard.getPredictionControlButtonWithText("*up");
                if (predictionsUp != null) {
                    //save actual column index for restore the nearest button (first doHandleButtonEventFlyin (for update data), than setFocus )
                    int columnIndex = keyboard.getColumnForIndex(selectedPredictionButtonIndex);
                    keyboard.doHandleButtonEventFlyin(predictionsUp, false);
                    int rowFirstIndex = 0;
                    for (int i = 0; i < keyboard.getPredictionColumnsPerRow().length - 2; i++) {
                        rowFirstIndex = rowFirstIndex + keyboard.getPredictionColumnsPerRow()[i];
                    }
                    // For example, with {3, 3, 1} and column 2, the result is 3 + min(2, 2) = 5.
                    // If that row had 2 columns instead, it would be 3 + min(2, 1) = 4.
                    setFocusedIndex(rowFirstIndex + Math.min(columnIndex, keyboard.getPredictionColumnsPerRow()[(keyboard.getPredictionColumnsPerRow().length - 2)] - 1));
                }
            }
        }
        return true;
    }

    /**
     * Works on the prediction list while predictions are showing, and on the main button list
     * otherwise.
     */
    @Override
    void setFocusedIndex(int index) {
        if (keyboard.isShowingPrediction()) {
            // The old index is deselected only when it lies in range, which skips the initial -1
            // and any index left stale after the list shrank.
            if (selectedPredictionButtonIndex > -1 && selectedPredictionButtonIndex < keyboard.getPredictionButtons().size()) {
                keyboard.getPredictionButtons().get(selectedPredictionButtonIndex).setButtonSelected(false);
            }
            selectedPredictionButtonIndex = index;
            // The new index is not range-checked, so each caller must pass a valid index;
            // otherwise get throws IndexOutOfBoundsException.
            keyboard.getPredictionButtons().get(selectedPredictionButtonIndex).setButtonSelected(true);
        } else {
            if (selectedButtonIndex > -1 && selectedButtonIndex < keyboard.getButtons().size()) {
                keyboard.getButtons().get(selectedButtonIndex).setButtonSelected(false);
            }
            selectedButtonIndex = index;
            keyboard.getButtons().get(selectedButtonIndex).setButtonSelected(true);
        }
        keyboard.invalidateKeyboard();
    }

    /**
     * Records where focus should return once predictions close. The recorded index points to a
     * flyin button's position in getMainButtons: the first flyin button for "*close" or when the
     * flyin row has a single button, otherwise the second. Outside prediction mode, indexOf may
     * give -1, which the range check in process then ignores.
     */
    @Override
    public void determineLastSelectedButtonIndex(MySpinKeyboardButton keyboardButton) {
        if (keyboard.isShowingPrediction()) {
            if (keyboardButton.getText().equals("*close")) {
                setLastSelectedButtonIndex(keyboard.getMainButtons().indexOf(keyboard.getFlyinButtons().get(0)));
            } else if (keyboardButton.getText().equals("*up") || keyboardButton.getText().equals("*down")) {
                //do nothing, keep the last index for the prediction control buttons
            } else if (keyboard.getFlyinButtons().size() == 1) {
                setLastSelectedButtonIndex(keyboard.getMainButtons().indexOf(keyboard.getFlyinButtons().get(0)));
            } else {
                setLastSelectedButtonIndex(keyboard.getMainButtons().indexOf(keyboard.getFlyinButtons().get(1)));
            }
        } else {
            setLastSelectedButtonIndex(keyboard.getButtons().indexOf(keyboardButton));
        }
    }

    @Override
    public boolean process(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        boolean handled = false;

        //no button focused yet: a key up only sets the initial focus
        boolean proceed = true;
        // Until something is selected in the showing list, a key up only places the initial focus
        // and a key down is left unhandled. In both cases the key is not dispatched further.
        if (keyboard.isShowingPrediction()) {
            if (selectedPredictionButtonIndex < 0) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {//set focus
                    setFocusedIndex(0);
                    handled = true;
                }
                proceed = false;
            }
        } else {
            if (selectedButtonIndex < 0) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) { //set focus
                    // The recorded last index is used first. Otherwise focus falls back to the
                    // last button when the flyin is showing, or to index 1.
                    if ((lastSelectedButtonIndex >= 0) && (lastSelectedButtonIndex < keyboard.getButtons().size())) {
                        setFocusedIndex(lastSelectedButtonIndex);
                    } else {
                        if (keyboard.isShowingFlyin()) {
                            setFocusedIndex(keyboard.getButtons().size() - 1);
                        } else {
                            setFocusedIndex(1);
                        }
                    }
                    handled = true;
                }
                proceed = false;
            }
        }

        if (proceed) {
            // An Enter key down clears focusCleared and the Enter key up sets it again, so while
            // Enter is held every other key is ignored.
            if (focusCleared || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        focusCleared = false;
                    }
                    if (keyboard.isShowingPrediction()) {
                        if (selectedPredictionButtonIndex > -1) {
                            // focusedButton is refreshed only on key down; the following key up
                            // acts on the same button.
                            focusedButton = keyboard.getPredictionButtons().get(selectedPredictionButtonIndex);
                        }
                        // handle focus movement also without focused button
                        handled = handleKeyBack(keyCode, keyEvent);
                    } else {
                        if (keyboard.getButtons() != null && !keyboard.getButtons().isEmpty()) {
                            if (selectedButtonIndex > -1) {
                                focusedButton = keyboard.getButtons().get(selectedButtonIndex);
                            }
                            // Whether the key goes to handleKeyRight or to handleKeyDown depends
                            // on whether the focused button belongs to the flyin row.
                            if (focusedButton != null && focusedButton.isFlyinButton()) {
                                handled = handleKeyRight(keyCode, keyEvent);
                            } else {
                                // handle focus movement also without focused button
                                handled = handleKeyDown(keyCode, keyEvent);
                            }
                        }
                    }
                } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyboard.isShowingPrediction()) {
                        handled = handleKeyOther(keyCode, keyEvent);
                    } else if (focusedButton != null) {
                        if (focusedButton.isFlyinButton()) {
                            handled = handleKeyEnter(keyCode, keyEvent);
                        } else {
                            handled = handleKeyUp(keyCode, keyEvent);
                        }
                    }

                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        focusCleared = true;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public void onPredictionsAdded() {
        // The main-grid indices are reset to -1 so that, once predictions close, focus is placed
        // fresh. The first flyin button's selected mark, set by selectFlyinButton, is cleared as
        // well.
        selectedButtonIndex = -1;
        lastSelectedButtonIndex = -1;
        selectedFlyinButtonIndex = -1;
        if (keyboard.getFlyinButtons().size() > 0) {
            keyboard.getFlyinButtons().get(0).setButtonSelected(false);
        }
        // focus the first button unless touch mode is enabled
        if(!keyboard.isTouchModeEnabled()){
            // setFocusedIndex picks its list from isShowingPrediction, so index 0 lands in
            // whichever list is showing at this point.
            setFocusedIndex(0);
        }
    }

    @Override
    public void onPredictionsDismissed() {
        // Resetting the prediction index to -1 makes the first key up of the next prediction
        // session focus index 0 again. The redraw is needed because selectFlyinButton does not
        // redraw.
        selectedPredictionButtonIndex = -1;
        //focus on new keyboard
        selectFlyinButton();
        keyboard.invalidateKeyboard();
    }
}
