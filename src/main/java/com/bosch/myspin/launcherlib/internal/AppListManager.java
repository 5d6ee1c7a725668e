/*
 * Keeps one lazily created manager that loads the current region's app list from the cloud
 * AppRepository, turns each entry into an AppInfo with an install state checked against the
 * PackageManager, and caches the result in appList. The query methods reload that cache when it is
 * empty and then filter it. addStateListener subscribes to whitelist updates; on CHANGES it
 * fetches, validates the region, applies the changes through the controller and notifies update
 * listeners on the main thread. PackageChangeReceiver passes package broadcasts to
 * refreshInstallState, which recomputes one cached entry and notifies again. The update-listener
 * list is guarded by the static lock.
 */
package com.bosch.myspin.launcherlib.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.AppCategory;
import com.bosch.myspin.keyboardlib.AppRepository;
import com.bosch.myspin.keyboardlib.ApplicationInfo;
import com.bosch.myspin.keyboardlib.CloudConfiguration;
import com.bosch.myspin.keyboardlib.EventListener;
import com.bosch.myspin.keyboardlib.IconCache;
import com.bosch.myspin.keyboardlib.KeyboardLibException;
import com.bosch.myspin.keyboardlib.LiveServiceAvailability;
import com.bosch.myspin.keyboardlib.LiveServiceFactory;
import com.bosch.myspin.keyboardlib.LiveServiceProvider;
import org.apache.thrift.TException;
import com.bosch.myspin.keyboardlib.UnsupportedRegionException;
import com.bosch.myspin.keyboardlib.WhitelistUpdateResult;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.keyboardlib.Whitelist;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherEntry;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.UpdateResult;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implementation of a {@link AppManager}, which fetches the AppList from the cloud.
 */
public class AppListManager implements AppManager {

    /**
     * LogCat Tag.
     */
    private static final String TAG = "MS-LL:AppListManager";

    /**
     * Lock to guard the listener-list.
     */
    private static final Object lock = new Object();

    /**
     * Singleton instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppListManager instance;

    /**
     * List of listeners, which get notified on whitelist changes.
     */
    private final List<UpdateListener> listeners = new ArrayList<>();

    /**
     * Android-Context.
     */
    private final Context context;

    /**
     * Cloud-Interface.
     */
    private final LiveServiceProvider cloudService;

    /**
     * List of {@link AppInfo}s for all Apps, which are part of the whitelist,
     * no matter, if they're installed or not.
     */
    private List<AppInfo> appList = new ArrayList<>();

    /**
     * {@link RegionManager} to obtain/store AppList in the apropriate region.
     */
    private final RegionManager regionStore;

    /**
     * Creates a new instance of {@link AppListManager}.
     * @param context Android-Context
     */
    private AppListManager(final Context context) {
        // The application context is stored so the static singleton does not hold an Activity; the
        // RegionManager and the cloud provider receive the application context as well.
        this.context = context.getApplicationContext();
        this.regionStore = new RegionManager(context.getApplicationContext());
        this.cloudService = LiveServiceFactory.getInstance(context.getApplicationContext());
    }

    /**
     * Returns the singleton-instance of the {@link AppListManager}.
     * @param context Android-Context
     * @return the instance of the {@link AppListManager}
     */
    static AppListManager getInstance(final Context context) {
        // Creation is not synchronized; the first caller's context builds the instance and
        // contexts passed later are ignored.
        if (instance == null) {
            instance = new AppListManager(context);
        }

        return instance;
    }

    /**
     * The next getInstance builds a new manager with a new RegionManager, cloud provider and an
     * empty appList.
     */
    static void resetInstance() {
        instance = null;
    }

