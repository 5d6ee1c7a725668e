/*
 * Drives the voice control manager from both ends with in-memory fakes. A registry stub decides
 * which app is calling and what isClientAllowed answers, a listener records what would go to the
 * head unit, and an inbox per app collects what that app's messenger receives. Each test binds as
 * an app by setting the caller before calling the binder. It then feeds head-unit status through
 * onPointerUp and onPointerDown and reads back what the apps and the head unit saw. The
 * push-to-talk test also registers a PttManager as a listener and records what it forwards through
 * a proxy delegate.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bosch.myspin.serverimpl.service.ClientRegistry;
import com.bosch.myspin.serverimpl.service.RemoteExceptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice control and push-to-talk as the session service joins them: apps talk to the voice control
 * binder, requests go to the head unit's side (the service's IntChangeListener, which sends the
 * voice session packets), the head unit's session status comes back through the response
 * handler's pointer callbacks, and the push-to-talk manager listens to that status.
 */
@RunWith(RobolectricTestRunner.class)
public class HmiVoiceControlTest {

    /**
     * Message what codes the apps' messengers receive: session status carries the status in arg1
     * and a constraint in arg2, and support info carries the two values given to onPointerUp.
     */
    private static final int SESSION_STATUS = 66;
    private static final int SUPPORT_INFO = 67;

    /** What the service sends to the head unit: "request n" / "resign n". */
    private final List<String> toHeadUnit = new ArrayList<>();
    /**
     * Two clients, so the tests can tell what the holder of the session hears from what a
     * bystander hears.
     */
    private final ClientId navApp = new ClientId("com.example.nav", 11);
    private final ClientId musicApp = new ClientId("com.example.music", 12);
    /** The client the registry resolves the calling uid to, and whether it is in the background. */
    private ClientId caller;
    private boolean callerInBackground;
    private VoiceControlManager voiceControl;

    /**
     * Every lookup answers with whatever caller holds when it is asked, regardless of the uid and
     * pid passed in, so bindAs switches identity for the calls that follow.
     */
    private final ClientRegistry registry = new ClientRegistry() {
        @Override
        public ClientId findClient(int callingUid, int callingPid) {
            return caller;
        }

        @Override
        public boolean isClientAllowed(ClientId clientId) {
            // Returns the flag unchanged: setting callerInBackground to true makes this answer
            // true, and the second test expects the request to be refused in that state.
            return callerInBackground;
        }
    };

    /**
     * Stands in for the side that sends voice session packets. The test shows a request arriving
     * through onCountChanged and a resign through onIndexChanged, each recorded in call order.
     */
    private final IntChangeListener headUnitSide = new IntChangeListener() {
        @Override
        public void onIndexChanged(int index) {
            toHeadUnit.add("resign " + index);
        }

        @Override
        public void onCountChanged(int count) {
            toHeadUnit.add("request " + count);
        }
    };

