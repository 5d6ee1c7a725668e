/*
 * Hosts a music browsing screen that connects to MusicService through a MediaBrowserCompat, lists
 * songs, artists, albums or playlists in one RecyclerView, and slides a NowPlayingFragment over
 * the content. Once the browser connects, a MediaControllerCompat is attached, and
 * ControllerCallback passes playback state and metadata to the progress bar, the category popup
 * and the current list adapter. Choices from the popup or the list go through openPage or
 * restorePage into showPage. showPage swaps the adapter and records each page, with its scroll
 * position, on navigationStack so the back button can return to earlier pages. The static
 * nowPlayingShown flag lets the now-playing view come back when the activity is recreated.
 */
package com.bosch.myspin.launcherapp.virtualapps.music.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.Toast;

import com.bosch.myspin.common.ui.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.common.ui.scroll.ScrollBar;
import com.bosch.myspin.launcherapp.virtualapps.music.datatypes.Album;
import com.bosch.myspin.launcherapp.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.launcherapp.virtualapps.music.datatypes.MediaItemConvertible;
import com.bosch.myspin.launcherapp.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.launcherapp.virtualapps.music.datatypes.Song;
import com.bosch.myspin.launcherapp.virtualapps.music.service.MusicService;
import com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews.HappyProgressBar;
import com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews.PopupMenu;
import com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews.SelectedMenuEntry;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

import unnamed.ActivityStateTracker;
import unnamed.AlbumListAdapter;
import unnamed.ArtistListAdapter;
import unnamed.ConnectionState;
import unnamed.MediaIdHelper;
import unnamed.MediaListAdapter;
import unnamed.MySpinException;
import unnamed.PlaylistListAdapter;
import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;
import unnamed.SharedCache;
import unnamed.SongListAdapter;
import unnamed.UiMetrics;

/**
 * A Music app {@link android.app.Activity}.
 */
