/*
 * Shows the current track's title, artwork and a progress bar, and keeps the bar moving while
 * playback runs. setMetadata fills in the title, duration and artwork, and hides the view when no
 * metadata is given. setPlaybackState decides whether a one-thread scheduler ticks every 500 ms.
 * Each tick posts updateProgressTask to the handler, and updateProgress works out the current
 * position from the last reported state and hands the fraction to progressView. The duration and
 * playbackState fields link the two inputs.
 */
package com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.common.ui.FontUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ArtworkLoader;
import unnamed.QueueHelper;
import com.bosch.myspin.launcherapp.R;

public class HappyProgressBar extends FrameLayout {

    /**
     * Compared directly with playback positions; zero stands for an unknown length and keeps the
     * bar at zero.
     */
    private long duration;
    private ImageView albumArt;
    private TextView titleView;
    private ProgressView progressView;
    private PlaybackStateCompat playbackState;
    /**
     * Only posts ticks; no view is touched on its thread.
     */
    private final ScheduledExecutorService scheduler = createScheduler();
    private ScheduledFuture<?> progressTask;
    /**
     * Built with no looper argument, so it posts to the thread that created the view, where view
     * updates must run.
     */
    private final Handler handler = new Handler();

    private final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public HappyProgressBar(Context context) {
        super(context);
        init();
    }

    public HappyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HappyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HappyProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private static ScheduledExecutorService createScheduler() {
        // The single thread ends while no updates are scheduled and is started again on demand.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.happy_progress_bar, this, true);
        albumArt = (ImageView) this.findViewById(R.id.album_art);
        titleView = (TextView) this.findViewById(R.id.title);
        progressView = (ProgressView) this.findViewById(R.id.progress);
        QueueHelper.setup(getContext(), this);

        if (!isInEditMode()) {
            FontUtils.applyFont(getContext(), titleView);
        }
    }

    /**
     * Leaves the bar unchanged while no playback state has been received.
     */
    private void updateProgress() {
        if (playbackState != null) {
            long currentPosition;
            currentPosition = playbackState.getPosition();
            if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
                // extrapolate the position from the last reported update
                long timeDelta = (int) (SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime());
                currentPosition += timeDelta * playbackState.getPlaybackSpeed();
            }
            // A duration of zero or less resets the bar instead of dividing by it.
            if (duration > 0) {
                progressView.setProgress(1.0f * currentPosition / duration);
            } else {
                progressView.setProgress(0);
            }
        }
    }

    /**
     * Cancels any earlier task first, so repeated playing states never leave two timers running.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        if (!scheduler.isShutdown()) {
            // First tick after 100 ms, then every 500 ms; each tick only posts to the handler so
            // that the view update runs on the handler's thread.
            progressTask = scheduler.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            handler.post(updateProgressTask);
                        }
                    }, 100, 500, TimeUnit.MILLISECONDS
            );
        }
    }

    public void stopProgressUpdates() {
        if (progressTask != null) {
            // cancel(false) lets a running tick finish, so one update it already posted may still
            // run after this.
            progressTask.cancel(false);
            progressTask = null;
        }
    }

    /**
     * Playing with a known position starts the timer; error or stopped clears the metadata and
     * stops it; any other state stops it and draws the frozen position once; null only resets the
     * bar to zero.
     */
    public void setPlaybackState(PlaybackStateCompat playbackState) {
        this.playbackState = playbackState;
        if (this.playbackState != null) {
            if (this.playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // A negative position marks it as unknown
                // (PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN is -1), and then no timer starts.
                if (this.playbackState.getPosition() >= 0) {
                    startProgressUpdates();
                }
            } else if (this.playbackState.getState() == PlaybackStateCompat.STATE_ERROR
                    || this.playbackState.getState() == PlaybackStateCompat.STATE_STOPPED) {
                // With null metadata the title, duration, artwork and bar are cleared and the
                // whole view becomes invisible.
                setMetadata(null);
                stopProgressUpdates();
            } else {
                stopProgressUpdates();
                // No timer runs in these states, so the position is drawn here once.
                updateProgress();
            }
        } else {
            progressView.setProgress(0);
        }
    }

    /**
     * Null clears every field and hides the view. Otherwise the view is shown and the title,
     * duration and artwork are set from the metadata.
     */
    public void setMetadata(MediaMetadataCompat metadata)
    {
        if (metadata == null) {
            titleView.setText("");
            duration = 0;
            albumArt.setImageResource(0);
            progressView.setProgress(0);
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);

            titleView.setText(metadata.getDescription().b());
            try {
                // The value is turned into text and parsed as a long; anything that does not parse
                // falls back to zero, which updateProgress treats as an unknown length.
                duration = Long.parseLong(metadata.d(MediaMetadataCompat.METADATA_KEY_DURATION) + "");
            } catch (NumberFormatException e) {
                duration = 0;
            }

            ArtworkLoader.load(getResources(), metadata.getDescription().f(), albumArt);
        }
    }

}
