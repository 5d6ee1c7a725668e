/*
 * Builds a MusicProvider over the media store provider, which is filled with four songs by two
 * artists on two albums. The test waits until the provider reports that the all-songs category
 * changed. Each test then gives findSongIndex a song's media path and checks the queue it fills
 * and the index it returns.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bosch.myspin.virtualapps.music.datatypes.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play queues the music service builds from a song's media path: the songs of the category the
 * song was chosen in (all songs, an album, a playlist), and the song's place in it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMusicQueueTest {

    private HomeMediaStore store;
    private MusicProvider provider;
    /**
     * The listener counts this down when the "__songs__" children change; setUp waits on it before
     * any test runs.
     */
    private final CountDownLatch songsLoaded = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Registered under "media", so the application's content resolver reaches it.
        store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        store.addSong(1, "Echo", 1, "Ann", 1, "First");
        // The one lower-case title, here to show that sorting ignores case.
        store.addSong(2, "alpha", 2, "Bob", 2, "Second");
        store.addSong(3, "Delta", 1, "Ann", 1, "First");
        store.addSong(4, "Charlie", 2, "Bob", 2, "Second");
        provider = new MusicProvider(app.getContentResolver(), new MusicProvider.MusicProviderListener() {
            @Override
            public void onError(String message, MusicProviderException e) {
                // no playlists in this store: reported, not needed here
            }

            @Override
            public void onChildrenChanged(String mediaId) {
                if ("__songs__".equals(mediaId)) {
                    songsLoaded.countDown();
                }
            }

            @Override
            public Context getContext() {
                return app;
            }
        });
        // Released only after the MusicProvider exists, so any reads it started in the background
        // go on from here.
        store.open();
        // Each round runs the main looper, which delivers the posted load callbacks to the
        // listener, then waits 10 ms, for at most 200 rounds.
        for (int i = 0; i < 200 && songsLoaded.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            songsLoaded.await(10, TimeUnit.MILLISECONDS);
        }
        // Fails the setup when the songs never loaded, instead of letting each test fail on an
        // empty queue.
        assertEquals(0, songsLoaded.getCount());
    }

    @After
    public void tearDown() {
        provider.release();
    }

    /**
     * Collects each song's media id; the assertions show that here these equal the songs' titles.
     */
    private static List<String> titles(List<Song> queue) {
        List<String> result = new ArrayList<>();
        for (Song song : queue) {
            result.add(song.getMediaId());
        }
        return result;
    }

    @Test
    public void allSongsQueueIsSortedByTitleIgnoringCase() {
        List<Song> queue = new ArrayList<>();
        // Sorting the titles without regard to case gives alpha, Charlie, Delta, Echo, so Delta
        // lands at index 2.
        int index = provider.findSongIndex("id:3[kDelta]@__songs__kDelta", queue);
        assertEquals(java.util.Arrays.asList("alpha", "Charlie", "Delta", "Echo"), titles(queue));
        assertEquals(2, index);
    }

    @Test
    public void albumQueueHoldsOnlyThatAlbum() {
        List<Song> queue = new ArrayList<>();
        // The album holds songs 2 and 4; their order is not asserted, only that both are there and
        // that the index points at Charlie.
        int index = provider.findSongIndex("id:4[kCharlie]@__albums__kSecond", queue);
        assertEquals(2, queue.size());
        assertTrue(titles(queue).containsAll(java.util.Arrays.asList("alpha", "Charlie")));
        assertEquals("Charlie", queue.get(index).getMediaId());
    }

    @Test
    public void pathWithoutCategoryGivesNoQueue() {
        List<Song> queue = new ArrayList<>();
        // A path with no "@" category yields -1 and leaves the queue untouched.
        assertEquals(-1, provider.findSongIndex("id:9[kNothing]", queue));
        assertTrue(queue.isEmpty());
    }
}
