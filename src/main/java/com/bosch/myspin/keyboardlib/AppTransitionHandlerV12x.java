package com.bosch.myspin.keyboardlib;

/**
 * Sends the app transition state messages of protocol v1.2.x and dispatches the respective {@link TransitionEvent}.
 */
class AppTransitionHandlerV12x extends AppTransitionHandlerBase {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AppTransitions;
    private ResultCallback<PacketServerState2> transitionSender;

    /**
     * These messages are shared by every handler instance, so they must not be changed after the
     * static initializer.
     */
    private static final PacketServerState2 transitionBeginsMessage;
    private static final PacketServerState2 transitionEndsMessage;
    private static final PacketServerState2 inactiveBeginsMessage;
    private static final PacketServerState2 inactiveEndsMessage;
    static {
        // The state field selects the kind (2 transition, 3 inactive); count 1 marks a begin and
        // count 0 an end.
        transitionBeginsMessage = new PacketServerState2();
        transitionBeginsMessage.state = 2;
        transitionBeginsMessage.count.setValue(1);

        transitionEndsMessage = new PacketServerState2();
        transitionEndsMessage.state = 2;
        transitionEndsMessage.count.setValue(0);

        inactiveBeginsMessage = new PacketServerState2();
        inactiveBeginsMessage.state = 3;
        inactiveBeginsMessage.count.setValue(1);

        inactiveEndsMessage = new PacketServerState2();
        inactiveEndsMessage.state = 3;
        inactiveEndsMessage.count.setValue(0);
    }

    /**
     * A sender is required, since every callback sends a message before dispatching.
     */
    AppTransitionHandlerV12x(ResultCallback<PacketServerState2> transitionSender) {
        if (transitionSender == null) {
            throw new IllegalArgumentException("transitionSender is null!");
        }
        this.transitionSender = transitionSender;
    }

    /**
     * Each callback sends its message first and then dispatches the event. The log text names the
     * message that is sent.
     */
    @Override
    protected void onTransitionBegin() {
        DeepHmiLog.logDebug(logCategory, "AppTransitionHandlerV12x/TRANSITION_ENDS");
        transitionSender.onResult(transitionEndsMessage);
        dispatchTransition(TransitionEvent.TransitionEnds);
    }

    @Override
    protected void onTransitionEnd() {
        DeepHmiLog.logDebug(logCategory, "AppTransitionHandlerV12x/TRANSITION_BEGINS");
        transitionSender.onResult(transitionBeginsMessage);
        dispatchTransition(TransitionEvent.TransitionBegins);
    }

    @Override
    protected void onInactiveEnd() {
        DeepHmiLog.logDebug(logCategory, "AppTransitionHandlerV12x/INACTIVE_BEGINS");
        transitionSender.onResult(inactiveBeginsMessage);
        dispatchTransition(TransitionEvent.InactiveBegins);
    }

    @Override
    protected void onInactiveBegin() {
        DeepHmiLog.logDebug(logCategory, "AppTransitionHandlerV12x/INACTIVE_ENDS");
        transitionSender.onResult(inactiveEndsMessage);
        dispatchTransition(TransitionEvent.InactiveEnds);
    }
}
