/*
 * Shows a home-screen music widget that mirrors the music service's current track and exposes
 * play/pause, next and previous. When storage read permission is granted, createContent builds the
 * controls and connects a MediaBrowserCompat to MusicService. Once connected, a
 * MediaControllerCompat is created from the session token, and a weakly referencing callback
 * pushes metadata and playback-state changes into updateMetadata and updatePlaybackState. Null
 * metadata puts the widget into a dimmed "no media" look. Without the permission only a hint is
 * shown, and tapping it opens the now-playing screen. onDestroyView unregisters the callback and
 * disconnects the browser.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.support.v4.text.BidiFormatter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;
import com.bosch.myspin.virtualapps.music.service.MusicService;
import com.bosch.myspin.virtualapps.music.ui.MusicProxyActivity;

import java.lang.ref.WeakReference;

public class MusicWidgetFragment extends WidgetFragment {

    private TextView titleView;
    private TextView artistView;
    private ImageView albumArtView;
    private CheckableTintableImageView shuffleButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private View nowPlayingView;
    /**
     * Stays null until the browser connects, and also if creating it throws. Transport clicks are
     * ignored while it is null.
     */
    private MediaControllerCompat controller;
    private MusicWidgetFragment.MediaControllerCallback controllerCallback;
    private MediaBrowserCompat browser;

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The permission is checked once, when the content is created, and this alone decides
        // which of the two layouts is inflated.
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        ScreenHelper.getRowCount();

        View view;
        if (isPermissionGranted) {
            view = inflater.inflate(R.layout.music_widget, container, false);
            view.setOnClickListener(this);

            shuffleButton = (CheckableTintableImageView) view.findViewById(R.id.music_widget_toggle_button);
            shuffleButton.setOnClickListener(this);
            // Each control button is made a square of one row height; for example rowHeight 96.7
            // gives 96 by 96 pixels after the cast truncates.
            shuffleButton.getLayoutParams().height = (int) rowHeight;
            shuffleButton.getLayoutParams().width = (int) rowHeight;

            nextButton = (ImageView) view.findViewById(R.id.music_widget_next);
            nextButton.setOnClickListener(this);
            nextButton.getLayoutParams().height = (int) rowHeight;
            nextButton.getLayoutParams().width = (int) rowHeight;

            previousButton = (ImageView) view.findViewById(R.id.music_widget_previous);
            previousButton.setOnClickListener(this);
            previousButton.getLayoutParams().height = (int) rowHeight;
            previousButton.getLayoutParams().width = (int) rowHeight;

            // The padding is added to both sides of the toggle button's width and set as
            // horizontal padding. With rowHeight 100 and padding 12 the button is 124 wide while
            // its icon area stays 100.
            int leftPadding;
            if (size.getHeight() == 2 && size.getWidth() == 2) {
                leftPadding = (int) getContext().getResources().getDimension(R.dimen.music_widget_button_padding_large);
            } else {
                leftPadding = (int) getContext().getResources().getDimension(R.dimen.music_widget_button_padding_small);
            }

            ((RelativeLayout.LayoutParams) shuffleButton.getLayoutParams()).width += leftPadding * 2;
            shuffleButton.setPadding(leftPadding, 0, leftPadding, 0);

            nowPlayingView = view.findViewById(R.id.music_widget_now_playing);
            nowPlayingView.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.music_widget_title);
            artistView = (TextView) view.findViewById(R.id.music_widget_artist);
            albumArtView = (ImageView) view.findViewById(R.id.music_widget_album_art);
            // Connecting only in the permitted branch means the controller and browser stay null
            // in the hint layout, so onClick and onDestroyView skip them.
            setupMediaBrowser();
        } else {
            // Without storage permission only a hint is shown; tapping it opens the music app
            view = inflater.inflate(R.layout.music_widget_no_permission, container, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() != null) {
                        openNowPlaying();
                    }
                }
            });

            TextView permissionText = (TextView) view.findViewById(R.id.widget_permission_text);
            permissionText.setText(R.string.music_permission_required);

            ImageView settingsImage = (ImageView) view.findViewById(R.id.widget_permission_image);
            settingsImage.getLayoutParams().height = (int) (rowHeight * 2);
        }

        TextView header = (TextView) view.findViewById(R.id.widget_header);
        header.setText(R.string.music_widget_header);

        // The header takes half a row; rowHeight 100 gives 50 pixels.
        header.getLayoutParams().height = (int) (rowHeight / 2);
        header.setOnClickListener(this);
        return view;
    }

    private void setupMediaBrowser() {
        // Binds to MusicService inside this app and passes no root hints. The connection result
        // arrives later on the callback, so the views are not populated synchronously.
        browser = new MediaBrowserCompat(getContext(),
                new ComponentName(getContext(), MusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            MediaSessionCompat.Token token = browser.getSessionToken();
                            // The controller is created with the token of the connected browser,
                            // so this works only inside onConnected.
                            controller = new MediaControllerCompat(getContext(), token);
                            controllerCallback = new MediaControllerCallback(MusicWidgetFragment.this);
                            controller.registerCallback(controllerCallback);
                            // Pulls the current metadata and state right away, because the
                            // registered callback fires only on later changes.
                            updateMetadata(controller.getMetadata());
                            updatePlaybackState(controller.getPlaybackState());
                        } catch (RemoteException e) {
                            Log.e("MySpin:MusicWidgetFrag.", "Error creating controller.", e);
                            // On failure the widget shows the disabled "no media" look, not stale
                            // text.
                            updateMetadata(null);
                            updatePlaybackState(null);
                        }
                    }

                    @Override
                    public void onConnectionSuspended() {
                        Log.e("MySpin:MusicWidgetFrag.", "MediaBrowserCompat - onConnectionSuspended()");
                    }

                    @Override
                    public void onConnectionFailed() {
                        Log.e("MySpin:MusicWidgetFrag.", "Error creating the media browser: onConnectionFailed()");
                    }
                }, null);
        browser.connect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        if (browser != null) {
            browser.disconnect();
        }
    }

    @Override
    public void onClick(View view) {
        // The header always opens the now-playing screen, even before a controller exists. Every
        // other click, including clicks on the root view that land in the last else, needs a
        // controller with transport controls.
        if (view.getId() == R.id.widget_header) {
            openNowPlaying();
        } else if (controller != null && controller.getTransportControls() != null) {
            MediaControllerCompat.TransportControls controls = controller.getTransportControls();
            if (view == shuffleButton) {
                // The checked state mirrors the last playback state, so a checked button sends
                // pause and an unchecked one sends play.
                if (shuffleButton.isChecked()) {
                    controls.pause();
                } else {
                    controls.play();
                }
            } else if (view == nextButton) {
                controls.skipToNext();
            } else if (view == previousButton) {
                controls.skipToPrevious();
            } else if (view == nowPlayingView) {
                if (getContext() != null) {
                    openNowPlaying();
                }
            } else {
                openNowPlaying();
            }
        }
    }

    private void openNowPlaying() {
        // Starts MusicProxyActivity with a flag asking it to show now playing. getContext() must
        // be non-null here, which is why some callers check it first.
        Intent serviceIntent = new Intent(getContext(), MusicProxyActivity.class);
        serviceIntent.putExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING", true);
        getContext().startActivity(serviceIntent);
    }

    private void updateMetadata(MediaMetadataCompat metadata) {
        Context context = getContext();
        // Callbacks can arrive after the fragment has detached, when getContext() is null; the
        // update is then only logged.
        if (context != null) {
            setControlsEnabled(metadata != null, context);
            if (metadata != null) {
                PlaceholderImageLoader.loadWithPlaceholder(getResources(),
                        metadata.getDescription().getIconUri(), albumArtView);
                setTitleAndArtist(metadata.getDescription().getTitle(), metadata.getDescription().getSubtitle());
            }
        } else {
            Log.i("MySpin:MusicWidgetFrag.", "Cannot update MetaData, because context is null.");
        }
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        // The button is checked only when the state code equals 3. A null state, after a session
        // is destroyed or connection fails, clears it.
        setShuffleChecked(state != null && state.getState() == 3);
    }

    private void setTitleAndArtist(CharSequence title, CharSequence artist) {
        if (title != null) {
            // unicodeWrap isolates the text's direction, so a right-to-left title next to
            // left-to-right text displays correctly. A null title or artist shows "-".
            title = BidiFormatter.getInstance().unicodeWrap(title.toString());
            titleView.setText(title);
        } else {
            titleView.setText("-");
        }
        if (artist != null) {
            artist = BidiFormatter.getInstance().unicodeWrap(artist.toString());
            artistView.setText(artist);
        } else {
            artistView.setText("-");
        }
    }


    private void setControlsEnabled(boolean enabled, Context context) {
        shuffleButton.setClickable(enabled);
        previousButton.setClickable(enabled);
        nextButton.setClickable(enabled);
        // Disabled controls are also made unclickable, and they are dimmed to 30% opacity.
        float alpha = enabled ? 1.0F : 0.3F;
        shuffleButton.setAlpha(alpha);
        previousButton.setAlpha(alpha);
        nextButton.setAlpha(alpha);

        if (enabled) {
            nowPlayingView.setVisibility(View.VISIBLE);
            albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            albumArtView.setPadding(0, 0, 0, 0);
            // -1 is MATCH_PARENT, so the album art fills its parent. The disabled branch instead
            // fixes its height to two rows.
            albumArtView.getLayoutParams().height = -1;
            albumArtView.setAlpha(1.0F);
            // Unit 0 is pixels, matching getDimension, which returns pixel values.
            artistView.setTextSize(0, context.getResources().getDimension(R.dimen.music_widget_artist_text_size));
        } else {
            // The empty-state look: the toggle is unchecked, the title is empty, the no-media
            // message sits in the artist line at message size, and a faded placeholder image is
            // shown.
            setShuffleChecked(false);
            setTitleAndArtist("", context.getString(R.string.music_no_media));
            artistView.setTextSize(0, context.getResources().getDimension(R.dimen.music_widget_message_text_size));
            nowPlayingView.setVisibility(View.INVISIBLE);
            albumArtView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            albumArtView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.music_widget_placeholder));
            albumArtView.setAlpha(0.3F);
            albumArtView.getLayoutParams().height = (int) (rowHeight * 2);
        }
    }


    private void setShuffleChecked(boolean isChecked) {
        shuffleButton.setChecked(isChecked);
    }

    /**
     * Holds the fragment through a WeakReference, so the controller's reference to this callback
     * does not keep a destroyed fragment in memory. Each event is dropped once the fragment has
     * been collected.
     */
    private static class MediaControllerCallback extends MediaControllerCompat.Callback {
        private final WeakReference<MusicWidgetFragment> fragment;

        private MediaControllerCallback(MusicWidgetFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (fragment.get() != null) {
                fragment.get().updatePlaybackState(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (fragment.get() != null) {
                fragment.get().updateMetadata(metadata);
            }
        }

        @Override
        public void onSessionDestroyed() {
            if (fragment.get() != null) {
                if (fragment.get().controller != null) {
                    // A destroyed session sends no further events, so the callback removes itself
                    // and resets the widget to the no-media state.
                    fragment.get().controller.unregisterCallback(this);
                }
                fragment.get().updatePlaybackState(null);
                fragment.get().updateMetadata(null);
            }
        }
    }
}
