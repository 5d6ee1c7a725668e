/*
 * Builds the full-screen player, a NowPlayingFragment variant that adds next, previous, shuffle
 * and favorite buttons to the base player views and drives them through the fragment's media
 * controller. onCreateView inflates the layout, sizes the side buttons to the row height, and
 * wires a focus chain that is mirrored for right-to-left layouts. It then packs every view into an
 * ExtendedButtonHolder, which getViews hands to the base class. updatePlaybackState reads the
 * shuffle and favorite custom actions from each playback state to set the toggle checks and arm
 * favoritePending, which onClick consumes when the favorite button sends its action. Horizontal
 * flings on the cover image skip tracks, and the server SDK is disabled while the fragment is
 * resumed.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;

/**
 * Full-Playback fragment with extended custom actions
 * 
 */
public class FullPlayerFragment extends NowPlayingFragment {

    /**
     * Set in onCreateView when the configuration's layout direction is right-to-left, and used
     * there to pick which forward and left/right focus chain is wired.
     */
    protected boolean rtl;

    /**
     * Extended button holder
     */
    private class ExtendedButtonHolder extends PlayerViews {
        /**
         * The four extra buttons are not constructor arguments; they stay null until setButtons
         * runs, which onCreateView calls right after constructing the holder, so no getter below
         * should be used before that.
         */
        private ImageView nextButton, prevButton;
        private CheckableTintableImageView shuffleButton, favoriteButton;

        protected ExtendedButtonHolder(SeekBar pSeek, ImageView pIcon, CheckableTintableImageView pPlayPause,
                                       TextView pTitle, TextView pSubtitle, TextView pOrder, TextView pDuration,
                                       ImageView pQueue) {
            super(pSeek, pIcon, pPlayPause, pTitle, pSubtitle, pOrder, pDuration, pQueue);
        }

        private void setButtons(ImageView pNext, ImageView pPrev, CheckableTintableImageView pShuffle,
                                CheckableTintableImageView pFavorite) {
            this.nextButton = pNext;
            this.prevButton = pPrev;
            this.shuffleButton = pShuffle;
            this.favoriteButton = pFavorite;
        }

        private CheckableTintableImageView getShuffleButton() {
            return shuffleButton;
        }

        private CheckableTintableImageView getFavoriteButton() {
            return favoriteButton;
        }

        private ImageView getNextButton() {
            return nextButton;
        }

        private ImageView getPrevButton() {
            return prevButton;
        }
    }

