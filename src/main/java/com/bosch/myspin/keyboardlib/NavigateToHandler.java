/*
 * Routes an app's navigate-to request to one of three places: the embedded navigation reached
 * through the screen info, a whitelisted navigation app started by intent, or, when neither is
 * usable, the launcher started with an error extra. Requests arrive either through the INavigation
 * binder stub or through the Bundle-based handle methods. Both paths end in the synchronized
 * initiate methods, which reject the request when the service is disabled or the input fails
 * validation. Otherwise they give startNavigation a callback that knows how to deliver that kind
 * of destination. The whitelist and settings are read again on every request, and embedded
 * navigation is gated by the externally set disable flag and the screen readiness.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;

import com.bosch.myspin.serverimpl.service.ServiceAccess;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;

import java.util.List;

/**
 * Handles navigate-to requests from apps, either via embedded navigation or
 * via a navigation app.
 */
public class NavigateToHandler {
    private static final DeepHmiLog.LogCategory logCategory =
            DeepHmiLog.LogCategory.NavigateTo;

    private final ServiceAccess serviceHost;
    /**
     * The same validator both checks placemark bundles and normalizes them before they are
     * forwarded, and it also checks locations.
     */
    private final NavigationDestinationValidator placemarkValidator = new NavigationDestinationValidator();
    /**
     * When true, isEmbeddedNavToAvailable reports false whatever the screen state, so requests
     * fall through to a navigation app or the launcher error.
     */
    private boolean embeddedNavDisabled;

    /**
     * Each stub method delegates to a synchronized private method, so binder calls are serialized
     * with the Bundle entry points on this object's lock. getVersion returns the navigate-to state
     * (0, -1 or -2) from getNavigateToState, not a fixed version number.
     */
    private final INavigation.Stub navigateToCallback = new INavigation.Stub() {
        @Override
        public int getVersion() {
            return getNavigateToState();
        }

        @Override
        public boolean navigateToLocation(final android.location.Location arg,
                                          final String description) {
            return initiateNavigationByLocation(arg, description);
        }

        @Override
        public boolean navigateToPlacemark(final android.os.Bundle address) {
            return initiateNavigationByAddress(address);
        }
    };

    /**
     * Constructor for injection of the required service.
     * @param serviceHost the host
     */
    public NavigateToHandler(final ServiceAccess serviceHost) {
        this.serviceHost = serviceHost;
    }

    /**
     * Gets the navigate to stub. The service can use this callback to
     * receive messages from the apps.
     *
     * @return the navigate to callback
     */
    public INavigation.Stub getNavigateToCallback() {
        return navigateToCallback;
    }

    /**
     * Detect if any whitelisted app can handle navigation.
     *
     * @param favoriteApp the favorite app. If the installed navigation apps do not
     *                    contain this app, the first hit is used.
     * @return the detected intent (null if none was found), and a boolean
     * value which indicates if the favorite was found.
     */
    private NavigationAppResult findNavigationAppIntent(final String favoriteApp) {
        DeepHmiLog.logDebug(logCategory,
                "NavigateToHandler/findNavigationAppIntent(" + favoriteApp + ")");

        // The result starts with a null intent and favoriteFound false, and it is returned that
        // way when the whitelist is null or holds no usable navigation app.
        final NavigationAppResult result = new NavigationAppResult();

        final List<PackageInfo> whitelistedPackages = serviceHost.getWhitelistedPackages();
        if (whitelistedPackages != null) {
            for (final PackageInfo whitelistedPackage : whitelistedPackages) {

                if (whitelistedPackage.isNavigationApp()) {
                    final Intent candidate;

                    // A regular app gets an intent built from its own identifier with no
                    // containee. A virtual app is hosted by the package that the settings intent
                    // resolves to, with its identifier passed as the containee URL; that host can
                    // be null when settings or resolution yields nothing.
                    if (!whitelistedPackage.isVirtualApp()) {
                        candidate = serviceHost.getWhitelist().createNavigationIntent(
                                whitelistedPackage.getAppIdentifier(), null);
                    } else {
                        final String containerHost = getNavigationAppPackage();
                        final String containeeUrl = whitelistedPackage.getAppIdentifier();
                        candidate =
                                serviceHost.getWhitelist().createNavigationIntent(containerHost, containeeUrl);
                    }

                    // Packages for which no intent could be built are skipped entirely, even when
                    // they are the favorite.
                    if (candidate != null) {

                        // The first usable candidate is kept as the fallback, and later candidates
                        // replace it only when they match the favorite.
                        if (result.intent == null) {
                            result.intent = candidate;
                        }

                        // Example: whitelist [A, B, C] with favorite B: the intent becomes A, then
                        // B matches, so B is returned with favoriteFound true and C is never
                        // examined. With a null favorite nothing matches, and the first hit is
                        // returned.
                        if (whitelistedPackage.getAppIdentifier().equals(favoriteApp)) {
                            DeepHmiLog.logDebug(logCategory,
                                    "NavigateToHandler/findNavigationApp->found favorite: "
                                            + whitelistedPackage.getAppIdentifier());
                            result.intent = candidate;
                            result.favoriteFound = true;
                            return result;
                        }
                    }
                }
            }
        }
        if (result.intent == null) {
            DeepHmiLog.logDebug(logCategory,
                    "NavigateToHandler/findNavigationAp: nothing found!");
        } else {
            DeepHmiLog.logDebug(logCategory,
                    "NavigateToHandler/findNavigationApp" + "->get first hit");
        }
        return result;
    }

