/*
 * Builds a two-row transport strip with previous, a large play/pause and next, and maps myspin
 * focus events onto those buttons. onCreateView sizes everything from ScreenHelper's row height
 * and enlarges the text. It wraps the seek bar, icon, play/pause and texts in a PlayerViews with
 * no order, duration or queue view. Each metadata update first switches between the track content
 * and an empty-state text, then passes to the base class. Clicks reach onClick, which skips tracks
 * or defers to NowPlayingFragment.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.os.Bundle;
import android.util.TypedValue;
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
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;

/**
 * Basic transport controls, only play, next and prev
 * 
 */
public class TransportFragment extends NowPlayingFragment implements FocusEventHandler {

    /**
     * These fields are filled only by onCreateView; updateForMetadata and handleFocusEvent use
     * them without null checks, so both need the view to exist.
     */
    private ImageView nextButton;
    private ImageView prevButton;
    private PlayerViews controls;
    private View contentView;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transport, container, false);

        float rowHeight = ScreenHelper.getRowHeight();

        // make the container twice as tall as the normal row height
        root.findViewById(R.id.transport_container).getLayoutParams().height = (int) (rowHeight * 2);

        prevButton = (ImageView) root.findViewById(R.id.transport_prev);
        nextButton = (ImageView) root.findViewById(R.id.transport_next);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        emptyText = (TextView) root.findViewById(R.id.transport_empty_text);
        // getDimension returns pixels, so the size is applied in pixels: a 20px dimension becomes
        // 26 and is applied as 26px.
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.empty_text_size) * 1.3f);
        contentView = root.findViewById(R.id.transport_content);

        SeekBar seek = (SeekBar) root.findViewById(R.id.transport_seek_bar);
        seek.setPadding(0, 0, 0, 0);

        CheckableTintableImageView playPause = (CheckableTintableImageView) root.findViewById(R.id.transport_play_pause);
        playPause.setOnClickListener(this);
        // Play/pause is a square two rows high, with 35% of a row as padding on each side. For a
        // 100px row that is 200px with 35px padding, leaving a 130px icon area.
        playPause.getLayoutParams().height = (int) (rowHeight * 2);
        playPause.getLayoutParams().width = (int) (rowHeight * 2);
        int padding = (int) (rowHeight * 0.35f);
        playPause.setPadding(padding, padding, padding, padding);
        playPause.setOnClickListener(this);
        TextView title = (TextView) root.findViewById(R.id.transport_title);
        // Title and subtitle use the same 1.3 scaling, applied in pixels, as the empty text.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.title_text_size) * 1.3f);
        TextView subtitle = (TextView) root.findViewById(R.id.transport_subtitle);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.subtitle_text_size) * 1.3f);
        ImageView icon = (ImageView) root.findViewById(R.id.transport_icon);
        // Order, duration and queue are passed as null. This PlayerViews is what getViews hands to
        // the base class.
        controls = new PlayerViews(seek, icon, playPause, title, subtitle, null, null, null);
        return root;
    }

    @Override
    protected PlayerViews getViews() {
        return controls;
    }

    @Override
    public void onClick(View v) {
        // handle button clicks...
        if ((mediaController == null) || (mediaController.getTransportControls() == null)) {
            return;
        }
        MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
        if (v == nextButton) {
            controls.skipToNext();
        } else if (v == prevButton) {
            controls.skipToPrevious();
        } else {
            super.onClick(v);
        }

    }

    private void updateForMetadata(final MediaMetadataCompat metadata) {
        // Null metadata dims previous and next to 30% opacity and swaps the content and play
        // button for the empty text. Non-null metadata restores full opacity and hides the text.
        // Dimming only changes opacity, so the buttons still reach onClick.
        boolean present = metadata != null;
        if (!present) {
            prevButton.setAlpha(0.3f);
            nextButton.setAlpha(0.3f);
            contentView.setVisibility(View.GONE);
            controls.getPlayButton().setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            prevButton.setAlpha(1.0f);
            nextButton.setAlpha(1.0f);
            contentView.setVisibility(View.VISIBLE);
            controls.getPlayButton().setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void updateMetadata(MediaMetadataCompat metadata) {
        // The views are switched before the base class runs its own update.
        updateForMetadata(metadata);
        super.updateMetadata(metadata);
    }

    @Override
    public boolean handleFocusEvent(MySpinFocusControlEvent event) {
        // Action code 0 marks the button as pressed, and 1 or 1011 releases and clicks it, so each
        // key issues one skip or play/pause on release. Left, up, 1000 and 1002 target previous;
        // right, down, 1001 and 1003 target next; enter targets play/pause. Other keys under those
        // actions return false, and an event with any other action code is returned as handled.
        boolean handled = true;
        int key = event.getKeyCode();

        if (event.getAction() == 0) {
            switch (key) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case 1000:
            case 1002:
                prevButton.setPressed(true);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case 1001:
            case 1003:
                nextButton.setPressed(true);
                break;
            case KeyEvent.KEYCODE_ENTER:
                controls.getPlayButton().setPressed(true);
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
                prevButton.setPressed(false);
                prevButton.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case 1001:
            case 1003:
                nextButton.setPressed(false);
                nextButton.performClick();
                break;
            case KeyEvent.KEYCODE_ENTER:
                controls.getPlayButton().setPressed(false);
                controls.getPlayButton().performClick();
                break;
            default:
                handled = false;
            }
        }
        return handled;
    }

}
