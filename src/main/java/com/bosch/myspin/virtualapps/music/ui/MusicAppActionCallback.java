/*
 * Declares what music screens ask of their host: showing and popping fragments, playing a song,
 * registering toggle listeners, reading the current media id and shuffle state.
 */
package com.bosch.myspin.virtualapps.music.ui;

import com.bosch.myspin.keyboardlib.BaseFragment;
import com.bosch.myspin.virtualapps.music.datatypes.Song;

public interface MusicAppActionCallback {

    void showFragment(BaseFragment fragment);

    void playSong(Song song, boolean shuffle);

    void onConnectionStateChanged(ToggleListener listener);

    void removeListener(ToggleListener listener);

    String getMediaId();

    void popFragment();

    void onTodayClicked();

    void onPreviousClicked();

    boolean isShuffleEnabled();
}
