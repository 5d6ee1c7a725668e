package com.bosch.myspin.serversdk;

import com.bosch.myspin.keyboardlib.AudioFocusEvent;
import com.bosch.myspin.keyboardlib.AudioFocusReason;
import com.bosch.myspin.keyboardlib.AudioType;

/**
 * Listener for audio focus changes.
 */
public interface AudioFocusListener {

    /**
     * Called whenever an audio focus change is sent to the application, together with the
     * reason for the change.
     *
     * @param type   the audio channel whose focus changed
     * @param event  the change of the focus
     * @param reason why the focus changed
     */
    void onAudioFocusChanged(AudioType type, AudioFocusEvent event, AudioFocusReason reason);
}
