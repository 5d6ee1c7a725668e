/*
 * Keeps a media-style notification in step with the media session of MusicService. The constructor
 * builds a controller from the service's session token and one PendingIntent per transport action.
 * connect registers the controller callback, reads the current metadata and state, and builds the
 * notification. After that, new metadata rebuilds the builder and state changes only refresh it;
 * each refresh either moves the service to the foreground while playing or posts the same
 * notification plainly. disconnect stops playback, unregisters the callback and stops the service,
 * and all these methods share the fields below with the callback.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.SparseArray;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.KeyboardRuntimeException2;
import com.bosch.myspin.myspinui.WebAppStore;

/**
 * Shows the media notification for the session. While playing the service runs in the foreground;
 * otherwise the same notification id is posted as a plain notification.
 */
class MediaNotificationManager {

    /**
     * Supplies the session token, context, strings and the foreground calls, so the notification
     * is tied to this service's lifecycle.
     */
    private final MusicService service;
    private final NotificationManagerCompat notificationManager;

    /**
     * Used as both the delete intent and the MediaStyle cancel-button intent, so dismissing the
     * notification sends the STOP action to the service.
     */
    private final PendingIntent stopIntent;

    /**
     * Keyed by drawable resource id, so the icon chosen for a button also looks up its
     * PendingIntent; stop is kept apart because it never appears as a button.
     */
    private final SparseArray<PendingIntent> actionIntents = new SparseArray<>();

    /**
     * True between connect and disconnect; refreshController registers the callback on a new
     * controller only while this is set, and updateNotification removes the foreground
     * notification while it is false.
     */
    private boolean connected;

    /**
     * Initialised before the constructor body runs, so the null check below sees the value
     * already.
     */
    private String channelId = WebAppStore.getAppName();

    /**
     * Replaced by refreshController whenever the session token changes; stays null if the first
     * construction throws.
     */
    private MediaControllerCompat mediaController;

    /**
     * Token the current controller was built from; it is also attached to the MediaStyle, which
     * links the notification to the session.
     */
    private MediaSessionCompat.Token sessionToken;
    /**
     * Latest values from connect or the callback: buildNotification needs both, while
     * updateNotification needs only the state.
     */
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;

