/*
 * Runs music playback as a media browser service with one media session and one MusicPlayer that
 * plays through a queue of songs. Transport commands come from session clients, from intents in
 * onStartCommand, from media buttons and from the player's own completion and error callbacks.
 * They reach SessionCallback, which fills playingQueue through MusicProvider, moves queuePosition
 * and calls startPlayback. That method requests audio focus and prepares the song asynchronously,
 * and the song starts only in applyAudioFocusVolume once onPrepared has set playRequested.
 * queuePosition is a plain index into playingQueue, or a slot in shuffleOrder while shuffleActive
 * is set, and every change is published through updatePlaybackState.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.MediaPaths;
import com.bosch.myspin.keyboardlib.MediaUtils;
import com.bosch.myspin.keyboardlib.MusicPlayer;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.virtualapps.music.datatypes.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The central part of the MUSIC VirtualApp,
 * which extends the {@link MediaBrowserServiceCompat} to be usable as a MediaSession,
 * handles the audio focus callbacks,
 * and holds the {@link MusicProvider} and {@link MusicPlayer}.
 */
public class MusicService extends MediaBrowserServiceCompat
    implements MusicPlayer.CompletionListener, MusicPlayer.PlayerListener,
               MusicPlayer.InfoListener, MusicPlayer.PreparedListener,
               MySpinServerSdk.ConnectionStateListener, AudioFocusHandler.AudioFocusCallback,
               MusicProvider.MusicProviderListener {

    /** Logging tag. */
    private static final String TAG = "MS-MP:MusicService";

    /** Current playback state, as one of the {@link PlaybackStateCompat} states. */
    private volatile int playbackState;

    /** Shuffle mode requested by the client. */
    private volatile boolean shuffleEnabled;

    /** Whether the current queue position refers to the shuffle order. */
    private boolean shuffleActive;

    /** Set when the currently played category changed; the queue is reloaded on the next skip. */
    private volatile boolean queueChanged;

    /** Manager for focus requests */
    private AudioFocusHandler audioFocusManager;

    /** Stores the favorite songs. */
    private FavoritesManager favoriteStore;

    /** Flag if the current song was prepared and may be started. */
    private boolean playRequested;

    /** Flag if the app should automatically continue playing, once audio focus is back. */
    private boolean resumeAfterFocus;

    /** Tracks the current category of songs we are playing. */
    private String currentSongKey;

    /** Holds the current playing queue, which can be shuffled. */
    private final List<Song> playingQueue = new ArrayList<>();

    /** Holds the active song index within the current playing queue. */
    private int queuePosition = -1;

    /** Holds the index of the shuffled song list. */
    private int[] shuffleOrder;

    /** Current MediaPlayer. */
    private MusicPlayer mediaPlayer;

    /** Utility for checking the device's phone state */
    private TelephonyManager telephonyManager;

    /** Manager to provide notifications */
    private MediaNotificationManager notifier;

    /** Active MediaSession */
    private MediaSessionCompat mediaSession;

    /** Manages retrieval of the song meta data */
    private MusicProvider songProvider;

    /**
     * Maps the custom intent actions onto the session's transport controls, so they pass through
     * SessionCallback's checks exactly like client commands; START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky restart delivers a null intent, so there is nothing to dispatch then.
        if (intent != null) {
            final String action = intent.getAction();
            // Intents are dropped until startPlayback first activates the session; mediaSession is
            // also null when onCreate stopped for lack of permission.
            if (mediaSession != null && mediaSession.isActive()) {
                final MediaControllerCompat.TransportControls mediaControllerCallbacks =
                    mediaSession.getController().getTransportControls();
                if ("com.bosch.myspin.music.PAUSE".equals(action)) {
                    mediaControllerCallbacks.pause();
                } else if ("com.bosch.myspin.music.PLAY".equals(action)) {
                    mediaControllerCallbacks.play();
                } else if ("com.bosch.myspin.music.NEXT".equals(action)) {
                    mediaControllerCallbacks.skipToNext();
                } else if ("com.bosch.myspin.music.PREV".equals(action)) {
                    mediaControllerCallbacks.skipToPrevious();
                } else if ("com.bosch.myspin.music.STOP".equals(action)) {
                    // STOP does not go through the transport controls: it tears playback down
                    // directly and then removes the notification, which is the only disconnect in
                    // this class.
                    stopPlayback(false, null);
                    notifier.disconnect();
                } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                    // handleIntent turns the key event into the matching SessionCallback call.
                    MediaButtonReceiver.handleIntent(mediaSession, intent);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySpinServerSdk.getInstance().unregisterConnectionStateListener(this);
        // The teardown uses the same permission check as onCreate, because without the permission
        // these fields were never created and are still null.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            stopPlayback(false, null);
            audioFocusManager.unregisterListeners(this);
            mediaSession.release();
            songProvider.release();
        }
    }

    /**
     * On connect the provider reloads the library; on disconnect an active session is paused
     * through the transport controls, which ends in pause(true) and abandons focus.
     */
    @Override
    public void onConnectionStateChanged(final boolean connected) {
        if (connected) {
            if (songProvider != null) {
                songProvider.refreshLibrary();
            }
        } else if (mediaSession != null && mediaSession.isActive()) {
            mediaSession.getController().getTransportControls().pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Everything below is created only with read access to external storage; without it the
        // service stops itself and all fields stay null.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            MySpinServerSdk.getInstance().registerConnectionStateListener(this);

            // The focus handler must exist before any playback command, because startPlayback,
            // pause and stopPlayback all call into it.
            audioFocusManager = new AudioFocusHandler((AudioManager)getSystemService(Context.AUDIO_SERVICE), this);
            audioFocusManager.registerListeners(this);
            songProvider = new MusicProvider(getContentResolver(), this);
            favoriteStore = new FavoritesManager(this);
            // The session must exist before updatePlaybackState, which reads its controller.
            initMediaSession();
            notifier = new MediaNotificationManager(this);
            // playbackState is still 0 (STATE_NONE) and the queue is empty, so the first published
            // state offers only stop, play and play-from-media-id.
            updatePlaybackState(null);
        } else {
            stopSelf();
        }
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(final String clientPackageName, final int clientUid, final Bundle rootHints) {
        // Only this app's own package gets a browse root; any other caller gets null, which the
        // browser framework treats as a refused connection.
        return clientPackageName.equals(getPackageName()) ?
               new MediaBrowserServiceCompat.BrowserRoot("__root__", null) :
               null;
    }

    @Override
    public void onLoadChildren(final String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            // On failure a null result is sent so the client's load request still completes
            // instead of waiting.
            songProvider.loadChildren(this, parentId, result);
        } catch (final MusicProviderException e) {
            Log.e(TAG, "onLoadChildren: Can't provide music.", e);
            result.sendResult(null);
        }
    }

    @Override
    public void onLoadChildren(final String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, final Bundle options) {
        // With the workaround flag set, parentId is loaded as a single item wrapped in a list;
        // without it the request goes to the two-argument overload. options is read directly here.
        if (options.getBoolean("com.bosch.myspin.music.OPTION_API24_WORKAROUND", false)) {
            try {
                songProvider.loadItemAsList(parentId, result);
            } catch (final MusicProviderException e) {
                Log.e(TAG, "onLoadChildren: Can't provide music.", e);
                result.sendResult(null);
            }
        } else {
            onLoadChildren(parentId, result);
        }
    }

    @Override
    public void onLoadItem(final String itemId, final MediaBrowserServiceCompat.Result<MediaBrowserCompat.MediaItem> result) {
        try {
            // Single-item lookup; a provider failure is answered with a null item.
            songProvider.loadItem(itemId, result);
        } catch (final MusicProviderException e) {
            Log.e(TAG, "onLoadItem: Can't provide music.", e);
            result.sendResult(null);
        }
    }

    @Override
    public void onError(final String errorMessage, final MusicProviderException e) {
        // Provider errors are only logged; playback state is left as it is.
        Log.e(TAG, errorMessage, e);
    }

    @Override
    public void onChildrenChanged(final String parentId) {
        // Called when a category's content changes. For the category being played, the reload is
        // deferred to the next skip via queueChanged so the current song keeps playing. The
        // parentId only shows up as the error message if playbackState is ERROR.
        if (parentId != null) {
            if (parentId.equals(currentSongKey)) {
                queueChanged = true;
            }
            updatePlaybackState(parentId);
        }
    }

    @Override
    public Context getContext() {
        // Hands listeners the application context, not the service itself.
        return getApplicationContext();
    }

    /**
     * Initializes the media session.
     * Creates the {@link MediaSessionCompat} and hooks up the session callbacks.
     */
    private void initMediaSession() {
        // Start a new MediaSession
        mediaSession = new MediaSessionCompat(getApplicationContext(), "MySpin - Music Player");
        // Let this MediaSession handle media buttons and transport controls
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                              | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Bind session callbacks
        mediaSession.setCallback(new SessionCallback());
        // Publishing the token lets connected browser clients build a controller for this session.
        setSessionToken(mediaSession.getSessionToken());
    }

    /**
     * Updates the playback state manually.
     * Computes the supported actions and refreshes the active queue item.
     */
    private synchronized void updatePlaybackState(final String mediaId) {
        // Actions depend on the queue and on playbackState, so they are recomputed on every
        // publish.
        final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder().setActions(computeAvailableActions());

        // add shuffle custom action
        final Bundle shuffleExtras = new Bundle();
        // The shuffle action is always offered; its extra carries the requested mode so a client
        // can show the toggle state.
        shuffleExtras.putBoolean("com.bosch.myspin.music.EXTRA_SHUFFLE", shuffleEnabled);
        final PlaybackStateCompat.CustomAction.Builder shuffleActionBuilder =
            new PlaybackStateCompat.CustomAction.Builder("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE",
                                                          getString(R.string.shuffleActionLabel),
                                                          R.drawable.shuffle_action_icon);
        shuffleActionBuilder.setExtras(shuffleExtras);
        playbackStateBuilder.addCustomAction(shuffleActionBuilder.build());

        // shuffleOrder is only created by shuffleQueue for a non-empty queue, so both checks must
        // hold before the current song can be looked up.
        if (!playingQueue.isEmpty() && shuffleOrder != null) {
            // add favorite custom action
            final Bundle favoriteExtras = new Bundle();
            // Resolves the playing song: with shuffleOrder {2,0,1}, shuffleActive set and
            // queuePosition 0, the favorite flag is read for playingQueue entry 2.
            final int songId = playingQueue.get(shuffleActive ? shuffleOrder[queuePosition] : queuePosition).getSongId();
            favoriteExtras.putBoolean("com.bosch.myspin.music.EXTRA_FAVORITE", favoriteStore.isInPlaylist((long)songId));
            final PlaybackStateCompat.CustomAction.Builder favoriteActionBuilder =
                new PlaybackStateCompat.CustomAction.Builder("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_FAVORITE",
                                                             getString(R.string.favoriteActionLabel),
                                                             R.drawable.favorite_action_icon);
            favoriteActionBuilder.setExtras(favoriteExtras);
            playbackStateBuilder.addCustomAction(favoriteActionBuilder.build());
        }

        // The reported id is always a plain playingQueue index, the same form onSkipToQueueItem
        // takes back as queuePosition; nothing is set while queuePosition is still -1.
        if ((!shuffleActive || shuffleOrder != null) && queuePosition >= 0) {
            playbackStateBuilder.setActiveQueueItemId(shuffleActive ? (long)shuffleOrder[queuePosition] : queuePosition);
        }

        if (playbackState == PlaybackStateCompat.STATE_ERROR) {
            // The message is the string the caller passed in: the error text from stopPlayback or
            // the changed parentId from onChildrenChanged.
            playbackStateBuilder.setErrorMessage(PlaybackStateCompat.STATE_ERROR, mediaId);
        }

        // Position stays -1 whenever no player exists or it is neither playing nor paused, for
        // example while preparing or after stopPlayback.
        long position = -1;
        if (mediaPlayer != null &&
            (mediaPlayer.isPlaying() || mediaPlayer.getState() == MusicPlayer.PlayerState.PAUSED)) {
            position = mediaPlayer.getPosition();
        }

        // Stamping with elapsedRealtime at speed 1.0 lets clients extrapolate the current position
        // between updates.
        playbackStateBuilder.setState(playbackState, position, 1.0F, SystemClock.elapsedRealtime());

        // when staying paused, reset the state first so the change is propagated
        final PlaybackStateCompat current = mediaSession.getController().getPlaybackState();
        if (current != null
            && playbackState == PlaybackStateCompat.STATE_PAUSED && current.getState() == PlaybackStateCompat.STATE_PAUSED) {
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_NONE, position, 1.0F).build());
        }

        mediaSession.setPlaybackState(playbackStateBuilder.build());

        // The notification is connected each time PLAYING is published, and connecting again on
        // every update is expected.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            notifier.connect();
        }
    }

    /**
     * Forwards all commands to the MusicPlayer,
     * Manages the audio focus and device state,
     * as well as all other event transfers to the calling device
     */
    private final class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            // With an empty queue, play loads the full song list and starts it from the index the
            // provider finds. Otherwise startPlayback(false, false) resumes a paused or playing
            // song, or re-prepares the current position after a stop.
            if (isCallIdle()) {
                if (playingQueue.isEmpty()) {
                    playingQueue.clear();
                    // findSongIndex fills playingQueue and returns the start index; a negative
                    // result is clamped to 0 in startQueuePlayback.
                    queuePosition = songProvider.findSongIndex("__songs__", playingQueue);
                    currentSongKey = MediaPaths.extractCategory("__songs__");
                    // A new order sized to the new queue is built here, so a stale order cannot
                    // index past the end.
                    shuffleQueue();
                    startQueuePlayback();
                } else {
                    startPlayback(false, false);
                }
            } else {
                Log.w(TAG + ":MSC", "onPlay(): rejected because of an active phone call");
            }
        }

        @Override
        public void onPlayFromMediaId(final String mediaId, final Bundle extras) {
            // Replaces the whole queue. When the extras request shuffle, the found plain index is
            // converted to its slot in shuffleOrder so the chosen song still plays first. Example:
            // index 2 with order {1,2,0} gives slot 1, and shuffleOrder[1] plays song 2.
            if (isCallIdle()) {
                playingQueue.clear();
                queuePosition = songProvider.findSongIndex(mediaId, playingQueue);
                currentSongKey = MediaPaths.extractCategory(mediaId);
                shuffleQueue();
                if (extras != null) {
                    // A missing key reads as false, so any non-null extras without it switch
                    // shuffle off.
                    shuffleEnabled = extras.getBoolean("com.bosch.myspin.music.PLAY_WITH_SHUFFLE");
                    if (shuffleEnabled) {
                        // look up the position in the shuffle order, falling back to the first entry
                        int i;
                        for (i = 0; i < shuffleOrder.length; i++) {
                            if (shuffleOrder[i] == queuePosition) {
                                break;
                            }
                        }
                        // If the index was not found in the order (for example -1), playback
                        // starts at slot 0.
                        if (i == shuffleOrder.length) {
                            i = 0;
                        }
                        queuePosition = i;
                    }
                }
                // shuffleActive is not set here; prepareSongFromQueue sets it from shuffleEnabled
                // and forceNewQueue.
                startQueuePlayback();
            } else {
                Log.w(TAG + ":MSC", "onPlayFromMediaId(): rejected because of an active phone call");
            }
        }

        @Override
        public void onSkipToQueueItem(final long id) {
            if (isCallIdle()) {
                if (!playingQueue.isEmpty()) {
                    // The id is taken as a plain queue index, and forceNewQueue=true plays exactly
                    // that entry and clears shuffleActive.
                    queuePosition = (int)id;
                    startPlayback(true, true);
                }
            } else {
                Log.w(TAG + ":MSC", "onSkipToQueueItem(): rejected because of an active phone call");
            }
        }

        @Override
        public void onPause() {
            // A user pause also abandons audio focus.
            pause(true);
        }

        @Override
        public void onSkipToNext() {
            if (isCallIdle()) {
                // A pending category change is applied before stepping, so the new index refers to
                // the reloaded queue.
                refreshQueue(true);
                if (!playingQueue.isEmpty()) {
                    // Wraps around: with 5 songs, position 4 becomes 0. In shuffle mode this steps
                    // through shuffle slots rather than plain indices.
                    queuePosition = (++queuePosition % playingQueue.size());
                    startPlayback(true, false);
                } else {
                    Log.w(TAG + ":MSC", "onSkipToNext: Can't skip to next track - playlist is empty.");
                    // An empty queue ends playback with STOPPED rather than leaving a stale state.
                    stopPlayback(false, null);
                }
            } else {
                Log.w(TAG + ":MSC", "onSkipToNext(): rejected because of an active phone call");
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (isCallIdle()) {
                // A null player, as after stopPlayback, is handled like an empty queue.
                if (!playingQueue.isEmpty() && mediaPlayer != null) {
                    // if more than 3 sec were played, skip to start, else skip to prev song
                    if (mediaPlayer.getPosition() > 3000) {
                        // completely manual handling, because we want to skip to start of the current element
                        mediaSession.getController().getTransportControls().seekTo(0L);
                    } else {
                        // When 3000 ms or less has been played, this steps back with a wrap:
                        // position 0 of 5 becomes 4.
                        refreshQueue(false);
                        if (queuePosition > 0) {
                            queuePosition--;
                        } else {
                            queuePosition = (playingQueue.size() - 1);
                        }
                        // forceNewQueue=false keeps the current interpretation, so in shuffle mode
                        // the previous slot plays.
                        startPlayback(true, false);
                    }
                } else {
                    Log.w(TAG + ":MSC", "Can't skip to previous track - playlist is empty.");
                    stopPlayback(false, null);
                }
            } else {
                Log.w(TAG + ":MSC", "onSkipToPrevious(): rejected because of an active phone call");
            }
        }

        /**
         * Runs only after onChildrenChanged flagged the playing category. It reloads the queue and
         * looks for the current song by title. If found, its new plain index is used. If not and a
         * successor is wanted, it steps back one so the caller's increment lands on the song that
         * moved into the slot: position 3 becomes 2, then onSkipToNext makes it 3. The result is
         * clamped to 0.
         */
        private void refreshQueue(final boolean successor) {
            // reload queue on queue change
            if (queueChanged) {
                // Cleared first, so a second skip does not reload again unless another change
                // arrives.
                queueChanged = false;
                // save the current position, and try to find it at the new position again
                final String key = playingQueue.get(shuffleActive ? shuffleOrder[queuePosition] : queuePosition).getTitle();
                playingQueue.clear();
                final int newPosition = songProvider.findSongIndex(key, playingQueue);
                // The order is rebuilt because the reloaded queue may have a different length.
                shuffleQueue();
                if (newPosition >= 0) {
                    queuePosition = newPosition;
                } else {
                    queuePosition = (queuePosition >= 0 && successor) ? queuePosition - 1 : queuePosition;
                    if (queuePosition < 0) {
                        queuePosition = 0;
                    }
                }
            }
        }

        @Override
        public void onStop() {
            stopPlayback(false, null);
        }

        @Override
        public synchronized void onSeekTo(final long pos) {
            if (isCallIdle()) {
                // Seeking needs prepared media, so it is applied only while playing or paused;
                // republishing updates the reported position.
                if (mediaPlayer != null && (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_PAUSED)) {
                    mediaPlayer.seekTo((int)pos);
                    updatePlaybackState(null);
                }
            } else {
                Log.w(TAG + ":MSC", "onSeekTo(): rejected because of an active phone call");
            }
        }

        @Override
        public void onCustomAction(final String action, final Bundle extras) {
            if (isCallIdle()) {
                switch (action) {
                    case "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE":
                        // Enabling draws a fresh order and converts the plain index to its slot.
                        // Disabling converts the slot back to a plain index. Example: with order
                        // {2,0,1}, index 0 becomes slot 1, and slot 1 maps back to 0. The current
                        // song keeps playing; only later skips follow the new mode.
                        shuffleEnabled = !shuffleEnabled;
                        if (shuffleEnabled) {
                            shuffleQueue();
                        }
                        if (shuffleEnabled && shuffleOrder != null) {
                            // set queue position to new position
                            int position;
                            for (position = 0; position < shuffleOrder.length; position++) {
                                if (shuffleOrder[position] == queuePosition) {
                                    queuePosition = position;
                                    break;
                                }
                            }
                            shuffleActive = true;
                        } else if (shuffleActive) {
                            queuePosition = shuffleOrder[queuePosition];
                            shuffleActive = false;
                        }
                        updatePlaybackState(null);
                        break;
                    case "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_FAVORITE":
                        // Only the presence of extras is checked; the action always toggles the
                        // current song's favorite membership.
                        if (extras != null) {
                            final int songId =
                                playingQueue.get(shuffleActive ? shuffleOrder[queuePosition] : queuePosition).getSongId();
                            if (favoriteStore.isInPlaylist((long)songId)) {
                                favoriteStore.removeFromPlaylist(songId);
                            } else {
                                favoriteStore.addToPlaylist(songId);
                            }
                            // Republishing flips EXTRA_FAVORITE so the client sees the new state.
                            updatePlaybackState(null);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Log.w(TAG + ":MSC", "onCustomAction(): rejected because of an active phone call");
            }
        }

        /**
         * Some common startup routines when a new queue is loaded
         */
        private void startQueuePlayback() {
            // An empty queue starts nothing and leaves the published state as it was.
            if (!playingQueue.isEmpty()) {
                if (queuePosition < 0) {
                    Log.w(TAG + ":MSC", "onPlayFromMediaId: the provided queue position is illegal. Try to play form 0.");
                    queuePosition = 0;
                }
                // build the MediaSession QueueItems
                final List<MediaSessionCompat.QueueItem> queueItems = MediaUtils.musicItemsToQueue(playingQueue);
                // The session queue lists songs in plain order; shuffle only changes which entry
                // plays next.
                mediaSession.setQueue(queueItems);
                // With shuffle enabled, queuePosition is a slot in the shuffle order; otherwise
                // forceNewQueue plays the song at the plain loaded index.
                startPlayback(true, !shuffleEnabled);
            }
        }

        /**
         * Check if it is safe to process the media player request
         */
        private boolean isCallIdle() {
            // Without a TelephonyManager the state is taken as off-hook, so every checked command
            // is rejected. Pause and stop are never checked, so they always work.
            final int callState = telephonyManager != null ? telephonyManager.getCallState() : TelephonyManager.CALL_STATE_OFFHOOK;
            if (callState != TelephonyManager.CALL_STATE_IDLE) {
                Log.w(TAG + ":MSC", "MusicPlayer command rejected because of an active phone call!");
                return false;
            }
            return true;
        }
    }

    /**
     * Checks for the different states of the playback request and returns the supported actions.
     * @return a bitmask with all supported actions.
     */
    private long computeAvailableActions() {
        // Example: playing with 3 songs adds pause, seek and both skips to the base stop, play and
        // play-from-media-id. A paused single song adds only seek. Pause is offered only while
        // playing.
        long actions = PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;

        if (!playingQueue.isEmpty()) {
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                actions |= PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_SEEK_TO;
            }
            if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                actions |= PlaybackStateCompat.ACTION_SEEK_TO;
            }
            if (playingQueue.size() > 1) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
        }
        return actions;
    }

    /**
     * Handles all audio focus change events.
     * @param focusChange the new focus state.
     */
    @Override
    public void onFocusChanged(final int focusChange) {
        // Focus changes 2 and 3 only re-evaluate volume and pausing. Change 5 also arms
        // resumeAfterFocus so a prepared song restarts. Change 0 pauses and abandons focus. Any
        // other value is ignored.
        switch (focusChange) {
            case 2:
            case 3:
                applyAudioFocusVolume();
                break;
            case 5:
                resumeAfterFocus = true;
                applyAudioFocusVolume();
                break;
            case 0:
                pause(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBecomingNoisy() {
        // Pauses and gives up focus, the same as a user pause.
        pause(true);
    }

    /**
     * Prepares the current song to be played. Should be called in each playback loop-start.
     * @param forceNewQueue plays the song at the plain queue position instead of the position in the shuffle order.
     * @return whether the playback could be set up.
     */
    private synchronized boolean prepareSongFromQueue(final boolean forceNewQueue) {
        try {
            // Either resets the existing player or creates one with all listeners attached, so the
            // player is never used before its callbacks are in place.
            initPlayer();

            // An index outside the queue, including -1 or any value on an empty queue, ends
            // playback in the ERROR state.
            if ((queuePosition < 0 || queuePosition >= playingQueue.size())) {
                Log.e(TAG, "prepareSongFromQueue: called without having a playingQueue or a valid playback position.");
                stopPlayback(true, null);

            } else {
                mediaPlayer.reset();

                final int currentPlayPosition;
                // With shuffle on and no forced plain index, queuePosition is a slot mapped
                // through shuffleOrder; otherwise it is used directly.
                if (shuffleEnabled && !forceNewQueue) {
                    currentPlayPosition = shuffleOrder[queuePosition];
                } else {
                    currentPlayPosition = queuePosition;
                }

                // Records which meaning queuePosition now has, for updatePlaybackState,
                // refreshQueue and the custom actions.
                shuffleActive = shuffleEnabled && !forceNewQueue;
                mediaPlayer.setDataSource(this, playingQueue.get(currentPlayPosition).getContentUri());
                // Preparation finishes later in onPrepared. playRequested stays false until then,
                // so applyAudioFocusVolume cannot start unprepared media.
                mediaPlayer.prepareAsync();
                playRequested = false;
                // Metadata is published right away, before preparation completes.
                updateMetadata(forceNewQueue);
                return true;
            }
        } catch (final IOException e) {
            // A failure in setDataSource ends in the ERROR state, and the method returns false.
            Log.e(TAG, "prepareSongFromQueue: Could not load song.", e);
            stopPlayback(true, null);
        }
        return false;
    }

    /**
     * Sets the currently playing metadata into the media session
     * @param forceNewQueue use the plain queue position instead of the position in the shuffle order.
     */
    private void updateMetadata(final boolean forceNewQueue) {
        final MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
        final int currentPlayPosition;
        // Uses the same index selection as prepareSongFromQueue, so both refer to the same song.
        if (shuffleEnabled && !forceNewQueue) {
            currentPlayPosition = shuffleOrder[queuePosition];
        } else {
            currentPlayPosition = queuePosition;
        }
        try {
            final Song actualTrack = playingQueue.get(currentPlayPosition);

            metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, actualTrack.getArtist());
            metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, actualTrack.getMediaId());
            metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, actualTrack.getDuration());
            metaData.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, actualTrack.getTitle());
            // album image is optional
            if (actualTrack.getUri() != null) {
                metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, actualTrack.getUri().toString());
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, so the
                // art URI may be set while the bitmap is empty.
                metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeFile(actualTrack.getUri().toString()));
            }
            // set the metaData
            mediaSession.setMetadata(metaData.build());
        } catch (final IndexOutOfBoundsException e) {
            Log.w(TAG, "Can't set Metadata into media session. playingQueue-size: " + playingQueue.size()
                  + " current playing song index: " + currentPlayPosition, e);
            // An invalid index still publishes the empty builder, which clears the previous song's
            // metadata.
            mediaSession.setMetadata(metaData.build());
        }
    }

    /**
     * Stops the current playback,
     * kills the mediaplayer and destroys the playing state objects.
     * @param setError sets the playbackstate to ERROR instead of STOPPED, to inform the client about an error.
     */
    private void stopPlayback(final boolean setError, final String errorStateString) {
        // Queue and queuePosition are kept, so a later onPlay re-prepares the same position,
        // because the state is STOPPED or ERROR.
        if (setError) {
            playbackState = PlaybackStateCompat.STATE_ERROR;
        } else {
            playbackState = PlaybackStateCompat.STATE_STOPPED;
        }
        // Free everything used
        shuffleEnabled = false;
        // The player is released before publishing, so updatePlaybackState finds no player and
        // reports position -1.
        releasePlayer(setError);
        updatePlaybackState(errorStateString);
        mediaSession.setMetadata((MediaMetadataCompat)null);
        audioFocusManager.abandonFocus();
    }

    /**
     * Starts the playback loop.
     * Acquires the audio focus and the media session.
     */
    private void startPlayback(final boolean forcePrepare, final boolean forceNewQueue) {
        // Focus is requested on every start, and resumeAfterFocus is armed so the next eligible
        // applyAudioFocusVolume starts the prepared song.
        final boolean focusGranted = audioFocusManager.requestFocus();
        resumeAfterFocus = true;
        // Activation is what lets onStartCommand forward intents and media buttons.
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }
        // A paused or playing song is resumed without reloading. applyAudioFocusVolume is called
        // here only when requestFocus returned false; otherwise this method does nothing more. Any
        // other state, or forcePrepare, loads the song at queuePosition.
        if ((playbackState == PlaybackStateCompat.STATE_PAUSED || playbackState == PlaybackStateCompat.STATE_PLAYING) && !forcePrepare) {
            // can be resumed instead
            if (!focusGranted) {
                applyAudioFocusVolume();
            }
        } else {
            prepareSongFromQueue(forceNewQueue);
        }
    }

    /**
     * Pauses the playback loop - but doest not kill it.
     * Releases the audio focus if requested.
     */
    private synchronized void pause(final boolean releaseFocus) {
        // Only PLAYING or NONE become PAUSED. A STOPPED or ERROR state stays as it is but is still
        // republished.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_NONE) {
            playbackState = PlaybackStateCompat.STATE_PAUSED;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Focus-driven pauses pass false and keep focus; user pauses, noisy audio and focus loss 0
        // pass true.
        if (releaseFocus) {
            audioFocusManager.abandonFocus();
        }
        updatePlaybackState(null);
    }

    /**
     * Decides how to handle the new requested audio focus config.
     */
    private synchronized void applyAudioFocusVolume() {
        // This is the only place playback is started and PLAYING is set. With no player nothing
        // happens, not even a publish.
        if (mediaPlayer != null) {
            // Focus state 2 pauses only a running song and keeps resumeAfterFocus, so the song can
            // start again when focus comes back.
            if (audioFocusManager.computeFocusState() == 2) {
                // pause only a running playback
                if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    pause(false);
                }
            } else if (audioFocusManager.computeFocusState() == 0) {
                // pause without resuming automatically
                resumeAfterFocus = false;
                pause(false);
            } else {
                if (audioFocusManager.computeFocusState() == 3) {
                    // duck
                    mediaPlayer.setVolume(0.3F, 0.3F);
                } else {
                    // normal playback volume
                    mediaPlayer.setVolume(1.0F, 1.0F);
                }
                // Starts only when a start was requested and the song is prepared. Example:
                // onPrepared with focus state 3 sets volume 0.3, starts the player and publishes
                // PLAYING.
                if (resumeAfterFocus && playRequested) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                    // Cleared after starting, so later focus changes do not restart a user-paused
                    // song unless startPlayback or focus change 5 re-arm it.
                    resumeAfterFocus = false;
                    playbackState = PlaybackStateCompat.STATE_PLAYING;
                }
            }
            updatePlaybackState(null);
        }
    }

    /**
     * Creates a shuffled queueposition table
     */
    private void shuffleQueue() {
        // Builds a permutation of 0..n-1 by swapping each slot with a random slot: for 3 songs it
        // starts from {0,1,2}, and every index still appears exactly once. An empty queue leaves
        // the previous order untouched.
        final Random randomGenerator = new Random();

        if (!playingQueue.isEmpty()) {
            shuffleOrder = new int[playingQueue.size()];
            for (int i = 0; i < shuffleOrder.length; i++) {
                shuffleOrder[i] = i;
            }
            for (int i = 0; i < shuffleOrder.length; i++) {
                final int index = Math.abs(randomGenerator.nextInt()) % shuffleOrder.length;
                final int tmp = shuffleOrder[i];
                shuffleOrder[i] = shuffleOrder[index];
                shuffleOrder[index] = tmp;
            }
        }
    }

    /**
     * Initializes the {@link MusicPlayer}, or resets the current one.
     * Sets the streaming mode to {@link AudioManager#STREAM_MUSIC}.
     */
    private synchronized void initPlayer() {
        // Listeners and stream type are set only when the player is created; an existing player is
        // just reset.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MusicPlayer();
            mediaPlayer.setCompletionListener(this);
            mediaPlayer.setPreparedListener(this);
            mediaPlayer.setInfoListener(this);
            mediaPlayer.setPlayerListener(this);
            // Requests partial wake-lock mode on the player.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Stops and releases the media player.
     */
    private synchronized void releasePlayer(final boolean setError) {
        // Release the MediaPlayer
        if (mediaPlayer != null) {
            // The field is nulled afterwards, so initPlayer creates a fresh player and position
            // reporting falls back to -1.
            mediaPlayer.stop(setError);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // == media playing listeners ==

    @Override
    public void onCompletion() {
        // take care of switching to the next element
        mediaSession.getController().getTransportControls().skipToNext();
    }

    @Override
    public boolean onInfo(final int what, final int extra) {
        // Info events are not handled.
        return false;
    }

    @Override
    public boolean onError(final int what, final int extra) {
        // Only an unsupported format skips to the next song through the transport controls; every
        // other error, known or not, stops with ERROR. The event is reported as handled in every
        // case.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.w(TAG, "onError: media IO Error. Stopping playback. extra: " + extra);
                stopPlayback(true, null);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.w(TAG, "onError: unknown error. Stopping playback. extra: " + extra);
                stopPlayback(true, null);
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.w(TAG, "onError: unsupported format. Try to skip to the next song. extra: " + extra);
                mediaSession.getController().getTransportControls().skipToNext();
                break;
            default:
                Log.w(TAG, "onError: unknown error. Stopping playback. extra: " + extra);
                stopPlayback(true, null);
                break;
        }
        return true;
    }

    @Override
    public void onPrepared() {
        // Marks the song as prepared; whether it actually starts is decided by the current focus
        // state in applyAudioFocusVolume.
        playRequested = true;
        applyAudioFocusVolume();
    }

    @Override
    public synchronized void onStateChanged(final MusicPlayer.PlayerState state) {
        // Only logs mismatches between the service state and the player state; it never changes
        // playbackState. Buffering and any other service states are not checked.
        switch (playbackState) {
            case PlaybackStateCompat.STATE_NONE:
                Log.e(TAG, "Illegal state change on the media player." + state + "" +
                           "  Media player state changed while service-state is NONE.");
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (state != MusicPlayer.PlayerState.STARTED) {
                    Log.e(TAG, "Illegal state change on the media player." + state + "" +
                               " Media player state is not started while service-state is PLAYING.");
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (state != MusicPlayer.PlayerState.PAUSED) {
                    Log.e(TAG, "Illegal state change on the media player." + state + "" +
                               "  Media player state is not paused while service-state is PAUSED.");
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                if (state != MusicPlayer.PlayerState.END && state != MusicPlayer.PlayerState.ERROR) {
                    Log.e(TAG, "Illegal state change on the media player. " + state + "" +
                               " Media player state is not END OR ERROR while service-state is ERROR or STOPPED.");
                }
                break;
            default:
                break;
        }
    }
}
