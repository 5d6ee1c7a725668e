/*
 * Subclasses implement one audio channel state against a small life cycle. enter stores a copy of
 * the queued requests plus the output listener and the transition requester. handleAction then
 * routes each action by the type of its data to handleRequestAction or handleResponseAction, and
 * exit drops both references. Subclasses produce output only through sendResponse, request and
 * release, which become ChannelTarget changes with a map payload, and move on through
 * transitionTo. Output sent before enter or after exit is silently dropped, and transitionTo needs
 * a state that has been entered and not yet left.
 */
package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the audio channel states. A state holds the queued client requests it was entered with,
 * splits each action into a client request ({@link ClientMessageData}) or a channel answer
 * ({@link Response}), and hands its output to the target listener: a response for one client,
 * or asking for or giving up the channel.
 */
abstract class BaseState implements State<ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>> {

    /** Key of the {@link ClientId} in the data of a {@link ChannelTarget#CLIENT} change. */
    static final String KEY_CLIENT = "client";
    /** Key of the {@link Response} in the data of a {@link ChannelTarget#CLIENT} change. */
    static final String KEY_RESPONSE = "response";

    /** Where a state's output goes. */
    enum ChannelTarget implements Target {
        /** A response for one client. */
        CLIENT,
        /** Ask the head unit for the channel. */
        CHANNEL_REQUEST,
        /** Give the channel back to the head unit. */
        CHANNEL_RELEASE;

        @Override
        public int getId() {
            // The id is the ordinal, so CLIENT is 0, CHANNEL_REQUEST 1 and CHANNEL_RELEASE 2;
            // reordering the constants changes the ids listeners see.
            return ordinal();
        }
    }

    protected final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AudioManagement;

    /**
     * Starts empty and is replaced with a fresh copy each time enter runs.
     */
    protected List<ClientMessageData> requests = new ArrayList<>();

    private TargetListener<Map<String, Object>> targetListener;
    private TransitionRequester<State<ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>>, List<ClientMessageData>> stateMachine;

    @Override
    public void enter(List<ClientMessageData> data, TargetListener<Map<String, Object>> targetListener,
                      TransitionRequester<State<ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>>, List<ClientMessageData>> futureMachine) {
        // Copying means later changes to the caller's list do not reach this state, and the state
        // may change its own list freely.
        this.requests = new ArrayList<>(data);
        this.targetListener = targetListener;
        this.stateMachine = futureMachine;
    }

    @Override
    public void handleAction(ActionWithData<Action, ? extends Object> action) {
        Object data = action.getData();
        if (data instanceof ClientMessageData) {
            handleRequestAction(action.getAction(), (ClientMessageData) data);
        } else if (data instanceof Response) {
            handleResponseAction(action.getAction(), (Response) data);
        } else {
            // Any other data, including null, is only logged and the action is dropped.
            DeepHmiLog.logWarning(logCategory, getClass().getSimpleName() + "/handleAction(" + action.getAction()
                    + ") status: unknown data " + data);
        }
    }

    /** A state that has been left does not act any more. */
    @Override
    public void exit() {
        targetListener = null;
        stateMachine = null;
    }

    public abstract void handleRequestAction(Action action, ClientMessageData actionData);

    public abstract void handleResponseAction(Action action, Response actionData);

    protected void sendResponse(ClientId client, Response response) {
        // The client change carries both the client id and the response, under the two KEY_
        // constants.
        Map<String, Object> data = new HashMap<>();
        data.put(KEY_CLIENT, client);
        data.put(KEY_RESPONSE, response);
        notifyTarget(ChannelTarget.CLIENT, data);
    }

    /** Asks the head unit for the channel. */
    protected void request() {
        // Channel requests and releases carry an empty map, never null.
        notifyTarget(ChannelTarget.CHANNEL_REQUEST, new HashMap<String, Object>());
    }

    /** Gives the channel back to the head unit. */
    protected void release() {
        notifyTarget(ChannelTarget.CHANNEL_RELEASE, new HashMap<String, Object>());
    }

    /** Moves to a new state of the given kind, entered with the given queued requests. */
    protected void transitionTo(StateKind kind, ClientMessageData[] queued) {
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that the next
        // state can change; a new handler is created from the kind for every transition.
        stateMachine.requestTransition(kind.createHandler(), new ArrayList<>(Arrays.asList(queued)));
    }

    private void notifyTarget(ChannelTarget target, Map<String, Object> data) {
        // The listener is null before enter and after exit, so output then goes nowhere.
        if (targetListener != null) {
            targetListener.onTargetChanged(target, data);
        }
    }
}
