package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.serversdk.SdkException;

/**
 * State machine for the v 1.1.x protocol. It manages the state changes and
 * reacts to incoming events in an defined way. Incoming events are generally
 * received packets. Packets to be sent are not processed through this state
 * machine. Any packet received which is not meant to be handled in the
 * current state is typically ignored.
 */
public class MySpinStateMachineV11x extends MySpinStateMachineBase implements PacketHandlerDelegate<PacketV11x> {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    /** Callback */
    private StateMachineListener<PacketV11x, ClientDataV11x> eventListener;

    /** Holds the data of the client once available */
    private ClientDataV11x clientData;

    /**
     * The listener is required because every state change reports through it; a null one is
     * rejected here rather than failing on the first packet.
     */
    public MySpinStateMachineV11x(StateMachineListener<PacketV11x, ClientDataV11x> eventListener) throws SdkException {
        super();
        if (null == eventListener) {
            throw new SdkException("EventListener must not be null!!");
        }

        this.eventListener = eventListener;
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV11x/MySPIN Protocol version: 1.1.3");
    }

    /**
     * Starts the handshake only from IDLE. A call in any other state leaves the state unchanged
     * and reports 2 to the listener.
     */
    public void begin() {
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV11x/begin");
        if (0 == state) {
            changeState(1); // INIT - start the handshake
        } else {
            eventListener.onStateChanged(2);
        }
    }

    /**
     * Skips the identify step for a client whose version is already known. Only version numbers
     * 110 to 119 are accepted, and only while IDLE.
     */
    public void resume(ClientProtocolVersion clientVersion) {
        if (clientVersion == null || clientVersion.getVersionNumber() < 110 || clientVersion.getVersionNumber() >= 120) {
            throw new IllegalArgumentException("This stack supports only 1.1.x protocol version!");
        }
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV11x/resume");
        if (0 == state) {
            // clientData must be set before entering state 2, because the later move to RUNTIME
            // hands it to the listener.
            clientData = new ClientDataV11x(clientVersion);
            changeState(2);
        } else {
            DeepHmiLog.logError(logCategory, "MySpinStateMachineV11x/" + "Can't resume the MySpinStateMachine, its already running");
        }
    }

    /**
     * Always resets to IDLE and reports onFinished, even when already IDLE.
     */
    public void end() {
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV11x/end");
        changeState(0); // IDLE
        eventListener.onFinished();
    }

    @Override
    public void onPacket(PacketV11x packet) {
        processPacket(packet);
    }

    /**
     * States are 0 IDLE, 1 INIT, 2 INIT_RESPONSE and 3 RUNTIME. Before RUNTIME, a packet type that
     * is not expected in the current state is only logged.
     */
    private void processPacket(PacketV11x packet) {
        switch (state) {
        case 0: // State: Idle
            logWrongEvent();
            break;
        case 1: // State: Init
            switch (packet.getHeader().type) {
            case 1: // identify
                // The cast relies on header type 1 arriving as PacketClientProtocolVersionV11x; any
                // other class throws ClassCastException.
                PacketClientProtocolVersionV11x identify = (PacketClientProtocolVersionV11x) packet;
                if (isSupportedVersion(identify)) {
                    clientData = new ClientDataV11x(identify);
                    changeState(2);
                } else {
                    // An unsupported version leaves the machine in INIT, so another identify
                    // packet can still be accepted.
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
            case 11: // ClientInit (no ClientInitDone message expected)
                PacketClientInitV11x cInit = (PacketClientInitV11x) packet;
                // Without client data there is nothing to apply the ClientInit to, so the
                // handshake is dropped back to IDLE.
                if (clientData != null) {
                    clientData.applyClientInit(cInit);
                    changeState(3); // RUNTIME
                } else {
                    changeState(0); // IDLE
                }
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
            DeepHmiLog.logWarning(logCategory, "MySpinStateMachineV11x/" + "STATE NOT DEFINIED");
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
        // No transition is checked against the old state; re-entering a state repeats its side
        // effects.
        int oldState = state;
        DeepHmiLog.logDebug(logCategory, "MySpinStateMachineV11x/" + "STATE_CHANGE [" + getStateName(oldState) + "] => ["
                + getStateName(newState) + "]");

        state = newState;
        switch (state) {
        // Entering IDLE or INIT discards the client data, so a new handshake starts empty.
        case 0: // IDLE
            clientData = null;
            break;
        case 1: // INIT
            clientData = null;
            break;
        case 2: // INIT_RESPONSE
            // Entering INIT_RESPONSE always acknowledges the protocol with status 1.
            PacketServerProtocolAcknowledge accept = new PacketServerProtocolAcknowledge();
            accept.status = 1;
            eventListener.onPacketReceived(accept);
            break;
        case 3: // RUNTIME
            // V1.1.x has no ClientInitDone, so entering RUNTIME sends ServerInitAcknowledge and
            // then ServerInit. The configuration is reported only after both packets.
            PacketServerInitAcknowledge ServerInitAck = new PacketServerInitAcknowledge();
            ServerInitAck.status = 1;
            eventListener.onPacketReceived(ServerInitAck);
            PacketServerInit serverInit = new PacketServerInit();
            serverInit.mode = 1;
            serverInit.title.setText("mySPIN Android Server");
            serverInit.entries.header.setValue(1);
            serverInit.entries.keys = new int[1];
            serverInit.entries.keys[0] = 1;
            serverInit.count = 2;
            serverInit.extra.setText("Android");
            eventListener.onPacketReceived(serverInit);
            eventListener.onConfigReceived(clientData);
            break;
        default:
            DeepHmiLog.logError(logCategory, "MySpinStateMachineV11x/Unknown state!");
            break;
        }
    }

    /**
     * Accepts protocol 1.1 and also 0.1; the build number is ignored.
     */
    private boolean isSupportedVersion(PacketClientProtocolVersionV11x identify) {
        return identify.version.major.getValue() == 1 && identify.version.minor.getValue() == 1
                || identify.version.major.getValue() == 0 && identify.version.minor.getValue() == 1;
    }
}
