/*
 * Runs the phone side of a head-unit session as an Android service: start intents and the init
 * binder configure it, the protocol stack reports events through the delegate callbacks, and the
 * service passes them on to registered client apps over binder. Progress lives in the static
 * connectionState, which only enterState advances; the session counts as connected once both the
 * protocol link and the launcher settings have arrived, in either order. Most callbacks post to
 * mainHandler so session fields change on the main thread, while touches run on a background
 * thread. Disconnect tears everything down and ends in deinitializeService, which stops the
 * service.
 */
package com.bosch.myspin.serverimpl.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.bosch.myspin.keyboardlib.AccessoryConnector;
import com.bosch.myspin.keyboardlib.AppIconInfo;
import com.bosch.myspin.keyboardlib.AppManager;
import com.bosch.myspin.keyboardlib.AppStartStatus;
import com.bosch.myspin.keyboardlib.AppOverLockManager;
import com.bosch.myspin.keyboardlib.AudioFocusEvent;
import com.bosch.myspin.keyboardlib.AudioFocusManager;
import com.bosch.myspin.keyboardlib.AudioFocusReason;
import com.bosch.myspin.keyboardlib.AudioType;
import com.bosch.myspin.keyboardlib.BackgroundThread;
import com.bosch.myspin.keyboardlib.BackgroundThreadFactory;
import com.bosch.myspin.keyboardlib.BluetoothHfpQueryHandler;
import com.bosch.myspin.keyboardlib.BluetoothPcvQueryHandler;
import com.bosch.myspin.keyboardlib.BluetoothQuery;
import com.bosch.myspin.keyboardlib.ClientId;
import com.bosch.myspin.keyboardlib.ClientMessenger;
import com.bosch.myspin.keyboardlib.CompressingStack;
import com.bosch.myspin.keyboardlib.ConnectionHolder;
import com.bosch.myspin.keyboardlib.ConnectionRequest;
import com.bosch.myspin.keyboardlib.DeepHmiLog;
import com.bosch.myspin.keyboardlib.DeepHmiManager;
import com.bosch.myspin.keyboardlib.ElistenerRegistration;
import com.bosch.myspin.keyboardlib.EndCallDetector;
import com.bosch.myspin.keyboardlib.FrameListener;
import com.bosch.myspin.keyboardlib.FrameProvider;
import com.bosch.myspin.keyboardlib.HeadUnitFrameRateProvider;
import com.bosch.myspin.keyboardlib.IntChangeListener;
import com.bosch.myspin.keyboardlib.KeyboardInputListener;
import com.bosch.myspin.keyboardlib.KeyboardLayoutClassifier;
import com.bosch.myspin.keyboardlib.LauncherConstants;
import com.bosch.myspin.keyboardlib.LegacySharedMemoryManager;
import com.bosch.myspin.keyboardlib.MatcherFactory;
import com.bosch.myspin.keyboardlib.MySpinConnectionManager;
import com.bosch.myspin.keyboardlib.MySpinEventDelegate;
import com.bosch.myspin.keyboardlib.IMySpinService;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.keyboardlib.MySpinStack;
import com.bosch.myspin.keyboardlib.MySpinStackProxy;
import com.bosch.myspin.keyboardlib.NavigateToHandler;
import com.bosch.myspin.keyboardlib.NetworkConnector;
import com.bosch.myspin.keyboardlib.PttManager;
import com.bosch.myspin.keyboardlib.RegisteredApp;
import com.bosch.myspin.keyboardlib.RemoteMethodManager;
import com.bosch.myspin.keyboardlib.AppDescriptor;
import com.bosch.myspin.keyboardlib.SdkUtils;
import com.bosch.myspin.keyboardlib.ServiceSharedMemoryManager;
import com.bosch.myspin.keyboardlib.SharedMemoryManager;
import com.bosch.myspin.keyboardlib.TouchTranslator;
import com.bosch.myspin.keyboardlib.VehicleDataManager;
import com.bosch.myspin.keyboardlib.VoiceControlManager;
import com.bosch.myspin.keyboardlib.VoiceControlMessageType;
import com.bosch.myspin.keyboardlib.VoiceControlResponseHandlerFactory;
import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEventDataClient;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;
import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;
import com.bosch.myspin.serversdk.ConnectionStateNames;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataMessenger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * mySPIN server implementation based on Android service.
 * <p/>
 * The MySpinService takes care of the mySPIN connection and is the central unit during a mySPIN session.
 */
