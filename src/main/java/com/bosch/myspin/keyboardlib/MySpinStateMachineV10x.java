/*
 * Drives the 1.0.x session through integer states 0 to 3. begin moves from 0 to 1 and resume jumps
 * from 0 to 2 with ClientData built from the given version; in state 1 a valid version packet
 * (type 1) leads to 2, and in state 2 an init packet (type 11) completes ClientData and leads to
 * 3. Entering 2 or 3 sends acknowledgement packets through the listener's onPacketReceived, and
 * entering 3 also hands ClientData to onConfigReceived; in state 3 every packet is passed to
 * onPacketSent. end returns to 0 from any state and calls onFinished.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.serversdk.SdkException;

/**
 * State machine controlling the mySPIN session for protocol 1.0.x and notifying
 * the listener on error conditions.
 *
 */
public class MySpinStateMachineV10x extends MySpinStateMachineBase implements PacketHandlerDelegate<Packet> {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    /**
     * Created on the way to state 2, completed by the init packet, and cleared on entering state 0
     * or 1.
     */
    private ClientData clientData;
    private StateMachineListener<Packet, ClientData> sessionCallback;

    public MySpinStateMachineV10x(StateMachineListener<Packet, ClientData> callback) throws SdkException {
        super();
        // A null listener is rejected with SdkException, so sessionCallback is never null
        // afterwards.
        if (callback == null) {
            throw new SdkException("VehicleData must not be null!!");
        }

        sessionCallback = callback;

        DeepHmiLog.info(logCategory, "MySpinStateMachineV10x/MySPIN Protocol version: " + 1 + "." + 0 + "." + 3);
    }

    public void begin() {
        DeepHmiLog.info(logCategory, "MySpinStateMachineV10x/begin");

        // begin is only valid from state 0; otherwise the state is kept and error 2 is reported to
        // the listener.
        if (state == 0) {
            changeState(1);
        } else {
            sessionCallback.onStateChanged(2);
        }
    }

    public void resume(ClientProtocolVersion protocolVersion) {
        if (protocolVersion == null || protocolVersion.getVersionNumber() < 100 || protocolVersion.getVersionNumber() >= 110) {
            throw new IllegalArgumentException("This stack supports only 1.0.x protocol version!");
        }
        DeepHmiLog.info(logCategory, "MySpinStateMachineV10x/resume");

        // Resuming skips the version packet: ClientData is built from the given version and state
        // 2 sends its acknowledgement at once.
        if (state == 0) {
            clientData = new ClientData(protocolVersion);
            changeState(2);
        } else {
            DeepHmiLog.error(logCategory, "MySpinStateMachineV10x/Can't resume the MySpinStateMachine, its already running");
        }
    }

    public void end() {
        DeepHmiLog.info(logCategory, "MySpinStateMachineV10x/end");
        // No state check: any state returns to 0, which clears clientData, and onFinished is
        // always called.
        changeState(0);
        sessionCallback.onFinished();
    }

    /**
     * Processes packets depending on the current state. New state is verified and,
     * if needed, protocol listener is notified or packets are sent back.
     */
    @Override
    public void onPacket(Packet packet) {
        processPacket(packet);
    }

    /**
     * Handler for the state machine used by Client.
     */
    private void processPacket(Packet packet) {
        // States 0, 1 and 2 accept only the packet that moves the handshake forward and log
        // anything else; state 3 forwards every packet.
        switch (state) {
            case 0: {
                logWrongEvent();
                break;
            }
            case 1: {
                switch (packet.getHeader().type) {
                    case 1: {
                        // An unsupported version keeps state 1 and reports error 1, so the client
                        // may send another version packet.
                        if (isValidHandshake((PacketClientProtocolVersion) packet)) {
                            clientData = new ClientData((PacketClientProtocolVersion) packet);
                            changeState(2);
                        } else {
                            sessionCallback.onStateChanged(1);
                        }
                        break;
                    }
                    default: {
                        logWrongEvent();
                    }
                }
                break;
            }
            case 2: {
                switch (packet.getHeader().type) {
                    case 11: {
                        PacketClientInit handshake = (PacketClientInit) packet;
                        // Without ClientData from a prior version packet the session falls back to
                        // state 0.
                        if (clientData != null) {
                            clientData.updateFromPacket(handshake);
                            changeState(3);
                        } else {
                            changeState(0);
                        }
                        break;
                    }
                    default: {
                        logWrongEvent();
                    }
                }
                break;
            }
            case 3: {
                sessionCallback.onPacketSent(packet);
                break;
            }
            default:
                DeepHmiLog.warning(logCategory, "MySpinStateMachineV10x/STATE NOT DEFINED");
        }
    }

    /**
     * Common method to change the current state and handle tasks performed while switching to new state.
     */
    private void changeState(int newState) {
        // The old state is not checked, so entry actions run on every call, even when the state
        // does not change.
        final int oldState = state;
        DeepHmiLog.info(logCategory, "MySpinStateMachineV10x/STATE_CHANGE [" + getStateName(oldState) + "] => [" + getStateName(newState) + "]");
        state = newState;
        switch (state) {
            case 0: {
                clientData = null;
                break;
            }
            case 1: {
                clientData = null;
                break;
            }
            case 2: {
                // Entering state 2 always sends a protocol acknowledgement with type 1.
                final PacketServerProtocolAcknowledgeV10x loadApp = new PacketServerProtocolAcknowledgeV10x();
                loadApp.type = 1;
                sessionCallback.onPacketReceived(loadApp);
                break;
            }
            case 3: {
                //send state notification
                final PacketServerInitAcknowledgeV10x stateInitialized = new PacketServerInitAcknowledgeV10x();
                // Entering state 3 sends the init acknowledgement, then the server info, and only
                // then hands the client data to the listener, so both packets go out before
                // runtime setup begins.
                stateInitialized.status = 1;
                sessionCallback.onPacketReceived(stateInitialized);

                // send server info
                final PacketServerInfo serverInfo = new PacketServerInfo();
                serverInfo.flags = 0x0001;
                serverInfo.serverName.setText("mySPIN Android Server");

                serverInfo.config.header.setValue(1);
                serverInfo.config.keys = new int[1];
                serverInfo.config.keys[0] = 1;
                serverInfo.reserved.value = 0x0001;
                sessionCallback.onPacketReceived(serverInfo);

                //hand the client data over to the listener
                sessionCallback.onConfigReceived(clientData);
                break;
            }
            default: {
                //normally unreachable
                DeepHmiLog.error(logCategory, "MySpinStateMachineV10x/Unknown state!");
            }
        }
    }

    /**
     * Verifies whether the handshake packet contains protocol version supported by this app.
     */
    private boolean isValidHandshake(PacketClientProtocolVersion data) {
        // Accepts version 1.0 or 0.1: for example major 1 and minor 0 pass, while 1.1 fails.
        return (data.version.major.getValue() == 1 && data.version.minor.getValue() == 0) || (data.version.major.getValue() == 0 && data.version.minor.getValue() == 1);
    }
}
