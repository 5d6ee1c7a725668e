package com.bosch.myspin.keyboardlib;

/**
 * Sends a server state packet for every app transition event.
 */
class AppTransitionHandler extends AppTransitionHandlerBase {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AppTransitions;
    private ResultCallback<PacketServerState> transitionSender;
    /**
     * The four packets are static and shared by all instances. Mode 2 packets carry transitions
     * and mode 3 inactivity, with config 1 for begins and 0 for ends.
     */
    private static final PacketServerState transitionBeginsPacket = new PacketServerState();
    private static final PacketServerState transitionEndsPacket = new PacketServerState();
    private static final PacketServerState inactiveBeginsPacket = new PacketServerState();
    private static final PacketServerState inactiveEndsPacket = new PacketServerState();

    static {
        transitionBeginsPacket.mode = 2;
        transitionBeginsPacket.config.setValue(1);
        transitionEndsPacket.mode = 2;
        transitionEndsPacket.config.setValue(0);
        inactiveBeginsPacket.mode = 3;
        inactiveBeginsPacket.config.setValue(1);
        inactiveEndsPacket.mode = 3;
        inactiveEndsPacket.config.setValue(0);
    }

    /**
     * Creates a new AppTransitionHandler instance if required parameters are provided.
     *
     * @param transitionSender sender of the control messages
     * @throws IllegalArgumentException if the sender is null
     */
    AppTransitionHandler(final ResultCallback<PacketServerState> transitionSender) {
        // A null sender is rejected here, so the callbacks below never need to check it.
        if (transitionSender == null) {
            throw new IllegalArgumentException("transitionSender is null!");
        }
        this.transitionSender = transitionSender;
    }

    /**
     * Each callback sends its packet through the sender before dispatching the event of the same
     * name.
     */
    @Override
    protected void onTransitionBegin() {
        DeepHmiLog.info(logCategory, "AppTransitionHandlerV11x/TRANSITION_ENDS");
        //transitionSender can't be null since there is a null check in constructor of this class.
        transitionSender.onResult(transitionEndsPacket);
        dispatchTransition(TransitionEvent.TransitionEnds);
    }

    @Override
    protected void onTransitionEnd() {
        DeepHmiLog.info(logCategory, "AppTransitionHandlerV11x/TRANSITION_BEGINS");
        transitionSender.onResult(transitionBeginsPacket);
        dispatchTransition(TransitionEvent.TransitionBegins);
    }

    @Override
    protected void onInactiveEnd() {
        DeepHmiLog.info(logCategory, "AppTransitionHandlerV11x/INACTIVE_BEGINS");
        transitionSender.onResult(inactiveBeginsPacket);
        dispatchTransition(TransitionEvent.InactiveBegins);
    }

    @Override
    protected void onInactiveBegin() {
        DeepHmiLog.info(logCategory, "AppTransitionHandlerV11x/INACTIVE_ENDS");
        transitionSender.onResult(inactiveEndsPacket);
        dispatchTransition(TransitionEvent.InactiveEnds);
    }

}
