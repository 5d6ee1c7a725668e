/*
 * Routes audio focus between apps and the head unit. handleAudioControl stores the asking client
 * under a fresh request id and sends the request on. handleAudioResponse looks the id up, updates
 * which client holds each audio type, and messages that client. handleAudioTypeRequest reports a
 * held type, and removeClient gives back a departed app's foci. All methods are synchronized over
 * the shared maps and counter; start must come first, and stop drops all state.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the audio focus between the apps and the head unit: an app asks for (or gives back) the
 * focus of an audio channel, the request goes to the head unit with its own request id, and the
 * head unit's answer (open, suspend, close, reject) goes back to the app that asked, as a message
 * of type 7 with the keys KEY_AUDIO_TYPE, KEY_AUDIO_FOCUS_EVENT and KEY_AUDIO_FOCUS_REASON.
 */
public class AudioFocusManager {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.VoiceControl;

    /**
     * Stores who asked for which type. The head unit's answer identifies the request only by its
     * id, and this entry lets it be routed back to that app.
     */
    private static final class Request {
        final ClientId client;
        final AudioType audioType;

        Request(ClientId client, AudioType audioType) {
            this.client = client;
            this.audioType = audioType;
        }
    }

    private final MySpinEventDelegate messageSender;
    private final MySpinStackProxy stackProxy;
    /**
     * Keyed by request id. Entries stay after Open or Suspend and are removed on Close or Reject,
     * in removeClient, or by stop.
     */
    private final SparseArray<Request> requests = new SparseArray<>();
    /** the app holding the open focus of each audio type */
    private final Map<AudioType, ClientId> focusHolders = new HashMap<>();
    /**
     * Pre-incremented, so the first id is 1, and 0 stays free for handleAudioTypeRequest. stop
     * never resets it, so ids keep rising across sessions.
     */
    private int lastRequestId;
    private boolean started;

    /**
     * @param messageSender sends the answers to the apps
     * @param stackProxy    holds the stack of the current session
     */
    public AudioFocusManager(final MySpinEventDelegate messageSender, final MySpinStackProxy stackProxy) {
        this.messageSender = messageSender;
        this.stackProxy = stackProxy;
    }

    /** The session is connected: requests go to the head unit from now on. */
    public synchronized void start() {
        started = true;
    }

    /** The session ended: all requests and foci are dropped. */
    public synchronized void stop() {
        started = false;
        requests.clear();
        focusHolders.clear();
    }

    /**
     * An app asks for or gives back the focus of an audio type.
     */
    public synchronized void handleAudioControl(final ClientId client, final VoiceControlMessageType control,
                                                final AudioType audioType) {
        DeepHmiLog.logDebug(logCategory, "AudioFocusManager/handleAudioControl(" + client + ", " + control + ", "
                + audioType + ")");
        // Drops anything other than Request or Release, an Undefined type, or any call made before
        // start. A dropped call uses no request id.
        if (!started || (control != VoiceControlMessageType.Request && control != VoiceControlMessageType.Release)
                || audioType == AudioType.Undefined) {
            DeepHmiLog.logWarning(logCategory, "AudioFocusManager/handleAudioControl dropped");
            return;
        }
        final int requestId = ++lastRequestId;
        requests.put(requestId, new Request(client, audioType));
        // Sends the request id, control code and type code as one triple. The head unit's answer
        // later reaches handleAudioResponse with the same id.
        stackProxy.getStack().sendIntTriple(requestId, control.getValue(), audioType.getValue());
    }

    /**
     * The head unit answered the request with the given id: the app that asked is told.
     */
    public synchronized void handleAudioResponse(final int requestId, final AudioFocusEvent event,
                                                 final AudioFocusReason reason) {
        final Request request = requests.get(requestId);
        if (request == null) {
            DeepHmiLog.logWarning(logCategory, "AudioFocusManager/handleAudioResponse unknown request " + requestId);
            return;
        }
        // Open makes the asking client the holder and replaces any earlier holder of that type.
        // Suspend keeps both the request and the holder, so a later Open or Close for the same id
        // is still found.
        if (event == AudioFocusEvent.Open) {
            focusHolders.put(request.audioType, request.client);
        } else if (event == AudioFocusEvent.Close || event == AudioFocusEvent.Reject) {
            requests.remove(requestId);
            // The holder is cleared only if it is this client. A late Close for an old request
            // therefore cannot take focus from an app that got it since.
            if (request.client.equals(focusHolders.get(request.audioType))) {
                focusHolders.remove(request.audioType);
            }
        }
        // Every answer is forwarded to the asking app, Suspend and Undefined events included.
        final Message message = Message.obtain();
        message.what = 7;
        final Bundle data = new Bundle();
        data.putInt("KEY_AUDIO_TYPE", request.audioType.getValue());
        data.putInt("KEY_AUDIO_FOCUS_EVENT", event.getValue());
        data.putInt("KEY_AUDIO_FOCUS_REASON", reason.getValue());
        message.setData(data);
        messageSender.onMessageReceived(request.client, message);
    }

    /**
     * The head unit asks which audio the phone plays: answered with the audio type of an open
     * focus (Undefined when none is open).
     */
    public synchronized void handleAudioTypeRequest(final AudioType audioType) {
        // Prefers the asked type if someone holds it, then any held type, then Undefined. With
        // several types held, the pick follows HashMap iteration order. Example: only Main held
        // and Undefined asked gives Main.
        AudioType current = AudioType.Undefined;
        if (focusHolders.containsKey(audioType)) {
            current = audioType;
        } else if (!focusHolders.isEmpty()) {
            current = focusHolders.keySet().iterator().next();
        }
        DeepHmiLog.logDebug(logCategory, "AudioFocusManager/handleAudioTypeRequest(" + audioType + ") -> " + current);
        // Request id 0 marks this answer as not tied to any request. The 0xFF mask keeps the low
        // byte, so Main goes out as 1 and Undefined's -1 as 255.
        stackProxy.getStack().sendIntTriple(0, VoiceControlMessageType.CurrentAudioType.getValue(),
                current.getValue() & 0xFF);
    }

    /**
     * The app is gone: its requests are dropped and its open foci given back to the head unit.
     */
    public synchronized void removeClient(final ClientId client) {
        // Walks backwards because removeAt shifts later entries down, and a forward walk would
        // skip the entry after each removal.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (client.equals(requests.valueAt(i).client)) {
                requests.removeAt(i);
            }
        }
        for (AudioType type : AudioType.values()) {
            if (client.equals(focusHolders.get(type))) {
                focusHolders.remove(type);
                if (started) {
                    // The release gets a fresh id that has no entry in requests.
                    // handleAudioResponse therefore logs the head unit's answer as unknown and
                    // drops it.
                    stackProxy.getStack().sendIntTriple(++lastRequestId, VoiceControlMessageType.Release.getValue(),
                            type.getValue());
                }
            }
        }
    }
}
