/*
 * Runs a 1.2 session that the launcher starts with a configured block screen, and checks the
 * window the service lays over each of the app's activities. It draws the activity and that window
 * into one phone-sized bitmap and reads pixels and texts from it. A swipe driven by synthetic
 * touch events takes the window away, and the next activity must be covered again. Stopping the
 * service must then remove that window too. The window is found through Robolectric's
 * window-manager shadow by its window type, and PNGs of each drawn state are written under target.
 */
package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.launcherapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * While a session runs, the app's screen on the phone is covered by the block screen the
 * application configures (launcher to service to server SDK), with its colour, texts and the
 * service's connection text; a swipe takes it away where the configuration offers the phone mode;
 * the session's end takes it away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectedWindowSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionHandshakeTest session = new SessionHandshakeTest();

    @After
    public void tearDown() throws InterruptedException {
        // Delegates to the shared session helper, which ends whatever service and head-unit work
        // the test left running.
        session.tearDown();
    }

    @Test
    public void theAppsScreenIsCoveredWhileConnectedUntilSwipedAwayOrTheSessionEnds() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            session.byLauncher = true; // with the block screen MySpinApplication set at the launcher
            session.connectV12x(headUnit, 0);
            session.bindServerSdk();
            // setup takes the activity through create, start, resume and visible; idling the main
            // looper afterwards lets the service's window be added over it.
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();

            View block = connectedWindow(first.get());
            // The connected window is drawn after the activity, so black at (5,5) shows that the
            // top window covers the activity there.
            assertEquals("covered", Color.BLACK, draw(first.get(), block, "target/phone-connected-window.png").getPixel(5, 5));
            List<String> texts = texts(block, new ArrayList<String>());
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.blockScreenTitle)));
            // The caption is the block-screen caption string formatted with the connected label,
            // so this also checks that the service's connection text reached the screen.
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.blockScreenCaption,
                    app.getString(R.string.connectedLabel))));
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.manualDisconnectTitle)));

            // swiped up past half the screen: the panel uncovers the phone mode in the configured colour
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            long now = SystemClock.uptimeMillis();
            int x = metrics.widthPixels / 2;
            // The gesture starts in the middle column, 20 pixels above the bottom edge, with one
            // down time shared by every event of the gesture.
            block.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, metrics.heightPixels - 20, 0));
            // 200 ms later the finger is at half the screen height; the drawing taken at this
            // point must show the phone-mode panel in the bottom-left corner.
            block.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, x, metrics.heightPixels / 2, 0));
            Bitmap swiping = draw(first.get(), block, "target/phone-connected-window-swiping.png");
            assertEquals(app.getResources().getColor(R.color.manualDisconnectColor), swiping.getPixel(5, swiping.getHeight() - 5));
            // Moving on to 20 pixels from the top and lifting there completes the swipe; a second
            // of simulated time lets the panel finish and the window be removed.
            block.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, x, 20, 0));
            block.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse("swiped away", block.isAttachedToWindow());

            // the app's next screen is covered again, until the session ends
            first.pause();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // connectedWindow throws when nothing covers the second activity, so this line also
            // asserts that it is covered again.
            block = connectedWindow(second.get());
            SessionHandshakeTest.stopService(session.service);
            session.service = null;
            // Idling lets the service's teardown remove the window on the main thread before its
            // attachment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("gone with the session", block.isAttachedToWindow());
        }
    }

    /** Draws the phone's screen: the activity's window, the connected window on top. */
    private static Bitmap draw(Activity activity, View connectedWindow, String file) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The bitmap is the display's full size, so pixel coordinates line up with the display
        // metrics used for the touch events.
        Bitmap phone = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(phone);
        // Order matters: the activity first, then the connected window over it, as the phone shows
        // them.
        activity.getWindow().getDecorView().draw(canvas);
        connectedWindow.draw(canvas);
        try (FileOutputStream png = new FileOutputStream(file)) {
            phone.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return phone;
    }

    /** The window over the activity's own (of the last application window type). */
    private static View connectedWindow(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Detached views are skipped, and the first attached one whose window type is
            // LAST_APPLICATION_WINDOW is taken as the covering window.
            if (view.isAttachedToWindow() && ((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
                return view;
            }
        }
        throw new AssertionError("no connected window over " + activity);
    }

    /**
     * Walks the view tree depth-first in child order, appending each TextView's text to the given
     * list; views that are neither TextViews nor groups add nothing.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
