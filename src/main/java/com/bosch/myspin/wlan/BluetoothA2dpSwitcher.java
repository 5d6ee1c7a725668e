/*
 * Disconnects every A2DP-connected Bluetooth device except one target device, chosen by name.
 * handleAudioSwitching picks the target from preferences or a string resource, checks that a
 * bonded device has that name, then asks the adapter for an A2DP profile proxy. The answer arrives
 * later in profileListener, which walks the connected devices, disconnects the others through
 * disconnectProfile and closes the proxy. targetDeviceName is the state shared between the request
 * and that callback, so it must be set before getProfileProxy is called.
 */
package com.bosch.myspin.wlan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;

import java.lang.reflect.Method;
import java.util.List;

class BluetoothA2dpSwitcher {
    private static final String TAG = "MySpin:WlanP2P:A2DP";

    /**
     * Set by handleAudioSwitching and read by the asynchronous profile callback. It is cleared
     * when the A2DP service disconnects, after which a late onServiceConnected only logs a
     * warning.
     */
    private String targetDeviceName;
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Holder idiom: the single instance is created when getInstance first touches this nested
     * class, not when BluetoothA2dpSwitcher itself is loaded.
     */
    private static class InstanceHolder {
        private static final BluetoothA2dpSwitcher instance = new BluetoothA2dpSwitcher();
    }

    public static BluetoothA2dpSwitcher getInstance() {
        return InstanceHolder.instance;
    }

    private BluetoothA2dpSwitcher() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Every branch falls through to closeProfileProxy below, so the proxy is released
            // after this single pass.
            if (targetDeviceName == null) {
                Log.w(TAG, "ProfileListener/onServiceConnected: Target a2dp device is null");
            } else if (BluetoothProfile.A2DP != profile) {
                logDebug("ProfileListener/onServiceConnected: Skip handling this profile: " + profile);
            } else {
                List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                if (connectedDevices == null || connectedDevices.isEmpty()) {
                    logDebug("ProfileListener/onServiceConnected: No A2DP connected devices");
                } else {
                    logDebug("ProfileListener/onServiceConnected: A2DP connected devices: " + connectedDevices.size());

                    for (BluetoothDevice device : connectedDevices) {
                        // Names are compared exactly, so a device whose name is null or differs
                        // only in case is disconnected. Example: with target "CarA" and connected
                        // devices "CarA" and "Phone", "CarA" is left alone and "Phone" is
                        // disconnected.
                        if (targetDeviceName.equals(device.getName())) {
                            logDebug("ProfileListener/onServiceConnected: Default A2DP device is connected: " + device.getName());
                        } else {
                            logDebug("ProfileListener/onServiceConnected: Found A2DP connected device to disconnect: " + device.getName());
                            disconnectProfile(proxy, device);
                        }
                    }
                }
            }
            bluetoothAdapter.closeProfileProxy(profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            logDebug("ProfileListener/onServiceDisconnected: profile: " + profile);
            if (BluetoothProfile.A2DP == profile) {
                targetDeviceName = null;
            }
        }
    };

    void handleAudioSwitching(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        if (appPreferences != null && appPreferences.isA2dpTargetSwitchingEnabled()) {
            // The preference value wins; the string resource is used only when the preference
            // returns null.
            targetDeviceName = appPreferences.getDebugWlanP2pSppDeviceName();
            if (targetDeviceName == null) {
                targetDeviceName = context.getString(R.string.defaultA2dpDeviceName);
            }

            if (isDevicePaired(targetDeviceName)) {
                logDebug("handleAudioSwitching: (" + targetDeviceName + ") is paired, request profile state");
                // Asynchronous: the proxy is delivered later to
                // profileListener.onServiceConnected.
                bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
            } else {
                Log.w(TAG, "handleAudioSwitching, the specified bluetooth device is not paired: " + targetDeviceName);
            }
        } else {
            logDebug("handleAudioSwitching: This launcher doesn't support the A2DP switching feature");
        }
    }

    /**
     * Linear scan of bonded devices for an exact name match that stops at the first hit.
     */
    private boolean isDevicePaired(final String name) {
        boolean found = false;
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            if (name.equals(device.getName())) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean disconnectProfile(final BluetoothProfile profile, final BluetoothDevice device) {
        logDebug("disconnectProfile(profile: " + profile.getClass().getSimpleName() + ", device: " + device.getName() + ")");

        try {
            final Class<?> profileClass = profile.getClass();
            if (profileClass != null) {
                // Looked up by reflection on the proxy's runtime class as a public
                // disconnect(BluetoothDevice). Any lookup or invocation error, including a null
                // result failing to unbox, is caught below and reported as false.
                final Method disconnect = profileClass.getMethod("disconnect", BluetoothDevice.class);
                if (disconnect != null) {
                    disconnect.setAccessible(true);
                    final boolean result = (Boolean) disconnect.invoke(profile, device);
                    logDebug("disconnectProfile, RESULT: " + result);
                    return result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "disconnectProfile, Error while disconnecting profile: ", e);
        }
        return false;
    }

    private void logDebug(final String string) {
        if (WlanP2pUtils.DEBUG) Log.d(TAG, string);
    }
}
