/*
 * Keeps a favorites playlist in the MediaStore's external playlists. The constructor looks up the
 * playlist by name, creates it if absent, and caches each member's play order by audio id. Adding
 * a track gives it the highest cached order plus one, unless it is the track just removed, which
 * gets its old order back. Membership checks query the provider directly rather than the cache.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseIntArray;

import com.bosch.myspin.launcherapp.R;

public class FavoritesManager {

    private final ContentResolver contentResolver;
    private final Context context;

    /**
     * -1 means the lookup found nothing; the member URIs are then built with -1.
     */
    private int playlistId = -1;

    /**
     * Maps audio id to play order. It is filled by loadPlayOrders, and removeFromPlaylist reads
     * the removed track's order from it.
     */
    private SparseIntArray playOrders = new SparseIntArray();
    /**
     * Together with removedAudioId, this forms a one-slot undo that lets the most recently removed
     * track be re-added at its old position.
     */
    private int restoredPlayOrder = -1;
    private int removedAudioId = -1;

    FavoritesManager(Context context) {
        contentResolver = context.getContentResolver();
        this.context = context;

        // Lookup, create if missing, then lookup again; a failed insert is noticed only as
        // playlistId staying -1.
        ensurePlaylistId();
        if (playlistId == -1) {
            createPlaylist();
            ensurePlaylistId();
        }

        loadPlayOrders();
    }

    /**
     * Matches the exact name and takes the first row; when no row is found, playlistId is left
     * unchanged.
     */
    private void ensurePlaylistId() {
        try (Cursor playlistInfo = contentResolver
                .query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.Playlists.NAME + " = ? ",
                new String[]{getPlaylistName(context)},
                null)) {

            if (playlistInfo != null && playlistInfo.moveToFirst()) {
                playlistId = playlistInfo.getInt(playlistInfo.getColumnIndex(MediaStore.Audio.Playlists._ID));
            } else {
                Log.e("MS-MP:Fav.MusicManager", "Can't retrieve the playlist ID!");
            }
        }
    }

    private void createPlaylist() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, getPlaylistName(context));
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());

        contentResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Rows are appended without clearing first; SparseIntArray overwrites keys that already exist,
     * so repeated loads refresh entries.
     */
    private void loadPlayOrders() {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        try (Cursor musicInfo = contentResolver.query(uri,
                new String[]{
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null)) {

            if (musicInfo != null && musicInfo.moveToFirst()) {
                int playOrderColumnIndex = musicInfo.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                int audioIdColumnIndex = musicInfo.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                do {
                    playOrders.append(musicInfo.getInt(audioIdColumnIndex), musicInfo.getInt(playOrderColumnIndex));
                } while (musicInfo.moveToNext());
            }
        }
    }

    /**
     * Example: cached orders 3, 7 and 5 give 8. An empty cache gives Integer.MIN_VALUE + 1.
     */
    private int nextPlayOrder() {
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < playOrders.size(); i++) {
            int key = playOrders.keyAt(i);
            if (max < playOrders.get(key)) {
                max = playOrders.get(key);
            }
        }

        return max + 1;
    }

    /**
     * Example: removing audio 42 at order 5 and then adding 42 reuses 5. Adding 43 instead takes
     * max+1, and the undo slot is cleared either way. A removed track with no cached order
     * restores -1.
     */
    void addToPlaylist(int audioId) {
        int playOrder = audioId == removedAudioId ? restoredPlayOrder : nextPlayOrder();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        if (contentResolver.insert(uri, values) != null) {
            contentResolver.notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
        }

        // Runs whether or not the insert succeeded, then refreshes the cache.
        removedAudioId = -1;
        restoredPlayOrder = -1;
        loadPlayOrders();
    }

    void removeFromPlaylist(int audioId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        // Deletes every member row with that audio id; the undo slot is recorded only if something
        // was deleted.
        if (contentResolver.delete(uri,
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{Integer.toString(audioId)}) > 0) {
            restoredPlayOrder = playOrders.get(audioId, -1);
            removedAudioId = audioId;
            contentResolver.notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
        }
    }

    boolean isInPlaylist(long id) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        try (Cursor musicInfo = contentResolver.query(uri,
                null,
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[] {Long.toString(id)}, null)) {
            // A null cursor counts as not present; otherwise the result is true when at least one
            // row matches.
            return musicInfo != null ? musicInfo.moveToFirst() : false;
        }
    }

    /**
     * Also used as the lookup key, so a different prefix string makes the constructor create a
     * separate playlist.
     */
    public static String getPlaylistName(Context context) {
        return context.getString(R.string.favorites_prefix) + " Favorites";
    }
}
