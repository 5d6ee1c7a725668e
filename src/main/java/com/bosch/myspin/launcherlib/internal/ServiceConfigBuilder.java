package com.bosch.myspin.launcherlib.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.bosch.myspin.keyboardlib.ConfigException;
import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.ControllerProvider;
import com.bosch.myspin.keyboardlib.KeyboardException;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;
import com.bosch.myspin.serverimpl.whitelist.WhitelistEntry;
import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds and sends service configurations to the myspin keyboard service
 */
class ServiceConfigBuilder {

    /**
     * Shared by all calls and stored without copying. Null or empty means only the fixed ids 1 to
     * 3 are requested. It must be set before sendServiceConfig to take effect.
     */
    private static long[] vehicleDataIds;

    /**
     * Sets ids of vehicle data, that the vendor need
     * @param vehicleDataIds array of ids of vehicle data
     */
    static void setVehicleDataIds(long[] vehicleDataIds) {
        ServiceConfigBuilder.vehicleDataIds = vehicleDataIds;
    }

    /**
     * Collects the packages of the given apps, adds the own app to them and sends the split whitelist,
     * the screen configuration and the settings bundle to the service.
     * @param serviceInit
     *          the myspin keyboard service entry
     * @param context
     *          current service context
     * @param whitelist
     *          app list information
     * @param blockScreenConfiguration
     *          configuration from the Manager, which settings to take from the MySpinConnectedScreenConfiguration
     *          (if null, the provided default MySpinConnectedScreenConfiguration will be used)
     * @param shouldWorkOverLock
     *          true, if vendor enable workOverLock for some apps
     * @throws RemoteException when a service issue occurred
     */
    static void sendServiceConfig(final MySpinServiceInit serviceInit, final Context context,
                                  final List<AppInfo> whitelist,
                                  final MySpinBlockScreenConfiguration blockScreenConfiguration,
                                  boolean shouldWorkOverLock) throws WrappedKeyboardException, RemoteException {
        // The launcher's own package is always appended after the whitelisted apps.
        final List<PackageInfo> packages = new ArrayList<>();
        for (AppInfo appInfo : whitelist) {
            packages.add(appInfo.toPackageInfo());
        }
        packages.add(ServiceConfigBuilder.createLauncherPackageInfo(context));
        // Each chunk goes to the service in its own call, in order. If the split gives null, no
        // whitelist is sent, but the screen and settings still are.
        final List<List<PackageInfo>> splitWhitelist = PackageManagerHelper.splitWhitelist(packages);
        if (splitWhitelist != null) {
            for (List<PackageInfo> splitPackages : splitWhitelist) {
                serviceInit.setWhitelist(splitPackages);
            }
        }
        // Without a block-screen configuration the default screen is used and no config name is
        // passed.
        if (blockScreenConfiguration == null) {
            final ConnectedScreenConfiguration screenConfiguration = ServiceConfigBuilder.createConnectedScreenConfiguration(context);
            serviceInit.initScreen(screenConfiguration, null);
        } else {
            final ConnectedScreenConfiguration config = blockScreenConfiguration.getConnectedScreenConfiguration();
            serviceInit.initScreen(config, blockScreenConfiguration.getConfigName());
        }
        // Settings are applied last, after the whitelist and the screen.
        final Bundle settings = ServiceConfigBuilder.createServiceBundle(context, whitelist, shouldWorkOverLock);
        serviceInit.applySettings(settings);
    }

