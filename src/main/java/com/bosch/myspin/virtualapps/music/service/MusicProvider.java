/*
 * Keeps an in-memory catalogue of albums, artists, songs and playlists read from the device's
 * MediaStore, and serves it to a media browser service as MediaItem lists keyed by string media
 * ids. The constructor starts a background HandlerThread, registers content observers on the audio
 * and playlist tables, and triggers a refresh. A refresh clears the four lists and starts
 * asynchronous queries through an AsyncQueryHandler, whose results are reposted to the update
 * thread and dispatched by token. A finished album load starts the playlist query, which then
 * starts one member query per playlist and counts them until all have reported. Browse calls read
 * the cached lists under per-list locks, or run synchronous queries for album and artist
 * drill-downs.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.MediaPaths;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.datatypes.Song;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers must call release() when done, to stop the update thread and unregister both observers
 * registered by the constructor.
 */
final class MusicProvider {

    private static final String TAG = "MS-MP:MusicProvider";

    /**
     * Used both for registering the observers and for the synchronous drill-down queries, which
     * run on the caller's thread.
     */
    private ContentResolver contentResolver;
    /**
     * Issues the asynchronous library queries; their results come back through
     * QueryHandler.onQueryComplete.
     */
    private QueryHandler queryHandler;

    /**
     * The locks are static, so they are shared by every MusicProvider instance even though the
     * lists they guard belong to each instance.
     */
    private final static Object artistsLock = new Object();
    private final static Object albumsLock = new Object();
    private final static Object songsLock = new Object();
    private final static Object playlistsLock = new Object();

    private ContentObserver audioObserver;
    /**
     * The single background thread that runs refreshes, observer callbacks and query-result
     * processing, so these steps never overlap each other.
     */
    private MediaUpdateThread updateThread;
    /**
     * Time of the last accepted refresh; it starts at 0, so the first refreshLibrary call always
     * passes the one-minute throttle.
     */
    private volatile long lastUpdateTime;

    private final List<Album> albums = new ArrayList<>();
    private final List<Artist> artists = new ArrayList<>();
    private final List<Song> songs = new ArrayList<>();
    private final List<Playlist> playlists = new ArrayList<>();

    /**
     * Number of playlist member queries still outstanding; reset in queryPlaylistMembers,
     * decremented per result, and checked for zero in checkPlaylistsDone.
     */
    private volatile int pendingPlaylistQueries;
    /**
     * Set when the playlist observer fires and cleared when albums finish loading; while it is
     * set, member loads and checkPlaylistsDone notify the listener.
     */
    private volatile boolean playlistsDirty;
    /**
     * True from the start of a playlist query until all its member queries finish or the playlist
     * query fails, so a second request in that window is deferred.
     */
    private volatile boolean playlistQueryRunning;
    /**
     * Records that a playlist refresh was requested while one was running; checkPlaylistsDone
     * replays it once.
     */
    private volatile boolean playlistRefreshPending;
    /**
     * Set by whichever of the album or song loads finishes first, so the other one knows both
     * lists exist and can apply album art.
     */
    private volatile boolean initialLoadDone;
    private ContentObserver playlistObserver;
    private final MusicProviderListener listener;

    /**
     * Callbacks supplied by the owner; getContext is needed for string resources and for the
     * favorites playlist name.
     */
    interface MusicProviderListener {
        void onError(String message, MusicProviderException e);

        void onChildrenChanged(String mediaId);

        Context getContext();
    }

    /**
     * Order matters here: registerAudioObserver starts the update thread, and only after that can
     * registerPlaylistObserver and refreshLibrary obtain its handler.
     */
    MusicProvider(ContentResolver contentResolver, MusicProviderListener listener) {
        this.contentResolver = contentResolver;
        this.queryHandler = new QueryHandler(this, contentResolver);
        this.listener = listener;
        updateThread = new MediaUpdateThread();
        registerAudioObserver();
        registerPlaylistObserver();
        refreshLibrary();
    }

    /**
     * quitSafely lets messages already queued on the update thread run before the thread stops;
     * unregistering both observers stops new refresh triggers.
     */
    void release() {
        updateThread.quitSafely();
        contentResolver.unregisterContentObserver(audioObserver);
        contentResolver.unregisterContentObserver(playlistObserver);
    }

