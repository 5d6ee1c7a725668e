package com.bosch.myspin.keyboardlib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

/**
 * This class dispatches {@link MySpinFocusControlEvent}s as key events to the views of a
 * window, or moves the focus directly using {@link android.view.FocusFinder}.
 */
public class FocusKeyDispatcher {
    /**
     * Set while a hold started by action 1010 repeats, and cleared by a release. It is read by the
     * repeat task on the main looper.
     */
    private static volatile boolean repeating;

    /**
     * Both handlers use the main looper, so repeated and scheduled key events run on the UI thread
     * whichever thread calls in.
     */
    private static Handler repeatHandler = new Handler(Looper.getMainLooper());

    private static long lastRepeatTime;

    /**
     * Code of the key currently held; 0 means none. While it is set, events for other key codes
     * are dropped.
     */
    private static int lastKeyCode = 0;

    /**
     * Time of the last scheduled synthetic release, used to keep scheduled presses at least 50 ms
     * apart.
     */
    private static long lastEventTime = -1;

    /**
     * This handler handles the simulated down and up events of a scheduled key press.
     */

    private static Handler eventHandler = new Handler(Looper.getMainLooper());

    /**
     * Dispatches a given {@link MySpinFocusControlEvent}.
     *
     * @param event the event to dispatch
     * @param defaultView a view in hierarchy to use as a base view in case the current
     *                    focused view is not set 
     * @param activityWindow the window of the currently active activity to dispatch to
     */