    @Override
    public void addStateListener(final StateListener listener) {
        // When the AppRepository live service is disabled, no subscription is made and the
        // listener gets DEACTIVATED at once.
        if (LiveServiceAvailability.isEnabled(AppRepository.class, context)) {
            try {
                // The request from createWhitelistRequest may be null when no region or secondary
                // URL is known; each event is mapped, may be acted on, and is then reported to
                // this listener.
                cloudService.getService(AppRepository.class).subscribe(new EventListener() {
                    @Override
                    public void onEvent(final WhitelistUpdateResult result) {
                        // mapUpdateResult turns CHANGES into DEACTIVATED when the server SDK
                        // reports the whitelist deactivated, so the fetch-and-apply branch below
                        // is skipped in that case.
                        UpdateResult updateResult = mapUpdateResult(result);

                        // Whitelist updated with changes
                        if (UpdateResult.CHANGES.equals(updateResult)) {
                            // Steps run in order: fetch the new whitelist, validate the stored
                            // region, apply the changes, notify update listeners; an exception
                            // skips every later step.
                            try {

                                cloudService.getService(AppRepository.class).fetch();

                                // validate region
                                RegionManager regionManager = new RegionManager(context);
                                regionManager.validateStoredRegion();

                                // apply changes
                                ControllerAccess.getControllerImpl().applyChanges();

                                // notify update listeners
                                notifyListeners(ChangeKind.UPDATE);

                            } catch (IllegalStateException | TException | IOException | KeyboardLibException e) {
                                // The listener gets ERROR instead of CHANGES, and update listeners
                                // are not notified because notifyListeners is skipped.
                                Log.e(TAG, "onResult (CHANGES): Whitelist-update could not be applied: ", e);
                                updateResult = UpdateResult.ERROR;
                            } catch (UnsupportedRegionException regionEx) {
                                Log.e(TAG, "onResult (CHANGES): Region is no longer valid: " + regionEx.getMessage());
                                // With the cache empty, the next query method reloads through
                                // getAppList for whatever region is current then.
                                appList.clear();
                                updateResult = UpdateResult.CURRENT_REGION_NOT_SUPPORTED;
                            }
                        }

                        // ALREADY_RUNNING results are not passed on to the listener
                        if (!UpdateResult.ALREADY_RUNNING.equals(updateResult)) {
                            // Besides the mapped values, a status that mapUpdateResult does not
                            // list yields null, and that null is passed to the listener here.
                            listener.onResult(updateResult);
                        }
                    }
                }, createWhitelistRequest());
            } catch (KeyboardLibException cloudEx) {
                // getService or subscribe threw, so the listener gets ERROR once and no
                // subscription exists.
                Log.e(TAG, "updateAppList() failed due to a CloudException", cloudEx);
                listener.onResult(UpdateResult.ERROR);
            }
        } else {
            listener.onResult(UpdateResult.DEACTIVATED);
        }
    }

    /**
     * Only the first cached entry whose title equals the broadcast package name is updated; with
     * no match, or an empty cache, nothing is applied or notified.
     */
    private void refreshInstallState(final String packageName) {
        for (AppInfo appInfo : appList) {
            if (!appInfo.getTitle().equals(packageName)) {
                continue;
            }

            final String url;
            // For WEB entries the configuration's package name is the url that isAppVisible
            // checks, so the entry counts as installed when that package is present.
            if (AppType.WEB.equals(AppType.fromValue(appInfo.getType().getValue()))) {
                url = appInfo.getConfiguration().getPackageName();
            } else {
                url = null;
            }
            appInfo.setInstalled(isAppVisible(appInfo.getTitle(), appInfo.getType(), url));
            // applyChanges and the INSTALLATION_STATE notification run once per broadcast, and
            // only for the matched entry.
            ControllerAccess.getControllerImpl().applyChanges();
            notifyListeners(ChangeKind.INSTALLATION_STATE);
            break;
        }
    }


