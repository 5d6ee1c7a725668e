package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;

import java.util.ArrayList;

/**
 * Provides focus based navigation on the keyboard and keeps the focus state.
 */
public abstract class KeyboardFocusController {

    final MySpinKeyboard keyboard;

    // ---- states for the last selected button ----
    /** Indicates if some buttons are in focus or not. */
    boolean focusCleared;
    MySpinKeyboardButton focusedButton;

    /**
     * -1 means no button is selected. The index points into keyboard.getButtons().
     */
    int selectedButtonIndex = -1;
    private MySpinKeyboardButton selectedButton;

    int lastSelectedButtonIndex = -1;
    private MySpinKeyboardButton lastSelectedButton;

    /**
     * Index into keyboard.getFlyinButtons(), -1 when none is selected.
     */
    int selectedFlyinButtonIndex = -1;

    /** Save/restore the focus state. */
    private static FocusState savedState = new FocusState();

    /** Indicates that the keyboard is switched and the focus state should be written to a new storage. */
    private boolean keyboardSwitched;

    /**
     * Index into keyboard.getPredictionButtons(), -1 when none. It is never written to the saved
     * state.
     */
    int selectedPredictionButtonIndex = -1;

    /**  Constructor of KeyboardFocusController.
     * @param keyboard to get the button types and position of the button from
     */
    protected KeyboardFocusController(MySpinKeyboard keyboard) {
        this.keyboard = keyboard;
        // A new controller starts with no button in focus.
        focusCleared = true;
    }

    /** Handle incoming key event from dpad.
     * @param keyEvent the KeyEvent object as received from Android
     * @return true if the event is handled, false otherwise
     */
    public abstract boolean process(KeyEvent keyEvent);

    /** Set the focused index.
     * @param keyCode the KeyEvent raw key code as received from Android
     */
    abstract void setFocusedIndex(int keyCode);

    /** Handle a down key event from dpad. The user wants to move one row down.
     * @param currentIndex     current button index
     * @param keyEvent key event that should be handled
     * @return true if the event is handled, false otherwise
     */
    abstract boolean handleKeyDown(int currentIndex, KeyEvent keyEvent);

    /** Handle a up key event from dpad. The user wants to move one row up.
     * @param currentIndex     current button index
     * @param keyEvent key event that should be handled
     * @return true if the event is handled, false otherwise
     */
    abstract boolean handleKeyUp(int currentIndex, KeyEvent keyEvent);

    /** Handle a left key event from dpad. The user wants to move one or more columns to the left.
     * @param currentIndex     current button index
     * @param keyEvent key event that should be handled
     * @return true if the event is handled, false otherwise
     */
    abstract boolean handleKeyLeft(int currentIndex, KeyEvent keyEvent);

    /** Handle a right key event from dpad. The user wants to move one or more columns to the right.
     * @param currentIndex     current button index
     * @param keyEvent key event that should be handled
     * @return true if the event is handled, false otherwise
     */
    abstract boolean handleKeyRight(int currentIndex, KeyEvent keyEvent);

    /**
     * @param switchedButton flyin or switch keyboard button
     */
    public abstract void determineLastSelectedButtonIndex(MySpinKeyboardButton switchedButton);

    /** Handle a enter key event from dpad. The user wants to press the button.
     * @param currentIndex     current button index
     * @param keyEvent key event that should be handled
     * @return true if the event is handled, false otherwise
     */
    abstract boolean handleKeyEnter(int currentIndex, KeyEvent keyEvent);

    /** Handle a back key event from dpad. The user wants to delete a character.
     * @param currentIndex     current button index
     * @param keyEvent key event that should be handled
     * @return true if the event is handled, false otherwise
     */
    abstract boolean handleKeyBack(int currentIndex, KeyEvent keyEvent);

    /**  Use this method to handle other keyboard keys.
     * @param currentIndex     current button index
     * @param keyEvent key event that should be handled
     * @return true if the event is handled, false otherwise
     */
    abstract boolean handleKeyOther(int currentIndex, KeyEvent keyEvent);

    /** Find the next most corresponding key in the next row.
     * @param currentIndex the index of button that is currently focused
     * @param startIndex the index of first button in the next row
     * @param endIndex the index of last button in the next row
     * @return the next most corresponding key index in the next row
     */

