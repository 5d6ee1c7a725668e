/*
 * An Android service that reads detector settings from a start intent, configures a
 * ConnectionDetectorController, starts it, and stops it when the service is destroyed. When a
 * socket is detected, the service stores it in ConnectionHolder and announces the detection with a
 * broadcast intent. If MySpinService reports a non-idle state, the service ignores the socket and
 * stops itself instead. Binding is not supported.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bosch.myspin.keyboardlib.ConnectionHolder;
import com.bosch.myspin.serverimpl.service.MySpinService;

import java.net.Socket;

/**
 * This Service starts a service for detecting network or broadcast connections
 */
public class ConnectionDetectorService extends Service implements ConnectionDetectorController.SocketListener {
    private static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.ConnectionDetector;
    private ConnectionDetectorController controller;
    @Override
    public void onCreate() {
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorService/onCreate");
        super.onCreate();
        controller = new ConnectionDetectorController(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent, a wrong action or absent extras is logged and nothing is started.
        if (intent != null
                && "com.bosch.myspin.action.START_DETECTOR".equals(intent.getAction())
                && intent.getExtras() != null) {
            // Missing integer extras read as 0, which makes a detector constructor throw; missing
            // booleans read as false and leave that detector disabled.
            int udpPort = intent.getExtras().getInt("com.bosch.myspin.extra.UDP_PORT");
            int tcpPort = intent.getExtras().getInt("com.bosch.myspin.extra.TCP_PORT");
            int udpBroadcastPort = intent.getExtras().getInt("com.bosch.myspin.extra.UDP_BROADCAST_PORT");
            boolean networkEnabled = intent.getExtras().getBoolean("com.bosch.myspin.extra.EXTRA_NETWORK_ENABLED");
            boolean broadcastEnabled = intent.getExtras().getBoolean("com.bosch.myspin.extra.EXTRA_BROADCAST_LISTENER_ENABLED");
            // Null when the extra is absent, and a null whitelist lets every broadcast through.
            AccessoryWhitelist whitelist = ((AccessoryWhitelist) intent.getExtras().getSerializable("com.bosch.myspin.extra.WHITELISTED_ACCESSORIES"));
            // The flags are set before start, because the controller reads them while starting
            // detectors.
            controller.setNetworkEnabled(networkEnabled);
            controller.setBroadcastEnabled(broadcastEnabled);
            DeepHmiLog.logDebug(logComponent, "ConnectionDetectorService/started with valid intent");
            controller.start(udpPort, tcpPort, udpBroadcastPort, whitelist);
        } else {
            DeepHmiLog.logError(logComponent, "ConnectionDetectorService/ started with an invalid intent!");
        }
        // The system does not recreate the service after killing it, so a restart needs a new
        // start intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorService/onDestroy");
        super.onDestroy();
        // Stops any running detector threads so they do not outlive the service.
        controller.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onNetworkDetected(Socket socket) {
        DeepHmiLog.logInfo(logComponent, "ConnectionDetectorService/onNetworkDetected");
        // Any state other than 0 counts as busy; the detected socket is then neither stored nor
        // announced.
        if (MySpinService.getConnectionState() != 0) {
            DeepHmiLog.logWarning(logComponent, "AoapProxyBaseActivity/onResume: mySPIN.Service is not idle, network is ignored");
            stopSelf();
        } else {
            // The socket is stored before the broadcast is sent, so receivers of the intent can
            // fetch it.
            ConnectionHolder.getInstance().setSocket(socket);
            Intent intent = new Intent("com.bosch.myspin.action.ON_DEVICE_DETECTED");
            intent.putExtra("com.bosch.myspin.extra.NETWORK_DETECTED", true);
            sendBroadcast(intent);
        }
    }
}
