package com.bosch.myspin.virtualapps.music.ui;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;
import com.bosch.myspin.virtualapps.music.service.HomeMediaStore;
import com.bosch.myspin.virtualapps.music.service.MusicService;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * The music app as the launcher starts it on the car's 800x480 screen: a top bar one row high, the songs below;
 * now playing with its controls, on a car and on a two-wheeler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class HomeMusicCarScreenTest {

    private final AppsCarSession car = new AppsCarSession().start();
    private ServiceController<MusicService> service;

    @After
    public void tearDown() {
        car.stop();
        service.destroy();
    }

    @Test
    public void theSongsShowBelowTheTopBar() throws Exception {
        shadowOf(car.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeMediaStore store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        store.addSong(1, "Blue Hour", 1, "Ann", 1, "First");
        store.addSong(2, "Morning Rain", 2, "Bob", 2, "Second");
        service = car.musicService(store);

        MusicProxyActivity proxy = Robolectric.buildActivity(MusicProxyActivity.class,
                car.virtualAppIntent("com.bosch.myspin.music")).setup().get();
        AppsCarSession.idle();
        car.connect();
        MusicFourWheelerActivity music = Robolectric.buildActivity(MusicFourWheelerActivity.class,
                shadowOf(proxy).getNextStartedActivity()).setup().get();
        AppsCarSession.idle();
        car.connect();
        RecyclerView list = AppsCarSession.list(music.getTopFragment().getView());
        for (int i = 0; i < 300 && list.getChildCount() < 2; i++) {
            Thread.sleep(10);
            AppsCarSession.idle();
        }

        View topBar = music.findViewById(R.id.topBar);
        assertEquals((int) ScreenHelper.getRowHeight(), topBar.getHeight());
        assertEquals(music.getWindow().getDecorView().getHeight() - topBar.getHeight(),
                music.findViewById(R.id.contentContainer).getHeight());
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
        AppsCarSession.draw(music, "music-car.png");

        // a song is current: now playing opens over the list, each of its controls shows its image
        current(music);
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
    public void onTheTwoWheelerAnArtistsAlbumsCoverTheArtists() throws Exception {
        shadowOf(car.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeMediaStore store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        store.addSong(1, "Blue Hour", 1, "Ann", 1, "First");
        store.addSong(2, "Morning Rain", 2, "Bob", 2, "Second");
        service = car.musicService(store);
        car.session.twoWheeler = true;
        MusicProxyActivity proxy = Robolectric.buildActivity(MusicProxyActivity.class,
                car.virtualAppIntent("com.bosch.myspin.music")).setup().get();
        AppsCarSession.idle();
        car.connect();
        MusicTwoWheelerActivity bike = Robolectric.buildActivity(MusicTwoWheelerActivity.class,
                shadowOf(proxy).getNextStartedActivity()).setup().get();
        AppsCarSession.idle();
        car.connect();

        // from the menu page the artists, then Ann's albums over them
        tapBikeRow(bike, "Artists");
        Bitmap artists = bikePixels(bike);
        tapBikeRow(bike, "Ann");
        AppsCarSession.draw(bike, "music-bike-artist-albums.png");
        ViewGroup pages = (ViewGroup) bike.findViewById(R.id.fragment_container);
        assertEquals(3, pages.getChildCount());
        Bitmap shown = bikePixels(bike);
        for (int i = 0; i < pages.getChildCount() - 1; i++) {
            pages.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        assertTrue("the pages beneath show through", bikePixels(bike).sameAs(shown));
        for (int i = 0; i < pages.getChildCount() - 1; i++) {
            pages.getChildAt(i).setVisibility(View.VISIBLE);
        }

        // Back on the albums page (its header's back button) shows the artists again
        bike.currentFragment().getView().findViewById(R.id.BACK_BUTTON).performClick();
        AppsCarSession.idle();
        assertEquals(2, pages.getChildCount());
        assertTrue(bikePixels(bike).sameAs(artists));
    }

    /** Taps the row with this title on the top page, once its list shows it. */
    private static void tapBikeRow(MusicTwoWheelerActivity bike, String title) throws InterruptedException {
        for (int attempt = 0; attempt < 300; attempt++) {
            RecyclerView list = AppsCarSession.list(bike.currentFragment().getView());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.browseItemTitle);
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

    /** The window's pixels as the car shows them. */
    private static Bitmap bikePixels(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The controller the screen reads reports a current song (it does not play: play/pause offers "Play"). */
    private static void current(Activity activity) {
        ShadowMediaController controller = shadowOf(
                (MediaController) MediaControllerCompat.getMediaController(activity).getMediaController());
        controller.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "1")
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Hour").putLong(MediaMetadata.METADATA_KEY_DURATION, 180000)
                .build());
    }
}
