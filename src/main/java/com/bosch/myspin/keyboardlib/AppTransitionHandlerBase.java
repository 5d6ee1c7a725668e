package com.bosch.myspin.keyboardlib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks the HMI app connection. A disconnect enters AppTransitionStarted; after 1000 ms it goes
 * to AppTransitionDelayed (onTransitionEnd); after 3000 ms more it goes to AppInactive
 * (onInactiveEnd). A reconnect in either phase cancels the pending task.
 */
public abstract class AppTransitionHandlerBase {
    /** logger category */
    private static final DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.AppTransitions;

    /**
     * callback interface
     * @param <T> type of return value
     */
    public interface ResultCallback<T> {
        /**
         * @param result return value
         */
        void onResult(final T result);
    }

    /** app connection state */
    enum AppState {
    	/** HMI app connected */
        AppConnected,
        /** HMI app not connected, waiting for timeout */
        AppTransitionStarted,
        /** HMI app not connected, timeout finished */
        AppTransitionDelayed,
        /** HMI app not connected, inactivity phase finished */
        AppInactive
    }

    /** current app connection state */
    AppState appState = AppState.AppInactive;

    /**
     * transition events
     */
    protected enum TransitionEvent {
    	/** start transition */
        TransitionBegins,
        /** end transition */
        TransitionEnds,
        /** start inactivity phase */
        InactiveBegins,
        /** end inactivity phase */
        InactiveEnds
    }

    /**
     * interface of listener, which receives transition events
     */
    interface TransitionListener {
    	/**
		 * this method is called, when the connection status changes
		 * @param transitionEvent the transitionEvent
		 */
		void onTransitionEvent(final TransitionEvent transitionEvent);
    }

    // timeout handling
    private Timer transitionTimer;
    /**
     * At most one task is pending. Each start method cancels the previous Timer and creates a new
     * one.
     */
    private TimerTask transitionTask;

    private final Object stateLock = new Object();

    /**
     * Starts true. Set again whenever mySPIN disconnects. Cleared only after
     * resetStateMachineOnConnect replays callbacks for a non-NLI connection.
     */
    private boolean resetPending = true;

    private AppState lastState;

    private TransitionListener transitionListener;

    /**
     * set the listener, which receives transition events
     * @param listener transition listener
     */
    public void setTransitionListener(final TransitionListener listener) {
        transitionListener = listener;
    }

    /**
     * dispatch transition event to transition listener
     * @param event transition event
     */
    protected void dispatchTransition(final TransitionEvent event) {
        if (transitionListener != null) {
            transitionListener.onTransitionEvent(event);
        }
    }

    /**
     * update mySPIN connection state
     * @param connected current mySPIN connection state
     */
    public void setMySpinConnected(final boolean connected) {
        DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/setMySpinConnected, "+connected);
        // Only a disconnect has an effect; connected == true changes nothing.
        synchronized (stateLock) {
            if (!connected) {
            	// mySPIN is disconnected
                resetPending = true;
            }
        }
    }

    /**
     * update app connection state
     * @param connected current app connection state
     */
    public void setAppConnected(final boolean connected) {

        // Captured before the switch changes appState. resetStateMachineOnConnect uses it to
        // decide which begin callbacks to replay.
        lastState = appState;
        synchronized (stateLock) {
            DeepHmiLog.logInfo(logger, "AppTransitionHandlerBase/setAppConnected, BEFORE/ Connected: " + connected + ", state -> " + appState.name());
            if (connected) {
            	// app connection established
                switch (appState) {
                    case AppConnected:
                        DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/setAppConnected, App State already AppConnected, DO NOTHING!");
                        break;
                    case AppInactive:
                        appState = AppState.AppConnected;

                        // From AppInactive both begin callbacks fire, transition first.
                        onTransitionBegin();
                        onInactiveBegin();

                        break;
                    case AppTransitionStarted:
                        appState = AppState.AppConnected;

                        // Still inside the 1000 ms phase. onTransitionEnd has not fired yet, so
                        // only the pending task is cancelled here.
                        cancelTransitionAction();
                        resetStateMachineOnConnect();
                        break;
                    case AppTransitionDelayed:
                        appState = AppState.AppConnected;

                        cancelTransitionAction();
                        // onTransitionEnd already fired in this phase, so the transition begins
                        // again. onInactiveEnd has not fired, so the inactive phase is still
                        // running.
                        onTransitionBegin();
                        resetStateMachineOnConnect();

                        break;
                    default:
                        DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/setAppConnected, Unknown AppState");
                        break;
                }
            } else {
                // app connection lost
                DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/setAppConnected, Start AppTransition process!");
                // Any disconnect, including a repeated one, restarts the full 1000 ms transition
                // phase.
                appState = AppState.AppTransitionStarted;
                startTransitionTimer();
            }
            DeepHmiLog.logInfo(logger, "AppTransitionHandlerBase/setAppConnected, AFTER/ Connected: " + connected + ", state -> " + appState.name());
        }
    }

