/*
 * Checks the music app's car-screen lists against a media store filled in setUp with three songs
 * and one playlist. The provider is created first and handed to the music service. The
 * four-wheeler activity is then built and the main looper drained before the car session connects.
 * Each test step picks a category through choose, which clicks an entry of the popup menu. shown
 * then polls until the RecyclerView found by list has laid out enough rows, and open taps a row by
 * its title to move into an album or playlist.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.homescreen.HomeCarSession;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.music.service.HomeMediaStore;
import com.bosch.myspin.virtualapps.music.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music app's lists on the car screen: songs, albums, artists and playlists of the phone's media
 * store, browsed from the music service and chosen from the category menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMusicListsTest {

    /**
     * Built anew in setUp for every test; tearDown stops the session and destroys the service.
     */
    private HomeCarSession car;
    private ServiceController<MusicService> service;
    private MusicFourWheelerActivity music;

    @Before
    public void setUp() {
        car = new HomeCarSession().start();
        shadowOf(car.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The provider is registered under the media authority that MediaStore URIs use, so the
        // content resolver inserts below reach this store.
        HomeMediaStore store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        // Songs 1 and 3 share Ann and First, so the artist and album lists each end up with two
        // entries; the lower-case alpha lets the songs list show that its sort ignores case.
        store.addSong(1, "Echo", 1, "Ann", 1, "First");
        store.addSong(2, "alpha", 2, "Bob", 2, "Second");
        store.addSong(3, "Charlie", 1, "Ann", 1, "First");
        // a playlist as the phone's music player keeps it
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Road trip");
        // The returned URI ends with the new playlist's id, which builds the members URI below.
        Uri created = car.app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        ContentValues member = new ContentValues();
        // The playlist's single member is song 2, alpha, at play position 0.
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, 2);
        member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0);
        car.app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(created.getLastPathSegment())), member);

        service = car.musicService(store);

        // setup() runs the activity through create, start and resume; idling then completes posted
        // work before connect.
        music = Robolectric.buildActivity(MusicFourWheelerActivity.class,
                new Intent(car.app, MusicFourWheelerActivity.class)).setup().get();
        idle();
        car.connect();
    }

    @After
    public void tearDown() {
        car.stop();
        service.destroy();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first RecyclerView at or below view, or null when the
     * tree holds none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles the shown list's rows carry, once the service has read the media store. */
    private List<String> shown(int rows) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // Makes up to 300 passes of about 10 ms each and stops once at least rows titles are seen;
        // if that never happens, the last pass's titles are returned and the assertion reports the
        // shortfall.
        for (int attempt = 0; attempt < 300 && titles.size() < rows; attempt++) {
            idle();
            Thread.sleep(10);
            RecyclerView list = list(music.getTopFragment().getView());
            // An explicit measure and layout at 800 by 2000 pixels makes the RecyclerView create
            // and bind rows for its current adapter items; the rows are read straight after this.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 2000);
            // Each pass starts empty, so the result reflects only the latest layout.
            titles.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
                // Rows without a title view are skipped.
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
        }
        return titles;
    }

    /** Opens the category menu and picks the entry with the given position. */
    private void choose(int category) throws InterruptedException {
        music.findViewById(R.id.menuEntry).performClick();
        ViewGroup menu = (ViewGroup) music.findViewById(R.id.popupMenu);
        // The popup's entries appear later, so this waits up to 300 idle-and-sleep rounds for the
        // first child before clicking by index: 1 is artists, 2 albums, 3 playlists.
        for (int i = 0; i < 300 && menu.getChildCount() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        menu.getChildAt(category).performClick();
        idle();
    }

    /** Taps the shown list's row with the given title. */
    private void open(String title) throws InterruptedException {
        // Only rows that are currently laid out are searched, so a shown call must come first; an
        // absent title fails the test.
        RecyclerView list = list(music.getTopFragment().getView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    @Test
    public void songsAlbumsArtistsAndPlaylistsFromTheMediaStore() throws Exception {
        // The activity opens on the songs list.
        assertEquals("SongsList", music.getTopFragment().getFocusTag());
        assertEquals(Arrays.asList("alpha", "Charlie", "Echo"), shown(3));

        choose(1);
        assertEquals("ArtistsList", music.getTopFragment().getFocusTag());
        assertEquals(Arrays.asList("Ann", "Bob"), shown(2));

        choose(2);
        assertEquals("AlbumsList", music.getTopFragment().getFocusTag());
        assertEquals(Arrays.asList("First", "Second"), shown(2));
        open("First");
        // the album's songs under its header, in the media store's order
        assertEquals("SongsList", music.getTopFragment().getFocusTag());
        // The first row is the album's own title. After it Echo (song 1) comes before Charlie
        // (song 3), although the songs list sorted Charlie first.
        assertEquals(Arrays.asList("First", "Echo", "Charlie"), shown(3));

        choose(3);
        assertEquals("PlaylistsList", music.getTopFragment().getFocusTag());
        // the music app's own favourites playlist comes with the phone's playlists
        assertEquals(Arrays.asList("Favourites", "Road trip"), shown(2));
        open("Road trip");
        // A header row with the playlist's name, then its only member.
        assertEquals(Arrays.asList("Road trip", "alpha"), shown(2));
    }
}
