/*
 * Bridges a host activity's lifecycle to the head-unit service controller and the server SDK, and
 * its lifecycle calls into the service controller run only when checkLicense passes.
 * start(Activity, ErrorListener) comes first: it stores the error listener and preferences,
 * registers the receivers and, when licensed, sets up the SDK, whitelist and analytics. Connection
 * state is read from the SDK's connected flag and the service handed to onServiceBound. Binding
 * triggers configureMySpinService, which sends the app list and block-screen settings. Flags from
 * USB accessory intents hide some apps in both that list and launchApp, and analytics events are
 * queued until the transmitter binds.
 */
package com.bosch.myspin.launcherlib.internal;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.usb.UsbAccessory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;

import com.bosch.myspin.keyboardlib.UnsupportedRegionException;
import com.bosch.myspin.keyboardlib.KeyboardException;
import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.keyboardlib.LiveServiceFactory;
import com.bosch.myspin.keyboardlib.LiveServiceAvailability;
import com.bosch.myspin.keyboardlib.ControllerProvider;
import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.KeyboardController;
import com.bosch.myspin.keyboardlib.KeyboardControllerInfo;
import com.bosch.myspin.keyboardlib.Utils;
import com.bosch.myspin.keyboardlib.Utils.AccessoryType;
import com.bosch.myspin.keyboardlib.WifiAccessoryParser;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.keyboardlib.AppOverLockHelper;
import com.bosch.myspin.keyboardlib.ServiceCallbacks;
import com.bosch.myspin.keyboardlib.MySpinServiceController;
import com.bosch.myspin.keyboardlib.NewsFetcher;
import com.bosch.myspin.keyboardlib.AppRepository;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.ConnectionState;
import com.bosch.myspin.launcherlib.Launchable;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherInfo;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsEvent;
import com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsTransmitterService;
import com.bosch.myspin.launcherlib.internal.cloud.analytics.LastCrashEventLoader;
import com.bosch.myspin.serverimpl.connection.detector.AccessoryWhitelist;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;
import com.bosch.myspin.serversdk.MySpinLauncherSDK;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsTracker;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventAction;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LauncherController internal implementation.
 */