    int findNearestButtonIndex(int currentIndex, int startIndex, int endIndex) {

        ArrayList<MySpinKeyboardButton> buttons = new ArrayList<>();
        ArrayList<MySpinKeyboardButton> allButtons;
        MySpinKeyboardButton currentButton;

        if (keyboard.isShowingPrediction()) {
            allButtons = keyboard.getPredictionButtons();
            currentButton = keyboard.getPredictionButtons().get(currentIndex);

            // subList excludes its upper bound, so endIndex + 1 keeps endIndex inside the row.
            buttons.addAll(keyboard.getPredictionButtons().subList(startIndex, endIndex + 1));
        } else {
            if (startIndex <= endIndex) {
                allButtons = keyboard.getButtons();
                currentButton = keyboard.getButtons().get(currentIndex);

                buttons.addAll(keyboard.getButtons().subList(startIndex, endIndex + 1));
            } else {
                // A start index past the end index means the target row is the flyin buttons
                // followed by button 0.
                allButtons = keyboard.getButtons();
                currentButton = keyboard.getButtons().get(currentIndex);

                buttons.addAll(keyboard.getFlyinButtons());
                buttons.add(keyboard.getButtons().get(0));
            }
        }
        
        // See which button is on the most corresponding position to the current button
        int currentCenter = currentButton.getPosition().centerX();
        int distanceLeftElement;
        int distanceRightElement;
        int buttonIndex = 0;
        for (int i = 0; i < buttons.size(); i++) {
            // A right edge within 5 px of the current center sits on a border. The wider of this
            // button and the next one wins, and on equal widths this one wins.
            if (Math.abs(buttons.get(i).getPosition().right - currentCenter) < 5) {
                // special case: border is meant for increased button
                if (i + 1 >= buttons.size()
                        || buttons.get(i).getPosition().width() >= buttons.get(i + 1).getPosition().width()) {
                    buttonIndex = allButtons.indexOf(buttons.get(i));
                } else {
                    buttonIndex = allButtons.indexOf(buttons.get(i + 1));
                }
                return buttonIndex;
            } else if (buttons.get(i).getPosition().right >= currentCenter) {
                if (i > 0) {
                    distanceLeftElement = Math.abs(buttons.get(i - 1).getPosition().right - currentCenter);
                } else {
                    // The first button of the row has no left neighbour, so it cannot lose the
                    // comparison.
                    distanceLeftElement = Integer.MAX_VALUE;
                }
                distanceRightElement = Math.abs(buttons.get(i).getPosition().left - currentCenter);

                // Compares the gap to the previous button's right edge with the gap to this
                // button's left edge; a tie goes to this button. Example: center 100, previous
                // right 90, this left 105 gives 10 against 5, so this button.
                if (distanceLeftElement < distanceRightElement) {
                    buttonIndex = allButtons.indexOf(buttons.get(i - 1));
                } else {
                    buttonIndex = allButtons.indexOf(buttons.get(i));
                }
                return buttonIndex;
            }
        }
        // An empty row reaches here without a match and is rejected. Otherwise no right edge
        // reached the center, so the row's last button is taken.
        if (buttons.size() <= 0) {
            throw new IllegalArgumentException("could not determine the index for the next row");
        }
        // No button reaches the current center, so take the last one of the row
        buttonIndex = allButtons.indexOf(buttons.get(buttons.size() - 1));
        return buttonIndex;
    }

    /** Save the current focus state. */
    public void saveState() {
        // Only save if there is something to save
        if (selectedButtonIndex > -1 || selectedFlyinButtonIndex > -1 || lastSelectedButtonIndex > -1) {
            if (selectedButtonIndex > -1 && selectedButtonIndex < keyboard.getButtons().size()) {
                selectedButton = keyboard.getButtons().get(selectedButtonIndex);
                selectedButton.setButtonSelected(false);
            }
            if (lastSelectedButtonIndex > -1 && lastSelectedButtonIndex < keyboard.getButtons().size()) {
                lastSelectedButton = keyboard.getButtons().get(lastSelectedButtonIndex);
            }
            // The button count is stored so restoreState can shift indices when the next keyboard
            // has a different number of buttons.
            savedState.save(selectedButtonIndex, selectedButton, lastSelectedButtonIndex, lastSelectedButton,
                    selectedFlyinButtonIndex, keyboard.getButtons().size());
            // Indices are reset after saving. Only restoreState brings them back.
            selectedButtonIndex = -1;
            selectedFlyinButtonIndex = -1;

            lastSelectedButtonIndex = -1;

            DeepHmiLog.logDebug("KeyboardFocusController/saveState, Focus state was saved");
        }
    }

