package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.serversdk.SdkException;

/**
 * State machine for the v 1.2.x protocol. It manages the state changes and reacts to incoming events in an defined way.
 * Incoming events are generally received packets. Packets to be sent are not processed through this state machine. Any
 * packet received which is not meant to be handled in the current state is typically ignored.
 */
public class MySpinStateMachineV12x extends MySpinStateMachineBase implements PacketHandlerDelegate<PacketV12x> {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    /** Callback */
    private StateMachineListener<PacketV12x, ClientDataV12x> eventListener;

    /** Holds the data of the client once available */
    private ClientDataV12x clientData;

    private boolean clientInitDone;

    private boolean serverInitDone;

    /**
     * The listener is required because every state change and outgoing packet is reported through
     * it.
     */
    public MySpinStateMachineV12x(StateMachineListener<PacketV12x, ClientDataV12x> eventListener) throws SdkException {
        super();
        if (null == eventListener) {
            throw new SdkException("EventListener must not be null!!");
        }

        this.eventListener = eventListener;
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/MySPIN Protocol version: 1.2.0");
    }

    /** 
     * Initiates the state machine to the INIT state ready to process the ClientIdentify message received later.
     * You do not need to use this method is you call resume() in initialization step for continuing a connection.
     */
    public void begin() {
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/begin");
        // Starts the handshake only from IDLE. Any other state is left unchanged and 2 is reported
        // to the listener.
        if (0 == state) {
            changeState(1); // INIT - start the handshake
        } else {
            eventListener.onStateChanged(2);
        }
    }

    /** 
     * Use the {@link ClientProtocolVersion} supplied and resume handling the connection.
     * Before starting data streaming the server expects an ClientInit message from client. You do not need
     *  to call begin() method before if you call resume().
     * 
     * @param clientVersion desired protocol version to continue
     */
    public void resume(ClientProtocolVersion clientVersion) {
        // Only version numbers 120 to 129 are accepted. Resuming still waits for ClientInit and
        // ClientInitDone before RUNTIME.
        if (clientVersion == null || clientVersion.getVersionNumber() < 120 || clientVersion.getVersionNumber() >= 130) {
            throw new IllegalArgumentException("This stack supports only 1.2.x protocol version!");
        }
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/resume");
        // clientData must be set before state 2, which is the only state where ClientInit is
        // applied.
        if (0 == state) {
            clientData = new ClientDataV12x(clientVersion);
            changeState(2);
        } else {
            DeepHmiLog.logError(logCategory, "MySpinStateMachineV12x/" + "Can't resume the MySpinStateMachine, its already running");
        }
    }

    /** 
     * End the current connection
     */
    public void end() {
        // Always resets to IDLE and reports onFinished, even when already IDLE.
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/end");
        changeState(0); // IDLE
        eventListener.onFinished();
    }

    /** 
     * Here incoming packets are delegated.
     */
    @Override
    public void onPacket(PacketV12x packet) {
        processPacket(packet);
    }

