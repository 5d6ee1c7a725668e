package com.bosch.myspin.launcherlib.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.serversdk.BundleListener;

import java.util.HashSet;
import java.util.Set;

/**
 * This purpose of this class is to store MySpinLauncher preferences, which are stored
 * in {@link android.content.SharedPreferences}. These can be e.g. preferences selected by the user or obtained
 * from the connected IVI.
 */
public class LauncherPreferences implements BundleListener {

    /**
     * Singleton instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static LauncherPreferences instance;

    /**
     * Application context for accessing the resources.
     */
    private Context context;

    /**
     * A {@link SharedPreferences} instance to restore and store data.
     */
    private SharedPreferences preferences;

    /**
     * Constructor for a new LauncherPreferences object.
     * @param context Application context for accessing resources
     */
    private LauncherPreferences(final Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("com.bosch.myspin.launcherlib.LAUNCHER_LIB_SHARED_PREFERENCE",
            Context.MODE_PRIVATE);
    }

    /**
     * Create a singleton instance of this {@link LauncherPreferences}, if not yet existing,
     * and return it for further usage.
     * @param context Application context for accessing resources
     * @return The singleton instance of {@link LauncherPreferences}
     */
    public static LauncherPreferences getInstance(final Context context) {
        // The first call creates the instance, and a context passed on later calls is ignored.
        if (instance == null) {
            instance = new LauncherPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the stored UDP listener port. If missing,
     * a default value from the resources is taken.
     * @return the current port to open for UDP
     */
    int getUdpListenerPort() {
        // The port is stored as a string, and parseInt throws NumberFormatException if the stored
        // value or the resource default is not a number.
        return Integer.parseInt(
                preferences.getString(
                        "com.bosch.myspin.DEBUG_PREF_UDP_LISTENER_PORT",
                        context.getResources().getString(R.string.defaultUdpListenerPort)));
    }

    /**
     * Set the UDP listener port
     * @param port Integer value of port number
     */
    public void setUdpListenerPort(final int port) {
        // Written as a string so that it matches the string default read in getUdpListenerPort.
        preferences.edit()
                .putString("com.bosch.myspin.DEBUG_PREF_UDP_LISTENER_PORT", Integer.toString(port))
                .apply();
    }


    /**
     * This method allows to get the String-{@link Set} of the preferred keyboards for
     * usage in MySpinServer.
     * @return the set of preferred keyboards, empty if none is stored
     */
    Set<String> getPreferredKeyboards() {
        // A new empty set is the default each time the key is missing. Under the SharedPreferences
        // contract, a returned stored set must not be modified.
        return preferences.getStringSet(
            "com.bosch.myspin.PREF_PREFERRED_KEYBOARDS", new HashSet<String>());
    }

    /**
     * Set the currently preferred keyboards in {@link SharedPreferences}
     * @param packageNames Set of Strings, where each String marks a package name of the preferred keyboards
     */
    public void setPreferredKeyboards(final Set<String> packageNames) {
        // Passing null removes the key, so the getter falls back to an empty set.
        preferences.edit()
            .putStringSet("com.bosch.myspin.PREF_PREFERRED_KEYBOARDS", packageNames).apply();
    }

    /**
     * Get the previously stored preferred region, if present
     * @return The stored preferred region or null, if not present
     */
    String getPreferredRegion() {
        return preferences.getString("com.bosch.myspin.PREF_PREFERRED_REGION", null);
    }

    /**
     * Set the preferred region in MySpinLauncher.
     * The region will be stored to {@link SharedPreferences}
     * @param region String representing the region
     */
    public void setPreferredRegion(final String region) {
        // Passing null removes the stored region, so getPreferredRegion returns null again.
        preferences.edit().putString("com.bosch.myspin.PREF_PREFERRED_REGION", region).apply();
    }

    /**
     * This method returns the activated state of Cloud News.
     * @return the stored cloud news state; false per default, if not present
     */
    public boolean isCloudNewsEnabled() {
        return preferences
                .getBoolean("com.bosch.myspin.PREF_CLOUD_NEWS_ENABLED", false);
    }

    /**
     * Set a new value for the cloud news activated state. This can be either true or false
     * @param enable true if cloud news shall be enabled, false otherwise
     */
    public void setCloudNewsEnabled(final boolean enable) {
        preferences.edit()
                .putBoolean("com.bosch.myspin.PREF_CLOUD_NEWS_ENABLED", enable).apply();
    }

    /**
     * This method returns the activated state of anonymous cloud Analytics.
     * @return the stored cloud Analytics state; false per default, if not present
     */
    public boolean isCloudAnalyticsEnabled() {
        return preferences
                .getBoolean("com.bosch.myspin.PREF_CLOUD_ANALYTICS_ENABLED", false);
    }

    /**
     * Set a new value for the anonymous cloud Analytics activated state. This can be either true or false
     * @param enable true if cloud Analytics shall be enabled, false otherwise
     */
    public void setCloudAnalyticsEnabled(final boolean enable) {
        preferences.edit()
                .putBoolean("com.bosch.myspin.PREF_CLOUD_ANALYTICS_ENABLED", enable).apply();
    }

    /**
     * This method returns the activated state of Cloud Whitelist.
     * @return the stored cloud Whitelist state; false per default, if not present
     */
    public boolean isCloudWhitelistEnabled() {
        return preferences.getBoolean("com.bosch.myspin.PREF_CLOUD_WHITELIST_ENABLED", false);
    }

    /**
     * Set new value for activated state of Cloud WhiteList. This can be either true or false.
     * @param enable true if cloud WhiteList shall be enabled, false otherwise
     */
    public void setCloudWhitelistEnabled(final boolean enable) {
        preferences.edit().putBoolean("com.bosch.myspin.PREF_CLOUD_WHITELIST_ENABLED", enable).apply();
    }

    /**
     * Returns the stored favorite navigation app package name or null if none is stored.
     * @return the favorite navigation app package name or null
     */
    String getFavoriteNavigationPackage() {
        return preferences.getString("com.bosch.myspin.PREF_FAVORITE_NAVIGATION_PACKAGE", null);
    }

    /**
     * Sets the favorite navigation app, null removes the stored value.
     * @param packageName navigation app package name or null
     */
    public void setFavoriteNavigationPackage(final String packageName) {
        // Null removes the key, so the getter returns its null default instead of a stored value.
        if (packageName == null) {
            preferences.edit().remove("com.bosch.myspin.PREF_FAVORITE_NAVIGATION_PACKAGE").apply();
        } else {
            preferences.edit().putString("com.bosch.myspin.PREF_FAVORITE_NAVIGATION_PACKAGE", packageName).apply();
        }
    }

    /**
     * Returns the package name of the app that shall be started automatically.
     * @return the package name of the app that shall be started automatically
     */
    String getAutoStartAppPackageName() {
        return preferences.getString("com.bosch.myspin.PREF_AUTO_START_APP_PACKAGE_NAME", null);
    }

    /**
     * Sets the package name of the app that shall be started automatically.
     * @param packageName the package name of the app that shall be started automatically
     */
    public void setAutoStartAppPackageName(final String packageName) {
        // Null removes the key, so no app is auto-started until a package is stored again.
        if (packageName == null) {
            preferences.edit().remove("com.bosch.myspin.PREF_AUTO_START_APP_PACKAGE_NAME").apply();
        } else {
            preferences.edit().putString("com.bosch.myspin.PREF_AUTO_START_APP_PACKAGE_NAME", packageName).apply();
        }
    }

    /**
     * Get the stored IVI protocol version.
     * @return the stored IVI protocol version or an empty string.
     */
    public String getIviProtocolVersion() {
        return preferences.getString("com.bosch.myspin.PREF_IVI_PROTOCOL_VERSION", "");
    }

    /**
     * Get the stored IVI mainmicro version.
     * @return the stored IVI mainmicro version or an empty string.
     */
    public String getIviMainmicroVersion() {
        return preferences.getString("com.bosch.myspin.PREF_IVI_MAINMICRO_VERSION", "");
    }

    /**
     * Get the stored IVI submicro version.
     * @return the stored IVI submicro version or an empty string.
     */
    public String getIviSubmicroVersion() {
        return preferences.getString("com.bosch.myspin.PREF_IVI_SUBMICRO_VERSION", "");
    }

    /**
     * Get the stored IVI cansignal version.
     * @return the stored IVI cansignal version or an empty string.
     */
    public String getIviCansignalVersion() {
        return preferences.getString("com.bosch.myspin.PREF_IVI_CANSIGNAL_VERSION", "");
    }

    /**
     * Get the stored IVI infotainment name.
     * @return the stored IVI infotainment name or an empty string.
     */
    public String getIviInfotainmentName() {
        return preferences.getString("com.bosch.myspin.PREF_IVI_INFOTAINMENT_NAME", "");
    }

    /**
     * Stores the IVI version values contained in the received bundle.
     * @param data The bundle with the IVI version info
     */
    @Override
    public void onBundleReceived(final Bundle data) {
        // All old values are cleared first, so a key missing from this bundle does not keep a
        // value from an earlier IVI. The clear commits synchronously, before the new values are
        // applied.
        clearIviVersions();

        final SharedPreferences.Editor editor = preferences.edit();

        // extract ivi versions
        for (final String key :  data.keySet()) {
            final String value = data.getString(key);
            // Empty or missing values are skipped, so their preferences stay removed and the
            // getters return "".
            if (value == null || value.isEmpty()) {
                continue;
            }
            switch (key) {
                case "com.bosch.myspin.EXTRA_IVI_PROTOCOL_VERSION":
                    editor.putString("com.bosch.myspin.PREF_IVI_PROTOCOL_VERSION", value);
                    break;
                case "com.bosch.myspin.EXTRA_IVI_MAINMICRO_VERSION":
                    editor.putString("com.bosch.myspin.PREF_IVI_MAINMICRO_VERSION", value);
                    break;
                case "com.bosch.myspin.EXTRA_IVI_SUBMICRO_VERSION":
                    editor.putString("com.bosch.myspin.PREF_IVI_SUBMICRO_VERSION", value);
                    break;
                case "com.bosch.myspin.EXTRA_IVI_CANSIGNAL_VERSION":
                    editor.putString("com.bosch.myspin.PREF_IVI_CANSIGNAL_VERSION", value);
                    break;
                case "com.bosch.myspin.EXTRA_IVI_INFOTAINMENT_NAME":
                    editor.putString("com.bosch.myspin.PREF_IVI_INFOTAINMENT_NAME", value);
                    break;
                case "com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_E":
                    editor.putString("com.bosch.myspin.PREF_IVI_FIRMWARE_VERSION_E", value);
                    break;
                case "com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_F":
                    editor.putString("com.bosch.myspin.PREF_IVI_FIRMWARE_VERSION_F", value);
                    break;
                // Unknown keys are ignored and leave no trace in the preferences.
                default: {
                    break;
                }
            }
        }
        // One apply writes all extracted values together, asynchronously.
        editor.apply();
    }

    /**
     * This method removes the stored IVI version values
     * from the {@link SharedPreferences}.
     */
    @SuppressLint("ApplySharedPref")
    void clearIviVersions() {
        // All seven IVI keys, including both firmware versions, are removed in one edit.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("com.bosch.myspin.PREF_IVI_PROTOCOL_VERSION");
        editor.remove("com.bosch.myspin.PREF_IVI_MAINMICRO_VERSION");
        editor.remove("com.bosch.myspin.PREF_IVI_SUBMICRO_VERSION");
        editor.remove("com.bosch.myspin.PREF_IVI_CANSIGNAL_VERSION");
        editor.remove("com.bosch.myspin.PREF_IVI_INFOTAINMENT_NAME");
        editor.remove("com.bosch.myspin.PREF_IVI_FIRMWARE_VERSION_E");
        editor.remove("com.bosch.myspin.PREF_IVI_FIRMWARE_VERSION_F");
        // commit is used instead of apply, so the removal is written before onBundleReceived
        // starts its new edit.
        editor.commit();
    }
}
