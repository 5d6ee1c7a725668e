/*
 * An empty subclass of AbstractStateMachine starts in IDLE with an empty client message list and
 * is registered with an ActionAdapter for the Main channel. Client messages and head-unit
 * responses therefore both reach the machine through the adapter. The target callback turns each
 * outgoing effect into a string in out: the client package plus response type, or otherwise the
 * target's name. Each test compares that log and the final StateKind.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The audio channel state machine driven through the ActionAdapter.
 */
public class MiscAudioChannelStateTest {

    private final ClientId music = new ClientId("com.example.music", 10);
    private final ClientId radio = new ClientId("com.example.radio", 11);
    private final List<String> out = new ArrayList<>();
    private AbstractStateMachine<StateKind, ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>> machine;
    private ActionAdapter adapter;

    @Before
    public void setUp() {
        machine = new AbstractStateMachine<StateKind, ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>>() {
        };
        machine.setTargetCallback(new TargetListener<Map<String, Object>>() {
            @Override
            public void onTargetChanged(Target target, Map<String, Object> data) {
                if (target == BaseState.ChannelTarget.CLIENT) {
                    ClientId client = (ClientId) data.get(BaseState.KEY_CLIENT);
                    out.add(client.getClientPackage() + ":" + ((Response) data.get(BaseState.KEY_RESPONSE)).getType());
                } else {
                    out.add(target.toString());
                }
            }
        });
        machine.start(StateKind.IDLE.createHandler(), new ArrayList<ClientMessageData>());
        adapter = new ActionAdapter();
        adapter.registerAdapter(AudioType.Main, machine);
    }

    private void client(ClientId client, AudioClientMessage message) {
        adapter.notifyClient(client, message, AudioType.Main);
    }

    /**
     * headUnit always names music in its AudioRequest, yet the first test expects radio to be
     * opened as well, so the response is expected to reach every waiting client of the channel.
     */
    private void headUnit(ResponseType type, ErrorCode reason) {
        adapter.dispatchAudioAction(new AudioRequest(music, AudioType.Main), type, reason);
    }

    private StateKind state() {
        return StateKind.stateOf(machine.getState());
    }

    @Test
    public void requestIsAskedForAndOpenedForEveryQueuedClient() {
        // Two queued requests produce a single CHANNEL_REQUEST; the one Open response then answers
        // music and radio in the order they asked.
        client(music, AudioClientMessage.Request);
        client(radio, AudioClientMessage.Request);
        assertEquals(StateKind.REQUESTING, state());
        headUnit(ResponseType.Open, ErrorCode.NoError);

        assertEquals(StateKind.OPENED, state());
        assertEquals("[CHANNEL_REQUEST, com.example.music:Open, com.example.radio:Open]", out.toString());
    }

    @Test
    public void lastReleaseGivesTheChannelBackAndARequestMadeMeanwhileIsAskedForAgain() {
        client(music, AudioClientMessage.Request);
        headUnit(ResponseType.Open, ErrorCode.NoError);
        // Releasing the only open client logs its Close and a CHANNEL_RELEASE. Radio's request,
        // arriving in RELEASING, waits for the head unit's Close, after which the channel is asked
        // for again and the machine is back in REQUESTING.
        client(music, AudioClientMessage.Release);
        assertEquals(StateKind.RELEASING, state());
        client(radio, AudioClientMessage.Request);
        headUnit(ResponseType.Close, ErrorCode.NoError);

        assertEquals(StateKind.REQUESTING, state());
        assertEquals("[CHANNEL_REQUEST, com.example.music:Open, com.example.music:Close, CHANNEL_RELEASE, CHANNEL_REQUEST]",
                out.toString());
    }

    @Test
    public void whileInterruptedNewRequestsAreRejectedAndResumeReopens() {
        client(music, AudioClientMessage.Request);
        headUnit(ResponseType.Open, ErrorCode.NoError);
        // An Interrupt moves the machine to SUSPENDED and is passed to music. Radio's request
        // while suspended is rejected at once, and the next Open resumes only music.
        headUnit(ResponseType.Interrupt, ErrorCode.Interrupted);
        assertEquals(StateKind.SUSPENDED, state());
        client(radio, AudioClientMessage.Request);
        headUnit(ResponseType.Open, ErrorCode.NoError);

        assertEquals(StateKind.OPENED, state());
        assertEquals("[CHANNEL_REQUEST, com.example.music:Open, com.example.music:Interrupt, com.example.radio:Reject, "
                + "com.example.music:Open]", out.toString());
    }
}
