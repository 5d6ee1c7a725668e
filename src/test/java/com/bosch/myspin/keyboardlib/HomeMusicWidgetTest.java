/*
 * Exercises the music widget against a real MusicService built by Robolectric, with songs served
 * from an in-memory media store. setUp creates the service, points SessionRelay at the callback
 * inside its platform media session, and makes a browser-service bind for the service's component
 * return the service's binder. Controllers are not joined to sessions, so commands reach the
 * service through SessionRelay. After each step, relayState copies the session's metadata and
 * playback state to the widget's controller. tapPlay waits until playback really starts before
 * titles, buttons and the header intent are checked.
 */
package com.bosch.myspin.keyboardlib;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.media.MediaBrowserService;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;
import com.bosch.myspin.homescreen.HomeCarSession;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.myspinui.WebAppStore;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;
import com.bosch.myspin.virtualapps.music.service.HomeMediaStore;
import com.bosch.myspin.virtualapps.music.service.MusicService;
import com.bosch.myspin.virtualapps.music.ui.MusicProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music widget of the car home screen: it connects to the music service, shows what plays and
 * plays, pauses and skips through the service's media session. Robolectric's media controllers are
 * not joined to sessions, so the test plays the system's part: it hands the widget's transport
 * commands to the session and the session's state back to the widget's controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi", shadows = HomeMusicWidgetTest.SessionRelay.class)
public class HomeMusicWidgetTest {

    /** Hands transport commands of any controller to the music service's session, as the system does. */
    @Implements(MediaController.TransportControls.class)
    public static class SessionRelay {
        /**
         * Static because Robolectric creates the shadow instances, so setUp can reach them only
         * through a static field; tearDown resets it so no test forwards to another test's
         * session.
         */
        public static MediaSession.Callback session;

        /**
         * Each shadowed transport method calls the matching session callback directly on the
         * calling thread, so the service has reacted by the time the click returns.
         */
        @Implementation
        protected void play() {
            session.onPlay();
        }

        @Implementation
        protected void pause() {
            session.onPause();
        }

        @Implementation
        protected void skipToNext() {
            session.onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            session.onSkipToPrevious();
        }
    }

    /**
     * Two songs, so skipping next must change the title; which one plays first is not fixed, and
     * the test accepts either.
     */
    private static final String[] TITLES = {"Alpha", "Bravo"};

    private Application app;
    private ServiceController<MusicService> service;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeMediaStore store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        for (int i = 0; i < TITLES.length; i++) {
            // Song ids start at 1, matching the suffix of the content URI registered with the
            // shadow player below.
            store.addSong(i + 1, TITLES[i], 1, "Artist", 1, "Album");
            // Robolectric's shadow player needs media info for each data source it is given; each
            // song gets a duration of 180000 ms (three minutes) and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1))),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        app.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "myspin_notification_channel_music", "Music", NotificationManager.IMPORTANCE_LOW));
        WebAppStore.setAppName("myspin_notification_channel_music");

        // Only create() runs; the service is never started through an intent, and its binder is
        // taken straight from onBind below.
        service = Robolectric.buildService(MusicService.class).create();
        store.open();
        // Runs after create(), so the service's mediaSession field is already populated.
        SessionRelay.session = frameworkCallback(mediaSession());
        ComponentName name = new ComponentName(app, MusicService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(name);
        // Registers the service's binder for exactly this intent, so when the widget binds with
        // the browser service action and this component it connects to the in-process service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.get().onBind(bind));

        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WidgetFragment widget = new MusicWidgetFactory().createWidget(new WidgetSize(2, 2), 4, 80f);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, widget).commitNow();
        // Drains the main looper so the widget's connection to the service has completed before
        // any test runs.
        idle();
    }