    /**
     * Create a configuration bundle for the keyboard service
     * @param context current context
     * @param whitelist app list information
     * @param shouldWorkOverLock true, if vendor enable workOverLock for some apps
     * @return configuration bundle for keyboard service
     */
    private static Bundle createServiceBundle(final Context context, final List<AppInfo> whitelist, boolean shouldWorkOverLock)
            throws WrappedKeyboardException {
        final Bundle serviceConfiguration = new Bundle();
        final Intent launcherIntent = new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME");
        serviceConfiguration.putParcelable("com.bosch.myspin.EXTRA_LAUNCHER_INTENT", launcherIntent);

        // Never empty: it falls back to the English keyboard.
        final ArrayList<String> allowedRegions = PreferredKeyboards.getPreferredKeyboardIds(context);
        serviceConfiguration.putStringArrayList("com.bosch.myspin.EXTRA_ALLOWED_KEYBOARDS", allowedRegions);

        // The service expects a "disable" flag, so this stores the inverse of the enabled state.
        if (ControllerProvider.getInstance().isEmbeddedNavigationEnabled()) {
            serviceConfiguration.putBoolean("com.bosch.myspin.EXTRA_DISABLE_EMBEDDED_NAVIGATION", false);
        } else {
            serviceConfiguration.putBoolean("com.bosch.myspin.EXTRA_DISABLE_EMBEDDED_NAVIGATION", true);
        }
        serviceConfiguration.putBoolean("com.bosch.myspin.EXTRA_SHOULD_WORK_OVER_LOCK", shouldWorkOverLock);
        serviceConfiguration.putBoolean("com.bosch.myspin.EXTRA_SHOULD_TURN_SCREEN_ON", false);

        try {
            // the activity declaring the web app meta data is the HTML container
            final ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
            // If several activities declare the web app meta data, the last one wins.
            for (ActivityInfo activityInfo : activities) {
                if (activityInfo.metaData != null && activityInfo.name != null
                        && activityInfo.metaData.getString("com.bosch.myspin.webapp") != null) {
                    serviceConfiguration.putString("com.bosch.myspin.EXTRA_HTML_CONTAINER_CLASS_NAME", activityInfo.name);
                }
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // A lookup failure is only logged. The bundle is still returned, just without the
            // container class name.
            Log.e("MS-LL:ServiceConfig.", "WebApp classname could not be resolved from manifest", exception);
        }

        // The favorite is sent by title, except for deprecated apps, which are sent by URL.
        LauncherApp defaultApp = ControllerAccess.getControllerImpl().getAppSettings().getNavigationApp();
        String favNavigation = null;
        if (defaultApp != null) {
            favNavigation = defaultApp.getTitle();
            if (defaultApp.isDeprecated()) {
                favNavigation = defaultApp.getUrl();
            }
        }
        // A stored embedded-navigation favorite is invalid once embedded navigation is disabled.
        // It is cleared in the settings, and none is sent. If clearing fails it is only logged,
        // and the bundle still omits the favorite.
        if (!ControllerProvider.getInstance().isEmbeddedNavigationEnabled() && "#EMBEDDED_NAVIGATION".equals(favNavigation)) {
            try {
                ControllerAccess.getControllerImpl().getAppSettings().setNavigationApp(null);
            } catch (KeyboardException e) {
                Log.e("MS-LL:ServiceConfig.", "createServiceBundle: ", e);
            }
            favNavigation = null;
        }
        // A null or empty favorite leaves the key out of the bundle.
        if (favNavigation != null && !favNavigation.isEmpty()) {
            serviceConfiguration.putString("com.bosch.myspin.EXTRA_FAVORITE_NAVIGATION", favNavigation);
        }

        if (ControllerProvider.getInstance().isAutoStartAllowed()) {
            try {
                // getAutoStartApp throws ConfigException when auto start is disabled. That is
                // caught below, and no auto-start intent is sent.
                final LauncherApp launcherApp = LauncherRegistry.getInstance().getLauncher().getAppSettings().getAutoStartApp();
                if (launcherApp != null) {
                    boolean whiteListed = false;
                    // The auto-start app is only sent if it is in the whitelist passed in, matched
                    // by title.
                    for (AppInfo appInfo : whitelist) {
                        if (appInfo.getTitle().equals(launcherApp.getTitle())) {
                            whiteListed = true;
                            break;
                        }
                    }
                    if (whiteListed) {
                        final PackageManagerHelper packageManagerHelper = new PackageManagerHelper(context.getPackageManager(), context.getPackageName());
                        Intent autoStartIntent;
                        // Virtual and web apps are started through this launcher and carry the
                        // runtime-state flag. Any other type gets a plain launch intent.
                        if (AppType.VIRTUAL.equals(launcherApp.getType())) {
                            autoStartIntent = packageManagerHelper.createActivityIntent(launcherApp.getUrl());
                            autoStartIntent.putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", true);
                        } else if (AppType.WEB.equals(launcherApp.getType())) {
                            autoStartIntent = packageManagerHelper.createHtmlContainerIntent(launcherApp.getDescription(), launcherApp.getTitle());
                            autoStartIntent.putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", true);
                        } else {
                            autoStartIntent = packageManagerHelper.createLaunchIntent(launcherApp.getTitle());
                        }
                        serviceConfiguration.putParcelable("com.bosch.myspin.EXTRA_AUTO_START_APP", autoStartIntent);
                    }
                }
            } catch (ConfigException e) {
                Log.i("MS-LL:ServiceConfig.", "createServiceBundle: App auto start not allowed. ", e);
            }
        }
        return serviceConfiguration;
    }

    /**
     * Creates a {@link PackageInfo} for the own app
     * @param context current service context
     * @return the created package info instance
     */
    private static PackageInfo createLauncherPackageInfo(final Context context) {
        // Whitelist entry for the launcher itself: validation is skipped and navigation is
        // allowed. The package name it is identified by is passed to PackageInfo below.
        final WhitelistEntry whitelistEntry = new WhitelistEntry.Builder()
                .setEnabled(true)
                .setVirtualApp(false)
                .setNavigationApp(false)
                .setVehicleDataList(createVehicleDataContainers())
                .setResourceIds(Arrays.asList(1, 2, 3))
                .setActivityName("Unknown")
                .setAppPackage("Unknown")
                .setAllowsNavigation(true)
                .setSkipValidation(true)
                .setHtmlContainerApp(false)
                .build();
        return new PackageInfo(null, context.getPackageName(), whitelistEntry);
    }

    /**
     * Creates the vehicle data containers needed by the own app
     * @return the created containers
     */
    private static List<VehicleDataContainer> createVehicleDataContainers() {
        final List<VehicleDataContainer> returnValues = new ArrayList<>();
        // Ids 1, 2 and 3 are always requested. Vendor ids are appended without removing
        // duplicates, so {2, 7} gives 1, 2, 3, 2, 7.
        returnValues.add(new VehicleDataContainer(false, 1L));
        returnValues.add(new VehicleDataContainer(false, 2L));
        returnValues.add(new VehicleDataContainer(false, 3L));
        if (vehicleDataIds != null && vehicleDataIds.length != 0) {
            for (long id : vehicleDataIds) {
                returnValues.add(new VehicleDataContainer(false, id));
            }
        }
        return returnValues;
    }

    /**
     * Creates the default connected screen configuration
     * @param context current service context
     * @return the created configuration
     */
    private static ConnectedScreenConfiguration createConnectedScreenConfiguration(final Context context) {
        // The default screen configuration only sets the connected-mode icon view from the
        // launcher's resources.
        final RemoteViews mirrorDesign = new RemoteViews(context.getPackageName(), R.layout.layout_res);
        mirrorDesign.setImageViewResource(R.id.idRes, R.color.colorRes);
        return new ConnectedScreenConfiguration.Builder().setConnectedModeIconView(mirrorDesign).build();
    }
}