    /** Restore the latest saved focus state. */
    public void restoreState() {
        // With nothing saved, both indices start at 1 and no flyin button is selected.
        if (!savedState.isSaved()) {
            savedState.initialize(keyboard.getButtons().size());
        }
        lastSelectedButtonIndex = savedState.lastIndex;
        lastSelectedButton = savedState.lastButton;
        if (lastSelectedButtonIndex > -1) {
            // search for the equal key, important for special keys
            boolean isFound = false;
            // Special keys are matched by their text on the current keyboard, because their index
            // can differ between keyboards.
            if (lastSelectedButton != null && lastSelectedButton.isSpecialKey()) {
                for (int i = 0; i < keyboard.getButtons().size(); i++) {
                    if (keyboard.getButtons().get(i).getText().equals(lastSelectedButton.getText())) {
                        lastSelectedButtonIndex = i;
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound) {
                // if the saved button is not found again, the index should be
                // increased if the number of buttons on the keyboard was changed
                int buttonCount = keyboard.getButtons().size() - savedState.buttonCount;
                lastSelectedButtonIndex += buttonCount;
                lastSelectedButtonIndex = Math.max(0, lastSelectedButtonIndex);
                lastSelectedButtonIndex = Math.min(keyboard.getButtons().size() - 1, lastSelectedButtonIndex);
            }
        }
        // In touch mode only the last selected index is restored; all visible selection is
        // cleared.
        if (keyboard.isTouchModeEnabled()) {
            clearFocus();
        } else {
            selectedButtonIndex = savedState.selectedIndex;
            selectedButton = savedState.selectedButton;
            if (selectedButtonIndex > -1) {
                // search for the equal key, important for special keys
                boolean isFound = false;
                if (selectedButton != null && selectedButton.isSpecialKey()) {
                    for (int i = 0; i < keyboard.getButtons().size(); i++) {
                        if (keyboard.getButtons().get(i).getText().equals(selectedButton.getText())) {
                            selectedButtonIndex = i;
                            isFound = true;
                            break;
                        }
                    }
                }
                // Only a miss outside indices 0 and 1 gets shifted, and button 0 is then
                // deselected first. The shift also adds the flyin size while a flyin is open.
                // Example: saved index 10 with 30 buttons, now 31 buttons plus an open flyin of 4
                // gives 10 + 1 + 4 = 15.
                if (!isFound && selectedButtonIndex != 0 && selectedButtonIndex != 1) {
                    // if the saved button is not found again, the index should be
                    // increased if the number of buttons on the keyboard was changed and also because of possible opened flyin
                    keyboard.getButtons().get(0).setButtonSelected(false);
                    int buttonCount = keyboard.getButtons().size() - savedState.buttonCount;
                    if (keyboard.isShowingFlyin()) {
                        buttonCount = buttonCount + keyboard.getFlyinButtons().size();
                    }
                    selectedButtonIndex = selectedButtonIndex + buttonCount;
                }

                selectedButtonIndex = Math.max(0, selectedButtonIndex);
                selectedButtonIndex = Math.min(keyboard.getButtons().size() - 1, selectedButtonIndex);

                keyboard.getButtons().get(selectedButtonIndex).setButtonSelected(true);
            }
            selectedFlyinButtonIndex = savedState.flyinIndex;
            if (selectedFlyinButtonIndex >= keyboard.getFlyinButtons().size()) {
                selectedFlyinButtonIndex = -1;
            }
            // The flyin index is applied as saved, without the shift used for the button index.
            if (selectedFlyinButtonIndex > -1) {
                keyboard.getFlyinButtons().get(selectedFlyinButtonIndex).setButtonSelected(true);
            }
            DeepHmiLog.logDebug("KeyboardFocusController/restoreState, Focus state was restored");
        }
    }

    /** Handles the focus of buttons if the keyboard switches.
     * @param switchedButton one button from current keyboard which leads to the next keyboard (next keyboard)
     */
    public void switchKeyboard(MySpinKeyboardButton switchedButton) {
        // indicates that the keyboard was switched from one and the saved state should be moved for another keyboard
        keyboardSwitched = true;

        // selectedButtonIndex and lastSelectedButtonIndex must be set before saveState, which
        // writes them into the shared state for the next keyboard.
        if (switchedButton != null) {
            // set the button which has switched the current keyboard to another keyboard (one keyboard -- next keyboard)
            selectedButtonIndex = keyboard.getButtons().indexOf(switchedButton);
            selectedButton = switchedButton;

            // determine the most corresponding button on the current keyboard from which the next keyboard is switched
            determineLastSelectedButtonIndex(switchedButton);

            saveState();
        }
    }

    /** Reset the focus. */
    public void reset() {
        clearFocus();
        // After a switch, the first reset only consumes the flag and keeps the saved state for the
        // new keyboard. Any other reset drops it, so the next restore starts from the defaults.
        if (!keyboardSwitched) {
            if (lastSelectedButtonIndex > -1) {
                lastSelectedButtonIndex = -1;
            }
            savedState.clear();
        } else {
            keyboardSwitched = false;
        }
    }

    /** Clear the focus selection. */
    public void clearFocus() {
        focusedButton = null;
        focusCleared = true;
        // Each index is bounds-checked because the button lists may have changed since it was set.
        // It is still reset to -1 either way.
        if (selectedButtonIndex > -1) {
            if (selectedButtonIndex < keyboard.getButtons().size()) {
                keyboard.getButtons().get(selectedButtonIndex).setButtonSelected(false);
            }
            selectedButtonIndex = -1;
        }
        if (selectedFlyinButtonIndex > -1) {
            if (selectedFlyinButtonIndex < keyboard.getFlyinButtons().size()) {
                keyboard.getFlyinButtons().get(selectedFlyinButtonIndex).setButtonSelected(false);
            }
            selectedFlyinButtonIndex = -1;
        }
        if (selectedPredictionButtonIndex > -1) {
            if (selectedPredictionButtonIndex < keyboard.getPredictionButtons().size()) {
                keyboard.getPredictionButtons().get(selectedPredictionButtonIndex).setButtonSelected(false);
            }
            selectedPredictionButtonIndex = -1;
        }
        // Redraws the keyboard so deselected buttons lose their highlight.
        keyboard.invalidateKeyboard();
    }

    /** Save the last selection on next saveState.
     * @param selectedButtonIndex The new selection to save.
     */
    public void setSelectedButtonIndex(int selectedButtonIndex) {
        this.selectedButtonIndex = selectedButtonIndex;
    }

    /** Save the last selection on next saveState.
     * @param lastSelectedButtonIndex The new selection to save.
     */
    public void setLastSelectedButtonIndex(int lastSelectedButtonIndex) {
        this.lastSelectedButtonIndex = lastSelectedButtonIndex;
    }

    /** Save the last selection on next saveState.
     * @param selectedFlyinButtonIndex The new selection to save.
     */
    public void setSelectedFlyinButtonIndex(int selectedFlyinButtonIndex) {
        this.selectedFlyinButtonIndex = selectedFlyinButtonIndex;
    }

    /** Notification that the flyin was added. */
    public void onFlyinAdded() {
    }

    /** Notification that the flyin was updated. */
    public void onFlyinUpdated() {
    }

    /** Notification that the flyin was dismissed. */
    public void onFlyinDismissed() {
    }

    /** Notification that the predictions were added. */
    public void onPredictionsAdded() {
    }

    /** Notification that the predictions were updated. */
    public void onPredictionsUpdated() {
    }

    /** Notification that the predictions were dismissed. */
    public void onPredictionsDismissed() {
    }

    /** Update the state on touch events.
     * @param motionEvent The event to handle.
     */
    public void onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
        // Any touch press ends dpad focus.
        case MotionEvent.ACTION_DOWN:
            clearFocus();
            break;
        default:
            break;
        }
    }