    /**
     * Maps the update result from SingleSource to MySpinLauncher values.
     * @param result the SingleSource result instance
     * @return the update result
     */
    private UpdateResult mapUpdateResult(final WhitelistUpdateResult result) {
        // Stays null for statuses with no case, and that null is returned to the caller.
        UpdateResult updateResult = null;
        switch (result.getStatus()) {
            case CHANGES:
                final MySpinServerSdk serverSdk = MySpinServerSdk.getInstance();
                // Example: a CHANGES status while the server SDK reports the whitelist deactivated
                // maps to DEACTIVATED, not CHANGES.
                updateResult = serverSdk.isWhitelistDeactivated() ?
                        UpdateResult.DEACTIVATED : UpdateResult.CHANGES;
                break;
            case NO_CHANGES:
                updateResult = UpdateResult.NO_CHANGES;
                break;
            case ALREADY_RUNNING:
                updateResult = UpdateResult.ALREADY_RUNNING;
                break;
            // These five failure statuses all collapse into ERROR.
            case IO_ERROR:
            case CLIENT_CONNECTION_ERROR:
            case SERVER_ERROR:
            case WRONG_PARAMETERS:
            case PERSISTENCE_ERROR:
                updateResult = UpdateResult.ERROR;
                break;
            default:
                break;
        }
        return updateResult;
    }

    /**
     * Creates a new {@link Whitelist} object that can be used to make the cloudservice update the whitelist.
     * @return the {@link Whitelist} instance
     */
    private Whitelist createWhitelistRequest() {
        Whitelist whitelist;
        CloudConfiguration configuration = CloudConfiguration.getInstance(context);
        RegionImpl currentRegion = regionStore.getCurrentRegion();
        String whitelistUrl = configuration.getSecondaryUrl();
        // Both the region and the secondary URL are required; for example, a known region with no
        // secondary URL gives a null request.
        if (currentRegion != null && whitelistUrl != null) {
            whitelist = new Whitelist(whitelistUrl, currentRegion.getRegion());
        } else {
            whitelist = null;
        }
        return whitelist;
    }

    public List<LauncherApp> getAppList() {
        // Returns a new list, so callers can change it without touching appList; calling it also
        // refreshes the cache as a side effect.
        final List<LauncherApp> apps = new ArrayList<>();
        apps.addAll(fetchWhitelistApps());
        return apps;
    }

    List<AppInfo> fetchWhitelistApps() {
        final RegionImpl currentRegion = regionStore.getCurrentRegion();

        // Without a current region, appList is left as it is and returned unchanged, possibly
        // empty or from an earlier region.
        if (currentRegion != null) {
            try {
                // Replaces the whole cache; a cloud exception leaves the previous list in place.
                appList = toAppEntries(cloudService.getService(AppRepository.class)
                    .getRegionApps(currentRegion.getRegion()).getApps());
            } catch (KeyboardLibException cloudEx) {
                Log.e(TAG, "Can not get active whitelist from the WhitelistService due to a CloudException",
                        cloudEx);
            }
        }
        // Returns the field itself, so package-level callers share the cached list.
        return appList;
    }


    @Override
    public List<LauncherApp> getApps() {

        // The reload only happens when the cache is empty; a region with zero apps therefore
        // triggers a cloud fetch on every call.
        if (appList.isEmpty()) {
            getAppList();
        }

        final List<LauncherApp> installedApps = new ArrayList<>();
        for (AppInfo entry : appList) {
            // The installed flag is the one computed in toAppEntries or by the last
            // refreshInstallState, not checked again here.
            if (entry.isInstalled()) {
                installedApps.add(entry);
            }
        }
        return installedApps;
    }

    @Override
    public List<LauncherApp> getInstalledApps() {
        if (appList.isEmpty()) {
            getAppList();
        }
        final List<LauncherApp> installedApps = new ArrayList<>();
        for (final AppInfo entry : appList) {
            if (entry.isInstalled()) {
                installedApps.add(entry);
            }
        }
        return installedApps;
    }

    @Override
    public List<LauncherApp> getAvailableApps() {
        if (appList.isEmpty()) {
            getAppList();
        }
        final List<LauncherApp> availableApps = new ArrayList<>();
        for (final AppInfo entry : appList) {
            // isLaunchable also needs the entry to be marked navigation and installed, and a
            // navigation intent to resolve.
            if (isLaunchable(entry)) {
                availableApps.add(entry);
            }
        }
        return availableApps;
    }

