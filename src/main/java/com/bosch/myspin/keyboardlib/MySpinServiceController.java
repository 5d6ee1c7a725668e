package com.bosch.myspin.keyboardlib;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.bosch.myspin.serverimpl.connection.detector.AccessoryWhitelist;
import com.bosch.myspin.serverimpl.connection.detector.ConnectionDetectorService;
import com.bosch.myspin.serverimpl.service.MySpinService;
import com.bosch.myspin.serversdk.ConnectionStateNames;

/**
 * A Class for cleaner managing the {@link com.bosch.myspin.serverimpl.service.MySpinService} connection lifecycle.
 * <p/>
 * It provides methods to start and bind to the mySPIN service, and manages the connection detection by using
 * the {@link ConnectionDetectorService} internally.
 */
public class MySpinServiceController {

    private final static DeepHmiLog.LogCategory logTag = DeepHmiLog.LogCategory.ConnLifecycle;
    /** The instance of the {@link ServiceCallbacks} */
    private ServiceCallbacks callbackListener;
    /** UDP port. */
    private int udpPort = 7194;
    /** TCP port. */
    private int tcpPort = 7195;
    /** If the WLAN detection enabled or not. */
    private boolean networkEnabled;
    /** UDP broadcast port. */
    private int udpBroadcastPort = 8158;
    /** Listen for UDP broadcasts. */
    private boolean broadcastListenerEnabled;
    /** List of whitelisted AUX cables */
    private AccessoryWhitelist whitelistedAccessories;
    /** The notification to start the {@link com.bosch.myspin.serverimpl.service.MySpinService} */
    private Notification notification;
    /** The Service binder instance. */
    private MySpinServiceInit remoteService;
    /** Flag for service binding state. */
    private boolean serviceBound;
    /** If the detection is enabled or not. */
    private boolean detectionEnabled;
    /**
     * If the mySPIN Application Activity is started or not.
     */
    private boolean started;

    /**
     * Set once both receivers are registered in onStart. Cleared only in onStop when the
     * connection state is 0.
     */
    private boolean receiversRegistered;
    /** HFP detection state passed to the mySPIN service. */
    private static boolean hfpDetectionEnabled;
    /** Optional toast text passed to the mySPIN service. */
    private static String toastString;

    /**
     * Set new value for HFP detection enabled/disabled state passed to the mySPIN service.
     *
     * @param enabled HFP detection enabled or disabled
     */
    public static void setHfpDetectionEnabled(boolean enabled) {
        hfpDetectionEnabled = enabled;
    }

