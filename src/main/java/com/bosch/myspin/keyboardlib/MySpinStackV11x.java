/*
 * Implements the server side of the 1.1.x protocol on top of MySpinStackBase. Outgoing requests
 * are built as PacketV11x objects and passed to onPacketReceived, which queues them on the
 * transmitter; there they are serialized and written to the Transmitter held in hmiState. Incoming
 * bytes go through BufferedReceiverV11x into MySpinStateMachineV11x, which has this stack as its
 * listener. onConfigReceived starts the runtime, onPacketSent dispatches each later packet by
 * header type to a handler, and onFinished tears the runtime down. The DataChannelFactory ties
 * this to the connection lifecycle: creating a receiver stores the Transmitter and begins or
 * resumes the state machine, and closing the connection ends it. clientData is set in
 * onConfigReceived and cleared in onFinished, so navigation, phone call, launcher info and isReady
 * only act inside that window.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.keyboardlib.DeepHmiLog.LogCategory;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MySpinStackV11x extends MySpinStackBase
        implements CompressingStack, MySpinStateMachineBase.StateMachineListener<PacketV11x, ClientDataV11x> {

    private static final LogCategory LOG_CATEGORY = LogCategory.MySpinProtocol;
    /**
     * One acknowledgement object shared by every instance and reused for every pixel format
     * request; the static block fixes its format to 1.
     */
    private static final PacketPixelFormatAcknowledgeV11x PIXEL_FORMAT_ACK = new PacketPixelFormatAcknowledgeV11x();
    private static final PacketFrameSizeAcknowledge FRAME_SIZE_ACK = new PacketFrameSizeAcknowledge();
    /**
     * One shared ping packet: sendHeartbeat writes the sequence number into it and onHeartbeatTick
     * transmits it, so each tick sends whatever sequence was set last.
     */
    private static final PacketPingV11x PING = new PacketPingV11x();

    /**
     * Created in the constructor with this stack as listener, and fed by packetReceiver.
     */
    private MySpinStateMachineV11x stateMachine;
    private BufferedReceiverV11x packetReceiver;
    /**
     * Set in onConfigReceived and nulled in onFinished; a null value makes initiateNavigation and
     * initiatePhoneCall do nothing, makes isReady false and leaves createLauncherInfo with only
     * the base entries.
     */
    private ClientDataV11x clientData;
    /**
     * Any PacketServerState it produces is sent to the client through the callback built in the
     * constructor.
     */
    private AppTransitionHandler appTransitionHandler;

    /**
     * Built from the client data in onConfigReceived; sendBytes needs it, so frames can only be
     * sent once configuration has arrived.
     */
    private BitmapFrameEncoder frameEncoder;

    /**
     * Holds the last block mode the client set through handleBlockMode; starts at 1.
     */
    private int blockMode = 1;

    static {
        // Fixed payloads of the shared acknowledgement packets, set once for the class before any
        // instance exists.
        PIXEL_FORMAT_ACK.format = 1;
        FRAME_SIZE_ACK.frameSize = 1;
    }

    /**
     * Factory
     */
    private final DataChannelFactory dataChannelFactory = new DataChannelFactory() {

        @Override
        public void onConnectionClosed() {
            DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/onConnectionClosed");
            // Ends the state machine first, then reports through protocolHandler, then stops
            // timeout detection, so no further packets are processed once the channel is gone.
            stateMachine.end();
            protocolHandler.onVersionError();
            stopTimeoutDetector();
        }

        @Override
        public Receiver createReceiver(final Transmitter transmitter, boolean timeoutEnabled) {
            DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/onConnectionEstablished");
            // Stores the connection's Transmitter; onPacketReceived drops every outgoing packet
            // while this is still null.
            hmiState = transmitter;
            // A new connection starts the state machine from its initial phase.
            stateMachine.begin();
            setTimeoutEnabled(timeoutEnabled);
            // The same receiver built in the constructor serves every connection and every
            // resumption.
            return packetReceiver;
        }

        @Override
        public Receiver createBufferedReceiver(Transmitter transmitter, boolean timeoutEnabled) {
            DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/onConnectionResumed");
            hmiState = transmitter;
            // A resumed connection continues the state machine with the already negotiated
            // protocolVersion instead of calling begin, so the init phase is not repeated.
            stateMachine.resume(protocolVersion);
            setTimeoutEnabled(timeoutEnabled);
            return packetReceiver;
        }
    };

    @Override
    public DataChannelFactory getProtocolHandler() {
        return dataChannelFactory;
    }

    /**
     * Creates a new {@link MySpinStackBase} instance for a given protocol version.
     * @param protocolVersionReceivedHandler A handler for notifying on received protocol versions
     * @param clientProtocolVersion The protocol version of the connected mySPIN client
     */
    public MySpinStackV11x(final MySpinHandshakeStack.ProtocolVersionHandler protocolVersionReceivedHandler,
                           final ClientProtocolVersion clientProtocolVersion) {
        super(protocolVersionReceivedHandler, clientProtocolVersion);
        // Accepts version numbers from 110 up to 119; for example 115 passes, while 109, 120 and a
        // null version throw before any field is set.
        if (clientProtocolVersion == null
                || clientProtocolVersion.getVersionNumber() < 110
                || clientProtocolVersion.getVersionNumber() >= 120) {
            throw new IllegalArgumentException("This stack supports only 1.1.x protocol version!");
        }

        try {
            // The state machine reports configuration, packets and the end of the session back to
            // this stack's listener methods.
            stateMachine = new MySpinStateMachineV11x(this);
            // Results of the app transition logic are routed into onPacketReceived, so they are
            // transmitted like any other outgoing packet.
            final AppTransitionHandlerBase.ResultCallback<PacketServerState> callback = new AppTransitionHandlerBase.ResultCallback<PacketServerState>() {
                @Override
                public void onResult(PacketServerState result) {
                    onPacketReceived(result);
                }
            };
            appTransitionHandler = new AppTransitionHandler(callback);
            // The receiver passes parsed data to the state machine and also drives the timeout
            // detector inherited from the base class.
            packetReceiver = new BufferedReceiverV11x(stateMachine, timeoutDetector);
        } catch (SdkException e) {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/Can't construct MySpinStackV11x", e);
            throw new IllegalStateException("Can't construct MySpinStackV11x", e);
        }
        // Placed after the try block so the listener is only registered once construction has
        // succeeded.
        appTransitionHandler.setTransitionListener(this);
    }

    @Override
    public void sendBytes(final byte[] bytes, final int size) {
        if (bytes != null) {
            // The encoder wraps the raw frame bytes, of which size are used, into a packet, and
            // the packet then goes out through the normal transmit path.
            final PacketV11x framePacket = frameEncoder.setFrame(bytes, size);
            onPacketReceived(framePacket);
        } else {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/Attempted bitmap send went wrong due to a null stream.");
        }
    }

    @Override
    public void sendState(final boolean ready) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/setMySpinConnected, " + ready);
        // The connection flag goes to the app transition handler, which may answer by emitting a
        // PacketServerState through the constructor callback.
        appTransitionHandler.setMySpinConnected(ready);
    }

    @Override
    public void sendVisibility(final boolean isIntendedByUser) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/disconnect, isIntendedByUser=" + isIntendedByUser);
        // The transition state is reset before the delegate's connection flag is updated, so a
        // later reconnect starts from a clean transition.
        appTransitionHandler.reset();
        setDelegateConnected(isIntendedByUser);
    }

    @Override
    public void sendString(final String info) {
        sendBluetoothInformation(info);
    }

    /**
     * Sends the string as server custom data with flags 1 and id 1, encoded as an EncodedStringV11x
     * through a little-endian stream.
     */
    private void sendBluetoothInformation(String bluetoothMACAddress) {
        // The payload is the EncodedStringV11x form of the text, written little-endian, and goes
        // out as custom data with flags 1 and id 1.
        DeepHmiLog.logInfo(LOG_CATEGORY, "MySpinStackV11x/sendBluetoothInformation(" + bluetoothMACAddress +")");
        PacketServerCustomData serverCustomData = new PacketServerCustomData();
        serverCustomData.flags = 1;
        serverCustomData.id.value = 1;
        EncodedStringV11x bluetoothAddress = new EncodedStringV11x(bluetoothMACAddress);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        LittleEndianOutputStream outputStream =
                new LittleEndianOutputStream(byteOutputStream);
        // This placeholder is sized to the encoded string; it is replaced by the stream bytes on
        // success, so on IOException the packet still carries a buffer of that size.
        serverCustomData.data = new byte[bluetoothAddress.size()];
        try {
            bluetoothAddress.write(outputStream);
            serverCustomData.data = byteOutputStream.toByteArray();
            byteOutputStream.close();
            outputStream.close();
        } catch (IOException e) {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/error while creating bluetooth information packet", e);
        }
        // The length field is taken from whichever data array ended up in the packet, so header
        // and payload always agree.
        serverCustomData.length.setValue(serverCustomData.data.length);
        onPacketReceived(serverCustomData);
    }

    @Override
    public void sendAppInfo(final AppIconInfo iconInfo, final PackageInfo info) {
        // The 1.1.x protocol has no counterpart here, so the call is only logged and nothing is
        // sent.
        DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/sendIcon not supported by 1.1.x protocol");
    }

    @Override
    public void sendPackageList(final List<PackageInfo> packages, final String mode) {
        DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/sendWhitelist not supported by 1.1.x protocol");
    }

    @Override
    public void sendEnabled(final boolean enabled) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/setPttAvailability not supported by 1.1.x protocol");
    }

    @Override
    public void sendStringPair(final String text, final String name) {
        // text becomes the phone number and name becomes the contact name of the call request.
        initiatePhoneCall(text, name);
    }

    @Override
    public void sendIntTriple(final int duration, final int sampleFormat, final int channelCount) {
        // The duration argument is passed on as the request id, which sendAudioFocusRequest writes
        // into the packet's duration field.
        sendAudioFocusRequest(duration, sampleFormat, channelCount);
    }

    @Override
    public void sendIntValue(final int requestType) {
        sendVoiceControlRequest(requestType);
    }

    @Override
    public void sendFlag(final boolean flag) {
        // Forwards the flag to the app transition handler.
        appTransitionHandler.setAppConnected(flag);
    }

    @Override
    public void sendMode(final int uid) {
        // The uid is used as the voice session channel of the resign packet.
        sendVoiceControlResign(uid);
    }

    @Override
    public void sendCode(int mode) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/sendLauncherAppState is not supported by 1.1.x protocol");
    }

    @Override
    public void sendStringWithCallback(String packageName, AppStartStatus startStatus) {
        DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/sendAppLaunchStatus not supported by 1.1.x protocol");
    }

    @Override
    public void onPacketReceived(final PacketV11x packet2) {
        if (hmiState != null && packet2 != null) {
            transmitPacket(packet2);
        }
    }

    private void transmitPacket(final PacketV11x packet2) {
        if (transmitter != null) {
            // Transmission runs through transmitter.execute; if transmitter is null the packet is
            // dropped silently.
            transmitter.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // hmiState is checked again when the task runs, because the connection may
                        // have closed between queuing and running.
                        if ((hmiState != null) && (packet2 != null)) {
                            final byte[] buffer = PacketV11x.serialize(packet2);
                            final byte[] packetBuffer = buffer;
                            // Exactly getSize() bytes from offset 0 of the serialized buffer are
                            // written.
                            int packetSize = packet2.getSize();
                            hmiState.transmit(packetBuffer, 0, packetSize);
                        }
                    } catch (IOException e) {
                        DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/failed to transmit a packet ", e);
                        // A failed write marks the delegate disconnected; the packet is not
                        // retried.
                        setDelegateConnected(false);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigReceived(ClientDataV11x clientData) {
        // Called once the client configuration has been received, before any runtime packet is
        // handled.
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/onRuntimeBegin - ClientData [" + clientData + "]");
        checkClientData(clientData);
        // The timeout is switched to 2000 before the heartbeat is started on the next line.
        setTimeoutValue(2000);
        heartbeatHandler.sendMessage(1);

        // clientData and frameEncoder are set before the delegate hears that the runtime started,
        // so calls it makes back into this stack, such as isReady or createLauncherInfo, already
        // see the configuration.
        this.clientData = clientData;
        frameEncoder = new BitmapFrameEncoder(clientData);

        if (eventDelegate != null) {
            eventDelegate.onRuntimeStarted();
        } else {
            DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/onRuntimeBegin: No eventDelegate registered!");
        }

        // UTC time and then local time are sent right after the runtime starts.
        sendUtcTime();
        sendLocalTime();
    }

    private static void checkClientData(ClientDataV11x clientData) {
    }

    @Override
    public void onPacketSent(final PacketV11x packet2) {
        // Handles each runtime packet coming from the state machine by header type; each case
        // casts to the packet class that belongs to that type.
        try {
            final PacketHeaderV11x header = packet2.getHeader();
            switch (header.type) {
                case 33:
                    handleTouchEvent((PacketTouchEvent) packet2);
                    break;

                case 31:
                    handleSoftKeyEvent((PacketSoftkeyEvent) packet2);
                    break;

                case 25:
                    handleFramebufferUpdateRequest((PacketFramebufferUpdateRequestV11x) packet2);
                    break;

                case 21:
                    handleSetPixelFormat((PacketSetPixelFormat) packet2);
                    break;

                case 23:
                    handleOverrideCompression((PacketOverrideCompression) packet2);
                    break;

                case 129:
                    handlePingAcknowledge((PacketPingAcknowledgeV11x) packet2);
                    break;

                case 67:
                    handleClientCustomData((PacketClientCustomData) packet2);
                    break;

                case 37:
                    handlePositionInformation((PacketPositionInformationV11x) packet2);
                    break;

                case 35:
                    handleClientState((PacketClientStateV11x) packet2);
                    break;

                case 51:
                    handlePhoneCallStatus((PacketPhoneCallStatusResponseV11x)packet2);
                    break;

                case 39:
                    handleBlockMode((PacketSetBlockMode)packet2);
                    break;

                case 63:
                    handleVoiceSessionStatus((PacketClientVoiceSessionStatusV11x) packet2);
                    break;

                case 61:
                    handleVoiceSupportInfo((PacketClientVoiceSupportInfoV11x) packet2);
                    break;

                case 55:
                    handleVehicleData((PacketVehicleData) packet2);
                    break;

                case 59:
                    handleClientAudio((PacketClientAudio) packet2);
                    break;

                case 65:
                    handleAudioTypeRequest((PacketAudioTypeResponse) packet2);
                    break;

                default:
                    DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/Unhandled packet with type [" + header.type + "] received");
                    break;

            }
        } catch (Exception e) {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/Exception occurred on packet handling! [" + packet2.getHeader().type + "] received: ", e);
        }
    }

    @Override
    public void onPacketRejected(final PacketV11x packet2) {
        // Packets the state machine will not accept during the init phase are logged and dropped.
        DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/onInitPacketReceived " +
                "protocol 1.1.x does not expects any additional packets during INIT phase, will ignore the packet");
    }

    @Override
    public void onFinished() {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/onRuntimeEnd");
        // Stops the transmitter and heartbeat first, then clears clientData so capability-gated
        // senders become no-ops, then reports the delegate as disconnected.
        stopTransmitterAndHeartbeat();
        clientData = null;
        setDelegateConnected(false);
    }

    @Override
    public void onStateChanged(final int error) {
        // The error code is only logged; no recovery is triggered here.
        DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/StateMachine reports an error [" + error + "]");
    }


    // EVENT HANDLERS START

    private final int[] touchTimestamps = new int[10];
    /**
     * Four ten-slot buffers reused on every touch event and passed whole to the delegate; only the
     * first count entries are written per call, and the slots after them keep values from earlier
     * events.
     */
    private final int[] touchPositionX = new int[10];
    private final int[] touchPositionY = new int[10];
    private final int[] touchIds = new int[10];

    private void handleTouchEvent(final PacketTouchEvent touchEvent2) {
        if (eventDelegate != null) {
            final Touch[] touches = touchEvent2.touch.touches;
            int touchEventCount = touchEvent2.touch.count.getValue();
            // A negative count from the packet is treated as zero, so the delegate gets an empty
            // event instead of an index error.
            if (touchEventCount < 0) {
                touchEventCount = 0;
            }
            // The count is capped by both buffer length and packet array length; for example a
            // count of 12 with 5 touches in the packet gives 5.
            touchEventCount = Math.min(touchEventCount, Math.min(touchIds.length, touches.length));
            for (int i = 0; i < touchEventCount; i++) {
                final Touch touch = touches[i];
                touchTimestamps[i] = touch.timestamp.getValue();
                touchPositionX[i] = touch.positionX.getValue();
                touchPositionY[i] = touch.positionY.getValue();
                // The delegate receives phase minus one in the id slot; for example phase 1
                // becomes 0.
                touchIds[i] = touch.phase - 1;
            }
            eventDelegate.onTouchEvent(touchIds, touchPositionX, touchPositionY, touchTimestamps, touchEventCount);
        }
    }


    private void handleSoftKeyEvent(final PacketSoftkeyEvent softKeyEvent2) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleSoftKeyEvent");
        if (eventDelegate != null) {
            eventDelegate.onSoftKeyEvent(softKeyEvent2.keyCode, softKeyEvent2.keyAction);
        }
    }

    private void handleFramebufferUpdateRequest(final PacketFramebufferUpdateRequestV11x framebufferUpdateRequest2) {
        if (eventDelegate != null) {
            // The first frame request after an app transition is always reported as
            // non-incremental, and the flag is cleared so later requests use the packet's own
            // incremental value.
            if (appTransitionDone) {
                appTransitionDone = false;
                eventDelegate.onFrameRequestChanged(false);
            } else {
                eventDelegate.onFrameRequestChanged((framebufferUpdateRequest2.incremental > 0));
            }
        }
    }

    private void handleSetPixelFormat(final PacketSetPixelFormat setPixelFormat2) {
        DeepHmiLog.logDebug(LogCategory.MySpinProtocol, "MySpinStackV11x/handleSetPixelFormat is not handled yet. Format: " + setPixelFormat2.bitsPerPixel);
        // The requested format is only logged; the reply is always the shared acknowledgement with
        // format 1.
        onPacketReceived(PIXEL_FORMAT_ACK);
    }

    private void handleOverrideCompression(PacketOverrideCompression packetOverrideCompression) {
        DeepHmiLog.logDebug(LogCategory.MySpinProtocol,
                "MySpinStackV11x/handleOverrideCompression use type: " +
                        ClientDataV11x.compressionTypeName(packetOverrideCompression.compression)
                        + "is not handled yet.");
        // The override is stored in clientData, so createLauncherInfo later reports it under the
        // compression override key.
        clientData.setOverrideCompression(packetOverrideCompression.compression);
        if(eventDelegate != null) {
            eventDelegate.onCompressionOverride(packetOverrideCompression.compression);
        } else {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/handleOverrideCompression: cant handle compression, event delegate is null");
        }
        sendOverrideCompressionAck();

    }

    private void sendOverrideCompressionAck() {
        final PacketOverrideCompressionAcknowledge acknowledge = new PacketOverrideCompressionAcknowledge();
        // The acknowledgement always carries compression 1, whatever value the client asked for.
        acknowledge.compression = 1;
        onPacketReceived(acknowledge);
    }

    private void handlePingAcknowledge(final PacketPingAcknowledgeV11x packetPingAcknowledge2) {
        final int receivedPackage = packetPingAcknowledge2.pingData.getValue();
        // The counter holds the next sequence, so the last ping sent is counter minus one; with
        // counter 8 and received 5 the logged diff is 2.
        final int expectedPackage = heartbeatCounter.get() - 1;
        if (receivedPackage != expectedPackage) {
            final int timeDiff = expectedPackage - receivedPackage;
            DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/Received ping ack does not conform with sent one! Timediff [" + timeDiff + "]");
        }
    }

    private void handleClientCustomData(PacketClientCustomData clientCustomData2) {
        // The payload is read as a little-endian EncodedStringV11x; if reading fails, the error is
        // logged and the switch still runs with whatever text the decoder holds.
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(clientCustomData2.data);
        LittleEndianInputStream dataInputStream = new LittleEndianInputStream(byteInputStream);
        EncodedStringV11x encodedString = new EncodedStringV11x();
        try {
            encodedString.read(dataInputStream);
            byteInputStream.close();
            dataInputStream.close();
        } catch (IOException e) {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage: Couldn't read byte array to string!", e);
        }
        String receivedText = encodedString.getText();
        switch (clientCustomData2.metadata.getValue()) {
            case 1:
                // Id 1 goes straight to the delegate and returns early, so it never reaches
                // sendExtras.
                eventDelegate.onEndpointMacAddressReceived(receivedText);
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, BTMACAddress: " + receivedText);
                return;

            case 2:
                // Ids 2 to 7 store the text under fixed extras keys, and the method then calls
                // sendExtras once after the switch.
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_MAINMICRO_VERSION", receivedText);
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, MainMicroVersion: " + receivedText);
                break;

            case 3:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_SUBMICRO_VERSION", receivedText);
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, SubMicroVersion: " + receivedText);
                break;

            case 4:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_CANSIGNAL_VERSION", receivedText);
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, CanSignalVersion: " + receivedText);
                break;

            case 5:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_INFOTAINMENT_NAME", receivedText);
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, InfotainmentName: " + receivedText);
                break;

            case 6:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_E", receivedText);
                // This log line shows the raw payload bytes as a string cut to dataLength, not the
                // decoded text that is stored.
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, IVIFirmwareVersionE: "
                        + new String(clientCustomData2.data).substring(0, clientCustomData2.dataLength.getValue()));
                break;

            case 7:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_F", receivedText);
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, IVIFirmwareVersionF: " + receivedText);
                break;

            default:
                DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientCustomMessage, Unknown custom message: " + receivedText);
                break;
        }
        // Unknown ids also reach this call, so the extras are re-sent even when nothing new was
        // stored.
        sendExtras();
    }

    private void handlePositionInformation(final PacketPositionInformationV11x packetPositionInformation2) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handlePositionInformationMessage");
        final VehicleDataManager vehicleDataManager = eventDelegate.getVehicleDataManager();
        if (null != vehicleDataManager) {
            // The position text is passed on as NMEA data when a vehicle data manager is present.
            vehicleDataManager.onNmeaData(packetPositionInformation2.positionInfo.getText());
        }
    }

    private void handleClientState(PacketClientStateV11x packetClientState2) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleClientStateMessage");
        final VehicleDataManager vehicleDataManager = eventDelegate.getVehicleDataManager();
        switch (packetClientState2.mode) {
            case 1:
                // A parameter value of 0 is reported as driving mode true; any other value gives
                // false.
                final boolean drivingMode = (packetClientState2.parameters.getValue() == 0);
                if (null != vehicleDataManager) {
                    vehicleDataManager.onMovingChanged(drivingMode);
                }
                break;
            case 2:

                // Any positive parameter means night mode; zero or negative means day.
                final boolean nightMode = (packetClientState2.parameters.getValue() > 0);
                if (null != vehicleDataManager) {
                    vehicleDataManager.onNightModeChanged(nightMode);
                }
                break;
            default:
                DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/can't handle a client state packet: "+packetClientState2);
                break;
        }
    }

    private void handlePhoneCallStatus(final PacketPhoneCallStatusResponseV11x phoneCallStatusResponse2) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handlePhoneCallStatusMessage");
        eventDelegate.onPhoneCallStatus(phoneCallStatusResponse2.status);
    }

    private void handleBlockMode(PacketSetBlockMode packetSetBlockMode){
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleBlockModeMessage");
        // The value is only stored; nothing is sent back to the client.
        this.blockMode = packetSetBlockMode.blockMode;
    }

    @Override
    public boolean isReady() {
        // True only between onConfigReceived and onFinished, and only when the client can
        // navigate.
        return clientData != null && clientData.canNavigateTo();
    }

    private void handleVoiceSessionStatus(PacketClientVoiceSessionStatusV11x packet) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleVoiceSessionStatus VoiceControl status: "+packet.status+" Constraints: "+packet.channel);
        eventDelegate.onVoiceSessionStatus(packet.status, packet.channel);
    }
    
    private void handleVoiceSupportInfo(PacketClientVoiceSupportInfoV11x packet) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handleVoiceSupportInfo info: "+packet.codecType+" Constraints: "+packet.supportFlags);
        eventDelegate.onVoiceSupportInfo(packet.codecType, packet.supportFlags);
    }

    private void handleVehicleData(PacketVehicleData packet) {
        final VehicleDataManager vehicleDataManager = eventDelegate.getVehicleDataManager();
        if (vehicleDataManager != null) {
            // The 32-bit speed is widened as unsigned; for example a raw value of -1 becomes
            // 4294967295.
            vehicleDataManager.onVehicleDataUpdate(packet.speed.getValue() & 0x00000000ffffffffL, packet.sensors.getText());
        }
    }

    private void handleClientAudio(PacketClientAudio packetClientAudio2){
        int responseFromIVI = packetClientAudio2.audioData.getValue();
        // The two raw level bytes are mapped to enum values by fromValue before reaching the
        // delegate.
        AudioFocusEvent levelOne = AudioFocusEvent.fromValue(packetClientAudio2.levelOne);
        AudioFocusReason levelTwo = AudioFocusReason.fromValue(packetClientAudio2.levelTwo);
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/onResponseFromIVI("+responseFromIVI+", "+levelOne+", "+levelTwo+")");
        eventDelegate.onAudioResponse(responseFromIVI, levelOne, levelTwo);
    }

    private void handleAudioTypeRequest(PacketAudioTypeResponse packet){
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/requestAudioType");
        // The raw audio type is mapped through AudioType.fromValue and forwarded as a request.
        AudioType requestedAudioType = AudioType.fromValue(packet.audioType);
        eventDelegate.onAudioTypeRequest(requestedAudioType);
    }
    // EVENT HANDLERS END

    //_________________________________________________
    //                 Facade Methods

    @Override
    public Bundle createLauncherInfo() {
        // Starts from the base class bundle and adds client configuration keys only while
        // clientData is set.
        final Bundle extras = super.createLauncherInfo();
        if (clientData != null) {
            extras.putString("com.bosch.myspin.clientdata.KEY_NAME", clientData.getName());
            extras.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_MAJOR", clientData.getProtocolMajor());
            extras.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_MINOR", clientData.getProtocolMinor());
            extras.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_REVISION", clientData.getProtocolRevision());
            extras.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", clientData.getWidth());
            extras.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", clientData.getHeight());
            extras.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", clientData.getPhysicalWidth());
            extras.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", clientData.getPhysicalHeight());
            extras.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSION_OVERRIDE", clientData.getOverrideCompression());
            extras.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSION_SUPPORTED", clientData.getSupportedCompressions());
            extras.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE", clientData.getFrameCompression());
            extras.putInt("com.bosch.myspin.clientdata.KEY_PIXELENDIANESS", clientData.getPixelEndianness());
            extras.putInt("com.bosch.myspin.clientdata.KEY_PIXELFORMAT", clientData.getPixelFormat());
            extras.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY", clientData.canInitiatePhoneCall());
            extras.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_ROUTEGUIDANCE_CAPABILITY", clientData.canNavigateTo());
            extras.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_POSITIONINFORMATION_CAPABILITY", clientData.hasPositionInformation());
            extras.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_AUDIOHANDLING_CAPABILITY", clientData.handlesAudio());
        }
        return extras;
    }

    @Override
    public void sendReset() {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handlePhoneCallBegins");
        final PacketServerState packetServerState2 = new PacketServerState();
        // Server state mode 1 with config 1; shutdown sends the same packet with config 0.
        packetServerState2.mode = 1;
        packetServerState2.config.setValue(1);

        onPacketReceived(packetServerState2);
    }

    @Override
    public void shutdown() {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/handlePhoneCallEnds");
        final PacketServerState packetServerState2 = new PacketServerState();
        packetServerState2.mode = 1;
        packetServerState2.config.setValue(0);

        onPacketReceived(packetServerState2);
    }

    @Override
    public void sendHeartbeat(final int seq) {
        // Only stores the sequence in the shared ping; nothing is sent until onHeartbeatTick.
        PING.pingData.setValue(seq);
    }

    @Override
    public void onHeartbeatTick() {
        // Goes straight to transmitPacket, so the hmiState check happens only when the queued task
        // runs.
        transmitPacket(PING);
    }

    @Override
    public void sendVehicleData(ArrayList<VehicleDataContainer> vehicleDataTypes) {
        sendVehicleDataFilter(vehicleDataTypes);
    }

    private void sendVehicleDataFilter(final ArrayList<VehicleDataContainer> vehicleDataTypes) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/sendVehicleDataFilterInternal" + VehicleDataManager.describeContainers(vehicleDataTypes));
        final PacketSetVehicleDataFilter packetSetVehicleDataFilter = new PacketSetVehicleDataFilter();
        // Builds one filter id per container; an empty list sends a packet with count 0 and an
        // empty id array.
        int size = vehicleDataTypes.size();
        int[] filterIds = new int[size];
        for (int i = 0; i < size; i++) {
            // The (int) cast keeps only the low 32 bits of each key.
            filterIds[i] = (int)vehicleDataTypes.get(i).getKey();
        }
        packetSetVehicleDataFilter.filterIds = filterIds;
        packetSetVehicleDataFilter.filterCount.setValue(size);
        onPacketReceived(packetSetVehicleDataFilter);
    }

    private void sendAudioFocusRequest(int requestId, int sampleFormat, int channelCount) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/sendAudioFocusRequest: requestId"+requestId);
        final PacketServerAudio packet = new PacketServerAudio();
        packet.sampleFormat = sampleFormat;
        packet.channelCount = channelCount;
        // Volume is always 0 and the duration field carries the request id.
        packet.volume.setValue(0);
        packet.duration.setValue(requestId);
        onPacketReceived(packet);
    }

    @Override
    public void sendLocation(final double latitude, final double longitude, String destinationName) {
        // initiateNavigation takes longitude first, so the arguments are passed in swapped order
        // to match its parameters.
        initiateNavigation(longitude, latitude, destinationName);
    }

    @Override
    public void sendRequest(final NavigationDestination containerDestination, String destinationName) {
        initiateNavigation(containerDestination, destinationName);
    }

    private void initiateNavigation(final double longitude, final double latitude, final String destinationName) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/initiateNavigation(" + longitude + ", " + latitude + ", " + destinationName + ")");
        // Without client data the request is dropped silently; only a missing capability is
        // logged.
        if (this.clientData != null) {
            if (this.clientData.canNavigateTo()) {
                // Both coordinates are converted to Decimal fixed-point form before going into the
                // WGS position.
                Decimal longitude2 = FixedPointConverterV11x.fromDouble(longitude);
                Decimal latitude2 = FixedPointConverterV11x.fromDouble(latitude);

                PacketNavigateTo navigateTo2 = new PacketNavigateTo();
                // With a null name the packet keeps its default title.
                if (destinationName != null) {
                    navigateTo2.title = new EncodedStringV11x(destinationName);
                }
                // Mode 1 carries the coordinates and a placemark with every text field set to an
                // empty string.
                navigateTo2.mode = 1;
                navigateTo2.location = new WGSPosition();
                navigateTo2.location.longitude = longitude2;
                navigateTo2.location.latitude = latitude2;
                navigateTo2.options = new Placemark();
                navigateTo2.options.name = new EncodedStringV11x("");
                navigateTo2.options.description = new EncodedStringV11x("");
                navigateTo2.options.latitude = new EncodedStringV11x("");
                navigateTo2.options.address = new EncodedStringV11x("");
                navigateTo2.options.longitude = new EncodedStringV11x("");
                navigateTo2.options.category = new EncodedStringV11x("");
                navigateTo2.options.phone = new EncodedStringV11x("");

                onPacketReceived(navigateTo2);
            } else {
                DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/Connected mySPIN client has no _NavigateTo_ capability!");
            }
        }

    }

    private void initiateNavigation(final NavigationDestination containerDestination, final String destinationName) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/initiateNavigation(" + containerDestination + ", " + destinationName + ")");
        if (this.clientData != null) {
            if (this.clientData.canNavigateTo()) {
                PacketNavigateTo navigateTo2 = new PacketNavigateTo();
                if (destinationName != null) {
                    navigateTo2.title = new EncodedStringV11x(destinationName);
                }
                // Mode 2 sends zeroed coordinates and carries the destination as text in the
                // placemark instead.
                navigateTo2.mode = 2;
                navigateTo2.location = new WGSPosition();
                navigateTo2.location.latitude = new Decimal();
                navigateTo2.location.latitude.int8Field = new Int8(0);
                navigateTo2.location.latitude.int64Field = new Int64(0L);
                navigateTo2.location.longitude = new Decimal();
                navigateTo2.location.longitude.int8Field = new Int8(0);
                navigateTo2.location.longitude.int64Field = new Int64(0L);
                navigateTo2.options = new Placemark();
                // The address parts fill the placemark slots in fixed order: country, region,
                // postcode, city, street, cross street and house number go to name, description,
                // latitude, address, longitude, category and phone.
                navigateTo2.options.name = new EncodedStringV11x(containerDestination.getCountry());
                navigateTo2.options.description = new EncodedStringV11x(containerDestination.getRegion());
                navigateTo2.options.latitude = new EncodedStringV11x(containerDestination.getPostcode());
                navigateTo2.options.address = new EncodedStringV11x(containerDestination.getCity());
                navigateTo2.options.longitude = new EncodedStringV11x(containerDestination.getStreet());
                navigateTo2.options.category = new EncodedStringV11x(containerDestination.getCrossStreet());
                navigateTo2.options.phone = new EncodedStringV11x(containerDestination.getHouseNumber());

                onPacketReceived(navigateTo2);
            } else {
                DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/Connected mySPIN client has no _NavigateTo_ capability!");
            }
        }
    }

    private void initiatePhoneCall(final String phoneNumber, final String contactName) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/initiatePhoneCall(" + phoneNumber + ", " + contactName + ")");
        if (this.clientData != null) {
            if (this.clientData.canInitiatePhoneCall()) {
                // initiate phone call:
                PacketInitiatePhoneCallV11x initiatePhoneCall = new PacketInitiatePhoneCallV11x();
                // Both strings are wrapped as EncodedStringV11x exactly as given.
                initiatePhoneCall.phoneNumber = new EncodedStringV11x(phoneNumber);
                initiatePhoneCall.contactName = new EncodedStringV11x(contactName);

                onPacketReceived(initiatePhoneCall);
            } else {
                DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/Connected mySPIN client has no _InitiatePhoneCall_ capability!");
            }
        }
    }

    private void sendVoiceControlRequest(final int channel) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/sendVoiceControlRequest("+channel+")");
        PacketServerVoiceSessionRequest packet = new PacketServerVoiceSessionRequest();
        // The channel is sent as the session type of a voice session request.
        packet.sessionType = channel;
        onPacketReceived(packet);
    }

    private void sendVoiceControlResign(final int channel) {
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/sendVoiceControlResign("+channel+")");
        PacketServerVoiceSessionRequest packet = new PacketServerVoiceSessionRequest();
        // The channel is written into the same sessionType field that sendVoiceControlRequest
        // fills.
        packet.sessionType = channel;
        onPacketReceived(packet);
    }

    public void sendUtcTime() {
        // Sends the current seconds as a little-endian Int64 in custom data with flags 2 and id 4.
        long seconds = currentTimeSeconds();
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/sendUtcTime("+seconds+")");
        final PacketServerCustomData serverCustomData = new PacketServerCustomData();
        serverCustomData.flags = 2;
        serverCustomData.id.value = 4;
        Int64 secondsInt = new Int64(seconds);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        LittleEndianOutputStream outputStream =
                new LittleEndianOutputStream(byteOutputStream);
        // The placeholder has Int64 size; it is replaced by the written bytes on success and kept
        // on IOException, so the length set below always matches.
        serverCustomData.data = new byte[secondsInt.getSize()];
        try {
            secondsInt.write(outputStream);
            serverCustomData.data = byteOutputStream.toByteArray();
            byteOutputStream.close();
            outputStream.close();
        } catch (IOException e) {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/error while creating DateTime information packet", e);
        }
        serverCustomData.length.setValue(serverCustomData.data.length);
        onPacketReceived(serverCustomData);
    }

    public void sendLocalTime() {
        // Same packet layout as sendUtcTime, but with local seconds and id 6.
        long seconds = currentLocalTimeSeconds();
        DeepHmiLog.logDebug(LOG_CATEGORY, "MySpinStackV11x/sendLocalTime("+seconds+")");
        final PacketServerCustomData serverCustomData = new PacketServerCustomData();
        serverCustomData.flags = 2;
        serverCustomData.id.value = 6;
        Int64 secondsInt = new Int64(seconds);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        LittleEndianOutputStream outputStream =
                new LittleEndianOutputStream(byteOutputStream);
        serverCustomData.data = new byte[secondsInt.getSize()];
        try {
            secondsInt.write(outputStream);
            serverCustomData.data = byteOutputStream.toByteArray();
            byteOutputStream.close();
            outputStream.close();
        } catch (IOException e) {
            DeepHmiLog.logError(LOG_CATEGORY, "MySpinStackV11x/error while creating DateTimeLocal information packet", e);
        }
        serverCustomData.length.setValue(serverCustomData.data.length);
        onPacketReceived(serverCustomData);
    }

    @Override
    public String getNameForId(final int eventType) {
        // Event type 1 is pressed, 2 is released, and any other value is unknown.
        switch (eventType) {
            case 1:
                return "pressed";
            case 2:
                return "released";
            default:
                return "unknown event type";
        }
    }

    @Override
    public int getIndexForPoint(int pointId, final int action) {
        // Only pointId 2 yields a nonzero code, which equals the action for actions 1 to 3; for
        // example pointId 2 with action 3 gives 3, pointId 1 with action 3 gives 0, and any other
        // action logs a warning and gives 0.
        final int keyCode;
        switch (action) {
            case 1:
                keyCode = (pointId == 2) ? 1 : 0;
                break;

            case 2:
                keyCode = (pointId == 2) ? 2 : 0;
                break;

            case 3:
                keyCode = (pointId == 2) ? 3 : 0;
                break;

            default:
                DeepHmiLog.logWarning(LOG_CATEGORY, "MySpinStackV11x/Not provided SoftKey [ " + action + " ] received!");
                keyCode = 0;
                break;
        }
        return keyCode;
    }
}
