/*
 * Tests of the music service that send commands straight to its framework media session callback,
 * reached by reflection and stored in SessionRelay.session so that controllers and the ButtonRelay
 * shadow reach the same session. setUp grants permissions, seeds five songs into a media store
 * provider, each with a three-minute player entry, then creates the service and waits until a play
 * command finds a player. Each test calls a callback, runs the main looper, and checks the shadow
 * player's data source, its state, or the service's fields. The car audio test adds a
 * HomeCarSession, which tearDown stops.
 */
package com.bosch.myspin.virtualapps.music.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.media.MediaBrowserService;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.bosch.myspin.homescreen.HomeCarSession;
import com.bosch.myspin.keyboardlib.HomeMusicWidgetTest;
import com.bosch.myspin.myspinui.WebAppStore;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music app's playback service: songs from the media store, commands through its media
 * session (as the music screens and the car send them), the notification's and media buttons'
 * intents, favourites in the media store playlist, queue and shuffle rules, audio focus with the
 * phone and with the car. Robolectric's media controllers are not joined to sessions: the relays
 * play the system's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeMusicWidgetTest.SessionRelay.class, HomeMusicServiceTest.ButtonRelay.class})
public class HomeMusicServiceTest {

    /** Hands a controller's media button to the music service's session, as the system does. */
    @Implements(MediaController.class)
    public static class ButtonRelay extends ShadowMediaController {
        /**
         * Builds the ACTION_MEDIA_BUTTON intent with the key in EXTRA_KEY_EVENT and calls the
         * stored session callback, which is set only between setUp and tearDown.
         */
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent key) {
            return HomeMusicWidgetTest.SessionRelay.session.onMediaButtonEvent(
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
        }
    }

    // Library order; song ids are index + 1, so "Bravo" is id 2 and "Echo" id 5.
    private static final String[] TITLES = {"Alpha", "Bravo", "Charlie", "Delta", "Echo"};

