package com.bosch.myspin.disconnected;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.HashSet;
import java.util.Set;

/**
 * A helper class for handling the application specific preferences stored in the
 * {@link SharedPreferences}.
 *
 */
public class AppPreferences {

    /**
     * vehicle finder keys
     **/
    private static final String KEY_VEHICLE_FINDER
            = "com.bosch.myspin.VEHICLE_FINDER";

    // boolean
    private static final String KEY_VEHICLE_FINDER_POSITION_HAS_PICTURE
            = KEY_VEHICLE_FINDER + "_POSITION_HAS_PICTURE";
    // String
    private static final String KEY_VEHICLE_FINDER_LAST_LOCATION_ADDRESS
            = KEY_VEHICLE_FINDER + "_LAST_LOCATION_ADDRESS";
    // float
    private static final String KEY_VEHICLE_FINDER_LAST_LOCATION_LONGITUDE
            = KEY_VEHICLE_FINDER + "_LAST_LOCATION_LONGITUDE";
    // float
    private static final String KEY_VEHICLE_FINDER_LAST_LOCATION_LATITUDE
            = KEY_VEHICLE_FINDER + "_LAST_LOCATION_LATITUDE";
    // Long
    private static final String KEY_VEHICLE_FINDER_LAST_REGISTERED_TIME
            = KEY_VEHICLE_FINDER + "_LAST_REGISTERED_TIME";

    // String
    private static final String KEY_VEHICLE_FINDER_NOTES
            = KEY_VEHICLE_FINDER + "_NOTES";

    /**
     * Unlike the vehicle finder keys above, this key is not built from KEY_VEHICLE_FINDER, so
     * renaming that prefix leaves it unchanged. Key strings are what is stored on the device:
     * changing any key in this class makes earlier stored values unreachable, and its getter falls
     * back to its default.
     */
    private static final String KEY_VEHICLE_NOTIFICATION = "com.bosch.myspin.VEHICLE_NOTIFICATION";

    /* ******************** Application ******************** */

    /**
     * boolean key: Initial setup process finished?
     */
    private static final String KEY_PREF_HAS_FINISHED_INITIAL_SETUP = "com.bosch.myspin.PREF_HAS_FINISHED_INITIAL_SETUP";
    /**
     * boolean key: QuickStart guide already finished?
     */
    private static final String KEY_PREF_HAS_FINISHED_QUICK_START_GUIDE
            = "com.bosch.myspin.PREF_HAS_FINISHED_QUICK_START_GUIDE";
    /**
     * boolean key: In-car setup finished?
     */
    private static final String KEY_PREF_HAS_FINISHED_CONNECTION_SETUP = "com.bosch.myspin.PREF_HAS_FINISHED_CONNECTION_SETUP";

    /**
     * int key: "New Feature" dialog version code.
     */
    private static final String KEY_PREF_NEW_FEAT_DIALOG_VERSION_CODE = "com.bosch.myspin.PREF_NEW_FEAT_DIALOG_VERSION_CODE";
    /**
     * int key: Permissions which have been touched at least once.
     */
    private static final String KEY_PREF_TOUCHED_PERMISSIONS = "com.bosch.myspin.PREF_TOUCHED_PERMISSIONS";

    /* ******************** myspin ******************** */

    /**
     * boolean key: Did the user select the keyboard app as initial IME app?
     */
    private static final String KEY_PREF_USER_SELECTED_KEYBOARD = "com.bosch.myspin.PREF_USER_SELECTED_KEYBOARD";

    /* ******************** Wlan P2p connectivity ******************** */

    // String
    private static final String KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_NAME =
            "com.bosch.myspin.PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_NAME";
    // String
    private static final String KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_ADDRESS =
            "com.bosch.myspin.PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_ADDRESS";
    // String
    private static final String KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_NAME =
            "com.bosch.myspin.PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_NAME";
    // String
    private static final String KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_ADDRESS =
            "com.bosch.myspin.PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_ADDRESS";
    // boolean
    private static final String KEY_PREF_WLAN_P2P_CONNECTIVITY_AUTO_START_ENABLED =
            "com.bosch.myspin.PREF_WLAN_P2P_CONNECTIVITY_AUTO_START_ENABLED";
    // boolean
    private static final String KEY_WLAN_P2P_CONNECTIVITY_AUTO_START_STOPPED =
            "com.bosch.myspin.WLAN_P2P_CONNECTIVITY_AUTO_START_STOPPED";

