/*
 * Keeps one process-wide client of a bound service that relays the app's screens to a head unit,
 * and answers the app's queries from the state of the live session. setApplication creates the
 * screen capture and keyboard objects, follows activity lifecycles, listens for version broadcasts
 * and binds the service. Once bound, the service gets one messenger for its messages and is told
 * about the resumed activity. It then calls back through the client stub (frames, visibility, head
 * unit attributes, touch) and through that messenger (focus control, connection text, audio focus,
 * vehicle data). Disconnection or release clears status, client data and vehicle data, and most
 * queries throw SdkException unless a service is bound and the session is connected.
 */
package com.bosch.myspin.serversdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AppOverLockScreenFeature;
import com.bosch.myspin.keyboardlib.AudioFocusEvent;
import com.bosch.myspin.keyboardlib.AudioFocusReason;
import com.bosch.myspin.keyboardlib.AudioType;
import com.bosch.myspin.keyboardlib.Callback;
import com.bosch.myspin.keyboardlib.ClientDataHolder;
import com.bosch.myspin.keyboardlib.ConnectedWindowManager;
import com.bosch.myspin.keyboardlib.DeepHmiLog;
import com.bosch.myspin.keyboardlib.LauncherCallback;
import com.bosch.myspin.keyboardlib.IMySpinService;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;
import com.bosch.myspin.keyboardlib.ScreenCaptureClient;
import com.bosch.myspin.keyboardlib.SoftwareKeyboardManager;
import com.bosch.myspin.keyboardlib.VoiceControlMessageType;
import com.bosch.myspin.serversdk.focuscontrol.FocusControlListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server SDK as the app's own screens use it: the app's client of the mySPIN session.
 * <p/>
 * It binds MySpinService with "com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE", registers the
 * resumed activity as the app on the head unit's screen, hands the service a messenger for
 * focus control, connection text and vehicle data messages, and answers every query from what
 * the live session told it (connection state, client data of the head unit, vehicle data).
 * Requests (phone call, navigation, open launcher) go to the service as method calls.
 */
public final class MySpinServerSdk {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.SDKMain;

    /** Version of this SDK as sent to the head unit and to the service. */
    private static final int SDK_VERSION = 20300;

    /**
     * Created when the class loads; with the private constructor this is the only instance, so
     * every field below is shared by the whole process.
     */
    private static final MySpinServerSdk INSTANCE = new MySpinServerSdk();

    /** Listener for changes of the mySPIN connection. */
    public interface ConnectionStateListener {
        /**
         * Called from setConnected only when the state really changes, with the new value.
         */
        void onConnectionStateChanged(boolean connected);
    }

    /** The launcher's callback for changes of the mySPIN connection. */
    public interface ConnectionCallback {
        /**
         * Called after every registered ConnectionStateListener has been told of the same change.
         */
        void onConnectionStateChanged(boolean connected);
    }

    /**
     * Binder calls arrive on binder threads; posting through this handler moves connection,
     * attribute and touch work onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by setAppAttributes; cleared when the service sends null attributes, on disconnection
     * and on release, after which requireClientData throws.
     */
    private final ClientDataHolder clientData = new ClientDataHolder();
    /**
     * Copy-on-write lists let a listener register or unregister while the lists are being iterated
     * during a dispatch.
     */
    private final List<ConnectionStateListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<AudioFocusListener> audioFocusListeners = new CopyOnWriteArrayList<>();
    /**
     * The same list is handed to SoftwareKeyboardManager, so registrations made here reach the
     * keyboard manager directly.
     */
    private final List<KeyboardVisibilityListener> keyboardListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each listener to the vehicle data keys it wants; every access synchronizes on this map,
     * because HashMap has no locking of its own.
     */
    private final Map<VehicleDataListener, Set<Long>> vehicleDataListeners = new HashMap<>();
    /**
     * Last data received for each vehicle data key; guarded by synchronizing on this map itself.
     */
    private final Map<Long, VehicleData> vehicleData = new HashMap<>();
    /**
     * Initialized from the status bundle in refreshStatus and shared with the screen capture and
     * the connected windows.
     */
    private final AppOverLockScreenFeature overLock = new AppOverLockScreenFeature();
    /** The phone's block screen while connected; a swipe, where the configuration allows one, takes it away. */
    private final ConnectedWindowManager connectedWindows = new ConnectedWindowManager(new Callback() {
        @Override
        public void notifyChanged() {
            // With no resumed activity there is no block screen on screen to take away, so nothing
            // is done.
            if (resumedActivity != null) {
                connectedWindows.hide(resumedActivity);
            }
        }
    });