    /**
     * Created in onCreateView; getViews, onResume, onClick and updatePlaybackState all dereference
     * it, so they depend on the view having been created first.
     */
    private ExtendedButtonHolder holder;
    // set once the favorite action is known, cleared after it has been sent
    private volatile boolean favoritePending;

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // Inflates without attaching to the container. Each button below registers this fragment
        // as its click listener so that onClick can dispatch by view identity.
        View root = pInflater.inflate(R.layout.fragment_full_player, pContainer, false);
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rtl = true;
        }
        SeekBar seek = (SeekBar) root.findViewById(R.id.player_seek_bar);
        // Top and bottom padding both come from the same dimension resource, truncated to whole
        // pixels, while left and right padding are zero.
        seek.setPadding(0, (int) (getResources().getDimension(R.dimen.seek_bar_padding)), 0,
                        (int) (getResources().getDimension(R.dimen.seek_bar_padding)));
        seek.setOnSeekBarChangeListener(new ProgressSeekListener(this));

        ImageView queue = (ImageView) root.findViewById(R.id.player_queue);
        queue.setOnClickListener(this);
        ImageView nextButton = (ImageView) root.findViewById(R.id.player_next);
        ImageView prevButton = (ImageView) root.findViewById(R.id.player_prev);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        CheckableTintableImageView playPause = (CheckableTintableImageView) root.findViewById(R.id.player_play_pause);
        CheckableTintableImageView shuffle = (CheckableTintableImageView) root.findViewById(R.id.player_shuffle);
        CheckableTintableImageView favorite = (CheckableTintableImageView) root.findViewById(R.id.player_favorite);
        playPause.setOnClickListener(this);
        shuffle.setOnClickListener(this);
        favorite.setOnClickListener(this);
        TextView title = (TextView) root.findViewById(R.id.player_title);
        TextView subtitle = (TextView) root.findViewById(R.id.player_subtitle);
        TextView order = (TextView) root.findViewById(R.id.player_order);
        TextView duration = (TextView) root.findViewById(R.id.player_duration);

        ImageView icon = (ImageView) root.findViewById(R.id.player_icon);
        // Touches on the cover image go to gestureDetector. Returning its result, which is true
        // for the initial down because onDown returns true, keeps the rest of the touch stream
        // coming so that onFling can fire.
        icon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Queue, favorite and shuffle become squares whose side is ScreenHelper's row height
        // truncated to int; previous, next and play/pause keep their layout sizes.
        int buttonHeight = (int) ScreenHelper.getRowHeight();
        queue.getLayoutParams().height = buttonHeight;
        queue.getLayoutParams().width = buttonHeight;
        favorite.getLayoutParams().height = buttonHeight;
        favorite.getLayoutParams().width = buttonHeight;
        shuffle.getLayoutParams().height = buttonHeight;
        shuffle.getLayoutParams().width = buttonHeight;

        // setup focus id
        if (rtl) {
            // Right-to-left forward order is next, play/pause, previous, shuffle, favorite;
            // left-to-right is previous, play/pause, next, shuffle, favorite. Both chains end at
            // favorite, whose forward target is NO_ID.
            prevButton.setNextFocusForwardId(shuffle.getId());
            playPause.setNextFocusForwardId(prevButton.getId());
            nextButton.setNextFocusForwardId(playPause.getId());
        } else {
            prevButton.setNextFocusForwardId(playPause.getId());
            playPause.setNextFocusForwardId(nextButton.getId());
            nextButton.setNextFocusForwardId(shuffle.getId());
        }

        shuffle.setNextFocusForwardId(favorite.getId());
        favorite.setNextFocusForwardId(View.NO_ID);

        if (rtl) {
            // The outermost button in each direction points at itself, so a further press that way
            // keeps focus in place. In right-to-left, pressing right from favorite walks shuffle,
            // previous, play/pause, next and then stays on next.
            favorite.setNextFocusLeftId(favorite.getId());
            favorite.setNextFocusRightId(shuffle.getId());
            shuffle.setNextFocusLeftId(favorite.getId());
            shuffle.setNextFocusRightId(prevButton.getId());
            prevButton.setNextFocusLeftId(shuffle.getId());
            nextButton.setNextFocusRightId(nextButton.getId());
        } else {
            shuffle.setNextFocusLeftId(nextButton.getId());
            nextButton.setNextFocusRightId(shuffle.getId());
            shuffle.setNextFocusRightId(favorite.getId());
            favorite.setNextFocusLeftId(shuffle.getId());
            favorite.setNextFocusRightId(favorite.getId());
            prevButton.setNextFocusLeftId(prevButton.getId());
        }

        // These four links are the same in both directions, so previous and next always sit either
        // side of play/pause.
        prevButton.setNextFocusRightId(playPause.getId());
        playPause.setNextFocusLeftId(prevButton.getId());
        playPause.setNextFocusRightId(nextButton.getId());
        nextButton.setNextFocusLeftId(playPause.getId());

        // The holder gets its extra buttons before onCreateView returns, and so before any click
        // or state callback can read them.
        holder = new ExtendedButtonHolder(seek, icon, playPause, title, subtitle, order, duration, queue);
        holder.setButtons(nextButton, prevButton, shuffle, favorite);

        return root;
    }

    @Override
    protected PlayerViews getViews() {
        // Returns null until onCreateView has built the holder.
        return holder;
    }

    @Override
    public void onResume() {
        // The server SDK is switched off while this player shows, and onPause restores it from the
        // launcher's enabled state. Play/pause takes focus only when it is not in touch mode, that
        // is, when navigation is by keys or a controller.
        super.onResume();
        MySpinServerSdk.getInstance().setEnabled(false);
        if (!holder.getPlayButton().isInTouchMode()) {
            requestPlayButtonFocus();
        }
    }

    @Override
    public void onPause() {
        // Restores the SDK state before the base pause runs, the reverse of the order used in
        // onResume.
        MySpinServerSdk.getInstance().setEnabled(LauncherRegistry.getInstance().getLauncher().isEnabled());
        super.onPause();
    }

    /**
     * request focus
     */
    public void requestPlayButtonFocus() {
        holder.getPlayButton().requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped while there is no controller or no transport controls, including
        // clicks meant for the base class. Otherwise the view is matched by identity: shuffle and
        // favorite send custom actions, next and previous skip, and any other view goes to
        // NowPlayingFragment.onClick.
        if (mediaController == null || mediaController.getTransportControls() == null) {
            return;
        }
        MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
        // Shuffle sends its custom action with no extras whenever mediaController.getPlaybackState() is non-null
        // and carries that action.
        if (v == holder.getShuffleButton()) {
            if (mediaController.getPlaybackState() != null) {
                PlaybackStateCompat.CustomAction action = this.findCustomAction(
                        "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE", mediaController.getPlaybackState());
                if (action != null) {
                    mediaController.getTransportControls().sendCustomAction(action, null);
                }
            }
        } else if (v == holder.getFavoriteButton()) {
            // Favorite sends only when updatePlaybackState has armed favoritePending and the
            // current state carries the action, and it passes the action's own extras along. After
            // one send, further taps do nothing until another playback state arrives with favorite
            // extras.
            PlaybackStateCompat.CustomAction action = findCustomAction(
                    "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_FAVORITE", mediaController.getPlaybackState());
            if (favoritePending && action != null) {
                this.mediaController.getTransportControls().sendCustomAction(action, action.getExtras());
                favoritePending = false;
            }
        } else if (v == holder.getNextButton()) {
            controls.skipToNext();
        } else if (v == holder.getPrevButton()) {
            controls.skipToPrevious();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void updateMetadata(MediaMetadataCompat pMetadata) {
        // When the metadata is null, actionCallback.onPreviousClicked is invoked, but only after
        // the base class has processed it.
        super.updateMetadata(pMetadata);
        if (pMetadata == null) {
            actionCallback.onPreviousClicked();
        }
    }

    @Override
    protected void updatePlaybackState(PlaybackStateCompat pState) {
        // Reads the playbackState field rather than pState, so it relies on the base update having
        // run first.
        super.updatePlaybackState(pState);
        if (this.playbackState != null) {
            PlaybackStateCompat.CustomAction shuffled = findCustomAction(
                    "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE", playbackState);
            if (shuffled != null && shuffled.getExtras() != null) {
                // The check mark follows the action's boolean extra and falls back to false when
                // the key is absent; an action without extras leaves the button unchanged.
                holder.getShuffleButton().setChecked(shuffled.getExtras()
                                                       .getBoolean("com.bosch.myspin.music.EXTRA_SHUFFLE", false));
            }
            PlaybackStateCompat.CustomAction faved = findCustomAction(
                    "com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_FAVORITE", playbackState);
            if (faved != null && faved.getExtras() != null) {
                holder.getFavoriteButton().setChecked(faved.getExtras()
                                                      .getBoolean("com.bosch.myspin.music.EXTRA_FAVORITE", false));
                // Every state that carries favorite extras re-arms the flag, so each such state
                // allows exactly one favorite send.
                favoritePending = true;
            }
        }
    }

    /**
     * Android gesture detector
     */
    private final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                                                                        new GestureDetector.SimpleOnGestureListener() {
                                                                            // Claiming the down event lets the detector follow
                                                                            // the gesture through to a fling.
                                                                            @Override
                                                                            public boolean onDown(MotionEvent e) {
                                                                                return true;
                                                                            }

                                                                            @Override
                                                                            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                                                                                   float velocityX, float velocityY) {
                                                                                // Vertical drift of more than 250px between the down
                                                                                // and up points fails the gesture, whatever the
                                                                                // horizontal travel.
                                                                                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                                                                                    // ignore diagonal swipes
                                                                                    return false;
                                                                                }
                                                                                // Needs a horizontal speed over 200 px/s and more
                                                                                // than 120px of travel. For example, x 500 to x 350
                                                                                // is 150px leftward, which skips to the next song; rightward
                                                                                // travel skips to the previous one.
                                                                                if (Math.abs(velocityX) > 200
                                                                                    && mediaController != null
                                                                                    && mediaController.getTransportControls() != null) {

                                                                                    // Travel of 120px or less in either direction falls
                                                                                    // through to false even at high speed.
                                                                                    if (e1.getX() - e2.getX() > 120) {
                                                                                        mediaController.getTransportControls().skipToNext();
                                                                                        return true;
                                                                                    } else if (e2.getX() - e1.getX() > 120) {
                                                                                        mediaController.getTransportControls().skipToPrevious();
                                                                                        return true;
                                                                                    }
                                                                                }

                                                                                // False when the speed is too low, the controller is
                                                                                // missing, or the travel is too short.
                                                                                return false;
                                                                            }

                                                                        });
}