    /** Holds the saved focus state. */
    protected static class FocusState {
        /** Index of the last selected button or -1. Not the rectangle position. */
        private int selectedIndex;

        /** The last selected button or null. Not the rectangle position. */
        private MySpinKeyboardButton selectedButton;

        /** Index of the last selected button or -1. Not the rectangle position. */
        private int lastIndex;

        /** The last selected button or null. Not the rectangle position. */
        private MySpinKeyboardButton lastButton;

        /** Last selected FlyIn button or -1. Not the rectangle position. */
        private int flyinIndex;

        /** The number of buttons on the current keyboard. */
        private int buttonCount;

        /** Whether a state has been saved. */
        private boolean saved = false;

        /** Constructor. */
        FocusState() {
        }

        /** Clear the current keyboard state. */
        void clear() {
            // Only the flag is reset. The stored fields are left but are overwritten by initialize
            // before the next restore uses them.
            saved = false;
        }

        /** Whether a state has been saved.
         * @return {@code true} if there is a saved state and {@code false} otherwise.
         */
        private boolean isSaved() {
            return saved;
        }

        /** Save the latest selection.
         * @param selectedIndex Index of the last selected button or -1. Not the rectangle position.
         * @param selectedButton The last selected button or null. Not the rectangle position.
         * @param lastIndex Index of the last selected button or
         * -1. Not the rectangle position.
         * @param lastButton The last selected button or null. Not the rectangle position.
         * @param flyinIndex Last selected FlyIn button or -1. Not the rectangle position.
         * @param buttonCount The number of buttons on the current keyboard
         */
        void save(int selectedIndex, MySpinKeyboardButton selectedButton, int lastIndex, MySpinKeyboardButton lastButton,
                int flyinIndex, int buttonCount) {
            this.selectedIndex = selectedIndex;
            this.selectedButton = selectedButton;
            this.lastIndex = lastIndex;
            this.lastButton = lastButton;
            this.flyinIndex = flyinIndex;
            this.buttonCount = buttonCount;
            saved = true;
        }

        /** Initialize the saved keyboard state.
         * @param buttonCount The number of buttons on the current keyboard
         */
        void initialize(int buttonCount) {
            this.selectedIndex = 1;
            this.selectedButton = null;
            this.lastIndex = 1;
            this.lastButton = null;
            this.flyinIndex = -1;
            this.buttonCount = buttonCount;
            saved = true;
        }
    }
}