public class MusicActivity extends FragmentActivity
        implements NowPlayingFragment.Listener, PopupMenu.ItemSelectedListener,
        MediaListAdapter.ScrollRequestListener, ConnectionState.Listener {

    private static final String LOG_TAG = "MS-MP:" + MusicActivity.class.getSimpleName();

    /**
     * Created in initMediaBrowser only when storage permission is granted; it stays null on the
     * permission layout, which is why onDestroy checks it.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Created with the activity and registered on the controller after connection; onDestroy
     * removes it again.
     */
    private ControllerCallback controllerCallback = new ControllerCallback(this);

    private MySpinScrollableRecyclerView recyclerView;
    private View nowPlayingView;
    private LinearLayoutManager layoutManager;
    private PopupMenu popupMenu;
    private ImageView backButton;
    private Space spacer;
    private MediaListAdapter adapter;
    /**
     * Media id of the item the controller currently reports, or null. It sets the popup category
     * and the adapter's current id, and it is the id from which artist, album and playlist clicks
     * resolve their parent ids.
     */
    private String currentMediaId;
    /**
     * Pages from the bottom (index 0, the root kept by trimNavigationStack) up to the visible page
     * on top; showPage saves the top page's scroll position before pushing a new one.
     */
    private Stack<Page> navigationStack = new Stack<>();
    private HappyProgressBar progressBar;

    /**
     * Static, so it outlives a single activity instance; syncMediaState and onResume read it to
     * bring the now-playing view back, and only showNowPlaying and syncMediaState write it.
     */
    private static boolean nowPlayingShown;

    /**
     * Holds the activity weakly, so the controller keeping this callback does not keep the
     * activity reachable; each method does nothing once the reference is cleared.
     */
    private static class ControllerCallback extends MediaControllerCompat.Callback {
        private WeakReference<MusicActivity> activityRef;

        private ControllerCallback(MusicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (activityRef.get() != null) {
                // A stopped state clears the popup's category before the progress bar receives the
                // state.
                if (state.a() == PlaybackStateCompat.STATE_STOPPED) {
                    activityRef.get().popupMenu.setCategory(null);
                }
                activityRef.get().progressBar.setPlaybackState(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (activityRef.get() != null) {
                MusicActivity activity = activityRef.get();
                // Null metadata clears currentMediaId, so the popup, the adapter and the progress
                // bar all receive null.
                if (metadata != null) {
                    activity.currentMediaId = metadata.c(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                } else {
                    activity.currentMediaId = null;
                }
                activity.popupMenu.setCategory(activity.currentMediaId);
                // adapter stays null until the first page is shown, so the update is skipped
                // before then.
                if (activity.adapter != null) {
                    activity.adapter.setCurrentMediaId(activity.currentMediaId);
                }
                activity.progressBar.setMetadata(metadata);
            }
        }

        @Override
        public void a() {
            if (activityRef.get() != null) {
                if (activityRef.get().getSupportMediaController() != null) {
                    activityRef.get().getSupportMediaController().b(this);
                }
                activityRef.get().progressBar.setMetadata((MediaMetadataCompat)null);
                activityRef.get().progressBar.setPlaybackState((PlaybackStateCompat) null);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A registration failure calls finish(), but onCreate keeps running past it, so the
            // layout setup below still happens.
            com.bosch.myspin.common.MySpinClient.getInstance().register(this);
        } catch (MySpinException exception) {
            Log.e(LOG_TAG, "Could not register Application to MySpinSdk!", exception);
            finish();
        }

        com.bosch.myspin.common.ui.FontHelper.applyFont(this, com.bosch.myspin.common.ui.FontHelper.FontType.TYPEFACE_DEFAULT);

        // Without read access to external storage, only the permission layout is shown and no
        // views, adapter or media browser are set up, so later lifecycle methods must tolerate
        // those fields being null.
        if (hasStoragePermission()) {
            setContentView(R.layout.activity_music);
            initViews();

            recyclerView = (MySpinScrollableRecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            nowPlayingView = findViewById(R.id.now_playing_placeholder);

            ScrollBar scrollBar = (ScrollBar) findViewById(R.id.scroll_bar);
            scrollBar.setScrollable(recyclerView);

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Runs last because it uses nowPlayingView right away, and its connection callback
            // needs popupMenu and progressBar, all of which are found above.
            initMediaBrowser();
        } else {
            setContentView(R.layout.activity_music_permission);
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as missing permission.
     */
    private boolean hasStoragePermission() {
        return ResourceUtils.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void initViews() {
        // One size from UiMetrics is applied to the header bar height and to the back button and
        // spacer, so they line up.
        final int headerItemSize = (int) UiMetrics.getHeaderItemSize();

        View headerBar = findViewById(R.id.header_bar);
        ViewGroup.LayoutParams params = headerBar.getLayoutParams();
        params.height = headerItemSize;

        SelectedMenuEntry categoryView = (SelectedMenuEntry) findViewById(R.id.selected_menu_entry);
        categoryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected category asks the popup to load its entries.
                popupMenu.loadItems();
            }
        });
        ImageView icon = (ImageView) findViewById(R.id.category_icon);
        icon.setBackgroundResource(R.drawable.category_icon_background);

        popupMenu = (PopupMenu) findViewById(R.id.popup_menu);
        // The popup reports choices through onItemSelected because this activity is passed to it
        // as the listener.
        popupMenu.attach(categoryView, icon, this);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when a page lies below the current one; for the stack [root, list,
                // songs], a tap pops songs and shows list at its saved scroll position.
                if (navigationStack.size() > 1) {
                    navigationStack.pop();
                    restorePage(navigationStack.peek());
                }
            }
        });
        backButton.getLayoutParams().height = headerItemSize;
        backButton.getLayoutParams().width = headerItemSize;

        // The spacer takes the back button's place when the button is hidden; showPage toggles the
        // two together.
        spacer = (Space) findViewById(R.id.header_spacer);
        spacer.getLayoutParams().height = headerItemSize;

        progressBar = (HappyProgressBar) findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Now playing opens only when some media is current.
                if (currentMediaId != null) {
                    showNowPlaying(true, true);
                }
            }
        });
    }

    private void initMediaBrowser() {
        startService(new Intent(this, MusicService.class));
        // With the show-now-playing extra, the placeholder is made visible at once, before the
        // connection finishes.
        if (getIntent().hasExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING")) {
            nowPlayingView.setVisibility(View.VISIBLE);
        }
        mediaBrowser = new MediaBrowserCompat(
                this,
                new ComponentName(this, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void a() {
                        // Builds a controller from the browser's session token, makes it the
                        // activity's support controller, registers controllerCallback and then
                        // syncs the UI with it.
                        try {
                            MediaSessionCompat.Token token = mediaBrowser.d();
                            MediaControllerCompat mediaController = new MediaControllerCompat(MusicActivity.this, token);
                            setSupportMediaController(mediaController);
                            mediaController.a(controllerCallback);

                            syncMediaState();
                            // The extra is removed after first use, so it is acted on only once;
                            // the fragment opens only if the controller already reports metadata.
                            if (getIntent().hasExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING")) {
                                getIntent().removeExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING");
                                if (getSupportMediaController().c() != null) {
                                    showNowPlaying(true, false);
                                }
                            }
                        } catch (RemoteException e) {
                            // Failing to build the controller ends the activity.
                            Log.e(LOG_TAG, "Error creating controller.", e);
                            finish();
                        }
                    }

                    @Override
                    public void b() {
                        Log.e(LOG_TAG, "MediaBrowserCompat - onConnectionSuspended()");
                    }

                    @Override
                    public void c() {
                        Log.e(LOG_TAG, "Error creating the media browser: onConnectionFailed()");
                    }
                },
                null);
        mediaBrowser.a();
    }

    /**
     * Pages are left only through the header back button.
     */
    @Override
    public void onBackPressed() {
        // back presses are ignored
    }

    /**
     * Runs after each connection: it reconciles the now-playing view with the controller,
     * refreshes any NowPlayingFragment, feeds the progress bar and hands the browser to the popup.
     */
    private void syncMediaState() {
        // show fragment if is was shown before
        if (getSupportMediaController().c() == null) {
            // Without metadata, the static flag is reset and the placeholder hidden, so the
            // showNowPlaying call below removes a leftover fragment instead of showing one.
            nowPlayingShown = false;
            nowPlayingView.setVisibility(View.GONE);
        }
        showNowPlaying(nowPlayingShown, false);

        // If the content container holds a NowPlayingFragment, it is refreshed so it shows the
        // controller's current data.
        Fragment fragment = getSupportFragmentManager().a(android.R.id.content);
        if (fragment != null && fragment instanceof NowPlayingFragment) {
            ((NowPlayingFragment) fragment).refresh();
        }

        progressBar.setMetadata(getSupportMediaController().c());
        progressBar.setPlaybackState(getSupportMediaController().b());

        // currentMediaId is overwritten only when metadata exists; otherwise the earlier value
        // stays and is what the popup receives along with the browser.
        if (getSupportMediaController().c() != null) {
            currentMediaId = getSupportMediaController().c()
                    .c(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        }
        popupMenu.setSource(mediaBrowser, currentMediaId);
    }

    @Override
    protected void onResume() {
        ActivityStateTracker.getInstance().onActivityResumed();
        super.onResume();
        // The controller is null until the browser connects, so this refresh is skipped on the
        // first resume after creation.
        if (getSupportMediaController() != null) {
            progressBar.setPlaybackState(getSupportMediaController().b());
            progressBar.setMetadata(getSupportMediaController().c());
        }

        // The placeholder reappears whenever the flag is set; onNowPlayingVisible hides it once
        // the fragment reports itself visible.
        if (nowPlayingShown) {
            nowPlayingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Each release step is guarded because, on the permission layout or before connection, the
        // controller, browser and progress bar may be missing; the shared cache and the client
        // registration are released in every case.
        super.onDestroy();
        if (getSupportMediaController() != null) {
            getSupportMediaController().b(controllerCallback);
        }
        if (mediaBrowser != null) {
            mediaBrowser.b();
        }
        if (progressBar != null) {
            progressBar.stopProgressUpdates();
        }
        SharedCache.getInstance().release();
        try {
            com.bosch.myspin.common.MySpinClient.getInstance().unregister(this);
        } catch (MySpinException exception) {
            Log.e(LOG_TAG, "Could not unregister ConnectionStateListener to MySpinSdk!", exception);
        }
    }

    /**
     * Routes a popup choice by its media id prefix. For artists, albums and playlists, when
     * currentMediaId already belongs to that category, the list jumps to the context of the
     * current item; otherwise the category's root list opens without a back button, which cuts the
     * stack to its root before pushing.
     */
    @Override
    public void onItemSelected(MediaBrowserCompat.MediaItem item) {
        String id = item.b();
        if (id.startsWith("__songs__")) {
            openPage(item.b(), Page.ScrollListener.SONG, false, null);
        } else if (id.startsWith("__artists__")) {
            if (MediaIdHelper.isInCategory(currentMediaId, "__artists__")) {
                // On API 24 (N) and above, the artist context is loaded by subscription; below
                // that, by a single item request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    onArtistItemClickApi24(item);
                } else {
                    onArtistItemClick(item);
                }
            } else {
                openPage(item.b(), Page.ScrollListener.ARTIST, false, null);
            }
        } else if (id.startsWith("__albums__")) {
            if (MediaIdHelper.isInCategory(currentMediaId, "__albums__")) {
                onAlbumItemClick(item);
            } else {
                openPage(item.b(), Page.ScrollListener.ALBUM, false, null);
            }
        } else if (id.startsWith("__playlists__")) {
            if (MediaIdHelper.isInCategory(currentMediaId, "__playlists__")) {
                onPlaylistItemClick(item);
            } else {
                openPage(item.b(), Page.ScrollListener.PLAYLIST, false, null);
            }
        } else if (id.startsWith("__folder__")) {
            // TODO implement
            Toast.makeText(this, "Not yet implemented!", Toast.LENGTH_SHORT).show();
        }
        // Runs after any page opened directly above, so a popup choice ends with the spacer
        // showing; pages loaded later by callbacks set the back button themselves when they open.
        backButton.setVisibility(View.GONE);
        spacer.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the id to fetch from currentMediaId: the grandparent for artists, the parent
     * otherwise, and does nothing if that is null. Otherwise it cuts the stack to its root, pushes
     * a page for the chosen item without a back button, and fetches the id; the default callback
     * opens a song page on success. Trace: [root, songs] becomes [root, item page] and, once
     * loaded, [root, item page, song page].
     */
    private void loadWithCallback(MediaBrowserCompat.MediaItem item, Page.ScrollListener scrollListener, final MediaItemConvertible item2, MediaBrowserCompat.ItemCallback callback) {
        final String mediaId;
        if (scrollListener == Page.ScrollListener.ARTIST) {
            mediaId = MediaIdHelper.getGrandparentId(currentMediaId);
        } else {
            mediaId = MediaIdHelper.getParentId(currentMediaId);
        }
        if (mediaId != null) {
            if (callback == null) {
                callback = createSongCallback(item2, mediaId);
            }

            trimNavigationStack();
            Page page = new Page(false, item.b(), scrollListener);
            navigationStack.push(page);

            mediaBrowser.getItem(mediaId, callback);
        }
    }

    /**
     * Same id choice and stack handling as loadWithCallback, but the data comes from a
     * subscription whose options carry the API 24 flag, and the default handler is
     * createChildrenSubscriber.
     */
    private void loadWithSubscription(MediaBrowserCompat.MediaItem item, Page.ScrollListener scrollListener, final MediaItemConvertible item2, MediaBrowserCompat.SubscriptionCallback callback) {
        final String mediaId;
        if (scrollListener == Page.ScrollListener.ARTIST) {
            mediaId = MediaIdHelper.getGrandparentId(currentMediaId);
        } else {
            mediaId = MediaIdHelper.getParentId(currentMediaId);
        }
        if (mediaId != null) {
            if (callback == null) {
                callback = createChildrenSubscriber(item2, mediaId);
            }

            trimNavigationStack();
            Page page = new Page(false, item.b(), scrollListener);
            navigationStack.push(page);

            Bundle options = new Bundle();
            options.putBoolean("com.bosch.myspin.music.OPTION_API24_WORKAROUND", true);
            mediaBrowser.subscribe(mediaId, options, callback);
        }
    }

    /**
     * On success, the loaded item fills the given convertible and a song page with a back button
     * opens for mediaId; a null item does nothing. On error, the stack is cut to its root and that
     * root page is restored.
     */
    private MediaBrowserCompat.ItemCallback createSongCallback(final MediaItemConvertible item, final String mediaId) {
        return new MediaBrowserCompat.ItemCallback() {
            @Override
            public void onItemLoaded(MediaBrowserCompat.MediaItem mediaItem) {
                if (mediaItem != null) {
                    item.setMediaItem(mediaItem);
                    openPage(mediaId, Page.ScrollListener.SONG, true, item);
                }
            }
            @Override
            public void onError(String parentId) {
                trimNavigationStack();
                restorePage(navigationStack.peek());
            }
        };
    }

    /**
     * Only the first child fills the convertible before its song page opens; an empty list leaves
     * the current page on screen. Both overloads of each callback share one handler, so behaviour
     * is the same whichever one the browser calls.
     */
    private MediaBrowserCompat.SubscriptionCallback createChildrenSubscriber(final MediaItemConvertible item, final String mediaId) {
        return new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                handleChildren(parentId, children);
            }

            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children, Bundle options) {
                handleChildren(parentId, children);
            }

            private void handleChildren(final String parentId, List<MediaBrowserCompat.MediaItem> children) {
                if (!children.isEmpty()) {
                    MediaBrowserCompat.MediaItem mediaItem = children.get(0);
                    item.setMediaItem(mediaItem);
                    openPage(mediaId, Page.ScrollListener.SONG, true, item);
                }

                // Unsubscribe because we only need the children list once
                mediaBrowser.b(parentId, this);
            }

            @Override
            public void onError(String parentId) {
                onLoadError();
            }

            @Override
            public void onError(String parentId, Bundle options) {
                onLoadError();
            }

            private void onLoadError() {
                trimNavigationStack();
                restorePage(navigationStack.peek());
            }
        };
    }

    /**
     * Below API 24, first fetches the grandparent of currentMediaId through loadWithCallback,
     * reads it as an Artist and pushes an album page with a back button for it, then fetches the
     * parent id and opens its songs. The stack ends as [root, clicked item, artist albums, songs],
     * so back steps through the artist's albums.
     */
    private void onArtistItemClick(MediaBrowserCompat.MediaItem item) {
        final String mediaId = MediaIdHelper.getParentId(currentMediaId);
        if (mediaId != null){
            loadWithCallback(item, Page.ScrollListener.ARTIST, new Artist(), new MediaBrowserCompat.ItemCallback() {
                @Override
                public void onItemLoaded(MediaBrowserCompat.MediaItem item) {
                    Artist album = new Artist();
                    album.readFrom(item);
                    Page page = new Page(true, album.getMediaId(), Page.ScrollListener.ALBUM);
                    page.setItem(album);
                    navigationStack.push(page);

                    // The new Album is filled by createSongCallback from the parent id before the
                    // song page opens.
                    mediaBrowser.getItem(mediaId, createSongCallback(new Album(), mediaId));
                }

                @Override
                public void onError(String parentId) {
                    trimNavigationStack();
                    restorePage(navigationStack.peek());
                }
            });
        }

    }

    /**
     * The API 24 and above form of onArtistItemClick: the same two steps, each through a
     * subscription with the API 24 flag, each using the first child of its result.
     */
    private void onArtistItemClickApi24(MediaBrowserCompat.MediaItem item) {
        final String mediaId = MediaIdHelper.getParentId(currentMediaId);
        if (mediaId != null) {
            loadWithSubscription(item, Page.ScrollListener.ARTIST, new Artist(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    handleChildren(parentId, children);
                }

                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children, Bundle options) {
                    handleChildren(parentId, children);
                }

                private void handleChildren(final String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    if (!children.isEmpty()) {
                        MediaBrowserCompat.MediaItem mediaItem = children.get(0);

                        Artist album = new Artist();
                        album.readFrom(mediaItem);
                        Page page = new Page(true, album.getMediaId(), Page.ScrollListener.ALBUM);
                        page.setItem(album);
                        navigationStack.push(page);

                        Bundle options = new Bundle();
                        options.putBoolean("com.bosch.myspin.music.OPTION_API24_WORKAROUND", true);
                        mediaBrowser.subscribe(mediaId, options, createChildrenSubscriber(new Album(), mediaId));
                    }

                    // Unsubscribe because we only need the children list once
                    mediaBrowser.b(parentId, this);
                }

                @Override
                public void onError(String parentId) {
                    onLoadError();
                }

                @Override
                public void onError(String parentId, Bundle options) {
                    onLoadError();
                }

                private void onLoadError() {
                    trimNavigationStack();
                    restorePage(navigationStack.peek());
                }
            });
        }
    }

    /**
     * Albums and playlists use the generic loaders with no custom callback, so the default
     * song-opening handlers apply to the parent of currentMediaId.
     */
    private void onAlbumItemClick(MediaBrowserCompat.MediaItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and above load via subscription with the workaround option
            loadWithSubscription(item, Page.ScrollListener.ALBUM, new Album(), null);
        } else {
            loadWithCallback(item, Page.ScrollListener.ALBUM, new Album(), null);
        }
    }

    private void onPlaylistItemClick(MediaBrowserCompat.MediaItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loadWithSubscription(item, Page.ScrollListener.PLAYLIST, new Playlist(), null);
        } else {
            loadWithCallback(item, Page.ScrollListener.PLAYLIST, new Playlist(), null);
        }
    }

    /**
     * Keeps only the bottom page: [root, A, B] becomes [root], and an empty stack stays empty.
     */
    private void trimNavigationStack() {
        if (navigationStack.size() > 0) {
            Page rootPage = navigationStack.get(0);
            navigationStack.clear();
            navigationStack.add(rootPage);
        }
    }

    @Override
    public void onCloseNowPlaying() {
        // Closing from the fragment hides it with animation and clears the static flag.
        showNowPlaying(false, true);
    }

    @Override
    public void onNowPlayingVisible() {
        // Called once the fragment is visible, so the placeholder is no longer needed.
        nowPlayingView.setVisibility(View.GONE);
    }

    /**
     * Builds one transaction, with custom slide animations only when asked and on API 23 (M) or
     * later, choosing the RTL or LTR set from the layout direction. The show path hands a new
     * NowPlayingFragment for android.R.id.content to the transaction and sets the flag. The hide
     * path acts, and clears the flag, only if that container holds a fragment.
     */
    private void showNowPlaying(boolean show, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().a();
        boolean rtl = getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
        if (animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (rtl) {
                transaction.setCustomAnimations(R.anim.rtl_enter, R.anim.rtl_exit, R.anim.rtl_enter, R.anim.rtl_exit);
            } else {
                transaction.setCustomAnimations(R.anim.ltr_enter, R.anim.ltr_exit, R.anim.ltr_enter, R.anim.ltr_exit);
            }
        }

        if (show) {
            transaction
                    .b(android.R.id.content, new NowPlayingFragment())
                    .b();
            nowPlayingShown = true;
        } else if (getSupportFragmentManager().a(android.R.id.content) != null) {
            transaction
                    .a(getSupportFragmentManager().a(android.R.id.content))
                    .b();
            nowPlayingShown = false;
        }
    }

    /**
     * Sends the tapped song's media id through the controller, then slides now playing in; it
     * holds the activity weakly, like ControllerCallback.
     */
    private static class PlaySongListener implements MediaListAdapter.ItemClickListener<Song> {
        private WeakReference<MusicActivity> activityRef;

        private PlaySongListener(MusicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(Song item) {
            activityRef.get().getSupportMediaController().a()
                    .a(item.getMediaId(), null);
            activityRef.get().showNowPlaying(true, true);
        }
    }

    /**
     * Receives an Artist and opens an album page with a back button for its media id, passing the
     * artist on as the page item.
     */
    private static class AlbumClickListener implements MediaListAdapter.ItemClickListener<Artist> {
        private WeakReference<MusicActivity> activityRef;

        private AlbumClickListener(MusicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(Artist item) {
            activityRef.get().openPage(item.getMediaItem().b(), Page.ScrollListener.ALBUM, true, item);
        }
    }

    /**
     * Receives an Album and opens its song list with a back button.
     */
    private static class SongClickListener implements MediaListAdapter.ItemClickListener<Album> {
        private WeakReference<MusicActivity> activityRef;

        private SongClickListener(MusicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(Album item) {
            activityRef.get().openPage(item.getMediaItem().b(), Page.ScrollListener.SONG, true, item);
        }
    }

    /**
     * Receives a Playlist and opens its song list with a back button.
     */
    private static class PlaylistClickListener implements MediaListAdapter.ItemClickListener<Playlist> {
        private WeakReference<MusicActivity> activityRef;

        private PlaylistClickListener(MusicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(Playlist item) {
            activityRef.get().openPage(item.getMediaItem().b(), Page.ScrollListener.SONG, true, item);
        }
    }

    @Override
    public void onScrollRequested(int position, final int offsetDp) {
        final int p = position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPositionWithOffset(p, (int) (recyclerView.getHeight() / 2 - getResources().getDimension(R.dimen.list_item_height) / 2.0f));
            }
        });
    }

    /**
     * Shows a saved page without pushing it, then scrolls to its saved position.
     */
    private void restorePage(Page page) {
        showPage(page.getMediaId(), page.getType(), page.hasBackButton(), page.getItem(), false, page.getScrollPosition());
    }

    /**
     * Shows a new page, pushes it and leaves the scroll at the start.
     */
    private void openPage(String mediaId, Page.ScrollListener scrollListener, boolean showBackButton, MediaItemConvertible item) {
        showPage(mediaId, scrollListener, showBackButton, item, true, null);
    }

    private void showPage(String mediaId, Page.ScrollListener scrollListener, boolean showBackButton, MediaItemConvertible item, boolean pushOnStack, final Page.ScrollPosition scroll) {
        // Before a push, the current top page stores its first visible row and that row's offset
        // from the padding: a first child at top 40 with padding 16 saves offset 24, and a missing
        // child saves 0.
        if (!navigationStack.isEmpty() && pushOnStack) {
            View view = layoutManager.getChildAt(0);
            int top = view == null ? 0 : (view.getTop() - layoutManager.getPaddingTop());
            navigationStack.peek().setScrollPosition(new Page.ScrollPosition(layoutManager.findFirstVisibleItemPosition(), top));
        }
        Page openPage = new Page(showBackButton, mediaId, scrollListener);
        MediaListAdapter newAdapter = null;
        // The adapter follows the page type: an Album or Playlist item gives a song list scoped to
        // it, and an Artist item gives an album list scoped to that artist. Only pages built from
        // such an item keep it for a later restore.
        switch (scrollListener) {
            case SONG:
                if (item instanceof Playlist) {
                    newAdapter = new SongListAdapter(this, mediaBrowser, mediaId, new PlaySongListener(this),
                            (Playlist) item, this);
                    openPage.setItem(item);
                } else if (item instanceof Album) {
                    newAdapter = new SongListAdapter(this, mediaBrowser, mediaId, new PlaySongListener(this),
                            (Album) item, this);
                    openPage.setItem(item);
                } else {
                    newAdapter = new SongListAdapter(this, mediaBrowser, mediaId, new PlaySongListener(this), this);
                }
                break;
            case ARTIST:
                newAdapter = new ArtistListAdapter(this, mediaBrowser, mediaId, new AlbumClickListener(this), this);
                break;
            case ALBUM:
                if (item == null) {
                    newAdapter = new AlbumListAdapter(this, mediaBrowser, mediaId, new SongClickListener(this), this);
                } else {
                    newAdapter = new AlbumListAdapter(this, mediaBrowser, mediaId, new SongClickListener(this),
                            (Artist) item, this);
                    openPage.setItem(item);
                }
                break;
            case PLAYLIST:
                newAdapter = new PlaylistListAdapter(this, mediaBrowser, mediaId, new PlaylistClickListener(this), this);
                break;
        }

        // The old adapter is released before it is replaced, and the new one receives the current
        // media id.
        if (adapter != null) {
            adapter.release();
        }
        adapter = newAdapter;
        adapter.setCurrentMediaId(currentMediaId);
        recyclerView.setAdapter(newAdapter);

        // Posted so the scroll runs after the new adapter is attached.
        if (scroll != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(scroll.getPosition(), scroll.getOffset());
                }
            });
        }

        if (pushOnStack) {
            // if we start a new stack, clean old navigationStack
            if (!showBackButton) {
                trimNavigationStack();
            }
            // With no back button, the stack was cut to its root just above, so [root, A, B]
            // becomes [root, new].
            navigationStack.push(openPage);
        }

        // The back button and the spacer always take opposite visibility.
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        spacer.setVisibility(!showBackButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConnectionStateChanged(boolean isNewCategory) {
        // A false flag ends the activity; a true one keeps it running.
        if (!isNewCategory) {
            finish();
        }
    }
}
