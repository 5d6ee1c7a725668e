package com.bosch.myspin.launcherapp.virtualapps.music.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bosch.myspin.launcherapp.virtualapps.music.datatypes.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.MediaIdHelper;
import unnamed.MediaPlayerWrapper;
import unnamed.QueueHelper;
import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;

/**
 * A service providing music playback.
 */
public class MusicService extends MediaBrowserServiceCompat implements
        AudioFocusManager.Listener, MusicLibrary.Callback, MediaPlayerWrapper.OnCompletionListener,
        MediaPlayerWrapper.OnErrorListener, MediaPlayerWrapper.OnInfoListener, MediaPlayerWrapper.OnStateChangeListener {

    /**
     * Tag for every log line of this service, so its messages can be filtered together.
     */
    private static final String TAG = "MS-MP:MusicService";

    // Intent action that pauses the current playback
    private static final String CMD_PAUSE = "com.bosch.myspin.music.PAUSE";
    // Intent action that starts or resumes playback
    private static final String CMD_PLAY = "com.bosch.myspin.music.PLAY";
    // Intent action that advances playback to the next song
    private static final String CMD_NEXT = "com.bosch.myspin.music.NEXT";
    // Intent action that reverts playback to the previous song
    private static final String CMD_PREV = "com.bosch.myspin.music.PREV";
    // Intent action that stops playback
    private static final String CMD_STOP = "com.bosch.myspin.music.STOP";

    /**
     * Custom action ids published in updatePlaybackState() and handled in
     * MediaSessionCallback.e(); a client must send back exactly these strings.
     */
    private static final String CUSTOM_ACTION_TOGGLE_FAVORITE = "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_FAVORITE";
    private static final String CUSTOM_ACTION_TOGGLE_SHUFFLE = "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE";
    /**
     * Extras attached to the custom actions, carrying the current favorite and shuffle flags so a
     * client can show the toggle state.
     */
    private static final String EXTRA_FAVORITE = "com.bosch.myspin.music.EXTRA_FAVORITE";
    private static final String EXTRA_SHUFFLE = "com.bosch.myspin.music.EXTRA_SHUFFLE";
    /**
     * Boolean option read in the onLoadChildren() overload that takes a Bundle; when it is absent
     * or false, the plain overload is used.
     */
    private static final String OPTION_API24_WORKAROUND = "com.bosch.myspin.music.OPTION_API24_WORKAROUND";

    private static final float VOLUME_DUCK = 0.3f; // The volume we set the media player to when lose audio focus, but are allowed to reduce the volume instead of stopping playback.
    private static final float VOLUME_NORMAL = 1.0f; // The volume we set the media player when we have audio focus.

    private TelephonyManager telephonyManager;
    private BroadcastReceiver disconnectReceiver;

    private MediaSessionCompat mediaSession; // Our connection to the Media Session framework.
    private AudioFocusManager audioFocusManager; // Handles audio focus for us.
    private MusicLibrary musicLibrary; // The main source of music. Provides and organizes all available music.
    private FavoritesManager favorites;
    private PlaybackNotifier playbackNotifier;

    /**
     * Maps a play position to an index in playQueue. For example, [2, 0, 1] plays playQueue[2]
     * first, then playQueue[0], then playQueue[1].
     */
    private int[] shuffleOrder; // The different order of the list for shuffle.
    /**
     * True when queueIndex is a position in shuffleOrder rather than a direct index into
     * playQueue; every lookup of the current song has to respect it.
     */
    private boolean usingShuffleOrder;
    private volatile boolean shuffleEnabled = false; // Shuffle on = true
    private volatile int playbackState = PlaybackStateCompat.STATE_NONE;

    private MediaPlayerWrapper mediaPlayer; // Our mediaplayer used for the actual playback.

    private volatile boolean queueStale; // Indicates that the music library has been updated after the generation of the current play queue

    private final List<Song> playQueue = new ArrayList<>(); // Current playing queue
    /**
     * -1 until a queue has been filled.
     */
    private int queueIndex = -1; // Current playing index in the playing queue.
    private String currentMediaId; // The current playing mediaId
    private boolean playerPrepared; // Set to true if the media player is prepared and ready to start or resume playback.
    private boolean pendingPlay; // Indicates that playback should start as soon as the player and the audio focus allow it.

    @Override
    public void onCreate() {
        super.onCreate();
        if (ResourceUtils.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the service stops before any field is set, so every later
            // callback must be able to cope with null fields.
            stopSelf();
            return;
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Acts on the session only when it exists and its state check passes; before
        // initMediaSession() has run, a broadcast is ignored.
        disconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mediaSession != null && mediaSession.a()) {
                    mediaSession.d().a().b();
                }
            }
        };
        IntentFilter disconnectIntentFilter = new IntentFilter();
        disconnectIntentFilter
                .addAction("com.bosch.myspin.action.ACTION_ON_MYSPIN_DISCONNECTED");
        registerReceiver(disconnectReceiver, disconnectIntentFilter);

        // Create the Audio Focus Manager.
        audioFocusManager = new AudioFocusManager((AudioManager) getSystemService(Context.AUDIO_SERVICE), this);
        // ...and start monitoring focus changes.
        audioFocusManager.addListener(this);

        // Initialize music library
        musicLibrary = new MusicLibrary(getContentResolver(), this);
        // Order matters: the session must exist before the notifier is created and before
        // updatePlaybackState() reads the session's controller.
        favorites = new FavoritesManager(this);

        initMediaSession();
        playbackNotifier = new PlaybackNotifier(this);
        // Publish the initial playback state
        updatePlaybackState(null);
    }

    /**
     * Called by Android if a new command (Intent) is sent to the service.
     *
     * @param startIntent Contains the command we want to execute.
     * @param flags       Included for completeness.
     * @param startId     Included for completeness.
     * @return Whatever the documentation of the base class says should be returned.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A sticky restart can deliver a null intent; it is accepted without doing anything.
        if (startIntent != null) {
            String action = startIntent.getAction();
            // Commands sent before the session is ready are dropped, but the service is still kept
            // sticky.
            if (mediaSession == null || !mediaSession.a()) {
                return START_STICKY;
            }
            MediaControllerCompat controller = mediaSession.d();
            MediaControllerCompat.TransportControls controls = controller.a();
            if (CMD_PAUSE.equals(action)) {
                controls.b();
            }else if (CMD_PLAY.equals(action)) {
                controls.a();
            }else if (CMD_NEXT.equals(action)) {
                controls.d();
            }else if (CMD_PREV.equals(action)) {
                controls.e();
            }else if (CMD_STOP.equals(action)) {
                // Stop playback and remove the notification.
                stopPlayback(false, null);
                playbackNotifier.cancelNotification();
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                MediaButtonReceiver.handleIntent(mediaSession, startIntent);
            }
        }
        // Set the service to "sticky" - meaning Android will attempt to keep it running.
        return START_STICKY;
    }

    /**
     * Called by Android when the service is about to be destroyed.
     * This is usually the case when all binding clients have disconnected from this service,
     * but Android may decide to terminate the service for other reasons.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only registered when the permission was granted in onCreate()
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
        }
        // Same check as in onCreate(): without the permission none of the objects released below
        // were created.
        if (ResourceUtils.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        stopPlayback(false, null);
        // Stop monitoring for audio focus changes
        audioFocusManager.removeListener(this);

        // Release the MediaSession
        // No need to call mediaSession.setActive(false); release() does that for us.
        mediaSession.b();

        // Release the music library
        musicLibrary.release();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package may browse; returning null refuses every other client.
        if (clientPackageName.equals(getPackageName())) {
            return new BrowserRoot("__root__", null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            musicLibrary.loadChildren(this, parentMediaId, result);
        } catch (MusicLibraryException e) {
            Log.e(TAG, "onLoadChildren: Can't provide music.", e);
            result.sendResult(null);
        }
    }

    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result, Bundle options) {
        boolean useWorkarounds = options.getBoolean(OPTION_API24_WORKAROUND, false);
        // Without the workaround option, fall back to onLoadChildren().
        if (useWorkarounds) {
            try {
                musicLibrary.loadChildrenForWorkaround(parentMediaId, result);
            } catch (MusicLibraryException e) {
                Log.e(TAG, "onLoadChildren: Can't provide music.", e);
                result.sendResult(null);
            }
        } else {
            onLoadChildren(parentMediaId, result);
        }
    }

    @Override
    public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        try {
            musicLibrary.loadItem(itemId, result);
        } catch (MusicLibraryException e) {
            Log.e(TAG, "onLoadItem: Can't provide music.", e);
            result.sendResult(null);
        }
    }

    @Override
    public void onError(final String message, final MusicLibraryException e) {
        Log.e(TAG, message, e);
    }

    @Override
    public void onMediaIdChanged(String mediaId) {
        // The browser is always notified, but the queue is marked stale only when the changed id
        // is the parent of the current queue; the refresh itself is deferred until the next skip.
        if (mediaId != null) {
            if (mediaId.equals(currentMediaId)) {
                queueStale = true;
            }
            notifyChildrenChanged(mediaId);
        }
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(getApplicationContext(), "MySpin - Music Player");

        mediaSession.a(3);
        mediaSession.setCallback(new MediaSessionCallback());
        setSessionToken(mediaSession.c());
    }

    /**
     * Synchronized, because it reads the queue, the index and the shuffle state together while
     * player callbacks may also publish state.
     */
    private synchronized void updatePlaybackState(String error) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().a(getAvailableActions());

        Bundle shuffleExtra = new Bundle();
        shuffleExtra.putBoolean(EXTRA_SHUFFLE, shuffleEnabled);
        PlaybackStateCompat.CustomAction.Builder shuffleAction =
                new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_TOGGLE_SHUFFLE,
                        getString(R.string.custom_action_toggle_shuffle), R.drawable.ic_custom_action_shuffle);
        shuffleAction.setExtras(shuffleExtra);
        stateBuilder.addCustomAction(shuffleAction.a());

        // The favorite action needs the current song's id, so it is offered only while there is a
        // queue and a shuffle order to resolve the index through.
        if (playQueue.size() > 0 && shuffleOrder != null) {
            Bundle favoriteExtra = new Bundle();
            int playIdx = usingShuffleOrder ? shuffleOrder[queueIndex] : queueIndex;
            int songId = playQueue.get(playIdx).getId();
            favoriteExtra.putBoolean(EXTRA_FAVORITE, favorites.isFavorite(songId));
            PlaybackStateCompat.CustomAction.Builder favoriteAction =
                    new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_TOGGLE_FAVORITE,
                            getString(R.string.custom_action_toggle_favorite), R.drawable.ic_custom_action_favorite);
            favoriteAction.setExtras(favoriteExtra);
            stateBuilder.addCustomAction(favoriteAction.a());
        }

        // Set the active queue item if the current index is valid.
        if (usingShuffleOrder && shuffleOrder==null) {
            // do nothing
        }else if (queueIndex >= 0) {
            int actaulIndex =  (usingShuffleOrder ? shuffleOrder[queueIndex] : queueIndex);
            stateBuilder.b(actaulIndex);
        }
        if (playbackState == PlaybackStateCompat.STATE_ERROR) {
            // Only the error state carries the error message.
            stateBuilder.setErrorMessage(error);
        }
        // The position is read only while the player is playing or paused; in any other state
        // UNKNOWN is published.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (mediaPlayer != null && (mediaPlayer.isPlaying() || mediaPlayer.getState() == MediaPlayerWrapper.State.PAUSED)) {
            //noinspection ConstantConditions
            position = mediaPlayer.getCurrentPosition();
        }
        // Playback speed 1, timestamped with elapsedRealtime so clients can extrapolate the
        // position.
        stateBuilder.setState(playbackState, position, 1, SystemClock.elapsedRealtime());

        PlaybackStateCompat playbackStateOld = mediaSession.d().b();
        if (playbackStateOld != null) {
            // While staying paused, publish an intermediate NONE state with the current position first.
            if (playbackState == PlaybackStateCompat.STATE_PAUSED && playbackStateOld.a() == PlaybackStateCompat.STATE_PAUSED) {
                PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_NONE, position, 1.0f).a();
                mediaSession.setPlaybackState(playbackState);
            }
        }
        mediaSession.setPlaybackState(stateBuilder.a());
        // The notification is shown only on PLAYING; pausing leaves the existing one in place.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            playbackNotifier.showNotification();
        }
    }

    /**
     * Example: paused with three songs in the queue yields STOP, PLAY, PLAY_FROM_MEDIA_ID,
     * SEEK_TO, SKIP_TO_PREVIOUS and SKIP_TO_NEXT. With a single song, skipping is never offered.
     */
    private long getAvailableActions() {
        // Without a playlist only stopping and starting playback are offered.
        long actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (playQueue.isEmpty()) {
            return actions;
        }
        if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
            actions |= PlaybackStateCompat.ACTION_SEEK_TO;
        }
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            actions |= PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO;
        }
        if (playQueue.size() > 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        return actions;
    }

    /**
     * Called when our audio focus state changes.
     *
     * @param newFocusStatus The new focus state we received.
     */
    @Override
    public void onFocusChange(int newFocusStatus) {
        // Only focus states 0, 2, 3 and 5 are acted on; all others leave playback unchanged.
        switch (newFocusStatus) {
            case 0:
                // Pause and give up the audio focus.
                pausePlayback(true);
                break;
            case 2:
            case 3:
                // Adjust the volume or pause according to the new focus state.
                resumePlayback();
                break;
            case 5:
                // Start playback as soon as the player is prepared.
                pendingPlay = true;
                resumePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses playback and releases the audio focus.
     */
    @Override
    public void onPause() {
        pausePlayback(true);
    }

    /**
     * Prepares a song from our playing queue for the MediaPlayer.
     *
     * @param forceStart If true, the queue index is used as is, without applying the shuffle order.
     * @return Whether the song is being prepared.
     */
    private synchronized boolean prepareSongFromQueue(boolean forceStart) {
        boolean playImmediately;
        try {
            initPlayer();

            if (queueIndex >= 0 && queueIndex < playQueue.size()) {
                // Need to reset before setting the next media item
                mediaPlayer.reset();
                int playIdx = shuffleEnabled && !forceStart ? shuffleOrder[queueIndex] : queueIndex;
                // With forceStart the queue index is taken as is, and later lookups stop going
                // through shuffleOrder until shuffle is toggled again.
                usingShuffleOrder = shuffleEnabled && !forceStart ? true : false;
                // Populate song info & start buffering. onPrepared() will get called when we are ready to start playback.
                mediaPlayer.setDataSource(this, playQueue.get(playIdx).getUri());
                mediaPlayer.prepareAsync();

                // Cleared after prepareAsync() so resumePlayback() does not start the player until
                // onPrepared() sets it again.
                playerPrepared = false;
                // Inform the MediaSession about the song change. This will also update the duration of the song.
                updateMetadata(forceStart);

                playImmediately = true;
            } else {
                // Seems like our play queue is empty.
                Log.e(TAG, "prepareSongFromQueue: called without having a playingQueue or a valid playback position.");
                // An out-of-range index ends in the ERROR state rather than a silent no-op.
                stopPlayback(true, null);
                playImmediately = false;
            }
        } catch (IOException e) {
            Log.e(TAG, "prepareSongFromQueue: Could not load song.", e);
            stopPlayback(true, null);
            playImmediately = false;
        }
        return playImmediately;
    }

    /**
     * Informs the MediaSession about the metadata of the current song.
     */
    private void updateMetadata(boolean forceStart) {
        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
        // Must resolve the index the same way as prepareSongFromQueue(), or the metadata would
        // describe a different song than the one playing.
        int playIdx = shuffleEnabled && !forceStart ? shuffleOrder[queueIndex] : queueIndex;
        try {
            Song playingSong = playQueue.get(playIdx);
            metaDataBuilder.a(MediaMetadataCompat.METADATA_KEY_ARTIST, playingSong.getArtist());
            metaDataBuilder.a(MediaMetadataCompat.METADATA_KEY_TITLE, playingSong.getTitle());
            metaDataBuilder.a(MediaMetadataCompat.METADATA_KEY_DURATION, playingSong.getDuration());
            metaDataBuilder.a(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, playingSong.getMediaId());

            // Add the icon of the song, if we have one
            if (playingSong.getAlbumArt() != null) {
                metaDataBuilder.a(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, playingSong.getAlbumArt().toString());
                metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeFile(playingSong.getAlbumArt().toString()));
            }
            mediaSession.setMetadata(metaDataBuilder.a());
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "Can't set Metadata into media session. playingQueue-size: " + playQueue.size() + " current playing song index: " + playIdx, e);
            // publish whatever was set before the exception
            mediaSession.setMetadata(metaDataBuilder.a());
        }
    }

    /**
     * error selects ERROR or STOPPED; errorMessage only reaches clients in the ERROR state.
     */
    private void stopPlayback(boolean error, String errorMessage) {
        if (error) {
            // The state is set before the player is released, so any state change the player
            // reports is checked against STOPPED or ERROR in onPlayerStateChanged().
            playbackState = PlaybackStateCompat.STATE_ERROR;
        } else {
            playbackState = PlaybackStateCompat.STATE_STOPPED;
        }

        // Stopping always turns shuffle off; the old shuffleOrder is kept until the next
        // shuffleQueue().
        shuffleEnabled = false;

        releasePlayer(error);

        updatePlaybackState(errorMessage);
        // Unset metadata:
        //noinspection ConstantConditions
        mediaSession.setMetadata((MediaMetadataCompat) null);

        audioFocusManager.abandonFocus();
    }

    /**
     * Handle a request to play music
     *
     * @param newSong    Whether we should load the song at the current queue index, or just continue with the current one.
     * @param forceStart Passed on to {@link #prepareSongFromQueue(boolean)} when a song is loaded.
     */
    private void handlePlayRequest2(boolean newSong, boolean forceStart) {
        // Without a TelephonyManager no play request is ever accepted.
        int callState = TelephonyManager.CALL_STATE_OFFHOOK; // treat the phone as busy if the call state is unknown
        if (telephonyManager != null) {
            callState = telephonyManager.getCallState();
        }
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            Log.w(TAG, "handlePlayRequest() rejected because of an active phone call!");
            return;
        }
        // We would like to play music, so request audio focus first.
        audioFocusManager.requestFocus();
        // Set before either branch so the start happens either right away in resumePlayback() or
        // later in onPrepared().
        pendingPlay = true;
        if (!mediaSession.a()) {
            // Activate the media session
            mediaSession.a(true);
        }
        // newSong forces a fresh prepare even while playing or paused; otherwise the current song
        // is continued.
        if ((playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_PAUSED)
                && !newSong) {
            // If we aren't switching to a new song, simply start or continue the playback of the current one.
            resumePlayback();
        } else {
            // If we would like to switch to a new song, we first (re-)prepare the media player.
            prepareSongFromQueue(forceStart);
        }
    }

    /**
     * Pauses the currently running playback.
     *
     * @param releaseAudioFocus If we should give up the audio focus.
     */
    private synchronized void pausePlayback(boolean releaseAudioFocus) {
        // Only a PLAYING service moves to PAUSED; in any other state the state is only republished
        // and focus is optionally abandoned.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            playbackState = PlaybackStateCompat.STATE_PAUSED;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // (Might be in END state)
                mediaPlayer.pause();
            }
        }

        if (releaseAudioFocus) {
            audioFocusManager.abandonFocus();
        }
        updatePlaybackState(null);
    }

    /**
     * Resumes a paused playback.
     */
    private synchronized void resumePlayback() {
        if (mediaPlayer == null)
            return; // Shouldn't happen, but just to be sure...
        // In focus state 2 playback is paused without abandoning focus; any other state adjusts
        // the volume and may start playback.
        int audioFocusState = audioFocusManager.getFocusState();
        if (audioFocusState == 2) {
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                pausePlayback(false);
            }
        } else {
            if (audioFocusState == 3) {
                mediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK);
            } else {
                mediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
            }
            // Start only when playback is requested and the player is prepared
            if (pendingPlay && playerPrepared) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                pendingPlay = false;
                playbackState = PlaybackStateCompat.STATE_PLAYING;
            }
        }
        updatePlaybackState(null);
    }

    /**
     * Builds a fresh permutation of 0..size-1 by swapping each slot with a random one; only swaps
     * are used, so every index appears exactly once. An empty queue leaves the previous order
     * untouched.
     */
    private void shuffleQueue() {
        Random rnd = new Random();
        if (playQueue.size() > 0) {
            shuffleOrder = new int[playQueue.size()];
            for (int i=0; i<shuffleOrder.length; i++) {
                shuffleOrder[i] = i;
            }
            for (int i=0; i<shuffleOrder.length; i++) {
                int newPos = Math.abs(rnd.nextInt())%shuffleOrder.length;
                int tmp = shuffleOrder[i];
                shuffleOrder[i] = shuffleOrder[newPos];
                shuffleOrder[newPos] = tmp;
            }
        }
    }

    /**
     * A reused player is only reset; listeners and stream type are set only once, when the player
     * is created.
     */
    private synchronized void initPlayer() {
        if (mediaPlayer != null) {
            // Reset the existing player
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayerWrapper();
            mediaPlayer.setOnCompletionListener((MediaPlayerWrapper.OnCompletionListener) this);
            mediaPlayer.setOnStateChangeListener((MediaPlayerWrapper.OnStateChangeListener) this);
            mediaPlayer.setOnInfoListener((MediaPlayerWrapper.OnInfoListener) this);
            mediaPlayer.setOnErrorListener((MediaPlayerWrapper.OnErrorListener) this);
            mediaPlayer.setWakeMode(getApplicationContext(), 1);
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * The field is nulled so resumePlayback() returns early and the next initPlayer() builds a new
     * player.
     */
    private synchronized void releasePlayer(boolean force) {
        if (mediaPlayer != null) {
            mediaPlayer.stop(force);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion() {
        MediaControllerCompat controller = mediaSession.d();
        MediaControllerCompat.TransportControls controls = controller.a();
        controls.d();
    }

    /**
     * UNSUPPORTED is the only error that moves on in the queue; all other codes stop playback in
     * the ERROR state. Every error is reported as handled.
     */
    @Override
    public boolean onPlayerError(int error, int extra) {
        switch (error) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.w(TAG, "onError: unknown error. Stopping playback. extra: " + extra);
                stopPlayback(true, null);
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.w(TAG, "onError: media IO Error. Stopping playback. extra: " + extra);
                stopPlayback(true, null);
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.w(TAG, "onError: unsupported format. Try to skip to the next song. extra: " + extra);
                MediaControllerCompat controller = mediaSession.d();
                MediaControllerCompat.TransportControls controls = controller.a();
                controls.d();
                break;
            default:
                Log.w(TAG, "onError: unknown error. Stopping playback. extra: " + extra);
                stopPlayback(true, null);
        }
        return true;
    }

    /**
     * Logs media player state changes that don't fit the current service state.
     */
    @Override
    public synchronized void onPlayerStateChanged(MediaPlayerWrapper.State playerState) {
        // Only logs mismatches between the service state and the player state; it never changes
        // either.
        switch (playbackState) {
            case PlaybackStateCompat.STATE_PLAYING:
                if (playerState != MediaPlayerWrapper.State.STARTED) {
                    Log.e(TAG, "Illegal state change on the media player." + playerState + " Media player state is not started while service-state is PLAYING.");
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (playerState != MediaPlayerWrapper.State.PAUSED) {
                    Log.e(TAG, "Illegal state change on the media player." + playerState + "  Media player state is not paused while service-state is PAUSED.");
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                if (playerState != MediaPlayerWrapper.State.END && playerState != MediaPlayerWrapper.State.ERROR) {
                    Log.e(TAG, "Illegal state change on the media player. " + playerState + " Media player state is not END OR ERROR while service-state is ERROR or STOPPED.");
                }
                break;
            case PlaybackStateCompat.STATE_NONE:
                Log.e(TAG, "Illegal state change on the media player." + playerState + "  Media player state changed while service-state is NONE.");
                break;
            default:
        }
    }

    @Override
    public boolean onPlayerInfo(int what, int extra) {
        return false;
    }

    /**
     * Marks the player ready, then lets resumePlayback() start it if a play request is pending and
     * focus allows.
     */
    @Override
    public void onPrepared() {
        playerPrepared = true;
        resumePlayback();
    }

    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * With a queue already present, the current song is resumed instead of rebuilding the
         * queue.
         */
        @Override
        public void b() {
            // Without a queue, play all songs
            if (playQueue.isEmpty()) {
                playQueue.clear();
                // fillQueue() returns the start index; a negative value is corrected to 0 in
                // startPlayingQueue().
                queueIndex = musicLibrary.fillQueue("__songs__", playQueue);
                currentMediaId = MediaIdHelper.getParentMediaId("__songs__");
                startPlayingQueue();
            } else {
                handlePlayRequest2(false, false);
            }
        }

        @Override
        public void c(String mediaId, Bundle extras) {
            playQueue.clear();
            queueIndex = musicLibrary.fillQueue(mediaId, playQueue);
            currentMediaId = MediaIdHelper.getParentMediaId(mediaId);
            startPlayingQueue();
        }

        @Override
        public void a(long queueIndex) {
            if (playQueue.isEmpty()) {
                return;
            }

            MusicService.this.queueIndex = (int) queueIndex;
            handlePlayRequest2(true, true);
        }

        @Override
        public void c() {
            pausePlayback(true);
        }

        /**
         * @param forward If true, skip to next, if false, skip to the previous track.
         */
        private void refreshQueueIfStale(boolean forward) {
            if (queueStale) {
                queueStale = false;

                int songIdx = usingShuffleOrder ? shuffleOrder[queueIndex] : queueIndex;
                String currentMediaId = playQueue.get(songIdx).getQueueMediaId();
                playQueue.clear();
                int position = musicLibrary.fillQueue(currentMediaId, playQueue);
                shuffleQueue();
                if (position >= 0) {
                    queueIndex = position;
                } else {
                    // The current media is no longer present in our play queue. Move current position by 1, based on the direction we should move:
                    queueIndex = queueIndex >= 0 && forward ? queueIndex - 1 : queueIndex;
                    // Make sure we don't step below 0
                    if (queueIndex < 0) {
                        queueIndex = 0;
                    }
                }
            }
        }

        @Override
        public void d() {
            refreshQueueIfStale(true);
            if (playQueue.size() > 0) {
                // Wraps around: with 5 songs, index 4 advances to 0.
                queueIndex = (queueIndex + 1) % playQueue.size();
                handlePlayRequest2(true, false);
                return;
            }
            Log.w(TAG, "onSkipToNext: Can't skip to next track - playlist is empty.");
            stopPlayback(false, null);
        }

        @Override
        public void e() {
            // More than 3 seconds into the song, restart it.
            // Otherwise go to the previous song, wrapping around to the end of the queue.
            if (playQueue.size() > 0 && mediaPlayer != null) {
                //noinspection ConstantConditions
                if (mediaPlayer.getCurrentPosition() > 3000) {
                    mediaSession.d().a().a(0L);
                    return;
                } else  {
                    refreshQueueIfStale(false);
                    if (queueIndex > 0) {
                        queueIndex--;
                    } else {
                        // Wraps around: from index 0 with 5 songs, index 4 is played next.
                        queueIndex = playQueue.size() - 1;
                    }
                    handlePlayRequest2(true, false);
                    return;
                }
            }
            Log.w(TAG, "Can't skip to previous track - playlist is empty.");
            stopPlayback(false, null);
        }

        @Override
        public void h() {
            stopPlayback(false, null);
        }

        @Override
        public synchronized void b(long pos) {
            // Seeking is accepted only while playing or paused; the position is cast to int
            // milliseconds for the player.
            if (mediaPlayer != null && (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_PAUSED)) {
                //noinspection ConstantConditions
                mediaPlayer.seekTo((int) pos);
                updatePlaybackState(null);
            }
        }

        @Override
        public void e(String action, Bundle extras) {
            switch (action) {
                case CUSTOM_ACTION_TOGGLE_SHUFFLE:
                    shuffleEnabled = !shuffleEnabled;
                    // Maps the current song to its new position so it keeps playing. Example:
                    // queueIndex 2 and shuffleOrder [1, 2, 0] give queueIndex 1.
                    if (shuffleEnabled) {
                        shuffleQueue();
                        for (int i=0; shuffleOrder != null && i<shuffleOrder.length; i++) {
                            if (shuffleOrder[i] == queueIndex) {
                                queueIndex = i;
                                break;
                            }
                        }
                        usingShuffleOrder = shuffleOrder != null;
                    } else {
                        // unshuffle queue
                        if (usingShuffleOrder) {
                            queueIndex = shuffleOrder[queueIndex];
                        }
                        usingShuffleOrder = false;
                    }
                    updatePlaybackState(null);
                    break;
                case CUSTOM_ACTION_TOGGLE_FAVORITE:
                    // Toggling a favorite requires a non-null extras bundle, even though its
                    // contents are not read.
                    if (extras != null) {
                        int songIdx = usingShuffleOrder ? shuffleOrder[queueIndex] : queueIndex;
                        int songId = playQueue.get(songIdx).getId();
                        if (favorites.isFavorite(songId)) {
                            favorites.removeFavorite(songId);
                        } else {
                            favorites.addFavorite(songId);
                        }
                        updatePlaybackState(null);
                    }
                    break;
                default:
            }
        }

        /**
         * An empty queue is ignored. Otherwise a new shuffle order is built, the session queue is
         * replaced, and the selected song is started with forceStart, so it plays first even with
         * shuffle on.
         */
        private void startPlayingQueue() {
            if (playQueue.size() > 0) {
                if (queueIndex < 0) {
                    Log.w(TAG, "onPlayFromMediaId: the provided queue position is illegal. Try to play form 0.");
                    queueIndex = 0;
                }
                shuffleQueue();
                // Set the session's queue
                List<MediaSessionCompat.QueueItem> queue = QueueHelper.toQueueItems(playQueue);
                mediaSession.setQueue(queue);
                // force starting of play
                handlePlayRequest2(true, true);
            }
        }
    }
}
