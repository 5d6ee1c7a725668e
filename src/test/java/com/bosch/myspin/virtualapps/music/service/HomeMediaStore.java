/*
 * A content provider over an in-memory SQLite database that holds audio, album, artist, playlist
 * and playlist-member tables, plus a view that gives each song its album's key. Tests register it
 * under the authority "media", fill it with addSong, and call open once the code under test
 * exists. Each query maps the URI path below external/audio to a table through table() and adds a
 * playlist or artist filter taken from the path's fourth segment. Queries from any thread other
 * than the one that created the provider wait for open, for up to five seconds.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for the phone's media store (authority "media"): a small SQLite database with the
 * tables and columns MusicProvider and FavoritesManager read and write.
 */
public class HomeMediaStore extends ContentProvider {

    /**
     * Created in onCreate with no file, so each provider that is set up starts empty and its data
     * goes away with it.
     */
    private SQLiteDatabase db;
    /**
     * The thread that ran onCreate; its own queries skip the gate, since the test counts the gate
     * down from that same thread and would otherwise only wait out the timeout.
     */
    private Thread mainThread;
    /** Background reads wait until the test has finished creating the service, as on a device. */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Override
    public boolean onCreate() {
        mainThread = Thread.currentThread();
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                + " artist_key TEXT, artist_id INTEGER, duration INTEGER, album_id INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, album_art TEXT,"
                + " artist TEXT, artist_id INTEGER, numsongs INTEGER)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT,"
                + " number_of_albums INTEGER, number_of_tracks INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        // The LEFT JOIN keeps songs whose album row is missing, with album_key null; the audio
        // table itself has no album_key.
        db.execSQL("CREATE VIEW audio_with_album AS SELECT audio.*, albums.album_key AS album_key"
                + " FROM audio LEFT JOIN albums ON audio.album_id = albums._id");
        return true;
    }

    /** Adds a song with its album and artist. */
    public void addSong(int id, String title, int artistId, String artist, int albumId, String album) {
        // INSERT OR IGNORE keeps the first row for an artist id; number_of_albums is fixed at 1
        // and number_of_tracks starts at 0 and is raised once per song, so two songs by artist 1
        // leave it at 2.
        db.execSQL("INSERT OR IGNORE INTO artists VALUES (?, ?, ?, 1, 0)", new Object[]{artistId, artist, "k" + artist});
        db.execSQL("UPDATE artists SET number_of_tracks = number_of_tracks + 1 WHERE _id = ?", new Object[]{artistId});
        // Albums follow the same pattern with no album art; numsongs counts the album's songs.
        // Every key is "k" plus the name, for example "kFirst".
        db.execSQL("INSERT OR IGNORE INTO albums VALUES (?, ?, ?, NULL, ?, ?, 0)",
                new Object[]{albumId, album, "k" + album, artist, artistId});
        db.execSQL("UPDATE albums SET numsongs = numsongs + 1 WHERE _id = ?", new Object[]{albumId});
        // A plain INSERT, so reusing a song id makes execSQL throw on the primary key; every song
        // is 180000 ms long and marked as music.
        db.execSQL("INSERT INTO audio VALUES (?, ?, ?, ?, ?, ?, 180000, ?, 1)",
                new Object[]{id, title, "k" + title, artist, "k" + artist, artistId, albumId});
    }

    public void open() {
        // The latch starts at one, so only the first call releases anything; later calls change
        // nothing.
        gate.countDown();
    }

    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        // external/audio/<kind>[/<id>/<sub>]
        String kind = s.get(2);
        if ("media".equals(kind)) {
            return "audio_with_album";
        } else if ("playlists".equals(kind)) {
            return s.size() > 4 ? "members" : "playlists";
        }
        return s.size() > 4 ? "albums" : kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (Thread.currentThread() != mainThread) {
            try {
                // The result of await is ignored, so after five seconds the query runs anyway
                // against whatever the tables hold.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back, then goes on with the query without waiting any
                // longer.
                Thread.currentThread().interrupt();
            }
        }
        List<String> s = uri.getPathSegments();
        String table = table(uri);
        if ("members".equals(table)) {
            // The playlist id comes from the fourth path segment; Long.parseLong throws
            // NumberFormatException if that segment is not a number.
            String where = "members.playlist_id = " + Long.parseLong(s.get(3))
                    + (selection != null ? " AND " + selection : "");
            // The projection is ignored for members; each row carries the member's audio_id twice
            // (once as _id) together with the joined song's columns.
            return db.rawQuery("SELECT members.audio_id AS _id, members.audio_id, members.play_order, audio.title,"
                    + " audio.title_key, audio.artist, audio.duration, audio.album_id FROM members"
                    + " JOIN audio ON audio._id = members.audio_id WHERE " + where
                    + (sortOrder != null ? " ORDER BY " + sortOrder : ""), args);
        }
        // Only the nested artists/<id>/albums path filters by artist; the plain albums path has
        // too few segments and returns every album.
        if ("albums".equals(table) && s.size() > 4) {
            String where = "artist_id = " + Long.parseLong(s.get(3));
            selection = selection != null ? where + " AND " + selection : where;
        }
        // Every other table passes projection, selection, arguments and sort order through
        // unchanged.
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if ("members".equals(table)) {
            // The playlist id from the URI overrides any playlist_id the caller put in values.
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if ("playlists".equals(table)) {
            // For example, a playlist named "Favorites" gets _data "/playlists/Favorites".
            values.put("_data", "/playlists/" + values.getAsString("name"));
        }
        long id = db.insert(table, null, values);
        // db.insert returns -1 on failure, which gives null; otherwise the new row id is appended,
        // so .../playlists gives .../playlists/5.
        return id < 0 ? null : Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The filter is always on playlist_id from the fourth segment, so the caller's selection
        // can only narrow the delete within one playlist.
        String where = "playlist_id = " + Long.parseLong(uri.getPathSegments().get(3));
        return db.delete(table(uri), selection != null ? where + " AND " + selection : where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
