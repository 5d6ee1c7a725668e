package com.bosch.myspin.keyboardlib;

import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * This class tracks the focus and touch modes of a window and notifies a
 * {@link FocusModeListener} about requested and changed modes.
 * <p>
 * The {@link #attach()} and {@link #detach()} methods start and stop tracking the touch mode
 * changes of the window.
 */
public class TouchModeTracker {

    /**
     * The REQUESTED states are only left in attach; the touch mode listener ignores them.
     */
    private enum Mode {NOT_SET, /** < No mode has been set by focus control features. */
                       REQUESTED_FOCUS, /** < Focus mode was requested, but not yet changed. */
                       REQUESTED_TOUCH, /** < Touch mode was requested, but not yet changed. */
                       FOCUS, /** < Currently focus mode (no touches). */
                       TOUCH /** < Currently touch mode (no focus). */};

    private Mode initialMode = Mode.NOT_SET;

    private Mode currentMode = Mode.NOT_SET;

    private Window window;

    private FocusModeListener listener;

    public TouchModeTracker(final Window window, final FocusModeListener listener) {
        this.window = window;
        this.listener = listener;
    }

    /**
     * Sets the initial mode for the tracker to enforce before attaching. If this is not
     * called, the tracker initially uses the window's touch mode.
     * <p>
     * Calling this method has no direct effect, the mode gets applied by {@link #attach()}.
     *
     * @param focusOrTouchMode true if the tracker has initially focus mode, otherwise false
     */

    public void setInitialMode(final boolean focusOrTouchMode) {
        initialMode = focusOrTouchMode ? Mode.FOCUS : Mode.TOUCH;
        // Resetting to NOT_SET makes the next attach register the listener again and apply the
        // initial mode.
        currentMode = Mode.NOT_SET;
    }

    /**
     * Requests a mode change to focus or touch mode. The tracker will then make sure that the
     * window's touch mode gets set to the proper state.
     *
     * @param focusOrTouchMode true if focus mode should be requested, otherwise false
     */

    public void requestMode(final boolean focusOrTouchMode) {
        applyMode(focusOrTouchMode ? Mode.FOCUS : Mode.TOUCH);
    }

    /**
     * Attaches the tracker to the window's view tree to track touch mode changes, and
     * applies the initial mode or reports a changed mode.
     */

    public void attach() {
        boolean touch = window.getDecorView().isInTouchMode();

        // The listener is added only from NOT_SET, the state detach restores, so every attach
        // after a detach registers it again.
        if (currentMode == Mode.NOT_SET) {
            window.getDecorView().getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);
        }

        // The initial mode is applied only on the first attach after construction, detach or
        // setInitialMode. If the window is already in that mode, applyMode changes nothing and the
        // state is set to the initial mode directly.
        if (currentMode == Mode.NOT_SET && initialMode != Mode.NOT_SET) {
            applyMode(initialMode);
            if (currentMode == Mode.NOT_SET) {
                currentMode = initialMode;
            }
        } else {
            // The stored state is matched against the window's touch mode and any difference is
            // reported. A focus request settles either way; a touch request stays pending while
            // the window is not in touch mode.
            switch (currentMode) {
                case FOCUS:
                    if (touch) {
                        listener.onModeChanged(false);
                        currentMode = Mode.TOUCH;
                    }
                    break;
                case TOUCH:
                    if (!touch) {
                        listener.onModeChanged(true);
                        currentMode = Mode.FOCUS;
                    }
                    break;
                case REQUESTED_FOCUS:
                    if (!touch) {
                        listener.onModeChanged(true);
                        currentMode = Mode.FOCUS;
                    } else {
                        listener.onModeChanged(false);
                        currentMode = Mode.TOUCH;
                    }
                    break;
                case REQUESTED_TOUCH:
                    if (touch) {
                        listener.onModeChanged(false);
                        currentMode = Mode.TOUCH;
                    }
                    break;
                case NOT_SET:
                    // Without an initial mode, the window's mode is adopted without notifying the
                    // listener.
                    currentMode = touch ? Mode.TOUCH : Mode.FOCUS;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Detaches the tracker from the window's view tree and resets the current mode.
     */

    public void detach() {
        currentMode = Mode.NOT_SET;
        window.getDecorView().getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
    }

    private void applyMode(final Mode mode) {
        boolean touch = window.getDecorView().isInTouchMode();

        // Nothing happens when the window is already in the wanted mode. The REQUESTED state is
        // set before the listener and window calls, so touchModeListener does not act on the touch
        // mode change they cause.
        switch (mode) {
            case FOCUS:
                if (touch) {
                    currentMode = Mode.REQUESTED_FOCUS;
                    listener.requestModeChange(true);
                    FocusKeyDispatcher.enableLocalFocus(window);
                }
                break;
            case TOUCH:
                if (!touch) {
                    currentMode = Mode.REQUESTED_TOUCH;
                    listener.requestModeChange(false);
                    FocusKeyDispatcher.clearLocalFocus(window);
                }
                break;
            default:
                break;
        }
    }

    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener
            = new ViewTreeObserver.OnTouchModeChangeListener() {

        @Override
        public void onTouchModeChanged(final boolean isInTouchMode) {
            // Once settled, the mode is enforced. If the window's touch mode flips away from it,
            // the same mode is requested again, which leaves a REQUESTED state.
            if (currentMode == Mode.FOCUS || currentMode == Mode.TOUCH) {
                Mode newMode = isInTouchMode ? Mode.TOUCH : Mode.FOCUS;
                if (currentMode != newMode) {
                    applyMode(currentMode);
                }
            }
        }
    };
}
