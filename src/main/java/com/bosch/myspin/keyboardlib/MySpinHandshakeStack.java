/*
 * Runs the handshake phase of a connection until the client's protocol version arrives. The
 * factory returned by getProtocolHandler starts the HandshakeStateMachine and a 5000 timeout
 * watchdog when a connection is set up, and returns one HandshakeReceiver built from that state
 * machine and watchdog. When the state machine reports a version, the watchdog is stopped, the
 * state machine ended and the version passed on to the ProtocolVersionHandler. A closed connection
 * or a watchdog timeout is reported to the event delegate with disconnectedByUser false. Every
 * other stack operation only logs and returns false, null, an empty string or -1 where a value is
 * needed.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * This class performs the handshake with the connected counterpart, which has to be done
 * before any other task can be handled. The received protocol version is reported to a
 * {@link ProtocolVersionHandler}; every other operation is not supported during the handshake.
 */
public class MySpinHandshakeStack implements MySpinStack, TimeoutDetector.TimeoutDelegate, HandshakeStateMachine.VersionListener {

    private static final DeepHmiLog.LogCategory LOG_CATEGORY = DeepHmiLog.LogCategory.MySpinProtocol;
    /**
     * Created once in the constructor with this object as its timeout delegate, so an expiry
     * arrives in onTimeout.
     */
    private final TimeoutDetector watchdog;
    private ProtocolVersionHandler protocolVersionHandler;
    private HandshakeStateMachine endpoint;
    /**
     * The same receiver instance is returned from both factory methods, so direct and buffered
     * setups share one state machine and watchdog.
     */
    private HandshakeReceiver connectionResult;
    /**
     * May be null; guarded by this object's lock in both the setter and notifyDelegate.
     */
    private MySpinEventDelegate eventDelegate;


    /**
     * Listener to observe reception of protocol version packet.
     */
    public interface ProtocolVersionHandler {
        /**
         * Handle the received client protocol version
         * @param clientVersion the client protocol version send by client which has to be validated
         */
        void handleProtocolVersion(ClientProtocolVersion clientVersion);

        /**
         * Handle a version error situation.
         */
        void onVersionError();
    }

    /**
     * Create a new MySpinHandshakeStack with given protocol version handler,
     * which will be notified when the version was received
     * @param protocolVersionHandler - ClientProtocolVersion receiver, must be not null
     */
    public MySpinHandshakeStack(ProtocolVersionHandler protocolVersionHandler) {
        if (protocolVersionHandler == null) {
            throw new IllegalArgumentException("protocolVersionHandler must be not null!");
        }
        this.protocolVersionHandler = protocolVersionHandler;
        // The watchdog and state machine must exist before the receiver, which takes both as
        // constructor arguments.
        this.watchdog = new TimeoutDetector(this, 5000);
        this.endpoint = new HandshakeStateMachine(this);
        this.connectionResult = new HandshakeReceiver(endpoint, watchdog);
    }

    /**
     * Initialised before the constructor body runs, but its callbacks read endpoint and watchdog,
     * which are set by the time any connection calls in.
     */
    private final DataChannelFactory connectionCallbacks = new DataChannelFactory() {
        @Override
        public Receiver createReceiver(Transmitter transmitter, boolean directTransmitterMode) {
            DeepHmiLog.debug(LOG_CATEGORY, "MySpinHandshakeStack/onConnectionEstablished");
            // Starts the state machine before restarting the watchdog; the transmitter and mode
            // arguments are not used.
            endpoint.begin();
            resetWatchdog();
            return connectionResult;
        }

        @Override
        public Receiver createBufferedReceiver(Transmitter transmitter, boolean combineAckAndPing) {
            // Unlike createReceiver, this only restarts the watchdog and does not call begin on
            // the state machine.
            resetWatchdog();
            return connectionResult;
        }

        @Override
        public void onConnectionClosed() {
            DeepHmiLog.debug(LOG_CATEGORY, "MySpinHandshakeStack/onConnectionClosed");
            // Ends the state machine, informs the delegate, then stops the watchdog.
            endpoint.end();
            notifyDelegate(false);
            stopWatchdog();
        }
    };

    /**
     * <p>
     * Register to a {@link MySpinEventDelegate}.
     * </p><p>
     * The delegate is informed about connection state changes while the handshake is running.
     * </p>
     *
     * @param delegate the delegate to be called on connection state changes. <br>(May be {@code null})
     */
    @Override
    public synchronized void setEventDelegate(final MySpinEventDelegate delegate) {
        // Registering the same delegate twice, including null while none is set, only logs a
        // warning and keeps the current state.
        if (this.eventDelegate == delegate) {
            DeepHmiLog.warn(LOG_CATEGORY, "MySpinHandshakeStack/Listening for this EventDelegate already started! [" + delegate + "]");
            return;
        }

        // Passing null removes the current delegate, after which connection changes are no longer
        // reported.
        this.eventDelegate = delegate;

        if (this.eventDelegate != null) {
            DeepHmiLog.debug(LOG_CATEGORY, "MySpinHandshakeStack/registerForEvents [hash=" + delegate.hashCode() + "]");
        }
    }