    /**
     * @param context The application Context.
     * @return The {@link PendingIntent} to stop the mySPIN Service
     */
    public static PendingIntent getStopServicePendingIntent(Context context) {
        // Request code 0 and an identical intent give the same PendingIntent on every call.
        Intent stopService = new Intent("com.bosch.myspin.ACTION_STOP_MYSPIN_SERVICE");
        stopService.setClass(context, MySpinService.class);
        PendingIntent result;
        // From Android O on, the stop intent goes through getForegroundService, matching how
        // startMySpinService starts the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = PendingIntent.getForegroundService(context, 0, stopService, PendingIntent.FLAG_IMMUTABLE);
        } else {
            result = PendingIntent.getService(context, 0, stopService, 0);
        }
        return result;
    }

    /** The {@link ConnectionStateChecker} instance for obtaining the current mySPIN connection state. */
    ConnectionStateChecker stateChecker;

    /** BroadcastReceiver for receiving the network detected action from detectors */
    private final BroadcastReceiver deviceDetectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a true NETWORK_DETECTED extra starts the service. False is logged as invalid,
            // and a missing extra is logged as an unknown connection type.
            if (intent != null) {
                String action = intent.getAction();
                if ("com.bosch.myspin.action.ON_DEVICE_DETECTED".equals(action)) {
                    if (intent.hasExtra("com.bosch.myspin.extra.NETWORK_DETECTED")) {
                        DeepHmiLog.logDebug(logTag, "DeviceDetectorReceiver/Network Detected");
                        if (intent.getBooleanExtra("com.bosch.myspin.extra.NETWORK_DETECTED", false)) {
                            MySpinServiceController.this.onNetworkDetected(context.getApplicationContext());
                        } else {
                            DeepHmiLog.logError(logTag, "DeviceDetectorReceiver/Received invalid state!");
                        }
                    } else {
                        DeepHmiLog.logWarning(logTag, "DeviceDetectorReceiver/Unknown connection type");
                    }
                }
            }
        }
    };

    /**
     * The service connection.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If asInterface returns null, serviceBound stays false and no callback is sent.
            remoteService = MySpinServiceInit.MySpinServiceInitStub.asInterface(service);
            if (remoteService != null) {
                DeepHmiLog.logDebug(logTag, "onServiceConnected/mySPIN Service Connection Established");
                serviceBound = true;
                if (callbackListener != null) {
                    callbackListener.onServiceBound(remoteService);
                }
            } else {
                DeepHmiLog.logError(logTag, "onServiceConnected/binder is null");
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            DeepHmiLog.logDebug(logTag, "onServiceDisconnected/mySPIN Service is unbound!");
            // Reported as not user-requested (false), unlike the unbind that follows a user
            // disconnect.
            serviceBound = false;
            remoteService = null;
            if (callbackListener != null) {
                callbackListener.onServiceUnbound(false);
            }
        }

    };

    /** BroadcastReceiver for the ACTION_ON_MYSPIN_DISCONNECTED action. */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.bosch.myspin.action.ACTION_ON_MYSPIN_DISCONNECTED".equals(action)) {
                // A missing extra counts as not user-requested.
                final boolean requested = intent.getBooleanExtra("com.bosch.myspin.KEY_USER_REQUESTED_DISCONNECT", false);
                onDisconnect(context.getApplicationContext(), requested);
            }
        }
    };

    /**
     * The holder class is initialised on the first getInstance, which creates the single instance
     * lazily with the JVM's class-init locking.
     */
    private static class InstanceHolder {
        final static MySpinServiceController instance = new MySpinServiceController();
    }

    /**
     * Private constructor.
     */
    private MySpinServiceController() {
        stateChecker = new ConnectionStateChecker();
    }

    /**
     * @return The main {@link MySpinServiceController} instance. *
     */
    public static MySpinServiceController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Initialize the controller.
     *
     * @param callbackListener The
     *            {@link ServiceCallbacks} implementation that notify the current clients about
     *            the service binding changes.
     * @param notification The notification to start the mySPIN Service.
     */
    public void init(ServiceCallbacks callbackListener, Notification notification) {
        // Must run before enableDetection, which throws while callbackListener is null. It also
        // resets detectionEnabled, so detection has to be enabled again afterwards.
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/init()");
        this.callbackListener = callbackListener;
        this.notification = notification;
        this.detectionEnabled = false;
    }

    /**
     * The handling of the disconnect action
     * @param context The application context.
     * @param userRequested If the disconnect was requested by the user.
     */
    void onDisconnect(Context context, boolean userRequested) {
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/onDisconnect, The mySPIN Connection will be stopped and the "
                + "detection will not restarted until a new connection request is triggered");
        // Cleared so that onStart does not restart the detectors until enableDetection is called
        // again.
        detectionEnabled = false;
        unbindMySpinService(context, userRequested);
    }

    /**
     * Set if the broadcast listener enabled or not.
     */
    public void setBroadcastListenerEnabled(boolean enabled) {
        broadcastListenerEnabled = enabled;
    }

    /**
     * Configure the {@link ConnectionDetectorService} to listen to the UDP broadcast packets.
     *
     * @param enabled The broadcast listening state.
     * @param udpBroadcastPort The UDP broadcast port.
     * @param whitelistedAccessories The {@link AccessoryWhitelist} instance.
     */
    public void configure(boolean enabled, int udpBroadcastPort, AccessoryWhitelist whitelistedAccessories) {
        broadcastListenerEnabled = enabled;
        // Port and whitelist are stored only when enabling. Disabling keeps the previous values,
        // which are still sent to the detector service.
        if(broadcastListenerEnabled) {
            this.udpBroadcastPort = udpBroadcastPort;
            this.whitelistedAccessories = whitelistedAccessories;
        }
    }

    /**
     * Check if the given {@link Intent} is an accessory attached intent.
     *
     * @param intent The application's {@link Intent} started by the accessory.
     * @return {@code 'true'} if the android device was triggered by an accessory, {@code 'false'} otherwise.
     */
    public static boolean isAccessoryAttachedIntent(Intent intent) {
        // Null-safe. Both the action and a true EXTRA_ATTACHED_ACCESSORY are required.
        return intent != null && "com.bosch.myspin.ACTION_ACCESSORY_ATTACHED".equals(intent.getAction())
               && intent.getBooleanExtra("com.bosch.myspin.EXTRA_ATTACHED_ACCESSORY", false);
    }

    /**
     * Handle the application start and the connection request depending on the current state.
     *
     * @param application The application instance.
     * @param startIntent The {@link Intent} which started the application.
     */
    public void onStart(Application application, Intent startIntent) {
        // startIntent must not be null, because its action is read for the log before any check.
        Context context = application.getApplicationContext();
        started = true;
        int currentState = stateChecker.getConnectionState(context, context.getPackageName());
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/onStart(state: " + ConnectionStateNames.getStateName(currentState)
                + ", intent: " + startIntent.getAction() + " " + startIntent.getDataString()
                + ", WLAN Detection Enabled: " + detectionEnabled + ")");
        // Both receivers are registered on every start. onStop unregisters them only once the
        // state is 0, so the receiversRegistered flag is what guards unregistering.
        registerAppReceiver(context, deviceDetectedReceiver,
                new IntentFilter("com.bosch.myspin.action.ON_DEVICE_DETECTED"));
        registerAppReceiver(context, this.disconnectReceiver,
                new IntentFilter("com.bosch.myspin.action.ACTION_ON_MYSPIN_DISCONNECTED"));
        receiversRegistered = true;

        boolean isAccessoryTriggered = AoapAccessoryHelper.isAccessoryAttachedIntent(startIntent);
        // states 3 and 5: a connection is in progress; state 0: disconnected
        if (isAccessoryTriggered) {
            // An accessory launch binds directly unless a connection is already in progress,
            // whether or not detection is enabled.
            if ((currentState != 3)
                    && (currentState != 5)) {
                onAccessoryDetected(context);
            } else {
                DeepHmiLog.logError(logTag, "MySpinServiceController/onStart, there is a mySPIN connection is on progress.");
            }
        } else if (detectionEnabled) {
            // With detection enabled, state 0 restarts the detectors. Any other state that is not
            // in progress stops the detectors and binds, so the client attaches to the running
            // session.
            if (currentState == 0) {
                startDetectors(context);
            } else if ((currentState != 3)
                    && (currentState != 5)) {
                stopDetectors(context);
                bindMySpinService(context);
            } else {
                DeepHmiLog.logDebug(logTag, "MySpinServiceController/onStart, there is a mySPIN connection is on progress.");
            }
        }
    }

    /**
     * Registers a receiver for broadcasts sent from within the application.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU) on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out. Before that, only senders holding the package's MYSPIN_INTERNAL permission can
        // reach these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.MYSPIN_INTERNAL", null);
        }
    }

    /**
     * Unregister broadcast receivers, stop the detector. Must be called in Activity's onStop().
     *
     * @param application
     */
    public void onStop(Application application) {
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/onStop()");
        started = false;
        Context context = application.getApplicationContext();
        stopDetectors(context);
        // Receivers stay registered while the state is not 0, so detection and disconnect
        // broadcasts still arrive after the Activity stops. The detectors are stopped in every
        // case.
        if (receiversRegistered) {
            // check the current state
            if (stateChecker.getConnectionState(context, context.getPackageName()) == 0) {
                context.unregisterReceiver(deviceDetectedReceiver);
                context.unregisterReceiver(disconnectReceiver);
                receiversRegistered = false;
            }
        }
    }

    /**
     * Try to start the connection detection only if the mySPIN connection state is disconnected.
     *
     * @param application The application instance.
     */
    public void enableDetection(Application application) {
        if (callbackListener != null) {
            DeepHmiLog.logDebug(logTag, "MySpinServiceController/enableDetection()");
            // The flag is set even when detection can't start yet. onStart starts the detectors
            // later once the Activity is started and the state is 0.
            this.detectionEnabled = true;
            if (canStartDetection(application.getApplicationContext())) {
                startDetectors(application.getApplicationContext());
            }
        } else {
            throw new IllegalStateException("Can't start the detection before initializing ServiceController, init"
                    + "(callbackListener) must be called before.");
        }
    }

    /**
     * Try to disable and stop the connection detection if it was enabled before.
     *
     * @param application The application instance.
     */
    public void disableDetection(Application application) {
        if (detectionEnabled) {
            DeepHmiLog.logDebug(logTag, "MySpinServiceController/disableDetection()");
            this.detectionEnabled = false;
            stopDetectors(application.getApplicationContext());
        } else {
            DeepHmiLog.logDebug(logTag, "MySpinServiceController/disableDetection, is not enabled yet");
        }
    }

    /**
     * Handles a new intent by stopping and restarting the controller with it.
     *
     * @param application Related {@link Application} instance.
     * @param intent The intent that started the activity.
     */
    public void onNewIntent(Application application, Intent intent) {
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/onNewIntent(" + intent.getAction() + ")");
        // Stop then start, so the new intent is evaluated from scratch. intent must not be null
        // because its action is logged.
        onStop(application);
        onStart(application, intent);
    }

    /**
     * Start a detector service with the given parameters.
     *
     * @param context The Context to start the service.
     */
    void startDetectors(Context context) {
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/startDetectors()");
        Intent startDetectorService = new Intent(context, ConnectionDetectorService.class);
        startDetectorService.setAction("com.bosch.myspin.action.START_DETECTOR");
        // Defaults are UDP 7194, TCP 7195 and broadcast 8158. The whitelist is still null unless
        // configure was called with enabled set.
        startDetectorService.putExtra("com.bosch.myspin.extra.UDP_PORT", udpPort);
        startDetectorService.putExtra("com.bosch.myspin.extra.TCP_PORT", tcpPort);
        startDetectorService.putExtra("com.bosch.myspin.extra.UDP_BROADCAST_PORT", udpBroadcastPort);
        startDetectorService.putExtra("com.bosch.myspin.extra.WHITELISTED_ACCESSORIES", whitelistedAccessories);
        startDetectorService.putExtra("com.bosch.myspin.extra.EXTRA_NETWORK_ENABLED", networkEnabled);
        startDetectorService.putExtra("com.bosch.myspin.extra.EXTRA_BROADCAST_LISTENER_ENABLED", broadcastListenerEnabled);
        context.startService(startDetectorService);
    }

    /**
     * Stop a detector service.
     *
     * @param context The Context to stop the service.
     */
    void stopDetectors(Context context) {
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/stopDetectors()");
        Intent stopDetectorService = new Intent(context, ConnectionDetectorService.class);
        // stopService on a detector service that is not running has no effect, so this can be
        // called repeatedly.
        context.stopService(stopDetectorService);
    }

    /**
     * @param context The application's context.
     * @return {@code 'true'} if the detection is enabled, the activity is started and mySPIN is disconnected,
     *         {@code 'false'} otherwise.
     */
    boolean canStartDetection(Context context) {
        // All three conditions are required. The connection state is queried fresh on each call.
        return detectionEnabled && started && stateChecker.getConnectionState(context, context.getPackageName())
                == 0;
    }

    /**
     * Bind to the MySpinService if not bound before.
     *
     * @param context The application's context.
     */
    void bindMySpinService(Context context) {
        // When already bound, onServiceBound is delivered again at once. callbackListener must be
        // set here, so init must have run. Otherwise binding is asynchronous and the result
        // arrives in onServiceConnected.
        if (serviceBound && remoteService != null) {
            callbackListener.onServiceBound(remoteService);
            DeepHmiLog.logDebug(logTag, "MySpinServiceController/doBindService, already bound!");
        } else {
            DeepHmiLog.logDebug(logTag, "MySpinServiceController/doBindService()");
            // Establish a connection with the service of the own package by its explicit class name.
            Intent bindService = new Intent(context,
                    MySpinService.class);
            bindService.setAction("com.bosch.myspin.ACTION_BIND_MYSPIN_INIT_INTERFACE");
            bindService.setPackage(context.getPackageName());
            // BIND_AUTO_CREATE creates MySpinService if it is not running. This covers the
            // accessory path, which binds without starting the service first.
            context.bindService(bindService, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbind from the MySpinService if bound before.
     *
     * @param context The application's context.
     * @param userRequested If the disconnect was requested by the user.
     */
    void unbindMySpinService(Context context, boolean userRequested) {
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/doUnbindService(), currently bound: " + serviceBound);
        // Nothing happens unless bound, so a second call, or a call after onServiceDisconnected,
        // neither unbinds twice nor notifies twice.
        if (serviceBound) {
            if (remoteService != null) {
                try {
                    // shutdown is asked for before unbinding. A RemoteException is only logged,
                    // and the unbind and callback still run.
                    remoteService.shutdown();
                    DeepHmiLog.logDebug(logTag, "doUnbindService/call Remote Stop mySPIN Service");
                } catch (RemoteException e) {
                    DeepHmiLog.logError(logTag, "doUnbindService/can't invoke stopMySpinService()", e);
                }
            }
            DeepHmiLog.logDebug(logTag, "doUnbindService/ try to unbind");
            context.unbindService(serviceConnection);
            // State is cleared here as well, because onServiceDisconnected is not called for an
            // unbind requested by this side.
            serviceBound = false;
            remoteService = null;
            if (callbackListener != null) {
                callbackListener.onServiceUnbound(userRequested);
            }
        }
    }

    /**
     * The method to start the mySPIN service. The service will be started in foreground.
     *
     * @param context The context to be used to start the mySPIN service.
     * @param extraDetectedConnection The extra {@link String} to mark the type of the connection to pass it to the service.
     * @param launcherIntent The {@link Intent} for starting the application's Activity.
     * @param serviceNotification The {@link Notification} to be shown in foreground.
     */
    static void startMySpinService(Context context, String extraDetectedConnection, Intent launcherIntent,
            Notification serviceNotification) {
        DeepHmiLog.logDebug(logTag, "MySpinServiceController/startService request");

        // The notification is mandatory. From Android O on, startForegroundService requires the
        // service to enter the foreground with it shortly after starting.
        if (serviceNotification != null) {
            Intent startIntent = new Intent(context, MySpinService.class);
            startIntent.setAction("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE");
            startIntent.setPackage(context.getPackageName());
            if (toastString != null) {
                startIntent.putExtra("com.bosch.myspin.EXTRA_TOAST_STRING", toastString);
            }
            startIntent.putExtra("com.bosch.myspin.EXTRA_HFP_DETECTION_ENABLED", hfpDetectionEnabled);
            // The caller-supplied key is set to true to tell the service which connection type was
            // detected.
            startIntent.putExtra(extraDetectedConnection, true);
            if (launcherIntent != null) {
                startIntent.putExtra("com.bosch.myspin.EXTRA_LAUNCHER_INTENT", launcherIntent);
            }
            startIntent.putExtra("com.bosch.myspin.EXTRA_MYSPIN_SERVICE_NOTIFICATION", serviceNotification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startIntent);
            } else {
                context.startService(startIntent);
            }
        } else {
            throw new IllegalArgumentException("The mySPIN Service notification is mandatory and can't be null");
        }
    }

    /**
     * Notify about the AOA connection detected.
     *
     * @param context
     */
    void onAccessoryDetected(Context context) {
        // Only binds, without starting the service first. The bind itself creates the service.
        DeepHmiLog.logInfo(logTag, "MySpinServiceController/onAccessoryDetected()");
        // detectors must be stopped before the mySPIN service creation.
        stopDetectors(context);
        // bind to mySPIN service
        bindMySpinService(context);
    }

    /**
     * Notify about the WLAN connection detected.
     *
     * @param context The application's context.
     */
    void onNetworkDetected(Context context) {
        // Uses the notification from init. Without it, startMySpinService throws
        // IllegalArgumentException.
        DeepHmiLog.logInfo(logTag, "MySpinServiceController/onNetworkDetected()");
        // detectors must be stopped before the mySPIN service creation.
        stopDetectors(context);
        // start mySPIN service
        startMySpinService(context, "com.bosch.myspin.EXTRA_DETECTED_NETWORK", null, this.notification);
        // bind to mySPIN service
        bindMySpinService(context);
    }
}
