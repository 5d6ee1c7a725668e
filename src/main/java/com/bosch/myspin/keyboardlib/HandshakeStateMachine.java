package com.bosch.myspin.keyboardlib;

/**
 * StateMachine for the handshake on mySPIN protocol. <br>
 * The handshake state machine is able to parse the version response that the app is sending to the
 * server. <br>
 * The received version is passed to the {@link VersionListener}.
 */
public class HandshakeStateMachine implements PacketHandlerDelegate<PacketClientProtocolVersion> {
    /** The log category for mySPIN logging */
    private final static DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.MySpinProtocol;

    /** The current state for this {@link HandshakeStateMachine} */
    private int handshakeState = MySpinStateMachineBase.STATE_NONE;

    /** Stores the version listener for this {@link HandshakeStateMachine} */
    private VersionListener listener;

    /** Interface for the version listener */
    public interface VersionListener {
        /**
         * A version is received
         *
         * @param clientProtocolVersion
         *            the new received {@link ClientProtocolVersion}
         */
        public void onVersionReceived(ClientProtocolVersion clientProtocolVersion);
    }

    /**
     * Constructor for {@link HandshakeStateMachine}
     *
     * @param versionListener  defines the version listener for this {@link HandshakeStateMachine}
     */
    public HandshakeStateMachine(VersionListener versionListener) {
        if (versionListener == null) {
            throw new IllegalArgumentException("VehicleData must not be null!");
        }
        this.listener = versionListener;
    }

    /** Start the handshake process. */
    public void begin() {
        DeepHmiLog.logDebug(logger, "HandshakeStateMachine/begin");
        // Only allowed from STATE_NONE; a second begin only logs and leaves the state unchanged.
        if (handshakeState == MySpinStateMachineBase.STATE_NONE) {
            handshakeState = MySpinStateMachineBase.STATE_HANDSHAKE;
        } else {
            DeepHmiLog.logError(logger, "HandshakeStateMachine/Handshake is already running.");
        }
    }

    /** End the handshake process. */
    public void end() {
        DeepHmiLog.logDebug(logger, "HandshakeStateMachine/end");
        // Always returns to STATE_NONE, so later packets are logged and dropped.
        handshakeState = MySpinStateMachineBase.STATE_NONE;
    }

    @Override
    public void onPacket(final PacketClientProtocolVersion packet) {
        // Packets are handled only in STATE_HANDSHAKE; any other state logs and drops them.
        if (handshakeState == MySpinStateMachineBase.STATE_HANDSHAKE) {
            if (packet == null) {
                throw new IllegalArgumentException("received null packet");
            } else {
                // A negative part makes the constructor throw before the listener runs. The state
                // is not changed here, so every version packet during the handshake notifies the
                // listener.
                ClientProtocolVersion version = new ClientProtocolVersion(packet.version.major
                        .getValue(), packet.version.minor.getValue(), packet.version.patch.getValue());
                listener.onVersionReceived(version);
            }
        } else {
            DeepHmiLog.logError(logger, "HandshakeStateMachine/Packet has unsupported event type in HANDSHAKE state");
        }
    }
}