    private void registerAudioObserver() {
        // The thread is started here because getHandler builds its Handler from the thread's
        // looper, which exists only once the thread runs.
        updateThread.start();
        // Passing the update thread's handler makes the observer's onChange run on that thread.
        audioObserver = new ContentObserver(updateThread.getHandler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Only a notification for the audio table URI itself triggers a refresh; a
                // notification for a child URI such as one item's URI does not equal it and is
                // ignored.
                if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                    refreshLibrary();
                }
            }
        };

        contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);
    }

    private void registerPlaylistObserver() {
        // Unregisters any earlier observer first, so at most one playlist observer stays
        // registered.
        if (playlistObserver != null) {
            contentResolver.unregisterContentObserver(playlistObserver);
            playlistObserver = null;
        }
        playlistObserver = new ContentObserver(updateThread.getHandler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Any change under the playlist URI, member changes included, reloads every
                // playlist.
                onPlaylistsChanged();
            }
        };
        contentResolver.registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, playlistObserver);
    }

    /**
     * Throttled to one accepted refresh per minute: if the last one was at t=0, a call at 30 s is
     * only logged and a call at 61 s runs; exactly 60000 ms is still ignored because the test is
     * strictly greater.
     */
    void refreshLibrary() {
        final long ONE_MINUTE = 1000L * 60L;
        if (System.currentTimeMillis() - lastUpdateTime > ONE_MINUTE) {
            lastUpdateTime = System.currentTimeMillis();
            // The clearing and re-querying run on the update thread; browse calls arriving between
            // the clear and the query results see empty lists.
            updateThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (playlistsLock) {
                        playlists.clear();
                    }
                    synchronized (albumsLock) {
                        albums.clear();
                        // The album art URI cache is cleared together with the albums under
                        // albumsLock, so the cache matches the album list that is being rebuilt.
                        Album.clearAlbumArtUris();
                    }
                    synchronized (artistsLock) {
                        artists.clear();
                    }
                    synchronized (songsLock) {
                        songs.clear();
                    }

                    // The three queries complete asynchronously in no fixed order; initialLoadDone
                    // handles that order, and playlists are queried only once albums have
                    // completed.
                    queryAlbums();
                    queryArtists();
                    querySongs();

                }
            });
        } else {
            Log.d(TAG, "update: ignored, due to too often!");
        }
    }

    /**
     * Exact category ids return the whole cached list; longer ids are split on their prefix and
     * either run a fresh query or look in a cached playlist.
     */
    void loadChildren(Context context, String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) throws MusicProviderException {
        switch (parentId) {
            // The root id returns the four browsable category entries built by buildRootItems.
            case "__root__":
                result.sendResult(buildRootItems(context));
                break;
            case "__albums__":
            case "__artists__":
            case "__songs__":
            case "__playlists__":
                result.sendResult(getChildrenOf(parentId));
                break;
            case "__folder__":
                throw new RuntimeException("Not yet implemented!");
            default:
                // Strips the album prefix and any "@__artists__..." suffix:
                // "__albums__ALL_SONGS_OF_ARTIST@__artists__AKEY" becomes "ALL_SONGS_OF_ARTIST".
                // String.replace removes every occurrence of the prefix, not only the leading one.
                if (parentId.startsWith("__albums__")) {
                    String albumTitle = parentId.replace("__albums__", "");
                    if (albumTitle.contains("@__artists__"))
                        albumTitle = albumTitle.substring(0, albumTitle.indexOf("@__artists__"));

                    // This value is the synthetic first entry that loadArtistSongs builds when it
                    // lists an artist's albums; opening it lists all the artist's songs.
                    if ("ALL_SONGS_OF_ARTIST".equals(albumTitle)) {
                        result.sendResult(loadArtistSongs(parentId));
                    } else {
                        // The remaining text is an album key compared with the ALBUM_KEY column;
                        // the full parentId becomes the suffix of each returned song's media id.
                        result.sendResult(loadAlbumSongs(albumTitle, parentId));
                    }
                } else if (parentId.startsWith("__artists__")) {
                    // The text after the prefix is passed to loadArtistAlbums, which compares it
                    // with each cached artist's getTitle().
                    result.sendResult(loadArtistAlbums(parentId.replace("__artists__", ""), parentId));
                } else if (parentId.startsWith("__playlists__")) {
                    // Playlist members come from the songs cached on the matching Playlist, found
                    // by exact path under its lock, not from a new query.
                    synchronized (playlistsLock) {
                        for (Playlist playlist : playlists) {
                            if (parentId.equals(playlist.getPath())) {
                                result.sendResult(toMediaItems(playlist.getSongs(), playlistsLock));
                                return;
                            }
                        }
                    }
                    // An unknown playlist id yields a null result.
                    result.sendResult(null);
                } else if (parentId.startsWith("__songs__")) {
                    Log.e(TAG, "onLoadChildren: parentId.startsWith(SONGS_KEY)");
                } else {
                    // Any id with an unrecognised prefix yields a null result.
                    result.sendResult(null);
                }
        }
    }

    /**
     * Sends whatever findItem returns, including null when nothing matches.
     */
    void loadItem(String itemId, MediaBrowserServiceCompat.Result<MediaBrowserCompat.MediaItem> result) throws MusicProviderException {
        result.sendResult(findItem(itemId));
    }

    /**
     * When nothing matches, the list holds a single null element rather than being empty.
     */
    void loadItemAsList(String itemId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) throws MusicProviderException {
        List<MediaBrowserCompat.MediaItem> list = new ArrayList<>();
        list.add(findItem(itemId));
        result.sendResult(list);
    }

    /**
     * Searches only the cached lists chosen by the id's prefix and returns null when the prefix is
     * unknown or no entry matches.
     */
    private MediaBrowserCompat.MediaItem findItem(String itemId) throws MusicProviderException {
        if (itemId.startsWith("__albums__")) {
            synchronized (albumsLock) {
                String mediaId = itemId;
                // The artist suffix is removed before the album comparison, so an album opened
                // from an artist still matches its plain entry.
                if (mediaId.contains("@__artists__")) {
                    mediaId = mediaId.substring(0, mediaId.indexOf("@__artists__"));
                }
                // For the synthetic all-songs entry, the artist's album list is rebuilt and its
                // first element returned; loadArtistAlbums always puts the synthetic entry at
                // index 0.
                if (mediaId.contains("ALL_SONGS_OF_ARTIST")) {
                    String albumAllSongsPopUpArtist = MediaPaths.extractArtistPath(itemId);
                    if (albumAllSongsPopUpArtist != null) {
                        List<MediaBrowserCompat.MediaItem> mediaItems = loadArtistAlbums(albumAllSongsPopUpArtist.replace(
                                "__artists__", ""), albumAllSongsPopUpArtist
                        );
                        if (!mediaItems.isEmpty()) return mediaItems.get(0);
                    }

                }
                // Albums match when the stripped id equals getTitle(); the first match is
                // returned.
                for (Album album : albums) {
                    if (mediaId.equals(album.getTitle())) {
                        return album.toMediaItem();
                    }
                }
            }
        } else if (itemId.startsWith("__artists__")) {
            synchronized (artistsLock) {
                for (Artist artist : artists) {
                    if (itemId.equals(artist.getTitle())) {
                        return artist.toMediaItem();
                    }
                }
            }
        } else if (itemId.startsWith("__playlists__")) {
            synchronized (playlistsLock) {
                for (Playlist playlist : playlists) {
                    if (itemId.equals(playlist.getPath())) {
                        return playlist.toMediaItem();
                    }
                }
            }
        }
        // Reached for an unknown prefix or when no cached entry matched.
        return null;
    }

    /**
     * Runs a synchronous query on the caller's thread for music rows whose album key equals the
     * given key; a null or empty cursor makes checkCursor throw MusicProviderException.
     */
    private List<MediaBrowserCompat.MediaItem> loadAlbumSongs(String albumTitle, String listOfSongsFromAlbumPath) throws MusicProviderException {
        final String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1 AND " +
                MediaStore.Audio.Albums.ALBUM_KEY + " = ?";

        String[] selectionArgs = new String[]{
                albumTitle
        };

        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null //cursorOrder
        );

        final String errorMessageNull = "Failed to retrieve songs for album (cursor null) - selection: " + selection + "(" + albumTitle + ")";
        final String errorMessageUnexpectedEmpty = "Failed to retrieve songs for album (move cursor to first row failed)" + selection + "(" + albumTitle + ")";
        // checkCursor leaves the cursor on its first row, or closes it and throws when it has no
        // rows.
        cursor = checkCursor(cursor, errorMessageNull, errorMessageUnexpectedEmpty);


        final List<Song> songs = new ArrayList<>();
        // The path is passed on so each song id ends in "@" plus that path, letting findSongIndex
        // rebuild the same list later.
        readSongs(cursor, songs, listOfSongsFromAlbumPath);

        // The list is local; songsLock only serves the synchronized block inside toMediaItems.
        return toMediaItems(songs, songsLock);
    }

    /**
     * Takes everything after the first "__artists__" marker as the artist key:
     * "__albums__ALL_SONGS_OF_ARTIST@__artists__AKEY" gives "AKEY".
     */
    private List<MediaBrowserCompat.MediaItem> loadArtistSongs(String allSongsOfArtistPath) throws MusicProviderException {
        String artistTitle = "";
        if (allSongsOfArtistPath.contains("__artists__"))
            artistTitle = allSongsOfArtistPath.substring(allSongsOfArtistPath.indexOf("__artists__"), allSongsOfArtistPath.length())
                    .replace("__artists__", "");

        // Restricts the query to music rows whose ARTIST_KEY column equals that key.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1 AND " +
                MediaStore.Audio.Artists.ARTIST_KEY + " = ?";

        String[] selectionArgs = new String[]{
                artistTitle
        };

        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null
        );

        final String errorMessageNull = "Failed to retrieve all songs for artist (cursor null) - selection: " + selection + "(" + artistTitle + ")";
        final String errorMessageUnexpectedEmpty = "Failed to retrieve all songs for artist (move cursor to first row failed)" + selection + "(" + artistTitle + ")";
        cursor = checkCursor(cursor, errorMessageNull, errorMessageUnexpectedEmpty);

        final List<Song> songs = new ArrayList<>();
        readSongs(cursor, songs, allSongsOfArtistPath);

        return toMediaItems(songs, songsLock);
    }

    /**
     * Resolves the artist id from the cached artists, queries that artist's albums sorted by name,
     * and puts a synthetic "all tracks" album at the front of the result.
     */
    private List<MediaBrowserCompat.MediaItem> loadArtistAlbums(String artistTitle, String listOfAlbumsPath) throws MusicProviderException {
        int artistId = -1;

        // The loop does not stop at a match, so the last artist whose title contains the text
        // wins; artistId stays -1 when none matches.
        for (Artist artist : artists) {
            if (artist.getTitle().contains(artistTitle)) {
                artistId = artist.getArtistId();
            }
        }

        // MediaStore's per-artist album table on external storage, keyed by the id found above.
        Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);

        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "album COLLATE NOCASE ASC"; // ordering by alphabet


        Cursor cursor = contentResolver.query(
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );

        final String errorMessageNull = "Failed to retrieve album for artist (cursor null) - uri: " + uri;
        final String errorMessageUnexpectedEmpty = "Failed to retrieve album for artist (move cursor to first row failed) - uri: " + uri;
        cursor = checkCursor(cursor, errorMessageNull, errorMessageUnexpectedEmpty);

        final List<Album> albums = new ArrayList<>();
        // Each album path gets "@" plus listOfAlbumsPath appended, which records the artist it was
        // reached from.
        readAlbums(cursor, albums, listOfAlbumsPath);

        // Unlike the id lookup above, this loop stops at the first matching artist; its track
        // count and media id feed the synthetic entry.
        StringBuilder mediaId = new StringBuilder(" ");
        int count = 0;
        for (Artist artist : this.artists) {
            if (artist.getTitle().contains(artistTitle)) {
                count = artist.getTrackCount();
                mediaId.append(artist.getMediaId());
                break;
            }
        }


        // The builder, which starts with a space, is the format argument for the localised "all
        // tracks" title.
        String allTracksTitle = listener.getContext().getString(R.string.allTracksOfArtist, mediaId);
        // Produces for example "__albums__ALL_SONGS_OF_ARTIST@__artists__AKEY", the form that
        // loadChildren, findItem and findSongIndex recognise.
        String title = "__albums__" + "ALL_SONGS_OF_ARTIST" + "@" + listOfAlbumsPath;
        String sourceUri = mediaId.toString().trim();

        // Inserted at index 0 so it shows first and so findItem can take it with get(0); it uses
        // album id -1, no artwork and the artist's track count.
        albums.add(0, new Album(allTracksTitle, title, -1, null, sourceUri, count, true));

        return toMediaItems(albums, albumsLock);
    }

    /**
     * Appends to entities the song list of the category named in songPath, then returns the index
     * of the first entity whose title starts with the song's base title, or -1. With titles "A"
     * and "B" and base title "B", the result is 1. The caller's list is appended to, never
     * cleared.
     */
    int findSongIndex(String songPath, List<Song> entities) {
        int index = -1;

        String songTitle = MediaPaths.getBasePath(songPath);
        String originMedia = MediaPaths.extractCategory(songPath);

        // A null category skips the whole lookup and the method returns -1.
        if (originMedia != null) {
            try {
                // Adds the cached songs of every playlist whose path equals the category.
                if (originMedia.startsWith("__playlists__")) {
                    for (Playlist playlist : playlists) {
                        if (originMedia.equals(playlist.getPath())) {
                            entities.addAll(playlist.getSongs());
                        }
                    }
                } else if (originMedia.startsWith("__albums__")) {
                    String albumTitle = originMedia.replace("__albums__", "");
                    if (albumTitle.contains("@__artists__"))
                        albumTitle = albumTitle.substring(0, albumTitle.indexOf("@__artists__"));

                    List<MediaBrowserCompat.MediaItem> mediaItems;

                    if ("ALL_SONGS_OF_ARTIST".equals(albumTitle)) {
                        mediaItems = loadArtistSongs(originMedia);
                    } else
                        mediaItems = loadAlbumSongs(albumTitle, originMedia);

                    for (MediaBrowserCompat.MediaItem mediaItem : mediaItems) {
                        Song song = new Song();
                        song.restoreFromMediaItem(mediaItem);
                        entities.add(song);
                    }
                } else if (originMedia.startsWith("__songs__")) {
                    // For the all-songs category the cached global list is used directly.
                    entities.addAll(songs);
                }
            } catch (MusicProviderException e) {
                listener.onError("Error on retrieving playlist of the selected song. " + songPath, e);
            }

            if (!entities.isEmpty() && songTitle != null) {
                for (int i = 0; i < entities.size(); i++) {
                    // Matching uses startsWith, so the first title with that prefix wins even if a
                    // later one is an exact match.
                    if (entities.get(i).getTitle().startsWith(songTitle)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    private List<MediaBrowserCompat.MediaItem> buildRootItems(Context context) {
        final ArrayList<MediaBrowserCompat.MediaItem> rootItems = new ArrayList<>();
        String uriRoot = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/";
        MediaDescriptionCompat.Builder descriptionBuilder;

        // Adding the Songs category
        descriptionBuilder = new MediaDescriptionCompat.Builder();
        descriptionBuilder.setTitle(context.getString(R.string.songs));
        descriptionBuilder.setIconUri(Uri.parse(uriRoot +
                R.drawable.ic_songs));
        descriptionBuilder.setMediaId("__songs__");
        rootItems.add(new MediaBrowserCompat.MediaItem(descriptionBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        // Adding the Artists category
        descriptionBuilder = new MediaDescriptionCompat.Builder();
        descriptionBuilder.setTitle(context.getString(R.string.artists));
        descriptionBuilder.setIconUri(Uri.parse(uriRoot +
                R.drawable.ic_artists));
        descriptionBuilder.setMediaId("__artists__");
        rootItems.add(new MediaBrowserCompat.MediaItem(descriptionBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        // Adding the Album category
        descriptionBuilder = new MediaDescriptionCompat.Builder();
        descriptionBuilder.setTitle(context.getString(R.string.albums));
        descriptionBuilder.setIconUri(Uri.parse(uriRoot + R.drawable.ic_albums));
        descriptionBuilder.setMediaId("__albums__");
        rootItems.add(new MediaBrowserCompat.MediaItem(descriptionBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        // Adding the Playlist category
        descriptionBuilder = new MediaDescriptionCompat.Builder();
        descriptionBuilder.setTitle(context.getString(R.string.playlists));
        descriptionBuilder.setIconUri(Uri.parse(uriRoot +
                R.drawable.ic_playlists));
        descriptionBuilder.setMediaId("__playlists__");
        rootItems.add(new MediaBrowserCompat.MediaItem(descriptionBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        return rootItems;
    }

    /**
     * The columns readAlbums reads by name; the same reader handles the per-artist album query,
     * which uses no projection.
     */
    private static final String[] ALBUM_PROJECTION = new String[]{
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_KEY,
            MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS
    };

    /**
     * Sorts by album name, case-insensitively and ascending.
     */
    private static final String ALBUMS_SORT_ORDER = MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE ASC";

    /**
     * The token is the category string's hashCode; onQueryComplete compares it with the same hash
     * values to route the result.
     */
    private void queryAlbums() {
        queryHandler.startQuery("__albums__".hashCode(),
                null,
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ALBUM_PROJECTION,
                null,
                null,
                ALBUMS_SORT_ORDER
        );
    }

    /**
     * Reads into a local list first, so albumsLock is held only for the final addAll.
     */
    private void onAlbumsLoaded(Cursor cursor) throws MusicProviderException {
        final List<Album> albums = new ArrayList<>();
        readAlbums(cursor, albums, null);

        synchronized (albumsLock) {
            this.albums.addAll(albums);
        }
    }

    /**
     * Shared by the full load (aPath null) and by artist drill-downs. Each path is "__albums__" +
     * ALBUM_KEY, plus "@" + aPath when given: key "K" with aPath "__artists__A" gives
     * "__albums__K@__artists__A". The cursor is closed afterwards.
     */
    private void readAlbums(Cursor cursor, List<Album> albums, String aPath) throws MusicProviderException {
        cursor = checkCursor(cursor, "Failed to retrieve list of albums (cursor null).",
                "Failed to retrieve list of albums (can't move to first).");

        final int albumTitleCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
        final int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        final int albumKeyCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
        final int artworkUriCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        final int artistCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
        final int numsongs =  cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

        // A do/while is correct here because checkCursor has already moved the cursor to the first
        // row.
        do {

            String albumTitle = cursor.getString(albumTitleCol);

            int albumId = cursor.getInt(albumIdCol);
            String albumPath = "__albums__" + cursor.getString(albumKeyCol)
                    + (aPath != null ? "@" + aPath : "");
            String artworkUriString = cursor.getString(artworkUriCol);
            String artistTitle = cursor.getString(artistCol);
            int songsCount = cursor.getInt(numsongs);

            Uri artworkUri = null;
            // Albums without stored artwork keep a null artwork URI.
            if (artworkUriString != null) {
                artworkUri = Uri.parse(artworkUriString);
            }

            Album album = new Album(albumTitle, albumPath, albumId, artworkUri, artistTitle, songsCount);
            albums.add(album);
        } while (cursor.moveToNext());

        if (!cursor.isClosed())
            cursor.close();
    }

    private static final String[] ARTIST_PROJECTION = new String[]{
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.ARTIST_KEY,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };

    private static final String ARTIST_SORT_ORDER = MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ASC";

    private void queryArtists() {
        queryHandler.startQuery("__artists__".hashCode(),
                null,
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                ARTIST_PROJECTION,
                null,
                null,
                ARTIST_SORT_ORDER
        );
    }

    /**
     * Each artist is added under artistsLock as its row is read; its path is "__artists__" +
     * ARTIST_KEY.
     */
    private void onArtistsLoaded(Cursor cursor) throws MusicProviderException {

        cursor = checkCursor(cursor, "Failed to retrieve list of artists (cursor null).",
                "Failed to retrieve list of artists (can't move to first).");

        final int artistIdCol = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
        final int artistTitleCol = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
        final int artistKeyCol = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
        final int artistAlbumCountCol = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
        final int artistTrackCountCol = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

        do {
            int artistId = cursor.getInt(artistIdCol);
            String artistTitle = cursor.getString(artistTitleCol);
            String artistPath = "__artists__" + cursor.getString(artistKeyCol);
            int artistAlbumCount = cursor.getInt(artistAlbumCountCol);
            int artistTrackCount = cursor.getInt(artistTrackCountCol);

            final Artist artist = new Artist(artistId, artistTitle, artistPath, artistAlbumCount, artistTrackCount);
            synchronized (artistsLock) {
                artists.add(artist);
            }
        } while (cursor.moveToNext());

        if (!cursor.isClosed())
            cursor.close();

    }

    private static final String[] TRACK_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.TITLE_KEY,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID
    };

    /**
     * Only rows flagged as music are listed.
     */
    private static final String TRACK_SELECTION = MediaStore.Audio.Media.IS_MUSIC + " = 1 ";

    private static final String TRACK_SORT_ORDER = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";


    private void querySongs() {
        queryHandler.startQuery("__songs__".hashCode(),
                null,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                TRACK_PROJECTION,
                TRACK_SELECTION,
                null,
                TRACK_SORT_ORDER
        );
    }

    /**
     * Only the songs category is reported to the listener here; album and artist loads send no
     * notification.
     */
    private void onSongsLoaded(Cursor cursor) throws MusicProviderException {
        final List<Song> songs = new ArrayList<>();
        readSongs(cursor, songs, null);

        synchronized (songsLock) {
            this.songs.addAll(songs);
        }

        // Notify song changes in mediaItems
        if (listener != null)
            listener.onChildrenChanged("__songs__");

    }

    private void readSongs(Cursor cursor, List<Song> entities, String originAdditional) throws MusicProviderException {

        cursor = checkCursor(cursor, "Failed to retrieve list of songs (cursor null).",
                "Failed to retrieve list of songs (can't move to first).");

        final int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        final int titleKeyCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE_KEY);
        final int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        final int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        final int lengthCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        final int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

        do {
            int id = cursor.getInt(idCol);
            String title = cursor.getString(titleCol);
            String titleKey = cursor.getString(titleKeyCol);
            int albumId = cursor.getInt(albumIdCol);
            String mediaId = makeSongId(id, titleKey) + "@";
            mediaId += originAdditional != null ? originAdditional : ("__songs__" + titleKey);
            String artist = cursor.getString(artistCol);
            int length = cursor.getInt(lengthCol);

            Song song = new Song(title, mediaId, artist, length, id, albumId);
            // Songs read for a drill-down get art from the album cache immediately; the global
            // list gets it later in applyAlbumArt.
            if (originAdditional != null)
                song.setUri(Album.getAlbumArtUri(albumId));
            entities.add(song);

        } while (cursor.moveToNext());

        if (!cursor.isClosed())
            cursor.close();

    }

    /**
     * Runs when the second of the album and song loads finishes, and sets art on each cached song
     * whose album id is 0 or more.
     */
    private void applyAlbumArt() {
        // after all Songs are loaded we need to set the AlbumArt for every Song because
        // the Albums are sometimes read a bit later than the Songs
        synchronized (songsLock) {
            for (int i = 0; i < songs.size(); i++) {
                MusicEntity o = songs.get(i);
                if (o != null) {
                    Song s = (Song) o;
                    int albumId = s.getAlbumId();
                    if (albumId >= 0) {
                        s.setUri(Album.getAlbumArtUri(albumId));
                    }
                }
            }
        }
    }

    /**
     * Called from the playlist observer and from checkPlaylistsDone; it clears the list, marks
     * playlists dirty and requests a new query, all under playlistsLock.
     */
    private void onPlaylistsChanged() {
        synchronized (playlistsLock) {
            playlists.clear();
            playlistsDirty = true;
            queryPlaylists();
        }
    }

    /**
     * No filter: every playlist row is returned.
     */
    private static final String PLAYLIST_SELECTION = null;

    private static final String PLAYLIST_SORT_ORDER = MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC";

    /**
     * Allows one playlist load cycle at a time; requests arriving during a cycle collapse into one
     * pending flag, so three changes during a run cause a single rerun.
     */
    private void queryPlaylists() {
        if (!playlistQueryRunning) {
            playlistQueryRunning = true;
            queryHandler.startQuery("__playlists__".hashCode(),
                    null,
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA},
                    PLAYLIST_SELECTION,
                    null,
                    PLAYLIST_SORT_ORDER
            );
        } else {
            playlistRefreshPending = true;
        }
    }

    /**
     * Clears the running flag before rethrowing on a null or empty cursor, so later playlist
     * requests are not blocked.
     */
    private void onPlaylistsLoaded(Cursor cursor) throws MusicProviderException {
        try {
            cursor = checkCursor(cursor, "Failed to retrieve list of playlists (cursor null).",
                    "Failed to retrieve list of playlists (can't move to first).");
        } catch (MusicProviderException e) {
            playlistQueryRunning = false;
            throw e;
        }

        final int playlistIdCol = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
        final int playlistTitleCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
        final int playlistDataCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.DATA);

        do {
            String title = cursor.getString(playlistTitleCol);
            long id = cursor.getLong(playlistIdCol);
            // The path is "__playlists__" plus the playlist's DATA column; loadChildren, findItem
            // and findSongIndex match on it.
            String path = "__playlists__" + cursor.getString(playlistDataCol);
            Playlist playlist = new Playlist(id, title, path);

            synchronized (playlistsLock) {
                playlists.add(playlist);
            }
        } while (cursor.moveToNext());

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Moves the first playlist whose media id equals the favorites playlist name to the front
        // of the list.
        synchronized (playlistsLock) {
            for (int i = 0; i < playlists.size(); i++) {
                if (FavoritesManager.getPlaylistName(listener.getContext()).equals(playlists.get(i).getMediaId())) {
                    Playlist favoritePlaylist = playlists.get(i);
                    playlists.remove(i);
                    playlists.add(0, favoritePlaylist);
                    break;
                }
            }
        }
        // Each playlist's songs are loaded by separate asynchronous member queries.
        queryPlaylistMembers();

    }

    /**
     * Runs on the update thread, where the results are also processed, so no result can decrement
     * the counter before every query has been issued and counted.
     */
    private void queryPlaylistMembers() {
        pendingPlaylistQueries = 0;
        synchronized (playlistsLock) {
            for (Playlist playlist : playlists) {
                Uri playlistContentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
                pendingPlaylistQueries++;

                // The Playlist is passed as the cookie so onQueryComplete can hand the result to
                // onPlaylistSongsLoaded; the token is the path's hashCode.
                queryHandler.startQuery(playlist.getPath().hashCode(), playlist, playlistContentUri, null, null, null,
                        "play_order ASC");
            }
        }
    }

    private void onPlaylistSongsLoaded(Cursor cursor, Playlist playlist) throws MusicProviderException {
        // The count is decremented before anything else, so checkPlaylistsDone sees this query as
        // finished on the null, the empty and the filled path.
        pendingPlaylistQueries--;
        // The exception reaches the catch in onQueryComplete, which logs it and reports it to the
        // listener.
        if (cursor == null) {
            Log.w(TAG, "Failed to retrieve playlist content (cursor null).");
            checkPlaylistsDone();
            throw new MusicProviderException("Failed to retrieve playlist content (cursor null).");
        } else if (!cursor.moveToFirst()) {
            Log.w(TAG, "Failed to retrieve playlist content: cursor empty - is playlist: \""
                    + playlist.getMediaId() + "\" empty?.");

            if (!cursor.isClosed())
                cursor.close();

            if (FavoritesManager.getPlaylistName(listener.getContext()).equals(playlist.getMediaId())) {
                if (playlistsDirty) {
                    listener.onChildrenChanged(playlist.getTitle());
                }
            } else {
                playlists.remove(playlist); // leave this playlist out.
            }
            checkPlaylistsDone();
        } else {
            cursor.moveToFirst();

            int idCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            int titleCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
            int titleKeyCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE_KEY);
            int artistCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
            int lengthCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
            int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);

            do {
                int songId = cursor.getInt(idCol);
                String title = cursor.getString(titleCol);
                String titleKey = cursor.getString(titleKeyCol);
                // The song id ends in "@" plus the playlist path, so findSongIndex can later find
                // the playlist it came from.
                String mediaId = makeSongId(songId, titleKey) + "@" + playlist.getPath();
                String artist = cursor.getString(artistCol);
                int length = cursor.getInt(lengthCol);
                int albumId = cursor.getInt(albumIdCol);


                // Art comes from the album cache; on the refresh path it is filled, because
                // playlists are queried only after albums complete.
                Song song = new Song(title, mediaId, artist, length, songId, Album.getAlbumArtUri(albumId));


                playlist.getSongs().add(song);

            } while (cursor.moveToNext());

            // While playlists are dirty, each loaded playlist is announced under its title.
            if (playlistsDirty && listener != null) {
                listener.onChildrenChanged(playlist.getTitle());
            }

            if (!cursor.isClosed())
                cursor.close();

            checkPlaylistsDone();
        }

    }

    /**
     * Acts only when the last member query has reported: it clears the running flag, replays a
     * pending refresh, then announces the playlist category if dirty. A replay sets playlistsDirty
     * again, so it always leads to that announcement.
     */
    private void checkPlaylistsDone() {
        if (pendingPlaylistQueries == 0) {
            playlistQueryRunning = false;
            if (playlistRefreshPending) {
                playlistRefreshPending = false;
                onPlaylistsChanged();
            }
            if (playlistsDirty && listener != null) {
                listener.onChildrenChanged("__playlists__");
            }
        }
    }

    /**
     * Example: id 7 and key "k" give "id:7[k]".
     */
    private static String makeSongId(int id, String key) {
        return "id:" + id + "[" + key + "]";
    }

    /* -------------- cursor checker --------------*/

    private Cursor checkCursor(Cursor cursor, String errorMessageCursorNull,
                               String errorMessageCursorUnexpectedEmpty) throws MusicProviderException {
        // Callers' do/while loops rely on the cursor being on row 0 when this returns; an empty
        // cursor is closed before throwing.
        if (cursor == null) {
            Log.w(TAG, errorMessageCursorNull);
            throw new MusicProviderException(errorMessageCursorNull);
        } else {
            boolean valid = cursor.moveToFirst(); // sets pos to first
            if (!valid) {
                Log.w(TAG, errorMessageCursorUnexpectedEmpty);

                if (!cursor.isClosed())
                    cursor.close();
                throw new MusicProviderException(errorMessageCursorUnexpectedEmpty);
            }
            return cursor;
        }
    }

    /**
     * Holds the provider only through a WeakReference, so this handler does not keep the provider
     * reachable.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<MusicProvider> mMusicProviderRef;

        private QueryHandler(MusicProvider provider, ContentResolver cr) {
            super(cr);
            mMusicProviderRef = new WeakReference<>(provider);
        }

        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            // results are processed on the update thread
            final MusicProvider outerClass = mMusicProviderRef.get();

            // Results are delivered on the thread that created the handler; reposting moves
            // parsing and lock use onto the update thread.
            outerClass.updateThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After albums load, playlistsDirty is cleared, so this playlist load
                        // sends no per-playlist or category notifications.
                        if (token == "__albums__".hashCode()) {
                            outerClass.onAlbumsLoaded(cursor);
                            outerClass.playlistsDirty = false;
                            outerClass.queryPlaylists();
                            // initialLoadDone is never reset, so on later refreshes both the album
                            // and the song completion apply album art.
                            if (!outerClass.initialLoadDone) {
                                outerClass.initialLoadDone = true;
                            } else {
                                outerClass.applyAlbumArt();
                            }
                        } else if (token == "__artists__".hashCode()) {
                            outerClass.onArtistsLoaded(cursor);
                        } else if (token == "__songs__".hashCode()) {
                            outerClass.onSongsLoaded(cursor);
                            if (!outerClass.initialLoadDone) {
                                outerClass.initialLoadDone = true;
                            } else {
                                outerClass.applyAlbumArt();
                            }
                        } else if (token == "__playlists__".hashCode()) {
                            outerClass.onPlaylistsLoaded(cursor);
                        } else if (cookie instanceof Playlist)
                            outerClass.onPlaylistSongsLoaded(cursor, (Playlist) cookie);
                    } catch (MusicProviderException e) {
                        Log.w(TAG, "Error during onQueryComplete(); see MusicProviderException for details.", e);
                        if (outerClass.listener != null)
                            outerClass.listener.onError("Error during onQueryComplete(); see MusicProviderException for details.", e);
                        // A failed album load still starts the playlist query, which would
                        // otherwise never be triggered on this path.
                        if (token == "__albums__".hashCode()) // still want to try to load the Playlists
                            outerClass.queryPlaylists();
                    }
                }
            });
        }
    }

    /**
     * Named background thread whose Handler is created lazily; getHandler is synchronized so
     * concurrent callers share one Handler.
     */
    private class MediaUpdateThread extends HandlerThread {
        private Handler handler;

        MediaUpdateThread() {
            super("Update Media Thread");
        }

        protected synchronized Handler getHandler() {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            return handler;
        }
    }

    /**
     * Maps a category id to its list and lock; an unknown id leaves children null and a fresh
     * lock, so the result is null.
     */
    private List<MediaBrowserCompat.MediaItem> getChildrenOf(String category) {
        List<? extends MusicEntity> children = null;
        Object lock = new Object();
        switch (category) {
            case "__albums__":
                children = albums;
                lock = albumsLock;
                break;
            case "__artists__":
                children = artists;
                lock = artistsLock;
                break;
            case "__songs__":
                children = songs;
                lock = songsLock;
                break;
            case "__playlists__":
                children = playlists;
                lock = playlistsLock;
                break;
        }
        return toMediaItems(children, lock);
    }

    /**
     * Builds the MediaItems under the given lock, as a snapshot of the list at that moment; a null
     * list gives a null result.
     */
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<? extends MusicEntity> children, Object lock) {
        synchronized (lock) {
            List<MediaBrowserCompat.MediaItem> mediaItems = null;
            if (children != null) {
                mediaItems = new ArrayList<>(children.size());
                for (MusicEntity entity : children) {
                    mediaItems.add(entity.toMediaItem());
                }
            }
            return mediaItems;
        }
    }
}