    @Override
    public List<LauncherApp> getFavoriteApps() {
        if (appList.isEmpty()) {
            getAppList();
        }
        final List<LauncherApp> favoriteApps = new ArrayList<>();
        for (final AppInfo entry : appList) {
            // Keeps entries whose isDeprecated() returns true.
            if (entry.isDeprecated()) {
                favoriteApps.add(entry);
            }
        }
        return favoriteApps;
    }

    @Override
    public List<LauncherApp> getPendingApps() {
        if (appList.isEmpty()) {
            getAppList();
        }
        final List<LauncherApp> pendingApps = new ArrayList<>();
        for (LauncherApp app : appList) {
            // Keeps only entries whose type is WEB.
            if (AppType.WEB.equals(app.getType())) {
                pendingApps.add(app);
            }
        }
        return pendingApps;
    }

    @Override
    public List<LauncherApp> getApps(final Set<AppMetadata> categories) {
        if (appList.isEmpty()) {
            getAppList();
        }
        final List<LauncherApp> filteredAppList = new ArrayList<>();

        for (final AppInfo entry : appList) {
            // An entry matches if it shares at least one metadata item; since Category compares by
            // identifier, a requested Category with id "maps" matches any entry carrying id
            // "maps". An empty set matches nothing, and the set must not be null, because
            // Collections.disjoint throws on null.
            if (!Collections.disjoint(entry.getMetadata(), categories)) {
                filteredAppList.add(entry);
            }
        }
        return filteredAppList;
    }

    @Override
    public Set<AppMetadata> getCategories() {
        // Not cached: every call queries the cloud, and it returns null rather than an empty set
        // when there is no region or the query fails.
        final RegionImpl region = regionStore.getCurrentRegion();
        if (region != null) {
            try {
                final Set<AppCategory> result = cloudService
                    .getService(AppRepository.class).getRegionCategories(region.getRegion());
                final Set<AppMetadata> categories = new HashSet<>();

                for (AppCategory cat : result) {
                    // Wrapping in Category makes the HashSet drop categories with the same
                    // identifier.
                    categories.add(new Category(cat));
                }
                return categories;
            } catch (KeyboardLibException cloudEx) {
                Log.e(TAG, "getCategories failed due to a CloudException", cloudEx);
            }
        }
        return null;
    }

    @Override
    public LauncherApp getSelectedApp() {
        // A new EmbeddedNavigationApp on each call, independent of appList.
        return new EmbeddedNavigationApp();
    }

