/*
 * Bridges the 1.2.x wire protocol to a protocol event delegate in both directions. The send*
 * methods and the navigation, time and state helpers build packet objects and pass them to
 * onPacketReceived, which queues serialization and transmission through the hmiState transmitter.
 * Incoming packets come back through onPacketSent and onPacketRejected, which switch on the header
 * type and hand each cast packet to a handle* method that converts fields and calls eventDelegate.
 * The connection listener from getProtocolHandler stores the transmitter and starts or resumes
 * connectionStateManager. onConfigReceived then stores clientData and creates bitmapDecoder, and
 * onFinished clears clientData, so methods that read either of them expect the runtime to have
 * started.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>The class that provides support for the mySPIN protocol 1.2.x conversation.</p>
 * <p>It sends packets to the connected client and dispatches the packets received from it to the event delegate.</p>
 */
public class MySpinStackV12x extends MySpinStackBase implements CompressingStack, MySpinStateMachineBase.StateMachineListener<PacketV12x, ClientDataV12x> {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    /**
     * Static, so every instance replies to a pixel format request with this same packet object.
     */
    private static final PacketPixelFormatAcknowledgeV12x pixelFormatReplyPacket = new PacketPixelFormatAcknowledgeV12x();
    private static final PacketFrameSizeAcknowledgeV12x emptyPacketTemplate = new PacketFrameSizeAcknowledgeV12x();
    static {
        // Set once when the class loads, so every pixel format reply carries the value 1.
        pixelFormatReplyPacket.pixelFormat = 1;
        emptyPacketTemplate.frameSize = 1;
    }
    /**
     * Static heartbeat packet shared by all instances; sendHeartbeat writes its payload and
     * onHeartbeatTick queues it, so the payload serialized is whatever is set when the queued task
     * runs.
     */
    private static final PacketPingV12x stateUpdatePacket = new PacketPingV12x();
    /**
     * Stays null until a client settings packet arrives; it is passed as is to the whitelist
     * preparation, so that call can receive null.
     */
    private String language;

    /**
     * Takes app connection and visibility changes and reports server state packets back through
     * the callback built in the constructor.
     */
    private AppTransitionHandlerV12x stateMachine;
    /**
     * Created with this stack as its listener; connection open, resume and close drive it through
     * begin, resume and end.
     */
    private MySpinStateMachineV12x connectionStateManager;
    /**
     * One receiver instance is returned for both new and resumed connections, feeding incoming
     * bytes to connectionStateManager.
     */
    private BufferedReceiverV12x connectionResult;
    /**
     * Created only in onConfigReceived from the client data, so sendBytes relies on the runtime
     * having started.
     */
    private FrameStreamWriter bitmapDecoder;
    /**
     * Non-null only between onConfigReceived and onFinished; capability checks and launcher info
     * read it.
     */
    private ClientDataV12x clientData;
    /**
     * Holds the last mode sent by handleBlockMode; it starts at 0x01 until the client sends a
     * mode.
     */
    private int blockMode = 0x01;

    /**
     * Handler for requests received from HMI.
     */
    private final DeepHmiManager requestHandler = new DeepHmiManager();

    /**
     * Constructor.
     * @param eventDelegate    the underlying message delegate
     * @param protocolVersion  the protocol version of the connected client
     * @throws IllegalArgumentException in case of the provided protocolVersion is not supported by this stack
     */
    public MySpinStackV12x(MySpinHandshakeStack.ProtocolVersionHandler eventDelegate, ClientProtocolVersion protocolVersion) {
        // The base constructor runs first, so the version range is checked only after the base
        // class has taken its arguments.
        super(eventDelegate, protocolVersion);
        // Accepts 0x78 (120) up to but not including 0x82 (130); for example 129 passes and 130
        // throws.
        if (null == protocolVersion || protocolVersion.getVersionNumber() < 0x78//120
                || protocolVersion.getVersionNumber() >= 0x82) {//130
            throw new IllegalArgumentException("This stack supports only 1.2.x protocol version!");
        }
        language = null;
        // An SdkException is logged and not rethrown, so the constructor still returns.
        try {
            connectionStateManager = new MySpinStateMachineV12x(this);
            // Server state packets produced by the transition handler go through the same transmit
            // path as every other outgoing packet.
            AppTransitionHandlerBase.ResultCallback<PacketServerStateV12x> callback = new AppTransitionHandlerBase.ResultCallback<PacketServerStateV12x>() {
              @Override
              public void onResult(PacketServerStateV12x data) {
                MySpinStackV12x.this.onPacketReceived(data);
              }
            };
            this.stateMachine = new AppTransitionHandlerV12x(callback);
            // The timeout detector comes from the base class and is shared with the receiver so
            // incoming traffic can be timed.
            connectionResult = new BufferedReceiverV12x(connectionStateManager, timeoutDetector);
        } catch (SdkException e) {
            DeepHmiLog.logError(logCategory, "MySpinStackV12x/Can't construct MySpinStackV12x", e);
        }

        // Registers this stack as the transition handler's listener.
        stateMachine.setTransitionListener(this);
    }

    @Override
    public void sendBytes(byte[] bytes, int len) {
        if (null != bytes) {
            // The frame packet is built from the first len bytes using the client's frame settings
            // held by bitmapDecoder.
            PacketV12x packet = bitmapDecoder.setFrameData(bytes, len);
            onPacketReceived(packet);
        } else {
            DeepHmiLog.logError(logCategory, "MySpinStackV12x/Attempted bitmap send went wrong due to a null stream.");
        }
    }

    @Override
    public void sendString(String stringData) {
        DeepHmiLog.logInfo(logCategory, "MySpinStackV12x/sendBluetoothInformation(" + stringData + ")");

        // Custom data type 1 with key 1 carries a single encoded string.
        PacketServerCustomDataV12x customDataPacket = new PacketServerCustomDataV12x();

        customDataPacket.customDataType = 1;
        customDataPacket.customKey.value = 1;
        EncodedStringV12x tempString = new EncodedStringV12x(stringData);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        LittleEndianOutputStreamV12x littleInputStream = new LittleEndianOutputStreamV12x(byteArrayOutputStream);
        // The array is sized to the encoded string first, so if writing fails it keeps that length
        // and the length field below still matches it.
        customDataPacket.customBytes = new byte[tempString.size()];
        try {
            // Writes the string in the protocol's little-endian encoding; the resulting bytes
            // replace the preallocated array.
            tempString.write(littleInputStream);
            customDataPacket.customBytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            littleInputStream.close();
        } catch (IOException e) {
            DeepHmiLog.logError(logCategory, "MySpinStackV12x/error while creating bluetooth information packet", e);
        }

        // The value buffer records only the byte count of the custom bytes.
        customDataPacket.customValue = new PacketByteBuffer(customDataPacket.customBytes.length);

        onPacketReceived(customDataPacket);
    }

