/*
 * A foreground service that sets up a WLAN peer-to-peer link with help from a Bluetooth peer
 * connection. The Bluetooth side reports its state and the remote's WLAN name and MAC, and
 * WlanP2pManager then connects with them and reports the peer-to-peer state. Both listener
 * callbacks post to the main-thread handler, where handleStateChange merges the two states into
 * one ConnectivityState. It then refreshes the notification, informs listeners registered through
 * the binder and may open the launcher activity. ACTION_START or ACTION_START_FOR_AUTO_START sets
 * up both connections once, ACTION_STOP ends the service and ACTION_RETRY asks for a new
 * connection attempt.
 */
package com.bosch.myspin.wlan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.disconnected.launcher.SplashScreenActivity;
import com.bosch.myspin.keyboardlib.BluetoothPeerConnection;
import com.bosch.myspin.keyboardlib.ConnectionListener;
import com.bosch.myspin.keyboardlib.ConnectionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WlanP2PConnectivityService extends Service implements ConnectionListener, P2pStateListener {

    /**
     * Logging specific fields.
     */
    private static final boolean debugLogging = WlanP2pUtils.DEBUG;

    private static final String TAG = "MySpin:WlanP2P:Conn";

    /**
     * The same id is used for startForeground and for updateNotification, so each update replaces
     * the foreground notification.
     */
    private static final int NOTIFICATION_ID = 1909;

    private static final String NOTIFICATION_CHANNEL_ID = "myspin_notification_channel_wlan";

    /**
     * Public action name, used to start the service
     */
    public static final String ACTION_START = WlanP2PConnectivityService.class.getName() + ".ACTION_START";

    /**
     * The public action used to start this service to indicate auto start
     */
    public static final String ACTION_START_FOR_AUTO_START = WlanP2PConnectivityService.class.getName()
            + ".ACTION_START_FOR_AUTO_START";

    /**
     * Public action name, used to stop the service
     */
    public static final String ACTION_STOP = WlanP2PConnectivityService.class.getName() + ".ACTION_STOP";

    /**
     * The action to trigger a retry of connection establishment
     */
    private static final String ACTION_RETRY = WlanP2PConnectivityService.class.getName() + ".ACTION_RETRY";

    private NotificationCompat.Builder notificationBuilder;

    private BluetoothPeerConnection peerInfoProvider;

    private WlanP2pManager wlanConnector;

    private AppPreferences settings;

    /**
     * Volatile because binder threads read it in getConnectivityState and registerListener while
     * the handler thread writes it.
     */
    private volatile ConnectivityState connectivityState = ConnectivityState.BT_DISCONNECTED;

    private NotificationCompat.Action retryAction;

    /**
     * The current connectivity state of Bluetooth
     */
    private volatile ConnectionState bluetoothState;

    /**
     * The current connectivity state of WLAN P2P
     */
    private volatile P2pState wlanState;

    /**
     * The WLAN P2P connectivity information about the current WLAN P2P connection state
     */
    private P2pErrorCode wlanInfo;

    /**
     * Set to true by the first start command and back to false in onDestroy. This makes sure
     * initialize and destroy on both connections each run at most once per service instance.
     */
    private AtomicBoolean serviceStarted;

    /**
     * Set when a start command used the auto-start action, and cleared when the launcher is opened
     * after WLAN connects.
     */
    private AtomicBoolean launchAppPending;

    /**
     * Synchronized because binder threads add and remove entries; loops over it always work on a
     * copy.
     */
    private List<IBinder> connectivityListeners = Collections.synchronizedList(new ArrayList<IBinder>());

    private Handler handler;

    /**
     * The Bluetooth connection event listener
     */
    private BluetoothConnectionStateReceiver wlanReceiver;

    /**
     * Runs on binder threads, not the handler, so it only touches volatile fields and the
     * synchronized list, except that release triggers a full retry.
     */
    private final WlanP2PConnectivityInformation.Stub connectivityBinder = new WlanP2PConnectivityInformation.Stub() {
        @Override
        public ConnectivityState getConnectivityState() {
            return connectivityState;
        }

        @Override
        public void registerListener(IBinder connectivityListener) throws RemoteException {
            // Duplicates are ignored. A new listener gets the current state at once, but only
            // after Bluetooth has reported at least one state.
            if (connectivityListener != null) {
                if (!connectivityListeners.contains(connectivityListener)) {
                    connectivityListeners.add(connectivityListener);

                    if (bluetoothState != null) {
                        if (debugLogging) Log.d(TAG, "registerConnectivityChangeListener -> notify about: " + connectivityState.toString());
                        // Notify the new listener about the current state
                        WlanP2PConnectivityListener.Stub.asInterface(connectivityListener).onConnectivityChanged(connectivityState);
                    } else {
                        if (debugLogging) Log.d(TAG, "registerConnectivityChangeListener -> The current state is still invalid");
                    }
                }
            } else {
                Log.i(TAG, "registerConnectivityChangeListener: Can't register a null listener");
            }
        }

        @Override
        public void unregisterListener(IBinder connectivityListener) {
            // Removing an unknown binder is a no-op.
            if (connectivityListeners.contains(connectivityListener)) {
                boolean removed = connectivityListeners.remove(connectivityListener);
                if (debugLogging) Log.d(TAG, "unregisterConnectivityChangeListener, Removed: " + removed);
            }
        }

        @Override
        public void release() {
            // Delegates to the same retry path as the notification's retry action, called here
            // from a binder thread.
            retryConnectionEstablishment();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (debugLogging) Log.d(TAG, "onCreate()");

        settings = AppPreferences.getInstance(this);
        handler = new Handler();

        // The first run stores the name from getWlanDeviceName. Later runs keep the stored name,
        // which handleStateChange overwrites with the remote's name once Bluetooth connects.
        if (settings.getWlanP2pLastPairedBtSppDeviceName() == null) {
            // Store the default device name if none is stored yet
            settings.setWlanP2pLastPairedBtSppDeviceName(getWlanDeviceName(this));
        }
        serviceStarted = new AtomicBoolean();
        launchAppPending = new AtomicBoolean();
        // The peer connection is only created here; listeners and initialize wait for the first
        // start command.
        peerInfoProvider = new BluetoothPeerConnection();

        // set name and address of the last paired remote device
        peerInfoProvider.setRemoteName(settings.getWlanP2pLastPairedBtSppDeviceName());
        peerInfoProvider.setRemoteAddress(settings.getWlanP2pLastPairedBtSppDeviceAddress());

        wlanConnector = new WlanP2pManager();
        // This instance is registered for ACTION_CONNECTION_STATE_CHANGED only, so it never
        // receives the ACL actions.
        wlanReceiver = new BluetoothConnectionStateReceiver();
        IntentFilter bluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(wlanReceiver, bluetoothStateFilter);
        // Must run before any start command, because onStartCommand builds the foreground
        // notification from notificationBuilder.
        buildNotification();
    }

    @Override
    public void onDestroy() {
        if (debugLogging) Log.d(TAG, "onDestroy()");
        // Tears down only what a start command set up; compareAndSet stops a second teardown.
        if (serviceStarted.compareAndSet(true, false)) {
            peerInfoProvider.removeListener(this);
            peerInfoProvider.destroy(this);
            wlanConnector.removeListener(this);
            wlanConnector.destroy(this);
        }
        // Unregistered unconditionally because onCreate always registers it.
        unregisterReceiver(wlanReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debugLogging) Log.d(TAG, "onStartCommand(" + intent + ")");

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (action.equals(ACTION_START) || action.equals(ACTION_START_FOR_AUTO_START)) {

                // If started via ACTION_START_FOR_AUTO_START, start the launcher once WLAN P2P is connected
                launchAppPending.set(action.equals(ACTION_START_FOR_AUTO_START));

                // Later start commands only update launchAppPending; initialization happens once.
                if (serviceStarted.compareAndSet(false, true)) {
                    if (debugLogging) Log.d(TAG, "starting service");

                    // Enters the foreground before anything else, meeting the
                    // startForegroundService obligation that the receiver creates on Android O and
                    // later.
                    startForeground(NOTIFICATION_ID, notificationBuilder.build());
                    peerInfoProvider.addListener(this);
                    peerInfoProvider.initialize(this);
                    wlanConnector.addListener(this);
                    wlanConnector.initialize(this);
                }
            } else if (action.equals(ACTION_STOP)) {
                if (debugLogging) Log.d(TAG, "stop service");
                // A stop can arrive as the first command, sent through startForegroundService, so
                // the service still has to enter the foreground once before it stops.
                if (!serviceStarted.get()) {
                    // Not started yet: enter the foreground before stopping
                    startForeground(NOTIFICATION_ID, notificationBuilder.build());
                }
                stopForeground(true);
                stopSelf();
            } else if (action.equals(ACTION_RETRY)) {
                retryConnectionEstablishment();
            }
        }

        // With START_STICKY the system may recreate the service with a null intent; that command
        // falls through and changes nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return connectivityBinder;
    }

    /**
     * Create the notification builder with all predefined values which won't need further updates
     */
    private void buildNotification() {
        // The PendingIntent to launch our activity if the user selects
        // this notification
        Intent launcherLaunchIntent = new Intent(this, SplashScreenActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launcherLaunchIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent stopInt = new Intent(this, WlanP2PConnectivityService.class);
        stopInt.setAction(ACTION_STOP);
        // Stop and retry both use request code 0, but their actions differ, so Android treats them
        // as separate PendingIntents.
        PendingIntent stopIntent = PendingIntent.getService(this, 0, stopInt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(0, getString(R.string.stopActionTitle), stopIntent).build();

        Intent retryInt = new Intent(this, WlanP2PConnectivityService.class);
        retryInt.setAction(ACTION_RETRY);
        PendingIntent retryIntent = PendingIntent.getService(this, 0, retryInt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Kept in a field so the exact same instance can later be found in, added to and removed
        // from the builder's action list.
        retryAction = new NotificationCompat.Action.Builder(1, getString(R.string.retryActionTitle), retryIntent).build();

        notificationBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentIntent(contentIntent);
        // The stop action is always present; retry is added and removed by updateNotification.
        notificationBuilder.addAction(stopAction);
    }

    private void updateNotification() {
        if (debugLogging) Log.d(TAG, "updateNotification: BT: " + bluetoothState + ", WLAN: " + wlanState + ", Current State: " + connectivityState);
        String title;
        String text;
        // The debug form shows raw states, for example a title from connectivityState and the text
        // "BT: CONNECTED / WLAN: TIMEOUT (code)".
        if (settings.isDebugWlanP2pNotificationEnabled()) {
            // Display a different notification for testing
            StringBuilder descriptionBuilder = new StringBuilder();
            if (bluetoothState != null) {
                descriptionBuilder.append("BT: ").append(bluetoothState);
            }
            if (wlanState != null) {
                descriptionBuilder.append(" / ").append("WLAN: ").append(wlanState);
            }

            if (wlanInfo != null) {
                descriptionBuilder.append(" (").append(wlanInfo).append(")");
            }
            String description = descriptionBuilder.toString();
            title = connectivityState.getDescription(getResources());
            text = description;
        } else {
            title = getString(R.string.notificationTitle, getString(R.string.notificationTitleValue));
            text = connectivityState.getDescription(getResources());
        }
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(text));

        // Edits the builder's mActions list directly, so at most one retry action is present and
        // it disappears once the state is no longer retryable.
        if (isRetryable()) {
            if (!notificationBuilder.mActions.contains(retryAction)) {
                notificationBuilder.addAction(retryAction);
            }
        } else if (notificationBuilder.mActions.contains(retryAction)) {
            // The retry action was added previously, but that option isn't applicable anymore
            notificationBuilder.mActions.remove(retryAction);
        }
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posting with NOTIFICATION_ID replaces the foreground notification in place.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * @return true if the current wlan state is invalid and a retry would make sense
     */
    private boolean isRetryable() {
        boolean result;
        // Only TIMEOUT, ERROR and WLAN_DISCONNECTED offer the retry action.
        switch (connectivityState) {
            case TIMEOUT:
            case ERROR:
            case WLAN_DISCONNECTED:
                result = true;
                break;
            case BT_DISABLED:
            case BT_CONNECTED:
            case BT_CONNECTING:
            case BT_DISCONNECTED:
            case BT_NOT_PAIRED:
            case CONNECTED:
            case WLAN_DISABLED:
            case WLAN_CONNECTING:
            case WLAN_DISCOVERY:
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * @return true if auto retry must be enabled otherwise false; auto retry is currently always disabled
     */
    private boolean isAutoRetryEnabled() {
        return false;
    }

    @Override
    public void onStateChanged(final ConnectionState state) {
        // Posting to the handler means all state fields are written on one thread and
        // handleStateChange never runs concurrently with itself.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (debugLogging) Log.d(TAG, "onBluetoothStateChanged(" + state + ")");
                bluetoothState = state;
                handleStateChange();
            }
        });
    }

    @Override
    public void onWlanPeerInfoReceived(final Map<String, String> wlanPeerInformation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (debugLogging) Log.d(TAG, "onWlanPeerInfoReceived(" + wlanPeerInformation + ")");

                // Either key is enough. Both values are stored even if one is null, which
                // overwrites the previous peer data.
                final String name = wlanPeerInformation.get("name");
                final String mac = wlanPeerInformation.get("mac");

                if ((name != null) || (mac != null)) {
                    settings.setWlanP2pLastP2pDeviceName(name);
                    settings.setWlanP2pLastP2pDeviceAddress(mac);
                    triggerA2dpSwitchHandler();
                }
                // Runs even without new data; if both stored values are still null,
                // establishWlanP2PConnection just requests peer info again.
                establishWlanP2PConnection();
            }
        });
    }

    /**
     * Try to invalidate the current state and reestablish the connection
     */
    private void retryConnectionEstablishment() {
        // Only valid after a start command has set up wlanConnector and peerInfoProvider.
        if (serviceStarted.get()) {
            if (debugLogging) Log.d(TAG, "retry connection establishment");
            // Forces WLAN_DISCOVERY before reconnecting. Listeners are told directly because this
            // path skips handleStateChange.
            connectivityState = ConnectivityState.WLAN_DISCOVERY;
            updateNotification();
            // Iterates over a copy so that concurrent register and unregister calls can't disturb
            // the loop.
            for (final IBinder connectivityListener : new ArrayList<IBinder>(connectivityListeners)) {
                try {
                    WlanP2PConnectivityListener.Stub.asInterface(connectivityListener).onConnectivityChanged(connectivityState);
                } catch (RemoteException e) {
                    Log.e(TAG, "Couldn't update connectivity listener: " + e);
                }
            }
            establishWlanP2PConnection();
        } else {
            Log.w(TAG, "retryConnectionEstablishment: Invalid retry stat, the service is not initialized");
        }
    }

    private void establishWlanP2PConnection() {
        // get WLAN P2P connection parameters (name and address)
        String wlanName = settings.getWlanP2pLastP2pDeviceName();
        String wlanAddress = settings.getWlanP2pLastP2pDeviceAddress();

        // A stored name or address is enough to connect; with neither, the Bluetooth peer is asked
        // for them.
        if ((wlanName != null) || (wlanAddress != null)) { // if WLAN P2P information are valid
            // Start connecting right away using the WLAN P2P device name and address
            if (debugLogging) Log.d(TAG, "establishWlanP2PConnection, Connect to WLAN peer-to-peer peer");
            wlanConnector.connect(wlanName, wlanAddress, 30L);
        } else {
            requestPeerInfo();
        }
    }

    private void requestPeerInfo() {
        // The request needs this device's own WLAN name and address. Until wlanConnector knows
        // both, the request is dropped with a warning.
        if ((peerInfoProvider == null) || (wlanConnector == null) || (wlanConnector.getThisDeviceName() == null) ||
                (wlanConnector.getThisDeviceAddress() == null)) {
            Log.w(TAG, "requestPeerInfo: Can't request WLAN peer info");
        } else {
            if (debugLogging) Log.d(TAG, "requestPeerInfo, No WLAN peer-to-peer information -> Request information");
            peerInfoProvider.requestWlanPeerInfo(wlanConnector.getThisDeviceName(), wlanConnector.getThisDeviceAddress());
        }
    }

    @Override
    public void onStateChanged(final P2pState state, final P2pErrorCode p2pErrorCode) {
        // The state and error code are stored together, so the notification's debug text always
        // pairs them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (debugLogging) Log.d(TAG, "onWlanConnectionStateChanged(" + state + ", " + p2pErrorCode + ")");
                wlanState = state;
                wlanInfo = p2pErrorCode;
                handleStateChange();
            }
        });
    }

    /**
     * Dispatches on the current merged state, not on which callback fired. For example, in
     * BT_CONNECTING a Bluetooth CONNECTED gives BT_CONNECTED, saves the remote's name and address
     * and requests peer info. The state then becomes WLAN_DISABLED if WLAN is disabled, otherwise
     * it stays as mapped from Bluetooth.
     */
    private void handleStateChange() {
        if (debugLogging) Log.d(TAG, "handleStateChange, ################ BEFORE: " + connectivityState.toString() + " ################");

        ConnectivityState previousState = connectivityState;

        switch (connectivityState) {
            case BT_NOT_PAIRED:
            case BT_CONNECTING:
                if (bluetoothState == ConnectionState.CONNECTED) {
                    connectivityState = ConnectivityState.BT_CONNECTED;
                    settings.setWlanP2pLastPairedBtSppDeviceName(peerInfoProvider.getRemoteName());
                    settings.setWlanP2pLastPairedBtSppDeviceAddress(peerInfoProvider.getRemoteAddress());
                    if (debugLogging) Log.d(TAG, "handleStateChange, Bluetooth connected -> Request WLAN P2P information");
                    requestPeerInfo();
                    // check the wlan connection state and manipulate current connectivity state accordingly
                    if (wlanState == P2pState.DISABLED) {
                        updateWlanConnectivityState();
                    } else {
                        updateBluetoothConnectivityState();
                    }
                } else {
                    updateBluetoothConnectivityState();
                }
                break;
            case BT_CONNECTED:
                // A WLAN DISCONNECTED seen after Bluetooth connects leads to a new peer info
                // request. The state then becomes WLAN_DISCONNECTED, which offers retry.
                if (wlanState == P2pState.DISCONNECTED) {
                    if (debugLogging) Log.d(TAG, "handleStateChange, WLAN P2P disconnected -> Request connection");
                    requestPeerInfo();
                } else if (wlanState == P2pState.TIMEOUT) {
                    // Offer the retry action on timeout
                    if (!notificationBuilder.mActions.contains(retryAction)) {
                        // This adds retry before the mapping below turns the state into TIMEOUT,
                        // which updateNotification also treats as retryable.
                        notificationBuilder.addAction(retryAction);
                    }
                }
                updateWlanConnectivityState();
                break;
            case CONNECTED:
            // Once WLAN is connected or discovering, only WLAN state is consulted. For example,
            // Bluetooth dropping while CONNECTED leaves the merged state unchanged until WLAN
            // reports.
            case WLAN_DISCOVERY:
                updateWlanConnectivityState();
                break;
            case BT_DISCONNECTED:
            // From these states only Bluetooth changes move the state; WLAN reports are ignored
            // until Bluetooth changes.
            case BT_DISABLED:
                updateBluetoothConnectivityState();

                if (isAutoRetryEnabled()) {
                    retryConnectionEstablishment();
                }
                break;
            case TIMEOUT:
            case ERROR:
            case WLAN_DISCONNECTED:
            case WLAN_DISABLED:
            case WLAN_CONNECTING:
                updateWlanConnectivityState();
                break;
            default:
                break;
        }

        updateNotification();
        // ERROR is re-sent even when unchanged, so each new error reaches listeners; other
        // unchanged states are not re-sent.
        if ((previousState != connectivityState) || (connectivityState == ConnectivityState.ERROR)) {
            if (debugLogging) Log.d(TAG, "notify listener about: " + connectivityState.toString());
            for (final IBinder connectivityListener : new ArrayList<IBinder>(connectivityListeners)) {
                try {
                    WlanP2PConnectivityListener.Stub.asInterface(connectivityListener).onConnectivityChanged(connectivityState);
                } catch (RemoteException e) {
                    Log.e(TAG, "Couldn't update connectivity listener: " + e);
                }
            }
        }
        // Checked after every change, so the launch happens on whichever event first finds WLAN
        // connected.
        attemptStartLauncherApp();
        if (debugLogging) Log.d(TAG, "handleStateChange, ################ AFTER: " + connectivityState.toString() + " ################");
    }

    /**
     * Update the current connectivity state based on the current bluetooth state
     */
    private void updateBluetoothConnectivityState() {
        // A local copy keeps the null check and the switch on the same value.
        ConnectionState btState = bluetoothState;
        if (debugLogging) Log.d(TAG, "updateBluetoothConnectivityState - " + btState);
        // a null state is not initialized yet and is ignored

        if (btState == null) {
            return;
        }

        switch (btState) {
            case DISABLED:
                connectivityState = ConnectivityState.BT_DISABLED;
                break;
            case NOT_PAIRED:
                connectivityState = ConnectivityState.BT_NOT_PAIRED;
                break;
            case CONNECTED:
                connectivityState = ConnectivityState.BT_CONNECTED;
                break;
            case CONNECTING:
                connectivityState = ConnectivityState.BT_CONNECTING;
                break;
            case DISCONNECTED:
                connectivityState = ConnectivityState.BT_DISCONNECTED;
                break;
            default:
                break;
        }
    }

    /**
     * Update the current connectivity state based on the current wlan p2p state
     */
    private void updateWlanConnectivityState() {

        P2pState wlanP2pState = wlanState;

        if (debugLogging) Log.d(TAG, "updateWlanConnectivityState - " + wlanP2pState);
        // a null state is not initialized yet and is ignored

        if (wlanP2pState == null) {
            return;
        }

        switch (wlanP2pState) {
            case DISABLED:
                connectivityState = ConnectivityState.WLAN_DISABLED;
                break;
            case TIMEOUT:
                connectivityState = ConnectivityState.TIMEOUT;
                break;
            case ERROR:
                connectivityState = ConnectivityState.ERROR;
                break;
            case DISCONNECTED:
                connectivityState = ConnectivityState.WLAN_DISCONNECTED;
                break;
            case DISCOVERING:
                connectivityState = ConnectivityState.WLAN_DISCOVERY;
                break;
            case CONNECTING:
            // GROUP_CREATED is shown as WLAN_CONNECTING, the same as CONNECTING.
            case GROUP_CREATED:
                connectivityState = ConnectivityState.WLAN_CONNECTING;
                break;
            case CONNECTED:
                connectivityState = ConnectivityState.CONNECTED;
                break;
            default:
                break;
        }
    }

    private void attemptStartLauncherApp() {
        // compareAndSet makes the launch happen at most once per auto-start command.
        if (wlanState == P2pState.CONNECTED && launchAppPending.compareAndSet(true, false)) {
            if (debugLogging) Log.d(TAG, "attemptStartLauncherApp, WLAN peer-to-peer Connected -> Start launcher");
            // Start the DisconnectedMySpinServiceControlActivity in vehicle mode
            Intent launchIntent = new Intent(this, com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity.class);
            // NEW_TASK is required to start an activity from a service context, and SINGLE_TOP
            // reuses an instance already on top.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", true);
            GlobalFunctions.startLauncher(this, launchIntent);
        }
    }

    /**
     * Retrieve the device name to trigger the auto start for. Either from preferences or resource
     *
     * @param context the context
     * @return device name prefix that should trigger the auto start
     */
    public static String getAutoStartDeviceName(Context context) {
        // A debug preference overrides the resource default; the result is used as a name prefix
        // by the receiver.
        String name = AppPreferences.getInstance(context).getDebugWlanP2pAutoStartDeviceName();
        if (name == null) {
            name = context.getString(R.string.defaultAutoStartDeviceName);
        }
        return name;
    }

    /**
     * Retrieve the device name to be used. Either from preferences or resource
     *
     * @param context the context
     * @return the device name to be used
     */
    public static String getWlanDeviceName(Context context) {
        // Same lookup order as getAutoStartDeviceName: the preference first, then the resource
        // default.
        String name = AppPreferences.getInstance(context).getDebugWlanP2pSppDeviceName();
        if (name == null) {
            name = context.getString(R.string.defaultWlanDeviceName);
        }
        return name;
    }

    /**
     * Trigger the a2dp handling to switch audio output if needed
     */
    private void triggerA2dpSwitchHandler() {
        // Audio switching runs only while Bluetooth reports CONNECTED; otherwise it only logs a
        // warning.
        if (isBluetoothConnected()) {
            if (debugLogging) Log.d(TAG, "triggerA2dpSwitchHandler: invoke a2dp switch handler");
            BluetoothA2dpSwitcher.getInstance().handleAudioSwitching(getApplicationContext());
        } else {
            Log.w(TAG, "triggerA2dpSwitchHandler: Can't start audio switch handling since not all conditions are fulfilled");
        }
    }

    /**
     * @return TRUE if bluetooth is connected, otherwise FALSE
     */
    private boolean isBluetoothConnected() {
        return bluetoothState != null && bluetoothState == ConnectionState.CONNECTED;
    }
}