    /**
     * This will check if we can use embedded navigation.
     *
     * @return true if embedded navigation is not disabled and supported by the device
     */
    private boolean isEmbeddedNavToAvailable() {
        DeepHmiLog.logDebug(logCategory,
                "NavigateToHandler/isEmbeddedNavToAvailable");
        // Embedded navigation needs both conditions: the flag is not set and the screen info
        // reports ready.
        return !embeddedNavDisabled
                && serviceHost.getScreenInfo().isReady();
    }

    /**
     * Forcefully disable the embedded navigation on this side.
     *
     * @param disabled true to disable the embedded navigation for all available
     *                 messages from the app(s).
     */
    public void setEmbeddedNavDisabled(final boolean disabled) {
        this.embeddedNavDisabled = disabled;
    }

    /**
     * @return the package string for the navigation app. null if not found!
     */
    private String getNavigationAppPackage() {
        // Settings may be null. The settings intent is resolved through the package manager, and
        // the package of the resolved activity is returned; any missing step yields null.
        if (serviceHost.getSettings() != null) {
            final Intent navIntent = serviceHost.getSettings().getIntent();
            if (navIntent != null) {
                final ResolveInfo navResolveInfo = serviceHost.getContext().getPackageManager()
                        .resolveActivity(navIntent, 0);
                if (navResolveInfo != null) {
                    return navResolveInfo.activityInfo.packageName;
                }
            }
        }

        return null;
    }

    private void startNavigationWithLocation(final Intent originalIntent,
                                             final Location destinationLocation,
                                             final String destinationDescription) {
        // The Intent copy constructor is used, so the candidate intent from
        // findNavigationAppIntent is not changed. The extras are added to the copy before it is
        // started from the service context.
        final Intent startNavIntent = new Intent(originalIntent);
        startNavIntent.putExtra(
                "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_LOCATION", destinationLocation);
        startNavIntent.putExtra(
                "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION",
                destinationDescription);
        serviceHost.getContext().startActivity(startNavIntent);
    }

    private void startNavigationWithBundle(final Intent originalIntent,
                                           final Bundle intentExtra,
                                           final String destinationDescription) {
        final Intent startNavIntent = new Intent(originalIntent);
        // putExtras copies every key of the placemark bundle onto the intent. The description is
        // then put under the same key it was read from.
        startNavIntent.putExtras(intentExtra);
        startNavIntent.putExtra(
                "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION",
                destinationDescription);
        serviceHost.getContext().startActivity(startNavIntent);
    }