    @After
    public void tearDown() {
        service.destroy();
        // Clearing the static session keeps commands from a later test from reaching this test's
        // destroyed service.
        SessionRelay.session = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object target, String name) throws Exception {
        // Starts at the runtime class and walks up the superclasses until a declared field of that
        // name is found, so fields of a parent class are reachable; past Object it rethrows the
        // last NoSuchFieldException.
        Class<?> type = target.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    private MediaSessionCompat mediaSession() throws Exception {
        return (MediaSessionCompat) field(service.get(), "mediaSession");
    }

    /** The callback the framework media session calls for a controller's command. */
    private static MediaSession.Callback frameworkCallback(MediaSessionCompat compat) throws Exception {
        // getMediaSession on the compat session returns the platform session typed as Object,
        // hence the cast.
        MediaSession fw = (MediaSession) compat.getMediaSession();
        // The handler field is matched by its type's simple name because that class is not public.
        // The first field of type MediaSession.Callback inside it is the callback to relay to.
        for (Field f : MediaSession.class.getDeclaredFields()) {
            if (f.getType().getSimpleName().equals("CallbackMessageHandler")) {
                f.setAccessible(true);
                Object handler = f.get(fw);
                for (Field g : handler.getClass().getDeclaredFields()) {
                    if (g.getType() == MediaSession.Callback.class) {
                        g.setAccessible(true);
                        return (MediaSession.Callback) g.get(handler);
                    }
                }
            }
        }
        // Fails the test when the session holds no callback field to relay to.
        throw new AssertionError("no session callback");
    }

    /** Hands the session's metadata and playback state to the widget's controller. */
    private void relayState() throws Exception {
        // mImpl, mMetadata and getPlaybackState belong to the compat session's implementation
        // object; setAccessible is still needed on the public method when the implementation class
        // itself is not public.
        Object impl = field(mediaSession(), "mImpl");
        MediaMetadataCompat metadata = (MediaMetadataCompat) field(impl, "mMetadata");
        Method getState = impl.getClass().getMethod("getPlaybackState");
        getState.setAccessible(true);
        PlaybackStateCompat state = (PlaybackStateCompat) getState.invoke(impl);
        Fragment widget = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The widget's own controller is used, so the shadow callbacks fire on the controller
        // whose listeners the widget set.
        MediaControllerCompat controller = (MediaControllerCompat) field(widget, "controller");
        ShadowMediaController shadow = shadowOf((MediaController) controller.getMediaController());
        // Metadata is null until something has been set, so null is passed through; both values
        // are converted to the platform types the shadow controller dispatches.
        shadow.executeOnMetadataChanged(metadata == null ? null : (android.media.MediaMetadata) metadata.getMediaMetadata());
        shadow.executeOnPlaybackStateChanged((android.media.session.PlaybackState) state.getPlaybackState());
        // The widget updates its views from these callbacks through main-looper work, drained
        // here.
        idle();
    }

    private MediaPlayer player() throws Exception {
        Object musicPlayer = field(service.get(), "mediaPlayer");
        // Returns null until the service has created its player wrapper; the platform player is
        // read from that wrapper's player field.
        return musicPlayer == null ? null : (MediaPlayer) field(musicPlayer, "player");
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString().replaceAll("[\u2066-\u2069\u200e\u200f\u202a-\u202e]", "");
    }

    private boolean playShown() {
        // The toggle's checked state is how the widget shows playback: checked after play,
        // unchecked after pause.
        return ((CheckableTintableImageView) host.findViewById(R.id.music_widget_toggle_button)).isChecked();
    }

    /** Taps play until the service has read the media store on its background threads. */
    private void tapPlay() throws Exception {
        // Allows up to 300 taps with 10 ms sleeps, about 3 seconds, because the store is read on
        // background threads that idling the main looper does not run. The loop stops as soon as
        // the player plays, so no extra tap toggles it back to pause.
        for (int i = 0; i < 300 && (player() == null || !player().isPlaying()); i++) {
            host.findViewById(R.id.music_widget_toggle_button).performClick();
            idle();
            Thread.sleep(10);
        }
        assertTrue("never played", player() != null && player().isPlaying());
        // Once playing, the session's state is relayed so the widget shows the title and the
        // checked toggle.
        relayState();
    }

    @Test
    public void widgetShowsWhatPlaysAndControlsTheService() throws Exception {
        // Before playback the artist line shows the no-media text and the toggle is unchecked.
        assertEquals(app.getString(R.string.music_no_media), text(R.id.music_widget_artist));
        assertFalse(playShown());

        tapPlay();
        assertTrue(playShown());
        String first = text(R.id.music_widget_title);
        assertTrue(first, first.equals("Alpha") || first.equals("Bravo"));
        // previous, play/pause (now "Pause") and next each show their image, laid out with a size
        HomeCarSession.assertShowsImages(host, R.id.music_widget_previous, R.id.music_widget_toggle_button,
                R.id.music_widget_next);

        // Next goes through SessionRelay to the service, and relayState brings the new title to
        // the widget; it must be the other of the two songs.
        host.findViewById(R.id.music_widget_next).performClick();
        idle();
        relayState();
        String second = text(R.id.music_widget_title);
        assertTrue(second, !second.equals(first) && (second.equals("Alpha") || second.equals("Bravo")));

        // The same toggle now pauses, in the player and in the widget alike.
        host.findViewById(R.id.music_widget_toggle_button).performClick();
        idle();
        relayState();
        assertFalse(player().isPlaying());
        assertFalse(playShown());

        // The header opens the music proxy activity with the extra asking it to show what is
        // playing.
        host.findViewById(R.id.widget_header).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicProxyActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING", false));
    }
}
