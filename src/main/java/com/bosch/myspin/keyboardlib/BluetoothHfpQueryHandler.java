/*
 * Turns HEADSET profile connect and disconnect callbacks into CONNECTED or DISCONNECTED
 * notifications on a single listener, and ignores every other profile id such as A2DP. Name
 * changes and errors are only logged. The address and matcher passed to the base class are what
 * BluetoothQuery uses to decide whether a connected device counts.
 */
package com.bosch.myspin.keyboardlib;

import android.bluetooth.BluetoothProfile;

/**
 * Query handler that reports HFP connection changes to a listener.
 */
public class BluetoothHfpQueryHandler extends QueryHandler {

    /**
     * Called on every HEADSET callback, including repeats of the same state, because no previous
     * state is kept here.
     */
    public interface ConnectionListener {
        void onConnectionChanged(ConnectionState hfpState);
    }

    /**
     * Possible states for connection.
     */
    public enum ConnectionState {
        /**
         * Bluetooth is currently connected.
         */
        CONNECTED,
        /**
         * Bluetooth is currently disconnected.
         */
        DISCONNECTED;
    }

    // The logging tag.
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Connection;

    // The listener.
    private final ConnectionListener listener;

    public BluetoothHfpQueryHandler(String pairingDeviceAddress, AddressMatcher addressMatcher,
                               ConnectionListener listener) {
        super(pairingDeviceAddress, addressMatcher);
        // Must be non-null, since both HEADSET branches call it without a check.
        this.listener = listener;
    }

    @Override
    public void onError(int errorType) {
        // BluetoothQuery passes 1 when the handler's address fails the matcher's validity check;
        // nothing else is done with it here.
        DeepHmiLog.logWarning(logCategory, "BluetoothHfpQueryHandler/Error while querying bluetooth information. Error type ["+errorType+"]");
    }

    @Override
    public void onNameChanged(String deviceName, boolean isEnabled) {
        DeepHmiLog.logDebug(logCategory, "BluetoothHfpQueryHandler/onBtNameChanged newBtName: " + deviceName + " isBtAdapterEnabled: " + isEnabled);
    }

    @Override
    public void onProfileConnected(int profile) {
        DeepHmiLog.logDebug(logCategory, "BluetoothHfpQueryHandler/onBtProfileConnected ( "+profile+" )");

        switch (profile) {
            case BluetoothProfile.HEADSET:
                listener.onConnectionChanged(ConnectionState.CONNECTED);
                break;
            default:
                // Ignore
                break;
        }
    }

    @Override
    public void onProfileDisconnected(int profile) {
        DeepHmiLog.logDebug(logCategory, "BluetoothHfpQueryHandler/onBtProfileDisconnected ( "+profile+" )");

        switch (profile) {
            case BluetoothProfile.HEADSET:
                listener.onConnectionChanged(ConnectionState.DISCONNECTED);
                break;
            default:
                // Ignore
        }
    }
}
