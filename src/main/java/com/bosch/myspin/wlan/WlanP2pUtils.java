/*
 * Static helpers for the automatic WLAN P2P launch. activateLauncherAutoStart writes the
 * auto-start preference, forcing it to false while the launcher is not disconnected or the user
 * has stopped WLAN P2P, and the two detection methods enable or disable the
 * BluetoothConnectionStateReceiver component. DEBUG gates all logging.
 */
package com.bosch.myspin.wlan;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.launcherlib.ConnectionState;
import com.bosch.myspin.launcherlib.LauncherRegistry;

public final class WlanP2pUtils {

    public static final boolean DEBUG;

    static {
        // Read once at class load, so later changes to the provider's logging setting are not
        // seen.
        DEBUG = ProviderHolder.getProvider().isLoggingEnabled();
    }

    /**
     * Static, so it lasts for the process lifetime and starts false in each new process.
     */
    private static boolean stoppedByUser = false;

    /**
     * Marks whether WLAN P2P was stopped intentionally by the user. While set,
     * the launcher auto start is forced to be deactivated.
     */
    public static void setStoppedByUser(boolean value) {
        stoppedByUser = value;
    }

    /**
     * Activate or deactivate WLAN P2P automatic launch
     * 
     * @param context
     * @param enable Activate WLAN P2P automatic start if true, deactivate if not
     */
    public static void activateLauncherAutoStart(Context context, boolean enable) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        ConnectionState launcherConnectionState =
                LauncherRegistry.getInstance().getLauncher().getConnectionState();
        // Any launcher state other than DISCONNECTED counts as running.
        boolean isLauncherDisconnected = (launcherConnectionState == ConnectionState.DISCONNECTED);

        // In this case false is stored whatever enable is; e.g. a connected launcher with enable
        // true still stores false.
        if (!isLauncherDisconnected || stoppedByUser) {
            if (DEBUG) {
                // If the launcher is disconnected, only stoppedByUser can have caused the
                // override.
                String whyEnableWillBeOverwritten = isLauncherDisconnected
                        ? "Stopped by user"
                        : "mySPIN is running";
                Log.d("MySpin:WlanP2P:Utils", "activateLauncherAutoStart: " + "==> "
                        + "Force deactivate because " + whyEnableWillBeOverwritten);
            }
            preferences.setWlanP2pAutoStartStopped(false);
        } else {
            preferences.setWlanP2pAutoStartStopped(enable);
        }
        if (DEBUG) {
            // Logs the value read back from the preferences after the write.
            Log.d("MySpin:WlanP2P:Utils", "activateLauncherAutoStart, HandleLauncherAutoStart: "
                    + "==> " + preferences.isWlanP2pAutoStartStopped());
        }
    }

    public static void enableAutoStartDetection(Context context) {
        if (DEBUG) {
            Log.d("MySpin:WlanP2P:Utils", "enableAutoStartDetection");
        }
        ComponentName componentName = new ComponentName(context,
                BluetoothConnectionStateReceiver.class);
        PackageManager pm = context.getPackageManager();
        // The component setting is stored by PackageManager and persists across app restarts;
        // DONT_KILL_APP keeps the running app process alive.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableAutoStartDetection(Context context) {
        if (DEBUG) {
            Log.d("MySpin:WlanP2P:Utils", "disableAutoStartDetection");
        }
        ComponentName componentName = new ComponentName(context,
                BluetoothConnectionStateReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Reverses enableAutoStartDetection.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