    private Application app;
    private HomeMediaStore store;
    private ServiceController<MusicService> controller;
    private MusicService service;
    private MediaSession.Callback session;
    private HomeCarSession car;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Registered on the "media" authority, which the MediaStore content URIs use, so the
        // service's queries reach this store.
        store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        for (int i = 0; i < TITLES.length; i++) {
            store.addSong(i + 1, TITLES[i], 1, "Artist", 1, "Album");
            // MediaInfo gives a duration of 180000 ms and no preparation delay, so a seek to 42 s
            // lies within every song.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, songUri(i + 1)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // done at start-up by the app's notification channel set-up
        app.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "myspin_notification_channel_music", "Music", NotificationManager.IMPORTANCE_LOW));
        WebAppStore.setAppName("myspin_notification_channel_music");

        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        store.open();
        // The callback must be stored before waitForLibrary, which plays through it and through
        // the relay.
        session = frameworkCallback((MediaSessionCompat) field(service, "mediaSession"));
        HomeMusicWidgetTest.SessionRelay.session = session;
        waitForLibrary();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Cleared so that a button relayed after this test cannot reach the destroyed service.
        HomeMusicWidgetTest.SessionRelay.session = null;
        if (car != null) {
            car.stop();
        }
    }

    // The song's content URI: id 2 gives the external audio media URI followed by "/2".
    private static Uri songUri(int id) {
        return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so inherited fields throw
        // NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The callback the framework media session calls for a controller's command. */
    private static MediaSession.Callback frameworkCallback(MediaSessionCompat compat) throws Exception {
        MediaSession fw = (MediaSession) compat.getMediaSession();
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
        throw new AssertionError("no session callback");
    }

    private void idle() {
        // Runs only what is queued on the main looper; the media store work on background threads
        // needs the sleeps used elsewhere.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media store is read on background threads; play is refused until songs are there. */
    private void waitForLibrary() throws Exception {
        // Up to 300 rounds of about 10 ms each; every round sends play until the service has a
        // player, which shows that the library has loaded.
        for (int i = 0; i < 300 && player() == null; i++) {
            idle();
            session.onPlay();
            idle();
            Thread.sleep(10);
        }
        assertTrue("library never loaded", player() != null);
        // Stops again so each test starts with nothing playing.
        session.onStop();
        idle();
    }

    private MediaPlayer player() throws Exception {
        Object musicPlayer = field(service, "mediaPlayer");
        // The wrapper field stays null until something has been played; otherwise its inner player
        // is returned.
        return musicPlayer == null ? null : (MediaPlayer) field(musicPlayer, "player");
    }

    /** Title of the song the player is set to. */
    private String playing() throws Exception {
        // Matches the player's data source against each song's URI and returns that title, or null
        // when none matches.
        DataSource source = shadowOf(player()).getDataSource();
        for (int i = 0; i < TITLES.length; i++) {
            if (DataSource.toDataSource(app, songUri(i + 1)).equals(source)) {
                return TITLES[i];
            }
        }
        return null;
    }

    private ShadowMediaPlayer.State state() throws Exception {
        return shadowOf(player()).getState();
    }

    private String songPath(int id, String title) {
        // The media id of a song in the songs list: songPath(2, "Bravo") gives
        // "id:2[kBravo]@__songs__kBravo".
        return "id:" + id + "[k" + title + "]@__songs__k" + title;
    }

    @Test
    public void playsPausesSkipsSeeksAndKeepsFavourites() throws Exception {
        session.onPlayFromMediaId(songPath(2, "Bravo"), null);
        idle();
        assertEquals("Bravo", playing());
        assertEquals(ShadowMediaPlayer.State.STARTED, state());

        // Skipping from id 2 in library order gives id 3, "Charlie".
        session.onSkipToNext();
        idle();
        assertEquals("Charlie", playing());

        session.onSeekTo(42000);
        idle();
        assertEquals(42000, player().getCurrentPosition());

        session.onPause();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state());
        session.onPlay();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, state());

        // favourites are the media store playlist "<prefix> Favorites"
        session.onCustomAction("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_FAVORITE", new Bundle());
        assertTrue(new FavoritesManager(app).isInPlaylist(3));
        session.onCustomAction("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_FAVORITE", new Bundle());
        assertFalse(new FavoritesManager(app).isInPlaylist(3));
    }

    @Test
    public void aPlaybackErrorStopsWithoutCallingTheFailedPlayer() throws Exception {
        session.onPlayFromMediaId(songPath(1, "Alpha"), null);
        idle();
        ShadowMediaPlayer failed = shadowOf(player());
        // as on a device, a call that the failed player does not accept fails
        failed.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_IO, 0);
        idle();
        // The service records STATE_ERROR as its own playback state instead of calling the player
        // again.
        assertEquals(PlaybackStateCompat.STATE_ERROR, field(service, "playbackState"));
    }

    @Test
    public void queueWrapsAroundBothWays() throws Exception {
        // Echo is the last of five; next wraps to Alpha, and previous from Alpha wraps back to
        // Echo.
        session.onPlayFromMediaId(songPath(5, "Echo"), null);
        idle();
        session.onSkipToNext();
        idle();
        assertEquals("Alpha", playing());
        session.onSkipToPrevious();
        idle();
        assertEquals("Echo", playing());
    }

    @Test
    public void shuffleVisitsEverySongOnceThenContinuesInOrder() throws Exception {
        Bundle shuffle = new Bundle();
        shuffle.putBoolean("com.bosch.myspin.music.PLAY_WITH_SHUFFLE", true);
        // the library's load, noticed while the first plays waited for it, is taken in by a skip
        session.onSkipToNext();
        idle();
        // each try has its own shuffle order
        for (int attempt = 0; attempt < 5; attempt++) {
            // Each attempt starts again from Charlie with the shuffle extra; four skips then reach
            // all five songs.
            session.onPlayFromMediaId(songPath(3, "Charlie"), shuffle);
            idle();
            List<String> order = new ArrayList<>(Arrays.asList(playing()));
            for (int i = 1; i < TITLES.length; i++) {
                session.onSkipToNext();
                idle();
                order.add(playing());
            }
            assertEquals("Charlie", order.get(0));
            // Five distinct titles in five plays proves that no song repeated before every song
            // had played.
            assertEquals(order.toString(), TITLES.length, new HashSet<>(order).size());
        }

        // shuffle off: the next song follows the current one in library order
        session.onCustomAction("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE", new Bundle());
        // At Echo (index 4), the next is (4 + 1) % 5 = 0, Alpha, so the check also covers the
        // wrap.
        int index = Arrays.asList(TITLES).indexOf(playing());
        session.onSkipToNext();
        idle();
        assertEquals(TITLES[(index + 1) % TITLES.length], playing());
    }

    @Test
    public void shuffleCanBeSwitchedOnBeforeAnythingIsQueued() throws Exception {
        // A second service whose library is never waited for, so shuffle is toggled while its
        // queue is still empty.
        ServiceController<MusicService> fresh = Robolectric.buildService(MusicService.class).create();
        MediaSessionCompat freshSession = (MediaSessionCompat) field(fresh.get(), "mediaSession");
        frameworkCallback(freshSession).onCustomAction("com.bosch.myspin.music.CUSTOM_ACTION_TOGGLE_SHUFFLE", new Bundle());
        idle();
        // The first custom action of the published playback state carries the shuffle flag.
        PlaybackStateCompat.CustomAction shuffle = freshSession.getController().getPlaybackState().getCustomActions().get(0);
        assertTrue(shuffle.getExtras().getBoolean("com.bosch.myspin.music.EXTRA_SHUFFLE"));
        fresh.destroy();
    }

    /** Hands the session's metadata and playback state to the notification's controller, as the system does. */
    private void relayStateToNotification() throws Exception {
        // mMetadata is declared on the superclass of the session's implementation, while the state
        // is read through its getPlaybackState method.
        Object impl = field(field(service, "mediaSession"), "mImpl");
        Field metadataField = impl.getClass().getSuperclass().getDeclaredField("mMetadata");
        metadataField.setAccessible(true);
        MediaMetadataCompat metadata = (MediaMetadataCompat) metadataField.get(impl);
        java.lang.reflect.Method getState = impl.getClass().getMethod("getPlaybackState");
        getState.setAccessible(true);
        PlaybackStateCompat state = (PlaybackStateCompat) getState.invoke(impl);
        // The notifier's own controller gets no session callbacks in Robolectric, so both values
        // are fired into its shadow by hand.
        MediaControllerCompat notification = (MediaControllerCompat) field(field(service, "notifier"), "mediaController");
        ShadowMediaController shadow = shadowOf((MediaController) notification.getMediaController());
        shadow.executeOnMetadataChanged((android.media.MediaMetadata) metadata.getMediaMetadata());
        shadow.executeOnPlaybackStateChanged((android.media.session.PlaybackState) state.getPlaybackState());
        idle();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsReachTheService() throws Exception {
        session.onPlayFromMediaId(songPath(2, "Bravo"), null);
        idle();
        relayStateToNotification();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(412, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Bravo", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // previous, pause, next
        assertEquals(3, shown.actions.length);

        // the system starts the service with the button's intent
        Intent next = shadowOf(shown.actions[2].actionIntent).getSavedIntent();
        controller.withIntent(next).startCommand(0, 1);
        idle();
        assertEquals("Charlie", playing());
        Intent pause = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        controller.withIntent(pause).startCommand(0, 2);
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state());
    }

    @Test
    public void theMediaButtonReceiverHandsTheKeyToTheService() throws Exception {
        session.onPlayFromMediaId(songPath(1, "Alpha"), null);
        idle();
        ComponentName name = new ComponentName(app, MusicService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(name);
        // Binding the media browser interface now returns this service's binder, so the receiver's
        // media browser connects to the running service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The next key sent while Alpha plays should move the player on to Bravo.
        app.sendBroadcast(button);
        idle();
        // the receiver reaches the service through its media browser and hands over the key
        assertEquals("Bravo", playing());
    }

    @Test
    public void audioFocusOfThePhoneAndOfTheCarPauseAndResume() throws Exception {
        session.onPlayFromMediaId(songPath(1, "Alpha"), null);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        // a call on the phone takes the audio for a while, then gives it back
        AudioManager.OnAudioFocusChangeListener phone = shadowOf(app.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        phone.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state());
        phone.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        // Paused, so playback on the car below starts from a fresh play request.
        session.onPause();
        idle();

        // connected to a car that handles audio: playing waits for the car's main channel
        car = new HomeCarSession().start();
        car.session.audioHandling = true;
        Robolectric.buildActivity(Activity.class).setup();
        HomeCarSession.idle();
        car.connect();
        session.onPlayFromMediaId(songPath(3, "Charlie"), null);
        idle();
        // The last audio control sent to the car is checked; until the car grants the channel, the
        // player stays stopped.
        Bundle request = car.session.audioControls.get(car.session.audioControls.size() - 1);
        assertEquals(1, request.getInt("KEY_AUDIO_CONTROL"));
        assertEquals(1, request.getInt("KEY_AUDIO_TYPE"));
        assertFalse(player().isPlaying());
        car.audioFocus(1);
        idle();
        // Once the channel opens, the requested song, Charlie, starts playing.
        assertEquals("Charlie", playing());
        assertTrue(player().isPlaying());
        // the car's own source suspends the channel, then opens it again
        car.audioFocus(2);
        idle();
        assertFalse(player().isPlaying());
        car.audioFocus(1);
        idle();
        assertTrue(player().isPlaying());
        // closed for good: paused, and the focus is given back to the car
        car.audioFocus(3);
        idle();
        assertFalse(player().isPlaying());
        assertEquals(5, car.session.audioControls.get(car.session.audioControls.size() - 1).getInt("KEY_AUDIO_CONTROL"));
    }
}