    private Application application;
    private ScreenCaptureClient screenCapture;
    private SoftwareKeyboardManager keyboardManager;
    private IMySpinService service;
    private boolean bound;
    /**
     * Volatile because isConnected and requireConnection may read it from any thread, while it is
     * written on the main thread.
     */
    private volatile boolean connected;
    /**
     * Replaced as a whole rather than changed in place; it starts empty, so the status getters
     * return their defaults before any session.
     */
    private Bundle status = new Bundle();
    private Activity resumedActivity;
    private ConnectionCallback connectionCallback;
    private FocusControlListener focusControlListener;
    private Dialog dialog;
    private EditText standbyEditor;
    private TextView.OnEditorActionListener standbyListener;
    private BundleListener preferences;
    private String connectionText;
    /**
     * Written on the binder thread exactly as the service sends it; getPhoneCallState returns it
     * unchanged.
     */
    private int phoneCallState;
    /**
     * The three flags start true, so frames are handed out and activities are registered until the
     * app says otherwise.
     */
    private boolean enabled = true;
    private boolean active = true;
    private boolean ready = true;

    private MySpinServerSdk() {
    }

    public static MySpinServerSdk getInstance() {
        return INSTANCE;
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    public static int getLauncherSdkVersion() {
        return SDK_VERSION;
    }

    // ---------------------------------------------------------------- set-up

    /**
     * Joins the SDK to the app: follows its activities and binds the mySPIN service of this package.
     *
     * @param app the application
     */
    public synchronized void setApplication(final Application app) {
        // A repeated call with the same application returns here, so callbacks are not registered
        // twice and the service is not bound twice.
        if (application == app) {
            return;
        }
        // another application instance starts with nothing bound, resumed or connected
        application = app;
        service = null;
        resumedActivity = null;
        connected = false;
        // The capture client needs the lock-screen feature, and the keyboard manager needs the
        // capture client; the capture client gets the keyboard manager back only once both exist.
        screenCapture = new ScreenCaptureClient(app, overLock);
        keyboardManager = new SoftwareKeyboardManager(app, screenCapture, keyboardListeners);
        screenCapture.setKeyboardManager(keyboardManager);
        MySpinLauncherSDK.getInstance().setLauncherCallback(screenCapture);
        // The activity callbacks and the receiver must be registered before binding, because
        // onServiceConnected relies on screenCapture and on the resumed activity these callbacks
        // record.
        app.registerActivityLifecycleCallbacks(activityCallbacks);
        app.registerReceiver(iviInfoReceiver, new IntentFilter("com.bosch.myspin.ACTION_IVI_VERSIONS_INFO"));
        // Binding comes last because bindService reads the application field just set.
        bindService();
    }

    public void setConnectionCallback(final ConnectionCallback callback) {
        connectionCallback = callback;
    }

    /** @param ready whether the launcher is ready to be shown on the head unit */
    public void setReady(final boolean ready) {
        this.ready = ready;
        registerResumedActivity();
    }

    /** @param preferences receives the head unit's version info of each session */
    public void setPreferences(final BundleListener preferences) {
        this.preferences = preferences;
    }

    /** @param enabled whether frames of the app are handed to the head unit */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /** @param active whether the app takes part in the session (registers its screens) */
    public void setActive(final boolean active) {
        this.active = active;
        registerResumedActivity();
    }

    /** Unbinds the service; the SDK binds again with the next {@link #setApplication}. */
    public synchronized void release() {
        // With no application, nothing was registered or bound, so only the fields are reset.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
            application.unregisterReceiver(iviInfoReceiver);
            // Unbinding a connection that was never bound throws IllegalArgumentException, so the
            // flag from bindService decides.
            if (bound) {
                application.unbindService(serviceConnection);
            }
        }
        bound = false;
        service = null;
        application = null;
        resumedActivity = null;
        // the focus control listener and the dialog belong to the released app's activities
        focusControlListener = null;
        dialog = null;
        // unbinding reports no disconnection, so the session state ends here
        connected = false;
        synchronized (vehicleData) {
            vehicleData.clear();
        }
        clientData.clear();
        status = new Bundle();
        // screenCapture is null only if setApplication never ran; the keyboard manager is created
        // alongside it.
        if (screenCapture != null) {
            screenCapture.onDisconnected();
            keyboardManager.setActivity(null);
        }
        connectedWindows.reset();
    }

