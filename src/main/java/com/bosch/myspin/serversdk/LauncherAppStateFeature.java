package com.bosch.myspin.serversdk;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.os.Bundle;

import com.bosch.myspin.keyboardlib.ServiceCallback;

/**
 * Class for sending launcher app states to the head unit.
 **/
public class LauncherAppStateFeature {

    private static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.LauncherSDK;
    private ServiceCallback myspinInterface;
    /**
     * Static, so the state is shared by all instances and survives deinitialize(). A state set
     * before initialisation is sent on the next onConnected().
     */
    private static LauncherAppState state = LauncherAppState.UNKNOWN;

    /**
     * Initialize the LauncherAppState feature.
     * NOTE Internal method. Do not call!
     */
    public void initialize(ServiceCallback mySpinInterface) {
        DeepHmiLog.log(logComponent, "LauncherAppStateFeature/initialize() called with: mySpinInterface = ["
                + mySpinInterface + "]");
        myspinInterface = mySpinInterface;
    }

    /**
     * Sends only if a state was set. Throws IllegalStateException if called before initialize()
     * or after deinitialize() once a state exists.
     */
    public void onConnected() {
        DeepHmiLog.log(logComponent, "LauncherAppStateFeature/onConnected() called");
        if (state != LauncherAppState.UNKNOWN) {
            forwardLauncherAppState();
        }
    }

    /**
     * De-initialize the LauncherAppState feature.
     * NOTE Internal method. Do not call!
     */
    public void deinitialize() {
        DeepHmiLog.log(logComponent, "LauncherAppStateFeature/deinitialize() called");
        myspinInterface = null;
    }

    /**
     * UNKNOWN is rejected, so once a state is set it never returns to UNKNOWN.
     */
    static void setLauncherState(LauncherAppState state) {
        DeepHmiLog.log(logComponent, "LauncherAppStateFeature/setLauncherState() called with: state = [" +
                state + "]");
        if (state == LauncherAppState.UNKNOWN) {
            throw new IllegalArgumentException("state UNKNOWN cannot be set");
        }
        LauncherAppStateFeature.state = state;
    }

    public void onLauncherAppStateChanged() {
        DeepHmiLog.log(logComponent, "LauncherAppStateFeature/onLauncherAppStateChanged() called");
        if (state != LauncherAppState.UNKNOWN) {
            forwardLauncherAppState();
        }
    }

    private void forwardLauncherAppState() {
        DeepHmiLog.log(logComponent, "LauncherAppStateFeature/forwardLauncherAppState() called");
        if (state == LauncherAppState.UNKNOWN) {
            throw new IllegalStateException("forwardLauncherAppState for state UNKNOWN is not possible.");
        }
        if (myspinInterface == null) {
            throw new IllegalStateException("forwardLauncherAppState not possible, as " +
                            "LauncherAppStateFeature is not initialized.");
        }

        Bundle launcherStateMessage = new Bundle();
        // Sent as the enum ordinal (NotVisible 0, VisibleFirst 1, VisibleOther 2), so reordering
        // the constants changes the values the receiver gets.
        launcherStateMessage.putInt("com.bosch.myspin.KEY_LAUNCHER_APP_STATE", state.ordinal());
        myspinInterface.onParamsChanged(21, launcherStateMessage);
    }

    /**
     * An enum containing all possible launcher app states.
     */
    public enum LauncherAppState {

        /** Launcher app is not visible on Head Unit */
        NotVisible,
        /** Launcher app is in the first launcher page, always visible as default on Head Unit */
        VisibleFirst,
        /** Launcher app is shown in all pages except the first one */
        VisibleOther,
        /** Launcher app state is unknown, as it has not been set yet */
        UNKNOWN
    }
}