    /* ******************** debug preferences ******************** */

    // boolean
    private static final String DEBUG_KEY_PREF_DISABLE_WLAN_P2P_CONNECTIVITY =
            "com.bosch.myspin.DEBUG_PREF_DISABLE_WLAN_P2P_CONNECTIVITY";
    // boolean | A2DP Target Switching
    private static final String DEBUG_KEY_PREF_DISABLE_A2DP_TARGET_SWITCHING =
            "com.bosch.myspin.DEBUG_PREF_DISABLE_A2DP_TARGET_SWITCHING";
    // boolean
    private static final String DEBUG_KEY_PREF_WLAN_P2P_CONNECTIVITY_NOTIFICATION =
            "com.bosch.myspin.DEBUG_PREF_WLAN_P2P_CONNECTIVITY_NOTIFICATION";
    // String
    private static final String DEBUG_KEY_PREF_WLAN_P2P_CONNECTIVITY_SPP_DEVICE_NAME =
            "com.bosch.myspin.DEBUG_PREF_WLAN_P2P_CONNECTIVITY_SPP_DEVICE_NAME";
    // String
    private static final String DEBUG_KEY_PREF_WLAN_P2P_CONNECTIVITY_AUTO_START_DEVICE_NAME =
            "com.bosch.myspin.DEBUG_PREF_WLAN_P2P_CONNECTIVITY_AUTO_START_DEVICE_NAME";
    // boolean
    private static final String DEBUG_KEY_PREF_DISABLE_BLOCK_SCREEN =
            "com.bosch.myspin.DEBUG_PREF_DISABLE_BLOCK_SCREEN";
    // boolean
    private static final String DEBUG_KEY_PREF_DISABLE_APPLIST_UPDATE =
            "com.bosch.myspin.DEBUG_PREF_DISABLE_APPLIST_UPDATE";
    // boolean
    private static final String DEBUG_KEY_PREF_CRASH_LAUNCHER =
            "com.bosch.myspin.DEBUG_PREF_CRASH_LAUNCHER";

    /*
     * News keys
     */

    /**
     * Set of String keys: States of the news items.
     */
    private static final String KEY_PREF_NEWS_ITEM_STATES_SET = "com.bosch.myspin.PREF_NEWS_ITEM_STATES_SET";
    /**
     * boolean key: Is news notification enabled?
     */
    private static final String KEY_PREF_NEWS_NOTIFICATION_ENABLED = "com.bosch.myspin.PREF_NEWS_NOTIFICATION_ENABLED";

    /**
     * long key: When was the unsupported cloud dialog shown for the last time?
     */
    private static final String KEY_PREF_UNSUPPORTED_CLOUD_DIALOG_LAST_SHOWN_TIMESTAMP =
            "com.bosch.myspin.PREF_UNSUPPORTED_CLOUD_DIALOG_LAST_SHOWN_TIMESTAMP";

    /**
     * long key: The timestamp of the last app list update.
     */
    private static final String KEY_PREF_LAST_APPLIST_UPDATE_TIMESTAMP =
            "com.bosch.myspin.PREF_LAST_APPLIST_UPDATE_TIMESTAMP";

    /**
     * boolean key: The first app list update of myspin was performed.
     */
    private static final String KEY_PREF_FIRST_APPLIST_UPDATE_PERFORMED =
            "com.bosch.myspin.PREF_FIRST_APPLIST_UPDATE_PERFORMED";


    /**
     * The instance of this class.
     */
    private static AppPreferences instance;

    /**
     * The preferences.
     */
    private SharedPreferences preferences;

