/*
 * Runs the music app on an 800x480 car screen. launch() puts two songs by two artists in the media
 * store, starts the music service through the car session, opens the proxy activity from the
 * launcher's intent and then the activity the proxy forwards to, and connects the car after each.
 * Tests walk the list, menu, artist, album, now-playing and two-wheeler pages with clicks or touch
 * events and save a screenshot of each. assertRowReads fails when any shown word is cut, wrapped,
 * ellipsized or lies over another shown word or image. Background loads are awaited by polling in
 * rows() and tapBikeRow.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.PlaylistsFragment;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;
import com.bosch.myspin.virtualapps.AppsCarSession;
import com.bosch.myspin.virtualapps.music.service.HomeMediaStore;
import com.bosch.myspin.virtualapps.music.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music app as the launcher starts it on the car's 800x480 screen: a top bar one row high, the songs below;
 * now playing with its controls, on a car and on a two-wheeler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class HomeMusicCarScreenTest {

    /**
     * Built and started with each test instance; tearDown stops it together with the service that
     * launch() created.
     */
    private final AppsCarSession car = new AppsCarSession().start();
    private ServiceController<MusicService> service;

    @After
    public void tearDown() {
        car.stop();
        service.destroy();
    }

    @Test
    public void theSongsShowBelowTheTopBar() throws Exception {
        MusicFourWheelerActivity music = start();
        RecyclerView list = AppsCarSession.list(music.getTopFragment().getView());

        View topBar = music.findViewById(R.id.topBar);
        // The top bar is exactly one row of ScreenHelper's row height, cut to int; the content
        // container takes the rest, so a 480-high window with 60-high rows leaves 420.
        assertEquals((int) ScreenHelper.getRowHeight(), topBar.getHeight());
        assertEquals(music.getWindow().getDecorView().getHeight() - topBar.getHeight(),
                music.findViewById(R.id.contentContainer).getHeight());
        assertEquals(2, list.getChildCount());
        // The second row's bottom must lie inside the list, so both songs show whole.
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
        // each song's title, artist and duration whole on its row
        assertRowReads(list.getChildAt(0));
        assertRowReads(list.getChildAt(1));
        AppsCarSession.draw(music, "music-car.png");

        // a song is current: now playing opens over the list, each of its controls shows its image
        current(music);
        // A song is already current, so opening now playing has a title and controls to show.
        music.onTodayClicked();
        AppsCarSession.idle();
        AppsCarSession.assertShowsImages(music, R.id.player_prev, R.id.player_play_pause, R.id.player_next,
                R.id.player_shuffle, R.id.player_favorite, R.id.player_queue);
        AppsCarSession.draw(music, "music-car-now-playing.png");
        // its list button closes it: the songs show again
        music.findViewById(R.id.player_queue).performClick();
        AppsCarSession.idle();
        assertTrue(list.isShown() && list.getChildCount() == 2);

        // on a two-wheeler, now playing is the bar of playback controls
        car.session.twoWheeler = true;
        // Built directly rather than through the proxy, after twoWheeler is set, then idled and
        // connected like launch() does.
        MusicTwoWheelerActivity bike = Robolectric.buildActivity(MusicTwoWheelerActivity.class).setup().get();
        AppsCarSession.idle();
        car.connect();
        current(bike);
        bike.onTodayClicked();
        AppsCarSession.idle();
        AppsCarSession.assertShowsImages(bike, R.id.player_prev, R.id.player_play_pause, R.id.player_next,
                R.id.player_queue);
        AppsCarSession.draw(bike, "music-bike-now-playing.png");
        // while the vehicle moves, the bar gives way to the large transport controls
        bike.setButtonVisible(true);
        AppsCarSession.idle();
        AppsCarSession.assertShowsImages(bike, R.id.transport_prev, R.id.transport_play_pause, R.id.transport_next);
        AppsCarSession.draw(bike, "music-bike-transport.png");
    }

    @Test
    public void theMenuListsItsFourEntriesOneUnderAnother() throws Exception {
        MusicFourWheelerActivity music = start();
        music.findViewById(R.id.menuEntry).performClick();
        // Waits until the popup holds its four entries.
        ViewGroup menu = rows(music.findViewById(R.id.popupMenu), 4);

        // below the top bar, Songs, Artists, Albums and Playlists one under another, each word whole
        String[] words = {"Songs", "Artists", "Albums", "Playlists"};
        assertEquals(words.length, menu.getChildCount());
        // The menu starts at or below the top bar's bottom, so no entry hides under the bar.
        assertTrue(menu.getTop() >= music.findViewById(R.id.topBar).getBottom());
        for (int i = 0; i < words.length; i++) {
            View entry = menu.getChildAt(i);
            TextView word = entry.findViewById(R.id.popup_menu_item_text);
            assertEquals(words[i], word.getText().toString());
            assertTrue(entry.getWidth() > 0 && entry.getHeight() > 0);
            // Each entry starts exactly where the one before it ends: no gap and no overlap.
            assertTrue(i == 0 || entry.getTop() == menu.getChildAt(i - 1).getBottom());
            assertTrue(entry.getRight() <= menu.getWidth());
            assertRowReads(entry);
        }
        AppsCarSession.draw(music, "music-car-menu.png");

        // a tap where Playlists shows chooses it: the list shows the playlists
        View playlists = menu.getChildAt(3);
        int[] at = new int[2];
        playlists.getLocationInWindow(at);
        float x = at[0] + playlists.getWidth() / 2f;
        // The centre of the Playlists entry in window coordinates, tapped through the decor view
        // so hit testing decides which entry receives the tap.
        float y = at[1] + playlists.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = music.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppsCarSession.idle();
        assertTrue(music.getTopFragment() instanceof PlaylistsFragment);
        // The choice both replaces the top fragment and hides the popup.
        assertEquals(View.GONE, menu.getVisibility());

        // the top bar's entry shows the chosen category's icon as a square, and the Menu arrow whole beside it
        ViewGroup chosen = music.findViewById(R.id.menuEntry);
        ImageView icon = null;
        ImageView arrow = null;
        for (int i = 0; i < chosen.getChildCount(); i++) {
            View child = chosen.getChildAt(i);
            // The icon's class is tested first, so a child of that class goes to icon and never to
            // arrow.
            if (child instanceof CheckableTintableImageView) {
                icon = (ImageView) child;
            } else if (child instanceof ImageView) {
                arrow = (ImageView) child;
            }
        }
        // The icon's content box must be square; for example, 48 wide with 6 px padding each side
        // leaves 36, so its height minus vertical padding must also be 36.
        int side = icon.getWidth() - icon.getPaddingLeft() - icon.getPaddingRight();
        assertTrue(side > 0 && side == icon.getHeight() - icon.getPaddingTop() - icon.getPaddingBottom());
        // The arrow must have content width, start at or after the icon's content edge, and lie
        // wholly inside the entry.
        assertTrue(arrow.getWidth() - arrow.getPaddingLeft() - arrow.getPaddingRight() > 0 && arrow.getHeight() > 0
                && arrow.getLeft() >= icon.getRight() - icon.getPaddingRight() && arrow.getRight() <= chosen.getWidth()
                && arrow.getTop() >= 0 && arrow.getBottom() <= chosen.getHeight());
        AppsCarSession.draw(music, "music-car-playlists.png");
    }

    @Test
    public void aPageOpenedFromAListCoversThePageBeneath() throws Exception {
        MusicFourWheelerActivity music = start();
        // Artists from the menu, then Ann: her albums open over the artists
        music.findViewById(R.id.menuEntry).performClick();
        // Waits only for the second entry, the one tapped next.
        ViewGroup menu = rows((ViewGroup) music.findViewById(R.id.popupMenu), 2);
        menu.getChildAt(1).performClick();
        AppsCarSession.idle();
        View artists = music.getTopFragment().getView();
        // Waits for both artist rows; row 0 is the artist whose albums are opened next.
        RecyclerView list = rows(AppsCarSession.list(artists), 2);
        list.getChildAt(0).performClick();
        AppsCarSession.idle();
        RecyclerView albums = rows(AppsCarSession.list(music.getTopFragment().getView()), 1);
        assertEquals("AlbumsList", music.getTopFragment().getFocusTag());
        // Row 0 is left out of the reading check.
        for (int i = 1; i < albums.getChildCount(); i++) {
            assertRowReads(albums.getChildAt(i));
        }
        AppsCarSession.draw(music, "music-car-artist.png");

        // the same pixels whether the artists beneath show or not
        Bitmap shown = AppsCarSession.pixels(music);
        artists.setVisibility(View.INVISIBLE);
        Bitmap hidden = AppsCarSession.pixels(music);
        artists.setVisibility(View.VISIBLE);
        // Equal pixels with the artists page hidden show that the albums page fully covers it.
        assertTrue(shown.sameAs(hidden));

        // her album First: each song one row, its number, its title and its duration side by side
        albums.getChildAt(albums.getChildCount() - 1).performClick();
        AppsCarSession.idle();
        RecyclerView songs = rows(AppsCarSession.list(music.getTopFragment().getView()), 2);
        View song = songs.getChildAt(1);
        assertRowReads(song);
        View number = song.findViewById(R.id.secondary);
        View title = song.findViewById(R.id.title);
        View duration = song.findViewById(R.id.count);
        assertEquals("Blue Hour", AppsCarSession.plain(((TextView) title).getText()));
        assertTrue(number.getRight() <= title.getLeft() && title.getRight() <= duration.getLeft());
        // top + bottom is twice a view's centre, so comparing it with the row height keeps each
        // centre within a pixel of the row's middle; a 60-high row with the number at 20 to 40
        // gives 60 and passes.
        assertTrue(Math.abs(number.getTop() + number.getBottom() - song.getHeight()) <= 2
                && Math.abs(duration.getTop() + duration.getBottom() - song.getHeight()) <= 2);
        AppsCarSession.draw(music, "music-car-album-songs.png");
        // This first Back closes the album's songs; the second one, below, leaves the albums page.
        music.findViewById(R.id.backButton).performClick();
        AppsCarSession.idle();

        // Back shows the artists again
        music.findViewById(R.id.backButton).performClick();
        AppsCarSession.idle();
        assertEquals("ArtistsList", music.getTopFragment().getFocusTag());
        // The artists list instance from before is shown again, still with both rows.
        assertTrue(list.isShown() && list.getChildCount() == 2);
    }

    @Test
    public void onTheTwoWheelerAnArtistsAlbumsCoverTheArtists() throws Exception {
        car.session.twoWheeler = true;
        MusicTwoWheelerActivity bike = launch(MusicTwoWheelerActivity.class);

        // the menu page: now playing and the four entries, each row's icon and word side by side
        RecyclerView menu = rows(AppsCarSession.list(bike.currentFragment().getView()), 5);
        AppsCarSession.draw(bike, "music-bike-menu.png");
        assertEquals(5, menu.getChildCount());
        for (int i = 0; i < menu.getChildCount(); i++) {
            assertRowReads(menu.getChildAt(i));
        }

        // from the menu page the artists, then Ann's albums over them
        tapBikeRow(bike, "Artists");
        // The artists screen is kept so that, after Back from the albums, the pixels can be
        // compared with it.
        Bitmap artists = AppsCarSession.pixels(bike);
        AppsCarSession.draw(bike, "music-bike-artists.png");
        tapBikeRow(bike, "Ann");
        RecyclerView albums = rows(AppsCarSession.list(bike.currentFragment().getView()), 2);
        AppsCarSession.draw(bike, "music-bike-artist-albums.png");
        // her header (Ann, 1 album, All tracks) and her album First, each word whole, none over another
        assertEquals(2, albums.getChildCount());
        for (int i = 0; i < albums.getChildCount(); i++) {
            assertRowReads(albums.getChildAt(i));
        }
        ViewGroup pages = (ViewGroup) bike.findViewById(R.id.fragment_container);
        // Menu, artists and albums stay stacked as three pages in the container.
        assertEquals(3, pages.getChildCount());
        Bitmap shown = AppsCarSession.pixels(bike);
        for (int i = 0; i < pages.getChildCount() - 1; i++) {
            // Every page below the top one is hidden; if the pixels stay the same, the top page
            // covers them all.
            pages.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        assertTrue("the pages beneath show through", AppsCarSession.pixels(bike).sameAs(shown));
        for (int i = 0; i < pages.getChildCount() - 1; i++) {
            pages.getChildAt(i).setVisibility(View.VISIBLE);
        }

        // Back on the albums page (its header's back button) shows the artists again
        bike.currentFragment().getView().findViewById(R.id.BACK_BUTTON).performClick();
        AppsCarSession.idle();
        // Back removes the albums page, leaving two pages and the same pixels as the artists
        // screen had before.
        assertEquals(2, pages.getChildCount());
        assertTrue(AppsCarSession.pixels(bike).sameAs(artists));
    }

    /** The app as the launcher starts it: the browser connected, its two songs listed. */
    private MusicFourWheelerActivity start() throws Exception {
        MusicFourWheelerActivity music = launch(MusicFourWheelerActivity.class);
        rows(AppsCarSession.list(music.getTopFragment().getView()), 2);
        return music;
    }

    /** Two artists' songs in the media store, then the music app as the launcher starts it on this car. */
    private <T extends Activity> T launch(Class<T> type) throws Exception {
        // Granted on the car session's application before the store and the service exist.
        shadowOf(car.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeMediaStore store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        store.addSong(1, "Blue Hour", 1, "Ann", 1, "First");
        store.addSong(2, "Morning Rain", 2, "Bob", 2, "Second");
        // Kept so tearDown can destroy the service this launch started.
        service = car.musicService(store);

        MusicProxyActivity proxy = Robolectric.buildActivity(MusicProxyActivity.class,
                car.virtualAppIntent("com.bosch.myspin.music")).setup().get();
        AppsCarSession.idle();
        car.connect();
        // The activity the proxy forwarded to is built from the proxy's next started intent, then
        // idled and connected once more on its own.
        T music = Robolectric.buildActivity(type, shadowOf(proxy).getNextStartedActivity()).setup().get();
        AppsCarSession.idle();
        car.connect();
        return music;
    }

    /** Taps the row with this title on the top page, once its list shows it. */
    private static void tapBikeRow(MusicTwoWheelerActivity bike, String title) throws InterruptedException {
        // Up to 300 rounds of 10 ms with idling; each round reads the top page's list afresh,
        // since pages and rows appear as background loads finish.
        for (int attempt = 0; attempt < 300; attempt++) {
            RecyclerView list = AppsCarSession.list(bike.currentFragment().getView());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.browseItemTitle);
                // Browse rows and music rows name their title views differently, so both ids are
                // tried.
                text = text != null ? text : (TextView) list.getChildAt(i).findViewById(R.id.musicItemTitle);
                if (text != null && title.equals(AppsCarSession.plain(text.getText()))) {
                    list.getChildAt(i).performClick();
                    AppsCarSession.idle();
                    return;
                }
            }
            Thread.sleep(10);
            AppsCarSession.idle();
        }
        throw new AssertionError(title + " not shown");
    }

    /** Each word the row shows lies whole inside it, on one line, over no other word or image of the row. */
    private static void assertRowReads(View row) {
        List<View> parts = new ArrayList<>();
        shownParts(row, parts);
        for (View part : parts) {
            if (!(part instanceof TextView)) {
                continue;
            }
            TextView word = (TextView) part;
            // The word's bounds in the row's own coordinates, so they can be compared with the
            // row's size and with the other parts.
            Rect at = within(row, word);
            String text = word.getText() + " at " + at;
            assertTrue(text + " is cut", at.height() > 0 && at.left >= 0 && at.top >= 0
                    && at.right <= row.getWidth() && at.bottom <= row.getHeight());
            // Exactly one line, with no ellipsis on it.
            assertEquals(text, 1, word.getLayout().getLineCount());
            assertEquals(text + " is cut", 0, word.getLayout().getEllipsisCount(0));
            // The laid-out line must fit the text's content width and the layout must fit its
            // content height, so no glyph is clipped by padding.
            assertTrue(text + " is cut", word.getLayout().getLineWidth(0) <= word.getWidth()
                    - word.getTotalPaddingLeft() - word.getTotalPaddingRight()
                    && word.getLayout().getHeight() <= word.getHeight() - word.getTotalPaddingTop()
                    - word.getTotalPaddingBottom());
            for (View other : parts) {
                // Rect.intersects ignores parts that only touch edges, so words side by side with
                // no gap still pass.
                if (other != word && Rect.intersects(at, within(row, other))) {
                    fail(text + " lies over " + (other instanceof TextView ? ((TextView) other).getText() : "an image"));
                }
            }
        }
    }

    /** The row's shown words and pictures. */
    private static void shownParts(View view, List<View> parts) {
        // Text counts when it is non-empty and shown, and an image when it has a drawable and is
        // shown; any other view group is searched further.
        if (view instanceof TextView ? ((TextView) view).length() > 0 && view.isShown()
                : view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.isShown()) {
            parts.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownParts(((ViewGroup) view).getChildAt(i), parts);
            }
        }
    }

    private static Rect within(View row, View part) {
        Rect at = new Rect(0, 0, part.getWidth(), part.getHeight());
        ((ViewGroup) row).offsetDescendantRectToMyCoords(part, at);
        return at;
    }

    /** Waits for the background load until the group holds at least count rows. */
    private static <T extends ViewGroup> T rows(T group, int count) throws InterruptedException {
        // The group is returned even if it never reaches count rows, so the caller's own
        // assertions report the shortfall.
        for (int i = 0; i < 300 && group.getChildCount() < count; i++) {
            Thread.sleep(10);
            AppsCarSession.idle();
        }
        return group;
    }

    /** The controller the screen reads reports a current song (it does not play: play/pause offers "Play"). */
    private static void current(Activity activity) {
        ShadowMediaController controller = shadowOf(
                (MediaController) MediaControllerCompat.getMediaController(activity).getMediaController());
        // The media id "1" and the title match the first song launch() put in the store; no
        // playback state is set.
        controller.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "1")
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Hour").putLong(MediaMetadata.METADATA_KEY_DURATION, 180000)
                .build());
    }
}