public class MySpinService extends Service implements MySpinEventDelegate, ServiceCallbacks, ClientRegistry,
        ServiceAccess, PhoneCallHandler.PhoneCallListener, RemoteExceptionListener {
    /** Log messages with this tag belong to this class. */
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinService;

    /**
     * Static and volatile, so getConnectionState can read it from any thread without an instance.
     * It starts at STATE_IDLE. Only enterState writes it, including enterState's fallback to idle
     * when a connection attempt fails. Because it outlives the instance, a new service instance
     * sees whatever state the last one left behind.
     */
    private static volatile int connectionState = ConnectionStateNames.STATE_IDLE;
    /**
     * Created once in onCreate and handed out by onBind for the main bind action, so every client
     * that binds with that action shares this one binder object.
     */
    private IBinder mySpinBinder;

    /** True while a mySPIN connection to the head unit is established. */
    private boolean connected;

    /** The client apps registered at this service. */
    private final AppManager clientSessions = new AppManager();

    /** Forwards the frames rendered by the app to the head unit. */
    private FrameProvider frameSender;

    /** A class to handle incoming touch events from the head unit and to create touch events for apps. */
    private TouchTranslator touchTranslator;
    /**
     * Stays null until initWorkerThreads runs inside onRuntimeStarted, and is nulled again by
     * resetWorkerThreads on disconnect. onTouchEvent posts to it directly, so touch events are
     * only handled while a runtime session is up.
     */
    private Handler touchHandler; //A handler for processing touch events coming from the head unit

    /** A variable holding the screen density of this device */
    private float density;

    /** A class to hold the shared memory region and keep the lifecycle */
    private SharedMemoryManager sharedMemory;

    /**
     * Bound to the main looper. Runnables posted here run one at a time in posting order, which
     * keeps reads and writes of connected, clientSessions and the managers on a single thread even
     * when the callbacks arrive on binder or stack threads.
     */
    private Handler mainHandler;

    /**
     * Filled from the settings bundle in applySettings. startLauncher prefers it over the launcher
     * intent only when the start comes from the runtime, that is on connect, and never on a HOME
     * key or an explicit openLauncher request.
     */
    private Intent autoStartIntent; //< an extra intent from where to start the first activity
    /**
     * Built in onCreate with this service passed as both constructor arguments. It is stopped in
     * onDestroy and is never restarted within the same instance.
     */
    private PhoneCallHandler appEventTracker;
    /**
     * Optional class name read from the settings bundle; it stays null when the setting is absent.
     * It is handed unchanged to DeepHmiManager when the head unit asks to start an app.
     */
    private String htmlContainerClass; // holds an optional extra to specify the DeepHMI HTML activity class explicitly
    /**
     * Null until the first phone call status arrives, and reset to null on disconnect. While it is
     * null, forwardPhoneCallState sends nothing to newly registered or newly visible apps.
     */
    private Integer phoneCallState;
    /**
     * Its callback binder is returned for the navigation bind action. applySettings sets whether
     * embedded navigation is disabled, defaulting to false when the key is missing.
     */
    private NavigateToHandler navigationFeature;
    /**
     * Built with softKeyListener, so the index and count changes it reports go straight to the
     * stack as sendMode and sendIntValue. Its own binder is returned for the voice control bind
     * action.
     */
    private VoiceControlManager voiceControl;
    /**
     * Null unless the settings bundle carried the key. getStatus only adds the color to the status
     * bundle when this is set, so clients can tell an absent value from a default one.
     */
    private Integer keyboardFocusColor; //an integer extra for the color of the keyboard focus rectangle (optional)

    // whitelisted apps
    private final List<PackageInfo> whitelistedApps = new ArrayList<>(); //A list the set of apps on the IVI which are on the application whitelist.
    /**
     * Taken from the settings bundle and put into every getStatus reply as is, including when it
     * is null because no settings have arrived yet.
     */
    private ArrayList<String> allowedKeyboards;
    /**
     * Set by initScreen and only for the own package, and cleared in deinitializeService.
     * getStatus wraps it in a nested bundle only when it is not null.
     */
    private ConnectedScreenConfiguration connectedScreenConfig;
    /**
     * Built from the package manager and the own package name. It turns package or class names
     * into launch intents and is also passed to DeepHmiManager for app start requests.
     */
    private PackageManagerHelper whitelistManager;
    /**
     * Text pushed to all clients by sendConnectionText. Null or empty means nothing is sent. It is
     * set by initScreen and cleared by deinitializeService.
     */
    private String connectionText;

    /**
     * Null until the first applySettings. onDeviceConnected, registerClient and the visibility
     * callbacks call it without a check. That is sound because STATE_CONNECTED needs
     * STATE_SERVICE_STARTED, and only the runnable posted at the end of applySettings requests
     * that state, after this field has been assigned.
     */
    private AnalyticsEventDataClient analyticsClient;

    /**
     * Gathers RemoteException reports from every component that talks to clients. The service
     * registers itself as listener in onCreate, so each report comes back through
     * onRemoteException, which removes the failing client.
     */
    private RemoteExceptionManager clientErrorHandler;
    /**
     * Routes client method calls and messages between apps and the managers it is built with:
     * audio focus, vehicle data, navigation, voice control, this registry and push-to-talk.
     */
    private RemoteMethodManager appCommandDispatcher;

    /**
     * Informed when the session connects or disconnects and when an app becomes visible or hidden.
     * Its phone call callbacks arrive through phoneCallListener.
     */
    private EndCallDetector phoneCallMonitor;
    /**
     * Created in onCreate with a listener that forwards every changed batch of vehicle data
     * containers to the stack. Clients reach it through the three vehicle data binders and
     * getStatus.
     */
    private VehicleDataManager vehicleDataManager;
    /**
     * Fed by voiceControl, which adds it as a listener, and by app lifecycle callbacks. Its state
     * changes reach the head unit through hmiListener as sendEnabled.
     */
    private PttManager hmiStateHelper;
    /**
     * Started in onDeviceConnected and stopped on disconnect. Clients are removed from it when
     * they are hidden.
     */
    private AudioFocusManager audioFocusManager;

    /** storage for the IVI info received from the head unit. */
    private Bundle iviInfo;

    /**
     * Chosen per accepted start intent: a handler that follows the Bluetooth headset when headset
     * detection is requested, otherwise one based on whether ConnectionHolder reports NGI. It
     * stays null until the first accepted start. Both voice callbacks and the reset paths check
     * for null before using it.
     */
    private KeyboardInputListener voiceSession;
    /**
     * Kept across starts: a start intent without the extra leaves the previous text in place.
     * showToast shows nothing while it is null.
     */
    private String toastText;
    /**
     * Watches Bluetooth either for headset state, when headset detection is requested, or for the
     * head unit's MAC address. Stopped on disconnect.
     */
    private BluetoothQuery bluetoothInfoQuery;



    /**
     * Derives the ClientId from the caller's uid. A uid with no packages throws
     * IllegalArgumentException. For a shared uid the first listed package wins and a warning is
     * logged. The pid is passed through as given; the vehicle data binders always pass 0, so all
     * their registrations from one package share one ClientId.
     */
    @Override
    public ClientId findClient(int callingUid, int callingPid) {
        // getPackagesForUid may return null for an unknown uid, which the next check treats the
        // same as an empty array.
        String[] packages = getPackageManager().getPackagesForUid(callingUid);

        if (packages == null || packages.length < 1) {
            DeepHmiLog.e(logCategory,
                    "MySpinService/getClientId not able to get package name of the callingUid " + callingUid);
            throw new IllegalArgumentException("Cannot create clientId if uid is not valid");
        }

        if (packages.length > 1) {
            DeepHmiLog.w(logCategory, "MySpinService/getClientId" + "callingUid " + callingUid
                    + " is a shared uid, more than 1 package found.");
        }
        return new ClientId(packages[0], callingPid);
    }

    /**
     * Same uid-to-package lookup as findClient but without a pid. It is used for the own-package
     * checks in the init stub and for vehicle data filtering, and it throws
     * IllegalArgumentException for a uid that has no package.
     */
    public AppDescriptor createAppId(int callingUid) {
        String[] packages = getPackageManager().getPackagesForUid(callingUid);

        if (packages == null || packages.length < 1) {
            DeepHmiLog.e(logCategory, "MySpinService/setVehicleDataMessenger "
                    + "not able to get package name of the callingUid " + callingUid);
            throw new IllegalArgumentException("Cannot create appId if uid is not valid");
        }

        if (packages.length > 1) {
            DeepHmiLog.w(logCategory, "MySpinService/setVehicleDataMessenger" + "callingUid " + callingUid
                    + " is a shared uid, more than 1 package found.");
        }
        return new AppDescriptor(packages[0]);
    }

    /**
     * Returns false only when the id equals the foreground app's id. The forwarding guards written
     * as !isClientAllowed(id) || isNewSdk() therefore pass for the foreground app and for every
     * new-SDK app. For example, an old-SDK app in the background gives true || false negated to
     * false, so it is skipped.
     */
    @Override
    public boolean isClientAllowed(ClientId clientId) {
        boolean isClientAllowed = true;
        if ((clientSessions.getForegroundApp() != null) && clientSessions.getForegroundApp().getClientId().equals(clientId)) {
            isClientAllowed = false;
        }
        return isClientAllowed;
    }

    /**
     * Forwards the voice control session state to the voice session handler, if one is set.
     *
     * @param voiceControlSessionState      the voice control session state
     * @param voiceControlSessionConstraint there are additional constraints how user is allowed to use the technology
     */
    @Override
    public void onVoiceSessionStatus(int voiceControlSessionState, int voiceControlSessionConstraint) {
        DeepHmiLog.i(DeepHmiLog.LogCategory.VoiceControl, "MySpinService/handleVoiceSessionStatus "
                + "voiceControlSessionState: " + voiceControlSessionState + " voiceControlSessionConstraint: "
                + voiceControlSessionConstraint);
        // if handling of the voice session state is enabled
        if (voiceSession != null) {
            // The session state and its constraint are passed through unchanged to the handler's
            // onTouchDown.
            voiceSession.onTouchDown(voiceControlSessionState, voiceControlSessionConstraint);
        } else {
            // Reached when the head unit reports a voice session before any accepted start intent
            // has chosen a handler. The event is then dropped.
            DeepHmiLog.w(DeepHmiLog.LogCategory.VoiceControl,
                    "MySpinService/handleVoiceSessionStatus not delivered - incorrect flow");
        }
    }

    /**
     * Forwards the voice control support info to the voice session handler, if one is set.
     *
     * @param voiceControlSupportState      if the voice control is supported at all
     * @param voiceControlSupportConstraint with which additional constraints feature is accessible
     */
    @Override
    public void onVoiceSupportInfo(int voiceControlSupportState, int voiceControlSupportConstraint) {
        DeepHmiLog.i(DeepHmiLog.LogCategory.VoiceControl, "MySpinService/handleVoiceSupportInfo "
                + "voiceControlSupportState: " + voiceControlSupportState
                + " voiceControlSupportConstraint: " + voiceControlSupportConstraint);
        // if handling of the voice support info is enabled
        if (voiceSession != null) {
            // The support state and its constraint are passed through unchanged to the handler's
            // onTouchUp.
            voiceSession.onTouchUp(voiceControlSupportState, voiceControlSupportConstraint);
        } else {
            DeepHmiLog.w(DeepHmiLog.LogCategory.VoiceControl,
                    "MySpinService/handleVoiceSupportInfo not delivered - incorrect flow");
        }
    }

    @Override
    public void onCreate() {
        DeepHmiLog.i(logCategory, "MySpinService/onCreate()");
        // The wake lock wrapper is created first because the startActivity override uses it, and
        // any later start of an activity depends on it.
        PowerManager powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
        powerLock = new AppOverLockManager(powerManager);
        // Cached screen density of the phone. Only the touch translator's starting scale is
        // derived from it.
        density = SdkUtils.getWindowMetrics(this).density;

        // Needs the own package name, which is also the identity every own-package check in this
        // class compares against.
        whitelistManager = new PackageManagerHelper(getPackageManager(), getPackageName());

        // assign the application context to the context holder singleton
        ServiceContextHolder.getInstance().setContext(getApplicationContext());

        // now we assign the package name for further usage
        LauncherConstants.launcherPackage = getApplicationContext().getPackageName();
        // The launcher package name was stored in a static field just above, so other code can
        // read it before any connection exists.
        DeepHmiLog.d(logCategory, "MySpinService/onCreate() from package: " + LauncherConstants.launcherPackage);
        // Every main-thread post in the service goes through this one handler.
        mainHandler = new Handler(getMainLooper());

        // Platform versions above Oreo (API 26), that is API 27 and later, get the service shared
        // memory manager. API 26 and earlier use the legacy manager. Both are driven through the
        // same SharedMemoryManager calls.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            sharedMemory = new ServiceSharedMemoryManager();
        } else {
            sharedMemory = new LegacySharedMemoryManager();
        }

        // A new instance always starts disconnected; only onDeviceConnected sets this to true.
        connected = false;
        // phoneCallListener is a field initializer, so it already exists when onCreate runs and
        // can be passed in here.
        phoneCallMonitor = new EndCallDetector(MySpinService.this, phoneCallListener);
        // register the default intent DIAL, to provide the very basic dial integration on IVI
        registerReceiver(dialReceiver, new IntentFilter("com.bosch.myspin.intent.action.DIAL"));

        // Owns the connection request and the connector that carries the protocol. onStartCommand,
        // enterState and the teardown paths all go through it.
        connector = new MySpinConnectionManager(this, mainHandler);
        mySpinBinder = new MainBinder();
        appEventTracker = new PhoneCallHandler(this, this);

        clientErrorHandler = new RemoteExceptionManager();
        navigationFeature = new NavigateToHandler(this);

        // The anonymous listener runs whenever the manager reports a change and sends the whole
        // list of containers to the stack.
        vehicleDataManager = new VehicleDataManager(clientErrorHandler, new VehicleDataManager.VehicleDataListener() {
            @Override
            public void onVehicleDataChanged(ArrayList<VehicleDataContainer> vehicleDataContainers) {
                DeepHmiLog.i(DeepHmiLog.LogCategory.VehicleData,
                        "VehicleDataFeature/sendVehicleDataFilter " + vehicleDataContainers.size());
                MySpinStackProxy.getInstance().getStack().sendVehicleData(vehicleDataContainers);
            }
        });
        audioFocusManager = new AudioFocusManager(this, MySpinStackProxy.getInstance());

        voiceControl = new VoiceControlManager(this, softKeyListener, clientErrorHandler);

        hmiStateHelper = new PttManager(this, hmiListener);
        // Push-to-talk state follows voice control changes only because of this registration.
        voiceControl.addListener(hmiStateHelper);

        // The dispatcher gets clientErrorHandler first, so failures while calling clients are
        // reported back through onRemoteException.
        appCommandDispatcher = new RemoteMethodManager(clientErrorHandler, audioFocusManager, vehicleDataManager,
                navigationFeature, voiceControl, this, hmiStateHelper);
        clientErrorHandler.addExceptionListener(this);

        // The starting scale is the phone density divided by 1.5; for example 3.0 becomes 2.0.
        // updateTouchManager replaces it with a per-app value once an app becomes visible.
        touchTranslator = new TouchTranslator(density / 1.5f);
        // The frame pipeline: when a frame is requested, the foreground client is asked for one
        // through onStart, but only while connected. A finished frame is sent to the stack as raw
        // bytes with its size. The frame rate comes from the head unit through ConnectionHolder.
        frameSender = new FrameProvider(new FrameListener() {
            @Override
            public void onFrameRequested() {
                final RegisteredApp currentApp = clientSessions.getForegroundApp();
                if ((currentApp != null) && connected) {
                    try {
                        currentApp.getClient().onStart();
                    } catch (RemoteException e) {
                        DeepHmiLog.e(logCategory, "MySpinService/currentClient.onFrameRequest()", e);
                        // Reporting leads to an asynchronous onRemoteException, which pauses and
                        // removes this client if it is still registered.
                        clientErrorHandler.handleRemoteException(currentApp.getClientId());
                    }
                }
            }

            @Override
            public void onFrameReady(byte[] frame, int frameSize) {
                MySpinStackProxy.getInstance().getStack().sendBytes(frame, frameSize);
            }
        }, mainHandler, new HeadUnitFrameRateProvider(ConnectionHolder.getInstance()));

        // Created once per instance. Each start of observing picks the query handler to use.
        bluetoothInfoQuery = new BluetoothQuery(this);
    }

    @Override
    public Context getContext() {
        return MySpinService.this;
    }

    @Override
    public ConnectionRequest getSettings() {
        // Can return null before any start intent has created a connection request.
        return connector.getConnectionRequest();
    }

    @Override
    public boolean isEnabled() {
        return connected;
    }

    @Override
    public List<PackageInfo> getWhitelistedPackages() {
        // Returns the live list, not a copy. Callers see later additions from setWhitelist and the
        // clear done in deinitializeService.
        return whitelistedApps;
    }

    @Override
    public MySpinStack getScreenInfo() {
        return MySpinStackProxy.getInstance().getStack();
    }

    @Override
    public PackageManagerHelper getWhitelist() {
        return whitelistManager;
    }

    @Override
    public void onDestroy() {
        DeepHmiLog.i(logCategory, "MySpinService/onDestroy");
        super.onDestroy();
        // Clears connected first, so the remaining clients are told they are invisible before the
        // service goes away.
        disconnectIfConnected();
        // the state is static: a service destroyed mid-session must not block the next one
        connector.stopConnection(disconnectedByUser);
        enterState(ConnectionStateNames.STATE_IDLE);
        // Pairs with the registerReceiver in onCreate. Leaving it out would leak the receiver when
        // the service is destroyed.
        unregisterReceiver(dialReceiver);
        appEventTracker.stop();
        // Lets the voice handler drop any session state it still holds.
        if (voiceSession != null) {
            voiceSession.onInputReset();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Never sticky, so the system does not restart the service with a null intent after
        // killing it. A null intent is still handled below by stopping.
        int returnFlag = Service.START_NOT_STICKY;
        if (intent != null) {
            DeepHmiLog.d(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/onStartCommand: " + intent.getAction()
                    + " state: " + ConnectionStateNames.getStateName(connectionState) + ", Connected :" + connected);
            // A start is accepted only while idle and not connected. A second start during a
            // session falls past both branches below, so it changes nothing and does not call
            // startForeground again.
            final boolean accessoryInitiationPossible = (connectionState == ConnectionStateNames.STATE_IDLE)
                    && !connected;
            // The toast text and voice handler are set before the connector, so showToast and the
            // session already have them when the connection attempt begins.
            if ("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE".equals(intent.getAction()) && accessoryInitiationPossible) {
                if (intent.hasExtra("com.bosch.myspin.EXTRA_TOAST_STRING")) {
                    toastText = intent.getStringExtra("com.bosch.myspin.EXTRA_TOAST_STRING");
                }
                // The initial headset state is read once from the adapter, CONNECTED or
                // DISCONNECTED. Updates then come from the observer, which matches any device
                // through the permissive matcher and the empty name. The cast requires the
                // factory's HFP handler to also implement the connection listener interface.
                if (intent.getBooleanExtra("com.bosch.myspin.EXTRA_HFP_DETECTION_ENABLED", false)) {
                    voiceSession = VoiceControlResponseHandlerFactory
                            .createHfpResponseHandler((BluetoothAdapter.getDefaultAdapter()
                                    .getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED)
                                    ? BluetoothHfpQueryHandler.ConnectionState.CONNECTED
                                    : BluetoothHfpQueryHandler.ConnectionState.DISCONNECTED);
                    bluetoothInfoQuery.startObserving(BluetoothAdapter.getDefaultAdapter(),
                            new BluetoothHfpQueryHandler("",
                            MatcherFactory.createPermissiveMatcher(), (BluetoothHfpQueryHandler.ConnectionListener) voiceSession));
                } else {
                    // Without headset detection, the handler type depends only on the NGI flag
                    // held by ConnectionHolder.
                    if (ConnectionHolder.getInstance().isNgi()) {
                        voiceSession = VoiceControlResponseHandlerFactory.createNgiResponseHandler();
                    } else {
                        voiceSession = VoiceControlResponseHandlerFactory.createDefaultResponseHandler();
                    }
                }
                // Every handler variant reports pointer events to voiceControl.
                voiceSession.setPointerListener(voiceControl);
                // USB path. ConnectionHolder must already hold the accessory file descriptor. If
                // AccessoryConnector rejects it with IllegalArgumentException, no request is made,
                // the state stays idle and no toast is shown, but startForeground below still
                // runs.
                if (intent.getBooleanExtra("com.bosch.myspin.EXTRA_DETECTED_ACCESSORY", false)) {
                    DeepHmiLog.d(DeepHmiLog.LogCategory.ConnLifecycle,
                            "MySpinService/Started from Accessory ");
                    try {
                        AccessoryConnector connector = new AccessoryConnector(ConnectionHolder.getInstance()
                                .getFileDescriptor());
                        this.connector.createConnectionRequest(connector);
                        // Moves to TRY_CONNECT only from idle with a request present, and then
                        // runs connector.startConnection. If that fails, enterState stops the
                        // connection and falls back to idle.
                        enterState(ConnectionStateNames.STATE_TRY_CONNECT);
                        showToast("USB");
                    } catch (IllegalArgumentException ex) {
                        DeepHmiLog.e(logCategory, "MySpinService/onStartCommand, Exception: ", ex);
                    }
                } else if (intent.getBooleanExtra("com.bosch.myspin.EXTRA_DETECTED_NETWORK", false)) {
                    DeepHmiLog.d(DeepHmiLog.LogCategory.ConnLifecycle,
                            "MySpinService/Started from Network");
                    NetworkConnector connector = new NetworkConnector(ConnectionHolder.getInstance().getSocket());
                    this.connector.createConnectionRequest(connector);
                    enterState(ConnectionStateNames.STATE_TRY_CONNECT);
                    showToast("WiFi");
                } else {
                    // Neither connection extra was set, so no request is made and later states
                    // cannot be reached. The service still goes to the foreground below.
                    DeepHmiLog.e(DeepHmiLog.LogCategory.ConnLifecycle,
                            "MySpinService/onStartCommand: invalid connection type!");
                }

                // The launcher intent can only be attached when a connection request exists.
                // Otherwise startLauncher has no intent to use and logs an error.
                if (intent.hasExtra("com.bosch.myspin.EXTRA_LAUNCHER_INTENT") && (connector.getConnectionRequest() != null)) {
                    Intent launcherIntent = intent.getParcelableExtra("com.bosch.myspin.EXTRA_LAUNCHER_INTENT");
                    connector.getConnectionRequest().setIntent(launcherIntent);
                }

                // The notification is read from the start intent's extras. This runs for every
                // accepted start, even one where no connector could be made.
                startForeground(116633,
                    (Notification) intent.getParcelableExtra("com.bosch.myspin.EXTRA_MYSPIN_SERVICE_NOTIFICATION"));
            } else if ("com.bosch.myspin.ACTION_STOP_MYSPIN_SERVICE".equals(intent.getAction())) {
                DeepHmiLog.i(logCategory, "MySpinService/onStartCommand, Stop Service from Intent");
                if (connected) {
                    MySpinStackProxy.getInstance().getStack().sendVisibility(true);
                } else {
                    deinitializeService();
                }
            }
        } else {
            // do not do any connections if the intent is not set properly
            DeepHmiLog.e(logCategory, "MySpinService/onStartCommand, start null intent");
            // No session is set up for a null intent; the service leaves the foreground and stops
            // itself.
            stopForeground(true);
            stopSelf();
        }
        return returnFlag;
    }

    /**
     * The toast reads the stored text followed by the connection mode, for example the text plus "
     * WiFi". Nothing is shown when no text was ever supplied.
     */
    private void showToast(String connectionMode) {
        if (toastText != null) {
            Toast.makeText(this, toastText + " " + connectionMode, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        DeepHmiLog.i(logCategory, "MySpinService/onRebind");
        super.onRebind(intent);
    }

    /**
     * Change the running state to the new requested state and run the logic of the resulting state.
     * @param newState A new state value that we want to enter.
     */
    private void enterState(int newState) {
        DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/mySpinEnterState called "
                + "with state: " + ConnectionStateNames.getStateName(newState) + " state BEFORE: "
                + ConnectionStateNames.getStateName(connectionState) + " ");
        // Read once at entry. Both the transition guard and the TRY_CONNECT action use this same
        // request.
        final ConnectionRequest connectionRequest = connector.getConnectionRequest();

        // First pass, the guard: decides whether newState is accepted. Rejected requests leave
        // connectionState unchanged; no exception is raised.
        switch (newState) {
            case ConnectionStateNames.STATE_IDLE:
                // Idle is accepted when connected or when no request exists. With a pending
                // request and no connection, the state is kept. Whether deinitializeService
                // reaches idle therefore depends on stopConnection leaving no request behind.
                if (connected || (connectionRequest == null)) {
                    // restart in any case from idle
                    connectionState = newState;
                }
                break;
            case ConnectionStateNames.STATE_TRY_CONNECT:
                // Only idle may start a connection attempt, and only with a request and no live
                // connection.
                if ((connectionState == ConnectionStateNames.STATE_IDLE) && !connected && connectionRequest != null) {
                    // only possible from idle
                    connectionState = newState;
                }
                break;
            case ConnectionStateNames.STATE_PROTOCOL_CONNECTED:
                // Whichever of the protocol link and the settings arrives second completes the
                // session. Example: applySettings moves TRY_CONNECT to SERVICE_STARTED, then
                // onRuntimeStarted finds SERVICE_STARTED here and jumps straight to CONNECTED.
                if (connectionState == ConnectionStateNames.STATE_SERVICE_STARTED) {
                    DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle,
                            "MySpinService/mySpinEnterState STATE_PROTOCOL_CONNECTED, when mySPIN Service already "
                                    + "configured -> switch to STATE_CONNECTED");
                    connectionState = ConnectionStateNames.STATE_CONNECTED;
                } else if (connectionState == ConnectionStateNames.STATE_TRY_CONNECT) {
                    connectionState = newState;
                }
                break;
            case ConnectionStateNames.STATE_SERVICE_STARTED:
                // The mirror case: the protocol came first, so the arriving settings complete the
                // session and the state goes to CONNECTED.
                if (connectionState == ConnectionStateNames.STATE_PROTOCOL_CONNECTED) {
                    DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/mySpinEnterState "
                            + "STATE_SERVICE_STARTED, when already connected with IVI -> switch to STATE_CONNECTED");
                    connectionState = ConnectionStateNames.STATE_CONNECTED;
                } else if (connectionState == ConnectionStateNames.STATE_TRY_CONNECT) {
                    connectionState = newState;
                }
                break;
            default:
                DeepHmiLog.e(logCategory, "MySpinService/mySpinEnterState, Entered unknown or"
                        + " not allowed state, transition is rejected.");
                break;
        }
        DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/mySpinEnterState, NEW STATE "
                + ConnectionStateNames.getStateName(connectionState) + " now perform the "
                + "business logic for the new state.");
        // Second pass: acts on the state that resulted, whether or not the request was accepted.
        // So a call that leaves the state at TRY_CONNECT or CONNECTED runs that state's action
        // again.
        switch (connectionState) {
            case ConnectionStateNames.STATE_TRY_CONNECT:
                DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/mySpinEnterState try connecting: [ "
                        + ((connectionRequest != null) ? connectionRequest.getDeviceConnector().getConnectionType() : null)
                        + " ]");
                // On failure the attempt is stopped and the state falls back to idle directly,
                // bypassing the idle guard above.
                if (connector.startConnection()) {
                    DeepHmiLog.i(logCategory, "MySpinService/mySpinEnterState, connector started!");
                } else {
                    connector.stopConnection(disconnectedByUser);
                    DeepHmiLog.w(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/mySpinEnterState, "
                            + "failed to establish connection state: [ "
                            + ConnectionStateNames.getStateName(connectionState) + " ] => [ STATE_IDLE ]");
                    connectionState = ConnectionStateNames.STATE_IDLE;
                }
                break;
            case ConnectionStateNames.STATE_CONNECTED:
                DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/mySpinEnterState, "
                        + "entered  STATE_CONNECTED, will call onDeviceConnected()");
                // Entering CONNECTED is the only path to onDeviceConnected in this class.
                onDeviceConnected();
                break;
            default:
                DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle,
                        "MySpinService/mySpinEnterState no logic to be executed for the state: "
                        + ConnectionStateNames.getStateName(connectionState));
                break;
        }
    }

    void onDeviceConnected() {
        DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/onDeviceConnected: "
                + "forward connectivity state to dependent components and start the launcher activity");
        // Set before onReset and the notifications, so everything that reads connected during
        // connect already sees true.
        connected = true;
        // A fresh session starts as not ended by the user; onConnectionChanged records the real
        // value later.
        disconnectedByUser = false;

        // Sends the whitelist with the phone language. connectionState is already CONNECTED here
        // because enterState set it before calling in.
        onReset();
        sendBroadcast(new Intent("com.bosch.myspin.action.ACTION_ON_MYSPIN_CONNECTED"));
        analyticsClient.onProtocolConnect();

        // Vehicle data is told before the launcher starts, so apps opened by it find the manager
        // in its connected state.
        vehicleDataManager.onDeviceConnected();
        phoneCallMonitor.setMySpinConnected(true);

        audioFocusManager.start();
        // Passing true lets an auto-start intent from the settings take the place of the launcher
        // intent.
        startLauncher(true); // start the Launcher on start up

    }

    /**
     * De-initialization of the single service components.
     */
    private void deinitializeService() {
        // Runs again even if a disconnect has already stopped the connection, using the last
        // recorded user flag.
        connector.stopConnection(disconnectedByUser);
        DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle,
                "MySpinService/deinitializeService, state[ " + ConnectionStateNames.getStateName(connectionState)
                        + " ] connection stopped");
        enterState(ConnectionStateNames.STATE_IDLE);

        // With the list empty, isClientAuthorized admits only the own package until setWhitelist
        // runs again.
        whitelistedApps.clear();
        connectedScreenConfig = null;
        connectionText = null;

        // deactivate the current wake lock
        powerLock.releaseWakeLockIfNeeded();

        DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/deinitializeService will stop mySPIN service");
        // Stopping the foreground and then the service ends this instance. The static
        // connectionState outlives it.
        stopForeground(true);
        stopSelf();
    }

    public static int getConnectionState() {
        // Static, so code without a service reference can read the volatile state. It may lag a
        // transition that is still in flight on the main thread.
        return connectionState;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DeepHmiLog.i(logCategory, "MySpinService/onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DeepHmiLog.i(logCategory, "MySpinService/onUnbind for the action:" + intent.getAction());
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind action returns a dedicated binder. An unknown or missing action returns null,
        // which Android treats as refusing the bind.
        DeepHmiLog.i(logCategory, "MySpinService/onBind(" + intent + ")");
        IBinder binder = null;
        if ((intent != null) && (intent.getAction() != null)) {
            switch (intent.getAction()) {
                case "com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE":
                    binder = mySpinBinder;
                    break;
                // The V13X and plain registration actions share the stub type. The two stubs
                // differ only in the messenger version they register with the vehicle data
                // manager.
                case "com.bosch.myspin.ACTION_BIND_VEHICLEDATA_REGISTRATION_V13X":
                    binder = vehicleDataBinderV130;
                    break;
                case "com.bosch.myspin.ACTION_BIND_VEHICLEDATA_REGISTRATION":
                    binder = vehicleDataBinderV120;
                    break;
                case "com.bosch.myspin.ACTION_BIND_NAVIGATION_INTERFACE":
                    binder = navigationFeature.getNavigateToCallback();
                    break;
                case "com.bosch.myspin.ACTION_BIND_VOICECONTROL_INTERFACE":
                    binder = voiceControl.getBinder();
                    break;
                case "com.bosch.myspin.ACTION_BIND_ELISTENER_REGISTRATION":
                    binder = carDataBinder;
                    break;
                case "com.bosch.myspin.ACTION_BIND_MYSPIN_INIT_INTERFACE":
                    binder = initStub;
                    break;
                default:
                    binder = null;
                    DeepHmiLog.w(logCategory, "MySpinService/onBind(" + intent
                            + ") called with unknown intent action. Returning null as binder back");
                    break;
            }
        } else {
            DeepHmiLog.w(logCategory, "MySpinService/onBind(" + intent
                    + ") called with null intent/action. Returning null as binder back.");
        }
        return binder;
    }

    /**
     * Checks if the caller is this package or a whitelisted app.
     *
     * @param uid calling uid
     * @return true if allowed
     */
    public boolean isClientAuthorized(int uid) {
        // Authorized means the caller is the own package or is in the whitelist. createAppId
        // throws for a uid without a package. An empty whitelist, before setWhitelist or after
        // deinitializeService, leaves only the own package.
        DeepHmiLog.i(logCategory, "MySpinService/checkClient(" + uid + ")");
        boolean allowed = false;
        AppDescriptor appId = createAppId(uid);
        if (appId.getPackageName().equals(getPackageName())) {
            allowed = true;
        } else {
            final PackageInfo whiteListEntry = findWhitelistedPackage(appId.getPackageName());
            if (whiteListEntry != null) {
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * Linear scan that returns the first entry whose app identifier matches, or null. Since
     * setWhitelist appends, duplicate entries are possible and only the first is ever found.
     */
    private PackageInfo findWhitelistedPackage(String packageName) {
        PackageInfo whiteListEntry = null;
        for (PackageInfo currentPackage : whitelistedApps) {
            if (currentPackage.getAppIdentifier().equals(packageName)) {
                whiteListEntry = currentPackage;
                break;
            }
        }
        return whiteListEntry;
    }

    /**
     * Creates the shared memory, sized for the head unit screen if its info is known.
     */
    private void configureSharedMemory() {
        try {
            // The head unit's launcher info gives the screen size. When it is null, the current
            // memory size is reused.
            Bundle info = MySpinStackProxy.getInstance().getStack().createLauncherInfo();

            int bytesPerFrame = sharedMemory.getSize();
            if (info != null) {
                // A missing width or height key reads as 0, which would size the memory at 0
                // bytes.
                int width = info.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH");
                int height = info.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT");
                // Four bytes per pixel; for example 800x480 gives 1,536,000 bytes. The int
                // multiply overflows once width times height passes 536,870,911 pixels.
                bytesPerFrame = computeFrameBufferSize(width, height);
            }
            sharedMemory.createMemory(bytesPerFrame);
        } catch (IOException ex) {
            // Only logged. The memory may stay unallocated, in which case setSize drops frames
            // because isAllocated is false.
            DeepHmiLog.e(logCategory, "MySpinService/createMemFile an error occurred while"
                    + " creating Memory file" + ex);
        }
    }

    /**
     * Calculates the necessary size in bytes to be allocated in shared memory for storing one frame.
     * @param width The width of the rendered frame
     * @param height The height of the rendered frame
     * @return The size in bytes needed to store the frame in shared memory
     */
    private int computeFrameBufferSize(final int width, final int height) {
        // 4 bytes per pixel
        return width * height * 4;
    }

    private void updateTouchManager(final RegisteredApp currentApp) {
        DeepHmiLog.i(logCategory, "MySpinService/updateTouchManager");
        // Without a height key in the launcher info, the translator keeps its previous scale
        // factor.
        Bundle clientInfo = MySpinStackProxy.getInstance().getStack().createLauncherInfo();
        if ((clientInfo != null) && clientInfo.containsKey("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT")) {
            int physicalHeight = clientInfo.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT");
            // The app computes its own density from the head unit's physical height, so apps of
            // different SDK levels can get different scales.
            touchTranslator.setScaleFactor(currentApp.getDensity(this, physicalHeight));
        }
    }

    /**
     * Sends a start intent from the MySpinService to the Launcher, will start the Launcher if was moved to the background.
     *
     * @param initiatedByRuntime whether the start is initiated by the runtime state; then the auto start app is
     *                           preferred if set
     */
    private void startLauncher(final boolean initiatedByRuntime) {
        if (connector.getConnectionRequest() != null) {
            // On a runtime start with an auto-start intent set, that intent is started as it is,
            // without the flags and extra added below.
            if (initiatedByRuntime && (autoStartIntent != null)) {
                // start specified application
                startActivity(autoStartIntent);
            } else {
                Intent launcherIntent = connector.getConnectionRequest().getIntent();
                // setFlags replaces any flags already on the stored intent. NEW_TASK is needed
                // because the activity is started from a service context.
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tells the launcher whether the start came from connecting (true) or from a HOME
                // key or explicit request (false).
                launcherIntent.putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", initiatedByRuntime);
                startActivity(launcherIntent);
            }
        } else {
            DeepHmiLog.e(logCategory, "MySpinService/onStartLauncher: connection request is null!");
        }
    }

    private void onBackButtonPressed() {
        // Soft key BACK is accepted but has no effect beyond this log line.
        DeepHmiLog.w(logCategory, "MySpinService/onBackButtonPressed not supported");
    }

    private void onMenuButtonPressed() {
        DeepHmiLog.w(logCategory, "MySpinService/onMenuButtonPressed not supported");
    }

    private void performAppSelected(MySpinServiceClient client, int activityId, String packageName,
                                    String openedActivity, int sdkVersion, Bundle extras, int callingUid, int callingPid) {
        DeepHmiLog.i(logCategory, "MySpinService/appSelectedImpl called with: activityId = ["
                + activityId + "], packageName = [" + packageName + "], activityName = ["
                + openedActivity + "], sdkVersion = [" + sdkVersion + "], appAttributes = ["
                + extras + "], callingUid = [" + callingUid + "], callingPid = ["
                + callingPid + "]");
        // Not connected: old clients below SDK 20300 are told they are invisible and the request
        // ends. If that call throws, control falls through to the drop warning. Newer clients and
        // null clients get only the warning.
        if (!connected) {
            if ((sdkVersion < 20300) && (client != null)) {
                DeepHmiLog.i(logCategory, "MySpinService/appSelectedImpl/inform app without background support about "
                        + "disconnected state, app = " + packageName);
                try {
                    client.setVisible(false);
                    return;
                } catch (RemoteException ex) {
                    DeepHmiLog.e(logCategory, "MySpinService/appSelectedImpl RemoteException: ", ex);
                }
            }
            DeepHmiLog.w(logCategory, "MySpinService/appSelectedImpl, no mySPIN connection available, drop the appSelect");
        } else if (isClientAuthorized(callingUid)) {
            // The pid in the ClientId comes from the app-supplied attributes read in MainBinder,
            // defaulting to 0.
            clientSessions.onAppSelected(this, findClient(callingUid, callingPid), client, openedActivity, sdkVersion, extras);
        } else {
            DeepHmiLog.w(logCategory, "MySpinService/appSelectedImpl/App selected not authorized! " + packageName);
        }
    }

    private boolean hasAudioManagementCapability() {
        boolean capable = false;
        // Returns false both when the launcher info is missing and when the capability key is
        // absent.
        Bundle clientInfo = MySpinStackProxy.getInstance().getStack().createLauncherInfo();
        if (clientInfo == null) {
            DeepHmiLog.e(logCategory, "MySpinService/hasAudioManagementCapability client data is null");
        } else {
            capable = clientInfo.getBoolean("com.bosch.myspin.clientdata.KEY_HAS_AUDIOHANDLING_CAPABILITY", false);
        }
        return capable;
    }

    private void forwardClientData(final RegisteredApp theTargetClientSession) {
        // Returns early when the head unit gives no launcher info; the connection text is then not
        // sent either.
        Bundle clientInfo = MySpinStackProxy.getInstance().getStack().createLauncherInfo();
        if (clientInfo == null) {
            DeepHmiLog.e(logCategory, "MySpinService/forwardClientData failed to forward the client data to the "
                    + theTargetClientSession.getClientId() + " clientData is null");
            return;
        }
        // Clients at SDK 20000 or above behind a compressing stack do not receive the compression
        // type key.
        if ((theTargetClientSession.getSdkVersion() >= 20000) &&
                (MySpinStackProxy.getInstance().getStack() instanceof CompressingStack)) {
            clientInfo.remove("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE");
        }
        try {
            // Only the foreground app or new-SDK apps receive the attributes; see isClientAllowed
            // for how the guard works out.
            if ((!isClientAllowed(theTargetClientSession.getClientId())) || theTargetClientSession.isNewSdk()) {
                theTargetClientSession.getClient().setAppAttributes(clientInfo);
            }
        } catch (RemoteException e) {
            DeepHmiLog.e(logCategory, "MySpinService/forwardClientData RemoteException: ", e);
            clientErrorHandler.handleRemoteException(theTargetClientSession.getClientId());
        }
        // Runs on every successful forward and sends the text to all registered apps, not only the
        // target.
        sendConnectionText();
    }

    private void sendConnectionText() {
        if ((connectionText != null) && !connectionText.isEmpty()) {
            // Posted, and sendMessageToAllClients posts once more, so the text is delivered two
            // main-loop turns later. The app list is read at that later time.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    Bundle textBundle = new Bundle();
                    textBundle.putString("com.bosch.myspin.KEY_CONNECTED_WINDOW_CONNECTION_TEXT", connectionText);
                    msg.setData(textBundle);
                    sendMessageToAllClients(msg);
                }
            });
        }
    }

    private void forwardPhoneCallState(RegisteredApp theTargetClientSession) {
        // Nothing is sent before the first phone status is known, or for a null session.
        if ((phoneCallState != null) && (theTargetClientSession != null)) {
            DeepHmiLog.i(logCategory, "MySpinService/forwardPhoneCallState: " + phoneCallState
                    + " to app: " + theTargetClientSession.getClientId());
            try {
                if (!isClientAllowed(theTargetClientSession.getClientId())
                        || theTargetClientSession.isNewSdk()) {
                    theTargetClientSession.getClient().setMode(phoneCallState);
                }
            } catch (RemoteException e) {
                DeepHmiLog.e(logCategory, "MySpinService/forwardPhoneCallState RemoteException: ", e);
                clientErrorHandler.handleRemoteException(theTargetClientSession.getClientId());
            }
        }
    }

    private void disconnectIfConnected() {
        // connected is cleared before notifying, so clients get setVisible(false) and no client
        // data is forwarded to them.
        if (connected) {
            connected = false;
            notifyClientsOfConnectionState();
            connector.stopConnection(disconnectedByUser);
        }
    }

    @Override
    public void onRuntimeStarted() {
        DeepHmiLog.i(logCategory, "MySpinService/appState: onRuntimeBegins");
        // Posted so setup runs on the main thread in this order: touch thread, phone receiver,
        // flag, memory, frames, then the state change that may complete the session.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The touch thread must exist before touches arrive, because onTouchEvent posts to
                // its handler without a check.
                initWorkerThreads();
                phoneCallMonitor.registerPhoneCallReceiver(MySpinService.this);
                MySpinStackProxy.getInstance().getStack().sendFlag(false);

                // create the memory if it is missing or too small for the screen
                if (!sharedMemory.isAllocated() || isScreenLargerThanSharedMemory()) {
                    // Runs when memory is missing, or when the screen needs more than the current
                    // size. For example 1280x720 needs 3,686,400 bytes.
                    configureSharedMemory();
                }
                frameSender.onRuntimeBegins();
                // If settings already arrived, this completes the session and runs
                // onDeviceConnected; otherwise the state waits for applySettings.
                enterState(ConnectionStateNames.STATE_PROTOCOL_CONNECTED);
            }
        });
    }

    private boolean isScreenLargerThanSharedMemory() {
        boolean isSet = false;
        // Returns false when there is no launcher info, so memory that is already allocated is
        // kept.
        Bundle info = MySpinStackProxy.getInstance().getStack().createLauncherInfo();
        if (info != null) {
            int width = info.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH");
            int height = info.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT");
            if (computeFrameBufferSize(width, height) > sharedMemory.getSize()) {
                isSet = true;
            }
        }
        return isSet;
    }

    private void notifyClientsOfConnectionState() {
        DeepHmiLog.i(logCategory, "MySpinService/notifyClientForConnectionState()");
        // Each registered app gets its visibility; client data goes out only when the session is
        // connected.
        if (!clientSessions.isEmpty()) {
            //notify all apps then
            for (RegisteredApp client : clientSessions.getApps()) {
                forwardConnectionState(client);
                if (connected) {
                    forwardClientData(client);
                }
            }
        }
    }

    /**
     * Records whether the last disconnect came from the user. It is passed to every stopConnection
     * call and cleared by onDeviceConnected.
     */
    private boolean disconnectedByUser;

    @Override
    public void onConnectionChanged(final boolean disconnectedByUser) {
        // Runs the full teardown whatever the flag says; the flag is only stored. Everything is
        // posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DeepHmiLog.i(logCategory, "MySpinService/onDeviceDisconnected, triggered by user: "
                        + disconnectedByUser);
                MySpinService.this.disconnectedByUser = disconnectedByUser;
                // The touch thread quits first, so no touch for the old session reaches an app.
                resetWorkerThreads();

                if (phoneCallMonitor != null) {
                    phoneCallMonitor.unregisterPhoneCallReceiver(MySpinService.this);
                }
                connected = false;
                // Death recipients are dropped before notifying, so a client dying during teardown
                // is not reported again.
                clientErrorHandler.clearDeathRecipients();
                vehicleDataManager.onDeviceDisconnected();
                hmiStateHelper.onDisconnected();
                //clean-up voice session before client knowledge get lost
                if (voiceSession != null) {
                    // Reset while the clients are still registered, before clearApps below.
                    voiceSession.onInputReset();
                }
                voiceControl.clearRequestingClient();

                // Clients are told they are invisible while they are still in the registry;
                // clearApps follows afterwards.
                notifyClientsOfConnectionState();
                if (analyticsClient != null) {
                    analyticsClient.onProtocolDisconnect();
                }
                phoneCallMonitor.setMySpinConnected(false);
                MySpinStackProxy.getInstance().getStack().sendState(false);
                // After this, getForegroundApp returns nothing until a new app registers.
                clientSessions.clearApps();
                bluetoothInfoQuery.stop();
                audioFocusManager.stop();

                // Released only if allocated, so a session that never allocated memory skips this.
                if (sharedMemory.isAllocated()) {
                    sharedMemory.release();
                }
                frameSender.resetState();
                // Clears the held connection data such as the file descriptor or socket, so the
                // next start must supply fresh ones.
                ConnectionHolder.getInstance().reset();
                iviInfo = null;
                phoneCallState = null;
                // Last step: stops the connection, tries to go idle, clears settings and stops the
                // service.
                deinitializeService();
            }
        });
    }

    @Override
    public void onTouchEvent(final int[] type, final int[] x, final int[] y, final int[] uniqueId,
                                    final int numTouches) {
        // Runs on the touch thread. The caller's arrays are captured as they are, not copied.
        touchHandler.post(new Runnable() {
            @Override
            public void run() {
                // are there touch parameters which violate our API?
                if (!TouchTranslator.isValidTouchData(type, x, y, uniqueId, numTouches)) {
                    DeepHmiLog.e(logCategory, "MySpinService/onTouchEvent parameters are invalid: type=" + Arrays.toString(type)
                            + ", x=" + Arrays.toString(x) + ", y=" + Arrays.toString(y) + " uniqueId=" + Arrays.toString(uniqueId)
                            + " numTouches=" + numTouches);
                    return;
                }

                // Uptime at handling is the default timestamp. Apps at SDK 131 or above instead
                // get a time derived by the translator from the touch types.
                long timestamp = SystemClock.uptimeMillis();
                if (clientSessions.getForegroundApp() != null) {
                    // dispatch MotionEvent
                    if (clientSessions.getForegroundApp().getSdkVersion() >= 131) {
                        timestamp = touchTranslator.calculateUptime(type, numTouches);
                        // SDK 131+ apps get touches dispatched through the translator with
                        // touchListener. The direct call below also runs for every app.
                        touchTranslator.dispatchTouches(timestamp, type, x, y, uniqueId, numTouches, touchListener);
                    }
                }

                touchListener.onTouchEvent(timestamp, type, x, y, uniqueId, numTouches); // forward also TouchEvents to app
            }
        });
    }

    /**
     * Converts raw head-unit touches for the foreground app: SDK 131 and above get one MotionEvent
     * per touch, older apps get region updates. Conversions that return null are skipped. A
     * RemoteException ends the whole batch and reports the client.
     */
    private final TouchTranslator.TouchTranslatorListener touchListener = new TouchTranslator.TouchTranslatorListener() {
        @Override
        public void onTouchEvent(long eventTimeStamp, int[] type, int[] x, int[] y, int[] uniqueId, int numTouches) {
            RegisteredApp currentApp = clientSessions.getForegroundApp();
            if (currentApp != null) {
                try {
                    if (currentApp.getSdkVersion() >= 131) {
                        for (int i = 0; i < numTouches; i++) {
                            MotionEvent motionEvent = touchTranslator.toMotionEvent(eventTimeStamp, type[i], x[i], y[i], uniqueId[i]);
                            currentApp.getClient().onTouchEvent(motionEvent);
                        }
                    } else {
                        for (int i = 0; i < numTouches; i++) {
                            TouchTranslator.TouchData touchData = touchTranslator.toTouchEventData(type[i], x[i], y[i], uniqueId[i]);
                            if (touchData != null) {
                                currentApp.getClient().updateRegions(touchData.types, touchData.xs, touchData.ys,
                                        touchData.ids, touchData.ids.length);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    DeepHmiLog.e(logCategory, "TouchHandler//onTouchEvent RemoteException: ", e);
                    clientErrorHandler.handleRemoteException(currentApp.getClientId());
                }
            } else {
                DeepHmiLog.w(DeepHmiLog.LogCategory.TouchInjection, "TouchHandler/handleTouches no active foreground app");
            }
        }
    };

    @Override
    public void onSoftKeyEvent(final int keyCode, final int keyState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The stack maps state and code to an index: 1 is HOME, 2 is BACK, 3 is MENU, as
                // the logs name them. Any other index is logged as an unsupported key.
                switch (MySpinStackProxy.getInstance().getStack().getIndexForPoint(keyState, keyCode)) {
                    case 1:
                        DeepHmiLog.i(logCategory, "MySpinService/onKeyEvent [ HOME "
                                + MySpinStackProxy.getInstance().getStack().getNameForId(keyState) + " ] ");
                        // false means the auto-start intent is ignored and the launcher intent is
                        // always used.
                        startLauncher(false);
                        break;
                    case 2:
                        DeepHmiLog.i(logCategory, "MySpinService/onKeyEvent [ BACK "
                                + MySpinStackProxy.getInstance().getStack().getNameForId(keyState) + " ] ");
                        onBackButtonPressed();
                        break;
                    case 3:
                        DeepHmiLog.i(logCategory, "MySpinService/onKeyEvent [ MENU "
                                + MySpinStackProxy.getInstance().getStack().getNameForId(keyState) + " ] ");
                        onMenuButtonPressed();
                        break;
                    default:
                        DeepHmiLog.w(logCategory, "MySpinService/Not provided SoftKey [ " + keyCode + " ] received!");
                        break;
                }
            }
        });
    }

    @Override
    public void onFrameRequestChanged(final boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so frame requests are ordered with the other main-thread work on
                // frameSender.
                frameSender.requestFrame(enabled);
            }
        });
    }

    @Override
    public void onEndpointMacAddressReceived(final String macAddress) {
        // A null address is only logged; no Bluetooth observation starts.
        if (macAddress == null) {
            DeepHmiLog.e(DeepHmiLog.LogCategory.Connection, "MySpinService/endpointMacAddress must not be null!!");
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The strict matcher ties the query to this exact address, and each result
                    // string is sent to the stack.
                    bluetoothInfoQuery.startObserving(BluetoothAdapter.getDefaultAdapter(),
                            new BluetoothPcvQueryHandler(macAddress, MatcherFactory.createStrictMatcher(),
                                    new BluetoothPcvQueryHandler.ResultListener() {
                                        @Override
                                        public void onResult(String result) {
                                            DeepHmiLog.i(DeepHmiLog.LogCategory.Connection,
                                                    "MySpinService/bluetooth-info::onResultQueried(" + result + ")");
                                            MySpinStackProxy.getInstance().getStack().sendString(result);
                                        }
                                    }));
                }
            });
        }
    }

    @Override
    public void onPhoneCallStatus(int indexHasChanged) {
        // Stored even when disconnected or when no app is registered, so forwardPhoneCallState can
        // hand it to apps that register later. Unlike most callbacks this one is not posted and
        // runs on the caller's thread.
        phoneCallState = indexHasChanged;
        if ((clientSessions.getApps().size() > 0) && connected) {
            for (RegisteredApp clientSession : clientSessions.getApps()) {
                try {
                    // Same guard as the other forwards: the foreground app and new-SDK apps get
                    // the mode.
                    if (!isClientAllowed(clientSession.getClientId()) || clientSession.isNewSdk()) {
                        clientSession.getClient().setMode(indexHasChanged);
                    }
                } catch (RemoteException e) {
                    DeepHmiLog.e(logCategory, "MySpinService/onPhoneCallStatusChanged RemoteException: ", e);
                    clientErrorHandler.handleRemoteException(clientSession.getClientId());
                }
            }
        }
    }

    @Override
    public void onFocusControlEvent(final MySpinFocusControlEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped when no app is in the foreground.
                if (clientSessions.getForegroundApp() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_FOCUS_CONTROL_EVENT", event);
                    Message message = new Message();
                    // Wrapped as message type 5 and routed through onMessageReceived to the
                    // foreground client, which posts a second time.
                    message.what = 5;
                    message.setData(bundle);
                    onMessageReceived(clientSessions.getForegroundApp().getClientId(), message);
                }
            }
        });
    }

    @Override
    public void onPushToTalk() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so push-to-talk handling stays on the main thread with the app lifecycle
                // calls.
                hmiStateHelper.onPushToTalkEvent();
            }
        });
    }

    @Override
    public VehicleDataManager getVehicleDataManager() {
        return vehicleDataManager;
    }

    @Override
    public void onAudioResponse(final int requestId, final AudioFocusEvent event, final AudioFocusReason reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so audio focus state is changed only on the main thread.
                audioFocusManager.handleAudioResponse(requestId, event, reason);
            }
        });
    }

    @Override
    public void onAudioTypeRequest(final AudioType audioType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                audioFocusManager.handleAudioTypeRequest(audioType);
            }
        });
    }

    @Override
    public void onMessageReceived(final ClientId client, final Message message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted; the client is looked up by the dispatcher when the runnable runs, so a
                // client removed in between gets nothing from here.
                appCommandDispatcher.sendMessageToClient(client, message);
            }
        });
    }

    public void sendMessageToAllClients(final Message message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The same Message instance is handed to every registered app.
                for (RegisteredApp clientSession : clientSessions.getApps()) {
                    appCommandDispatcher.sendMessageToClient(clientSession.getClientId(), message);
                }
            }
        });
    }

    @Override
    public void onClientSettingsChanged() {
        // Not posted. It forwards only to the foreground app and only while connected.
        if (isEnabled() && (clientSessions.getForegroundApp() != null)) {
            forwardClientData(clientSessions.getForegroundApp());
        }
    }

    @Override
    public void onCompressionOverride(final int compression) {
        // The compression value is only logged. Every app gets fresh client data, and
        // forwardClientData decides which keys survive.
        DeepHmiLog.i(logCategory, "MySpinService/onCompressionOverride " + compression);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled()) {
                    for (RegisteredApp clientSession : clientSessions.getApps()) {
                        forwardClientData(clientSession);
                    }
                }
            }
        });
    }

    @Override
    public void onBundleReceived(Bundle bundle) {
        // Replaces any earlier bundle and broadcasts it at once; apps that register later get it
        // again through the register and visible callbacks.
        iviInfo = bundle;
        sendIviInfoBroadcast();
    }

    private void onReset() {
        DeepHmiLog.i(logCategory, "MySpinService/onWhitelistRequest");
        // The language of the phone's current locale goes with the package list.
        String language = getResources().getConfiguration().locale.getLanguage();
        // The only caller here is onDeviceConnected, which enterState runs in CONNECTED, so from
        // there the list is always sent.
        if (connectionState == ConnectionStateNames.STATE_CONNECTED) {
            // The configuration is available by the IVI's application whitelist request
            MySpinStackProxy.getInstance().getStack().sendPackageList(getWhitelistedPackages(), language);
        } else {
            DeepHmiLog.d(logCategory, "MySpinService/onWhitelistRequest will be ignored as the "
                    + "service is not configured yet and the list of allowed packages is not available.");
        }
    }

    @Override
    public void onAppIconRequest(AppIconInfo info) {
        DeepHmiLog.i(logCategory, "MySpinService/onAppIconRequest for app: " + info.getAppName());
        // The requested app name is compared against the whitelist's app identifiers. An unknown
        // name is ignored without a reply to the head unit.
        PackageInfo packageInfo = findPackageInfo(info.getAppName());
        if (packageInfo != null) {
            MySpinStackProxy.getInstance().getStack().sendAppInfo(info, packageInfo);
        } else {
            DeepHmiLog.i(logCategory, "MySpinService/onAppIconRequest requested app not found, abort request handling ");
        }
    }

    @Override
    public void onAppStartRequest(String appName) {
        DeepHmiLog.i(logCategory, "MySpinService/onAppStartRequest for app: " + appName);
        RegisteredApp currentApp = clientSessions.getForegroundApp();
        // Null when no app is in the foreground, so DeepHmiManager gets no running-app info.
        AppDescriptor runningAppInfo = (currentApp == null) ? null : (currentApp.getPackageDescriptor());
        AppStartStatus appStartStatus = DeepHmiManager.startDeepHmiLaunchedApp(
                appName, whitelistedApps, this, whitelistManager, runningAppInfo, htmlContainerClass);
        // The outcome is always reported back with the requested name.
        MySpinStackProxy.getInstance().getStack().sendStringWithCallback(appName, appStartStatus);
    }

    @Override
    public void openLauncher() {
        DeepHmiLog.i(logCategory, "MySpinService/onOpenLauncherRequest");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startLauncher(false);
            }
        });
    }

    @Override
    public void handleClientMessage(final ClientId clientId, final int launcherAppState) {
        DeepHmiLog.i(logCategory, "MySpinService/onLauncherAppState() called with: clientId = ["
                + clientId + "], launcherAppState = [" + launcherAppState + "]");
        // Only the own package may set the launcher app state. Calls from other packages are
        // logged and dropped.
        if (!clientId.getClientPackage().getPackageName().equals(getPackageName())) {
            DeepHmiLog.e(logCategory, "MySpinService/onLauncherAppState was called by a third party app: "
                    + clientId);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MySpinStackProxy.getInstance().getStack().sendCode(launcherAppState);
                }
            });
        }
    }

    @Override
    public void disconnect() {
        DeepHmiLog.i(logCategory, "MySpinService/onDisconnectRequest()");
        // Does not stop anything here. It only sends visibility true to the stack, the same step
        // the stop intent takes while connected.
        MySpinStackProxy.getInstance().getStack().sendVisibility(true);
    }

    @Override
    public void handleIntent(final Intent intent) {
        DeepHmiLog.i(logCategory, "MySpinService/onOpenAppRequest");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted, and goes through the startActivity override, so the wake lock is taken
                // before the start.
                startActivity(intent);
            }
        });
    }

    /**
     * Same first-match linear scan as findWhitelistedPackage, keyed on the app identifier.
     */
    private PackageInfo findPackageInfo(String packageName) {
        PackageInfo searchedPackageInfo = null;
        for (PackageInfo packageInfo : whitelistedApps) {
            if (packageInfo.getAppIdentifier().equals(packageName)) {
                searchedPackageInfo = packageInfo;
                break;
            }
        }
        return searchedPackageInfo;
    }

    /**
     * Broadcasts the iviInfo, if available, with the action "com.bosch.myspin.ACTION_IVI_VERSIONS_INFO".
     */
    private void sendIviInfoBroadcast() {
        DeepHmiLog.i(logCategory, "MySpinService/sendIviInfoBroadcast, iviInfo: " + iviInfo);
        // Nothing is broadcast while no bundle has been received.
        if (iviInfo != null) {
            Intent intent = new Intent("com.bosch.myspin.ACTION_IVI_VERSIONS_INFO");
            intent.putExtras(iviInfo);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onRinging() {
        // Called by the phone call handler for the ringing state; only a reset is sent to the
        // stack.
        MySpinStackProxy.getInstance().getStack().sendReset();
    }

    @Override
    public void onIdle() {
        // Idle phone state shuts the stack down.
        MySpinStackProxy.getInstance().getStack().shutdown();
    }

    @Override
    public void onRemoteException(final ClientId clientId) {
        DeepHmiLog.i(logCategory, "MySpinService/onRemoteException for the client: " + clientId);
        // Posted, so the registry is changed only on the main thread. It may run after a
        // disconnect has already cleared the apps.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    RegisteredApp theTargetClientSession = clientSessions.getApp(clientId);
                    if (theTargetClientSession != null) {
                        // A foreground client is paused first and its attributes cleared, so touch
                        // and frame state stop pointing at it.
                        if (clientSessions.isForeground(theTargetClientSession)) {
                            onAppPaused(theTargetClientSession);
                            theTargetClientSession.setAppAttributes(null);
                        }
                        clientSessions.removeApp(theTargetClientSession.getClientId());
                        // Cleanup runs after removal, so hasPackage inside it only sees the other
                        // sessions left for the package.
                        onClientHidden(theTargetClientSession);
                    } else {
                        DeepHmiLog.e(logCategory, "MySpinService/onRemoteException client not available for "
                                + clientId);
                        if (vehicleDataManager != null) {
                            // Covers vehicle data registrations made through the binders without
                            // an app session, whose ClientId uses pid 0.
                            vehicleDataManager.removeVehicleDataBinder(clientId);
                        }
                    }
                } else {
                    DeepHmiLog.e(logCategory, "MySpinService/onRemoteException not connected");
                    if (vehicleDataManager != null) {
                        vehicleDataManager.removeVehicleDataBinder(clientId);
                    }
                }
            }
        });

    }

    private void forwardConnectionState(RegisteredApp theTargetClientSession) {
        DeepHmiLog.i(logCategory, "MySpinService/forwardConnectionState for app: "
                + theTargetClientSession.getClientId());
        try {
            // The foreground app and new-SDK apps learn the current connected value.
            if (!isClientAllowed(theTargetClientSession.getClientId()) || theTargetClientSession.isNewSdk()) {
                theTargetClientSession.getClient().setVisible(connected);
            }
        } catch (RemoteException e) {
            DeepHmiLog.e(logCategory, "MySpinService/forwardConnectionState RemoteException: ", e);
            clientErrorHandler.handleRemoteException(theTargetClientSession.getClientId());
        }
    }

    @Override
    public void registerClient(RegisteredApp clientSession) {
        DeepHmiLog.i(logCategory, "MySpinService/appState: onAppRegistered() called with: app = [" + clientSession + "]");
        // Analytics is always set here, since registration happens only while connected and
        // connecting requires applySettings.
        analyticsClient.onAppRegistered(clientSession.getPackageDescriptor(),
                clientSession.getSdkVersionName());
        // New-SDK apps receive state, data, IVI info and phone state at registration. Older apps
        // receive them in onClientVisible instead.
        if (clientSession.isNewSdk()) {
            forwardConnectionState(clientSession);
            forwardClientData(clientSession);
            sendIviInfoBroadcast(); // for ivi version data
            forwardPhoneCallState(clientSession);
        }
        // From now on the client's death is reported to clientErrorHandler and ends in
        // onRemoteException.
        clientErrorHandler.registerDeathRecipient(clientSession);
        vehicleDataManager.onAppRegistered(clientSession.getClientId());
    }

    @Override
    public void onClientHidden(final RegisteredApp clientSession) {
        DeepHmiLog.i(logCategory, "MySpinService/appState: onAppUnregistered() called with: app = ["
                + clientSession + "]");
        analyticsClient.onAppUnregistered(clientSession.getPackageDescriptor(),
                clientSession.getSdkVersionName());
        // Vehicle data unregisters the package only when no other session of that package is still
        // registered.
        if (!clientSessions.hasPackage(clientSession.getPackageDescriptor())) {
            vehicleDataManager.onAppUnregistered(clientSession.getPackageDescriptor());
        }
        vehicleDataManager.removeVehicleDataBinder(clientSession.getClientId());
        appCommandDispatcher.onAppClientUnregistered(clientSession.getClientId());
        audioFocusManager.removeClient(clientSession.getClientId());
        voiceControl.onAppClientUnregistered(clientSession.getClientId());
        clientErrorHandler.unregisterDeathRecipient(clientSession);
        // Each manager drops its per-client state; the order among them carries no dependency in
        // this code.
        hmiStateHelper.onAppUnregistered(clientSession);
    }

    /**
     * Initiates a phone call with the name and number taken from the given extras, if connected.
     *
     * @param extras the extras containing "name" and "phonenumber"
     */
    @Override
    public void handleCommand(Bundle extras) {
        DeepHmiLog.i(logCategory, "MySpinService/onInitiatePhoneCallRequest");
        // Needs a live session and both keys; otherwise the request is dropped silently. The dial
        // receiver calls this with the intent extras.
        if (connected && (extras != null) && extras.containsKey("name") && extras.containsKey("phonenumber")) {
            String name = extras.getString("name");
            String number = extras.getString("phonenumber");
            initiatePhoneCall(name, number);
        }
    }

    @Override
    public void onClientVisible(final RegisteredApp clientSession) {
        DeepHmiLog.i(logCategory, "MySpinService/appState: onAppResumed() called with: app = ["
                + clientSession + "]");
        // Signals the stack that an app is shown; onAppPaused sends the opposite flag.
        MySpinStackProxy.getInstance().getStack().sendFlag(true);
        phoneCallMonitor.setAppConnected(true);
        // The touch scale follows the newly visible app's own density calculation.
        updateTouchManager(clientSession);
        // Old-SDK apps get the full state set at this point instead of at registration.
        if (!clientSession.isNewSdk()) {
            forwardConnectionState(clientSession);
            forwardClientData(clientSession);
            sendIviInfoBroadcast(); // for ivi version data
            forwardPhoneCallState(clientSession);
        }


        // Apps below SDK 20300 cannot request audio themselves, so if the head unit handles audio
        // a Main request is made on their behalf.
        if (clientSession.getSdkVersion() < 20300) {
            if (hasAudioManagementCapability()) {
                audioFocusManager.handleAudioControl(clientSession.getClientId(), VoiceControlMessageType.Request,
                        AudioType.Main);
            }
        }

        analyticsClient.onAppVisible(clientSession.getPackageDescriptor(), clientSession.getSdkVersionName());
        // Posted so the next frame is scheduled after the current main-loop work finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frameSender.scheduleNextFrame();
            }
        });
        hmiStateHelper.onAppResumed(clientSession.getClientId());
    }

    @Override
    public void onAppPaused(RegisteredApp clientSession) {
        DeepHmiLog.i(logCategory, "MySpinService/appState: onAppPaused() called with: app = ["
                + clientSession + "]");
        // Clears held touch state, so the next visible app does not continue touches begun in the
        // previous one.
        touchTranslator.reset();
        MySpinStackProxy.getInstance().getStack().sendFlag(false);
        phoneCallMonitor.setAppConnected(false);
        analyticsClient.onAppInvisible(clientSession.getPackageDescriptor(), clientSession.getSdkVersionName());
        hmiStateHelper.onAppPaused();
    }

    private void initiatePhoneCall(String name, String phoneNumber) {
        try {
            // If the native library fails to load, the number is sent unchanged.
            phoneNumber = NativeTrunkCodeRemover.removeRedundantTrunkCode(phoneNumber);
        } catch (UnsatisfiedLinkError e) {
            String message = "MySpinService/initiatePhoneCall, TrunkCodeRemover library could not be loaded, encountered exception "
                    + e.toString();
            DeepHmiLog.w(logCategory, message);
        }
        // The number is sent first and the name second.
        MySpinStackProxy.getInstance().getStack().sendStringPair(phoneNumber, name);
    }

    /**
     * Initialize the worker threads.
     */
    private void initWorkerThreads() {
        DeepHmiLog.i(logCategory, "MySpinService/initWorkerThreads");
        // A new thread is created on each runtime start. resetWorkerThreads quits it on
        // disconnect.
        touchThread = BackgroundThreadFactory.create("mySPIN:TouchHandler");
        touchThread.start();
        touchHandler = touchThread.getHandler();
    }

    private BackgroundThread touchThread;

    /**
     * Reset the state of the worker threads.
     */
    private void resetWorkerThreads() {
        DeepHmiLog.i(logCategory, "MySpinService/resetAndQuitWorkerThreads");
        if (touchThread != null) {
            // Quitting ends the thread's looper, so posts queued after this do not run.
            touchThread.quit();
            touchThread = null;
        }
        touchHandler = null;
    }

    @Override
    public void startActivity(Intent intent) {
        DeepHmiLog.i(logCategory, "MySpinService/startActivity called with: intent = [" + intent + "]");
        // Every activity start from the service takes the wake lock when the settings require it.
        // deinitializeService releases it.
        powerLock.acquireWakeLockIfNeeded();
        super.startActivity(intent);
    }

    /**
     * The binder returned for the action "com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE".
     */
    private class MainBinder extends IMySpinService.Stub {

        @Override
        public synchronized void registerClient(final MySpinServiceClient client, final int activityId,
                                                final String packageName, final String activityName, final int sdkVersion, final Bundle appAttributes) {
            // Read here on the binder thread, since the calling uid is only valid during the
            // incoming transaction.
            int callingUid = getCallingUid();
            int pid = 0;
            if (appAttributes != null) {
                // The pid comes from the app's own attributes, not from the binder; it defaults to
                // 0 when missing.
                pid = appAttributes.getInt("com.bosch.myspin.KEY_PID", 0);
            }
            final int callingPid = pid;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // RuntimeExceptions such as the IllegalArgumentException from findClient are
                    // caught, so a bad caller cannot crash the main thread.
                    try {
                        performAppSelected(client, activityId, packageName, activityName,
                                sdkVersion, appAttributes, callingUid, callingPid);
                    } catch (RuntimeException ex) {
                        DeepHmiLog.e(logCategory, "MySpinService/mainThreadHandler/ ", ex);
                    }
                }
            });
        }

        @Override
        public boolean isConnected() {
            return MySpinService.this.isEnabled();
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            // shared memory transaction code
            if (code == 4097) {
                DeepHmiLog.i(logCategory, "MySpinService/onTransact: "
                        + "code == SharedMemoryManager.SHARED_MEM_TRANSACTION_CODE");
                sharedMemory.handleRequest(data, reply);
                result = true;
            } else {
                result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }

        @Override
        public void setSize(final int width, final int height, final int bytesPerFrame) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A frame is dropped when memory is not allocated or no app is in the
                    // foreground.
                    if (sharedMemory.isAllocated() && clientSessions.getForegroundApp() != null) {
                        int sdkVersion = clientSessions.getForegroundApp().getSdkVersion();
                        // The boolean is true for foreground apps below SDK 20000.
                        frameSender.addFrame(width, sharedMemory.getReader(), bytesPerFrame, sdkVersion < 20000);
                    }
                }
            });
        }

        @Override
        public Bundle getInfo() {
            Bundle launcherInfo;
            // Never returns null: disconnected or missing info gives an empty bundle.
            if (isEnabled()) {
                launcherInfo = MySpinStackProxy.getInstance().getStack().createLauncherInfo();
                if (launcherInfo != null) {
                    return launcherInfo;
                }
            }
            launcherInfo = new Bundle();
            return launcherInfo;
        }

        @Override
        public Bundle getStatus() {
            // Uses the caller's uid; throws for a uid without a package.
            AppDescriptor currentApp = createAppId(getCallingUid());
            Bundle status = new Bundle();

            status.putStringArrayList("com.bosch.myspin.EXTRA_ALLOWED_KEYBOARDS", allowedKeyboards);
            if (keyboardFocusColor != null) {
                status.putInt("com.bosch.myspin.EXTRA_KEYBOARD_FOCUS_COLOR", keyboardFocusColor);
            }
            status.putAll(powerLock.getSettings());
            status.putBundle("com.bosch.myspin.KEY_VEHICLE_DATA_FILTER",
                    vehicleDataManager.prepareVehicleDataFilterBundle(currentApp));
            // The row count is added only while connected; it is classified from the head unit's
            // launcher info.
            if (isConnected()) {
                int rows = rowCounter.classifyPhysicalHeight(MySpinStackProxy.getInstance().getStack().createLauncherInfo());
                status.putInt("com.bosch.myspin.clientdata.EXTRA_ROW_COUNT", rows);
            }
            status.putInt("com.bosch.myspin.EXTRA_LAUNCHER_SDK_VERSION",
                    MySpinServerSdk.getLauncherSdkVersion());
            if (connectedScreenConfig != null) {
                Bundle connectedScreenBundle = new Bundle();
                connectedScreenBundle.putParcelable("com.bosch.myspin.KEY_CONNECTED_WINDOW_CONFIGURATION",
                        connectedScreenConfig);
                status.putBundle("com.bosch.myspin.KEY_CONNECTED_WINDOW_CONFIGURATION", connectedScreenBundle);
            }

            return status;
        }

        @Override
        public void handleMethod(final int command, final Bundle methodArgument) {
            // The package name key is required; calls without it are dropped with a log and
            // nothing is posted.
            if (methodArgument.containsKey("com.bosch.myspin.KEY_PACKAGE_NAME")) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        appCommandDispatcher.handleMethod(command, methodArgument);
                    }
                });
            } else {
                DeepHmiLog.e(logCategory, "MySpinService/callMethod callMethod is dropped, "
                        + "package name is not provided.");
            }
        }

        @Override
        public Bundle handleReturnMethod(final int command, final Bundle methodArgument) {
            Bundle args = null;
            if (methodArgument.containsKey("com.bosch.myspin.KEY_PACKAGE_NAME")) {
                // Runs synchronously on the binder thread because the caller waits for the result.
                // It returns null when the package key is missing.
                args = appCommandDispatcher.handleReturnMethod(command, methodArgument);
            } else {
                DeepHmiLog.e(logCategory, "MySpinService/callReturnMethod "
                        + "callMethod is dropped, package name is not provided.");
            }
            return args;
        }
    }


    /**
     * Maps voice control changes to the stack: index changes go out as a mode and count changes as
     * an int value.
     */
    private final IntChangeListener softKeyListener = new IntChangeListener() {
        @Override
        public void onIndexChanged(int value) {
            MySpinStackProxy.getInstance().getStack().sendMode(value);
        }

        @Override
        public void onCountChanged(int value) {
            MySpinStackProxy.getInstance().getStack().sendIntValue(value);
        }
    };

    /**
     * Forwards each push-to-talk state change to the stack as an enabled flag.
     */
    private final PttManager.PttStateListener hmiListener = new PttManager.PttStateListener() {
        @Override
        public void onPttStateChanged(boolean state) {
            MySpinStackProxy.getInstance().getStack().sendEnabled(state);
        }
    };


    /**
     * Assigned in onCreate. The anonymous listeners read it lazily, so they only need it to be set
     * when they fire.
     */
    private MySpinConnectionManager connector;

    /**
     * Turns the head unit's launcher info into a keyboard row count for getStatus.
     */
    private final KeyboardLayoutClassifier rowCounter = new KeyboardLayoutClassifier();


    /**
     * Registered in onCreate for the dial action and unregistered in onDestroy. It runs on the
     * main thread and hands the extras to handleCommand, which also needs a live session.
     */
    private final BroadcastReceiver dialReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && "com.bosch.myspin.intent.action.DIAL".equals(intent.getAction())) {
                DeepHmiLog.i(logCategory, "MySpinService/receive ACTION_DIAL");
                handleCommand(intent.getExtras());
            }
        }
    };

    private AppOverLockManager powerLock;

    /**
     * Reacts to phone call transitions: an ended call does nothing, and an accepted call schedules
     * a return to the app the user was in.
     */
    private final EndCallDetector.EndCallListener phoneCallListener = new EndCallDetector.EndCallListener() {
        @Override
        public void onPhoneCallEnded() {
        }

        @Override
        public void onPhoneCallAccepted() {
            // Needs a connection request, because the launcher intent stored on it is the fallback
            // target.
            if (connector.getConnectionRequest() != null) {
                DeepHmiLog.i(logCategory, "MySpinService/onPhoneCallAccepted()");
                Intent pendingIntent = connector.getConnectionRequest().getIntent();
                pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pendingIntent.putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", false);
                // The foreground package is captured when the call is accepted, before the phone
                // app may take over.
                AppDescriptor appInfo = clientSessions.getForegroundPackage();
                Intent targetIntent = pendingIntent;
                // A third-party foreground app is relaunched by its launch intent when one exists;
                // otherwise the launcher intent is used.
                if ((appInfo != null) && !appInfo.getPackageName().equals(getPackageName())) {
                    Intent launchIntent = whitelistManager.createLaunchIntent(appInfo.getPackageName());
                    if (launchIntent != null) {
                        DeepHmiLog.i(logCategory, "MySpinService/onPhoneCallAccepted Launch "
                                + "intent for previous package id found: " + launchIntent);
                        targetIntent = launchIntent;
                    }
                } else if ((appInfo != null) && appInfo.isVirtualApp()) {
                    DeepHmiLog.i(logCategory, "MySpinService/onPhoneCallAccepted previous app is a virtual app");
                    targetIntent = whitelistManager.createActivityIntent(appInfo.getVirtualAppClassName());
                } else if ((appInfo != null) && appInfo.isHtmlContainerApp()) {
                    DeepHmiLog.i(logCategory, "MySpinService/onPhoneCallAccepted previous app is a html container app");
                    targetIntent = whitelistManager
                            .createHtmlContainerIntent(appInfo.getHtmlContainerAppClassName(), appInfo.getDisplayName());
                }
                final Intent pendingIntent2 = targetIntent;
                // Waits 1000 ms and starts the intent only if no app is in the foreground by then,
                // so a user who already returned is not disturbed.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clientSessions.getForegroundApp() == null) {
                            DeepHmiLog.i(logCategory, "MySpinService/onPhoneCallAccepted startActivity " + pendingIntent2);
                            startActivity(pendingIntent2);
                        } else {
                            DeepHmiLog.i(logCategory, "MySpinService/onPhoneCallAccepted not required, mySPIN app"
                                    + " is in foreground");
                        }
                    }
                }, 1000);
            }
        }
    };

    /**
     * Every method first checks that the caller is the own package; applySettings even stops the
     * service for other callers.
     */
    private final MySpinServiceInit.MySpinServiceInitStub initStub = new MySpinServiceInit.MySpinServiceInitStub() {

        @Override
        public void applySettings(Bundle bundle) {
            AppDescriptor appId = createAppId(getCallingUid());
            if (appId.getPackageName().equals(getPackageName())) {
                DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/startMySpinService, "
                        + "Own package name: " + getPackageName() + " calling package name: " + appId);
                // The class loader must be set before reading, so parcelable values in the bundle
                // can be unmarshalled.
                bundle.setClassLoader(PackageInfo.class.getClassLoader());
                bundle.putString("com.bosch.myspin.EXTRA_ESTABLISH_MYSPIN_CONNECTION",
                        "com.bosch.myspin.ACTION_ESTABLISH_MYSPIN_CONNECTION");

                // Settings are copied into fields on the binder thread; the connection extras are
                // read later on the main thread.
                allowedKeyboards = bundle.getStringArrayList("com.bosch.myspin.EXTRA_ALLOWED_KEYBOARDS");
                if (bundle.containsKey("com.bosch.myspin.EXTRA_KEYBOARD_FOCUS_COLOR")) {
                    keyboardFocusColor = bundle.getInt("com.bosch.myspin.EXTRA_KEYBOARD_FOCUS_COLOR");
                }
                // Update the wake lock if available
                powerLock.copyExtras(bundle);
                autoStartIntent = bundle.getParcelable("com.bosch.myspin.EXTRA_AUTO_START_APP");
                htmlContainerClass = bundle.getString("com.bosch.myspin.EXTRA_HTML_CONTAINER_CLASS_NAME");

                navigationFeature.setEmbeddedNavDisabled(
                        bundle.getBoolean("com.bosch.myspin.EXTRA_DISABLE_EMBEDDED_NAVIGATION", false));

                DeepHmiLog.i(logCategory, "MySpinService/startMySpinService, " + String.format(
                        "Whitelisted apps: %s", whitelistedApps));

                bundle.setClassLoader(null);

                // The analytics client is created once per instance but bound on every call.
                if (analyticsClient == null) {
                    DeepHmiLog.d(logCategory, "MySpinService/startMySpinService, Initializing AnalyticsEventDataClient");
                    analyticsClient = new AnalyticsEventDataClient(getApplicationContext());
                }
                analyticsClient.bindClientService();

                // Passes the live whitelist list itself, not a copy.
                vehicleDataManager.setWhiteList(whitelistedApps);

                DeepHmiLog.d(logCategory, "MySpinService/startMySpinService, "
                        + String.format("Everything fine, Launcher is ready. Current state: [%s]",
                        ConnectionStateNames.getStateName(connectionState)));

                // Posted, so the connection extras are read and SERVICE_STARTED is requested on
                // the main thread, where the protocol side may then complete the session.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connector.readConnectionExtras(bundle);
                        enterState(ConnectionStateNames.STATE_SERVICE_STARTED);
                    }
                });
            } else {
                // Any other caller makes the service leave the foreground and stop.
                DeepHmiLog.w(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/Illegal access, stopping!");
                MySpinService.this.stopForeground(true);
                MySpinService.this.stopSelf();
            }

        }

        @Override
        public void shutdown() {
            AppDescriptor appId = createAppId(getCallingUid());
            // Non-own callers are ignored without a log line.
            if (appId.getPackageName().equals(getPackageName())) {
                DeepHmiLog.d(DeepHmiLog.LogCategory.ConnLifecycle,
                        "stopMySpinService/denitializes mySPIN.Service.");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deinitializeService();
                    }
                });
            }
        }

        @Override
        public void setWhitelist(List<PackageInfo> whitelist) {
            DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/addWhitelistedApps");
            AppDescriptor appId = createAppId(getCallingUid());
            // Only the own package may add entries; others are logged and ignored.
            if (!appId.getPackageName().equals(getPackageName())) {
                DeepHmiLog.w(DeepHmiLog.LogCategory.ConnLifecycle,
                        "MySpinService/addWhitelistedApps, illegal access from: " + appId);
                return;
            }
            // Appends without removing duplicates. Entries pile up across calls until
            // deinitializeService clears the list.
            whitelistedApps.addAll(whitelist);
            DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle, "MySpinService/addWhitelistedApps, received: "
                    + whitelist.size() + " object, current whitelist apps count: " + whitelistedApps.size());
        }

        @Override
        public void initScreen(ConnectedScreenConfiguration configuration, String connectionText) {
            DeepHmiLog.i(DeepHmiLog.LogCategory.ConnLifecycle,
                    "MySpinService/configureConnectedScreen with configuration, received:  " + configuration
                            + " and with connection text: " + connectionText);
            AppDescriptor appId = createAppId(getCallingUid());
            // Only the own package may configure the connected screen.
            if (!appId.getPackageName().equals(getPackageName())) {
                DeepHmiLog.w(DeepHmiLog.LogCategory.ConnLifecycle,
                        "MySpinService/configureConnectedScreen, illegal access from: " + appId);
                return;
            }
            connectedScreenConfig = configuration;
            // The text is stored only; it is sent when client data is forwarded.
            MySpinService.this.connectionText = connectionText;
        }
    };

    /**
     * Registration needs authorization. Removal looks up the ClientId from the caller's uid with
     * pid 0, the same key registration used.
     */
    private final ElistenerRegistration.Stub carDataBinder = new ElistenerRegistration.Stub() {

        @Override
        public void unregisterOnCarDataChangeListener(IBinder binder) {
            int callingUid = getCallingUid();
            DeepHmiLog.i(logCategory, "MySpinService/unregisterOnCarDataChangeListener V110 uid: "
                    + callingUid);
            final ClientId clientId = findClient(callingUid, 0);
            vehicleDataManager.removeVehicleDataBinder(clientId);
        }

        @Override
        public void registerOnCarDataChangeListener(IBinder binder) {
            int callingUid = getCallingUid();
            // Non-whitelisted callers are logged and not registered.
            if (!isClientAuthorized(callingUid)) {
                String message = "App with uid = ".concat(String.valueOf(callingUid))
                        .concat(" is not on the whitelist.");
                DeepHmiLog.e(logCategory, "registerOnCarDataChangeListener/" + message);
            } else {
                DeepHmiLog.i(logCategory, "MySpinService/registerOnCarDataChangeListener V110 uid: "
                        + callingUid);
                final ClientId clientId = findClient(callingUid, 0);
                // Registered with the V110 messenger version and keyed by uid-derived ClientId
                // with pid 0.
                vehicleDataManager.addVehicleDataHandler(VehicleDataManager.MessengerVersion.MESSENGER_V110, new ClientMessenger(clientId, binder));
            }
        }
    };

    /**
     * The version passed at registration is the only difference between this and the V130 stub.
     */
    private final VehicleDataMessenger.Stub vehicleDataBinderV120 = new VehicleDataMessenger.Stub() {

        @Override
        public void setVehicleDataMessenger(IBinder binder) {
            int callingUid = getCallingUid();
            if (!isClientAuthorized(callingUid)) {
                String message = "App with uid = ".concat(String.valueOf(callingUid))
                        .concat(" is not on the whitelist.");
                DeepHmiLog.e(logCategory, "setVehicleDataMessenger/" + message);
            } else {
                DeepHmiLog.i(logCategory, "MySpinService/setVehicleDataMessenger V120 uid: "
                        + callingUid);
                // One ClientId per package, pid 0, so a later registration from the same package
                // uses the same key.
                final ClientId clientId = findClient(callingUid, 0);
                vehicleDataManager.addVehicleDataHandler(VehicleDataManager.MessengerVersion.MESSENGER_V120, new ClientMessenger(clientId, binder));
            }
        }

        @Override
        public void removeVehicleDataMessenger(IBinder binder) {
            int callingUid = getCallingUid();
            DeepHmiLog.i(logCategory, "MySpinService/removeVehicleDataMessenger V120 uid: "
                    + callingUid);
            // Removal does not check authorization; it removes whatever is registered for this
            // caller's ClientId.
            final ClientId clientId = findClient(callingUid, 0);
            vehicleDataManager.removeVehicleDataBinder(clientId);
        }
    };
    private final VehicleDataMessenger.Stub vehicleDataBinderV130 = new VehicleDataMessenger.Stub() {

        @Override
        public void setVehicleDataMessenger(IBinder binder) {
            int callingUid = getCallingUid();
            if (!isClientAuthorized(callingUid)) {
                String message = "App with uid = ".concat(String.valueOf(callingUid))
                        .concat(" is not on the whitelist.");
                DeepHmiLog.e(logCategory, "setVehicleDataMessenger/" + message);
            } else {
                DeepHmiLog.i(logCategory, "MySpinService/setVehicleDataMessenger V130 uid: "
                        + callingUid);
                final ClientId clientId = findClient(callingUid, 0);
                // Registered with the V130 messenger version.
                vehicleDataManager.addVehicleDataHandler(VehicleDataManager.MessengerVersion.MESSENGER_V130, new ClientMessenger(clientId, binder));
            }
        }

        @Override
        public void removeVehicleDataMessenger(IBinder binder) {
            int callingUid = getCallingUid();
            DeepHmiLog.i(logCategory, "MySpinService/removeVehicleDataMessenger V130 uid: "
                    + callingUid);
            // Same uid-derived ClientId with pid 0 as setVehicleDataMessenger.
            final ClientId clientId = findClient(callingUid, 0);
            vehicleDataManager.removeVehicleDataBinder(clientId);
        }
    };

}
