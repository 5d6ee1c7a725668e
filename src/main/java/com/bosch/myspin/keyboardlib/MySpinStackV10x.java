/*
 * Runs the 1.0.x protocol for one connection. The transport uses the DataChannelFactory to hand
 * over a Transmitter, which is stored in hmiState, and to start or resume the state machine;
 * incoming packets go through the BufferedReceiver into that state machine. The state machine
 * calls back into this class: onPacketReceived for packets it wants sent, onConfigReceived once
 * the session reaches runtime, and onPacketSent for each runtime packet, which is dispatched by
 * header type to handlers that notify eventDelegate or the vehicle data manager. All outgoing
 * packets go through sendPacket and are serialized and written on the transmitter executor, and
 * frames can only be sent after onConfigReceived has built the frame builder.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * mySPIN protocol stack for the 1.0.x protocol versions, sending raw bitmap frames through the connection.
 */
public class MySpinStackV10x extends MySpinStackBase implements MySpinStateMachineBase.StateMachineListener<Packet, ClientData> {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    /**
     * Shared by all instances and never changed after the static block, so the same reply object
     * is sent each time the client reports focus gained.
     */
    private static final PacketPixelFormatAcknowledge focusGainedPacket = new PacketPixelFormatAcknowledge();
    /**
     * Reply sent for each client focus lost packet (type 23); its frame number is fixed to 1 once
     * in the static block.
     */
    private static final PacketFrameCompressionAcknowledge focusLostPacket = new PacketFrameCompressionAcknowledge();
    // ping packet reused for every heartbeat
    private static final PacketPing refreshPacket = new PacketPing();

    static {
        focusGainedPacket.pixelFormat = 1;
        focusLostPacket.frameNumber = 1;
    }

    /**
     * Starts at 1 and is only overwritten with the mode carried by a type 39 packet.
     */
    private int blockMode = 1;

    /**
     * Set in onConfigReceived and cleared in onFinished, so a null value means no runtime session;
     * phone calls and launcher info check it before use.
     */
    private ClientData clientData;
    /**
     * Built in onConfigReceived from the client's width, height and pixel format, so sendBytes
     * depends on that call having happened first.
     */
    private RawFrameBuilder bitmapEncoder;
    /**
     * The same receiver is returned on both the new and the resumed connection path, so incoming
     * bytes always reach this stack's state machine.
     */
    private BufferedReceiver connectionHandler;
    /**
     * Its callback wraps sendPacket, so transition messages it produces follow the same
     * transmitter gate as every other packet.
     */
    private TransitionHandler connectionController;

    //receives packets from transport layer and delegates them to state machine
    private final DataChannelFactory connectionListener = new DataChannelFactory() {

        @Override
        public void onConnectionClosed() {
            // The state machine is ended first so that onFinished stops the transmitter and
            // heartbeat before the handshake side is told about the closed connection and the
            // timeout detector is stopped.
            DeepHmiLog.info(logCategory, "MySpinStackV10x/onConnectionClosed");
            stateMachine.end();
            protocolHandler.onVersionError();
            stopTimeoutDetector();
        }

        @Override
        public Receiver createReceiver(Transmitter transmitter, boolean tcpMode) {
            DeepHmiLog.info(logCategory, "MySpinStackV10x/onConnectionEstablished");
            // The transmitter is stored before begin so that any packet produced during the state
            // change can pass the hmiState check in sendPacket.
            hmiState = transmitter;
            stateMachine.begin();
            // Timeout detection follows the transport mode flag given for this connection.
            setTimeoutEnabled(tcpMode);
            return connectionHandler;
        }

        @Override
        public Receiver createBufferedReceiver(Transmitter transmitter, boolean tcpMode) {
            DeepHmiLog.info(logCategory, "MySpinStackV10x/onConnectionResumed");
            // Must be set before resume, because resume enters state 2 and at once sends the
            // protocol acknowledgement, which sendPacket would drop while hmiState is null.
            hmiState = transmitter;
            stateMachine.resume(protocolVersion);
            setTimeoutEnabled(tcpMode);
            return connectionHandler;
        }
    };
    /**
     * Fixed ten-slot buffers reused for every touch event, so handleKeyTable rejects any event
     * with more than ten points.
     */
    private final int[] keyTimestamps = new int[10];
    private final int[] keyPositionsX = new int[10];
    private final int[] keyPositionsY = new int[10];
    private final int[] keyIds = new int[10];