    @Override
    public void addUpdateListener(final UpdateListener listener) {
        synchronized (lock) {
            // Registering the same listener twice is ignored, so it is notified once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeUpdateListener(final UpdateListener listener) {
        synchronized (lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * The method only posts the work; iteration runs later on the main thread under lock, so
     * listeners are always called on the main thread whatever thread calls this.
     */
    synchronized void notifyListeners(final ChangeKind changeKind) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Iterator<UpdateListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        UpdateListener listener = it.next();
                        listener.onChanged(changeKind);
                    }
                }
            }
        });
    }

    /**
     * Converts a {@link List} of {@link ApplicationInfo} entries to a {@link List} of {@link AppInfo}
     * entries.
     * @param entries the whitelist entries from the cloud
     * @return List<AppInfo>
     */
    private List<AppInfo> toAppEntries(final List<ApplicationInfo> entries) {
        final PackageManager packageManager = context.getPackageManager();
        final List<AppInfo> result = new ArrayList<>();

        PackageInfo infos;
        try {
            // This app's own manifest activities and their meta-data are read once per conversion
            // and reused for every entry.
            infos = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not load package info, so no virtual apps can be detected!", e);
            // With null package info no activity is ever found, so every virtual entry is dropped
            // by the check below.
            infos = null;
        }

        for (final ApplicationInfo entry : entries) {
            final String virtualAppActivity = findVirtualAppActivity(infos, entry);
            // findWebAppActivity does not depend on the entry, so it gives the same result on
            // every iteration.
            final String webAppActivity = findWebAppActivity(infos);

            // Non-virtual entries are always kept; virtual ones are kept only when a local
            // activity declares a matching identifier.
            if (!entry.isVirtual() || virtualAppActivity != null) {
                final Drawable icon;
                // Loaded through IconCache only when a path is present; otherwise the icon (and
                // below, the tile) is null.
                if (entry.getIcon() != null && entry.getIcon().getPath() != null) {
                    icon = IconCache.getInstance().getIcon(context, entry.getIcon().getPath());
                } else {
                    icon = null;
                }

                final Drawable tile;
                if (entry.getTile() != null && entry.getTile().getPath() != null) {
                    tile = IconCache.getInstance().getIcon(context, entry.getTile().getPath());
                } else {
                    tile = null;
                }

                // using a Set to discard duplicates
                final Set<AppCategory> categories = entry.getCategories();
                final Set<AppMetadata> metadata = new HashSet<>();
                for (AppCategory cat : categories) {
                    metadata.add(new Category(cat));
                }

                LauncherEntry launchInfo = null;
                // Entries without web-app properties get a null launchInfo in setProvider.
                if (entry.getWebAppProperties() != null) {
                    launchInfo = new LauncherEntry(
                        entry.getWebAppProperties().getAppUrl(),
                        entry.getWebAppProperties().getUsername(),
                        entry.getWebAppProperties().getPassword(),
                        entry.getWebAppProperties().getNativeId());
                }

                final String url;
                // WEB entries must carry web-app properties, because their native id is used as
                // the url that isAppVisible checks.
                if (AppType.WEB.equals(AppType.fromValue(entry.getType().getValue()))) {
                    url = entry.getWebAppProperties().getNativeId();
                } else {
                    url = null;
                }

                AppInfo.AppInfoBuilder builder = new AppInfo.AppInfoBuilder();
                // The install state is computed once here and kept until refreshInstallState or
                // the next reload.
                builder.setType(AppType.fromValue(entry.getType().getValue()))
                    .setAppName(entry.getName())
                    .setDescription(entry.getDescription())
                    .setPackageName(entry.getIdentifier())
                    .setLocalizedName(entry.getLocalizedNames(), entry.getName())
                    .setLocalizedDescription(entry.getLocalizedDescriptions(), entry.getDescription())
                    .setCompany(entry.getCompany())
                    .setVirtualApp(entry.isVirtual(), virtualAppActivity)
                    .setUrl(entry.getDownloadUrl())
                    .setAvailableSince(entry.getAvailableSince())
                    .setVehicleDataSet(entry.getAllowedVehicleDataTypes())
                    .setNavigation(entry.isNavigation())
                    .setInstalled(isAppVisible(entry.getIdentifier(), AppType.fromValue(entry.getType().getValue()), url))
                    .setFeatures(metadata)
                    .setIcon(icon, entry.getName(), tile, entry.getTextColor())
                    .setProvider(launchInfo, webAppActivity);

                result.add(builder.build());
            }
        }
        return result;
    }

    /**
     * Returns the name of the first activity whose identifier meta-data equals the entry's
     * identifier and whose start_app_identifier flag is true; Bundle.getBoolean defaults to false,
     * so an activity without the flag is skipped.
     */
    private String findVirtualAppActivity(final PackageInfo info, final ApplicationInfo entry) {
        String virtualAppActivity = null;
        if (info != null && info.activities != null) {
            for (ActivityInfo activitiyInfo : info.activities) {
                if (activitiyInfo.metaData != null && activitiyInfo.name != null) {
                    final String identifier = activitiyInfo.metaData.getString("com.bosch.myspin.virtualapp.identifier");
                    if (identifier != null && identifier.equals(entry.getIdentifier())
                            && activitiyInfo.metaData.getBoolean("com.bosch.myspin.virtualapp.start_app_identifier")) {
                        virtualAppActivity = activitiyInfo.name;
                        break;
                    }
                }
            }
        }
        return virtualAppActivity;
    }

    /**
     * Returns the first activity that has any value for the webapp meta-data key; the entry plays
     * no part.
     */
    private String findWebAppActivity(final PackageInfo info) {
        String webAppActivity = null;
        if (info != null && info.activities != null) {
            for (ActivityInfo activitiyInfo : info.activities) {
                if (activitiyInfo.metaData != null && activitiyInfo.name != null
                        && activitiyInfo.metaData.getString("com.bosch.myspin.webapp") != null) {
                    webAppActivity = activitiyInfo.name;
                    return webAppActivity;
                }
            }
        }
        return webAppActivity;
    }

    /**
     * Receiver for package change broadcasts; refreshes the install state of the changed package.
     */
    public static final class PackageChangeReceiver extends BroadcastReceiver {

        private static final String TAG = "MS-LL:PackageChangeB.R";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry a package: data URI whose scheme-specific part is the
            // package name; intents without one are ignored.
            if (intent == null || intent.getData() == null || intent.getData().getSchemeSpecificPart() == null) {
                return;
            }
            final String packageName = intent.getData().getSchemeSpecificPart();
            try {
                // The install state is refreshed only while registered as launcher; otherwise the
                // broadcast is just logged.
                if (LauncherRegistry.getInstance().isRegistered()) {
                    // The controller's own manager is used rather than getInstance, so the refresh
                    // hits the cache that the controller serves.
                    final AppListManager instance = ControllerAccess.getControllerImpl().getAppListManager();
                    instance.refreshInstallState(packageName);
                } else {
                    Log.w(TAG, "onReceive: MySpinLauncher: Not registered as Launcher.");
                }
            } catch (WrappedKeyboardException ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isPackageInstalled(final String packageName) {
        boolean installed;
        try {
            // Any successful lookup counts as installed; only NameNotFoundException yields false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (final PackageManager.NameNotFoundException ex) {
            installed = false;
        }
        return installed;
    }

    /**
     * Example: a NATIVE entry whose package is installed, not in the myspin package set, but has
     * myspin meta-data and a launch intent is visible; the same package without a launch intent is
     * not.
     */
    private boolean isAppVisible(final String packageName, final AppType type, final String url) {
        boolean installed;
        final boolean isVirtual = AppType.VIRTUAL.equals(type);
        final boolean isPwa = AppType.WEB.equals(type);

        // A WEB entry with a non-empty url depends on that url package being installed, a WEB
        // entry with a null or empty url starts as installed, and any other type starts as false.
        if (isPwa && url != null && !url.isEmpty()) {
            installed = isPackageInstalled(url);
        } else {
            installed = isPwa;
        }

        final PackageManager packageManager = context.getPackageManager();
        final PackageManagerHelper packageManagerHelper = new PackageManagerHelper(context.getPackageManager(),
                context.getPackageName());
        final Set<String> myspinapps = packageManagerHelper.getMySpinPackages();
        boolean occursInLauncherActivityList = false;

        if (packageManagerHelper.hasMySpinMetadata(packageName)
                && packageManager.getLaunchIntentForPackage(packageName) != null) {
            occursInLauncherActivityList = true;
        }

        // && binds tighter than ||, so the package checks decide only when the entry is neither
        // VIRTUAL nor already counted installed.
        installed = isVirtual || installed ||
            isPackageInstalled(packageName) && (myspinapps.contains(packageName) || occursInLauncherActivityList);

        return installed;
    }

    private boolean isLaunchable(final AppInfo appInfo) {
        boolean availability;

        // Non-navigation or uninstalled entries are never launchable, and no intent is built for
        // them.
        if (context == null || appInfo == null || !appInfo.isNavigation() || !appInfo.isInstalled()) {
            availability = false;
        } else {
            final PackageManagerHelper packageManagerHelper = new PackageManagerHelper(context.getPackageManager(),
                    context.getPackageName());

            // Deprecated entries build the intent from this app's own package and the entry url;
            // others use the entry title with no url.
            if (appInfo.isDeprecated()) {
                Intent intent = packageManagerHelper.createNavigationIntent(context.getPackageName(), appInfo.getUrl());
                availability = (intent != null);
            } else {
                Intent intent = packageManagerHelper.createNavigationIntent(appInfo.getTitle(), null);
                availability = (intent != null);
            }
        }

        return availability;
    }
}