    public static void dispatchFocusEvent(final MySpinFocusControlEvent event,
                                          final View defaultView,
                                          final Window activityWindow) {

        // scheduleKeyPress runs for every event. For action 1011 it only queues a synthetic down
        // and up, which come back through this method. While a key is held, events for another key
        // are dropped, so a lost release blocks other keys until the state is reset.
        if (scheduleKeyPress(event, activityWindow, defaultView)
                ||  lastKeyCode != 0 && event.getKeyCode() != lastKeyCode) {
            return;
        }

        // Only events that nothing consumed move the focus with FocusFinder; that result is not
        // used further.
        boolean isDispatched = dispatchToFocusedView(event, defaultView, activityWindow);
        if (!isDispatched) {
            moveFocusDirectionally(event, activityWindow);
        }
        // This is recorded even when nothing handled the event, so any down marks its key as held.
        lastKeyCode = event.getKeyCode();
        //the key is released again on an up event or on action 2000
        if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == 2000) {
            lastKeyCode = 0;
        }
    }

    /**
     * Enables the local focus on a given window if it is attached and in touch mode.
     *
     * @param window the window of the activity to enable the local focus mode in
     */

    static void enableLocalFocus(final Window window) {
        // setLocalFocus(true, false) takes the window out of touch mode. A stale held key is
        // forgotten, so the first key in focus mode is not dropped.
        if (window.getDecorView().isAttachedToWindow()
                && window.getDecorView().isInTouchMode()) {
            window.setLocalFocus(true, false);
            lastKeyCode = 0;
        }
    }

    /**
     * Sets the local focus of a given window to touch mode if it is attached and not in
     * touch mode.
     *
     * @param window the window of the activity to disable the local focus mode on
     */

    static void clearLocalFocus(final Window window) {
        // setLocalFocus(true, true) puts the window back into touch mode.
        if (window.getDecorView().isAttachedToWindow()
                && !window.getDecorView().isInTouchMode()) {
            window.setLocalFocus(true, true);
        }
    }

    /**
     * Resets the last key code if it is the back key.
     */
    public static void resetKeyState() {
        // Only a held back key is cleared here; other held keys stay.
        if (lastKeyCode == KeyEvent.KEYCODE_BACK) {
            lastKeyCode = 0;
        }
    }

    public static int getLastKeyCode() {
        return lastKeyCode;
    }

    /**
     * Dispatches a {@link MySpinFocusControlEvent} to the currently focused view, or
     * returns false if there is no focused view.
     *
     * @param event the event to dispatch
     * @param defaultView a view in current hierarchy to use as a base view in case the current
     *                    focused view is not set 
     * @param activityWindow the window of the currently active activity to dispatch to
     * @return true if the view received the event, otherwise false
     */

    private static boolean dispatchToFocusedView(final MySpinFocusControlEvent event,
                                                 final View defaultView,
                                                 final Window activityWindow) {
        boolean result = false;

        //if a key release is detected stop any repeating action and return
        if (repeating && (event.getAction() == 2000
                            || event.getAction() == KeyEvent.ACTION_UP)) {
            // Returning true keeps the release from also moving the focus in dispatchFocusEvent.
            repeating = false;
            result = true;
        } else {

            // Without a focused view nothing is dispatched, and the caller falls back to
            // FocusFinder.
            View currentFocus = activityWindow.getCurrentFocus();
            if (currentFocus != null) {
                if (currentFocus instanceof EditText) {
                    result = dispatchEditTextKey(event, defaultView, (EditText) currentFocus);
                } else if (currentFocus instanceof ListView) {
                    result = dispatchRepeatingKey(event, defaultView, currentFocus);

                } else if (currentFocus instanceof GridView) {
                    result = moveGridSelection(event, (GridView) currentFocus);
                } else if (currentFocus instanceof ScrollView) {
                    result = dispatchRepeatingKey(event, defaultView, currentFocus);
                } else {
                    // The key goes to defaultView, which must be non-null here, not to the focused
                    // view. Down time and repeat count are 0.
                    KeyEvent keyEvent = new KeyEvent(0, event.getEventTime(), event.getAction(),
                            event.getKeyCode(), 0);

                    result = dispatchKey(keyEvent, defaultView);
                }
            }
        }

        return result;
    }

    private static boolean dispatchKey(final KeyEvent keyEvent, final View defaultView) {

        boolean result = false;

        result = defaultView.dispatchKeyEvent(keyEvent);

        return result;
    }

    /**
     * Dispatches a {@link MySpinFocusControlEvent} for a focused {@link EditText}. Left and
     * previous keys become a left key while the cursor can move left; right and next keys
     * become a right key while the cursor can move right, and are not dispatched at all
     * at the end of the text.
     *
     * @param event the event to dispatch
     * @param defaultView default view to dispatch to
     * @param editText the focused EditText
     * @return true if the event was consumed (and should not be handled further)
     */

    private static boolean dispatchEditTextKey(final MySpinFocusControlEvent event,
                                               final View defaultView,
                                               final EditText editText) {
        boolean result = false;
        int keyCode = event.getKeyCode();

        // Only the selection start is checked. At position 0 the original code is dispatched
        // unchanged.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case 1000:
            case 1002:
                if (editText.getSelectionStart() > 0) {
                    keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case 1001:
            case 1003:
                if (editText.getSelectionStart() < editText.getText().length()) {
                    keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                } else {
                    // At the end of the text the event is reported as unhandled without
                    // dispatching it, so the caller moves the focus on with FocusFinder.
                    return result;
                }
                break;
            default:
                break;
        }

        KeyEvent keyEvent = new KeyEvent(0, event.getEventTime(), event.getAction(),
                keyCode, 0);
        result = dispatchKey(keyEvent, defaultView);

        return result;
    }

    /**
     * Dispatches a {@link MySpinFocusControlEvent} for a scrolling view. A hold event
     * (action 1010) starts repeated key presses until they are stopped by a release; other
     * events are mapped to up and down keys.
     *
     * @param event the event to dispatch
     * @param defaultView default view to dispatch to
     * @param focusedView the view to perform a dispatch for
     * @return true if the view was able to handle the event
     */

    private static boolean dispatchRepeatingKey(final MySpinFocusControlEvent event,
                                                final View defaultView,
                                                final View focusedView) {
        boolean result = false;
        int keyCode = KeyEvent.KEYCODE_DPAD_DOWN;

        // Enter and back never start a repeat, even with action 1010.
        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER
                && event.getKeyCode() != KeyEvent.KEYCODE_BACK
                && event.getAction() == 1010) {
            repeating = true;
            //schedule a repeated key press event to simulate holding
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    //when held for more than two seconds repeat three times faster
                    long repeatInterval = 75;
                    long now = SystemClock.currentThreadTimeMillis();
                    if (now - lastRepeatTime > 2000) {
                        repeatInterval = 25;
                    }
                    // Each tick sends a down and an up through the mapping branch below. The chain
                    // stops once a release clears repeating or neither event is consumed.
                    boolean down = dispatchRepeatingKey(
                            new MySpinFocusControlEvent(KeyEvent.ACTION_DOWN, event.getKeyCode()),
                            defaultView, focusedView);
                    boolean up = dispatchRepeatingKey(
                            new MySpinFocusControlEvent(KeyEvent.ACTION_UP, event.getKeyCode()),
                            defaultView, focusedView);
                    if (repeating && (down || up)) {
                        repeatHandler.postDelayed(this, repeatInterval);
                    }
                }
            };

            // The first tick runs as soon as the main looper reaches it; lastRepeatTime marks the
            // start used for the speed-up.
            repeatHandler.post(r);

            lastRepeatTime = SystemClock.currentThreadTimeMillis();

            result = true;
        } else {

            // Horizontal keys become vertical scroll keys: right scrolls down and left scrolls up,
            // swapped under RTL. Codes 1000 and 1002 map to up, 1001 and 1003 to down, and others
            // pass through.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusedView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        keyCode = KeyEvent.KEYCODE_DPAD_UP;
                    } else {
                        keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (focusedView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    } else {
                        keyCode = KeyEvent.KEYCODE_DPAD_UP;
                    }
                    break;
                case 1000:
                case 1002:
                    keyCode = KeyEvent.KEYCODE_DPAD_UP;
                    break;
                case 1001:
                case 1003:
                    keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    break;
                default:
                    keyCode = event.getKeyCode();
                    break;
            }

            KeyEvent keyEvent = new KeyEvent(0, event.getEventTime(), event.getAction(), keyCode, 0);
            if (dispatchKey(keyEvent, defaultView)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Navigates a {@link GridView} by changing its selection rather than
     * simply giving it the key. Only the previous and next keys are handled, on a down event.
     *
     * @param event the event to dispatch
     * @param gridView the grid view to operate on
     * @return true if the navigation was successfully performed
     */

    private static boolean moveGridSelection(final MySpinFocusControlEvent event,
                                             final GridView gridView) {
        boolean result = false;

        // Only down events change the selection; every other action returns false.
        if (event.getAction() != KeyEvent.ACTION_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            int cur = gridView.getSelectedItemPosition();
            int max = gridView.getCount();

            // Codes 1000 to 1003 move the selection by one item. At either end, or for other keys,
            // false lets the caller move the focus with FocusFinder.
            switch (event.getKeyCode()) {
                case 1000:
                case 1002:
                    if (cur > 0) {
                        gridView.setSelection(cur - 1);
                        result = true;
                    }
                    break;
                case 1001:
                case 1003:
                    if (cur < max - 1) {
                        gridView.setSelection(cur + 1);
                        result = true;
                    }
                    break;
                default:
                    break;
            }

        }

        return result;
    }

    /**
     * Moves the focus directly on the activity's window using the FocusFinder.
     *
     * @param event the event to dispatch
     * @param activityWindow the currently active activity's window
     * @return  true if this method successfully handled the event
     */

    private static boolean moveFocusDirectionally(final MySpinFocusControlEvent event,
                                                  final Window activityWindow) {

        boolean result = false;

        if (event.getAction() != KeyEvent.ACTION_UP && event.getAction() == KeyEvent.ACTION_DOWN) {

            int mode = -1;

            // Codes 1000 and 1002 move backward, 1001 and 1003 forward.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    mode = android.view.View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mode = android.view.View.FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mode = android.view.View.FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mode = android.view.View.FOCUS_RIGHT;
                    break;
                case 1000:
                case 1002:
                    mode = android.view.View.FOCUS_BACKWARD;
                    break;
                case 1001:
                case 1003:
                    mode = android.view.View.FOCUS_FORWARD;
                    break;
                default:
                    mode = -1;
                    break;
            }

            // All View.FOCUS_* constants are positive, so -1 marks an unmapped key.
            if (mode > 0) {
                View currentFocus = activityWindow.getCurrentFocus();
                // The search covers the whole window. With no current focus, any view found is
                // focused.
                View next = FocusFinder.getInstance().findNextFocus((ViewGroup) activityWindow
                        .getDecorView().getRootView(), currentFocus, mode);
                boolean doFocus = true;

                //for NEXT only move to the view defined in nextFocusForwardId of the
                //currently focused view, for PREV only if the found view links forward
                //to the currently focused view
                if (currentFocus != null && next != null) {
                    // Forward and backward only follow explicit forward links, such as those set
                    // by FocusGridLayout.linkFocusIds. A forward link of View.NO_ID, or a current
                    // view without an id, stops the move.
                    if (mode == android.view.View.FOCUS_FORWARD) {
                        doFocus = next.getId() == currentFocus.getNextFocusForwardId()
                                && next.getId() != View.NO_ID;
                    } else if (mode == android.view.View.FOCUS_BACKWARD
                            && (next.getNextFocusForwardId() != currentFocus.getId()
                            || currentFocus.getId() == View.NO_ID)) {
                        doFocus = false;
                    }
                }

                if (next != null && doFocus) {
                    result = next.requestFocus(mode);
                }
            }

        }

        return result;
    }

    /**
     * Schedules a simulated down and up event, 200ms apart, for an event with action 1011.
     *
     * @param event the event that has been passed from remote
     * @param activityWindow the currently focused activity window
     * @param dispatchView the view that will be responsible for dispatching simulated key events
     * @return true if the key event was scheduled, otherwise false
     */

    private static synchronized boolean scheduleKeyPress(final MySpinFocusControlEvent event,
                                                         final Window activityWindow,
                                                         final View dispatchView) {
        boolean result = true;

        int delay = 0;

        // A press closer than 50 ms to the previous release is moved to 50 ms after it and posted
        // late by the same amount; the release always follows 200 ms after the press. Example: previous release
        // at 1200 and new event at 1220 give a press at 1250 and a release at 1450.
        if (event.getAction() == 1011) {
            long current = event.getEventTime();
            if (current - lastEventTime < 50) {
                delay = (int) (lastEventTime + 50 - current);
                current = lastEventTime + 50;
            }
            long up = current + 200;
            final MySpinFocusControlEvent down = new MySpinFocusControlEvent(KeyEvent.ACTION_DOWN,
                    event.getKeyCode(), current);
            final MySpinFocusControlEvent end = new MySpinFocusControlEvent(KeyEvent.ACTION_UP,
                    event.getKeyCode(), up);
            lastEventTime = up;
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The synthetic events carry plain down and up actions, so on re-entry
                    // scheduleKeyPress passes them to normal dispatch.
                    dispatchFocusEvent(down, dispatchView, activityWindow);
                }
            }, delay);

            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchFocusEvent(end, dispatchView, activityWindow);
                }
            }, delay + 200);
        } else {
            result = false;
        }

        return result;
    }
}