    /**
     * State machine used for handling mySPIN lifecycle
     */
    private MySpinStateMachineV10x stateMachine;

    /**
     * Creates stack for mySPIN protocol 1.0.x
     *
     * @throws IllegalArgumentException if <code>protocolVersion</code> is null or not supported by this stack.
     */
    public MySpinStackV10x(MySpinHandshakeStack.ProtocolVersionHandler handler, ClientProtocolVersion protocolVersion) {
        super(handler, protocolVersion);

        // Accepts version numbers from 100 up to 109: for example 103 passes, while 110 or a null
        // version throws.
        if (protocolVersion == null || protocolVersion.getVersionNumber() < 100 || protocolVersion.getVersionNumber() >= 110) {
            throw new IllegalArgumentException("This stack supports only 1.0.x protocol version!");
        }

        try {
            stateMachine = new MySpinStateMachineV10x(this);
            // Routes each TransitionMessage built by the TransitionHandler to sendPacket.
            final AppTransitionHandlerBase.ResultCallback<TransitionMessage> callback = new AppTransitionHandlerBase.ResultCallback<TransitionMessage>() {
                @Override
                public void onResult(final TransitionMessage message) {
                    sendPacket(message);
                }
            };
            connectionController = new TransitionHandler(callback);
            connectionHandler = new BufferedReceiver(stateMachine, timeoutDetector);
        } catch (SdkException e) {
            DeepHmiLog.error(logCategory, "MySpinStackV10x/Can't construct MySpinStackV10x", e);
        }

        // Registers this stack so the TransitionHandler can report transition events back to it.
        connectionController.setTransitionListener(MySpinStackV10x.this);
    }

    @Override
    public void sendBytes(final byte data[], int size) {
        if (data != null) {
            // Wraps the raw bytes into a frame packet through the builder created in
            // onConfigReceived.
            final Packet frame = bitmapEncoder.setFrameData(data);
            sendPacket(frame);
        } else {
            DeepHmiLog.error(logCategory, "MySpinStackV10x/Attempted bitmap send went wrong due to a null stream.");
        }
    }

    @Override
    public void sendString(String info) {
        DeepHmiLog.debug(logCategory, "MySpinStackV10x/sendBluetoothInformation(" + info + ")");
        
        // A type 1 custom message carries the given text to the client.
        final PacketServerCustomMessage customMessage = new PacketServerCustomMessage();
        customMessage.type = 1;
        customMessage.data.setText(info);
        sendPacket(customMessage);
    }

    @Override
    public void sendStringPair(String phoneNumber, String contactName) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/initiatePhoneCall(" + phoneNumber + ", " + contactName + ")");