    private void bindService() {
        Intent intent = new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE");
        // Setting the package limits the bind to a service inside this app's own package.
        intent.setPackage(application.getPackageName());
        // BIND_AUTO_CREATE starts the service if needed; a false result leaves bound false, so
        // release skips the unbind.
        bound = application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        DeepHmiLog.d(logCategory, "MySpinServerSdk/bindService: " + bound);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            service = IMySpinService.Stub.asInterface(binder);
            screenCapture.setService(service);
            Bundle messengers = new Bundle();
            // Command 1 carries the SDK messenger and command 4 carries the same messenger under
            // the vehicle data key, so every message type ends in the single handler below.
            messengers.putParcelable("com.bosch.myspin.KEY_SDK_MESSENGER", sdkMessenger);
            callMethod(1, messengers);
            Bundle vehicle = new Bundle();
            vehicle.putParcelable("com.bosch.myspin.KEY_VEHICLE_DATA_MESSENGER", sdkMessenger);
            callMethod(4, vehicle);
            // An activity that resumed before binding finished is registered now.
            registerResumedActivity();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // The session cannot go on without the service, so setConnected(false) clears the
            // session state and notifies listeners; bound stays true, so release still unbinds.
            service = null;
            screenCapture.setService(null);
            setConnected(false);
        }
    };

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The capture client and the keyboard manager are pointed at the new activity before
            // it is registered with the service.
            resumedActivity = activity;
            screenCapture.setActivity(activity);
            keyboardManager.setActivity(activity);
            // While connected, each newly resumed activity gets the block screen on top.
            if (connected) {
                connectedWindows.show(activity);
            }
            registerResumedActivity();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the recorded activity is dropped; a pause of any other activity leaves the
            // current one in place.
            if (resumedActivity == activity) {
                resumedActivity = null;
                screenCapture.setActivity(null);
                keyboardManager.setActivity(null);
            }
            // The block screen is hidden for every paused activity, whether or not it was
            // recorded.
            connectedWindows.hide(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** Tells the service which activity of this app is on screen now. */
    private void registerResumedActivity() {
        // Local copies keep the null checks and the call on the same objects, even if the fields
        // change meanwhile.
        final Activity activity = resumedActivity;
        final IMySpinService current = service;
        // Registration needs a resumed activity, a bound service, and both the active and ready
        // flags; setActive(false) or setReady(false) stops new registrations but does not
        // unregister anything.
        if (activity == null || current == null || !active || !ready) {
            return;
        }
        Bundle attributes = new Bundle();
        attributes.putInt("com.bosch.myspin.KEY_PID", Process.myPid());
        // The activity's container attributes are added to the same bundle that carries the
        // process id.
        LauncherCallback.addHtmlContainerAttributes(activity, attributes);
        try {
            // The activity's hash code serves as the client id, sent with its package, class name
            // and the SDK version.
            current.registerClient(client, activity.hashCode(), activity.getPackageName(),
                    activity.getClass().getName(), SDK_VERSION, attributes);
        } catch (RemoteException e) {
            // A failed registration is only logged; the next resume or flag change tries again.
            DeepHmiLog.e(logCategory, "MySpinServerSdk/registerClient failed", e);
        }
    }

    /** The calls of the service to this app. */
    private final MySpinServiceClient.Stub client = new MySpinServiceClient.Stub() {
        @Override
        public void onStart() {
            // Runs on the binder thread; a frame is requested only while frames are enabled.
            if (enabled) {
                screenCapture.onFrameRequested();
            }
        }

        @Override
        public void setVisible(final boolean isConnected) {
            // Posted, so setConnected and every listener run on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setConnected(isConnected);
                }
            });
        }

        @Override
        public void setAppAttributes(final Bundle attributes) {
            // Null attributes clear the head unit data, after which every query that needs client
            // data throws.
            if (attributes == null) {
                clientData.clear();
            } else {
                // Client data is set at once on the binder thread, so queries after this call see
                // it; only the screen capture update waits for the main thread.
                clientData.setData(attributes);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        screenCapture.setAttributes(attributes);
                    }
                });
            }
            // The status is fetched again whether the attributes were set or cleared, and the
            // lock-screen feature is initialized from it.
            refreshStatus();
        }

        @Override
        public void setMode(final int state) {
            phoneCallState = state;
        }

        @Override
        public void onTouchEvent(final MotionEvent event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = resumedActivity;
                    // The keyboard manager sees each touch first; an event it consumes never
                    // reaches the activity, and null events are dropped.
                    if (event != null && keyboardManager.dispatchTouchEvent(event)) {
                        return;
                    }
                    if (activity != null && event != null) {
                        activity.dispatchTouchEvent(event);
                    }
                }
            });
        }

        @Override
        public void updateRegions(final int[] types, final int[] xs, final int[] ys, final int[] ids, final int count) {
            // All events in one batch share the same down and event time.
            long now = android.os.SystemClock.uptimeMillis();
            // count must not exceed the length of any array. For example, count 2 with types {0,
            // 1} yields ACTION_DOWN at (xs[0], ys[0]) and then ACTION_UP at (xs[1], ys[1]), each
            // posted in order through onTouchEvent.
            for (int i = 0; i < count; i++) {
                onTouchEvent(MotionEvent.obtain(now, now, types[i], xs[i], ys[i], 0));
            }
        }
    };

    /** Messages of the service: focus control (5), connection text (6), audio focus (7) and vehicle data (65347). */
    private final Messenger sdkMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            Bundle data = msg.getData();
            // The focus control event is a custom Parcelable, so the bundle needs this class
            // loader before getParcelable can rebuild it.
            data.setClassLoader(MySpinFocusControlEvent.class.getClassLoader());
            switch (msg.what) {
                case 5:
                    MySpinFocusControlEvent event = data.getParcelable("KEY_FOCUS_CONTROL_EVENT");
                    // A message without a focus control event is ignored.
                    if (event != null) {
                        dispatchFocusControlEvent(event);
                    }
                    break;
                case 6:
                    // The text is kept so that setConnected can apply it again at the next
                    // connection.
                    connectionText = data.getString("com.bosch.myspin.KEY_CONNECTED_WINDOW_CONNECTION_TEXT");
                    connectedWindows.setText(connectionText);
                    break;
                case 7:
                    // Each raw int is converted by its enum's fromValue, and every audio focus
                    // listener gets the same three values.
                    AudioType type = AudioType.fromValue(data.getInt("KEY_AUDIO_TYPE"));
                    AudioFocusEvent focusEvent = AudioFocusEvent.fromValue(data.getInt("KEY_AUDIO_FOCUS_EVENT"));
                    AudioFocusReason reason = AudioFocusReason.fromValue(data.getInt("KEY_AUDIO_FOCUS_REASON"));
                    for (AudioFocusListener listener : audioFocusListeners) {
                        listener.onAudioFocusChanged(type, focusEvent, reason);
                    }
                    break;
                case 65347:
                    onVehicleData(data);
                    break;
                default:
                    // Unknown message types are only logged.
                    DeepHmiLog.w(logCategory, "MySpinServerSdk/unknown message " + msg.what);
                    break;
            }
        }
    });

    private final BroadcastReceiver iviInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Version extras are passed on only when a preferences listener is set and the intent
            // has extras; otherwise they are dropped, not kept.
            if (preferences != null && intent.getExtras() != null) {
                preferences.onBundleReceived(intent.getExtras());
            }
        }
    };

    private void setConnected(final boolean isConnected) {
        // An unchanged state returns here, so listeners hear each change only once.
        if (connected == isConnected) {
            return;
        }
        connected = isConnected;
        if (isConnected) {
            screenCapture.onConnected();
        } else {
            screenCapture.onDisconnected();
            keyboardManager.hide();
        }
        // On disconnection all session data is cleared, so queries throw or return defaults until
        // the next session.
        if (!isConnected) {
            synchronized (vehicleData) {
                vehicleData.clear();
            }
            clientData.clear();
            status = new Bundle();
            connectedWindows.reset();
        } else {
            // The status must be fetched first, because restoreState reads it to rebuild the block
            // screen.
            refreshStatus();
            connectedWindows.restoreState(status, application.getPackageName(), overLock);
            connectedWindows.setText(connectionText);
            if (resumedActivity != null) {
                connectedWindows.show(resumedActivity);
            }
        }
        // Listeners are told after the state and the windows are updated; the launcher's callback
        // comes last.
        for (ConnectionStateListener listener : connectionListeners) {
            listener.onConnectionStateChanged(isConnected);
        }
        if (connectionCallback != null) {
            connectionCallback.onConnectionStateChanged(isConnected);
        }
    }

    private void refreshStatus() {
        // A local copy, because onServiceDisconnected can set the field to null at any time.
        IMySpinService current = service;
        if (current != null) {
            try {
                Bundle fresh = current.getStatus();
                // A null status keeps the previous bundle instead of wiping it.
                if (fresh != null) {
                    status = fresh;
                }
            } catch (RemoteException e) {
                DeepHmiLog.e(logCategory, "MySpinServerSdk/getStatus failed", e);
            }
        }
        // Runs even without a service or after a failure, using whatever status is held.
        overLock.initialize(status);
    }

    private void dispatchFocusControlEvent(final MySpinFocusControlEvent event) {
        // Routing order: a showing dialog, then the keyboard, then the registered listener, then
        // the resumed activity; the first that applies takes the event. Each KeyEvent uses the
        // event time as both down and event time, with repeat count 0.
        if (dialog != null && dialog.isShowing()) {
            dialog.dispatchKeyEvent(new KeyEvent(event.getEventTime(), event.getEventTime(), event.getAction(),
                    event.getKeyCode(), 0));
        } else if (keyboardManager.dispatchKeyEvent(new KeyEvent(event.getEventTime(), event.getEventTime(),
                event.getAction(), event.getKeyCode(), 0))) {
            DeepHmiLog.d(logCategory, "MySpinServerSdk/focus control event taken by the keyboard");
        } else if (focusControlListener != null) {
            focusControlListener.onFocusControlEvent(event);
        } else if (resumedActivity != null) {
            resumedActivity.dispatchKeyEvent(new KeyEvent(event.getEventTime(), event.getEventTime(),
                    event.getAction(), event.getKeyCode(), 0));
        }
    }

    private void onVehicleData(final Bundle data) {
        // A bundle without a vehicle data key is ignored.
        if (!data.containsKey("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY")) {
            return;
        }
        long key = data.getLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY");
        // The new data replaces whatever was stored for the same key.
        VehicleData update = new VehicleData(key, data);
        synchronized (vehicleData) {
            vehicleData.put(key, update);
        }
        // Targets are collected under the lock and called after it is released, so a listener that
        // registers or unregisters during its callback does not change the map while it is being
        // iterated. With A on keys {1, 2} and B on {2}, key 2 reaches A and B, key 1 only A.
        List<VehicleDataListener> targets = new ArrayList<>();
        synchronized (vehicleDataListeners) {
            for (Map.Entry<VehicleDataListener, Set<Long>> entry : vehicleDataListeners.entrySet()) {
                if (entry.getValue().contains(key)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (VehicleDataListener listener : targets) {
            listener.onVehicleDataUpdate(key, update);
        }
    }

    private void callMethod(final int command, final Bundle argument) {
        IMySpinService current = service;
        // Unlike callReturnMethod, this does nothing when unbound and never throws.
        if (current == null || application == null) {
            return;
        }
        // Every call is tagged with the package name and the process id, written into the caller's
        // bundle.
        argument.putString("com.bosch.myspin.KEY_PACKAGE_NAME", application.getPackageName());
        argument.putInt("com.bosch.myspin.KEY_PID", Process.myPid());
        try {
            current.handleMethod(command, argument);
        } catch (RemoteException e) {
            DeepHmiLog.e(logCategory, "MySpinServerSdk/handleMethod " + command + " failed", e);
        }
    }

    private Bundle callReturnMethod(final int command, final Bundle argument) throws SdkException {
        // Throws SdkException when there is no bound service or no connected session.
        IMySpinService current = requireConnection();
        argument.putString("com.bosch.myspin.KEY_PACKAGE_NAME", application.getPackageName());
        argument.putInt("com.bosch.myspin.KEY_PID", Process.myPid());
        try {
            Bundle result = current.handleReturnMethod(command, argument);
            // A null result becomes an empty bundle, so the callers' getters fall back to their
            // defaults.
            return (result != null) ? result : new Bundle();
        } catch (RemoteException e) {
            // A RemoteException is turned into SdkException for the caller.
            throw new SdkException("mySPIN service not reachable: " + e);
        }
    }

    private IMySpinService requireConnection() throws SdkException {
        IMySpinService current = service;
        // A bound service alone is not enough; the session must also be connected.
        if (current == null || !connected) {
            throw new SdkException("No mySPIN connection");
        }
        return current;
    }

    // ---------------------------------------------------------------- connection

    public boolean isConnected() {
        return connected;
    }

    public void registerConnectionStateListener(final ConnectionStateListener listener) {
        // Null listeners and listeners already in the list are ignored.
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void unregisterConnectionStateListener(final ConnectionStateListener listener) {
        connectionListeners.remove(listener);
    }

    /** @return whether the phone itself has a network connection */
    public boolean hasNetworkConnection() {
        // Without an application there is no context to ask, so the answer is false.
        if (application == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity manager or no active network both count as no connection.
        NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** @return whether the session's status marks the app whitelist as switched off */
    public boolean isWhitelistDeactivated() {
        // The default is false when the status lacks the entry, for example before a session.
        return status.getBoolean("com.bosch.myspin.EXTRA_WHITELIST_DEACTIVATED", false);
    }

    /** @return the keyboards the app's keyboard settings allow on the head unit, null if unknown */
    public List<String> getAllowedKeyboards() {
        return status.getStringArrayList("com.bosch.myspin.EXTRA_ALLOWED_KEYBOARDS");
    }

    /** @return the focus color of the keyboards, null for their own */
    public Integer getKeyboardFocusColor() {
        // Boxed, so a missing entry can be returned as null instead of 0.
        return status.containsKey("com.bosch.myspin.EXTRA_KEYBOARD_FOCUS_COLOR")
                ? status.getInt("com.bosch.myspin.EXTRA_KEYBOARD_FOCUS_COLOR") : null;
    }

    /** @return the head unit's connection text, if the service sent one */
    public String getConnectionText() {
        // The last text from message 6; it is not cleared on disconnection or release.
        return connectionText;
    }

    /** @return the head unit's phone call state as last sent by the service */
    public int getPhoneCallState() {
        return phoneCallState;
    }

    // ---------------------------------------------------------------- screen

    public Point getScreenSize() throws SdkException {
        // requireClientData checks for a connected session first and then for head unit data.
        requireClientData();
        return new Point(clientData.getScreenWidth(), clientData.getScreenHeight());
    }

    public Point getPhysicalScreenSize() throws SdkException {
        requireClientData();
        return new Point(clientData.getPhysicalWidth(), clientData.getPhysicalHeight());
    }

    /**
     * @return the factor from the head unit's physical pixels to the app's pixels, in which the views
     * are laid out at the frame size times the capturing's density scale
     */
    public float getDensityFactor() throws SdkException {
        requireClientData();
        // A physical height of 0 would divide by zero, so it is rejected.
        if (clientData.getPhysicalHeight() == 0) {
            throw new SdkException("Physical screen size unknown");
        }
        // For example, screen height 480, density 1.5 and physical height 720 give 480 * 1.5 / 720
        // = 1.0.
        return clientData.getScreenHeight() * screenCapture.getDensity() / (float) clientData.getPhysicalHeight();
    }

    public int getLayoutRowCount() throws SdkException {
        // Needs a connection but not client data; the row count is read from the status bundle.
        requireConnection();
        if (!status.containsKey("com.bosch.myspin.clientdata.EXTRA_ROW_COUNT")) {
            throw new SdkException("Row count unknown");
        }
        return status.getInt("com.bosch.myspin.clientdata.EXTRA_ROW_COUNT");
    }

    private void requireClientData() throws SdkException {
        requireConnection();
        if (!clientData.hasData()) {
            throw new SdkException("No client data of the head unit");
        }
    }

    // ---------------------------------------------------------------- capabilities

    public int getFocusControlCapabilities() throws SdkException {
        requireClientData();
        return clientData.getFocusControlCapability();
    }

    public boolean requiresFocusControl() throws SdkException {
        requireClientData();
        return clientData.getBoolean("com.bosch.myspin.clientdata.KEY_REQUIRES_FOCUS_CONTROL");
    }

    /** @return whether focus control takes priority over touch on this head unit */
    public boolean hasFocusControlPriority() throws SdkException {
        // Gives the same answer as requiresFocusControl.
        return requiresFocusControl();
    }

    public boolean isTwoWheeler() throws SdkException {
        requireClientData();
        return clientData.getBoolean("com.bosch.myspin.clientdata.KEY_IS_TWO_WHEELER");
    }

    public boolean hasPositionInformationCapability() throws SdkException {
        requireClientData();
        return clientData.getBoolean("com.bosch.myspin.clientdata.KEY_HAS_POSITIONINFORMATION_CAPABILITY");
    }

    public boolean hasPhoneCallCapability() throws SdkException {
        requireClientData();
        return clientData.getBoolean("com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY");
    }

    public boolean hasAudioHandlingCapability() throws SdkException {
        requireClientData();
        return clientData.getBoolean("com.bosch.myspin.clientdata.KEY_HAS_AUDIOHANDLING_CAPABILITY");
    }

    public boolean isAudioFocusSupported() throws SdkException {
        // Gives the same answer as hasAudioHandlingCapability.
        return hasAudioHandlingCapability();
    }

    /**
     * @return the navigate-to state of the service: 0 when navigation to a destination is
     * possible, another value otherwise
     */
    public int getNavigationCapability() throws SdkException {
        // Command 8 with an empty argument; a reply without the state entry yields
        // Integer.MAX_VALUE, which is not 0, so getNavigationCapabilityState reports false.
        return callReturnMethod(8, new Bundle()).getInt("KEY_NAV_TO_STATE", Integer.MAX_VALUE);
    }

    public boolean getNavigationCapabilityState() throws SdkException {
        return getNavigationCapability() == 0;
    }

    // ---------------------------------------------------------------- requests

    /**
     * @param address the address with the "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_*" keys
     * @return whether the navigation was started
     */
    public boolean initiateNavigationByAddress(final Bundle address) throws SdkException {
        Bundle argument = new Bundle();
        // The address bundle is nested under one key and sent with command 16; a reply without a
        // result counts as false.
        argument.putBundle("KEY_DEST_ADDRESS", address);
        return callReturnMethod(16, argument).getBoolean("KEY_NAV_TO_RESULT", false);
    }

    public boolean initiateNavigationByLocation(final Location location, final String description) throws SdkException {
        Bundle argument = new Bundle();
        // Location and description are sent with command 9; a reply without a result counts as
        // false.
        argument.putParcelable("KEY_DEST_LOCATION", location);
        argument.putString("KEY_DEST_DESCRIPTION", description);
        return callReturnMethod(9, argument).getBoolean("KEY_NAV_TO_RESULT", false);
    }

    /**
     * Asks the head unit to call a number.
     *
     * @return whether the request was handed to the head unit
     */
    public boolean initiatePhoneCall(final String name, final String phoneNumber) throws SdkException {
        // Throws without a connection; hasPhoneCallCapability can also throw when there is no
        // client data.
        requireConnection();
        if (!hasPhoneCallCapability()) {
            return false;
        }
        Bundle argument = new Bundle();
        argument.putString("name", name);
        argument.putString("phonenumber", phoneNumber);
        // True means the request was passed to callMethod, which only logs a RemoteException.
        callMethod(20, argument);
        return true;
    }

    /** Brings the launcher back onto the head unit's screen. */
    public void openLauncher() throws SdkException {
        requireConnection();
        // Command 19 with only the package name and process id.
        callMethod(19, new Bundle());
    }

    // ---------------------------------------------------------------- vehicle data

    /**
     * @param key the vehicle data key
     * @return the last data of that key, or data with a "status" entry while none arrived
     */
    public VehicleData getVehicleData(final long key) throws SdkException {
        // Throws without a connection even when data for the key is stored.
        requireConnection();
        synchronized (vehicleData) {
            VehicleData data = vehicleData.get(key);
            // A key with no data yet yields a new VehicleData whose status is notAvailable; it is
            // not stored.
            if (data == null) {
                Bundle unknown = new Bundle();
                unknown.putString("status", "notAvailable");
                data = new VehicleData(key, unknown);
            }
            return data;
        }
    }

    public void registerVehicleDataListener(final VehicleDataListener listener, final long key) {
        synchronized (vehicleDataListeners) {
            // A listener may collect several keys; adding a key it already has changes nothing,
            // since the keys are a set.
            Set<Long> keys = vehicleDataListeners.get(listener);
            if (keys == null) {
                keys = new HashSet<>();
                vehicleDataListeners.put(listener, keys);
            }
            keys.add(key);
        }
    }

    public void unregisterVehicleDataListenerForKey(final VehicleDataListener listener, final long key) {
        synchronized (vehicleDataListeners) {
            Set<Long> keys = vehicleDataListeners.get(listener);
            if (keys != null) {
                keys.remove(key);
                // Removing a listener's last key drops its entry, so the map never holds empty
                // sets.
                if (keys.isEmpty()) {
                    vehicleDataListeners.remove(listener);
                }
            }
        }
    }

    public void unregisterVehicleDataListener(final VehicleDataListener listener) {
        synchronized (vehicleDataListeners) {
            // Removes the listener for all of its keys at once.
            vehicleDataListeners.remove(listener);
        }
    }

    // ---------------------------------------------------------------- focus control, dialogs, keyboard

    public void registerFocusControlListener(final FocusControlListener listener) {
        // Only one focus control listener is held; a new one replaces the old, and release clears
        // it.
        focusControlListener = listener;
    }

    public void unregisterFocusControlListener() {
        focusControlListener = null;
    }

    /** @param target a dialog shown on the head unit; it takes the focus control events while showing */
    public void registerDialog(final Dialog target) {
        // Only one dialog is held; it gets focus control events only while isShowing is true, and
        // release clears it.
        dialog = target;
    }

    public void registerKeyboardVisibilityListener(final KeyboardVisibilityListener listener) {
        if (listener != null && !keyboardListeners.contains(listener)) {
            keyboardListeners.add(listener);
        }
    }

    public void unregisterKeyboardVisibilityListener(final KeyboardVisibilityListener listener) {
        keyboardListeners.remove(listener);
    }

    /**
     * @param editor   the text field that takes the keyboard's input while no other field has focus
     * @param listener told when the keyboard's action key is pressed in that field
     */
    public void registerStandbyEditor(final EditText editor, final TextView.OnEditorActionListener listener) {
        standbyEditor = editor;
        standbyListener = listener;
        if (editor != null) {
            // The action listener is attached only to a non-null editor; a null editor is still
            // stored.
            editor.setOnEditorActionListener(listener);
        }
    }

    // ---------------------------------------------------------------- audio focus

    public void registerAudioFocusListener(final AudioFocusListener listener) {
        // Null listeners and duplicates are ignored.
        if (listener != null && !audioFocusListeners.contains(listener)) {
            audioFocusListeners.add(listener);
        }
    }

    public void unregisterAudioFocusListener(final AudioFocusListener listener) {
        audioFocusListeners.remove(listener);
    }

    /** Asks the head unit for the audio focus of the given channel. */
    public void requestAudioFocus(final AudioType type) throws SdkException {
        sendAudioControl(VoiceControlMessageType.Request, type);
    }

    /**
     * Asks the head unit for the audio focus of the given channel.
     *
     * @param gain the kind of focus the app wants; the head unit grants the channel as a whole
     */
    public void requestAudioFocus(final AudioType type, final int gain) throws SdkException {
        // The gain is not passed on; this does the same as the one-argument form.
        requestAudioFocus(type);
    }

    /** Gives the audio focus of the given channel back to the head unit. */
    public void releaseAudioFocus(final AudioType type) throws SdkException {
        sendAudioControl(VoiceControlMessageType.Release, type);
    }

    private void sendAudioControl(final VoiceControlMessageType control, final AudioType type) throws SdkException {
        // Throws without a connection; the request then goes out as command 3 with the control and
        // channel values.
        requireConnection();
        Bundle argument = new Bundle();
        argument.putInt("KEY_AUDIO_CONTROL", control.getValue());
        argument.putInt("KEY_AUDIO_TYPE", type.getValue());
        callMethod(3, argument);
    }
}
