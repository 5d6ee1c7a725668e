package com.bosch.myspin.launcherlib;

import android.app.Activity;
import android.content.Intent;

import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.UnsupportedRegionException;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;

import java.util.List;

/**
 * Access to the Launcher.
 *
 */
public interface LauncherController {

    /**
     * Tells the Launcher about the Activity to be used.
     * @param activity the currently active activity
     */
    void attach(Activity activity);

    /**
     * @param listener callback that receives the result of the request
     * @param regionCodes the initial list of regions
     */
    void requestAccess(Activity activity, ErrorListener listener, long[] regionCodes);

    /**
     * Launch an app based on an Intent.
     *
     * @param activity     the currently active activity
     * @param componentIntent the Intent to be launched
     */
    void launchWithIntent(Activity activity, Intent componentIntent);

    /**
     * Adds a listener that is notified about connection state changes.
     *
     * @param listener listener that is added
     */
    void addConnectionListener(ConnectionStateListener listener);

    /**
     * Removes a listener that was added to be notified about connection state changes.
     *
     * @param listener listener that is removed
     */
    void removeConnectionListener(ConnectionStateListener listener);

    /**
     * Method sets the callback which will be triggered for launch requests
     *
     * @param callback callback that will be saved
     */
    void setLaunchCallback(LaunchCallback callback);

    /**
     * @return the current {@link Region}
     */
    Region getRegion();

    /**
     * Launch an app
     *
     * @param app     the app that shall be launched
     */
    void launchApp(LauncherApp app) throws IllegalArgumentException;

    /**
     * Sets the screen the head unit shows while the phone is in use.
     *
     * @param blockScreen the configuration built by {@link BlockScreenBuilder}
     */
    void setBlockScreen(Launchable blockScreen);

    /**
     * Enables the detection of head units.
     *
     * @param activity the currently active activity
     */
    void enableDetection(Activity activity);

    /**
     * Tells the Launcher that a previously attach-ed Activity has been destroyed.
     *
     * @param activity the activity previously attach-ed
     */
    void detach(Activity activity);

    /**
     * @param activity the currently active activity
     */
    void pause(Activity activity);

    /**
     * @param activity the currently active activity
     */
    void resume(Activity activity);

    /**
     * Method to stop the connection.
     *
     * @param activity the currently active activity
     */
    void stop(Activity activity);

    /**
     * Method to start the connection.
     *
     * @param activity the currently active activity
     */
    void start(Activity activity);

    /**
     * @param activity the currently active activity
     */
    void destroy(Activity activity);

    /**
     * @return {@code true} if the launcher is ready to be used
     */
    boolean isReady();

    /**
     * @return {@code true} if the launcher may run: its usage has not expired and no other mySPIN
     *         service package takes the connection
     */
    boolean isEnabled();

    /**
     * @return true when connected, false when no connection available
     */
    boolean isConnected();

    /**
     * Declares UnsupportedRegionException and IoException, so callers changing the region must
     * handle both.
     */
    void setRegion(Region region) throws UnsupportedRegionException, IoException;

    /**
     * Entry point for the keyboards, the favourite navigation app and the auto-start app.
     */
    RegionManager getAppSettings();

    /**
     * @return {@code true} if the app may ask the user for runtime permissions
     */
    boolean isPermissionRequestEnabled();

    /**
     * @return {@code true} if the launcher runs in debug mode
     */
    boolean isDebugMode();

    /**
     * Retrieves the list of possible {@link Region Regions}.
     *
     * @return the List of possible {@link Region Regions}.
     */
    List<Region> getRegions();

    /**
     * All of these getters report values of the AvailabilityState enum declared below.
     */
    AvailabilityState getDesiredType();

    AvailabilityState getCurrentType();

    AvailabilityState getLastType();

    AvailabilityState getRequestedType();

    AvailabilityState getDefaultType();

    AvailabilityState getRegionType();

    AvailabilityState getAltType();

    AvailabilityState getPreviousType();

    AvailabilityState getPrimaryType();

    /**
     * Get the ConnectionState
     *
     * @return The {@link ConnectionState} of the Launcher
     */
    ConnectionState getConnectionState();

    /**
     * Get the {@link LauncherInfo LauncherInfo}
     *
     * @return The {@link LauncherInfo Launcher Info}
     */
    LauncherInfo getProductInfo();

    /**
     * Declares WrappedKeyboardException, so getting the app manager can fail and callers must
     * handle that.
     */
    AppManager getAppManager() throws WrappedKeyboardException;

    /**
     * Callbacks for the result of {@link #requestAccess(Activity, ErrorListener, long[])}
     */
    interface ErrorListener {

        /**
         * Delivered through onStatus, separately from the boolean result and from errors.
         */
        enum StatusCode {
            CLOUD_SERVICE_COMPATIBILITY,
            USAGE_EXPIRED
        }

        /**
         * @param result info whether {@link #requestAccess(Activity, ErrorListener, long[])} was successful or not
         */
        void onResult(boolean result);

        /**
         * @param error the error that occurred
         */
        void onError(Throwable error);
        /**
         * Besides onResult and onError, a request can also report a status code or a free-text
         * message through these two callbacks.
         */
        void onStatus(StatusCode status);
        void onMessage(String message);
    }

    /**
     * Callback interface to handle launch requests
     */
    interface LaunchCallback {

        /**
         * @param callback {Intent} to open
         * @return {@code true} if the Intent is handled by this callback
         */
        boolean handles(Intent callback);

        /**
         * Called when a launch failed.
         *
         * @param launchFailure error result indicating the reason for the launch failure.
         */
        void onFailure(LaunchFailure launchFailure);
    }

    /**
     * Besides ENABLED, three values give separate reasons for unavailability: user choice, the
     * current region, or general.
     */
    enum AvailabilityState {
        ENABLED,
        USER_DISABLED,
        UNAVAILABLE_IN_CURRENT_REGION,
        UNAVAILABLE
    }

    /**
     * Reasons why the requested launch failed
     */
    enum LaunchFailure {
        /**
         * These are the values passed to LaunchCallback.onFailure.
         */
        NOT_CONNECTED,
        BLOCKED_TO_AVOID_MALOPERATION,
        APP_NOT_INSTALLED,
        REJECTED_BY_USER
    }
}