        // Does nothing without client data, and only logs a warning when the client lacks the
        // phone call capability.
        if (clientData != null) {
            if (clientData.hasPhoneCallCapability()) {
                PacketInitiatePhoneCall phoneCall = new PacketInitiatePhoneCall();
                phoneCall.primary = new EncodedString(phoneNumber);
                phoneCall.secondary = new EncodedString(contactName);
                sendPacket(phoneCall);
            } else {
                DeepHmiLog.warning(logCategory, "MySpinStackV10x/Connected mySPIN client has no _InitiatePhoneCall_ capability!");
            }
        }
    }

    @Override
    public void sendFlag(boolean pttAvailability) {
        // The flag is handed to the TransitionHandler, which decides whether a transition message
        // results.
        connectionController.setAppConnected(pttAvailability);
    }

    @Override
    public void sendIntValue(final int value) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/sendVoiceControlRequest(" + value + ")");
        // Start and stop requests use the same packet class and differ only in the type value
        // passed in.
        final PacketServerVoiceSessionRequestV10x startPacket = new PacketServerVoiceSessionRequestV10x();
        startPacket.type = value;
        sendPacket(startPacket);
    }

    @Override
    public void sendMode(final int mode) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/sendVoiceControlResign(" + mode + ")");
        final PacketServerVoiceSessionRequestV10x stopPacket = new PacketServerVoiceSessionRequestV10x();
        stopPacket.type = mode;
        sendPacket(stopPacket);
    }
    
    /**
     * Packets are silently dropped while no transmitter is connected or when null is passed;
     * nothing is queued for later.
     */
    public void sendPacket(final Packet packet) {
        if (hmiState != null && packet != null) {
            transmitPacket(packet);
        }
    }

    /**
     * The state machine hands outgoing packets over here.
     */
    @Override
    public void onPacketReceived(final Packet packet) {
        sendPacket(packet);
    }

    /**
     * Serialization and the write run on the transmitter executor, so callers return before the
     * bytes are written; if the executor is null the packet is not sent.
     */
    private void transmitPacket(final Packet packet) {
        if (transmitter != null) {
            transmitter.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // hmiState is checked again because the connection may close between
                        // scheduling and running this task.
                        if (hmiState != null && packet != null) {
                            final byte[] out = Packet.serialize(packet);
                            final int len = packet.getSize();
                            // Writes getSize bytes starting at offset 0 of the serialized buffer.
                            hmiState.transmit(out, 0, len);
                        }
                    } catch (IOException e) {
                        DeepHmiLog.warning(logCategory, "MySpinStackV10x/failed to transmit a packet ", e);
                        // A failed write marks the delegate as disconnected rather than retrying.
                        setDelegateConnected(false);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigReceived(final ClientData clientData) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/onRuntimeBegin - ClientData [" + clientData + "]");
        // Runs as the state machine enters runtime: sets a 2000 timeout, starts the heartbeat with
        // message 1, stores the client data, builds the frame builder, notifies the delegate and
        // finally sends the UTC time.
        acceptClientData(clientData);
        setTimeoutValue(2000);
        heartbeatHandler.sendMessage(1);
        this.clientData = clientData;
        bitmapEncoder = new RawFrameBuilder(this.clientData.getWidth(), this.clientData.getHeight(), this.clientData.getPixelFormat());

        if (eventDelegate != null) {
            eventDelegate.onRuntimeStarted();
        } else {
            DeepHmiLog.warning(logCategory, "MySpinStackV10x/onRuntimeBegin: No eventDelegate registered!");
        }
        sendUtcTime();
    }

    private static void acceptClientData(ClientData clientData) {
    }

    @Override
    public void onPacketSent(Packet packet) {
        // Any exception thrown by a handler, including a ClassCastException from a packet whose
        // header type does not match its class, is logged so that one bad packet does not stop
        // processing of later ones.
        try {
            // Runtime packets are routed by header type; for example type 33 goes to the touch
            // table handler and type 129 to the ping acknowledgement check.
            switch (packet.getHeader().type) {
                case 25:
                    handleTouchState((PacketFramebufferUpdateRequest) packet);
                    break;
                case 39:
                    handleBlockModeMessage((PacketSetBlockModeV10x) packet);
                    break;
                case 33:
                    handleKeyTable((PacketTouchEventV10x) packet);
                    break;
                case 23:
                    handleFocusLost((PacketClientFocusLost) packet);
                    break;
                case 21:
                    handleFocusGained((PacketClientFocusGained) packet);
                    break;
                case 37:
                    handlePositionInformationMessage((PacketPositionInformation) packet);
                    break;
                case 31:
                    handleSoftKeyEvent((PacketSoftkeyEventV10x) packet);
                    break;
                case 35:
                    handleClientStateMessage((PacketClientState) packet);
                    break;
                case 129:
                    handlePingAck((PacketPingAcknowledge) packet);
                    break;
                case 43:
                    handleClientCustomMessage((PacketClientCustomMessage) packet);
                    break;
                case 51:
                    handlePhoneCallStatusMessage((PacketPhoneCallStatusResponse) packet);
                    break;
                case 61:
                    handleVoiceSupportInfo((PacketClientVoiceSupportInfo) packet);
                    break;
                case 63:
                    handleVoiceSessionStatus((PacketClientVoiceSessionStatus) packet);
                    break;
                default:
                    DeepHmiLog.warning(logCategory, "MySpinStackV10x/Unhandled packet with type [" + packet.getHeader().type + "] received");
            }
        } catch (Exception e) {
            DeepHmiLog.warning(logCategory, "MySpinStackV10x/Exception occured on packet handling! [" + packet.getHeader().type + "] received: ", e);
        }
    }

    /**
     * Handle a packet, which came in INIT state after handshake. Ignored for 1.0.x protocol.
     */
    @Override
    public void onPacketRejected(Packet packet) {
        // Packets arriving in the wrong handshake phase are only logged and dropped.
        DeepHmiLog.warning(logCategory, "MySpinStackV10x/onInitPacketReceived" + " protocol 1.0.x does not expects any additional packets during INIT phase, will ignore the packet");
    }

    @Override
    public void onFinished() {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/onRuntimeEnd");
        // Stops the transmitter and heartbeat, forgets the client data so client-dependent calls
        // become no-ops, and reports the delegate as disconnected.
        stopTransmitterAndHeartbeat();
        clientData = null;
        setDelegateConnected(false);
    }

    @Override
    public void onStateChanged(int error) {
        // The state machine reports 1 for an unsupported protocol version and 2 for begin while
        // already running; both are only logged here.
        DeepHmiLog.error(logCategory, "MySpinStackV10x/StateMachine reports an error [" + error + "]");
    }

    private void handleKeyTable(PacketTouchEventV10x packet) {
        if (eventDelegate != null) {
            // Count must fit both the local buffers and the received touches: for example 3 with 5
            // touches passes, while 11 or a negative value is rejected with a warning.
            final int count = packet.keyTable.header.getValue();
            if (count < 0 || count > keyIds.length || count > packet.keyTable.touches.length) {
                DeepHmiLog.warning(logCategory, "MySpinStackV10x/handleKeyTable: invalid key count [" + count + "] received");
                return;
            }
            for (int k = 0; k < count; ++k) {
                TouchPoint keyPoint = packet.keyTable.touches[k];
                keyTimestamps[k] = keyPoint.timestamp.getValue();
                keyPositionsX[k] = keyPoint.positionX.getValue();
                keyPositionsY[k] = keyPoint.positionY.getValue();
                // store the key type zero-based
                keyIds[k] = keyPoint.type - 1;
            }

            // The delegate gets the whole arrays, but only the first count entries belong to this
            // event; later slots still hold values from earlier events.
            eventDelegate.onTouchEvent(keyIds, keyPositionsX, keyPositionsY, keyTimestamps, count);
        }
    }

    private void handleSoftKeyEvent(PacketSoftkeyEventV10x packet) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handleSoftKeyEvent");
        if (eventDelegate != null) {
            eventDelegate.onSoftKeyEvent(packet.keyId, packet.action);
        }
    }

    private void handleTouchState(PacketFramebufferUpdateRequest packet) {
        if (eventDelegate != null) {
            // The first frame request after a transition reports false whatever its incremental
            // flag says, and clears the flag so later requests use it.
            if (appTransitionDone) {
                appTransitionDone = false;
                eventDelegate.onFrameRequestChanged(false);
            } else {
                // Any positive incremental value means true; 0 means false.
                boolean touchState = packet.incremental > 0;
                eventDelegate.onFrameRequestChanged(touchState);
            }
        }
    }

    private void handleFocusGained(PacketClientFocusGained packet) {
        sendPacket(focusGainedPacket);
    }

    private void handleFocusLost(PacketClientFocusLost packet) {
        sendPacket(focusLostPacket);
    }

    private void handlePingAck(PacketPingAcknowledge packet) {
        final int ackPayload = packet.ackPayload.getValue();
        // Expects the acknowledgement to echo heartbeatCounter minus one; a mismatch is only
        // logged, for example counter 6 and ack 3 give a time difference of 2.
        final int sentValue = heartbeatCounter.get() - 1;
        if (ackPayload != sentValue) {
            DeepHmiLog.warning(logCategory, "MySpinStackV10x/Received ping ack does not conform with sent one! Timediff [" + (sentValue - ackPayload) + "]");
        }
    }

    /**
     * Handle a dedicated custom message with some text information transmitted.
     */
    private void handleClientCustomMessage(PacketClientCustomMessage packet) {
        final String message = packet.message.getText();
        // Value 1 passes the text to the delegate and returns without sending extras; values 2 to
        // 7 store the text in appExtras, and those and any unknown value then reach sendExtras.
        switch (packet.value) {
            case 1:
                eventDelegate.onEndpointMacAddressReceived(message);
                DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientCustomMessage, BTMACAddress: " + message);
                return;
            case 2:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_MAINMICRO_VERSION", message);
                DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientCustomMessage, MainMicroVersion: " + message);
                break;
            case 3:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_SUBMICRO_VERSION", message);
                DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientCustomMessage, SubMicroVersion: " + message);
                break;
            case 4:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_CANSIGNAL_VERSION", message);
                DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientCustomMessage, CanSignalVersion: " + message);
                break;
            case 5:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_INFOTAINMENT_NAME", message);
                DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientCustomMessage, InfotainmentName: " + message);
                break;
            case 6:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_E", message);
                DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientCustomMessage, IVIFirmwareVersionE: " + message);
                break;
            case 7:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_F", message);
                DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientCustomMessage, IVIFirmwareVersionF: " + message);
                break;
            default:
                DeepHmiLog.warning(logCategory, "MySpinStackV10x/handleClientCustomMessage, Unknown custom message: " + message);
                break;
        }
        sendExtras();
    }

    private void handlePositionInformationMessage(PacketPositionInformation packet) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handlePositionInformationMessage");
        // NMEA text is forwarded only when the delegate provides a vehicle data manager.
        final VehicleDataManager manager = eventDelegate.getVehicleDataManager();
        if (manager != null) {
            manager.onNmeaData(packet.position.getText());
        }
    }

    private void handleClientStateMessage(PacketClientState packet) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handleClientStateMessage");
        final VehicleDataManager manager = eventDelegate.getVehicleDataManager();
        // State 1 passes true to onMovingChanged when its data is 0; state 2 reports night mode
        // when its data is above 0, so data 3 means on.
        switch (packet.state) {
            case 1:
                boolean vehicleStateOff = packet.stateData.getValue() == 0;
                if (manager != null) {
                    manager.onMovingChanged(vehicleStateOff);
                }
                break;
            case 2:
                boolean lightStateOn = packet.stateData.getValue() > 0;
                if (manager != null) {
                    manager.onNightModeChanged(lightStateOn);
                }
                break;
            default:
                DeepHmiLog.warning(logCategory, "MySpinStackV10x/can't handle a client state packet: " + packet);
        }
    }

    private void handlePhoneCallStatusMessage(PacketPhoneCallStatusResponse packet) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handlePhoneCallStatusMessage");
        eventDelegate.onPhoneCallStatus(packet.status);
    }

    private void handleBlockModeMessage(PacketSetBlockModeV10x packet) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handleBlockModeMessage");
        // Only stores the mode; no packet is sent in reply.
        blockMode = packet.mode;
    }

    private void handleVoiceSessionStatus (PacketClientVoiceSessionStatus packet){
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handleVoiceSessionStatus VoiceControl status: " + packet.sessionId +
                " Constraints: " + packet.sessionState);
        eventDelegate.onVoiceSessionStatus(packet.sessionId, packet.sessionState);
    }

    private void handleVoiceSupportInfo(PacketClientVoiceSupportInfo packet) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handleVoiceSupportInfo info: " + packet.supportFlags
                + " Constraints: " + packet.supportLevel);
        eventDelegate.onVoiceSupportInfo(packet.supportFlags, packet.supportLevel);
    }

    @Override
    public DataChannelFactory getProtocolHandler() {
        return connectionListener;
    }

    @Override
    public Bundle createLauncherInfo() {
        // The base bundle is extended with client details only during a session, otherwise it is
        // returned as the base built it.
        Bundle launcherBundle = super.createLauncherInfo();
        if (clientData != null) {
            launcherBundle.putString("com.bosch.myspin.clientdata.KEY_NAME", clientData.getName());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_MAJOR", clientData.getProtocolMajor());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_MINOR", clientData.getProtocolMinor());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_REVISION", clientData.getProtocolRevision());
            //screen capabilities
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", clientData.getWidth());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", clientData.getHeight());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", clientData.getPhysicalWidth());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", clientData.getPhysicalHeight());
            //optional encoding
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE", clientData.getCompressionType());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_PIXELENDIANESS", clientData.getPixelEndianness());
            launcherBundle.putInt("com.bosch.myspin.clientdata.KEY_PIXELFORMAT", clientData.getPixelFormat());
            //optional features
            launcherBundle.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY", clientData.hasPhoneCallCapability());
            launcherBundle.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_ROUTEGUIDANCE_CAPABILITY", clientData.hasRouteGuidanceCapability());
            // The position information key is filled from isSupported.
            launcherBundle.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_POSITIONINFORMATION_CAPABILITY", clientData.isSupported());
        }
        return launcherBundle;
    }

    @Override
    public String getNameForId(int type) {
        String name;
        // Maps 1 to pressed and 2 to released; any other value gives a generic label.
        switch (type) {
            case 1:
                name = "pressed";
                break;
            case 2:
                name = "released";
                break;
            default:
                name = "unknown event type";
        }
        return name;
    }

    @Override
    public int getIndexForPoint(int type, int id) {
        int res = 0;
        // Returns the soft key id only for type 2: for example type 2 with id 3 gives 3, type 1
        // with id 3 gives 0, and id 4 gives 0 with a warning.
        switch (id) {
            case 1:
                if (type == 2) {
                    res = 1;
                }
                break;
            case 2:
                if (type == 2) {
                    res = 2;
                }
                break;
            case 3:
                if (type == 2) {
                    res = 3;
                }
                break;
            default:
                DeepHmiLog.warning(logCategory, "MySpinStackV10x/Not provided SoftKey [ " + id + " ] received!");
                res = 0;

        }
        return res;
    }

    @Override
    public void sendHeartbeat(int counter) {
        // Only updates the payload of the shared ping packet; it is sent later by onHeartbeatTick,
        // which always carries the most recent counter.
        refreshPacket.pingPayload.setValue(counter);
    }

    @Override
    public void onHeartbeatTick() {
        // Goes to transmitPacket directly, so only the check inside the scheduled task guards
        // against a missing connection.
        transmitPacket(refreshPacket);
    }

    @Override
    public boolean isReady() {
        // This stack always reports not ready.
        return false;
    }

    @Override
    public void sendLocation(double latitude, double longitude, String location) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/initiateNavigation is not supported by this mySPIN protocol version!");
    }

    @Override
    public void sendRequest(NavigationDestination destination, String guidance) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/initiateNavigation is not supported by this mySPIN protocol version!");
    }

    @Override
    public void sendReset() {
        // Sends a type 1 transition message with value 1; shutdown sends the same message with
        // value 0.
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handlePhoneCallBegins");
        TransitionMessage message = new TransitionMessage();
        message.type = 1;
        message.value.setValue(1);
        sendPacket(message);
    }

    @Override
    public void shutdown() {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/handlePhoneCallEnds");
        TransitionMessage message = new TransitionMessage();
        message.type = 1;
        message.value.setValue(0);
        sendPacket(message);
    }

    /**
     * Setting the PTT availability is not supported for 1.0.x protocol versions!
     */
    @Override
    public void sendEnabled(boolean enabled) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/setPttAvailability not supported by 1.0.x protocol");
    }

    @Override
    public void sendState(boolean initializing) {
        // The flag is passed to the TransitionHandler as the connection state.
        connectionController.setMySpinConnected(initializing);
    }

    /**
     * Notifies the mobile side with the current UTC time.
     */
    public void sendUtcTime() {
        // Sends the current time in seconds as custom data with id 4, wrapped in a PacketShort.
        long time = currentTimeSeconds();
        DeepHmiLog.info(logCategory, "MySpinStackV10x/sendUtcTime(" + time + ")");
        PacketServerCustomDataInt utcTime = new PacketServerCustomDataInt();
        utcTime.customId = 4;
        utcTime.customData = new PacketShort(time);
        sendPacket(utcTime);
    }

    /**
     * Not supported!
     */
    @Override
    public void sendVehicleData(ArrayList<VehicleDataContainer> reportedData) {
        DeepHmiLog.warning(logCategory, "MySpinStackV10x/sendVehicleDataFilter not supported by 1.0.x protocol");
    }

    /**
     * Not supported!
     */
    @Override
    public void sendIntTriple(int focusTypeBS, int eventType, int streamType) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/sendAudioFocusRequest not supported by 1.0.x protocol");
    }

    /**
     * Not supported!
     *
     */
    @Override
    public void sendPackageList(List<PackageInfo> infos, String launcherPackageName) {
        DeepHmiLog.warning(logCategory, "MySpinStackV10x/sendWhitelist not supported by 1.0.x protocol");
    }

    /**
     * Not supported!
     *
     */
    @Override
    public void sendAppInfo(AppIconInfo JPEGData, PackageInfo packageInfo) {
        DeepHmiLog.warning(logCategory, "MySpinStackV10x/sendIcon not supported by 1.0.x protocol");
    }

    /**
     * Not supported!
     *
     */
    @Override
    public void sendStringWithCallback(String packageName, AppStartStatus track) {
        DeepHmiLog.warning(logCategory, "MySpinStackV10x/sendAppLaunchStatus not supported by 1.0.x protocol");
    }

    /**
     * Not supported!
     *
     */
    @Override
    public void sendCode(int launcherAppState) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/sendLauncherAppState is not supported by 1.0.x protocol");
    }

    /**
     * Disconnects the session.
     */
    @Override
    public void sendVisibility(boolean isIntendedByUser) {
        DeepHmiLog.info(logCategory, "MySpinStackV10x/disconnect, isIntendedByUser=" + isIntendedByUser);
        // Resets the transition handler first, then reports the delegate connection state using
        // the given flag.
        connectionController.reset();
        setDelegateConnected(isIntendedByUser);
    }

}