    /**
     * Null until metadata and state have both been seen; updateNotification edits this builder in
     * place and builds a fresh Notification from it each time.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * A playback state change only refreshes the existing builder, new metadata rebuilds it, and a
     * destroyed session triggers a controller refresh with the service's current token.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    playbackState = state;
                    updateNotification();
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // The qualified name is needed because the parameter hides the field.
                    MediaNotificationManager.this.metadata = metadata;
                    buildNotification();
                }

                @Override
                public void onSessionDestroyed() {
                    refreshController();
                }
            };

    /**
     * Fails fast without a channel id, since every builder is created on that channel.
     * refreshController runs before the notification manager and intents exist; its failure path
     * calls disconnect, which touches only the service and a null-checked controller.
     */
    MediaNotificationManager(MusicService service) {
        if (channelId == null) {
            throw new KeyboardRuntimeException2("WebAppStore.getAppName() must not be null");
        }

        this.service = service;

        refreshController();

        notificationManager = NotificationManagerCompat.from(this.service);

        String packageName = service.getPackageName();

        // All five intents share request code 100 and differ only by action, which keeps them
        // distinct PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier intent with the same
        // action.
        actionIntents.put(R.drawable.pause_icon,
                PendingIntent.getService(service, 100,
                        new Intent("com.bosch.myspin.music.PAUSE",
                                null, service, MusicService.class).setPackage(packageName),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        actionIntents.put(R.drawable.play_icon,
                PendingIntent.getService(service, 100,
                        new Intent("com.bosch.myspin.music.PLAY",
                                null, service, MusicService.class).setPackage(packageName),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        actionIntents.put(R.drawable.previous_icon,
                PendingIntent.getService(service, 100,
                        new Intent("com.bosch.myspin.music.PREV",
                                null, service, MusicService.class).setPackage(packageName),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        actionIntents.put(R.drawable.next_icon,
                PendingIntent.getService(service, 100,
                        new Intent("com.bosch.myspin.music.NEXT",
                                null, service, MusicService.class).setPackage(packageName),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Created like the four button intents, but kept in its own field because it is only a
        // delete and cancel intent.
        stopIntent = PendingIntent.getService(service, 100,
                new Intent("com.bosch.myspin.music.STOP",
                        null, service, MusicService.class).setPackage(packageName),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Rebuilds the controller only when the token changed; the first call always builds one, since
     * no token is stored yet.
     */
    private void refreshController() {
        MediaSessionCompat.Token newToken = service.getSessionToken();

        if (sessionToken == null || !sessionToken.equals(newToken)) {
            // The callback is removed from the old controller so it no longer delivers updates
            // from the replaced session.
            if (mediaController != null) {
                mediaController.unregisterCallback(controllerCallback);
            }

            sessionToken = newToken;

            try {
                mediaController = new MediaControllerCompat(service.getApplicationContext(), sessionToken);
                // Before connect runs, registration is left to connect; registering here as well
                // would add the callback twice.
                if (connected) {
                    mediaController.registerCallback(controllerCallback);
                }
            } catch (RemoteException | IllegalStateException e) {
                // A failed controller setup stops the service through disconnect.
                Log.e("MS-MP:Notif.Manager",
                        "Session Token was null! Can't setup the media session controller.",
                        e);

                disconnect();
            }
        }
    }

    /**
     * Reads the current metadata and state right away, so the first notification does not wait for
     * a callback. Repeated calls do nothing while connected.
     */
    void connect() {
        if (!connected) {
            // Relies on the constructor having built a controller.
            mediaController.registerCallback(controllerCallback);
            metadata = mediaController.getMetadata();
            playbackState = mediaController.getPlaybackState();

            // Set before buildNotification, because updateNotification only stops the foreground
            // and returns while not connected.
            connected = true;

            buildNotification();
        }
    }

    /**
     * connected is cleared first, so a callback that arrives late only removes the notification
     * instead of posting it again. Stopping the transport controls also ends playback in the
     * session.
     */
    void disconnect() {
        connected = false;

        if (mediaController != null) {
            mediaController.getTransportControls().stop();

            mediaController.unregisterCallback(controllerCallback);
        }

        // stopForeground(true) also removes the notification.
        service.stopForeground(true);
        // The service ends after its notification has been removed.
        service.stopSelf();
    }

    private void buildNotification() {
        // Nothing is built until both metadata and playback state are known.
        if (metadata == null || playbackState == null) {
            return;
        }

        // A new builder each time drops the previous title, text, icon and actions before the new
        // metadata is applied.
        notificationBuilder =  new NotificationCompat.Builder(service, channelId);

        MediaDescriptionCompat description = metadata.getDescription();

        notificationBuilder
                .setSmallIcon(R.drawable.notification_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                .setContentTitle(description.getTitle())
                .setColor(Color.BLACK)
                .setContentText(description.getSubtitle())

                .setDeleteIntent(stopIntent);

        // getIconBitmap is null when the description has no bitmap, and then no large icon is
        // shown.
        notificationBuilder.setLargeIcon(description.getIconBitmap());

        // Timing, actions, style and the foreground decision all depend on playback state, so
        // updateNotification sets them.
        updateNotification();
    }

    private void updateNotification() {
        // Without a state, or after disconnect, the foreground notification is removed rather than
        // updated.
        if (playbackState == null || !connected) {
            service.stopForeground(true);

            return;
        }

        // Playback state can arrive before metadata; such updates are dropped until
        // buildNotification creates the builder.
        if (notificationBuilder == null) {
            Log.w("MS-MP:Notif.Manager",
                    "updateNotificationPlaybackState. there is no notificationBuilder. "
                            + "Ignoring request to update state!");

            return;
        }

        boolean isPlaying = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;

        // The when-time is set back by the position so the chronometer shows it: at position 30000
        // ms, when lies 30 s in the past and the display counts on from 0:30 while playing. A
        // negative position means the position is unknown, so no time is shown.
        if (playbackState.getPosition() >= 0) {
            notificationBuilder
                    .setWhen(System.currentTimeMillis() - playbackState.getPosition())
                    .setShowWhen(isPlaying)
                    .setUsesChronometer(isPlaying);
        } else {
            notificationBuilder
                    .setWhen(0L)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // The compact view shows only this index, so it must match the order in which addActions
        // adds actions.
        int playPauseIndex = addActions();

        notificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(new int[]{playPauseIndex})
                .setShowCancelButton(true)
                .setCancelButtonIntent(stopIntent)
                .setMediaSession(sessionToken));

        // Only a playing notification is ongoing, so a paused one can be swiped away, which fires
        // stopIntent.
        notificationBuilder.setOngoing(isPlaying);

        if (isPlaying) {
            // Both branches use the same notification id, so the foreground and plain
            // notifications replace each other.
            service.startForeground(412, notificationBuilder.build());
        } else {
            // stopForeground(false) keeps the notification visible while paused, and notify then
            // updates it.
            service.stopForeground(false);

            notificationManager.notify(412, notificationBuilder.build());
        }
    }

    /**
     * Adds the actions and returns the index of the play/pause action, or -1 without a builder.
     */
    private int addActions() {
        // Stays -1 only when there is no builder.
        int playPauseIndex = -1;

        if (notificationBuilder != null) {
            // The action list is cleared directly because addAction only appends and the same
            // builder is reused on every state change.
            notificationBuilder.mActions.clear();

            // When ACTION_SKIP_TO_PREVIOUS is present, previous goes first and play/pause moves to
            // index 1. For example, with previous and next both allowed the order is previous,
            // play/pause, next.
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                notificationBuilder.addAction(
                        R.drawable.previous_icon, service.getString(R.string.previous_label), actionIntents.get(R.drawable.previous_icon));
                playPauseIndex = 1;
            } else {
                playPauseIndex = 0;
            }

            notificationBuilder.addAction(buildPlayPauseAction());

            // Next always comes after play/pause, so it never changes the returned index.
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                notificationBuilder.addAction(
                        R.drawable.next_icon, service.getString(R.string.next_label), actionIntents.get(R.drawable.next_icon));
            }
        }

        return playPauseIndex;
    }

    /**
     * The icon id chosen here also selects the PendingIntent, so playing shows pause and sends the
     * PAUSE action; otherwise play and PLAY.
     */
    private NotificationCompat.Action buildPlayPauseAction() {
        String label;
        int icon;

        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = service.getString(R.string.pause_label);
            icon = R.drawable.pause_icon;
        } else {
            label = service.getString(R.string.play_label);
            icon = R.drawable.play_icon;
        }

        return new NotificationCompat.Action(icon, label, actionIntents.get(icon));
    }
}