    /**
     * Informs the connection delegate about connection state changes, e.g. when connection
     * to the server was broken or new received.
     * @param disconnectedByUser true when the user asked for the disconnect
     */
    private synchronized void notifyDelegate(boolean disconnectedByUser) {
        // Synchronized with setEventDelegate, so the delegate cannot be swapped between the null
        // check and the call.
        if (eventDelegate != null) {
            eventDelegate.onConnectionChanged(disconnectedByUser);
        }
    }

    private void stopWatchdog() {
        if (watchdog != null) {
            watchdog.stop();
        }
    }

    private void resetWatchdog() {
        // Called each time a receiver is handed out, so every new connection gets a fresh timeout
        // window.
        watchdog.start(true);
    }

    @Override
    public void onTimeout() {
        // A timeout is reported like a closed connection, with disconnectedByUser false; the state
        // machine is not ended here.
        notifyDelegate(false);
    }

    @Override
    public DataChannelFactory getProtocolHandler() {
        return connectionCallbacks;
    }


    @Override
    public void onVersionReceived(ClientProtocolVersion version) {
        DeepHmiLog.debug(LOG_CATEGORY, "MySpinHandshakeStack/Received protocol version from IVI :" + version);
        // Stops the watchdog first so that no timeout is reported for a handshake that has already
        // completed, then ends the state machine before handing the version on.
        stopWatchdog();
        endpoint.end();
        protocolVersionHandler.handleProtocolVersion(version);
    }


    /*** NO OPERATION METHODS ***/

    @Override
    public boolean isReady() {
        // Returns false so callers treat the stack as not ready while the handshake runs.
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/hasNavigationCapability is not supported during the handshake is performed!");
        return false;
    }


    @Override
    public void sendString(String s) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/sendBluetoothInformation is not supported during the handshake is performed!");
    }

    @Override
    public void sendFlag(boolean connected) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/setAppConnected is not supported during the handshake is performed!");
    }

    @Override
    public void sendState(boolean connected) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/setMySpinConnected is not supported during the handshake is performed!");
    }

    @Override
    public Bundle createLauncherInfo() {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/getMySpinClientDataBundle is called while handshake is running!");
        // Callers receive null instead of a bundle and have to handle that case.
        return null;
    }

    @Override
    public void sendBytes(byte[] message, int length) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/sendFrame  is not supported during the handshake is performed!");
    }

    @Override
    public void sendReset() {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/handlePhoneCallBegins is not supported during the handshake is performed!");
    }

    @Override
    public void shutdown() {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/handlePhoneCallEnds is not supported during the handshake is performed!");
    }

    @Override
    public void sendStringPair(String s0, String s1) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/initiatePhoneCall is not supported during the handshake is performed!");
    }

    @Override
    public void sendLocation(double latitude, double longitude, String name) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/initiateNavigation is not supported during the handshake is performed!");
    }

    @Override
    public void sendRequest(NavigationDestination destination, String base64JPG) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/initiateNavigation is not supported during the handshake is performed!");
    }

    @Override
    public void sendEnabled(boolean enabled) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/setPttAvailability is not supported during the handshake is performed!");
    }

    @Override
    public String getNameForId(int packageId) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/getEventTypeString is not supported during the handshake is performed!");
        // An empty string is returned for every id.
        return "";
    }

    @Override
    public int getIndexForPoint(int x, int y) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/handleKeyEvent is not supported during the handshake is performed!");
        // -1 is returned for every point, meaning no index was found.
        return -1;
    }

    @Override
    public void sendIntValue(int audioFocus) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/sendVoiceControlRequest is called while handshake is running!");
    }

    @Override
    public void sendMode(int audioFocus) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/sendVoiceControlResign is called while handshake is running!");
    }

    @Override
    public void sendVehicleData(ArrayList<VehicleDataContainer> filter) {
        // This group of unsupported operations logs at warning level, while the ones above log as
        // errors.
        DeepHmiLog.warn(LOG_CATEGORY, "MySpinHandshakeStack/sendVehicleDataFilter not supported during handshake");
    }

    @Override
    public void sendIntTriple(int value1, int value2, int value3) {
        DeepHmiLog.warn(LOG_CATEGORY, "MySpinHandshakeStack/sendAudioFocusRequest not supported during handshake");
    }

    @Override
    public void sendPackageList(List<PackageInfo> whitelist, String packageList) {
        DeepHmiLog.warn(LOG_CATEGORY, "MySpinHandshakeStack/sendWhitelist not supported during handshake");
    }

    @Override
    public void sendAppInfo(AppIconInfo appInfo, PackageInfo iconInfo) {
        DeepHmiLog.warn(LOG_CATEGORY, "MySpinHandshakeStack/sendIcon not supported during handshake");
    }

    @Override
    public void sendStringWithCallback(String packageNamedatas, AppStartStatus connectionStatus) {
        DeepHmiLog.warn(LOG_CATEGORY, "MySpinHandshakeStack/sendAppLaunchStatus not supported during handshake");
    }

    @Override
    public void sendVisibility(boolean isIntendedByUser) {
        DeepHmiLog.error(LOG_CATEGORY, "MySpinHandshakeStack/disconnect is not supported during the handshake is performed!");
    }

    @Override
    public void sendCode(int code) {
        // Ignores the code; nothing is sent until the handshake has finished.
        DeepHmiLog.warn(LOG_CATEGORY, "MySpinHandshakeStack/sendLauncherAppState is not supported during handshake");

    }
}