    /** The messages one app receives on its voice control messenger: "what arg1 arg2". */
    private static final class AppInbox {
        final List<String> messages = new ArrayList<>();
        /**
         * The handler runs on the main looper, so delivered messages sit in its queue and are
         * recorded only once the looper is idled.
         */
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + " " + msg.arg1 + " " + msg.arg2);
            }
        });

        String last() {
            // Drains the main looper first, so the result includes every message delivered so far;
            // returns null if nothing has arrived.
            shadowOf(Looper.getMainLooper()).idle();
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    @Before
    public void setUp() {
        // A fresh manager per test, so no session holder or messenger carries over between tests.
        voiceControl = new VoiceControlManager(registry, headUnitSide,
                new RemoteExceptionManager());
    }

    /**
     * The caller is set before the binder is handed out because the registry reads it on each
     * lookup.
     */
    private VoiceControlService bindAs(ClientId app) {
        caller = app;
        return VoiceControlService.VoiceControlServiceStub.asInterface(voiceControl.getBinder());
    }

    @Test
    public void appRequestsTheVoiceSessionAndFollowsItsStatusFromTheHeadUnit() throws Exception {
        AppInbox nav = new AppInbox();
        AppInbox music = new AppInbox();
        bindAs(musicApp).setVoiceControlMessenger(music.messenger.getBinder());
        VoiceControlService navBinder = bindAs(navApp);
        navBinder.setVoiceControlMessenger(nav.messenger.getBinder());
        // the head unit supports voice control with full SCO
        voiceControl.onPointerUp(2, 0);
        // Support value 2 reaches the nav app as support info with arg1 2 and arg2 0, and it turns
        // the capability query true.
        assertTrue(navBinder.hasVoiceControlCapability());
        assertEquals(SUPPORT_INFO + " 2 0", nav.last());

        // The count 5 is forwarded as is, and the other app is told at once that the session is
        // unavailable.
        navBinder.requestVoiceControl(5);
        assertEquals("request 5", toHeadUnit.get(0));
        assertEquals("the other app hears the session is unavailable", SESSION_STATUS + " 0 0", music.last());

        voiceControl.onPointerDown(3, 0); // recording started
        // The holder gets the head unit's status as given (3), while the other app keeps seeing 0.
        assertEquals(SESSION_STATUS + " 3 0", nav.last());
        assertEquals(SESSION_STATUS + " 0 0", music.last());

        // The resign argument 1 shows up unchanged as the second message to the head unit.
        bindAs(navApp).resignVoiceControl(1);
        assertEquals("resign 1", toHeadUnit.get(1));
        voiceControl.onPointerDown(1, 0); // idle again: everyone hears it
        assertEquals(SESSION_STATUS + " 1 0", nav.last());
        assertEquals(SESSION_STATUS + " 1 0", music.last());
    }

    @Test
    public void requestsWithoutMessengerOrFromTheBackgroundDoNotReachTheHeadUnit() throws Exception {
        // No messenger is set yet, so the request goes nowhere and there is no inbox to notify.
        bindAs(navApp).requestVoiceControl(5);
        assertTrue("no messenger: dropped", toHeadUnit.isEmpty());

        AppInbox nav = new AppInbox();
        bindAs(navApp).setVoiceControlMessenger(nav.messenger.getBinder());
        // With the flag set, the request is refused: nothing goes to the head unit and the app
        // gets status 1 with constraint 4.
        callerInBackground = true;
        bindAs(navApp).requestVoiceControl(5);
        assertTrue(toHeadUnit.isEmpty());
        assertEquals("refused: idle with constraint 4", SESSION_STATUS + " 1 4", nav.last());
        // No onPointerUp has run in this test, and the capability query reports false.
        assertFalse(bindAs(navApp).hasVoiceControlCapability());
    }

    @Test
    public void onlyTheHolderMayResignAndItsUnregisteringResignsForIt() throws Exception {
        AppInbox nav = new AppInbox();
        AppInbox music = new AppInbox();
        bindAs(navApp).setVoiceControlMessenger(nav.messenger.getBinder());
        bindAs(musicApp).setVoiceControlMessenger(music.messenger.getBinder());
        // Nav becomes the holder; its request is the only entry in toHeadUnit.
        bindAs(navApp).requestVoiceControl(5);

        // Music does not hold the session, so its resign adds nothing for the head unit.
        bindAs(musicApp).resignVoiceControl(1);
        assertEquals(1, toHeadUnit.size());

        // Unregistering the holder resigns for it with argument 3, which no app passed.
        voiceControl.onAppClientUnregistered(navApp);
        assertEquals("resign 3", toHeadUnit.get(1));
        // the app that left gets nothing more; the recording status reaches no one
        nav.last();
        music.last();
        // Counts are taken after draining the looper, so only messages caused by the recording
        // status below could change them.
        int navBefore = nav.messages.size();
        int musicBefore = music.messages.size();
        voiceControl.onPointerDown(3, 0);
        nav.last();
        music.last();
        assertEquals(navBefore, nav.messages.size());
        assertEquals(musicBefore, music.messages.size());
    }

    @Test
    public void pushToTalkReachesOnlyTheResumedCapableAppWhileTheSessionIsIdle() {
        final List<String> sent = new ArrayList<>();
        // A dynamic proxy stands in for the delegate. Only onMessageReceived is recorded, as the
        // first argument followed by the message's what; every method returns null.
        MySpinEventDelegate service = (MySpinEventDelegate) Proxy.newProxyInstance(
                MySpinEventDelegate.class.getClassLoader(), new Class<?>[] {MySpinEventDelegate.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onMessageReceived")) {
                        sent.add(args[0] + " " + ((Message) args[1]).what);
                    }
                    return null;
                });
        final List<Boolean> pttAvailable = new ArrayList<>();
        // The second argument collects each availability value the manager reports, in order.
        PttManager ptt = new PttManager(service, pttAvailable::add);
        voiceControl.addListener(ptt);

        Bundle capable = new Bundle();
        // The capability bundle key; here the nav app declares it can handle push-to-talk events.
        capable.putBoolean("KEY_CAN_HANDLE_PTT_EVENT", true);
        ptt.onAppChangedPttCapability(navApp, capable);
        ptt.onAppResumed(navApp);
        // A capable app in the foreground makes push-to-talk available.
        assertEquals(Boolean.TRUE, pttAvailable.get(pttAvailable.size() - 1));

        voiceControl.onPointerDown(1, 0); // head unit: session idle
        ptt.onPushToTalkEvent();
        // While the session is idle, the press goes to the resumed capable app as a message whose
        // what is 8.
        assertEquals(navApp + " 8", sent.get(0));

        voiceControl.onPointerDown(3, 0); // recording: the button is not forwarded
        ptt.onPushToTalkEvent();
        ptt.onAppResumed(musicApp);       // not capable
        voiceControl.onPointerDown(1, 0);
        ptt.onPushToTalkEvent();
        // Neither the press during recording nor the press with the incapable app resumed was
        // forwarded, and availability was last reported false.
        assertEquals(1, sent.size());
        assertEquals(Boolean.FALSE, pttAvailable.get(pttAvailable.size() - 1));
    }
}
