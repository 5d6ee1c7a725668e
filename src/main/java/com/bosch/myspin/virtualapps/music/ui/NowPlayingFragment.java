/*
 * Binds a subclass's widgets, supplied through getViews, to the activity's MediaControllerCompat.
 * onResume creates a fresh single-thread scheduler and registers PlayerCallback, which feeds
 * metadata and playback-state changes into updateMetadata and updatePlaybackState; onPause
 * unregisters it and shuts the scheduler down. While playing, the scheduler posts a progress tick
 * every 500 ms to the fragment's Handler, which extrapolates the position onto the seek bar.
 * ProgressSeekListener stops the ticks during a drag and seeks the controller on release.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.MediaUtils;
import com.bosch.myspin.keyboardlib.PlaceholderImageLoader;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base fragment that shows the currently playing item with its playback controls.
 */
public abstract class NowPlayingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host implements MusicAppActionCallback; otherwise it stays
     * null.
     */
    protected MusicAppActionCallback actionCallback;
    protected MediaControllerCompat mediaController;
    /**
     * A new instance is made on each attach, and onPause unregisters that instance.
     */
    private PlayerCallback playerCallback;

    /**
     * Last state seen; updateProgress extrapolates the seek position from it.
     */
    protected PlaybackStateCompat playbackState;
    /**
     * Recreated on every attachToController and shut down in onPause; startProgressUpdates
     * schedules only while it is not shut down.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> progressTask;
    /**
     * Bound to the Looper of the thread that builds the fragment, so ticks from the executor
     * thread touch views on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that implements the interface works; a non-implementing host only causes a log
        // line.
        if (context instanceof MusicAppActionCallback) {
            actionCallback = (MusicAppActionCallback)context;
        } else {
            Log.e("MS-MP:NowPlayingFrag", context.toString() + " must implement MusicAppActionCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        attachToController();
    }

    void attachToController() {
        // A fresh executor is needed each time because onPause shut the previous one down, and a
        // shut-down executor accepts no new tasks.
        executor = Executors.newSingleThreadScheduledExecutor();

        // Without a controller the views show the empty state and no callback is registered, so
        // nothing updates until the next resume.
        if (MediaControllerCompat.getMediaController(getActivity()) != null) {
            mediaController = MediaControllerCompat.getMediaController(getActivity());
            playerCallback = new PlayerCallback(this);
            mediaController.registerCallback(playerCallback);
            playbackState = mediaController.getPlaybackState();
            updateMetadata(mediaController.getMetadata());
            updatePlaybackState(playbackState);
            // Draws the position at once; the first scheduled tick follows only after 100 ms.
            updateProgress();
        } else {
            updateMetadata(null);
            updatePlaybackState(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaController != null) {
            mediaController.unregisterCallback(playerCallback);
        }
        // For a scheduled executor, shutdown also ends the periodic tick by default; runnables
        // already posted to the handler may still run.
        executor.shutdown();
    }

    private void startProgressUpdates() {
        // Cancels any earlier task first so at most one periodic tick runs.
        stopProgressUpdates();
        // After onPause shut the executor down, scheduling would throw RejectedExecutionException;
        // this check skips it.
        if (!executor.isShutdown()) {
            // First tick after 100 ms, then every 500 ms; each tick only posts to the handler,
            // because views must not be touched from the executor thread.
            progressTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.post(updateProgressRunnable);
                }
            }, 100, 500, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressTask != null) {
            // cancel(false) lets a tick already running finish; ticks already posted to the
            // handler still run.
            progressTask.cancel(false);
        }
    }

    private void updateProgress() {
        if (playbackState == null) {
            return;
        }
        long currentPosition = playbackState.getPosition();
        // Only STATE_PAUSED skips extrapolation. Example: position 10,000, elapsedRealtime() - last update time =
        // 2,000 and speed 1.0 give progress 12,000.
        if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            // Calculate the elapsed time between the last position update and now and unless
            // paused, we can assume (delta * speed) + current position is approximately the
            // latest position.
            long timeDelta = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
            currentPosition += (int)timeDelta * playbackState.getPlaybackSpeed();
        }
        // The seek bar's maximum comes from the duration in updateMetadata, so both values share
        // its unit.
        getViews().getSeekBar().setProgress((int)currentPosition);
    }

    @Override
    public void onClick(View view) {
        if (mediaController != null) {
            if (mediaController.getTransportControls() != null) {
                MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
                // The button's checked state mirrors STATE_PLAYING from updatePlaybackState, so a
                // checked button means pause and an unchecked one means play.
                if (view == getViews().getPlayButton()) {
                    if (getViews().getPlayButton().isChecked()) {
                        controls.pause();
                    } else {
                        controls.play();
                    }
                }
            }
        }

        // The browse button works even without a controller.
        if (view == getViews().getBrowseButton()) {
            actionCallback.onPreviousClicked();
        }
    }

    protected void updateMetadata(MediaMetadataCompat metadata) {
        if (metadata != null) {
            getViews().getTitleView().setText(metadata.getDescription().getTitle());
            getViews().getArtistView().setText(metadata.getDescription().getSubtitle());
            long duration = 0;
            try {
                // getLong yields 0 for an absent duration, which gives the seek bar a maximum of
                // 0.
                duration = Long.parseLong("" + metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                getViews().getSeekBar().setMax((int)duration);
                // Layouts may omit the duration view, so it is checked before use.
                if (getViews().getDurationView() != null) {
                    getViews().getDurationView().setText(MediaUtils.formatDuration(duration));
                }
            } catch (NumberFormatException e) {
                Log.e("MS-MP:NowPlayingFrag", "Can't read duration from media item.", e);
                getViews().getDurationView().setText("");
                getViews().getSeekBar().setMax(0);
            }

            // The album art is loaded from the description's icon URI with a placeholder.
            if (getResources() != null) {
                PlaceholderImageLoader.loadWithPlaceholder(getResources(), metadata.getDescription().getIconUri(), getViews().getAlbumArt());
            }
        } else {
            // Null metadata resets every field to its empty state and shows the default album art.
            getViews().getAlbumArt().setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_album_art));
            getViews().getSeekBar().setMax(0);
            getViews().getTitleView().setText("");
            getViews().getArtistView().setText("");
            if (getViews().getDurationView() != null) {
                getViews().getDurationView().setText("");
            }
        }
    }

    protected void updatePlaybackState(PlaybackStateCompat state) {
        // The state is stored first, so updateProgress below draws from the new value.
        playbackState = state;

        if (playbackState != null) {
            // Ticks run only while STATE_PLAYING with a position >= 0. Any other state stops them and
            // draws one last position.
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                getViews().getPlayButton().setChecked(true);

                if (playbackState.getPosition() >= 0) {
                    startProgressUpdates();
                }
            } else {
                getViews().getPlayButton().setChecked(false);
                stopProgressUpdates();
                updateProgress();
            }

        } else {
            // A null state zeroes the seek bar and shows the play icon, and no tick is started.
            getViews().getSeekBar().setProgress(0);
            getViews().getPlayButton().setChecked(false);
        }
    }

    /**
     * Returns the first action whose action name equals action, or null when the state, its action list or
     * a match is absent. action must not be null.
     */
    public static PlaybackStateCompat.CustomAction findCustomAction(String action, PlaybackStateCompat playbackState) {
        if (playbackState != null && playbackState.getCustomActions() != null) {
            for (PlaybackStateCompat.CustomAction customAction : playbackState.getCustomActions()) {
                if (action.equals(customAction.getAction())) {
                    return customAction;
                }
            }
        }
        return null;
    }

    /**
     * Holds the fragment weakly and forwards controller events to it; each event is dropped once
     * the fragment is collected.
     */
    private static class PlayerCallback extends MediaControllerCompat.Callback {

        private final WeakReference<NowPlayingFragment> fragmentRef;

        private PlayerCallback(NowPlayingFragment nowPlayingFragment) {
            fragmentRef = new WeakReference<>(nowPlayingFragment);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().updatePlaybackState(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().updateMetadata(metadata);
            }
        }

        @Override
        public void onSessionDestroyed() {
            if (fragmentRef.get() != null) {
                if (fragmentRef.get().mediaController != null) {
                    fragmentRef.get().mediaController.unregisterCallback(this);
                }
                // After the session ends the views show the empty state; the next resume registers
                // again through attachToController.
                fragmentRef.get().updatePlaybackState(null);
                fragmentRef.get().updateMetadata(null);
            }
        }
    }

    /**
     * Holds the widgets a subclass builds; the base class reaches each widget only through these
     * accessors on the object getViews returns.
     */
    protected static class PlayerViews {
        private SeekBar seekBar;
        private ImageView albumArt;
        private CheckableTintableImageView playButton;
        private TextView titleView;
        private TextView artistView;
        private TextView elapsedView;
        private TextView durationView;
        private ImageView browseButton;

        protected PlayerViews(SeekBar seekBar, ImageView albumArt, CheckableTintableImageView playButton,
                              TextView titleView, TextView artistView, TextView elapsedView,
                              TextView durationView, ImageView browseButton) {
            this.seekBar = seekBar;
            this.albumArt = albumArt;
            this.playButton = playButton;
            this.titleView = titleView;
            this.artistView = artistView;
            this.elapsedView = elapsedView;
            this.durationView = durationView;
            this.browseButton = browseButton;
        }

        private SeekBar getSeekBar() {
            return seekBar;
        }

        private ImageView getAlbumArt() {
            return albumArt;
        }

        CheckableTintableImageView getPlayButton() {
            return playButton;
        }

        private TextView getTitleView() {
            return titleView;
        }

        private TextView getArtistView() {
            return artistView;
        }

        private TextView getElapsedView() {
            return elapsedView;
        }

        private TextView getDurationView() {
            return durationView;
        }

        private ImageView getBrowseButton() {
            return browseButton;
        }
    }

    /**
     * The base class never registers this with a seek bar; once attached, it keeps the elapsed
     * label in step with the progress.
     */
    static class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        private final WeakReference<NowPlayingFragment> fragmentRef;

        ProgressSeekListener(NowPlayingFragment nowPlayingFragment) {
            this.fragmentRef = new WeakReference<>(nowPlayingFragment);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fragmentRef.get() != null) {
                TextView elapsedTime = fragmentRef.get().getViews().getElapsedView();
                if (elapsedTime != null) {
                    // Runs for both user drags and programmatic ticks, so the label tracks
                    // playback as well as seeking.
                    elapsedTime.setText(MediaUtils.formatDuration(progress));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (fragmentRef.get() != null) {
                // Stops the ticks so they do not move the thumb while it is being dragged.
                fragmentRef.get().stopProgressUpdates();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (fragmentRef.get() != null && fragmentRef.get().mediaController != null) {
                // Ticks stopped at touch restart only when updatePlaybackState next sees
                // STATE_PLAYING.
                fragmentRef.get().mediaController.getTransportControls().seekTo(seekBar.getProgress());
            }
        }
    }

    /**
     * Called on every update, so it must return a non-null holder from onResume on, and the same
     * holder each time.
     */
    protected abstract PlayerViews getViews();
}