    /**
     * Whether the debug preferences are taken into account.
     */
    private boolean debugMode = LauncherRegistry.getInstance().getLauncher().isDebugMode();

    /**
     * Constructs an instance of this class.
     *
     * @param context
     *         The context.
     */
    private AppPreferences(final Context context) {
        // Every key of this class lives in the app's default preferences file. So one listener
        // registered below sees changes to any of them, including the numeric keys written by
        // setStringByKey.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Singleton pattern.
     *
     * @param context
     *         The context.
     *
     * @return The instance of this class.
     */
    public static AppPreferences getInstance(final Context context) {
        // Created on first use. Later calls ignore their context argument and return the same
        // instance.
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity after it has finished.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers a listener for the {@link SharedPreferences}.
     *
     * @param listener
     *         The listener to observe the changes to the preferences.
     */
    public void registerListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds registered listeners only weakly. The caller must keep its own
        // reference, or the listener may stop being called.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Unregisters a listener for the {@link SharedPreferences}.
     *
     * @param listener
     *         The listener to observe the changes to the preferences.
     */
    public void unregisterListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @return When the VehicleFinder was registered the last time.
     */
    public long getVehicleFinderLastRegisteredTime() {
        // 0 means no registration time has been stored yet.
        return preferences.getLong(KEY_VEHICLE_FINDER_LAST_REGISTERED_TIME, 0);
    }

    /**
     * This is the time when the VehicleFinder was registered the last time.
     *
     * @param timeInMillis
     *         The time in milliseconds to set.
     */
    public void setVehicleFinderLastRegisteredTime(long timeInMillis) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // getter called right after this therefore returns the new value; the same holds for every
        // setter in this class.
        preferences.edit().putLong(KEY_VEHICLE_FINDER_LAST_REGISTERED_TIME, timeInMillis).apply();
    }

    /**
     * @return Whether there is a picture of the car position stored.
     */
    public boolean isVehicleFinderPositionHasPicture() {
        return preferences.getBoolean(KEY_VEHICLE_FINDER_POSITION_HAS_PICTURE, false);
    }

    /**
     * Sets whether there is a picture of the car position stored.
     *
     * @param vehicleFinderPositionHasPicture
     *         Whether there is a picture of the car position stored.
     */
    public void setVehicleFinderPositionHasPicture(boolean vehicleFinderPositionHasPicture) {
        preferences.edit().putBoolean(KEY_VEHICLE_FINDER_POSITION_HAS_PICTURE,
                                      vehicleFinderPositionHasPicture).apply();
    }

    /**
     * @return The address of the last known position of the vehicle.
     */
    public String getVehicleFinderLastLocationAddress() {
        // null when no address was ever stored. The notes below default to an empty string
        // instead.
        return preferences.getString(KEY_VEHICLE_FINDER_LAST_LOCATION_ADDRESS, null);
    }

    /**
     * Sets the address of the last known vehicle position.
     *
     * @param vehicleFinderLastLocationAddress
     *         The address of the last know vehicle position.
     */
    public void setVehicleFinderLastLocationAddress(String vehicleFinderLastLocationAddress) {
        // Storing null removes the key, after which the getter returns null again.
        preferences.edit().putString(KEY_VEHICLE_FINDER_LAST_LOCATION_ADDRESS,
                                     vehicleFinderLastLocationAddress).apply();
    }

    /**
     * @return The last stored longitude of the vehicle.
     */
    public float getVehicleFinderLastLocationLongitude() {
        // 0f when nothing is stored.
        return preferences.getFloat(KEY_VEHICLE_FINDER_LAST_LOCATION_LONGITUDE, 0f);
    }

    /**
     * This sets the last known longitude of the vehicle.
     *
     * @param longitude
     *         The last known longitude of the vehicle.
     */
    public void setVehicleFinderLastLocationLongitude(float longitude) {
        preferences.edit().putFloat(KEY_VEHICLE_FINDER_LAST_LOCATION_LONGITUDE, longitude).apply();
    }

    /**
     * @return The last stored latitude of the vehicle.
     */
    public float getVehicleFinderLastLocationLatitude() {
        // Like the longitude, 0f when nothing is stored.
        return preferences.getFloat(KEY_VEHICLE_FINDER_LAST_LOCATION_LATITUDE, 0f);
    }

    /**
     * This sets the last known latitude of the vehicle.
     *
     * @param latitude
     *         The last known latitude of the vehicle.
     */
    public void setVehicleFinderLastLocationLatitude(float latitude) {
        preferences.edit().putFloat(KEY_VEHICLE_FINDER_LAST_LOCATION_LATITUDE, latitude).apply();
    }

    /**
     * @return The notes what to search for.
     */
    public String getVehicleFinderNotes() {
        // Never null for a missing key, because the default is an empty string.
        return preferences.getString(KEY_VEHICLE_FINDER_NOTES, "");
    }

    /**
     * This sets the notes what to search for.
     *
     * @param vehicleLocationNotes
     *         The notes which help the user to find the car.
     */
    public void setVehicleFinderNotes(String vehicleLocationNotes) {
        preferences.edit().putString(KEY_VEHICLE_FINDER_NOTES, vehicleLocationNotes).apply();
    }

    /**
     * @param notificationEnabled
     *         whether notification display is enabled for vehicle events.
     */
    public void setVehicleNotification(boolean notificationEnabled) {
        preferences.edit().putBoolean(KEY_VEHICLE_NOTIFICATION, notificationEnabled).apply();
    }

    /**
     * Returns whether the notifications for vehicle events are enabled.
     */
    public boolean isVehicleNotification() {
        // Both conditions are needed: the provider must have the vehicle finder enabled, and the
        // stored flag must be set. The stored flag alone is ignored while the feature is off, and
        // it defaults to false.
        return ProviderHolder.getProvider().isVehicleFinderEnabled()
               && preferences.getBoolean(KEY_VEHICLE_NOTIFICATION, false);
    }

    /**
     * @return <code>true</code> if and only if the initial setup process is finished by the user, otherwise
     * <code>false</code>.
     * @see #setInitialSetupFinished(boolean)
     */
    public boolean isInitialSetupFinished() {
        // Defaults to false, so a fresh install always goes through the initial setup.
        // GlobalFunctions.isAppUpgraded may also set it back to false.
        return preferences.getBoolean(KEY_PREF_HAS_FINISHED_INITIAL_SETUP, false);
    }

    /**
     * @param isInitialSetupFinished
     *         <code>true</code> if and only if the initial setup process is finished by the user, otherwise
     *         <code>false</code>.
     * @see #isInitialSetupFinished()
     */
    public void setInitialSetupFinished(boolean isInitialSetupFinished) {
        preferences.edit().putBoolean(KEY_PREF_HAS_FINISHED_INITIAL_SETUP, isInitialSetupFinished).apply();
    }

    /**
     * @return <code>true</code> if and only if the QuickStart guide is finished by the user. Otherwise it returns
     * <code>false</code>.
     * @see #setQuickStartGuideFinished(boolean)
     */
    public boolean isQuickStartGuideFinished() {
        // Defaults to false. GlobalFunctions.isAppUpgraded resets it together with the initial
        // setup flag.
        return preferences.getBoolean(KEY_PREF_HAS_FINISHED_QUICK_START_GUIDE, false);
    }

    /**
     * @param isQuickStartGuideFinished
     *         <code>true</code> to mark the QuickStart guide as finished. Otherwise <code>false</code>.
     * @see #isQuickStartGuideFinished()
     */
    public void setQuickStartGuideFinished(boolean isQuickStartGuideFinished) {
        preferences.edit().putBoolean(KEY_PREF_HAS_FINISHED_QUICK_START_GUIDE, isQuickStartGuideFinished).apply();
    }

    /**
     * @return <code>true</code> if and only if the in-car setup is finished by the user, otherwise
     * <code>false</code>.
     * @see #setConnectionSetupFinished(boolean)
     */
    public boolean isConnectionSetupFinished() {
        return preferences.getBoolean(KEY_PREF_HAS_FINISHED_CONNECTION_SETUP, false);
    }

    /**
     * Sets whether the in-car setup is finished by the user or not.
     *
     * @param isInCarSetupFinished
     *         Whether the in-car setup is finished by the user.
     * @see #isConnectionSetupFinished()
     */
    public void setConnectionSetupFinished(boolean isInCarSetupFinished) {
        preferences.edit().putBoolean(KEY_PREF_HAS_FINISHED_CONNECTION_SETUP, isInCarSetupFinished).apply();
    }

    /**
     * @return The &quot;New Feature Dialog Version Code&quot; of the most recently displayed &quot;New
     * Feature&quot;-Dialog.
     * @see #setNewFeatDialogVersionCode(int)
     */
    public int getNewFeatDialogVersionCode() {
        // -1 means no version code has been stored yet, as on a first start.
        // GlobalFunctions.isAppUpgraded does not treat -1 as an upgrade.
        return preferences.getInt(KEY_PREF_NEW_FEAT_DIALOG_VERSION_CODE, -1);
    }

    /**
     * @param newFeatDialogVersionCode
     *         The &quot;New Feature Dialog Version Code&quot; of the most recently displayed &quot;New
     *         Feature&quot; dialog.
     * @see #getNewFeatDialogVersionCode()
     */
    public void setNewFeatDialogVersionCode(int newFeatDialogVersionCode) {
        // GlobalFunctions.isAppUpgraded writes the current versionCode here on each launcher start
        // where the package info can be read. The value is stored whether or not a dialog was
        // shown.
        preferences.edit().putInt(KEY_PREF_NEW_FEAT_DIALOG_VERSION_CODE, newFeatDialogVersionCode).apply();
    }

    /**
     * @param permission
     *         The permission flag to check.
     *
     * @return <code>true</code> if the given permission was touched means granted or denied.
     */
    public boolean hasTouchedPermissions(int permission) {
        // Bit mask test that is true when any bit of permission is set in the stored mask.
        // Example: with stored 5 (0b101), permission 4 gives true, 2 gives false and 6 gives true.
        return (preferences.getInt(KEY_PREF_TOUCHED_PERMISSIONS, 0) & permission) > 0;
    }

    /**
     * This sets the given permission as touched.
     *
     * @param permissions
     *         The touched permissions
     */
    public void addTouchedPermissions(int permissions) {
        // Read-modify-write that ORs the new bits in, so bits are only ever added here and never
        // cleared. Example: stored 5 with permissions 2 leaves 7 stored.
        preferences.edit().putInt(KEY_PREF_TOUCHED_PERMISSIONS,
                                  preferences.getInt(KEY_PREF_TOUCHED_PERMISSIONS, 0)
                                  | permissions)
                .apply();
    }

    /**
     * @return <code>true</code> if and only if the user has selected the keyboard app as initial IME app, otherwise
     * <code>false</code>.
     * @see #setUserSelectedKeyboard(boolean)
     */
    boolean isUserSelectedKeyboard() {
        return preferences.getBoolean(KEY_PREF_USER_SELECTED_KEYBOARD, false);
    }

    /**
     * Sets whether the user selected keyboard as initial IME app.
     *
     * @param userSelectedKeyboard
     *         Whether the user selected keyboard as initial IME app.
     * @see #isUserSelectedKeyboard()
     */
    public void setUserSelectedKeyboard(boolean userSelectedKeyboard) {
        preferences.edit().putBoolean(KEY_PREF_USER_SELECTED_KEYBOARD, userSelectedKeyboard).apply();
    }

    /**
     * @return The name of the last paired BT SPP device using Wlan P2P connectivity.
     */
    public String getWlanP2pLastPairedBtSppDeviceName() {
        return preferences.getString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_NAME, null);
    }

