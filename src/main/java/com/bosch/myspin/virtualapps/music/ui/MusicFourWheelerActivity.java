/*
 * Runs the music browsing screen. It starts MusicService and connects to it through a
 * MediaBrowserCompat; once connected, a MediaControllerCompat sends metadata and playback-state
 * changes to the progress bar, the popup menu and any registered ToggleListeners. A pick in the
 * popup menu clears the fragment back stack and pushes a list fragment for songs, albums, artists
 * or playlists. Those fragments call back into createAdapter, showFragment, popFragment and
 * playSong. toggleNowPlaying lays a FullPlayerFragment over android.R.id.content, and
 * nowPlayingShown tracks whether it is there. Focus between the menu entry, progress bar, back
 * button and top list fragment is wired by explicit next-focus ids, and a saved FocusTarget is
 * restored when the player closes or the input mode changes.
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
import android.widget.ImageView;
import android.widget.Space;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.AlbumListAdapter;
import com.bosch.myspin.keyboardlib.AbstractMusicListFragment;
import com.bosch.myspin.keyboardlib.AlbumsListFragment;
import com.bosch.myspin.keyboardlib.ArtistListAdapter;
import com.bosch.myspin.keyboardlib.ArtistsListFragment;
import com.bosch.myspin.keyboardlib.BaseActivity;
import com.bosch.myspin.keyboardlib.BaseFragment;
import com.bosch.myspin.keyboardlib.MediaListAdapter;
import com.bosch.myspin.keyboardlib.MediaPaths;
import com.bosch.myspin.keyboardlib.PlaylistAdapter;
import com.bosch.myspin.keyboardlib.PlaylistsFragment;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.keyboardlib.SelectionListener;
import com.bosch.myspin.keyboardlib.SongAdapter;
import com.bosch.myspin.keyboardlib.SongsFragment;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.datatypes.Song;
import com.bosch.myspin.virtualapps.music.service.MusicService;
import com.bosch.myspin.virtualapps.music.ui.customviews.HappyProgressBar;
import com.bosch.myspin.virtualapps.music.ui.customviews.PopupMenu;
import com.bosch.myspin.virtualapps.music.ui.customviews.SelectedMenuEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicFourWheelerActivity extends BaseActivity implements MusicAppScrollCallback, PopupMenu.MenuCallback
{
    /**
     * Records which control held focus when saveFocusTarget last ran. toggleNowPlaying,
     * onModeChanged and the back-button branch of handleFocusKey read it to send focus back. NONE
     * means neither header control nor a filled list had focus.
     */
    private enum FocusTarget
    {
        MAIN_MENU_CONTAINER,
        HAPPY_PROGRESSBAR,
        MUSIC_LIST,
        NONE
    }

    private MediaBrowserCompat mediaBrowser;

    /**
     * Created once per activity and registered in onConnected. It holds the activity only through
     * a WeakReference, so the registered callback keeps no strong reference to it.
     */
    private ControllerCallback controllerCallback = new ControllerCallback(this);

    private PopupMenu popupMenu;

    private HappyProgressBar progressBar;

    private ImageView backButton;

    private SelectedMenuEntry menuEntry;

    /**
     * True while a FullPlayerFragment is added over android.R.id.content. It stops
     * toggleNowPlaying from adding a second player or removing one that isn't there, and it
     * switches getContentView, isListMode and handleFocusKey.
     */
    private boolean nowPlayingShown;

    /**
     * Media id from the controller's current metadata, or null when nothing is loaded. A non-null
     * value lets the progress bar click open the player, lets the popup menu add items, and brings
     * the progress bar into the focus chain in updateFocusLinks.
     */
    private String mediaId;

    private Space spacer;

    /**
     * Every listener here is told of each metadata change in ControllerCallback.onMetadataChanged.
     * Adding and removing go through contains checks, so a listener appears at most once.
     */
    private ArrayList<ToggleListener> listeners = new ArrayList<>();

    private View rootContainer;

    private FocusTarget lastFocusTarget = FocusTarget.NONE;

    /**
     * View id that the menu entry and progress bar point to as their down neighbour.
     * onPageSelected sets it, and updateFocusLinks reads it.
     */
    private int focusDownId;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Passing null instead of savedInstanceState means the support FragmentManager restores no
        // fragments, so the back stack starts empty and is rebuilt by resetToFragment.
        super.onCreate(null);
        setContentView(R.layout.music_four_wheeler_activity);
        rootContainer = findViewById(R.id.rootContainer);
        // initViews has to come first, because onConnected calls updateControls, which uses
        // progressBar and popupMenu.
        initViews();
        connectMediaBrowser();
    }

    private void connectMediaBrowser()
    {
        // The service is started as well as bound, so its lifetime isn't tied only to the browser
        // binding that onDestroy drops.
        startService(new Intent(this, MusicService.class));
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback()
                {
                    @Override
                    public void onConnected()
                    {
                        try
                        {
                            // Builds a controller from the session token and installs it on the
                            // activity. From here on, every
                            // MediaControllerCompat.getMediaController(this) call in this class
                            // returns it. The callback is registered before metadata is read.
                            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
                            MediaControllerCompat mediaController =
                                    new MediaControllerCompat(MusicFourWheelerActivity.this, token);
                            MediaControllerCompat.setMediaController(MusicFourWheelerActivity.this, mediaController);
                            mediaController.registerCallback(controllerCallback);
                            // When no metadata is loaded yet, mediaId keeps its current value,
                            // which is null on first connect.
                            if (MediaControllerCompat.getMediaController(MusicFourWheelerActivity.this).getMetadata() != null)
                            {
                                mediaId = MediaControllerCompat.getMediaController(MusicFourWheelerActivity.this).getMetadata()
                                        .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                            }
                            // Removing the extra here means a later onResume no longer sees it and
                            // won't call popupMenu.reloadItems for it.
                            if (getIntent().hasExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING"))
                            {
                                getIntent().removeExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING");
                            }
                            // Needs the controller installed above, since updateControls reads
                            // metadata and playback state from it.
                            updateControls();
                        }
                        catch (RemoteException e)
                        {
                            Log.e("MySpin:MusicActivity", "Error creating controller.", e);
                            finish();
                        }
                    }

                    @Override
                    public void onConnectionSuspended()
                    {
                        Log.e("MySpin:MusicActivity", "MediaBrowserComapt - onConnectionSuspended()");
                    }

                    @Override
                    public void onConnectionFailed()
                    {
                        Log.e("MySpin:MusicActivity", "Error creating the media browser: onConnectionFailed()");
                    }
                }, null);
        mediaBrowser.connect();
    }

    @Override
    protected void initContent()
    {
    }

    private void initViews()
    {
        // One row height sizes the square back button and the spacer. Swapping between them in
        // showFragment and popFragment therefore keeps the header the same height.
        int rowHeight = (int) ScreenHelper.getRowHeight();
        menuEntry = (SelectedMenuEntry) findViewById(R.id.menuEntry);
        menuEntry.setVisibility(View.VISIBLE);
        menuEntry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Clicking the selected entry reopens the popup menu.
                popupMenu.refreshMenu();
            }
        });
        ImageView menuBackground = (ImageView) findViewById(R.id.menuBackground);
        menuBackground.setBackgroundResource(R.color.menuBackground);

        popupMenu = (PopupMenu) findViewById(R.id.popupMenu);
        popupMenu.setVisibility(View.INVISIBLE);
        // Passing this as the MenuCallback routes menu picks to onItemChosen and onSameItemChosen.
        popupMenu.setup(menuEntry, menuBackground, this);
        progressBar = (HappyProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The player opens only when something is loaded; with a null mediaId the click
                // does nothing.
                if (mediaId != null)
                {
                    onTodayClicked();
                }
            }
        });
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                popFragment();
            }
        });
        backButton.getLayoutParams().height = rowHeight;
        backButton.getLayoutParams().width = rowHeight;
        spacer = (Space) findViewById(R.id.spacer);
        spacer.getLayoutParams().height = rowHeight;
        // Pointing up-focus at themselves keeps focus from leaving these two controls upward.
        menuEntry.setNextFocusUpId(menuEntry.getId());
        progressBar.setNextFocusUpId(progressBar.getId());
    }

    private void updateControls()
    {
        progressBar.setMetadata(MediaControllerCompat.getMediaController(this).getMetadata());
        progressBar.setPlaybackState(MediaControllerCompat.getMediaController(this).getPlaybackState());
        // canAdd is true only when an item is loaded. root is true when no list fragment is on the
        // back stack, for example before the first menu pick.
        boolean canAdd = mediaId != null;
        boolean root = getSupportFragmentManager().getBackStackEntryCount() == 0;
        popupMenu.show(mediaBrowser, mediaId, root, canAdd);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When the activity is reopened with the now-playing extra, the popup items are reloaded
        // once. The extra is then removed so later resumes skip this.
        if (popupMenu != null && getIntent().hasExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING"))
        {
            popupMenu.reloadItems();
            getIntent().removeExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING");
        }
    }

    @Override
    public void onPause()
    {
        // An open popup is closed before pausing. On supported setups focus moves to the menu
        // entry, so saveFocusTarget then records MAIN_MENU_CONTAINER.
        if (popupMenu.getVisibility() == View.VISIBLE)
        {
            popupMenu.clearMenu();
            if (isSupported())
            {
                menuEntry.requestFocus();
            }
        }
        saveFocusTarget();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The callback is unregistered before disconnecting, so it gets no more updates from this
        // controller.
        if (MediaControllerCompat.getMediaController(this) != null)
        {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        if (mediaBrowser != null)
        {
            mediaBrowser.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onItemChosen(final MediaBrowserCompat.MediaItem item, final boolean active)
    {
        // This local mediaId is the chosen item's id and shadows the field. this.mediaId is the
        // currently loaded item.
        String mediaId = item.getMediaId();
        // playing is true when the chosen category matches the loaded item by
        // MediaPaths.isCategoryMatch. transition additionally needs the item to be active.
        boolean playing = mediaId != null && MediaPaths.isCategoryMatch(this.mediaId, mediaId);
        boolean transition = active && playing;
        if (transition)
        {
            rootContainer.setVisibility(View.VISIBLE);
        }
        // Dispatch is by id prefix. A null id, or one with none of the four prefixes, leaves the
        // back stack as it is.
        if (mediaId != null && mediaId.startsWith("__songs__"))
        {
            resetToFragment(SongsFragment.newInstance(mediaId, null, null, playing, transition));
        }
        else if (mediaId != null && mediaId.startsWith("__albums__"))
        {
            resetToFragment(AlbumsListFragment.newInstance(mediaId, null, playing, transition));
        }
        else if (mediaId != null && mediaId.startsWith("__artists__"))
        {
            resetToFragment(ArtistsListFragment.newInstance(mediaId, playing, transition));
        }
        else if (mediaId != null && mediaId.startsWith("__playlists__"))
        {
            resetToFragment(PlaylistsFragment.newInstance(mediaId, playing, transition));
        }
    }

    @Override
    public void onSameItemChosen()
    {
        if (isSupported())
        {
            menuEntry.requestFocus();
        }
    }

    private void resetToFragment(final BaseFragment fragment)
    {
        FragmentManager manager = getSupportFragmentManager();
        // The count is read once, so the loop calls popBackStackImmediate() exactly that many times before executePendingTransactions() and the
        // new fragment.
        int count = manager.getBackStackEntryCount();
        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                manager.popBackStackImmediate();
            }
        }
        // Flushes anything still queued, so the new fragment is added on an empty stack. It
        // therefore gets tag suffix 0, and showFragment shows the spacer instead of the back
        // button.
        manager.executePendingTransactions();
        showFragment(fragment);
    }

    @Override
    public void showFragment(final BaseFragment fragment)
    {
        // The current top fragment gives up focus before the new one covers it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getTopFragment().suspendFocus();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the fragment name plus the value of getBackStackEntryCount() before adding, e.g. a name "X" gives
        // "X0", then "X1". Tag and back-stack name must stay the same string, as getTopFragment
        // looks the fragment up through the back-stack entry.
        String tag = fragment.getFocusTag() + getSupportFragmentManager().getBackStackEntryCount();
        transaction.add(R.id.fragmentContainer, fragment, tag);
        transaction.addToBackStack(tag);
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        // executePendingTransactions applies it at once, so the count read below already includes
        // the new entry: after resetToFragment it is 1 and the spacer shows, and pushing a further
        // list makes it 2, which shows the back button.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // With getBackStackEntryCount() above 1 the back button replaces the spacer; otherwise the spacer holds the row
        // height.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
        {
            backButton.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
        }
        else
        {
            backButton.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void popFragment()
    {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack only queues the pop, so executePendingTransactions must run before the
        // count is read. For example, going from 2 to 1 resumes focus on the remaining list and
        // hides the back button. Popping the last entry leaves 0 and changes neither.
        manager.popBackStack();
        manager.executePendingTransactions();
        if (manager.getBackStackEntryCount() > 0)
        {
            getTopFragment().resumeFocus();
        }
        if (manager.getBackStackEntryCount() == 1)
        {
            backButton.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Precondition: getBackStackEntryCount() must be above 0, otherwise the index getBackStackEntryCount() - 1 is negative. The cast assumes
     * every fragment shown through showFragment is an AbstractMusicListFragment.
     */
    public AbstractMusicListFragment getTopFragment()
    {
        FragmentManager manager = getSupportFragmentManager();
        return (AbstractMusicListFragment) manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
    }

    @Override
    public <T extends MusicEntity> MediaListAdapter<T> createAdapter(final String mediaType, final String mediaId,
            final MusicEntity origin, final ItemClickListener<T> listener, final SelectionListener selectionListener)
    {
        // Raw MediaListAdapter and ItemClickListener casts bridge the generic T to the concrete
        // adapter classes. An unknown mediaType returns null.
        MediaListAdapter ret = null;
        switch (mediaType)
        {
            case "__albums__":
                // An Artist origin is handed to the album adapter. Any other origin, or null, uses
                // the constructor without an origin.
                if (origin != null && origin instanceof Artist)
                {
                    ret = new AlbumListAdapter(this, mediaBrowser, mediaId, (ItemClickListener) listener, (Artist) origin,
                            selectionListener);
                }
                else
                {
                    ret = new AlbumListAdapter(this, mediaBrowser, mediaId, (ItemClickListener) listener, selectionListener);
                }
                break;
            case "__artists__":
                ret = new ArtistListAdapter(this, mediaBrowser, mediaId, (ItemClickListener) listener, selectionListener);
                break;
            case "__playlists__":
                ret = new PlaylistAdapter(this, mediaBrowser, mediaId, (ItemClickListener) listener, selectionListener);
                break;
            case "__songs__":
                // A Playlist origin is checked before an Album origin. Anything else falls through
                // to the constructor without an origin.
                if (origin != null && origin instanceof Playlist)
                {
                    ret = new SongAdapter(this, mediaBrowser, mediaId, (ItemClickListener) listener, (Playlist) origin, selectionListener);
                }
                else if (origin != null && origin instanceof Album)
                {
                    ret = new SongAdapter(this, mediaBrowser, mediaId, (ItemClickListener) listener, (Album) origin, selectionListener);
                }
                else
                {
                    ret = new SongAdapter(this, mediaBrowser, mediaId, (ItemClickListener) listener, selectionListener);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void playSong(final Song song, final boolean isShuffle)
    {
        Bundle args = new Bundle();
        args.putBoolean("com.bosch.myspin.music.PLAY_WITH_SHUFFLE", isShuffle);
        // The song's title is the string passed to playFromMediaId, with the shuffle flag in the
        // extras bundle. The player is opened afterwards.
        MediaControllerCompat.getMediaController(this).getTransportControls().playFromMediaId(song.getTitle(), args);
        onTodayClicked();
    }

    @Override
    public void onTodayClicked()
    {
        toggleNowPlaying(true);
    }

    @Override
    public void onPreviousClicked()
    {
        toggleNowPlaying(false);
    }

    @Override
    public boolean isShuffleEnabled()
    {
        // Delegates to isShuffleOn with the controller's current playback state. It needs a
        // connected controller.
        return isShuffleOn(MediaControllerCompat.getMediaController(this).getPlaybackState());
    }

    private void toggleNowPlaying(final boolean show)
    {
        // The top list gives up focus before the transaction, whichever branch below runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getTopFragment().suspendFocus();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Custom animations are set only on Android M and later, picked by layout direction. The
        // same pair is used for the pop animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            {
                transaction.setCustomAnimations(R.anim.enter_rtl, R.anim.exit_rtl,
                        R.anim.enter_rtl, R.anim.exit_rtl);
            }
            else
            {
                transaction.setCustomAnimations(R.anim.enter_ltr,
                        R.anim.exit_ltr,
                        R.anim.enter_ltr,
                        R.anim.exit_ltr);
            }
        }
        // Showing while already shown, or hiding while already hidden, adds or removes nothing.
        if (show && !nowPlayingShown)
        {
            rootContainer.setVisibility(View.VISIBLE);
            FullPlayerFragment fragment = new FullPlayerFragment();
            // Focus is saved before the player is added, so lastFocusTarget records which
            // underlying control held it.
            saveFocusTarget();
            transaction.add(android.R.id.content, fragment)
                    .commit();
            nowPlayingShown = true;
        }
        else if (!show && nowPlayingShown)
        {
            // The player was added without a tag, so it is found by its container id.
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null)
            {
                transaction.remove(fragment)
                        .commit();
            }
            nowPlayingShown = false;
            // Restores focus from lastFocusTarget. A hidden progress bar falls back to the menu
            // entry, and NONE or MUSIC_LIST return focus to the top list when there is one.
            switch (lastFocusTarget)
            {
                case MAIN_MENU_CONTAINER:
                    menuEntry.requestFocus();
                    break;
                case HAPPY_PROGRESSBAR:
                    if (progressBar.getVisibility() == View.VISIBLE)
                    {
                        progressBar.requestFocus();
                    }
                    else
                    {
                        menuEntry.requestFocus();
                    }
                    break;
                case NONE:
                case MUSIC_LIST:
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    {
                        getTopFragment().resumeFocus();
                    }
                    break;
                default:
                    break;
            }
            rootContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionStateChanged(final ToggleListener listener)
    {
        // The contains check keeps duplicates out, so each listener gets one onCustomToggle per
        // metadata change.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(final ToggleListener listener)
    {
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    @Override
    public String getMediaId()
    {
        return mediaId;
    }

    /**
     * False when the state is null, the toggle-shuffle custom action is missing or its extras bundle
     * is null.
     */
    private boolean isShuffleOn(final PlaybackStateCompat state)
    {
        boolean shuffleOn = false;
        if (state != null)
        {
            PlaybackStateCompat.CustomAction action =
                    FullPlayerFragment.findCustomAction("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE", state);
            if (action != null && action.getExtras() != null)
            {
                shuffleOn = action.getExtras().getBoolean("com.bosch.myspin.music.EXTRA_SHUFFLE", false);
            }
        }
        return shuffleOn;
    }

    @Override
    protected View getContentView()
    {
        // While the player is up, the content view is the android.R.id.content root that holds it,
        // not the list container.
        return nowPlayingShown ? findViewById(android.R.id.content) : findViewById(R.id.contentContainer);
    }

    @Override
    protected void setButtonVisible(final boolean isButtonVisible)
    {
    }

    @Override
    public boolean isListMode()
    {
        return nowPlayingShown;
    }

    @Override
    public void onPageSelected(final int idDown)
    {
        // Stores the new down target, then rewires the header links to point at it.
        focusDownId = idDown;
        updateFocusLinks();
    }

    private void updateFocusLinks()
    {
        // Four cases, chosen by whether the top list is filled and whether mediaId is non-null.
        // Self-pointing ids stop focus at the row edges. Left and right are swapped for
        // right-to-left layouts.
        boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        AbstractMusicListFragment fragment = null;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            fragment = getTopFragment();
        }
        if (fragment != null && fragment.isFilled())
        {
            // Example, filled list, item loaded, left-to-right: menu entry right goes to the
            // progress bar, progress bar right goes to focusDownId, and both go down to
            // focusDownId.
            menuEntry.setNextFocusDownId(focusDownId);
            progressBar.setNextFocusDownId(focusDownId);
            if (mediaId != null)
            {
                menuEntry.setNextFocusForwardId(progressBar.getId());
                progressBar.setNextFocusForwardId(focusDownId);
                if (rtl)
                {
                    menuEntry.setNextFocusRightId(menuEntry.getId());
                    menuEntry.setNextFocusLeftId(progressBar.getId());
                    progressBar.setNextFocusRightId(menuEntry.getId());
                    progressBar.setNextFocusLeftId(focusDownId);
                }
                else
                {
                    menuEntry.setNextFocusLeftId(menuEntry.getId());
                    menuEntry.setNextFocusRightId(progressBar.getId());
                    progressBar.setNextFocusLeftId(menuEntry.getId());
                    progressBar.setNextFocusRightId(focusDownId);
                }
                // Gives the list the ids that its own focus moves should return to.
                fragment.setFocusNeighbors(menuEntry.getId(), progressBar.getId());
            }
            else
            {
                // With nothing loaded, the progress bar is left out: forward and sideways moves
                // from the menu entry go straight to the list, and the progress bar has no forward
                // target.
                menuEntry.setNextFocusForwardId(focusDownId);
                progressBar.setNextFocusForwardId(View.NO_ID);
                if (rtl)
                {
                    menuEntry.setNextFocusRightId(menuEntry.getId());
                    menuEntry.setNextFocusLeftId(focusDownId);
                }
                else
                {
                    menuEntry.setNextFocusLeftId(menuEntry.getId());
                    menuEntry.setNextFocusRightId(focusDownId);
                }
                // Both list neighbours are the menu entry, since the progress bar isn't in the
                // chain.
                fragment.setFocusNeighbors(menuEntry.getId(), menuEntry.getId());
            }
        }
        else
        {
            // With no filled list, down links are left as they were, except the empty case below,
            // which points every move of the menu entry back at itself and clears forward.
            if (mediaId != null)
            {
                menuEntry.setNextFocusForwardId(progressBar.getId());
                progressBar.setNextFocusForwardId(View.NO_ID);
                if (rtl)
                {
                    menuEntry.setNextFocusRightId(menuEntry.getId());
                    menuEntry.setNextFocusLeftId(progressBar.getId());
                    progressBar.setNextFocusRightId(menuEntry.getId());
                    progressBar.setNextFocusLeftId(progressBar.getId());
                }
                else
                {
                    menuEntry.setNextFocusLeftId(menuEntry.getId());
                    menuEntry.setNextFocusRightId(progressBar.getId());
                    progressBar.setNextFocusLeftId(menuEntry.getId());
                    progressBar.setNextFocusRightId(progressBar.getId());
                }
            }
            else
            {
                menuEntry.setNextFocusDownId(menuEntry.getId());
                menuEntry.setNextFocusRightId(menuEntry.getId());
                menuEntry.setNextFocusLeftId(menuEntry.getId());
                menuEntry.setNextFocusForwardId(View.NO_ID);
            }
        }
    }

    @Override
    public void setNowPlayingVisible(final boolean isNowPlayingVisible)
    {
        updateFocusLinks();
        // Focus is moved only on supported setups, and only when neither header control nor the
        // player already holds it. A visible now-playing view with a list present restores the
        // list's focus; otherwise the menu entry gets it.
        boolean focus = menuEntry.isFocused() || progressBar.isFocused() || nowPlayingShown;
        if (isSupported() && !focus)
        {
            if (isNowPlayingVisible && getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getTopFragment().restoreFocus(true);
            }
            else
            {
                menuEntry.requestFocus();
            }
        }
    }

    @Override
    public void onModeChanged(final boolean isTouchModeEnabled)
    {
        ((ViewGroup) findViewById(R.id.contentContainer)).setDescendantFocusability(
                ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        if (isTouchModeEnabled)
        {
            // With the player up, only the player is reattached to the controller, and header
            // focus is left alone.
            if (nowPlayingShown)
            {
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
                if (fragment instanceof FullPlayerFragment)
                {
                    ((FullPlayerFragment) fragment).attachToController();
                }
            }
            else
            {
                if (popupMenu != null && popupMenu.getVisibility() == View.VISIBLE)
                {
                    popupMenu.focusSelectedItem();
                }
                else
                {
                    // Restores the saved target once, then clears it. A list with FILLED state
                    // gets its focus back, an EMPTY list sends focus to the menu entry, and any
                    // other state leaves focus alone.
                    switch (lastFocusTarget)
                    {
                        case MAIN_MENU_CONTAINER:
                            menuEntry.requestFocus();
                            break;
                        case HAPPY_PROGRESSBAR:
                            if (progressBar.getVisibility() == View.VISIBLE)
                            {
                                progressBar.requestFocus();
                            }
                            break;
                        default:
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            {
                                MySpinScrollableRecyclerView.StateListener.AdapterState state =
                                        getTopFragment().hasFocusToRestore();
                                switch (state)
                                {
                                    case FILLED:
                                        getTopFragment().restoreFocus(true);
                                        break;
                                    case EMPTY:
                                        menuEntry.requestFocus();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                    lastFocusTarget = FocusTarget.NONE;
                }
            }
        }
        else
        {
            // In the other mode the saved target is dropped, and the list restores focus with
            // false.
            lastFocusTarget = FocusTarget.NONE;
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getTopFragment().restoreFocus(false);
            }
        }
    }

    @Override
    public void requestModeChange(final boolean isTouchModeEnabled)
    {
        // Blocks descendants of the content container from taking focus. Only the true case
        // blocks, and onModeChanged lifts the block.
        if (isTouchModeEnabled)
        {
            ((ViewGroup) findViewById(R.id.contentContainer)).setDescendantFocusability(
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    protected boolean handleFocusKey(final int keyCode)
    {
        if (nowPlayingShown)
        {
            // While the player is shown, key code 1 or 1011 closes it, and only this path reports
            // the key as consumed.
            if (keyCode == 1 || keyCode == 1011)
            {
                onPreviousClicked();
                return true;
            }
        }
        else
        {
            boolean hasFocusOnMenu = menuEntry.isFocused() || progressBar.isFocused();

            // Key code 0 on a header control moves focus to the visible back button. The header
            // target is saved first, so it can be returned to. The button stays focusable only
            // while it holds focus.
            if (keyCode == 0 && hasFocusOnMenu && backButton.getVisibility() == View.VISIBLE)
            {
                saveFocusTarget();
                backButton.setFocusable(true);
                backButton.requestFocus();
            }
            else if (keyCode == 1 || keyCode == 1011)
            {
                // Coming from the back button, focus first returns to the saved header control.
                // Because a header control is then focused, the next check clicks the back button,
                // which runs popFragment.
                if (backButton.getVisibility() == View.VISIBLE && backButton.isFocused())
                {
                    switch (lastFocusTarget)
                    {
                        case MAIN_MENU_CONTAINER:
                            menuEntry.requestFocus();
                            break;
                        case HAPPY_PROGRESSBAR:
                            progressBar.requestFocus();
                            break;
                        default:
                            break;
                    }
                    // make the back button non-focusable again
                    backButton.setFocusable(false);
                }
                if (menuEntry.isFocused() || progressBar.isFocused())
                {
                    if (backButton.getVisibility() == View.VISIBLE)
                    {
                        backButton.callOnClick();
                    }
                    else
                    {
                        // nothing to go back to, return to the launcher home
                        startActivity(new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME"));
                    }
                }
                else
                {
                    // Focus is in the popup or list. An open popup is closed; otherwise the top
                    // list gets the key first and focus then moves to the menu entry.
                    if (popupMenu.getVisibility() == View.VISIBLE)
                    {
                        popupMenu.clearMenu();
                        menuEntry.requestFocus();
                    }
                    else
                    {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        {
                            getTopFragment().handleFocusDirection(keyCode, false);
                        }
                        menuEntry.requestFocus();
                    }
                }
            }
        }
        return false;
    }

    private void saveFocusTarget()
    {
        // Header controls are checked before the list. The list counts only when a top fragment
        // exists and has content.
        if ((menuEntry != null) && menuEntry.isFocused())
        {
            lastFocusTarget = FocusTarget.MAIN_MENU_CONTAINER;
        }
        else if (progressBar != null && progressBar.isFocused())
        {
            lastFocusTarget = FocusTarget.HAPPY_PROGRESSBAR;
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0 && getTopFragment().hasContent())
        {
            lastFocusTarget = FocusTarget.MUSIC_LIST;
        }
        else
        {
            lastFocusTarget = FocusTarget.NONE;
        }
    }

    /**
     * Static and weakly bound, so every callback first checks that the activity is still
     * reachable.
     */
    private static class ControllerCallback extends MediaControllerCompat.Callback
    {
        private WeakReference<MusicFourWheelerActivity> activityRef;

        private ControllerCallback(final MusicFourWheelerActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPlaybackStateChanged(final PlaybackStateCompat state)
        {
            super.onPlaybackStateChanged(state);
            if (activityRef.get() != null)
            {
                // A stopped state clears the popup's current item but keeps the mediaId field.
                // Only onMetadataChanged changes that field.
                if (state.getState() == PlaybackStateCompat.STATE_STOPPED)
                {
                    activityRef.get().popupMenu.setCurrentMediaId(null);
                }
                activityRef.get().progressBar.setPlaybackState(state);
            }
        }

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata)
        {
            super.onMetadataChanged(metadata);
            if (activityRef.get() != null)
            {
                // Null metadata gives a null mediaId, which turns off the progress bar click and
                // its focus links.
                String mediaId = null;
                if (metadata != null)
                {
                    mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                }

                MusicFourWheelerActivity activity = activityRef.get();
                // The field is written before updateFocusLinks, which reads it to decide whether
                // the progress bar joins the chain.
                activity.mediaId = mediaId;
                activity.updateFocusLinks();
                activity.popupMenu.setCurrentMediaId(activity.mediaId);
                for (ToggleListener listener : activity.listeners)
                {
                    // Each listener gets the new id, or null, with false as the toggle flag.
                    listener.onCustomToggle(mediaId, false);
                }
                activity.progressBar.setMetadata(metadata);
            }
        }

        @Override
        public void onSessionDestroyed()
        {
            // The callback unregisters itself from the activity's controller, then clears the
            // progress bar. The casts pick the overloads that take the metadata and state types.
            if (activityRef.get() != null && MediaControllerCompat.getMediaController(activityRef.get()) != null)
            {
                MediaControllerCompat.getMediaController(activityRef.get()).unregisterCallback(this);
            }
            if (activityRef.get() != null)
            {
                activityRef.get().progressBar.setMetadata((MediaMetadataCompat) null);
                activityRef.get().progressBar.setPlaybackState((PlaybackStateCompat) null);
            }
            super.onSessionDestroyed();
        }
    }
}