public class LauncherController implements ComponentCallbacks, ServiceConnection, KeyboardController, ServiceCallbacks,
        /* launcher-lib */ com.bosch.myspin.launcherlib.LauncherController,
        /* serversdk */ com.bosch.myspin.serversdk.MySpinServerSdk.ConnectionCallback
{
    /**
     * A HashSet, so adding the same observer twice keeps one entry; it is touched only inside the
     * synchronized add, remove and notify methods.
     */
    private Set<com.bosch.myspin.launcherlib.ConnectionStateListener> stateObservers = new HashSet<>();

    /**
     * Kept in registration order; a listener added twice is notified twice.
     */
    private final List<Listener> regionChangeListeners = new ArrayList<>();

    /**
     * Set by start(Activity, ErrorListener) and cleared by attach. Every call to it checks for
     * null, and all but the one in onServiceUnbound are posted to the main looper.
     */
    private com.bosch.myspin.launcherlib.LauncherController.ErrorListener connectionListener;

    private Context applicationContext;

    private BroadcastReceiver unsupportedProtocolReceiver;
    private AppListManager.PackageChangeReceiver packageReceiver;

    /**
     * Obtained in start; detach hands it to the server SDK, so start is expected to run before
     * detach.
     */
    private LauncherPreferences sessionManager;

    /**
     * Given to the service controller's init in start and returned by buildNotification.
     */
    private volatile Notification notification;

    /**
     * Non-null from onServiceBound until onServiceUnbound; together with the SDK's connected flag
     * it decides getConnectionState, and configureMySpinService refuses to run without it.
     */
    private volatile MySpinServiceInit mySpinService;
    /**
     * Non-null only after trySetEnabled(true) succeeded; whether it exists is also sent as the
     * block-screen flag in the service configuration.
     */
    private AppOverLockHelper blockScreenHelper;
    private MySpinBlockScreenConfiguration blockScreenConfiguration;

    private Window window;

    /**
     * These four header values go into every analytics event and are filled by initAnalytics, so
     * events created before it runs carry nulls.
     */
    private String packageName;

    /** App version. */
    private String appName;

    private String headUnitModel;

    private String headUnitVersion;

    /** Reference to the analytics transmitter service. */
    private com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsTransmitterBinder analyticsService;

    /**
     * Holds events created while no transmitter binder is held; copy-on-write, so
     * flushPendingEvents iterates a snapshot while other threads may add.
     */
    private final CopyOnWriteArrayList<AnalyticsEvent> pendingEvents = new CopyOnWriteArrayList<>();

    /**
     * Set from the last USB accessory intent seen; both filter launchApp and the app list sent by
     * configureMySpinService.
     */
    private boolean navigationBlocked;
    private boolean yandexNaviBlocked;
    /**
     * Optional; while null, launch failures go unreported and a built intent is handed to nobody.
     */
    private LaunchCallback launchListener;

    @Override
    public Region getRegion() {
        return getCurrentRegion();
    }

    /**
     * Only the application context is kept, so the controller holds no reference to the context
     * passed in.
     */
    public LauncherController(Context context, Notification envNotification) {
        applicationContext = context.getApplicationContext();
        notification = envNotification;
    }

    /**
     * The receivers are registered even when the license check fails; SDK setup, service
     * controller init, whitelist and analytics follow only when checkLicense returns true.
     */
    public void start(Activity activity, ErrorListener listener) {
        connectionListener = listener;
        sessionManager = LauncherPreferences.getInstance(activity);
        registerUnsupportedProtocolReceiver(activity);
        registerPackageReceiver(activity);
        if (checkLicense(activity)) {
            MySpinServerSdk.getInstance().setApplication(activity.getApplication());
            MySpinServerSdk.getInstance().setConnectionCallback(this);
            MySpinServerSdk.getInstance().setReady(ControllerProvider.getInstance().isReady());
            MySpinServiceController.getInstance().init(this, notification);
            MySpinServiceController.setHfpDetectionEnabled(ControllerProvider.getInstance().isHfpDetectionEnabled());
            applyAppWhitelist(activity);
            initAnalytics();
        }
    }

    /**
     * Starts the detection of head units, as {@link #enableDetection(Activity)} does.
     */
    @Override
    public void start(Activity activity) {
        enableDetection(activity);
    }

    @Override
    public void requestAccess(Activity activity, ErrorListener listener, long[] requiredVehicleDataIds) {
        // The vehicle data ids are stored before start runs.
        ServiceConfigBuilder.setVehicleDataIds(requiredVehicleDataIds);
        start(activity, listener);
    }

    @Override
    public void attach(Activity activity) {
        // Undoes what start set up. Each receiver field is nulled after unregistering, so a second
        // call skips it; the listener is dropped, the app list instance reset and the analytics
        // binding released.
        if (unsupportedProtocolReceiver != null) {
            activity.unregisterReceiver(unsupportedProtocolReceiver);
            unsupportedProtocolReceiver = null;
        }
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        connectionListener = null;
        AppListManager.resetInstance();
        if (analyticsService != null) {
            applicationContext.unbindService(this);
            analyticsService = null;
        }
    }

    @Override
    public void detach(Activity activity) {
        if (checkLicense(activity)) {
            // The blocking flags are updated from the intent before the service controller
            // receives it.
            handleUsbAccessoryIntent(activity.getIntent());
            MySpinServiceController.getInstance().onStart(activity.getApplication(), activity.getIntent());
            // The accessory-attached intent is swapped for a plain launcher-start intent, so a
            // later getIntent() on this activity does not return the same attachment again.
            if (MySpinServiceController.isAccessoryAttachedIntent(activity.getIntent())) {
                // remove intent
                activity.setIntent(new Intent("com.bosch.myspin.INTENT_START_LAUNCHER"));
            }
        }
        MySpinServerSdk.getInstance().setPreferences(sessionManager);
    }

    @Override
    public void pause(Activity activity) {
        if (checkLicense(activity)) {
            MySpinServiceController.getInstance().onStop(activity.getApplication());
        }
        // The SDK is released only while not connected, so an active connection is not released
        // here.
        if (!MySpinServerSdk.getInstance().isConnected()) {
            MySpinServerSdk.getInstance().release();
        }
    }

    @Override
    public void launchWithIntent(Activity activity, Intent intent) {
        if (checkLicense(activity)) {
            // Same steps as detach, for an intent delivered to an already running activity.
            handleUsbAccessoryIntent(intent);
            MySpinServiceController.getInstance().onNewIntent(activity.getApplication(), intent);
            if (MySpinServiceController.isAccessoryAttachedIntent(intent)) {
                // remove intent
                activity.setIntent(new Intent("com.bosch.myspin.INTENT_START_LAUNCHER"));
            }
        }
    }

    @Override
    public void resume(Activity activity) {
        MySpinLauncherSDK.getInstance().disableCapturing();
        // A resume and a later stop each emit a visibility event, START and STOP; they are queued
        // while the transmitter is not bound.
        sendAnalyticsEvent(new AnalyticsEvent(packageName, appName,
                EventType.LAUNCHER_VISIBILITY, EventAction.START, headUnitModel, headUnitVersion, null));
    }

    @Override
    public void stop(Activity activity) {
        sendAnalyticsEvent(new AnalyticsEvent(packageName, appName,
                EventType.LAUNCHER_VISIBILITY, EventAction.STOP, headUnitModel, headUnitVersion, null));
    }

    @Override
    public void enableDetection(Activity activity) {
        if (checkLicense(activity)) {
            // blockScreenHelper is non-null only after trySetEnabled succeeded. The window is
            // remembered so onServiceUnbound can disable the helper on it.
            if (blockScreenHelper != null) {
                window = activity.getWindow();
                blockScreenHelper.enable(activity, window);
            }
            // Detection runs only after checkLicense passes; destroy turns it off under the same
            // check.
            MySpinServiceController.getInstance().enableDetection(activity.getApplication());
        }
    }

    @Override
    public void destroy(Activity activity) {
        if (checkLicense(activity)) {
            MySpinServiceController.getInstance().disableDetection(activity.getApplication());
        }
    }

    @Override
    public ConnectionState getConnectionState() {
        // Example: SDK connected with a bound service gives CONNECTED; a bound service with the
        // SDK not connected gives CONNECTING; no bound service gives DISCONNECTED whatever the SDK
        // reports.
        return (MySpinServerSdk.getInstance().isConnected() && mySpinService != null)
            ? ConnectionState.CONNECTED : (!MySpinServerSdk.getInstance().isConnected() && mySpinService != null)
                ? ConnectionState.CONNECTING
                : ConnectionState.DISCONNECTED;
    }

    @Override
    public synchronized void addConnectionListener(com.bosch.myspin.launcherlib.ConnectionStateListener observer) {
        stateObservers.add(observer);
        // A new observer is called at once only when already CONNECTED; in the other states it
        // waits for the next notifyConnectionState.
        ConnectionState state = getConnectionState();
        if (state == ConnectionState.CONNECTED) {
            observer.onConnectionStateChanged(state);
        }
    }

    @Override
    public synchronized void removeConnectionListener(com.bosch.myspin.launcherlib.ConnectionStateListener observer) {
        stateObservers.remove(observer);
    }

    private synchronized void notifyConnectionState() {
        // The state is computed once and the same value goes to every observer, on the caller's
        // thread while this controller's lock is held.
        ConnectionState state = getConnectionState();
        for (com.bosch.myspin.launcherlib.ConnectionStateListener observer : stateObservers) {
            observer.onConnectionStateChanged(state);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Services held by the factory are refreshed on every configuration change.
        LiveServiceFactory.refreshServices();
    }

    @Override
    public void onLowMemory() {
    }

    private void handleUsbAccessoryIntent(Intent intent) {
        // Both flags change only when the extra holds a UsbAccessory; otherwise earlier values
        // stay. navigationBlocked needs type JLR_PCV or JLR_NGI and a current region that
        // Utils.isChinaRegion accepts; yandexNaviBlocked needs JLR_PCV or JLR_NLI, whatever the
        // region.
        if (intent != null && intent.getExtras() != null) {
            Parcelable accessory = intent.getExtras().getParcelable("com.bosch.myspin.INTENT_EXTRA_USB_ACCESSORY_OF_CONNECTED_HEAD_UNIT");
            if (accessory instanceof UsbAccessory) {
                AccessoryType type = Utils.detectAccessoryType((UsbAccessory) accessory);
                navigationBlocked = (type == AccessoryType.JLR_PCV || type == AccessoryType.JLR_NGI) &&
                        Utils.isChinaRegion(getCurrentRegion());
                yandexNaviBlocked = type == AccessoryType. JLR_PCV || type == AccessoryType.JLR_NLI;
            }
        }
    }

    @Override
    public AvailabilityState getAltType() {
        // getAltType and getDefaultType set the cloud whitelist preference to true and false and
        // report the resulting AppRepository availability.
        return switchDisplayMode(true);
    }

    @Override
    public AvailabilityState getDefaultType() {
        return switchDisplayMode(false);
    }

    @Override
    public AvailabilityState getPrimaryType() {
        return LiveServiceAvailability.getAvailability(AppRepository.class, applicationContext);
    }

    private AvailabilityState switchDisplayMode(boolean enable) {
        // The preference is written and the service deactivated before availability is read, so
        // the result is read after the change.
        LauncherPreferences.getInstance(applicationContext).setCloudWhitelistEnabled(enable);
        LiveServiceFactory.getInstance(applicationContext).deactivateService(AppRepository.class);
        return getPrimaryType();
    }

    @Override
    public AvailabilityState getRequestedType() {
        // getRequestedType and getDesiredType do the same for the analytics preference and the
        // AnalyticsTracker service.
        return switchAnalyticsMode(true);
    }

    @Override
    public AvailabilityState getDesiredType() {
        return switchAnalyticsMode(false);
    }

    @Override
    public AvailabilityState getPreviousType() {
        return LiveServiceAvailability.getAvailability(AnalyticsTracker.class, applicationContext);
    }

    private AvailabilityState switchAnalyticsMode(boolean enabled) {
        LauncherPreferences.getInstance(applicationContext).setCloudAnalyticsEnabled(enabled);
        LiveServiceFactory.getInstance(applicationContext).deactivateService(AnalyticsTracker.class);
        return getPreviousType();
    }

    @Override
    public AvailabilityState getCurrentType() {
        // getCurrentType and getLastType do the same for the news preference and the NewsFetcher
        // service.
        return switchVoiceMode(true);
    }

    @Override
    public AvailabilityState getLastType() {
        return switchVoiceMode(false);
    }

    @Override
    public AvailabilityState getRegionType() {
        return LiveServiceAvailability.getAvailability(NewsFetcher.class, applicationContext);
    }

    private AvailabilityState switchVoiceMode(boolean enabled) {
        LauncherPreferences.getInstance(applicationContext).setCloudNewsEnabled(enabled);
        LiveServiceFactory.getInstance(applicationContext).deactivateService(NewsFetcher.class);
        return getRegionType();
    }

    @Override
    public List<Region> getRegions() {
        // No region state is cached here; each call builds a new RegionManager.
        return new RegionManager(applicationContext).getRegions();
    }

    public RegionImpl getCurrentRegion() {
        return new RegionManager(applicationContext).getCurrentRegion();
    }

    @Override
    public void setRegion(Region region) throws UnsupportedRegionException, IoException {
        // Changing the region is refused while connected. A null or foreign Region fails the
        // instanceof test and gets IllegalArgumentException. Listeners are told only when the new
        // region differs by equals from the one read before storing, so setting the same region
        // twice notifies once.
        if (MySpinServerSdk.getInstance().isConnected()) {
            throw new IoException("You must not set the current Region during an established connection!");
        }
        if (!(region instanceof RegionImpl)) {
            throw new IllegalArgumentException("Not a valid Region");
        }
        RegionImpl oldRegion = getCurrentRegion();
        new RegionManager(applicationContext).setCurrentRegion(region);
        if (!region.equals(oldRegion)) {
            notifyRegionChanged();
        }
    }

    @Override
    public LauncherInfo getProductInfo() {
        // Both info getters return a new DeviceInfoProvider per call.
        return new DeviceInfoProvider(applicationContext);
    }

    @Override
    public KeyboardControllerInfo getKeyboardInfo() {
        return new DeviceInfoProvider(applicationContext);
    }

    @Override
    public com.bosch.myspin.launcherlib.RegionManager getAppSettings() {
        return new MySpinSettings(applicationContext);
    }

    @Override
    public com.bosch.myspin.launcherlib.AppManager getAppManager() throws WrappedKeyboardException {
        return getAppListManager();
    }

    @Override
    public void setBlockScreen(Launchable configuration) {
        // null also fails the instanceof test and throws.
        if (!(configuration instanceof MySpinBlockScreenConfiguration)) {
            throw new IllegalArgumentException("MySpinBlockScreenConfiguration is not a valid type. It has to be " +
                    "created by MySpinBlockScreenConfigurationBuilder");
        }
        // Only stored here. It is sent with the next configureMySpinService call.
        blockScreenConfiguration = (MySpinBlockScreenConfiguration) configuration;
    }

    @Override
    public boolean isConnected() {
        return getConnectionState() == ConnectionState.CONNECTED;
    }

    @Override
    public boolean isPermissionRequestEnabled() {
        return ControllerProvider.getInstance().isPermissionRequestEnabled();
    }

    @Override
    public boolean isDebugMode() {
        return ControllerProvider.getInstance().isDebugMode();
    }

    @Override
    public boolean isReady() {
        return ControllerProvider.getInstance().isReady();
    }

    @Override
    public boolean isEnabled() {
        // Same test as checkLicense, but without posting any message: usage must not be expired
        // and no service package may be found.
        return Utils.isNotExpired() && Utils.findServicePackage(applicationContext) == null;
    }

    @Override
    public void addListener(Listener listener) {
        regionChangeListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        regionChangeListeners.remove(listener);
    }

    @Override
    public boolean trySetEnabled(boolean enabled) {
        // Returns true only when enabling is asked for and lock screens are supported. Any other
        // call drops the helper, so a later enableDetection leaves the window alone and
        // configureMySpinService reports the block screen as off.
        boolean initialized = false;
        boolean supportLockScreen = ControllerProvider.getInstance().isLockScreenSupported();
        if (enabled && supportLockScreen) {
            blockScreenHelper = new AppOverLockHelper();
            blockScreenHelper.setSettings(false, supportLockScreen);
            initialized = true;
        } else {
            blockScreenHelper = null;
        }
        return initialized;
    }

    /**
     * Apply whitelist filter based on resource file.
     * @param context calling context
     */
    private void applyAppWhitelist(Context context) {
        // While connected, the controller is configured with no whitelist. Otherwise the XML
        // filter resource is parsed: an empty result turns the broadcast listener off without
        // calling configure, and a non-empty one is passed with the UDP port from preferences.
        int port = LauncherPreferences.getInstance(context).getUdpListenerPort();
        if (isConnected()) {
            MySpinServiceController.getInstance().configure(true, port, null);
        } else {
            AccessoryWhitelist whitelist = WifiAccessoryParser.parseWifiAccessoryFilter(context.getApplicationContext()
                    .getResources().getXml(R.xml.wifi_accessory_filter));
            if (whitelist.isEmpty()) {
                MySpinServiceController.getInstance().setBroadcastListenerEnabled(false);
            } else {
                MySpinServiceController.getInstance().configure(true, port, whitelist);
            }
        }
    }

    void notifyRegionChanged() {
        // Runs on the thread that called setRegion, in registration order.
        for (Listener listener : regionChangeListeners) {
            listener.onChanged();
        }
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {
        // On connect, the stored IVI versions are cleared, so DeviceInfoProvider.getName returns
        // an empty name until new values are stored. The visibility event is sent or queued before
        // observers learn the new state.
        if (connected) { // connected
            LauncherPreferences.getInstance(applicationContext).clearIviVersions();
            sendAnalyticsEvent(new AnalyticsEvent(packageName, appName,
                    EventType.LAUNCHER_VISIBILITY, EventAction.START, headUnitModel, headUnitVersion, null));
        } else { // disconnected
            sendAnalyticsEvent(new AnalyticsEvent(packageName, appName,
                    EventType.LAUNCHER_VISIBILITY, EventAction.STOP, headUnitModel, headUnitVersion, null));
        }
        notifyConnectionState();
    }

    @Override
    public void onServiceBound(MySpinServiceInit serviceInitializer) {
        // The service must be stored first, because configureMySpinService fails with a
        // KeyboardException while it is null.
        mySpinService = serviceInitializer;
        configureMySpinService();
        notifyConnectionState();
    }

    @Override
    public void onServiceUnbound(final boolean reconnect) {
        // Cleared before notifying, so observers get DISCONNECTED. The helper is then disabled on
        // the window kept by enableDetection, which is set only when a helper existed.
        mySpinService = null;
        if (blockScreenHelper != null && window != null) {
            blockScreenHelper.disable(window);
        }
        notifyConnectionState();
        // The reconnect flag reaches the error listener only in the DISCONNECTED state and only
        // when a listener is registered.
        if (getConnectionState() == ConnectionState.DISCONNECTED && connectionListener != null) {
            connectionListener.onResult(reconnect);
        }
    }

    private void registerUnsupportedProtocolReceiver(Activity activity) {
        unsupportedProtocolReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Posting to the main looper delivers the status on the main thread, like the
                // other posted callbacks in this class.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionListener != null) {
                            connectionListener.onStatus(ErrorListener.StatusCode.CLOUD_SERVICE_COMPATIBILITY);
                        }
                    }
                });
            }
        };

        IntentFilter filter = new IntentFilter("com.bosch.softtec.cloud.client.sdk.myspin.ACTION_UNSUPPORTED_PROTOCOL_VERSION");
        activity.registerReceiver(unsupportedProtocolReceiver, filter);
    }

    private void registerPackageReceiver(Activity activity) {
        packageReceiver = new AppListManager.PackageChangeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: URI, so the filter has to name
        // that scheme to match them.
        filter.addDataScheme("package");

        activity.registerReceiver(packageReceiver, filter);
    }

    private static boolean isNavigationApp(LauncherApp app) {
        // True when any metadata entry has id Navigation; an app with no metadata counts as not a
        // navigation app.
        for (AppMetadata meta : app.getMetadata()) {
            if (meta.getId().equals("Navigation")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isYandexNavi(LauncherApp app) {
        // Compares the title with a fixed package name; launchApp also treats the title as the
        // package name when it builds a default launch intent.
        return app.getTitle().equals("ru.yandex.yandexnavi");
    }

    private boolean checkLicense(Activity activity) {
        // Returns true only when usage is not expired and no service package is found. With a
        // service package, its name is posted to onMessage; when expired, USAGE_EXPIRED is posted
        // to onStatus. Both are posted to the main looper, so the listener hears of it
        // asynchronously while this method returns false.
        if (Utils.isNotExpired()) {
            final String servicePackage = Utils.findServicePackage(activity);
            if (servicePackage == null) {
                return true;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) {
                        connectionListener.onMessage(servicePackage);
                    }
                }
            });
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) {
                        connectionListener.onStatus(ErrorListener.StatusCode.USAGE_EXPIRED);
                    }
                }
            });
        }
        return false;
    }

    public void applyChanges() {
        // Sends the current app list and block-screen configuration again; without a bound service
        // the failure goes to the error listener.
        configureMySpinService();
    }

    public AppListManager getAppListManager() throws WrappedKeyboardException {
        RegionManager regionManager = new RegionManager(applicationContext);
        try {
            // The stored region is checked before the app list singleton is handed out; with no
            // valid region the caller gets a WrappedKeyboardException that wraps the cause.
            regionManager.validateStoredRegion();
            return AppListManager.getInstance(applicationContext);
        } catch (UnsupportedRegionException error) {
            Log.w("MS-LL:Controller", "getAppListManager called, but no valid region is set yet.", error);
            throw new WrappedKeyboardException("There is no valid region set yet.", error);
        }
    }

    @Override
    public void setLaunchCallback(LaunchCallback callback) {
        launchListener = callback;
    }

    @Override
    public void launchApp(LauncherApp app) {
        Intent intent = null;

        // Checks run in a fixed order and stop at the first failure: not installed, not connected,
        // then blocked by the accessory flags. Each failure is reported only when a launch
        // callback is set.
        if (!app.isInstalled()) {
            if (launchListener != null) {
                launchListener.onFailure(LaunchFailure.APP_NOT_INSTALLED);
            }
            return;
        }

        if (!MySpinServerSdk.getInstance().isConnected()) {
            if (launchListener != null) {
                launchListener.onFailure(LaunchFailure.NOT_CONNECTED);
            }
            return;
        }

        if ((navigationBlocked && isNavigationApp(app)) ||
            (yandexNaviBlocked && isYandexNavi(app))) {
            if (launchListener != null) {
                launchListener.onFailure(LaunchFailure.BLOCKED_TO_AVOID_MALOPERATION);
            }
            return;
        }

        PackageManagerHelper linkFactory = new PackageManagerHelper(applicationContext.getPackageManager(),
                applicationContext.getPackageName());

        // VIRTUAL apps open their URL as an activity, WEB apps open in an HTML container only when
        // they have a configuration, and any other type is launched with its title as package
        // name. A WEB app without configuration leaves the intent null and is reported as not
        // installed.
        switch (app.getType()) {
            case VIRTUAL:
                intent = linkFactory.createActivityIntent(app.getUrl());
                break;
            case WEB:
                if (app.getConfiguration() != null) {
                    intent = linkFactory.createHtmlContainerIntent(app.getDescription(), app.getTitle());
                }
                break;
            default:
                intent = linkFactory.createLaunchIntent(app.getTitle());
                break;
        }

        if (intent == null) {
            if (launchListener != null) {
                launchListener.onFailure(LaunchFailure.APP_NOT_INSTALLED);
            }
            return;
        }

        // The callback decides whether the intent is started; a false from handles is reported as
        // REJECTED_BY_USER. This method never starts the intent itself.
        if (launchListener != null) {
            if (!launchListener.handles(intent)) {
                launchListener.onFailure(LaunchFailure.REJECTED_BY_USER);
            }
        }
    }

    void configureMySpinService() {
        // Apps hidden by the same blocking flags as in launchApp are left out of the list. When
        // getAppListManager fails for lack of a region, the error is only logged and configuration
        // goes on with an empty list.
        List<AppInfo> apps = new ArrayList<>();

        try {
            for (AppInfo app : getAppListManager().fetchWhitelistApps()) {
                if ((navigationBlocked && isNavigationApp(app)) ||
                    (yandexNaviBlocked && isYandexNavi(app))) {
                    continue;
                }
                apps.add(app);
            }
        } catch (WrappedKeyboardException e) {
            Log.e("MS-LL:Controller", "MySpinService could not be configured with apps, because region is not set!");
        }

        try {
            // Without a bound service the KeyboardException is caught below like a
            // RemoteException; both go to the error listener on the main looper instead of being
            // thrown.
            if (mySpinService == null || applicationContext == null) {
                throw new KeyboardException("Tried to configureMySpinService() but one of the necessary fields was null");
            }
            boolean blockScreenActivated = blockScreenHelper != null;
            ServiceConfigBuilder.sendServiceConfig(mySpinService, applicationContext, apps, blockScreenConfiguration,
                    blockScreenActivated);
        } catch (RemoteException | KeyboardException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) {
                        connectionListener.onError(e);
                    }
                }
            });
        }
    }

    private void initAnalytics() {
        // The head-unit header fields come from the keyboard info of the controller that
        // ControllerAccess returns.
        packageName = applicationContext.getPackageName();
        appName = Utils.getAppVersion(applicationContext, packageName);
        headUnitModel = ControllerAccess.getKeyboardController().getKeyboardInfo()
                .getBundledVersion().getText();
        headUnitVersion = ControllerAccess.getKeyboardController().getKeyboardInfo()
              .getServiceVersion().toString();
        // The last crash kept by the crash reporting is read (and cleared) once and sent with the
        // launcher's own events.
        AnalyticsEvent lastCrash = LastCrashEventLoader.loadLastCrashEvent(applicationContext);
        // Unless the transmitter is already bound, this event goes to pendingEvents.
        if (lastCrash != null) {
            sendAnalyticsEvent(lastCrash);
        }
        Intent intent = new Intent(applicationContext, AnalyticsTransmitterService.class);
        intent.setAction("com.bosch.myspin.INTENT_ACTION_BIND_ANALYTICS_TRANSMITTER_SERVICE");
        // BIND_AUTO_CREATE creates the service if needed; queued events are flushed once
        // onServiceConnected receives the binder.
        applicationContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of any other type is ignored, and events stay queued.
        if (service instanceof com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsTransmitterBinder) {
            analyticsService = (com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsTransmitterBinder) service;
            flushPendingEvents();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Later events are queued again until the next connection.
        analyticsService = null;
    }

    /**
     * While analyticsService is set, sendAnalyticsEvent transmits each event instead of queuing it
     * again. Only events from the iteration snapshot are removed, so one added during the flush
     * stays queued for the next flush.
     */
    private synchronized void flushPendingEvents() {
        if (analyticsService != null) {
            Set<AnalyticsEvent> processed = new HashSet<>();
            for (AnalyticsEvent event : pendingEvents) {
                sendAnalyticsEvent(event);
                processed.add(event);
            }
            pendingEvents.removeAll(processed);
        }
    }

    private void sendAnalyticsEvent(AnalyticsEvent event) {
        // Without a binder the event waits in pendingEvents.
        if (analyticsService != null) {
            analyticsService.transmit(event);
        } else {
            pendingEvents.add(event);
        }
    }

    /**
     * Returns the notification given to the constructor, the same object handed to the service
     * controller in start.
     */
    public Notification buildNotification() {
        return notification;
    }
}