    /**
     * Sets the name of the BT SPP device using Wlan P2P connectivity where the launcher is paired to.
     *
     * @param wlanP2pLastPairedBtSppDeviceName
     *         The name of the BT SPP device using Wlan P2P connectivity where the launcher is paired to.
     */
    public void setWlanP2pLastPairedBtSppDeviceName(String wlanP2pLastPairedBtSppDeviceName) {
        preferences.edit().putString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_NAME,
                                     wlanP2pLastPairedBtSppDeviceName).apply();
    }

    /**
     * @return The address of the last paired BT SPP device using Wlan P2P connectivity.
     */
    public String getWlanP2pLastPairedBtSppDeviceAddress() {
        return preferences.getString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_ADDRESS, null);
    }

    /**
     * Sets the address of the last paired BT SPP device using Wlan P2P connectivity.
     *
     * @param wlanP2pLastPairedBtSppDeviceAddress
     *         The address of the last paired BT SPP device using Wlan P2P connectivity.
     */
    public void setWlanP2pLastPairedBtSppDeviceAddress(String wlanP2pLastPairedBtSppDeviceAddress) {
        preferences.edit().putString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_PAIRED_BT_SPP_DEVICE_ADDRESS,
                                     wlanP2pLastPairedBtSppDeviceAddress).apply();
    }

    /**
     * @return The name of the P2P device using Wlan P2P connectivity which is currently connected to the last paired BT
     * SPP device.
     */
    public String getWlanP2pLastP2pDeviceName() {
        return preferences.getString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_NAME, null);
    }

    /**
     * Sets the name of the P2P device using Wlan P2P connectivity which is currently connected to the last paired BT
     * SPP device.
     *
     * @param wlanP2pLastP2pDeviceName
     *         The name of the P2P device using Wlan P2P connectivity which is currently connected to the last paired BT
     *         SPP device.
     */
    public void setWlanP2pLastP2pDeviceName(String wlanP2pLastP2pDeviceName) {
        preferences.edit().putString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_NAME,
                                     wlanP2pLastP2pDeviceName).apply();
    }

    /**
     * @return The address of the P2P device using Wlan P2P connectivity which is currently connected to the last paired
     * BT SPP device.
     */
    public String getWlanP2pLastP2pDeviceAddress() {
        return preferences.getString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_ADDRESS, null);
    }

    /**
     * Sets the address of the P2P device using Wlan P2P connectivity which is currently connected to the last paired BT
     * SPP device.
     *
     * @param wlanP2pLastP2pDeviceAddress
     *         The address of the P2P device using Wlan P2P connectivity which is currently connected to the last paired
     *         BT SPP device.
     */
    public void setWlanP2pLastP2pDeviceAddress(String wlanP2pLastP2pDeviceAddress) {
        preferences.edit().putString(KEY_PREF_WLAN_P2P_CONNECTIVITY_LAST_P2P_DEVICE_ADDRESS,
                                     wlanP2pLastP2pDeviceAddress).apply();
    }

    /**
     * @return <code>true</code> if and only if WLAN P2P auto start is enabled.
     */
    public boolean isWlanP2pAutoStartEnabled() {
        // Defaults to true, so auto start is on unless it has been turned off explicitly.
        return preferences.getBoolean(KEY_PREF_WLAN_P2P_CONNECTIVITY_AUTO_START_ENABLED, true);
    }

    /**
     * Sets whether WLAN P2P auto start is enabled or not.
     *
     * @param wlanP2pAutoStartEnabled
     *         Whether WLAN P2P auto start is enabled or not.
     */
    public void setWlanP2pAutoStartEnabled(boolean wlanP2pAutoStartEnabled) {
        preferences.edit().putBoolean(KEY_PREF_WLAN_P2P_CONNECTIVITY_AUTO_START_ENABLED,
                                      wlanP2pAutoStartEnabled).apply();
    }

    /**
     * @return <code>true</code> if and only if WLAN P2P auto start is stopped. Falls back to the auto start enabled
     * preference if nothing is stored.
     */
    public boolean isWlanP2pAutoStartStopped() {
        // When the stopped key was never written, the result equals isWlanP2pAutoStartEnabled().
        // On a fresh install both methods therefore return true.
        return preferences.getBoolean(KEY_WLAN_P2P_CONNECTIVITY_AUTO_START_STOPPED,
                                      isWlanP2pAutoStartEnabled());
    }

    /**
     * Once this has been called, the stored value wins and the fallback to the auto start enabled
     * preference no longer applies.
     */
    public void setWlanP2pAutoStartStopped(boolean wlanP2pAutoStartStopped) {
        preferences.edit().putBoolean(KEY_WLAN_P2P_CONNECTIVITY_AUTO_START_STOPPED,
                                      wlanP2pAutoStartStopped).apply();
    }

    /**
     * @return <code>true</code> if the WLAN P2P connectivity is possible. Otherwise <code>false</code>.
     */
    public boolean isWlanP2pConnectivityAvailable() {
        // The debug preference can only switch connectivity off, never on. The provider must
        // enable it, and the stored debug flag is read only in debug mode.
        return ProviderHolder.getProvider().isWlanP2pConnectivityEnabled()
               && (!debugMode
                   || !preferences.getBoolean(DEBUG_KEY_PREF_DISABLE_WLAN_P2P_CONNECTIVITY, false));
    }

    /**
     * @return <code>true</code> if (and only if) the WLAN P2P connectivity notification is enabled while debugging.
     */
    public boolean isDebugWlanP2pNotificationEnabled() {
        // Outside debug mode this is always false, whatever is stored. The other debug getters
        // below likewise return false or null outside debug mode.
        return debugMode && preferences.getBoolean(DEBUG_KEY_PREF_WLAN_P2P_CONNECTIVITY_NOTIFICATION, false);
    }

    /**
     * @return <code>true</code> if (and only if) the A2DP Target Switching is enabled.
     */
    public boolean isA2dpTargetSwitchingEnabled() {
        // Same shape as the WLAN P2P check: provider support is required, and the debug flag can
        // only disable it.
        return ProviderHolder.getProvider().isA2dpTargetSwitchingSupported()
               && (!debugMode
                   || !preferences.getBoolean(DEBUG_KEY_PREF_DISABLE_A2DP_TARGET_SWITCHING, false));
    }

    /**
     * @return The name of the BT SPP device which must be used even if there is another possible one while debugging.
     */
    public String getDebugWlanP2pSppDeviceName() {
        // null both outside debug mode and when no name is stored. Callers cannot tell the two
        // cases apart.
        return debugMode ? preferences.getString(DEBUG_KEY_PREF_WLAN_P2P_CONNECTIVITY_SPP_DEVICE_NAME, null) : null;
    }

    /**
     * @return The name of the BT SPP device which must be tried to auto start Wlan P2P connectivity.
     */
    public String getDebugWlanP2pAutoStartDeviceName() {
        return debugMode
               ? preferences.getString(DEBUG_KEY_PREF_WLAN_P2P_CONNECTIVITY_AUTO_START_DEVICE_NAME, null)
               : null;
    }

    /**
     * Used for debugging to deactivate the request of screen block by apps.
     */
    public boolean isDebugBlockScreenDisabled() {
        return debugMode && preferences.getBoolean(DEBUG_KEY_PREF_DISABLE_BLOCK_SCREEN, false);
    }

    /**
     * @return The flag to disable the app list update while debugging.
     */
    public boolean isDebugAppListUpdateDisabled() {
        return debugMode && preferences.getBoolean(DEBUG_KEY_PREF_DISABLE_APPLIST_UPDATE, false);
    }

    /**
     * @return The flag to crash the launcher while debugging.
     */
    boolean isDebugCrashLauncher() {
        return debugMode && preferences.getBoolean(DEBUG_KEY_PREF_CRASH_LAUNCHER, false);
    }

    /**
     * @return The news items states.
     * @see #setNewsItemStates(Set)
     */
    public Set<String> getNewsItemStates() {
        // The default set is a new object on each call, so the result is never null.
        return preferences.getStringSet(KEY_PREF_NEWS_ITEM_STATES_SET, new HashSet<String>());
    }

    /**
     * @param newsItemStates
     *         The news items states.
     * @see #getNewsItemStates()
     */
    public void setNewsItemStates(final Set<String> newsItemStates) {
        preferences.edit().putStringSet(KEY_PREF_NEWS_ITEM_STATES_SET, newsItemStates).apply();
    }

    /**
     * @return <code>true</code> if and only if the news notification is enabled for the user.
     */
    public boolean isNewsNotificationEnabled() {
        // Defaults to true, so news notifications stay on until the user turns them off.
        return preferences.getBoolean(KEY_PREF_NEWS_NOTIFICATION_ENABLED, true);
    }

    /**
     * Sets whether the news notification is enabled or not.
     *
     * @param newsNotificationEnabled
     *         Whether the news notification is enabled or not.
     */
    public void setNewsNotificationEnabled(final boolean newsNotificationEnabled) {
        preferences.edit().putBoolean(KEY_PREF_NEWS_NOTIFICATION_ENABLED, newsNotificationEnabled).apply();
    }

    /**
     * @return Timestamp of the last time the unsupported cloud dialog was shown.
     */
    public long getUnsupportedCloudDialogLastShownTimestamp() {
        // 0 means no timestamp has been stored, i.e. the dialog was not shown yet.
        return preferences.getLong(KEY_PREF_UNSUPPORTED_CLOUD_DIALOG_LAST_SHOWN_TIMESTAMP, 0);
    }

    /**
     * This sets the timestamp to detect when the unsupported cloud dialog was shown the last time.
     *
     * @param timeInMillis
     *         The timestamp to set.
     */
    public void setUnsupportedCloudDialogLastShownTimestamp(long timeInMillis) {
        preferences.edit().putLong(KEY_PREF_UNSUPPORTED_CLOUD_DIALOG_LAST_SHOWN_TIMESTAMP, timeInMillis).apply();
    }

    /**
     * @return The timestamp of the last app list update.
     */
    public long getLastAppListUpdateTimestamp() {
        // 0 means no app list update has been recorded.
        return preferences.getLong(KEY_PREF_LAST_APPLIST_UPDATE_TIMESTAMP, 0);
    }

    /**
     * This sets the timestamp of the last app list update.
     *
     * @param timeInMillis
     *         The timestamp to set.
     */
    public void setLastAppListUpdateTimestamp(final long timeInMillis) {
        preferences.edit().putLong(KEY_PREF_LAST_APPLIST_UPDATE_TIMESTAMP, timeInMillis).apply();
    }

    /**
     * @return {@code true} if and only if the first application list update of myspin was performed. Otherwise
     * {@code false}.
     */
    public boolean isFirstAppListUpdatePerformed() {
        return preferences.getBoolean(KEY_PREF_FIRST_APPLIST_UPDATE_PERFORMED, false);
    }

    /**
     * Sets the first application list update of myspin to performed.
     */
    public void setFirstAppListUpdatePerformed() {
        // This class offers no way to set the flag back to false; it only ever goes from false to
        // true.
        preferences.edit().putBoolean(KEY_PREF_FIRST_APPLIST_UPDATE_PERFORMED, true).apply();
    }

    /**
     * Returns a string value with the provided key in the application preferences.
     *
     * @param id
     *         The key to identify the value preference.
     *
     * @return The string value, or an empty string if none is stored.
     */
    public String getStringByKey(long id) {
        // The key is the decimal form of id, so 42 gives "42". None of the named keys in this
        // class is purely numeric, so these keys cannot collide with them.
        return preferences.getString(String.valueOf(id), "");
    }

    /**
     * Stores a string value with the key being a long.
     *
     * @param id
     *         The key to identify the value preference.
     * @param value
     *         The string value to be stored as a preference
     */
    public void setStringByKey(long id, String value) {
        // Uses the same decimal key as getStringByKey. A null value removes the key, after which
        // the getter returns "".
        preferences.edit().putString(String.valueOf(id), value).apply();
    }
}