    /**
     * Start the navigation, either embedded or with a navigation app.
     *
     * If no navigation is available, the launcher is started with an error extra.
     *
     * @param callback the navigation callback
     * @return true if the navigation could be started.
     */
    private boolean startNavigation(final NavigateToCallback callback) {
        // The favorite is null when there are no settings, and then no app can match it in
        // findNavigationAppIntent.
        String favoriteApp = null;
        if (serviceHost.getSettings() != null) {
            favoriteApp = serviceHost.getSettings().getFavoriteNavigation();
        }

        final NavigationAppResult navigationApp = findNavigationAppIntent(favoriteApp);
        // This value selects embedded navigation explicitly instead of naming an app.
        final boolean wantsEmbeddedNav =
                "#EMBEDDED_NAVIGATION".equals(favoriteApp);

        final boolean canStartNavigation;
        // Embedded navigation wins when it is available and either was chosen explicitly or the
        // favorite app was not found. Example: favorite X is not installed, app A exists and
        // embedded is available, so embedded is used. If the favorite A is found, A is used. If
        // embedded is unavailable, any app intent found is used.
        if (isEmbeddedNavToAvailable() && (wantsEmbeddedNav || !navigationApp.favoriteFound)) {
            callback.onEmbeddedNavigate();
            canStartNavigation = true;
        } else if (navigationApp.intent != null) {
            callback.onAppNavigate(navigationApp.intent);
            canStartNavigation = true;
        } else {

            // This fallback reuses the settings intent, sets the flag that Android requires when
            // an activity is started from a non-Activity context, and adds the error extra. The
            // method still returns false even when the launcher is started.
            if (serviceHost.getSettings() != null) {
                final Intent launcherIntent = serviceHost.getSettings().getIntent();
                if (launcherIntent != null) {
                    launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launcherIntent.putExtra(
                            "com.bosch.myspin.EXTRA_LAUNCHER_HANDLE_ERROR",
                            -1);
                    serviceHost.getContext().startActivity(launcherIntent);
                }
            }
            canStartNavigation = false;
        }
        return canStartNavigation;
    }

    /**
     * Get the navigate-to state.
     *
     * @return 0 if navigation is available, -1 if no navigation handler was found,
     * -2 if the service is not enabled
     */
    private synchronized int getNavigateToState() {
        DeepHmiLog.logDebug(logCategory,
                "NavigateToHandler/getNavigateToState");
        final int navigateToState;
        // The state reflects any navigation app at all, since the favorite is passed as null, or
        // embedded availability. Example: enabled, no app and embedded disabled gives -1; a
        // disabled service gives -2 without scanning.
        if (serviceHost.isEnabled()) {
            final NavigationAppResult appResult = findNavigationAppIntent(null);
            if (appResult.intent == null && !isEmbeddedNavToAvailable()) {
                navigateToState = -1;
            } else {
                navigateToState = 0;
            }
        } else {
            navigateToState = -2;
        }
        return navigateToState;
    }

    /**
     * Try to initiate navigation by location.
     *
     * @param location location object
     * @param description description of the location
     * @return true if request was handled successfully
     */
    private synchronized boolean initiateNavigationByLocation(final Location location,
                                                              final String description) {
        DeepHmiLog.logDebug(logCategory,
                "NavigateToHandler/initiateNavigationByLocation");
        // The method stays false unless the service is enabled, the location validates, and
        // startNavigation finds a target.
        boolean wasHandled = false;

        if (!serviceHost.isEnabled()) {
            DeepHmiLog.logError(logCategory, "NavigateToHandler/initiateNavigationByLocation "
                    + "cannot process the request, reason: not connected to mySPIN Device");
        } else if (!placemarkValidator.validateLocation(location)) {
            DeepHmiLog.logError(logCategory, "NavigateToHandler/initiateNavigationByLocation "
                    + "cannot process the request, reason: provided location is invalid.");
        } else {

            wasHandled = startNavigation(new NavigateToCallback() {
                @Override
                public void onEmbeddedNavigate() {
                    DeepHmiLog.logDebug(logCategory,
                            "NavigateToHandler/initiate embedded navigate to");
                    // Embedded navigation receives only latitude, longitude and the description,
                    // not the whole Location.
                    serviceHost.getScreenInfo().sendLocation(
                            location.getLatitude(), location.getLongitude(), description);
                }

                @Override
                public void onAppNavigate(final Intent intent) {
                    DeepHmiLog.logDebug(logCategory,
                            "NavigateToHandler/initiate app navigate to");
                    startNavigationWithLocation(intent, location, description);
                }
            });
        }
        return wasHandled;
    }

