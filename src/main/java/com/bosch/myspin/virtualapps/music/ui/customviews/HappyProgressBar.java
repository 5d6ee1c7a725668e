package com.bosch.myspin.virtualapps.music.ui.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.MediaUtils;
import com.bosch.myspin.keyboardlib.PlaceholderImageLoader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A simple progress bar which shows the title, the image and the playback progress of the current media.
 */
@Keep
public class HappyProgressBar extends FrameLayout {
    /**
     * The single background thread only keeps time. Each tick posts progressUpdater to the
     * handler, so the views are only touched on the thread whose looper the handler took at
     * construction.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ImageView albumArtView;
    private TextView titleView;
    private ProgressView progressView;
    private PlaybackStateCompat playbackState;
    private long durationMs;
    private ScheduledFuture<?> progressTask;
    private final Handler handler = new Handler();
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public HappyProgressBar(Context context) {
        super(context);
        initViews();
    }

    public HappyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HappyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public HappyProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }

    /**
     * Inflates the views and attaches them to the container.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.happy_progress_bar, this, true);

        albumArtView = (ImageView) findViewById(R.id.happy_progress_bar_image);
        titleView = (TextView) findViewById(R.id.happy_progress_bar_title);
        progressView = (ProgressView) findViewById(R.id.happy_progress_bar_progress);
        MediaUtils.applyDefaultBackground(getContext(), this);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            MediaUtils.applyBackground(getContext(), this, R.color.happy_progress_bar_focused);
        } else {
            MediaUtils.applyDefaultBackground(getContext(), this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && playbackState.getPosition() >= 0) {
            startProgressUpdates();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopProgressUpdates();
        handler.removeCallbacks(progressUpdater);
        scheduler.shutdown();
        super.onDetachedFromWindow();
    }

    /**
     * Update the progress with the values in the playback state.
     */
    private void updateProgress() {
        if (playbackState == null)
            return;
        long pos = playbackState.getPosition();
        // Except when paused, the position is pushed forward by the time elapsed since the last update,
        // scaled by the speed. This applies to stopped and buffering states too. Example: position 10000,
        // 2000 ms elapsed and speed 1.0 give 12000.
        if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            long timeDelta = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
            pos += (int) timeDelta * playbackState.getPlaybackSpeed();
        }
        // The result is a fraction for ProgressView, for example 12000 of 240000 gives 0.05. A
        // zero duration, from missing or unparsable metadata, shows an empty bar instead of an
        // infinite or NaN fraction.
        if (durationMs > 0) {
            progressView.setProgress(1.f * pos / durationMs);
        } else {
            progressView.setProgress(0.f);
        }
    }

    /**
     * <p>Set the current PlaybackState.</p>
     * <p>While playing, the progress is updated periodically. Otherwise the updates are stopped; when the
     * playback is stopped or failed, the metadata is cleared.</p>
     *
     * @param state the playback state
     */
    public void setPlaybackState(PlaybackStateCompat state) {
        // Ticks only run while playing with a non-negative position. Every other non-null state stops
        // them, so the timer never runs idle.
        this.playbackState = state;
        if (playbackState != null) {
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                if (playbackState.getPosition() >= 0) {
                    startProgressUpdates();
                }
            } else if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED
                    || playbackState.getState() == PlaybackStateCompat.STATE_ERROR) {
                // Clearing the metadata hides the whole bar, zeroes the duration and resets the
                // progress.
                this.setMetadata(null);
                stopProgressUpdates();
            } else {
                // For paused and any other state, the ticks stop but the bar is drawn once so it
                // shows the last computed position.
                stopProgressUpdates();
                updateProgress();
            }
        } else {
            // A null state only resets the bar. A running timer and the metadata are left as they
            // are.
            progressView.setProgress(0f);
        }
    }

    /**
     * Set the current MediaMetadata.
     *
     * @param metadata the metadata
     */
    public void setMetadata(MediaMetadataCompat metadata) {
        // INVISIBLE hides the bar but keeps its layout space.
        if (metadata == null) {
            titleView.setText("");
            this.durationMs = 0;
            albumArtView.setImageResource(0);
            progressView.setProgress(0f);
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);

            titleView.setText(metadata.getDescription().getTitle());

            try {
                // Appending "" turns the value into a string before parsing, so a null becomes
                // "null". Any value that does not parse ends as duration 0, which updateProgress
                // treats as unknown.
                durationMs = Long.parseLong(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)  + "");
            } catch (NumberFormatException e) {
                durationMs = 0;
            }

            PlaceholderImageLoader.loadWithPlaceholder(getResources(), metadata.getDescription().getIconUri(), albumArtView);
        }
    }

    /**
     * Starts the timestamp updates.
     */
    private void startProgressUpdates() {
        // Any running task is cancelled first, so repeated playing states never stack timers. The
        // first tick comes after 100 ms, then one every 500 ms.
        stopProgressUpdates();
        // Scheduling on a shut down executor would throw RejectedExecutionException, so it is
        // skipped.
        if (!scheduler.isShutdown()) {
            progressTask = scheduler.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            handler.post(progressUpdater);
                        }
                    }, 100, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops the timestamp updates.
     */
    public void stopProgressUpdates() {
        if (progressTask != null) {
            // cancel(false) lets a tick that is already running finish, and an update already
            // posted to the handler can still run once.
            progressTask.cancel(false);
            progressTask = null;
        }
    }
}
