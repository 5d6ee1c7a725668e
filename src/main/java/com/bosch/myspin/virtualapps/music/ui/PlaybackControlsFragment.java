/*
 * Builds a compact player with previous, play/pause, next and a row-height queue button, and maps
 * myspin focus-control events onto those buttons. onCreateView stores the views in a ButtonHolder,
 * which getViews and getButtonHolder return to the base class. Clicks reach onClick, whether they
 * come from touch or are synthesized by handleFocusEvent. onClick skips tracks through the media
 * controller or defers to NowPlayingFragment. While the fragment is resumed the server SDK is
 * disabled, and onPause restores it from the launcher.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.FocusEventHandler;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;

/**
 * Fragment allowing full playback control
 * 
 */
public class PlaybackControlsFragment extends NowPlayingFragment implements FocusEventHandler {

    /**
     * Button container
     */
    private class ButtonHolder extends PlayerViews {
        /**
         * These stay null until setButtons runs; handleFocusEvent checks them for null before use.
         */
        private ImageView nextButton;
        private ImageView prevButton;

        protected ButtonHolder(SeekBar pSeek, ImageView pIcon, CheckableTintableImageView pPlayPause,
                               TextView pTitle, TextView pSubtitle, TextView pOrder, TextView pDuration,
                               ImageView pQueue) {
            super(pSeek, pIcon, pPlayPause, pTitle, pSubtitle, pOrder, pDuration, pQueue);
        }

        private void setButtons(ImageView pNext, ImageView pPrev) {
            this.nextButton = pNext;
            this.prevButton = pPrev;
        }

        private ImageView getNextButton() {
            return nextButton;
        }

        private ImageView getPrevButton() {
            return prevButton;
        }
    }

    @Override
    protected PlayerViews getViews() {
        return getButtonHolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playback_controls, container, false);

        SeekBar seek = (SeekBar) root.findViewById(R.id.player_seek_bar);
        // Only the top padding comes from the dimension; the other three sides are zero.
        seek.setPadding(0, (int) (getResources().getDimension(R.dimen.seek_bar_padding_top)), 0, 0);
        seek.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        ImageView queue = (ImageView) root.findViewById(R.id.player_queue);
        queue.setOnClickListener(this);
        ImageView nextButton = (ImageView) root.findViewById(R.id.player_next);
        ImageView prevButton = (ImageView) root.findViewById(R.id.player_prev);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        CheckableTintableImageView playPause = (CheckableTintableImageView) root.findViewById(R.id.player_play_pause);
        playPause.setOnClickListener(this);
        TextView title = (TextView) root.findViewById(R.id.player_title);
        TextView subtitle = (TextView) root.findViewById(R.id.player_subtitle);
        TextView order = (TextView) root.findViewById(R.id.player_order);
        TextView duration = (TextView) root.findViewById(R.id.player_duration);

        ImageView icon = (ImageView) root.findViewById(R.id.player_icon);

        // Only the queue button is made square at the row height, truncated to int.
        int buttonHeight = (int) ScreenHelper.getRowHeight();
        queue.getLayoutParams().height = buttonHeight;
        queue.getLayoutParams().width = buttonHeight;

        holder = new ButtonHolder(seek, icon, playPause, title, subtitle, order, duration, queue);
        holder.setButtons(nextButton, prevButton);
        return root;
    }

    /**
     * Assigned in onCreateView; getViews, onClick and handleFocusEvent read it, so they need the
     * view to exist.
     */
    private ButtonHolder holder;

    @Override
    public void onPause() {
        // Restores the SDK from the launcher's enabled flag before the base pause; onResume
        // disables it after the base resume.
        MySpinServerSdk.getInstance().setEnabled(LauncherRegistry.getInstance().getLauncher().isEnabled());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MySpinServerSdk.getInstance().setEnabled(false);
    }

    /**
     * Accessor method for the button holder
     * 
     * @return the element to use
     */
    protected ButtonHolder getButtonHolder() {
        return holder;
    }

    @Override
    public void onClick(View v) {
        // Returns without acting when there is no controller or no transport controls, even for
        // clicks the base class would handle.
        if (mediaController == null || mediaController.getTransportControls() == null) {
            return;
        }
        MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
        if (v == holder.getNextButton()) {
            controls.skipToNext();
        } else if (v == holder.getPrevButton()) {
            controls.skipToPrevious();
        } else {
            super.onClick(v);
        }

    }

    @Override
    public boolean handleFocusEvent(MySpinFocusControlEvent event) {
        // Action code 0 only marks the target button as pressed; action 1 or 1011 releases it and
        // calls performClick, which routes into onClick. For example, a right key presses next on
        // action 0, then on action 1 releases it and triggers skipToNext. Any other key under
        // those actions returns false, while an event with any other action code is returned as
        // handled without doing anything.
        boolean handled = true;
        int key = event.getKeyCode();

        if (event.getAction() == 0) {
            switch (key) {
            // Left, up, 1000 and 1002 all target previous, while right, down, 1001 and 1003 target
            // next.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case 1000:
            case 1002:
                if (holder.getPrevButton() != null) {
                    holder.getPrevButton().setPressed(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case 1001:
            case 1003:
                if (holder.getNextButton() != null) {
                    holder.getNextButton().setPressed(true);
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                holder.getPlayButton().setPressed(true);
                break;
            default:
                handled = false;
            }
        } else if (event.getAction() == 1
                   || event.getAction() == 1011) {
            switch (key) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case 1000:
            case 1002:
                if (holder.getPrevButton() != null) {
                    holder.getPrevButton().setPressed(false);
                    holder.getPrevButton().performClick();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case 1001:
            case 1003:
                if (holder.getNextButton() != null) {
                    holder.getNextButton().setPressed(false);
                    holder.getNextButton().performClick();
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                holder.getPlayButton().setPressed(false);
                holder.getPlayButton().performClick();
                break;
            default:
                handled = false;
            }
        }
        return handled;
    }

    @Override
    protected void updateMetadata(MediaMetadataCompat pMetadata) {
        super.updateMetadata(pMetadata);

        if (pMetadata == null) {
            // A null metadata invokes actionCallback.onPreviousClicked after the base update.
            actionCallback.onPreviousClicked();
        }
    }

}
