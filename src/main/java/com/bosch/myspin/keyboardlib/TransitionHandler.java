/*
 * Turns app transition callbacks of the base handler into outgoing transition packets and local
 * events. Each callback passes one of four prebuilt messages to the ResultCallback given at
 * construction and then dispatches a TransitionEvent.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Handler class for processing of transition packets for protocol v 1.0x
 */
class TransitionHandler extends AppTransitionHandlerBase {

    private static final DeepHmiLog.LogCategory LOG_CATEGORY = DeepHmiLog.LogCategory.AppTransitions;

    /**
     * Built once in the static block and shared by every instance; type 2 marks transition
     * messages and type 3 inactive messages, with value 1 for the Begins variants and 0 for the
     * Ends variants.
     */
    private static final TransitionMessage transitionBeginsMessage;
    private static final TransitionMessage transitionEndsMessage;
    private static final TransitionMessage inactiveBeginsMessage;
    private static final TransitionMessage inactiveEndsMessage;

    /**
     * Set once from the constructor and never null afterwards, so the callbacks can use it without
     * checks.
     */
    private ResultCallback<TransitionMessage> messageSender;

    static {
        transitionBeginsMessage = new TransitionMessage();
        transitionBeginsMessage.type = 2;
        transitionBeginsMessage.value.setValue(1);

        transitionEndsMessage = new TransitionMessage();
        transitionEndsMessage.type = 2;
        transitionEndsMessage.value.setValue(0);

        inactiveBeginsMessage = new TransitionMessage();
        inactiveBeginsMessage.type = 3;
        inactiveBeginsMessage.value.setValue(1);

        inactiveEndsMessage = new TransitionMessage();
        inactiveEndsMessage.type = 3;
        inactiveEndsMessage.value.setValue(0);
    }

    /**
     * Create a new handler which will try to send the packets using given callback
     * @param transitionSender  callback for sending the packet
     */
    TransitionHandler(ResultCallback<TransitionMessage> transitionSender) {
        if (transitionSender == null) {
            throw new IllegalArgumentException("transitionSender is null!");
        }
        this.messageSender = transitionSender;
    }

    @Override
    protected void onTransitionBegin() {
        DeepHmiLog.debug(LOG_CATEGORY, "AppTransitionHandlerV10x/TRANSITION_ENDS");
        // Sends the type 2, value 0 message and then dispatches TransitionEnds.
        messageSender.onResult(transitionEndsMessage);
        dispatchTransition(TransitionEvent.TransitionEnds);
    }

    @Override
    protected void onTransitionEnd() {
        DeepHmiLog.debug(LOG_CATEGORY, "AppTransitionHandlerV10x/TRANSITION_BEGINS");
        // Sends the type 2, value 1 message and then dispatches TransitionBegins.
        messageSender.onResult(transitionBeginsMessage);
        dispatchTransition(TransitionEvent.TransitionBegins);
    }

    @Override
    protected void onInactiveEnd() {
        DeepHmiLog.debug(LOG_CATEGORY, "AppTransitionHandlerV10x/INACTIVE_BEGINS");
        // Sends the type 3, value 1 message and then dispatches InactiveBegins.
        messageSender.onResult(inactiveBeginsMessage);
        dispatchTransition(TransitionEvent.InactiveBegins);
    }

    @Override
    protected void onInactiveBegin() {
        DeepHmiLog.debug(LOG_CATEGORY, "AppTransitionHandlerV10x/INACTIVE_ENDS");
        // Sends the type 3, value 0 message and then dispatches InactiveEnds.
        messageSender.onResult(inactiveEndsMessage);
        dispatchTransition(TransitionEvent.InactiveEnds);
    }
}
