/*
 * Sends prebuilt v1.2.x server state packets through a callback and then dispatches the
 * corresponding TransitionEvent via the base class. Each of the four overridden hooks picks one of
 * four static messages and logs it. It hands the message to the sender and then dispatches the
 * event named like the message it sent, so the packet always goes out before listeners hear of it.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Sends the app transition state messages of protocol v1.2.x and dispatches the respective {@link TransitionEvent}.
 */
class AppTransitionHandlerV12x extends AppTransitionHandlerBase {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AppTransitions;
    private ResultCallback<PacketServerStateV12x> transitionSender;

    /**
     * The four messages are created once and shared by every instance; the sender receives the
     * same object on each call, so changing its fields would alter every later send.
     */
    private static final PacketServerStateV12x transitionBeginsMessage;
    private static final PacketServerStateV12x transitionEndsMessage;
    private static final PacketServerStateV12x inactiveBeginsMessage;
    private static final PacketServerStateV12x inactiveEndsMessage;
    static {
        transitionBeginsMessage = new PacketServerStateV12x();
        transitionBeginsMessage.state = 2;
        transitionBeginsMessage.count.setValue(1);

        transitionEndsMessage = new PacketServerStateV12x();
        transitionEndsMessage.state = 2;
        transitionEndsMessage.count.setValue(0);

        inactiveBeginsMessage = new PacketServerStateV12x();
        inactiveBeginsMessage.state = 3;
        inactiveBeginsMessage.count.setValue(1);

        inactiveEndsMessage = new PacketServerStateV12x();
        inactiveEndsMessage.state = 3;
        inactiveEndsMessage.count.setValue(0);
    }

    AppTransitionHandlerV12x(ResultCallback<PacketServerStateV12x> transitionSender) {
        // Rejecting null here lets every hook call onResult without a null check.
        if (transitionSender == null) {
            throw new IllegalArgumentException("transitionSender is null!");
        }
        this.transitionSender = transitionSender;
    }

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