    /**
     * cancel timeout timer
     *
     * part of app transition process @see startTransitionTimer
     */
    void cancelTransitionAction() {
        DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/cancelTransitionAction()");
        // Only the task is cancelled. transitionTimer itself is cancelled by the next start
        // method.
        if (transitionTask != null) {
            transitionTask.cancel();
            transitionTask = null;
        }
    }

    /**
     * start timer to end transition phase
     *
     * part of app transition process @see setAppConnected()
     */
    private void startTransitionTimer() {
        transitionTask = new TimerTask () {
            @Override
            public void run () {
                try {
                    synchronized(stateLock) {
                        // The state check turns a task that fires after a reconnect or reset into
                        // a no-op.
                        if (appState == AppState.AppTransitionStarted) {
                            appState = AppState.AppTransitionDelayed;
                            onTransitionEnd();
                            // This cancels the Timer that is running this task. The current run
                            // still finishes, and the inactivity task runs on a new Timer.
                            startInactiveTimer();
                        }
                    }

                    cancel();
                } catch (RuntimeException e) {
                    DeepHmiLog.logError(logger, "AppTransitionHandlerBase", e);
                }
            }
        };
        if (transitionTimer != null) {
            transitionTimer.cancel();
        }
        transitionTimer = new Timer("mySPIN:TransitionTimer");
        // The transition phase lasts 1000 ms after the disconnect.
        transitionTimer.schedule(transitionTask, 1000);
    }

    /**
     * start timer to end inactivity phase
     *
     * part of app transition process @see setAppConnected()
     */
    private void startInactiveTimer() {
        transitionTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    synchronized(stateLock) {
                        if (appState == AppState.AppTransitionDelayed) {
                            appState = AppState.AppInactive;
                            onInactiveEnd();
                        }
                    }

                    cancel();
                } catch (RuntimeException e) {
                    DeepHmiLog.logError(logger,  "AppTransitionHandlerBase/", e);
                }
            }
        };
        if (transitionTimer != null) {
            transitionTimer.cancel();
        }
        transitionTimer = new Timer("mySPIN:TransitionTimer");
        // The inactive phase ends 3000 ms after the transition end, 4000 ms after the disconnect.
        transitionTimer.schedule(transitionTask, 3000);
    }

    /**
     * reset app transition state machine when mySPIN is connected<br>
     *
     * a state machine transition is triggered for the last state <br>
     *
     * if an NLI is detected, then the state machine will not be triggered
     *
     * part of app transition process @see setAppConnected()
     */
    private void resetStateMachineOnConnect() {
        DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/resetStateMachineOnConnect, ");
        // Runs under stateLock from setAppConnected. Callbacks are replayed once per mySPIN
        // disconnect. On an NLI resetPending stays true, so a later reconnect tries again.
        if (resetPending) {
            if (!ConnectionHolder.getInstance().isNli()) {
            	// this is not an NLI
                DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/resetStateMachineOnConnect, Not an NLI, reseting the statemachine by sending transitions");
                // lastState AppTransitionStarted replays both begins. AppTransitionDelayed replays
                // only the inactive begin, because the caller has already sent onTransitionBegin.
                switch (lastState) {
                    case AppTransitionStarted:
                        onTransitionBegin();
                        onInactiveBegin();
                        break;
                    case AppTransitionDelayed:
                        onInactiveBegin();
                        break;
                    default:
                        break;
                }
                resetPending = false;
            } else {
                DeepHmiLog.logDebug(logger, "AppTransitionHandlerBase/resetStateMachineOnConnect, NLI detected, not reseting the state machine");
            }
        }
    }

    /**
     * reset app transition state machine
     *
     * part of app transition process @see setAppConnected()
     */
    public void reset() {
        // Forces AppInactive and fires both end callbacks whatever the current state. A pending
        // task then sees the wrong state and does nothing.
        synchronized(stateLock) {
            appState = AppState.AppInactive;
            onTransitionEnd();
            onInactiveEnd();
        }
    }

    /**
     * All four hooks are called with stateLock held, on the calling thread or the timer thread.
     */
    protected abstract void onTransitionBegin();

    protected abstract void onTransitionEnd();

    protected abstract void onInactiveBegin();

    protected abstract void onInactiveEnd();
}