    /**
     * States are 0 IDLE, 1 INIT, 2 INIT_RESPONSE and 3 RUNTIME. Before RUNTIME, an unexpected
     * packet type is only logged.
     */
    private void processPacket(PacketV12x packet) {
        switch (state) {
        case 0: // State: Idle
            logWrongEvent();
            break;
        case 1: // State: Init
            switch (packet.getHeader().type) {
            case 1: // identify
                DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/" + "handlePacket, Received ClientProtocolVersion");
                // The cast relies on header type 1 arriving as PacketClientProtocolVersionV12x; any
                // other class throws ClassCastException.
                PacketClientProtocolVersionV12x identify = (PacketClientProtocolVersionV12x) packet;
                if (isSupportedClientVersion(identify)) {
                    clientData = new ClientDataV12x(identify);
                    changeState(2);
                } else {
                    // An unsupported version leaves the machine in INIT, waiting for another
                    // identify packet.
                    eventListener.onStateChanged(1);
                }
                break;
            default:
                logWrongEvent();
                break;
            }
            break;
        case 2: // State: InitResponse
            switch (packet.getHeader().type) {
            case 11: // ClientInit
                DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/" + "handlePacket, Received ClientInit");
                PacketClientInitV12x cInit = (PacketClientInitV12x) packet;
                // Both paths into state 2 set clientData before entering it.
                if (clientData != null) {
                    clientData.initFromClientInit(cInit);
                }
                // The server side of the init exchange runs even without client data. It sets
                // serverInitDone before the readiness check.
                respondToClientInit();
                // ClientInitDone may arrive before or after ClientInit, so readiness is checked
                // after each of them.
                enterRuntimeIfReady();
                break;
            case 17:
                DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/" + "handlePacket, Received ClientInitDone");
                PacketClientInitDone clientInitDoneMsg = (PacketClientInitDone) packet;
                // Only a result of 1 counts. Any other value leaves clientInitDone false, and the
                // handshake waits for another ClientInitDone.
                if (clientInitDoneMsg.initResult == 1) {
                    clientInitDone = true;
                    enterRuntimeIfReady();
                } else {
                    DeepHmiLog.logDebug(logCategory,
                            "MySpinStateMachineV12x/" + "handlePacket, Received ClientInitDone is invalid (Successful = Flag.FALSE)");
                }
                break;
            // Voice support info and settings are not accepted before RUNTIME; the listener is
            // told they were rejected.
            case 61: // ClientVoiceSupportInfo
                DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/"
                        + "handlePacket, Received ClientVoiceSupportInfo in INIT state");
                eventListener.onPacketRejected(packet);
                break;
            case 69: // ClientSettings
                DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/"
                        + "handlePacket, Received ClientSettings in INIT state");
                eventListener.onPacketRejected(packet);
                break;
            default:
                logWrongEvent();
                break;
            }
            break;
        case 3: // State: Runtime
            // In RUNTIME every packet is passed on unchanged, whatever its type.
            eventListener.onPacketSent(packet);
            break;
        default:
            DeepHmiLog.logWarning(logCategory, "MySpinStateMachineV12x/" + "STATE NOT DEFINED");
            break;
        }
    }

    /**
     * Change the state handling to the given state. Additional actions are done when required by the state-change.
     * 
     * @param newState
     *            the new state
     */
    private void changeState(int newState) {
        int oldState = state;
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/" + "STATE_CHANGE [" + getStateName(oldState) + "] => ["
                + getStateName(newState) + "]");

        // No transition is checked against the old state; re-entering a state repeats its side
        // effects.
        state = newState;
        switch (state) {
        // Entering IDLE or INIT clears the client data and both done flags, so a later handshake
        // must complete both sides again.
        case 0: // IDLE
            clientData = null;
            clientInitDone = false;
            serverInitDone = false;
            break;
        case 1: // INIT
            clientData = null;
            clientInitDone = false;
            serverInitDone = false;
            break;
        case 2: // INIT_RESPONSE
            PacketServerProtocolAcknowledgeV12x accept = new PacketServerProtocolAcknowledgeV12x();
            accept.value = 1;
            eventListener.onPacketReceived(accept);
            DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/changeToState, Sent ServerProtocolAcknowledge");
            break;
        case 3: // RUNTIME
            // RUNTIME requires both sides to have finished init; entering it any other way throws
            // IllegalStateException.
            if (!clientInitDone || !serverInitDone) {
                String args = "Can't change into runtime state before ClientInitDone (%s) was received and "
                        + "ServerInitDone (%s) has been sent"; 
                throw new IllegalStateException(String.format(args, clientInitDone, serverInitDone));
            }
            DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/changeToState, Runtime begin");
            eventListener.onConfigReceived(clientData);
            break;
        default:
            DeepHmiLog.logError(logCategory, "MySpinStateMachineV12x/Unknown state!");
            break;
        }
    }

    /**
     * Sends ServerInitAcknowledge, then ServerInit, then ServerInitDone, in that order. A repeated
     * ClientInit in state 2 sends all three again.
     */
    private void respondToClientInit() {
        PacketServerInitAcknowledgeV12x ServerInitAck = new PacketServerInitAcknowledgeV12x();
        ServerInitAck.initAckStatus = 1;
        eventListener.onPacketReceived(ServerInitAck);
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/respondToClientInit, Sent ServerInitAcknowledge");

        PacketServerInitV12x serverInit = new PacketServerInitV12x();
        serverInit.initFlags = 1;
        serverInit.initName.setText("mySPIN Android Server");
        serverInit.initVersion.count.setValue(1);
        serverInit.initVersion.ids = new int[1];
        serverInit.initVersion.ids[0] = 1;
        serverInit.initSession = 6;
        serverInit.initOptionsA.setText("Android");
        eventListener.onPacketReceived(serverInit);
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/respondToClientInit, Sent ServerInit");

        PacketServerInitDone serverInitDonePacket = new PacketServerInitDone();
        serverInitDonePacket.value = 1;
        eventListener.onPacketReceived(serverInitDonePacket);
        // The flag is set only after ServerInitDone has been handed to the listener.
        serverInitDone = true;
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV12x/respondToClientInit, Sent ServerInitDone");
    }

    /**
     * The only place RUNTIME is entered, so the check in changeState does not trip on this path.
     */
    private void enterRuntimeIfReady() {
        if (serverInitDone && clientInitDone) {
            changeState(3); //RUNTIME
        }
    }

    /**
     * Accepts protocol 1.2 and also 0.1; the build number is ignored.
     */
    private boolean isSupportedClientVersion(PacketClientProtocolVersionV12x identify) {
        return identify.protocolVersion.major.getValue() == 1 && identify.protocolVersion.minor.getValue() == 2
                || identify.protocolVersion.major.getValue() == 0 && identify.protocolVersion.minor.getValue() == 1;
    }
}
