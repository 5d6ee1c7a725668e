package com.bosch.myspin.keyboardlib;

/**
 * The state machine of the mySPIN protocol. <br>
 * Real protocol steps need to be implemented in the subclass.
 */
public class MySpinStateMachineBase {

    /** The log category for mySPIN logging */
    private static final DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.MySpinProtocol;

    /** no protocol state */
    protected static final int STATE_NONE = 0;
    /** handshake state */
    protected static final int STATE_HANDSHAKE = 1;
    /** init state */
    protected static final int STATE_INIT = 2;
    /** runtime state */
    protected static final int STATE_RUNTIME = 3;

    /** The current state of the statemachine */
    protected int state = STATE_NONE;

    /**
     * <p>
     * Creates a log entry about unknown packet
     * </p>
     */
    protected void logWrongEvent() {
        // Reports the current state, not the one the packet was meant for.
        DeepHmiLog.logWarning(logger, "MySPinStateMachineBase/Packet has wrong event type in state ["
                + getStateName(state) + "]");
    }

    /**
     * get the name of state
     *
     * @param stateId
     *            the id of state
     * @return the name
     */
    protected String getStateName(int stateId) {
        // Returned for any id outside STATE_NONE..STATE_RUNTIME (0..3).
        String stateName = "!unknown state!";
        switch (stateId) {
        case STATE_NONE:
            stateName = "STATE_NONE";
            break;
        case STATE_HANDSHAKE:
            stateName = "STATE_HANDSHAKE";
            break;
        case STATE_INIT:
            stateName = "STATE_INIT";
            break;
        case STATE_RUNTIME:
            stateName = "STATE_RUNTIME";
            break;
        default:
            break;
        }
        return stateName;
    }

    /**
     * A listener for the {@link MySpinStateMachineBase}.
     */
    public interface StateMachineListener<T, C> {
        /**
         * A packet event is received.
         *
         * @param packet the received packet
         */
        void onPacketReceived(final T packet);

        /**
         * Connection config info for server received
         *
         * @param config the config info
         */
        void onConfigReceived(final C config);

        /**
         * A packet was sent.
         *
         * @param packet the packet send
         */
        void onPacketSent(final T packet);

        /**
         * A sent packet was rejected.
         *
         * @param packet the packet rejected
         */
        void onPacketRejected(final T packet);

        /**
         * The state of the state machine has changed.
         *
         * @param state the new state of the state machine
         */
        void onStateChanged(final int state);

        /** A connection was finished. */
        void onFinished();
    }
}