    /**
     * Try to initiate navigation from a given bundle.
     *
     * @param bundle exact address
     * @return whether the navigation was started or not
     */
    private synchronized boolean initiateNavigationByAddress(final Bundle bundle) {
        DeepHmiLog.logDebug(logCategory,
                "NavigateToHandler/initiateNavigationByAddress");

        boolean wasHandled = false;

        if (!serviceHost.isEnabled()) {
            DeepHmiLog.logError(logCategory, "NavigateToHandler/initiateNavigationByAddress "
                    + "cannot process the request, reason: not connected to mySPIN Device");
        } else if (!placemarkValidator.validatePlacemark(bundle)) {
            DeepHmiLog.logError(logCategory, "NavigateToHandler/initiateNavigationByAddress "
                    + "cannot process the request, reason: provided placemark is invalid.");
        } else {
            // Normalization is called for its effect on the bundle after validation and before
            // either callback reads the bundle, so both delivery paths see the same values.
            placemarkValidator.normalizePlacemark(bundle);

            wasHandled = startNavigation(new NavigateToCallback() {
                // The description is read once, when the callback is created and before
                // startNavigation runs, and it is shared by both paths.
                final String description =
                        bundle.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION");

                @Override
                public void onEmbeddedNavigate() {
                    DeepHmiLog.logDebug(logCategory,
                            "NavigateToHandler/initiate embedded navigate to");

                    // The embedded path copies the address fields one by one; a key missing from
                    // the bundle gives null for that field.
                    final NavigationDestination destination = new NavigationDestination();
                    destination.setCountry(
                            bundle.getString(
                                    "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY"));
                    destination.setRegion(
                            bundle.getString(
                                    "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION"));
                    destination.setCity(bundle.getString(
                            "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY"));
                    destination.setPostcode(bundle.getString(
                            "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE"));
                    destination.setStreet(bundle.getString(
                            "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET"));
                    destination.setCrossStreet(bundle.getString(
                            "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CROSSSTREET"));
                    destination.setHouseNumber(bundle.getString(
                            "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_HOUSENO"));

                    serviceHost.getScreenInfo().sendRequest(destination, description);
                }

                @Override
                public void onAppNavigate(final Intent intent) {
                    DeepHmiLog.logDebug(logCategory,
                            "NavigateToHandler/initiate app navigate to");
                    // The app path forwards the whole bundle as extras instead of the separate
                    // fields.
                    startNavigationWithBundle(intent, bundle, description);
                }
            });
        }
        return wasHandled;
    }

    /**
     * @return a bundle with the navigation state.
     */
    public synchronized Bundle getStateBundle() {
        // Calling the synchronized getNavigateToState while this method holds the lock is allowed,
        // because Java monitors are reentrant.
        final int navToState = getNavigateToState();
        final Bundle bundle = new Bundle();
        bundle.putInt("KEY_NAV_TO_STATE", navToState);
        return bundle;
    }

    /**
     * @param inputBundle the input bundle
     * @return a bundle with the navigation result.
     */
    public synchronized Bundle handleAddressNavigation(final Bundle inputBundle) {
        // A missing KEY_DEST_ADDRESS yields a null bundle, which then goes to validatePlacemark.
        final boolean navToResult = initiateNavigationByAddress(
                inputBundle.getBundle("KEY_DEST_ADDRESS"));
        final Bundle returnBundle = new Bundle();
        returnBundle.putBoolean("KEY_NAV_TO_RESULT", navToResult);
        return returnBundle;
    }

    /**
     * @param inputBundle the input bundle
     * @return a bundle with the navigation result.
     */
    public synchronized Bundle handleLocationNavigation(final Bundle inputBundle) {
        // A missing location arrives as null and is left to validateLocation; a missing
        // description falls back to an empty string.
        final boolean navToResult = initiateNavigationByLocation(
                (Location) inputBundle.getParcelable("KEY_DEST_LOCATION"),
                inputBundle.getString("KEY_DEST_DESCRIPTION", ""));
        final Bundle returnBundle = new Bundle();
        returnBundle.putBoolean("KEY_NAV_TO_RESULT", navToResult);
        return returnBundle;
    }

    /**
     * Simple A-B navigation interface. This is used to simulate a state/strategy
     * pattern for this class.
     */
    private interface NavigateToCallback {
        /**
         * on embedded navigate to callback
         */
        void onEmbeddedNavigate();

        /**
         * handle app navigate callback
         *
         * @param appToStart app to start
         */
        void onAppNavigate(Intent appToStart);
    }

    /**
     * Simple class to hold the navigation app result.
     */
    private class NavigationAppResult {
        /**
         * Set by findNavigationAppIntent: the favorite's intent when it was found, otherwise the
         * first usable one, or null.
         */
        private Intent intent;
        /**
         * True only when the favorite itself produced an intent; startNavigation uses this to let
         * a found favorite take precedence over embedded navigation.
         */
        private boolean favoriteFound;
    }
}
