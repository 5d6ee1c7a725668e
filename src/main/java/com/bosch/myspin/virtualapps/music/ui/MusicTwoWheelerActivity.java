/*
 * Starts and binds to MusicService through a MediaBrowserCompat, builds a MediaControllerCompat
 * from the session token once connected, and hands the browser to the list adapter so its children
 * load. Browsing screens live in a back stack of BaseFragments whose tags are the focus tag plus
 * the stack depth, and currentFragment uses that scheme to find the top. A now-playing overlay and
 * a transport overlay are added over android.R.id.content, with focus suspended on the stacked
 * fragment while one shows. Playback changes reach the registered ToggleListeners through
 * ActivityMediaCallback with the current media id and shuffle flag.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.keyboardlib.AlbumAdapter;
import com.bosch.myspin.keyboardlib.AlbumsGroupingFragment;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ArtistAdapter;
import com.bosch.myspin.keyboardlib.ArtistsGroupingFragment;
import com.bosch.myspin.keyboardlib.BaseActivity;
import com.bosch.myspin.keyboardlib.BaseFragment;
import com.bosch.myspin.keyboardlib.BrowseAdapter;
import com.bosch.myspin.keyboardlib.ListEntry;
import com.bosch.myspin.keyboardlib.MediaPaths;
import com.bosch.myspin.keyboardlib.MusicMenuListFragment;
import com.bosch.myspin.keyboardlib.MusicGroupAdapter;
import com.bosch.myspin.keyboardlib.PlaylistGroupAdapter;
import com.bosch.myspin.keyboardlib.PlaylistsGroupingFragment;
import com.bosch.myspin.keyboardlib.SelectionListener;
import com.bosch.myspin.keyboardlib.SongListAdapter;
import com.bosch.myspin.keyboardlib.SongsGroupingFragment;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.datatypes.Song;
import com.bosch.myspin.virtualapps.music.service.MusicService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicTwoWheelerActivity extends BaseActivity implements MusicAppListCallback {

    /**
     * Registered on the controller in onConnected and unregistered in onDestroy; it reaches the
     * activity only through a WeakReference, so callbacks after the activity is collected do
     * nothing.
     */
    private ActivityMediaCallback controllerCallback = new ActivityMediaCallback(this);

    /** Browser/controller for playing/browsing media. */
    private MediaBrowserCompat mediaBrowser;
    /** Currently-selected media.*/
    private String currentMediaId;

    /**
     * True while the PlaybackControlsFragment overlay is on screen; setNowPlayingVisible checks it
     * so the overlay is not added twice or removed when absent, and getContentView and
     * handleFocusKey switch on it.
     */
    private boolean nowPlayingVisible = false;
    /**
     * Records that now-playing was requested: onTodayClicked sets it, onPreviousClicked clears it,
     * and hiding the transport overlay reopens now-playing while it is set.
     */
    private boolean nowPlayingPending = false;
    private View loadingView;
    /**
     * Listeners told of media id and shuffle changes; onConnectionStateChanged adds each listener
     * at most once.
     */
    private ArrayList<ToggleListener> listeners = new ArrayList<>();

    /**
     * Set only by createListAdapter; onConnected dereferences it without a null check, so a
     * fragment must have requested the adapter before the browser connects.
     */
    private BrowseAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null rather than savedInstanceState up the chain, so any restoration there sees
        // no saved state and onResume builds the stack from an empty back stack.
        super.onCreate(null);
        setContentView(R.layout.activity_music_two_wheeler);
        loadingView = findViewById(R.id.loading_view);
        // Runs after the layout is set, so loadingView already exists when callbacks start
        // arriving.
        connectMediaBrowser();
    }

    @Override
    protected void initContent() {

    }

    /**
     * Starts MusicService as a started service before binding, so it keeps running apart from this
     * binding; connect returns at once and the result arrives in the ConnectionCallback.
     */
    private void connectMediaBrowser() {
        startService(new Intent(this, MusicService.class));
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            // The session token is usable only inside onConnected; setting the
                            // controller on the activity lets getMediaController(this) succeed
                            // everywhere else, including in attached fragments.
                            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
                            MediaControllerCompat controller = new MediaControllerCompat(MusicTwoWheelerActivity.this, token);
                            MediaControllerCompat.setMediaController(MusicTwoWheelerActivity.this, controller);
                            controller.registerCallback(controllerCallback);
                            // Seeds currentMediaId from metadata already in the session, so an
                            // item that was playing before connection is known before the first
                            // onMetadataChanged.
                            if (MediaControllerCompat.getMediaController(MusicTwoWheelerActivity.this).getMetadata() != null) {
                                currentMediaId = MediaControllerCompat.getMediaController(MusicTwoWheelerActivity.this).getMetadata()
                                        .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                            }
                            // Removing the extra here means a later onResume will not call
                            // resetFragmentStack for this intent.
                            if (getIntent().hasExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING")) {
                                getIntent().removeExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING");
                            }

                            // hasMediaId is false when the session had no metadata or its metadata
                            // held no media id.
                            final boolean hasMediaId = currentMediaId != null;
                            listAdapter.loadChildren(mediaBrowser, currentMediaId, hasMediaId);
                        } catch (RemoteException e) {
                            Log.e("MySpin:MusicActivity", "Error creating controller.", e);
                            finish();
                        }
                    }

                    @Override
                    public void onConnectionSuspended() {
                        // Neither suspension nor failure reconnects or finishes; both only log.
                        Log.e("MySpin:MusicActivity", "MediaBrowserComapt - onConnectionSuspended()");
                    }

                    @Override
                    public void onConnectionFailed() {
                        Log.e("MySpin:MusicActivity", "Error creating the media browser: onConnectionFailed()");
                    }
                },
                null);
        mediaBrowser.connect();
    }

    /**
     * Calls popBackStackImmediate() once for each stack entry but one, then executePendingTransactions(); with getBackStackEntryCount() at 4 that is 3 calls. If an
     * item is current, the list adapter then plays the selection.
     */
    private void resetFragmentStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntries = fragmentManager.getBackStackEntryCount();
        if (backStackEntries > 0) {
            // Example: a count of 1 pops nothing, a count of 0 skips the loop;
            // popBackStackImmediate applies each pop synchronously, so the count read beforehand
            // stays accurate.
            for (int i = 0; i < backStackEntries - 1; i++) {
                fragmentManager.popBackStackImmediate();
            }
        }
        // Flushes any transactions still queued so the stack is settled before the selection
        // plays.
        fragmentManager.executePendingTransactions();

        if (currentMediaId != null) {
            // Runs only when an item is current, since there is nothing to select otherwise.
            listAdapter.playSelected();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With getBackStackEntryCount() at zero the menu list becomes the root; later resumes leave the stack as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showFragment(new MusicMenuListFragment());
        }

        // The now-playing extra is honored here only if items have loaded and an item is current;
        // onConnected also removes the extra, so it is acted on at most once per intent.
        if (listAdapter != null && listAdapter.getItemCount() != 0
                && getIntent().hasExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING") && currentMediaId != null) {
            resetFragmentStack();
            getIntent().removeExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING");

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before disconnecting so the callback stops receiving events before the
        // session connection closes.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
        super.onDestroy();
    }

    /**
     * The tag is the focus tag plus getBackStackEntryCount() before the add, e.g. "list" with 2 entries gives "list2",
     * so repeated fragments of one type stay distinct.
     */
    @Override
    public void showFragment(BaseFragment fragment) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The outgoing top fragment loses focus before the new one covers it; on an empty
            // stack currentFragment would index -1, hence the guard.
            currentFragment().suspendFocus();
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        final String tag = fragment.getFocusTag() + getSupportFragmentManager().getBackStackEntryCount();
        // add rather than replace keeps the lower fragments in the container, so popping reveals
        // them again with their state.
        trans.add(R.id.fragment_container, fragment, tag);
        // The back-stack entry name equals the fragment tag, which currentFragment relies on to
        // look the fragment up.
        trans.addToBackStack(tag);
        trans.commit();
        // run the pending transaction right away
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous; executePendingTransactions makes it take effect before the
        // count below is read.
        fm.popBackStack();
        fm.executePendingTransactions();
        // Focus returns to the fragment now on top; with getBackStackEntryCount() at zero there is none to resume.
        if (fm.getBackStackEntryCount() > 0) {
            currentFragment().resumeFocus();
        }
    }

    /**
     * Returns the topmost fragment in the fragment stack.
     *
     * @return the topmost fragment
     */
    public BaseFragment currentFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        // Precondition: getBackStackEntryCount() > 0, or the index becomes -1. The cast holds because showFragment only
        // stacks BaseFragment instances.
        final Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
        return (BaseFragment)fragment;
    }

    @Override
    public BrowseAdapter createListAdapter(ItemClickListener<ListEntry> clickListener) {
        // Stores the adapter so the connection callback, onResume and resetFragmentStack act on
        // the same instance; a second call replaces the stored one.
        listAdapter = new BrowseAdapter(clickListener);
        return listAdapter;
    }

    @Override
    public void loadItems(String mediaId) {
        // setNowPlayingVisible(false) hides this view again; if no category below matches, it
        // stays visible.
        loadingView.setVisibility(View.VISIBLE);
        // The branch is chosen from currentMediaId, while mediaId is only passed to the chosen
        // fragment. Example: a currentMediaId in the albums category gives
        // AlbumsGroupingFragment.newInstance(mediaId, true).
        if (MediaPaths.isCategoryMatch(currentMediaId, "__songs__")) {
            showFragment(SongsGroupingFragment.newInstance(mediaId, true));
        } else if (MediaPaths.isCategoryMatch(currentMediaId, "__albums__")) {
            showFragment(AlbumsGroupingFragment.newInstance(mediaId, true));
        } else if (MediaPaths.isCategoryMatch(currentMediaId, "__artists__")) {
            showFragment(ArtistsGroupingFragment.newInstance(mediaId, true));
        } else if (MediaPaths.isCategoryMatch(currentMediaId, "__playlists__")) {
            showFragment(PlaylistsGroupingFragment.newInstance(mediaId, true));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MusicEntity> MusicGroupAdapter<T> createAdapter(final String category,
                                                                      final String categoryMediaId,
                                                                      MusicEntity parent,
                                                                      ItemClickListener<T> clickListener,
                                                                      SelectionListener selectionListener) {
        // Stays null for any category not listed, so callers get null back.
        MusicGroupAdapter<T> adapter = null;
        // A switch on a String throws NullPointerException when category is null, so category must
        // be non-null.
        switch (category) {
            case "__songs__":
                // The parent narrows the song list: a Playlist or Album parent picks the matching
                // constructor, while null or any other parent lists songs without a parent.
                if (parent != null && parent instanceof Playlist) {
                    // The casts are unchecked, so the caller's T must match the category (Song,
                    // Album, Artist or Playlist); nothing verifies this here.
                    adapter = (MusicGroupAdapter<T>)new SongListAdapter(this, mediaBrowser, categoryMediaId,
                            (ItemClickListener<Song>)clickListener, (Playlist)parent, selectionListener);
                } else if (parent != null && parent instanceof Album) {
                    adapter = (MusicGroupAdapter<T>)new SongListAdapter(this, mediaBrowser, categoryMediaId,
                            (ItemClickListener<Song>)clickListener, (Album)parent, selectionListener);
                } else {
                    adapter = (MusicGroupAdapter<T>)new SongListAdapter(this, mediaBrowser, categoryMediaId,
                            (ItemClickListener<Song>)clickListener, selectionListener);
                }
                break;
            case "__albums__":
                // An Artist parent limits albums to that artist; otherwise the adapter is built
                // without a parent.
                if (parent != null && parent instanceof Artist) {
                    adapter = (MusicGroupAdapter<T>)new AlbumAdapter(this, mediaBrowser, categoryMediaId,
                            (ItemClickListener<Album>)clickListener,
                            (Artist)parent, selectionListener);
                } else {
                    adapter = (MusicGroupAdapter<T>)new AlbumAdapter(this, mediaBrowser, categoryMediaId,
                            (ItemClickListener<Album>)clickListener,
                            selectionListener);
                }
                break;
            case "__artists__":
                adapter = (MusicGroupAdapter<T>)new ArtistAdapter(this, mediaBrowser, categoryMediaId,
                        (ItemClickListener<Artist>)clickListener, selectionListener);
                break;
            case "__playlists__":
                adapter = (MusicGroupAdapter<T>)new PlaylistGroupAdapter(this, mediaBrowser, categoryMediaId,
                        (ItemClickListener<Playlist>)clickListener, selectionListener);
                break;
            default:
                break;
        }
        return adapter;
    }

    @Override
    public void playSong(Song song, boolean shuffle) {
        // The shuffle flag travels in the extras, and the song is identified by getTitle().
        // Afterward the now-playing overlay opens as if requested by the user.
        Bundle extras = new Bundle();
        extras.putBoolean("com.bosch.myspin.music.PLAY_WITH_SHUFFLE", shuffle);
        // getMediaController(this) is dereferenced directly, so this needs a connected browser.
        MediaControllerCompat.getMediaController(this).getTransportControls().playFromMediaId(song.getTitle(), extras);
        onTodayClicked();
    }

    @Override
    public void onTodayClicked() {
        // Shows first, then marks the request pending, so a transport overlay shown later can
        // restore now-playing when it hides.
        setNowPlayingVisible(true);
        nowPlayingPending = true;
    }

    @Override
    public void onPreviousClicked() {
        // Clears the pending flag too, so hiding the transport overlay will not reopen
        // now-playing.
        setNowPlayingVisible(false);
        nowPlayingPending = false;
    }

    private void setNowPlayingVisible(boolean show) {
        // first un-focus the item in the background
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            currentFragment().suspendFocus();
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Below API level 23 the transaction uses default transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Right-to-left layouts get mirrored animations; the same pair serves for enter, exit
            // and their pop counterparts.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                trans.setCustomAnimations(R.anim.enter_rtl,
                        R.anim.exit_rtl,
                        R.anim.enter_rtl,
                        R.anim.exit_rtl);
            } else {
                trans.setCustomAnimations(R.anim.enter_ltr,
                        R.anim.exit_ltr,
                        R.anim.enter_ltr,
                        R.anim.exit_ltr);
            }
        }

        // Acts only on a real change; showing while visible or hiding while hidden adds or removes
        // nothing.
        if (show && !nowPlayingVisible) {
            loadingView.setVisibility(View.VISIBLE);
            PlaybackControlsFragment controlsFragment = new PlaybackControlsFragment();
            // The overlay is committed without addToBackStack, so it does not count in
            // getBackStackEntryCount and popFragment does not touch it.
            trans.add(android.R.id.content, controlsFragment).commit();
            setFocusListener(controlsFragment);
            nowPlayingVisible = true;
        } else if (!show && nowPlayingVisible) {
            Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (f != null) {
                trans.remove(f).commit();
            }

            // Focus returns to the stacked fragment once the overlay is gone.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                currentFragment().resumeFocus();
            }

            setFocusListener(null);

            loadingView.setVisibility(View.GONE);
            nowPlayingVisible = false;
        }
    }

    @Override
    public void onConnectionStateChanged(ToggleListener listener) {
        // The contains check keeps each listener once, so repeated registration does not double
        // notifications.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ToggleListener listener) {
        // Unregistered listeners are ignored.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public String getMediaId() {
        return currentMediaId;
    }

    @Override
    public boolean isShuffleEnabled() {
        // Reads the flag from the controller's current playback state each time rather than from a
        // cached value.
        return isShuffleOn(MediaControllerCompat.getMediaController(this).getPlaybackState());
    }

    /**
     * Shuffle is on only when the state has the toggle-shuffle custom action and that action's
     * extras hold EXTRA_SHUFFLE true; a null state, missing action or missing extras all give
     * false.
     */
    private boolean isShuffleOn(PlaybackStateCompat playbackState) {
        boolean isShuffleOn = false;
        if (playbackState != null) {
            PlaybackStateCompat.CustomAction shuffleAction = FullPlayerFragment.findCustomAction("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE",
                    playbackState);
            if (shuffleAction != null) {
                if (shuffleAction.getExtras() != null) {
                    isShuffleOn = shuffleAction.getExtras()
                            .getBoolean("com.bosch.myspin.music.EXTRA_SHUFFLE", false);
                }
            }
        }
        return isShuffleOn;
    }

    @Override
    public void toggleShuffle() {
        PlaybackStateCompat playbackState = MediaControllerCompat.getMediaController(this).getPlaybackState();
        if (playbackState != null) {
            PlaybackStateCompat.CustomAction shuffleAction = FullPlayerFragment.findCustomAction("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE",
                    playbackState);
            if (shuffleAction != null) {
                // The toggle is sent to the service as a custom action; the resulting state
                // returns later through onPlaybackStateChanged.
                MediaControllerCompat.getMediaController(this).getTransportControls().sendCustomAction(shuffleAction, null);
            }
        }

        // Listeners are told at once with false, before the service answers; the following
        // playback-state callback then sends the actual flag.
        for (ToggleListener listener : listeners) {
            listener.onCustomToggle(currentMediaId, false);
        }
    }

    @Override
    protected View getContentView() {
        // While now-playing shows, the overlay container is the content view; otherwise the
        // browsing frame is.
        return nowPlayingVisible ? findViewById(android.R.id.content) :
                findViewById(R.id.content_frame);
    }

    @Override
    public void onModeChanged(boolean drivingMode) {
        ((ViewGroup) findViewById(R.id.content_frame)).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        currentFragment().restoreFocus(drivingMode);
    }

    @Override
    public void requestModeChange(boolean drivingMode) {
        // Only entering driving mode blocks focus to the frame's children; leaving it changes
        // nothing here, and onModeChanged undoes the block.
        if (drivingMode) {
            ((ViewGroup) findViewById(R.id.content_frame))
                    .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS |
                            ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    @Override
    protected boolean handleFocusKey(int keyCode) {
        // key codes 1 and 1011 leave the current view
        if (nowPlayingVisible) {
            // While now-playing shows, only these two keys are handled, closing the overlay; any
            // other key returns false.
            if (keyCode == 1 || keyCode == 1011) {
                onPreviousClicked();
                return true;
            }
        } else {
            // On a two-way UI with getVehicleState() true, every key calls launchHome before the
            // fragment sees it.
            if (isTwoWayUi() && getVehicleState()) {
                launchHome();
                return true;
            }
            // The top fragment gets the key first; the two back keys act only if it declined.
            boolean handled = currentFragment().handleFocusDirection(keyCode, false);
            if (!handled && (keyCode == 1 || keyCode == 1011)) {
                // With one entry left, the root, back calls launchHome instead of popping it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    launchHome();
                } else {
                    popFragment();
                }
                return true;
            }
        }

        return false;
    }

    @Override
    protected void setButtonVisible(boolean show) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Showing adds a TransportFragment over android.R.id.content and hides now-playing; hiding
        // removes the fragment found there and resumes focus below.
        if (show) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                currentFragment().suspendFocus();
            }
            TransportFragment fragment = new TransportFragment();
            trans.add(android.R.id.content, fragment).commit();

            // nowPlayingPending is left untouched here, unlike in onPreviousClicked, so
            // now-playing can come back later.
            if (nowPlayingVisible) {
                setNowPlayingVisible(false);
            }

            setFocusListener(fragment);
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (f != null) {
                trans.remove(f).commit();
            }

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                currentFragment().resumeFocus();
            }

            setFocusListener(null);

            // Reopens now-playing if it was requested before the transport overlay took its place.
            if (nowPlayingPending) {
                setNowPlayingVisible(true);
            }
        }
    }

    /**
     * Static with a WeakReference, so the controller does not hold the activity; each method does
     * nothing once the activity is gone.
     */
    private static class ActivityMediaCallback extends MediaControllerCompat.Callback {

        private WeakReference<MusicTwoWheelerActivity> activityRef;

        private ActivityMediaCallback(MusicTwoWheelerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            // pass the current shuffle state on to the listeners
            if (activityRef.get() != null) {
                MusicTwoWheelerActivity activity = activityRef.get();
                final boolean isShuffleOn = activity.isShuffleOn(state);
                for (ToggleListener listener : activity.listeners) {
                    listener.onCustomToggle(activity.currentMediaId, isShuffleOn);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            if (activityRef.get() != null) {
                String metadataMedId = null;
                if (metadata != null) {
                    metadataMedId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                }

                MusicTwoWheelerActivity activity = activityRef.get();
                // currentMediaId follows every metadata change and becomes null when metadata is
                // null or has no media id; getMediaId and loadItems read this value.
                activity.currentMediaId = metadataMedId;
                // Shuffle is read from the controller's current state, since this callback carries
                // only metadata.
                final boolean isShuffleOn = activity.isShuffleOn(MediaControllerCompat.getMediaController(activity).getPlaybackState());
                Log.e("MySpin:MusicActivity", "Is in shuffle mode ? " + isShuffleOn);
                for (ToggleListener listener : activity.listeners) {
                    listener.onCustomToggle(metadataMedId, isShuffleOn);
                }
            }
        }

        @Override
        public void onSessionDestroyed() {
            if (activityRef.get() != null) {
                if (MediaControllerCompat.getMediaController(activityRef.get()) != null) {
                    // Once the session is gone the callback removes itself, so no further events
                    // reach it.
                    MediaControllerCompat.getMediaController(activityRef.get()).unregisterCallback(this);
                }
            }
            super.onSessionDestroyed();
        }
    }

}