    @Override
    public void sendStringPair(String contactNumber, String contactName) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/initiatePhoneCall(" + contactNumber + ", " + contactName + ")");
        // Without client data no capability can be checked, so the request is dropped without a
        // log.
        if (null == clientData) {
            return;
        }
        if (clientData.hasPhoneCallCapability()) {
            PacketInitiatePhoneCallV12x request = new PacketInitiatePhoneCallV12x();
            request.callNumber = new EncodedStringV12x(contactNumber);
            request.callName = new EncodedStringV12x(contactName);
            onPacketReceived(request);
        } else {
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/Connected mySPIN client has no _InitiatePhoneCall_ capability!");
        }
    }

    @Override
    public void sendFlag(boolean hasInternet) {
        // Only forwards the flag; the transition handler decides which server state packet, if
        // any, results.
        stateMachine.setAppConnected(hasInternet);
    }

    @Override
    public void sendVisibility(boolean isIntendedByUser) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/disconnect, isIntendedByUser=" + isIntendedByUser);
        // Resets the transition handler before the delegate's connection state is set from the
        // flag.
        stateMachine.reset();
        setDelegateConnected(isIntendedByUser);
    }

    @Override
    public void sendIntValue(int audioType) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendVoiceControlRequest(" + audioType + ")");
        // Builds the same voice session request packet type as sendMode; only the value passed
        // differs.
        PacketServerVoiceSessionRequestV12x request = new PacketServerVoiceSessionRequestV12x();
        request.value = audioType;
        onPacketReceived(request);
    }

    @Override
    public void sendMode(int voiceControlFeatures) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendVoiceControlResign(" + voiceControlFeatures + ")");
        PacketServerVoiceSessionRequestV12x request = new PacketServerVoiceSessionRequestV12x();
        request.value = voiceControlFeatures;
        onPacketReceived(request);
    }

    /**
     * Sends the ids of the given vehicle data containers to the client as vehicle data filter.
     * @param containers list of container objects to filter for
     */
    private void sendVehicleDataFilter(final ArrayList<VehicleDataContainer> containers) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendVehicleDataFilterInternal" + VehicleDataManager.describeContainers(containers));
        final PacketSetVehicleDataFilterV12x request = new PacketSetVehicleDataFilterV12x();
        // One id per container, in list order; an empty list sends a filter with count 0.
        final int[] containerIds = new int[containers.size()];
        for (int i = 0; i < containerIds.length; ++i) {
            // The key is narrowed from long to int, which keeps only its low 32 bits.
            containerIds[i] = (int)containers.get(i).getKey();
        }
        request.ids = containerIds;
        // The explicit count must match the array length so the serialized filter is consistent,
        // for example 3 containers give count 3 and three ids.
        request.count.setValue(containerIds.length);
        onPacketReceived(request);
    }

    @Override
    public void sendIntTriple(int audioFocus, int formatTag, int channelCount) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendAudioFocusRequest: requestId: " + audioFocus);
        PacketServerAudioV12x request = new PacketServerAudioV12x();
        // formatTag goes to audioFormat, channelCount to audioDepth and audioFocus to audioName;
        // the settings buffer is empty.
        request.audioFormat = formatTag;
        request.audioDepth = channelCount;
        request.audioSettings = new PacketByteBuffer(0);
        request.audioName = new CountField(audioFocus);
        onPacketReceived(request);
    }

    @Override
    public void sendPackageList(List<PackageInfo> applicationFilter, String filter) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/onWhitelistRequest");
        // language is whatever the last client settings packet set, or null if none has arrived.
        PacketV12x whitelist = requestHandler.prepareWhitelistForHMI(applicationFilter, language, filter);
        onPacketReceived(whitelist);
    }

    @Override
    public void sendAppInfo(AppIconInfo response, PackageInfo name) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendIcon");
        // Reads clientData without a null check, so this must be called while the runtime is
        // active.
        int compressionType = clientData.getFrameCompression();

        PacketV12x icon = requestHandler.prepareIconForHMI(name, response, compressionType);
        onPacketReceived(icon);
    }

    @Override
    public void sendStringWithCallback(String appID, AppStartStatus result) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendAppLaunchStatus for the app: " + appID + " with the status: "  + result);
        final PacketServerAppStarted packet = new PacketServerAppStarted();
        packet.appName = new EncodedStringV12x(appID);
        // The result enum's numeric code is what goes on the wire.
        packet.startedState = result.getCode();
        onPacketReceived(packet);
    }

    @Override
    public void sendCode(int replyCode) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendLauncherAppState " + replyCode);
        final PacketServerStateV12x request = new PacketServerStateV12x();
        // State 4 with the reply code carried in a new state data field.
        request.state = 4;
        request.count = new PacketStateData(replyCode);
        onPacketReceived(request);
    }

    /**
     * Transmits the specified packet to the HMI if a transmitter is connected.
     * @param packet the packet to transmit
     */
    @Override
    public void onPacketReceived(PacketV12x packet) {
        // With no transmitter stored yet or a null packet, the packet is dropped silently; despite
        // the name this is the outgoing path.
        if (null == hmiState || null == packet) {
            return;
        }
        transmitPacket(packet);
    }

    /**
     * Transmits the specified packet to the HMI.
     * @param packet the packet to transmit
     */
    private void transmitPacket(final PacketV12x packet) {
        // Checks the executor-like transmitter from the base class; without it nothing is queued.
        if (null == transmitter) {
            return;
        }
        // Serialization happens inside the task, so a packet changed after queueing, like the
        // shared heartbeat, is sent with its state at run time.
        transmitter.execute(new Runnable() {
      		@Override
      		public void run() {
                try {
                    // Checked again inside the task because it may run after this method returns
                    // and hmiState can be replaced by a new connection in between.
                    if (null == hmiState || null == packet) {
                        return;
                    }
                    final byte[] bytes = PacketV12x.toBytes(packet);
                    // Sends getSize() bytes from offset 0, so the packet's reported size, not the
                    // array length, sets how much goes out.
                    final int packetSize = packet.getSize();
                    hmiState.transmit(bytes, 0, packetSize);
                } catch (IOException e) {
                    DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/failed to transmit a packet ", e);
                    // Any write failure marks the delegate disconnected; the packet is not
                    // retried.
                    setDelegateConnected(false);
                }
            }
        });
    }

    @Override
    public void onConfigReceived(final ClientDataV12x clientDataToSend) {
        // Order matters: the icon handler, timeout and heartbeat are started before clientData and
        // bitmapDecoder are set, then the delegate is told the runtime started, and only then the
        // two time packets go out.
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/onRuntimeBegin - ClientData [" + clientDataToSend + "]");
        consumeClientData(clientDataToSend);
        requestHandler.initializeIconHandler(BackgroundThreadFactory.create("mySPIN:IconRequestHandler"));
        // Sets the timeout value to 2000; what unit it uses is decided by the base class.
        setTimeoutValue(2000);
        // Message 1 to the heartbeat handler; the resulting ticks reach onHeartbeatTick.
        heartbeatHandler.sendMessage(1);

        clientData = clientDataToSend;
        // Built from the new client data so frame packets match this client's settings.
        bitmapDecoder = new FrameStreamWriter(clientDataToSend);
        if (null != eventDelegate) {
            eventDelegate.onRuntimeStarted();
        } else {
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/onRuntimeBegin: No eventDelegate registered!");
        }
        // Times are sent last so they reach the client after the runtime has started, UTC first
        // and then local.
        sendUtcTime();
        sendLocalTime();
    }

    /**
     * Hook for consuming the client data on runtime start; currently it does nothing.
     *
     * @param clientData
     *            client data for this connection
     */
    private static void consumeClientData(ClientDataV12x clientData) {
    }

    @Override
    public void onPacketSent(PacketV12x packet) {
        try {
            // The header type selects both the handler and the cast; a packet whose class does not
            // match its type throws ClassCastException, which the catch below logs.
            final int packetType = packet.getHeader().type;
            switch (packetType) {
            // Type 35 carries moving and night mode state for the vehicle data manager.
            case 35:
                handleClientState((PacketClientStateV12x) packet);
                break;
            // Type 129 is the reply to the heartbeat and is only compared with the last sent
            // payload.
            case 129:
                handlePingAck((PacketPingAcknowledgeV12x) packet);
                break;
            case 55:
                handleTimedEvent((PacketVehicleDataV12x) packet);
                break;
            case 33:
                handleTouchInput((PacketTouchEventV12x) packet);
                break;
            case 31:
                handleSoftKey((PacketSoftkeyEventV12x) packet);
                break;
            case 51:
                handlePhoneCallStatus((PacketPhoneCallStatusResponseV12x) packet);
                break;
            case 67:
                handleClientCustomMessage((PacketClientCustomDataV12x) packet);
                break;
            case 61:
                handleVoiceSupportInfo((PacketClientVoiceSupportInfoV12x) packet);
                break;
            case 63:
                handleVoiceSessionStatus((PacketClientVoiceSessionStatusV12x) packet);
                break;
            case 37:
                handlePositionInformation((PacketPositionInformationV12x) packet);
                break;
            // Type 25 is cast to a framebuffer update request and drives frame request changes in
            // handleAudioMute.
            case 25:
                handleAudioMute((PacketFramebufferUpdateRequestV12x) packet);
                break;
            // Type 69 here is settings during the runtime and notifies the delegate; the same type
            // in onPacketRejected only stores the language.
            case 69:
                handleRuntimeClientSettings((PacketClientSettings) packet);
                break;
            case 59:
                handleIviResponse((PacketClientAudioV12x) packet);
                break;
            case 21:
                handleSetPixelFormat((PacketSetPixelFormatV12x) packet);
                break;
            case 39:
                handleBlockMode((PacketSetBlockModeV12x) packet);
                break;
            case 23:
                handleOverrideCompression((PacketOverrideCompressionV12x) packet);
                break;
            case 73:
                handleStringNotification((PacketClientStartApp) packet);
                break;
            case 71:
                handleIcon((PacketClientRequestAppIcon) packet);
                break;
            case 65:
                handleRequestAudioType((PacketAudioTypeResponseV12x) packet);
                break;
            // Unknown types are logged and dropped, so new packet types need a case here.
            default:
                DeepHmiLog.logWarning(logCategory,
                        "MySpinStackV12x/Unhandled packet with type [" + packet.getHeader().type + "] received");
            }
        } catch (Exception e) {
            DeepHmiLog.logError(logCategory,
                    "MySpinStackV12x/Exception occurred on packet handling! [" + packet.getHeader().type + "] received: ",
                    e);
        }
    }

    @Override
    public void onPacketRejected( PacketV12x packet){
        try{
            // Only types 61 and 69 are handled on this path; everything else is logged.
            switch (packet.getHeader().type) {
                case 61:
                    handleVoiceSupportInfo((PacketClientVoiceSupportInfoV12x) packet);
                    break;
                case 69:
                    // During initialization the settings only set language, without telling the
                    // delegate.
                    handleInitClientSettings((PacketClientSettings) packet);
                    break;
                default:
                    DeepHmiLog.logWarning(logCategory,
                            "MySpinStackV12x/onInitPacketReceivedUnhandled packet with type [" + packet.getHeader().type + "] received");

            }
        }
        catch (Exception e) {
            DeepHmiLog.logError(logCategory,
                    "MySpinStackV12x/Exception occurred on init packet handling! [" + packet.getHeader().type + "] received: ",
                    e);
        }
    }

    /**
     * Ends the runtime: shuts the stack down, drops the client data, disconnects and cancels the pending icon tasks.
     */
    @Override
    public void onFinished() {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/onRuntimeEnd");
        // The transmitter and heartbeat are stopped before clientData is cleared, so no heartbeat
        // is queued against a finished runtime.
        stopTransmitterAndHeartbeat();
        clientData = null;
        setDelegateConnected(false);
        // Icon tasks already dispatched are cancelled so they do not call the delegate after the
        // runtime ends.
        requestHandler.cancelDispatchedIconTasks();
    }

    @Override
    public void onStateChanged(int newState) {
        // Every reported state is logged as an error; no other action is taken.
        DeepHmiLog.logError(logCategory, "MySpinStackV12x/StateMachine reports an error [" + newState + "]");
    }

    /**
     * The four touch arrays have 10 slots each and are reused for every touch event, so a pointer
     * count above 10 throws ArrayIndexOutOfBoundsException, which onPacketSent logs.
     */
    private final int[] touchIds = new int[10];
    private final int[] touchXCoordinates = new int[10];
    private final int[] touchYCoordinates = new int[10];
    private final int[] touchPointerIndices = new int[10];

    private void handleTouchInput(PacketTouchEventV12x touchPacket) {
        if (null != eventDelegate) {
            // The loop fills only the first pointerCount slots; later slots keep values from
            // earlier events, so the delegate must read just pointerCount entries.
            final int pointerCount = touchPacket.touchData.count.getValue();
            for (int i = 0; i < pointerCount; ++i) {
                final TouchPoint point = touchPacket.touchData.touchPoints[i];
                // The point's timestamp is passed to the delegate as its id.
                touchIds[i] = point.timestamp.getValue();
                touchXCoordinates[i] = point.positionX.getValue();
                touchYCoordinates[i] = point.positionY.getValue();
                // Point types start at 1 and the delegate receives them from 0, for example type 1
                // becomes 0.
                touchPointerIndices[i] = point.type - 1;
            }
            eventDelegate.onTouchEvent(touchPointerIndices, touchXCoordinates, touchYCoordinates, touchIds, pointerCount);
        }
    }

    private void handleSoftKey(PacketSoftkeyEventV12x softKeyPacket) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleSoftKeyEvent");
        if (null != eventDelegate) {
            eventDelegate.onSoftKeyEvent(softKeyPacket.keyId, softKeyPacket.eventType);
        }
    }

    private void handleAudioMute(PacketFramebufferUpdateRequestV12x packet) {
        if (null != eventDelegate) {
            // A pending app transition flag is consumed once: the first request after it reports
            // false, and later requests report whether incremental is above 0.
            if (appTransitionDone) {
                appTransitionDone = false;
                eventDelegate.onFrameRequestChanged(false);
            } else {
                eventDelegate.onFrameRequestChanged(packet.incremental > 0);
            }
        }
    }


    /**
     * Replies to a pixel format request from HMI with the fixed acknowledge packet.
     * @param packet the received pixel format request
     */
    private void handleSetPixelFormat(PacketSetPixelFormatV12x packet) {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.MySpinProtocol, "MySpinStackV12x/handleSetPixelFormat is not handled yet. Format: " + packet.colorMode);
        // The requested color mode is only logged; the reply is always the shared acknowledge with
        // pixel format 1.
        onPacketReceived(pixelFormatReplyPacket);
    }

    /**
     * Handles changing the compression type on request from HMI.
     * @param packet to be changed in form of PacketOverrideCompressionV12x
     */
    private void handleOverrideCompression(PacketOverrideCompressionV12x packet) {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.MySpinProtocol, "MySpinStackV12x/handleOverrideCompression use type: "
                + ClientDataV12x.compressionTypeName(packet.compression) + "is not handled yet.");
        // The override is stored in clientData before the delegate hears of it, so later reads
        // such as createLauncherInfo see the new value.
        clientData.setOverrideCompression(packet.compression);
        if (null != eventDelegate) {
            eventDelegate.onCompressionOverride(packet.compression);
        } else {
            DeepHmiLog.logError(logCategory, "MySpinStackV12x/handleOverrideCompression: cant handle compression, event delegate is null");
        }
        // The acknowledge is sent even when no delegate was there to apply the change.
        sendOverrideCompressionAck();
    }

    private void sendOverrideCompressionAck() {
        PacketOverrideCompressionAcknowledgeV12x packet = new PacketOverrideCompressionAcknowledgeV12x();
        // State 1 is the only acknowledge state this stack sends.
        packet.compressionState = 1;
        onPacketReceived(packet);
    }

    private void handlePingAck(PacketPingAcknowledgeV12x pongPacket) {
        final int payloadReceived = pongPacket.pingAckPayload.getValue();
        // The counter already points past the last payload sent, so the expected echo is one less;
        // with the counter at 8 the expected payload is 7.
        final int payloadSentLast = heartbeatCounter.get() - 1;
        // A mismatch is only logged with the difference, for example sent 7 and received 5 logs 2;
        // the connection is not affected.
        if (payloadReceived != payloadSentLast) {
            DeepHmiLog.logDebug(logCategory,
                    "MySpinStackV12x/Received ping ack does not conform with sent one! Timediff ["
                            + (payloadSentLast - payloadReceived) + "]");
        }
    }

    private void handleClientCustomMessage(PacketClientCustomDataV12x customDataPacket) {
        // Only string data (1) and key data (5) are processed; types 2, 3, 4 and unknown types are
        // logged.
        switch (customDataPacket.customType) {
        case 4:
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/handleClientCustomMessageUnhandled CustomDataEvent.Can "
                    + customDataPacket.customType);
            break;
        case 2:
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/handleClientCustomMessageUnhandled CustomDataEvent.Int "
                    + customDataPacket.customType);
            break;
        case 5:
            handleClientCustomDataKey(customDataPacket);
            break;
        case 3:
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/handleClientCustomMessageUnhandled CustomDataEvent.Raw "
                    + customDataPacket.customType);
            break;
        case 1:
            handleClientCustomDataString(customDataPacket);
            break;
        default:
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/handleClientCustomMessageUnhandled CustomDataEvent "
                    + customDataPacket.customType);
            break;
        }
    }

    private void handlePositionInformation(PacketPositionInformationV12x customDataPacket) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handlePositionInformationMessage");
        // No null check on eventDelegate here; a null delegate throws and is logged by
        // onPacketSent.
        VehicleDataManager vdm = eventDelegate.getVehicleDataManager();
        if (null != vdm) {
            vdm.onNmeaData(customDataPacket.positionInfo.getText());
        }
    }

    private void handleClientState(PacketClientStateV12x customDataPacket) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientStateMessage");
        VehicleDataManager vdm = eventDelegate.getVehicleDataManager();
        switch (customDataPacket.state) {
        case 1:
            if (null != vdm) {
                // stateData 0 reports moving as true and any other value as false.
                vdm.onMovingChanged(customDataPacket.stateData.getValue() == 0);
            }
            break;
        case 2:
            if (null != vdm) {
                // Night mode is on for any stateData above 0.
                vdm.onNightModeChanged(customDataPacket.stateData.getValue() > 0);
            }
            break;
        default:
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/can't handle a client state packet: " + customDataPacket);
            break;
        }
    }

    private void handlePhoneCallStatus(PacketPhoneCallStatusResponseV12x customDataPacket) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handlePhoneCallStatusMessage");
        eventDelegate.onPhoneCallStatus(customDataPacket.callStatus);
    }

    private void handleBlockMode(PacketSetBlockModeV12x packet){
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleBlockModeMessage");
        // Stores the mode only; no reply is sent.
        blockMode = packet.mode;
    }

    private void handleVoiceSessionStatus(PacketClientVoiceSessionStatusV12x packet) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleVoiceSessionStatus VoiceControl status: " + packet.voiceStatus
                + " Constraints: " + packet.voiceFlags);
        eventDelegate.onVoiceSessionStatus(packet.voiceStatus, packet.voiceFlags);
    }

    private void handleVoiceSupportInfo(PacketClientVoiceSupportInfoV12x packet) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleVoiceSupportInfo info: " + packet.voiceVersion + " Constraints: " + packet.voiceFeatures);
        eventDelegate.onVoiceSupportInfo(packet.voiceVersion, packet.voiceFeatures);
    }

    private void handleTimedEvent(PacketVehicleDataV12x customDataPacket) {
        VehicleDataManager vdm = eventDelegate.getVehicleDataManager();
        if (null != vdm) {
            // Masking with 0xFFFFFFFFL reads the 32-bit timestamp as unsigned, so -1 becomes
            // 4294967295 rather than a negative long.
            vdm.onVehicleDataUpdate(customDataPacket.timestamp.getValue() & 0xFFFFFFFFL, customDataPacket.info.getText());
        }
    }

    private void handleIviResponse(PacketClientAudioV12x customDataPacket) {
        final int timestamp = customDataPacket.timestamp.getValue();
        // Raw channel and flag values are turned into enums before the delegate sees them.
        final AudioFocusEvent channel = AudioFocusEvent.fromValue(customDataPacket.channel);
        final AudioFocusReason flags = AudioFocusReason.fromValue(customDataPacket.flags);
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/onResponseFromIVI(" + timestamp + ", " + channel + ", " + flags + ")");
        eventDelegate.onAudioResponse(timestamp, channel, flags);
    }

    private void handleRequestAudioType(PacketAudioTypeResponseV12x customDataPacket) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/requestAudioType");
        AudioType audioType = AudioType.fromValue(customDataPacket.audioType);
        eventDelegate.onAudioTypeRequest(audioType);
    }

    /**
     * Handles a client settings request related with the currently running global conversation.
     * @param packet the packet received
     */
    private void handleRuntimeClientSettings(PacketClientSettings packet) {
        // The log runs before the assignment, so it shows the previous language.
        DeepHmiLog.logDebug(logCategory,
                "MySpinStackV12x/handleRuntimeClientSettingsMessage with language = " + language);
        // no reply
        language = new String(packet.settingsData);
        eventDelegate.onClientSettingsChanged();
    }

    /**
     * Handles a client settings request related with the connection initialization.
     * @param packet the packet received
     */
    private void handleInitClientSettings(PacketClientSettings packet) {
        // Same decoding as the runtime path, but the delegate is not notified.
        language = new String(packet.settingsData);

        DeepHmiLog.logDebug(logCategory,
                "MySpinStackV12x/handleInitClientSettingsMessage with language = " + language);

    }
    /**
     * Handles an app icon request from the connected mySPIN client.
     * @param request {@link PacketClientRequestAppIcon} received packet with icon data request
     */
    private void handleIcon(PacketClientRequestAppIcon request) {
        final PacketClientRequestAppIcon packet = request;
        // The delegate is called from the icon request handler's task rather than from the packet
        // dispatch, so slow icon work does not hold up other packets.
        requestHandler.dispatchTaskOnIconRequestHandler(new Runnable() {
          @Override
          public void run() {
            // The icon info is built from the packet inside the task, using the final copy
            // captured above.
            AppIconInfo iconData = new AppIconInfo(packet);
            eventDelegate.onAppIconRequest(iconData);
          }
        });
    }

    /**
     * Forwards the app id of a start app request from the client to the event delegate.
     * @param customDataPacket   the start app packet of the client
     */
    private void handleStringNotification(PacketClientStartApp customDataPacket) {
        final String notificationString = customDataPacket.appId.getText();
        eventDelegate.onAppStartRequest(notificationString);
    }

    @Override
    public DataChannelFactory getProtocolHandler() {
        return connectionListener;
    }

    /**
     * Handed out by getProtocolHandler; the data channel calls it as connections open, resume and
     * close.
     */
    private final DataChannelFactory connectionListener = new DataChannelFactory() {
        @Override
        public void onConnectionClosed() {
            DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/onConnectionClosed");
            // The state machine is ended before the protocol handler is told and the timeout
            // detector is stopped.
            connectionStateManager.end();
            protocolHandler.onVersionError();
            stopTimeoutDetector();
        }

        @Override
        public DataChannelFactory.Receiver createReceiver(DataChannelFactory.Transmitter transmitter, boolean isLegacyIAPConnection) {
            DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/onConnectionEstablished");
            // hmiState is set before begin() so packets queued from that point on pass the null
            // check in onPacketReceived.
            hmiState = transmitter;
            connectionStateManager.begin();
            // Timeout checking is enabled only for the legacy connection kind named by the flag.
            setTimeoutEnabled(isLegacyIAPConnection);
            return connectionResult;
        }

        @Override
        public DataChannelFactory.Receiver createBufferedReceiver(DataChannelFactory.Transmitter transmitter, boolean isLegacyIAPConnection) {
            DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/onConnectionResumed");
            hmiState = transmitter;
            // Resumes with the stored protocol version instead of starting a new conversation; the
            // same receiver is returned as for a new connection.
            connectionStateManager.resume(protocolVersion);
            setTimeoutEnabled(isLegacyIAPConnection);
            return connectionResult;
        }
    };

    @Override
    public Bundle createLauncherInfo() {
        // Client fields are added only while clientData is set; otherwise the base bundle is
        // returned unchanged.
        Bundle result = super.createLauncherInfo();
        if (null != clientData) {
            result.putString("com.bosch.myspin.clientdata.KEY_NAME", clientData.getName());
            result.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_MAJOR", clientData.getProtocolMajor());
            result.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_MINOR", clientData.getProtocolMinor());
            result.putInt("com.bosch.myspin.clientdata.KEY_PROTOCOL_VERSION_REVISION", clientData.getProtocolRevision());
            result.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", clientData.getWidth());
            result.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", clientData.getHeight());
            result.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", clientData.getPhysicalWidth());
            result.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", clientData.getPhysicalHeight());
            result.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSION_OVERRIDE", clientData.getOverrideCompression());
            result.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSION_SUPPORTED", clientData.getSupportedCompressions());
            result.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE", clientData.getFrameCompression());
            result.putInt("com.bosch.myspin.clientdata.KEY_PIXELENDIANESS", clientData.getPixelEndianness());
            result.putInt("com.bosch.myspin.clientdata.KEY_PIXELFORMAT", clientData.getPixelFormat());
            result.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY", clientData.hasPhoneCallCapability());
            result.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_ROUTEGUIDANCE_CAPABILITY", clientData.hasRouteGuidanceCapability());
            result.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_POSITIONINFORMATION_CAPABILITY", clientData.hasPositionInformationCapability());
            result.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_AUDIOHANDLING_CAPABILITY", clientData.hasAudioHandlingCapability());

            result.putInt("com.bosch.myspin.clientdata.KEY_FOCUS_CONTROL_CAPABILITY", clientData.getFocusControlCapability());
            result.putBoolean("com.bosch.myspin.clientdata.KEY_REQUIRES_FOCUS_CONTROL", clientData.requiresFocusControl());
            result.putBoolean("com.bosch.myspin.clientdata.KEY_IS_TWO_WHEELER", clientData.isTwoWheeler());
            result.putBoolean("com.bosch.myspin.clientdata.KEY_IS_OTHER_VEHICLE", clientData.isOtherVehicle());
            // The push to talk flag comes from hasKeyCodeOne, matching key code 1 being routed to
            // push to talk in handleClientCustomDataKey.
            result.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_PTT_CAPABILITY", clientData.hasKeyCodeOne());

        }
        return result;
    };

    @Override
    public String getNameForId(int eventType) {
        final String result;
        // Event type 1 is named pressed, 2 released, and anything else gets a fallback name.
        switch (eventType) {
        case 1:
            result = "pressed";
            break;
        case 2:
            result = "released";
            break;
        default:
            result = "unknown event type";
            break;
        }
        return result;
    }

    @Override
    public int getIndexForPoint(int eventType, int id) {
        final int result;
        // Soft keys 1 to 3 map to their own number only on release (event type 2) and to 0
        // otherwise; for example key 2 released gives 2, key 2 pressed gives 0, and key 4 logs a
        // warning and gives 0.
        switch (id) {
            case 1:
                if (eventType == 2) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case 2:
                if (eventType == 2) {
                    result = 2;
                } else {
                    result = 0;
                }
                break;
            case 3:
                if (eventType == 2) {
                    result = 3;
                } else {
                    result = 0;
                }
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/Not provided SoftKey [ " + id + " ] received!");
                result = 0;
        }
        return result;
    }

    @Override
    public void sendHeartbeat(int counter) {
        // Only stores the counter; nothing is sent until onHeartbeatTick.
        stateUpdatePacket.pingPayload.setValue(counter);
    }

    @Override
    public void onHeartbeatTick() {
        // Goes straight to transmitPacket, so the connection check happens when the queued task
        // runs.
        transmitPacket(stateUpdatePacket);
    }

    @Override
    public boolean isReady() {
        // Ready means runtime data exists and the client can do route guidance, the capability
        // both navigation methods check.
        return null != clientData && clientData.hasRouteGuidanceCapability();
    }

    @Override
    public void sendLocation(double latitude, double longitude, String streetName) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/initiateNavigation(" + latitude + ", " + longitude + ", "
                + streetName + ")");
        if (null == clientData) {
            return;
        }

        if (clientData.hasRouteGuidanceCapability()) {
            // Latitude and longitude are converted to the protocol's fixed point decimal form.
            final DecimalV12x latitudeFixed = FixedPointConverterV12x.fromDouble(latitude);
            final DecimalV12x longitudeFixed = FixedPointConverterV12x.fromDouble(longitude);
            final PacketNavigateToV12x navPacket = new PacketNavigateToV12x();
            // A null street name leaves navName as the packet's default.
            if(streetName != null){
                navPacket.navName = new EncodedStringV12x(streetName);
            }
            // Mode 1 is navigation by coordinates; the placemark is sent with all seven texts
            // empty.
            navPacket.navMode = 1;
            navPacket.navTarget = new PacketTarget();
            navPacket.navTarget.latitude = latitudeFixed;
            navPacket.navTarget.longitude = longitudeFixed;
            navPacket.navParams = new PlacemarkV12x();
            //send empty placemark
            navPacket.navParams.text1 = new EncodedStringV12x("");
            navPacket.navParams.text2 = new EncodedStringV12x("");
            navPacket.navParams.text4 = new EncodedStringV12x("");
            navPacket.navParams.text3 = new EncodedStringV12x("");

            navPacket.navParams.text5 = new EncodedStringV12x("");
            navPacket.navParams.text6= new EncodedStringV12x("");
            navPacket.navParams.text7 = new EncodedStringV12x("");
            onPacketReceived(navPacket);

        } else {
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/Connected mySPIN client has no _NavigateTo_ capability!");
        }
    }

    @Override
    public void sendRequest(NavigationDestination location, String streetName) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/initiateNavigation(" + location + ", " + streetName + ")");
        if (null == clientData) {
            return;
        }
        if (clientData.hasRouteGuidanceCapability()) {

            final PacketNavigateToV12x navPacket = new PacketNavigateToV12x();
            if(streetName != null){
                navPacket.navName = new EncodedStringV12x(streetName);
            }

            // Mode 2 is navigation by address; coordinates are sent as zero with both integer and
            // fraction parts set explicitly.
            navPacket.navMode = 2;

            navPacket.navTarget = new PacketTarget();
            //send empty longitude and latitude
            navPacket.navTarget.longitude = new DecimalV12x();
            navPacket.navTarget.longitude.fractionPart=new Int8V12x(0);
            navPacket.navTarget.longitude.integerPart=new Int64V12x(0L);
            navPacket.navTarget.latitude = new DecimalV12x();
            navPacket.navTarget.latitude.fractionPart=new Int8V12x(0);
            navPacket.navTarget.latitude.integerPart=new Int64V12x(0L);
            navPacket.navParams = new PlacemarkV12x();
            navPacket.navParams.text1 = new EncodedStringV12x(location.getCountry());
            navPacket.navParams.text2 = new EncodedStringV12x(location.getRegion());
            // The placemark slots are not in address order here: text3 takes the city and text4
            // the postcode.
            navPacket.navParams.text4 = new EncodedStringV12x(location.getPostcode());
            navPacket.navParams.text3 = new EncodedStringV12x(location.getCity());
            navPacket.navParams.text5 = new EncodedStringV12x(location.getStreet());
            navPacket.navParams.text6= new EncodedStringV12x(location.getCrossStreet());
            navPacket.navParams.text7 = new EncodedStringV12x(location.getHouseNumber());
            onPacketReceived(navPacket);

        } else {
            DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/Connected mySPIN client has no _NavigateTo_ capability!");
        }
    }

    @Override
    public void sendReset() {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handlePhoneCallBegins");
        PacketServerStateV12x phoneCallStateChanged = new PacketServerStateV12x();
        // State 1 with value 1; shutdown sends the same state with 0.
        phoneCallStateChanged.state = 1;
        // Sets the packet's default count field, whereas sendCode replaces that field with a new
        // one.
        phoneCallStateChanged.count.setValue(1);
        onPacketReceived(phoneCallStateChanged);
    }

    @Override
    public void shutdown() {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handlePhoneCallEnds");
        PacketServerStateV12x phoneCallStateChanged = new PacketServerStateV12x();
        phoneCallStateChanged.state = 1;
        phoneCallStateChanged.count.setValue(0);
        onPacketReceived(phoneCallStateChanged);
    }

    @Override
    public void sendEnabled(boolean isPttAvailable) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/setPttAvailability(" + isPttAvailable + ")");
        PacketServerStateV12x packet = new PacketServerStateV12x();
        // State 5 carries the flag as 1 or 0.
        packet.state = 5;
        packet.count.setValue(isPttAvailable ? 1 : 0);
        onPacketReceived(packet);
    }

    @Override
    public void sendState (boolean isConnected) {
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/setMySpinConnected, " + isConnected);
        stateMachine.setMySpinConnected(isConnected);
    }

    public void sendUtcTime() {
        // Seconds from the base class helper, sent as a 64-bit value.
        long time = currentTimeSeconds();
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendUtcTime(" + time + ")");
        PacketServerCustomDataV12x customDataPacket = new PacketServerCustomDataV12x();

        // Custom data type 2 with key 4 holds the UTC seconds; sendLocalTime uses key 6 for local
        // seconds.
        customDataPacket.customDataType = 2;
        customDataPacket.customKey.value = 4;
        Int64V12x tempInt = new Int64V12x(time);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        LittleEndianOutputStreamV12x littleInputStream = new LittleEndianOutputStreamV12x(byteArrayOutputStream);
        // Preallocated to the integer's size so the length stays right if writing fails.
        customDataPacket.customBytes = new byte[tempInt.size()];
        try {
            tempInt.write(littleInputStream);
            customDataPacket.customBytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            littleInputStream.close();
        } catch (IOException e) {
            DeepHmiLog.logError(logCategory, "MySpinStackV12x/error while creating DateTime information packet", e);
        }

        customDataPacket.customValue = new PacketByteBuffer(customDataPacket.customBytes.length);

        onPacketReceived(customDataPacket);
    }

    public void sendLocalTime() {
        long localTime = currentLocalTimeSeconds();
        DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/sendLocalTime(" + localTime + ")");
        PacketServerCustomDataV12x customDataPacket = new PacketServerCustomDataV12x();

        customDataPacket.customDataType = 2;
        // Key 6 marks local time, differing from sendUtcTime only in key and time source.
        customDataPacket.customKey.value = 6;
        Int64V12x tempInt = new Int64V12x(localTime);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        LittleEndianOutputStreamV12x littleInputStream = new LittleEndianOutputStreamV12x(byteArrayOutputStream);
        customDataPacket.customBytes = new byte[tempInt.size()];
        try {
            tempInt.write(littleInputStream);
            customDataPacket.customBytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            littleInputStream.close();
        } catch (IOException e) {
            DeepHmiLog.logError(logCategory, "MySpinStackV12x/error while creating DateTimeLocal information packet", e);
        }

        customDataPacket.customValue = new PacketByteBuffer(customDataPacket.customBytes.length);

        onPacketReceived(customDataPacket);
    }

    @Override
    public void sendVehicleData(ArrayList<VehicleDataContainer> containers) {
        sendVehicleDataFilter(containers);
    }

    /**
     * Handle ClientCustomDataString message.
     * When receiving the message, it is checked which type the String has.
     * A Bluetooth MAC address is passed to the event delegate; the other known types are stored
     * in the Bundle appExtras under their related key and the extras are sent afterwards.
     * @param stringPacket to be handled in form of PacketClientCustomDataV12x
     */
    private void handleClientCustomDataString(PacketClientCustomDataV12x stringPacket) {
        final EncodedStringV12x tempString = new EncodedStringV12x();

        // Both streams are closed automatically; a read failure is logged and the text read so
        // far, if any, is used.
        try (final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(stringPacket.data);
             final LittleEndianInputStreamV12x littleInputStream = new LittleEndianInputStreamV12x(byteArrayInputStream)) {
            tempString.read(littleInputStream);
        } catch (IOException e) {
            DeepHmiLog.logError(logCategory,
                    "MySpinStackV12x/handleClientCustomDataStringType: Couldn't read byte array to string!", e);
        }
        final String data = tempString.getText();

        // The flags field selects the kind of string in the payload.
        switch (stringPacket.flags.value) {
            case 1:
                eventDelegate.onEndpointMacAddressReceived(data);
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, BTMACAddress: " + data);
                // The MAC address goes to the delegate and returns early, so it is neither stored
                // in appExtras nor followed by sendExtras.
                return;
            case 2:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_MAINMICRO_VERSION", data);
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, MainMicroVersion: " + data);
                break;
            case 3:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_SUBMICRO_VERSION", data);
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, SubMicroVersion: " + data);
                break;
            case 4:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_CANSIGNAL_VERSION", data);
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, CanSignalVersion: " + data);
                break;
            case 5:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_INFOTAINMENT_NAME", data);
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, InfotainmentName: " + data);
                break;
            case 6:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_E", data);
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, IVIFirmwareVersionE: " + new String(stringPacket.data).substring(0, stringPacket.dataLength.value));
                break;
            case 7:
                appExtras.putString("com.bosch.myspin.EXTRA_IVI_FIRMWARE_VERSION_F", data);
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, IVIFirmwareVersionF: " + data);
                break;
            // Unknown kinds are only logged, but still fall through to sendExtras below.
            default:
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleClientCustomDataStringType, Unknown custom message: " + data);
                break;
        }
        // Sends the extras after each stored version or name string, so they grow one key at a
        // time as packets arrive.
        sendExtras();
    }

    /**
     * Handle ClientCustomDataKey message.
     * When receiving the message it is checked which ClientCustomDataKeyType it has.
     * Key codes 12 to 33 are forwarded as focus control events, key code 1 as push to talk.
     * @param keyPacket to be handled in form of PacketClientCustomDataV12x
     */
    private void handleClientCustomDataKey(PacketClientCustomDataV12x keyPacket) {
        final Int8V12x keyCode = new Int8V12x();
        final Int32 timestamp = new Int32();

        // Stays false unless a four-byte timestamp follows the key code in the payload.
        boolean timestampAvailable = false;

        try (final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(keyPacket.data);
             final LittleEndianInputStreamV12x littleInputStream = new LittleEndianInputStreamV12x(byteArrayInputStream)) {
            // The key code and the timestamp are read in separate try blocks so a missing
            // timestamp does not lose the key code.
            try {
                keyCode.read(littleInputStream);
            } catch (IOException e) {
                DeepHmiLog.logError(logCategory,
                        "MySpinStackV12x/handleClientCustomDataKeyType: Couldn't parse byte array to int!",e);
            }
            try {
                timestamp.read(littleInputStream);
                timestampAvailable = true;
            } catch (IOException timestampIsNotAvailable) {
                DeepHmiLog.logError(logCategory,
                        "MySpinStackV12x/handleClientCustomDataKeyType: Couldn't parse timestamp", timestampIsNotAvailable);
            }
        } catch (IOException e) {
            DeepHmiLog.logError(logCategory,
                    "MySpinStackV12x/handleClientCustomDataKeyType: Problem while closing the stream", e);
        }

        // Codes 12 to 33 go to focus control; codes inside this range but not mapped there are
        // still forwarded with key code -1.
        if (keyCode.value >= 12 && keyCode.value <= 33){
            handleFocusControlEvent(keyCode,keyPacket.flags.value, timestampAvailable, timestamp);
        } else if (keyCode.value == 1){
            handlePushToTalk(keyPacket.flags.value);
        } else {
            DeepHmiLog.logWarning(logCategory,
                    "MySpinStackV12x/handleClientCustomDataKeyType: Unhandled ClientCustomData packet with ClientCustomDataKeyCode: "
                    + (int) keyCode.value);
        }
    }

    private void handleFocusControlEvent(Int8V12x keyCode, short action, boolean timestampAvailable, Int32 timestamp) {

        // -1 stays when the action is not recognized, and the event is still sent to the delegate.
        int eventAction = -1;
        switch (action) {
            // Press and release map to 0 and 1, the values of Android's KeyEvent.ACTION_DOWN and
            // ACTION_UP; long press, click and abort get the custom values 1010, 1011 and 2000.
            case 1: eventAction = 0;
                    DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: action: Press");
                    break;
            case 2: eventAction = 1;
                    DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: action: Release");
                    break;
            case 3: eventAction = 1010;
                    DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: action: LongPress");
                    break;
            case 4: eventAction = 1011;
                    DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: action: Click");
                    break;
            case 6: eventAction = 2000;
                    DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: action: Abort");
                    break;
            default: DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/handleFocusControlEvent: Unhandled action: " + action);
                     break;
        }

        // -1 stays for any key code in range that has no case, for example 13.
        int eventKeyCode = -1;
        switch (keyCode.value) {
            case 30:
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: DPadUp");
                // With the ARROW_4_WAY capability (flag 4), the client's D-pad keys become Android D-pad key codes.
                // Without it, they become the custom codes 1002 and 1003.
                if (clientData.hasArrow4WayCapability()) {
                    eventKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                } else {
                    // Without the capability up and left both become 1002 and down and right both
                    // become 1003, so only two directions can be told apart.
                    eventKeyCode = 1002;
                }
                break;
            case 31:
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: DPadDown");
                if (clientData.hasArrow4WayCapability()) {
                    eventKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                } else {
                    eventKeyCode = 1003;
                }
                break;
            case 32:
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: DPadLeft");
                if (clientData.hasArrow4WayCapability()) {
                    eventKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                } else {
                    eventKeyCode = 1002;
                }
                break;
            case 33:
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: DPadRight");
                if (clientData.hasArrow4WayCapability()) {
                    eventKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                } else {
                    eventKeyCode = 1003;
                }
                break;
            case 12:
                eventKeyCode = KeyEvent.KEYCODE_ENTER;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: Ok");
                break;
            case 14:
                eventKeyCode = KeyEvent.KEYCODE_BACK;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: Back");
                break;
            case 20:
                // Knob ticks map to custom codes, clockwise to 1001 and counter-clockwise to 1000.
                eventKeyCode = 1001;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: KnobTickCW");
                break;
            case 21:
                eventKeyCode = 1000;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: keyCode: KnobTickCCW");
                break;
            default: DeepHmiLog.logWarning(logCategory, "MySpinStackV12x/handleFocusControlEvent: Unhandled keyCode: " + (int) keyCode.value);
                     break;
        }

        // With a timestamp read from the payload the client's value is used; otherwise the event
        // is built without one.
        if (timestampAvailable) {
            int timestampInt = timestamp.getValue();
            DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: timestamp from IVI = " + timestampInt);
            eventDelegate.onFocusControlEvent(new MySpinFocusControlEvent(eventAction, eventKeyCode, timestampInt));
        } else {
            DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/handleFocusControlEvent: no timestamp provided, will be generated");
            eventDelegate.onFocusControlEvent(new MySpinFocusControlEvent(eventAction, eventKeyCode));
        }
    }

    /**
     * Handle a Push To Talk event.
     * @param action only a click (4) triggers push to talk, other actions are logged
     */
    private void handlePushToTalk(short action) {
        if (action == 4) {
            eventDelegate.onPushToTalk();
        } else {
            DeepHmiLog.logWarning(logCategory,
                    "MySpinStackV12x/handlePushToTalk: Found Push To Talk Event which was not sent as ClientCustomDataKeyType.Click but as: "
                    + action);
        }
    }
}
