/*
 * End-to-end test of the car-side keyboard in the maps virtual app. AppsCarSession wraps a
 * KeyboardSession: its status carries the allowed keyboard IDs, setSize calls report frame sizes
 * into a queue, and transaction code 4097 goes to a ServiceSharedMemoryManager. setUp creates an
 * 800x480 frame buffer at 4 bytes a pixel, starts the car session, and registers a visibility
 * listener and a broadcast receiver that record into lists; tearDown undoes these in reverse
 * order. Each test calls openSearch, drives keys with touch, and can capture the drawn frame with
 * frame.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.RegionDetails;
import com.bosch.myspin.serversdk.KeyboardVisibilityListener;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;
import com.bosch.myspin.virtualapps.AppsCarSession;
import com.bosch.myspin.virtualapps.maps.MapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The car's keyboard in a connected app: the maps search on the car, with the keyboards the app's
 * keyboard settings give, typed into through the head unit's touches and drawn into its frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarKeyboardTest {

    /**
     * The pinyin keyboard's ID, as it appears among the settings' keyboard names and in
     * allowedKeyboards.
     */
    private static final String PINYIN = "com.bosch.myspin.keyboard.pinyin";

    /**
     * The service's side as MySpinService answers the app: the allowed keyboards of the launcher's
     * settings in the status, and the shared memory the app's frames are written to.
     */
    private static class KeyboardSession extends AppsCarSession.Session {
        /**
         * frames holds the shared memory created in setUp. frameSizes receives one size per
         * setSize call, and frame waits on it.
         */
        final ServiceSharedMemoryManager frames = new ServiceSharedMemoryManager();
        final BlockingQueue<Integer> frameSizes = new LinkedBlockingQueue<>();
        /**
         * Null until openSearch copies the list from the last settings bundle. Until then
         * getStatus puts null under the key.
         */
        ArrayList<String> allowedKeyboards;

        @Override
        public Bundle getStatus() {
            Bundle status = super.getStatus();
            // The list is added each time the status is asked for, so a value set later by
            // openSearch is what the app sees on connect.
            status.putStringArrayList("com.bosch.myspin.EXTRA_ALLOWED_KEYBOARDS", allowedKeyboards);
            return status;
        }

        @Override
        public void setSize(int size, int height, int compression) {
            // Only the size is kept. Height and compression are dropped, and frame assumes the
            // 800x480, 32-bit layout.
            frameSizes.add(size);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code goes to the shared-memory manager with the reply parcel. Every other code
            // goes to the base session.
            if (code == 4097) {
                frames.handleRequest(data, reply);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    private final KeyboardSession session = new KeyboardSession();
    private final AppsCarSession car = new AppsCarSession(session) { };
    /** What the keyboard visibility listener and the broadcast were told, in order. */
    private final List<Boolean> told = new ArrayList<>();
    /**
     * Both lists record true or false in call order. Tests compare their toString forms, such as
     * "[true, false]".
     */
    private final List<Boolean> broadcast = new ArrayList<>();
    private final KeyboardVisibilityListener listener = new KeyboardVisibilityListener() {
        @Override
        public void onKeyboardVisibilityChanged(boolean visible) {
            told.add(visible);
        }
    };
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra is recorded as false.
            broadcast.add(intent.getBooleanExtra("com.bosch.myspin.EXTRA_KEYBOARD_VISIBILITY", false));
        }
    };
    private MapsActivity maps;
    private EditText input;

    @Before
    public void setUp() throws Exception {

        // 800 * 480 * 4 = 1,536,000 bytes, one full frame at 4 bytes a pixel, which matches what
        // frame decodes.
        session.frames.createMemory(800 * 480 * 4);
        car.start();
        // Registered after car.start. tearDown removes the receiver and listener before car.stop,
        // so they are in place for the whole session.
        MySpinServerSdk.getInstance().registerKeyboardVisibilityListener(listener);
        car.app.registerReceiver(receiver, new IntentFilter("com.bosch.myspin.intent.event.KEYBOARD_VISIBILITY_CHANGED"));
    }

    @After
    public void tearDown() {
        car.app.unregisterReceiver(receiver);
        MySpinServerSdk.getInstance().unregisterKeyboardVisibilityListener(listener);
        car.stop();
        session.frames.release();
    }

    /**
     * The phone's main screen (which registers the keyboards) is made, the app's keyboard settings
     * set, the car connected and the search field of the maps on the car focused.
     */
    private void openSearch(String... keyboards) throws Exception {
        // This must come before the settings are read, so that the available keyboards include the
        // ones this screen registers.
        Robolectric.buildActivity(DisconnectedMySpinServiceControlActivity.class).setup();
        Set<RegionDetails> chosen = new HashSet<>();
        // Keeps the available keyboards whose names are among the given IDs. An ID matching none
        // is skipped without error, which leaves fewer keyboards allowed.
        for (RegionDetails keyboard : car.launcher.getAppSettings().getAvailableKeyboards()) {
            if (Arrays.asList(keyboards).contains(keyboard.getName())) {
                chosen.add(keyboard);
            }
        }
        car.launcher.getAppSettings().setPreferredKeyboards(chosen);
        // The allowed list is taken from the newest bundle in car.init.settings. getStatus then
        // returns that list.
        session.allowedKeyboards = car.init.settings.get(car.init.settings.size() - 1)
                .getStringArrayList("com.bosch.myspin.EXTRA_ALLOWED_KEYBOARDS");
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        maps = Robolectric.buildActivity(MapsActivity.class, car.virtualAppIntent("com.bosch.myspin.maps")).setup().get();
        // Each idle lets posted work finish before the next step. The car connects only after the
        // maps activity is set up.
        AppsCarSession.idle();
        car.connect();
        maps.findViewById(R.id.searchButton).performClick();
        AppsCarSession.idle();
        // onPreviousClicked returns an object whose view holds the search field. Focusing the
        // field is what brings the keyboard up.
        input = maps.onPreviousClicked().getView().findViewById(R.id.searchInput);
        input.requestFocus();
        AppsCarSession.idle();
    }

    /**
     * Casts the keyboard registered for Locale.CHINESE. If another kind or none is registered,
     * this throws a ClassCastException or a NullPointerException.
     */
    private static PinyinKeyboardView chinese() {
        return (PinyinKeyboardView) KeyboardRegister.getInstance().getExternalKeyboard(Locale.CHINESE).getKeyboard();
    }

    /**
     * Linear search by key text, which also finds special keys by their layout names such as
     * "*hide" and "*lang". The AssertionError names the missing key, so the test fails with a
     * clear message.
     */
    private static MySpinKeyboardButton key(List<MySpinKeyboardButton> keys, String text) {
        for (MySpinKeyboardButton key : keys) {
            if (text.equals(key.getText())) {
                return key;
            }
        }
        throw new AssertionError("no key " + text);
    }

    /** The head unit's touch on a key of the keyboard. */
    private void touch(MySpinKeyboardButton key) throws RemoteException {
        Rect at = key.getPosition();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same moment at the key's centre, in keyboard coordinates. The idle
        // afterwards applies the key's effect before the caller asserts.
        session.client.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        session.client.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        AppsCarSession.idle();
    }

    /**
     * A key shows its image in the car's frame (the keyboard scaled to the car's size): the image's colour left of
     * its word.
     */
    private void assertKeyShows(PinyinKeyboardView keyboard, Bitmap frame, String text, int drawable) {
        Bitmap image = BitmapFactory.decodeResource(maps.getResources(), drawable);
        Rect at = key(keyboard.getMainButtons(), text).getPosition();
        // With the image centred on the key, x lies 3 pixels in from its left edge, matching image
        // column 3 on the middle row. Keyboard coordinates are scaled by 800/width and 480/height
        // with integer division, e.g. x 400 on a keyboard 1600 wide maps to frame x 200.
        int x = at.centerX() - image.getWidth() / 2 + 3;
        assertEquals(image.getPixel(3, image.getHeight() / 2),
                frame.getPixel(x * 800 / keyboard.getWidth(), at.centerY() * 480 / keyboard.getHeight()));
    }

    /** The frame the car gets: the service asks for one and reads it from the shared memory. */
    private Bitmap frame(String png) throws Exception {
        // onStart asks for a frame. poll waits up to 10 seconds for the size reported by setSize,
        // and the test fails with "no frame" if none comes.
        session.client.onStart();
        Integer size = session.frameSizes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no frame", size);
        byte[] raw = new byte[size];
        session.frames.getReader().read(raw, 0, size);
        // uncompressed, 32 bit ARGB little endian (the head unit named no compression or format)
        int[] pixels = new int[800 * 480];
        // The bytes are read as 800*480 little-endian ints. A size under 1,536,000 bytes leaves
        // the IntBuffer short, and get throws BufferUnderflowException.
        ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels);
        Bitmap frame = Bitmap.createBitmap(pixels, 800, 480, Bitmap.Config.ARGB_8888);
        // The frame is also written as a PNG at the given path, after creating its directories.
        // PNG ignores the quality argument 100.
        File file = new File(png);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return frame;
    }

    @Test
    public void pinyinTypedOnTheCarsKeyboardAndAPickedCandidateEndUpInTheMapsSearch() throws Exception {
        openSearch(PINYIN);

        PinyinKeyboardView keyboard = chinese();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // One visibility change so far, reported once to the listener and once by broadcast.
        assertEquals("[true]", told.toString());
        assertEquals("[true]", broadcast.toString());
        // a single keyboard language has no language key
        for (MySpinKeyboardButton key : keyboard.getMainButtons()) {
            assertNotEquals("*lang", key.getText());
        }

        for (String letter : new String[] {"N", "i", "h", "a", "o"}) {
            touch(key(keyboard.getMainButtons(), letter));
        }
        // Five touches give "nihao" in lowercase, even though the first key's text is "N".
        assertEquals("nihao", input.getText().toString());
        // Touching a candidate from the flyin buttons replaces the typed pinyin in the field with
        // the candidate.
        touch(key(keyboard.getFlyinButtons(), "你好"));
        assertEquals("你好", input.getText().toString());

        // the keyboard lies over the app across the whole width of the car's frame
        Bitmap frame = frame("target/car-keyboard-maps-search.png");
        // Both bottom corners must hold the same opaque colour: x 2 and x 797 of 800, at row 477
        // of 480.
        assertEquals(0xFF202427, frame.getPixel(2, 477));
        assertEquals(0xFF202427, frame.getPixel(797, 477));
        // the hide key shows its icon, not its layout name
        assertKeyShows(keyboard, frame, "*hide", R.drawable.keyboard_hide);
    }

    @Test
    public void theHideKeyAndTheFocusLeavingTheFieldHideTheKeyboardAndSaySo() throws Exception {
        openSearch(PINYIN);
        PinyinKeyboardView keyboard = chinese();

        // The hide key hides the keyboard and the listener gets false.
        touch(key(keyboard.getMainButtons(), "*hide"));
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals("[true, false]", told.toString());

        // the field taking the focus again shows it, the focus moving on hides it
        View icon = maps.onPreviousClicked().getView().findViewById(R.id.searchIcon);
        // The icon becomes focusable in touch mode so focus can leave the input. Moving focus to
        // the icon first makes the next focus on input a real change.
        icon.setFocusableInTouchMode(true);
        icon.requestFocus();
        input.requestFocus();
        AppsCarSession.idle();
        assertEquals(View.VISIBLE, chinese().getVisibility());
        icon.requestFocus();
        AppsCarSession.idle();
        assertEquals(View.GONE, chinese().getVisibility());
        // Four changes in all, each reported once on both channels.
        assertEquals("[true, false, true, false]", told.toString());
        assertEquals("[true, false, true, false]", broadcast.toString());
    }

    @Test
    public void theLanguageKeyMovesToTheNextKeyboardOfTheSettings() throws Exception {
        // a second keyboard registered from outside, for Japanese
        final PinyinKeyboardView[] japaneseView = new PinyinKeyboardView[1];
        // The anonymous extension keeps the view it creates, so the test can reach the Japanese
        // keyboard's keys and visibility.
        KeyboardRegister.getInstance().registerExternalKeyboard(new PinyinKeyboardExtension() {
            @Override
            public View createKeyboard(Context context, int width, int height) {
                japaneseView[0] = (PinyinKeyboardView) super.createKeyboard(context, width, height);
                return japaneseView[0];
            }

            @Override
            public List<String> getSupportedKeyboardLocals() {
                return Collections.singletonList("ja");
            }

            @Override
            public String getId() {
                return "test.keyboard.ja";
            }
        });
        openSearch(PINYIN, "com.bosch.myspin.keyboard.ja");
        // The order of allowedKeyboards decides which keyboard shows first, so first and second
        // are derived from it.
        boolean chineseFirst = session.allowedKeyboards.get(0).equals(PINYIN);

        PinyinKeyboardView first = chineseFirst ? chinese() : japaneseView[0];
        assertEquals(View.VISIBLE, first.getVisibility());
        touch(key(first.getMainButtons(), "*lang"));
        PinyinKeyboardView second = chineseFirst ? japaneseView[0] : chinese();
        // After the language key, the first keyboard is gone and the second visible, with no
        // visibility change reported.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        // the next keyboard types into the same field; the keyboard stayed visible throughout
        touch(key(second.getMainButtons(), "N"));
        assertEquals("n", input.getText().toString());
        assertEquals("[true]", told.toString());

        // The language key on the second keyboard cycles back to the first.
        touch(key(second.getMainButtons(), "*lang"));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        // the language key shows its image, not its layout name
        assertKeyShows(first, frame("target/car-keyboard-two-languages.png"), "*lang", R.drawable.keyboard_language);
    }
}
