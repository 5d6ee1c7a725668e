/*
 * Combines the platform's audio focus (audioFocusState) and the server SDK's focus for the Main
 * audio type (sdkFocusState) into one state, reported through AudioFocusCallback. requestFocus
 * asks both sources. Each source's callback updates its own field and, on a real change, calls
 * notifyFocusChange to merge the two. When the merged state is none, both focuses are released.
 * registerListeners also forwards the platform's becoming-noisy broadcast and a connection
 * listener. On reconnect, focus is requested again if platform focus was still held.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.bosch.myspin.keyboardlib.AudioFocusEvent;
import com.bosch.myspin.keyboardlib.AudioFocusReason;
import com.bosch.myspin.keyboardlib.AudioType;
import com.bosch.myspin.serversdk.AudioFocusListener;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;

/**
 * Manages Audio Focus.
 */
class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener, AudioFocusListener,
        MySpinServerSdk.ConnectionStateListener {

    // Internal focus states, also reported to the callback.
    private static final int FOCUS_NONE = 0;
    private static final int FOCUS_LOSS_TRANSIENT = 2;
    private static final int FOCUS_LOSS_TRANSIENT_CAN_DUCK = 3;
    private static final int FOCUS_GAIN = 5;
    /**
     * Only sdkFocusState takes this value, and the merge treats it like an SDK gain, so playback
     * can run on platform focus alone while no SDK connection exists.
     */
    private static final int FOCUS_WAITING_FOR_CONNECTION = 6;

    private final AudioManager audioManager;
    private final AudioFocusCallback callback;

    /**
     * Starts at FOCUS_NONE, so a connection event before any request does not trigger
     * requestFocus.
     */
    private volatile int audioFocusState = FOCUS_NONE;
    /**
     * Until the SDK reports Open or a request marks it waiting, the merged state can at best be a
     * transient loss.
     */
    private volatile int sdkFocusState = FOCUS_LOSS_TRANSIENT;
    /**
     * Set when a request went to the SDK, so the next Main focus event notifies even if
     * sdkFocusState is unchanged; that event clears it.
     */
    private boolean sdkFocusGranted;

    private BroadcastReceiver noisyReceiver;

    AudioFocusHandler(AudioManager audioManager, AudioFocusCallback callback) {
        this.audioManager = audioManager;
        this.callback = callback;
    }

    void registerListeners(Context appContext) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onBecomingNoisy();
            }
        };
        appContext.registerReceiver(noisyReceiver, filter);

        MySpinServerSdk.getInstance().registerConnectionStateListener((MySpinServerSdk.ConnectionStateListener) this);
        MySpinServerSdk.getInstance().registerAudioFocusListener((AudioFocusListener) this);
    }

    void unregisterListeners(Context appContext) {
        // Guards against unregistering when registerListeners never ran.
        if (noisyReceiver != null) {
            appContext.unregisterReceiver(noisyReceiver);
        }

        MySpinServerSdk.getInstance().unregisterConnectionStateListener((MySpinServerSdk.ConnectionStateListener) this);
        MySpinServerSdk.getInstance().unregisterAudioFocusListener((AudioFocusListener) this);
    }

    /**
     * The SDK request is made only when connected and focus is supported; otherwise the SDK side
     * is marked waiting. On SdkException sdkFocusGranted keeps its old value. The platform request
     * is made in every case, and the return value reports only the SDK side.
     */
    boolean requestFocus() {
        try {
            if (MySpinServerSdk.getInstance().isConnected()
                    && MySpinServerSdk.getInstance().isAudioFocusSupported()) {
                // Moves waiting to FOCUS_NONE so the expected Open event counts as a change.
                if (sdkFocusState == FOCUS_WAITING_FOR_CONNECTION) {
                    sdkFocusState = FOCUS_NONE;
                }

                MySpinServerSdk.getInstance().requestAudioFocus(AudioType.Main);
                sdkFocusGranted = true;
            } else {
                sdkFocusState = FOCUS_WAITING_FOR_CONNECTION;
                sdkFocusGranted = false;
            }
        } catch (SdkException e) {
            Log.w("MS-MP:AudioFocusHandler", "Could not request/release audio focus via MySpinSdk!", e);
        }

        // The platform state is set directly here, without notifying the callback.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = FOCUS_GAIN;
        } else {
            audioFocusState = FOCUS_NONE;
        }

        return sdkFocusGranted;
    }

    /**
     * Releases the SDK focus first. audioFocusState is reset only if the platform accepts the
     * abandon, and sdkFocusState is left as it was.
     */
    void abandonFocus() {
        try {
            MySpinServerSdk.getInstance().releaseAudioFocus(AudioType.Main);
        } catch (SdkException e) {
            Log.w("MS-MP:AudioFocusHandler", "Could not release audio focus via MySpinSdk!", e);
        }

        int status = audioManager.abandonAudioFocus(this);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status) {
            audioFocusState = FOCUS_NONE;
        }
    }

    @Override
    public void onAudioFocusChanged(AudioType audioFocusType, AudioFocusEvent audioFocusStateChange,
            AudioFocusReason audioFocusChangeReason) {
        if (AudioType.Main.equals(audioFocusType)) {
            boolean focusStateChanged = false;

            // Any other event value leaves sdkFocusState as it was.
            switch (audioFocusStateChange) {
                case Open:
                    focusStateChanged = sdkFocusState != FOCUS_GAIN;
                    sdkFocusState = FOCUS_GAIN;
                    break;
                case Suspend:
                    focusStateChanged = sdkFocusState != FOCUS_LOSS_TRANSIENT;
                    sdkFocusState = FOCUS_LOSS_TRANSIENT;
                    break;
                case Close:
                case Reject:
                    focusStateChanged = sdkFocusState != FOCUS_NONE;
                    sdkFocusState = FOCUS_NONE;
                    break;
                default:
                    break;
            }

            // This reassigns rather than combines the flag, so an event arriving while
            // disconnected, with the state already waiting, counts as no change.
            if (!MySpinServerSdk.getInstance().isConnected()) {
                focusStateChanged = sdkFocusState != FOCUS_WAITING_FOR_CONNECTION;
                sdkFocusState = FOCUS_WAITING_FOR_CONNECTION;
            }

            // Clearing the flag after notifying limits the forced notification to one per request.
            if (focusStateChanged || sdkFocusGranted) {
                notifyFocusChange();
                sdkFocusGranted = false;
            }
        }
    }

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        if (isConnected) {
            if (audioFocusState != FOCUS_NONE) {
                requestFocus();
            }
        } else {
            // A disconnect only marks waiting; the merge treats that like an SDK gain, so no
            // notification is needed.
            sdkFocusState = FOCUS_WAITING_FOR_CONNECTION;
        }
    }

    /**
     * Platform callback; the callback is notified only when the mapped state actually differs, and
     * unknown values are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        boolean focusStateChanged = false;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusStateChanged = audioFocusState != FOCUS_GAIN;
                audioFocusState = FOCUS_GAIN;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                focusStateChanged = audioFocusState != FOCUS_NONE;
                audioFocusState = FOCUS_NONE;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusStateChanged = audioFocusState != FOCUS_LOSS_TRANSIENT;
                audioFocusState = FOCUS_LOSS_TRANSIENT;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusStateChanged = audioFocusState != FOCUS_LOSS_TRANSIENT_CAN_DUCK;
                audioFocusState = FOCUS_LOSS_TRANSIENT_CAN_DUCK;
                break;
            default:
                break;
        }

        if (focusStateChanged) {
            notifyFocusChange();
        }
    }

    /**
     * Example: platform FOCUS_GAIN with SDK FOCUS_LOSS_TRANSIENT reports FOCUS_LOSS_TRANSIENT.
     * Platform ducking with SDK gain reports FOCUS_LOSS_TRANSIENT_CAN_DUCK. If either side is
     * FOCUS_NONE, both are released and FOCUS_NONE is reported.
     */
    private void notifyFocusChange() {
        if (audioFocusState == FOCUS_GAIN
                && (sdkFocusState == FOCUS_GAIN || sdkFocusState == FOCUS_WAITING_FOR_CONNECTION)) {
            callback.onFocusChanged(FOCUS_GAIN);
        } else if (audioFocusState != FOCUS_NONE
                && sdkFocusState != FOCUS_NONE) {
            if (audioFocusState == FOCUS_LOSS_TRANSIENT
                    || sdkFocusState == FOCUS_LOSS_TRANSIENT) {
                callback.onFocusChanged(FOCUS_LOSS_TRANSIENT);
            } else if (audioFocusState == FOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                callback.onFocusChanged(FOCUS_LOSS_TRANSIENT_CAN_DUCK);
            }
        } else {
            abandonFocus();
            callback.onFocusChanged(FOCUS_NONE);
        }
    }

    /**
     * Gives the same merge as notifyFocusChange without side effects; it returns FOCUS_NONE
     * whenever neither branch yields a state.
     */
    int computeFocusState() {
        int result = FOCUS_NONE;

        if (audioFocusState == FOCUS_GAIN &&
                (sdkFocusState == FOCUS_GAIN
                        || sdkFocusState == FOCUS_WAITING_FOR_CONNECTION)) {
            result = FOCUS_GAIN;
        } else if (audioFocusState != FOCUS_NONE
                && sdkFocusState != FOCUS_NONE) {
            if (audioFocusState == FOCUS_LOSS_TRANSIENT
                    || sdkFocusState == FOCUS_LOSS_TRANSIENT) {
                result = FOCUS_LOSS_TRANSIENT;
            } else if (audioFocusState == FOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                result = FOCUS_LOSS_TRANSIENT_CAN_DUCK;
            }
        }

        return result;
    }

    /* package */ interface AudioFocusCallback {

        void onBecomingNoisy();

        void onFocusChanged(int focusChange);
    }
}
