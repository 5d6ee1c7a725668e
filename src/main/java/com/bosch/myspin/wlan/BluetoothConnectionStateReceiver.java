/*
 * Starts or stops the WLAN peer-to-peer connectivity service when a Bluetooth device connects or
 * disconnects, but only if that device's name begins with the configured auto-start prefix.
 * onReceive first checks several preference flags and sets a single connection state from the
 * intent. It then hands off to handleConnectionStateChange, which records the address and state
 * and sends the service a start or stop command. The static lastDeviceState is shared by every
 * instance of this receiver in the process, including the one the service registers itself.
 */
package com.bosch.myspin.wlan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.keyboardlib.AddressStatePair;

public class BluetoothConnectionStateReceiver extends BroadcastReceiver {

    /**
     * Static, so a pair written by one receiver instance is seen by all others in the same
     * process; it stays null until the first matching device is handled.
     */
    private static AddressStatePair<String, Integer> lastDeviceState; //provide last state change of bluetooth connection

    /**
     * Android needs a public no-argument constructor to create a receiver from its class name.
     */
    @SuppressWarnings("unused") //default constructor
    public BluetoothConnectionStateReceiver() {
        logDebug("New instance creation ...");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logDebug("onReceive() - " + intent);

        if (intent == null) {
            Log.i("MySpin:WlanP2P:BTRecv", "onReceive: can't handle null intent");
            return;
        }

        // get app preferences handler instance
        AppPreferences settings = AppPreferences.getInstance(context);
        // Three guards run in order: setup finished, the auto-start flag, then connectivity
        // available and auto start enabled. If any of them fails, the method returns before the
        // action is even read.
        if (!settings.isInitialSetupFinished()) {
            Log.i("MySpin:WlanP2P:BTRecv", "onReceive: mySPIN is not initialized yet, no wlan functionality");
            return;
        }

        // Returns unless isWlanP2pAutoStartStopped reports true; the log text names this same
        // check canHandleLauncherAutoStart.
        if (!settings.isWlanP2pAutoStartStopped()) {
            Log.i("MySpin:WlanP2P:BTRecv", "onReceive: ########## canHandleLauncherAutoStart = false ");
            return;
        }

        String action = intent.getAction();

        if (!settings.isWlanP2pConnectivityAvailable() || !settings.isWlanP2pAutoStartEnabled()) {
            return;
        }

        if (isConnectionAction(action)) {
            // For CONNECTION_STATE_CHANGED the state comes from the extra. When the extra is
            // missing, -1 matches none of the four states checked in handleConnectionStateChange,
            // so nothing is started or stopped.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1); // default -1
            // This overrides whatever the extra held, so ACL_CONNECTED always becomes
            // STATE_CONNECTED and ACL_DISCONNECTED always becomes STATE_DISCONNECTED.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // ACL actions define the state themselves
                state = BluetoothAdapter.STATE_CONNECTED;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                state = BluetoothAdapter.STATE_DISCONNECTED;
            }
            BluetoothDevice connectedBtDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            handleConnectionStateChange(context, state, connectedBtDevice); // just delegate to a non broadcast receiver method
        }
    }

    /**
     * Check the passed action, for validity
     *
     * @return true if the action maps to android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED or
     * android.bluetooth.device.action.ACL_CONNECTED or android.bluetooth.device.action.ACL_DISCONNECTED.
     */
    private boolean isConnectionAction(String action) {
        return BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                || BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action);
    }

    /**
     * Filters by name prefix first, then refreshes lastDeviceState and dispatches on btState. For
     * example, STATE_CONNECTED from a matching device starts the service, and STATE_DISCONNECTED
     * from it stops the service.
     */
    private void handleConnectionStateChange(Context context, int btState, BluetoothDevice btDevice) {
        String deviceName = btDevice.getName();
        String deviceAddress = btDevice.getAddress();

        logDebug("handleConnectionStateChange() for " + deviceName + ", " + deviceAddress);
        if (isValidAutoStartDevice(deviceName, context)) {

            boolean changedState = true;
            // The stored pair counts as unchanged when its address is null or equal and its state
            // is null or equal. For example, a repeated STATE_CONNECTED for the same address keeps
            // the old pair, yet the start request below is still sent.
            if (lastDeviceState != null && (lastDeviceState.first == null || lastDeviceState.first.equals(deviceAddress))
                    && (lastDeviceState.second == null || lastDeviceState.second.intValue() == btState)) {
                logDebug("State and/or device didn't change, just proceed further");
                changedState = false;
            }
            if (changedState) {
                lastDeviceState = new AddressStatePair<>(deviceAddress, btState);
            }
            // After the block above the pair is always set, so only btState decides what happens
            // next.
            if (lastDeviceState != null) {
                if (btState == BluetoothAdapter.STATE_CONNECTED) {
                    startWlanService(context, deviceName);
                } else if (btState == BluetoothAdapter.STATE_DISCONNECTED) {
                    stopWlanService(context, deviceName);
                } else if (btState == BluetoothAdapter.STATE_CONNECTING) {
                    logDebug(deviceName + " is now connecting -> wait for being connected");
                } else if (btState == BluetoothAdapter.STATE_DISCONNECTING) {
                    logDebug(deviceName + " is now disconnecting -> wait for being disconnected");
                }
            }
        }
    }

    /**
     * From Android O on, a start from the background must use startForegroundService, which
     * obliges the service to call startForeground soon after. Its start branch in onStartCommand
     * does this.
     */
    private void startWlanService(Context context, String deviceName) {
        Intent connectivityService = new Intent(context, WlanP2PConnectivityService.class);
        connectivityService.setAction(WlanP2PConnectivityService.ACTION_START_FOR_AUTO_START);
        logDebug("startWlanService, " + deviceName + " is now connected -> start " + WlanP2PConnectivityService.class.getSimpleName());
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            context.startForegroundService(connectivityService);
        }else {
            context.startService(connectivityService);
        }
    }

    /**
     * The stop is sent as an ACTION_STOP start command rather than stopService, so the service
     * runs its own stopForeground and stopSelf path. On O and later it must still enter the
     * foreground first, which its ACTION_STOP branch handles.
     */
    private void stopWlanService(Context context, String deviceName) {
        Intent connectivityService = new Intent(context, WlanP2PConnectivityService.class);
        logDebug("stopWlanService: " + deviceName + " is now disconnected -> stop " + WlanP2PConnectivityService.class.getSimpleName());
        connectivityService.setAction(WlanP2PConnectivityService.ACTION_STOP);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            context.startForegroundService(connectivityService);
        }else {
            context.startService(connectivityService);
        }
    }

    /**
     * This is a prefix match. With a required name "Car", "Car-1234" passes and "MyCar" fails; a
     * null device name always fails.
     */
    private boolean isValidAutoStartDevice(String deviceName, Context context) {
        String requiredName = WlanP2PConnectivityService.getAutoStartDeviceName(context);
        boolean result = deviceName != null && deviceName.startsWith(requiredName);
        logDebug(deviceName + " is a " + (result ? "valid" : "invalid") + " auto start device (Should start with " + requiredName + ")");
        return result;
    }

    private void logDebug(String msg) {
        if (WlanP2pUtils.DEBUG) {
            Log.d("MySpin:WlanP2P:BTRecv", msg);
        }
    }
}
