/*
 * Starts a car session, opens the maps activity from the launcher's intent with fine location
 * granted, then connects the car. It checks the map's button layout, opens the search page through
 * the search button, and checks two things there: that the page fills the content frame and that
 * the search container takes the header's width minus the action button. A real touch sequence
 * then goes through the window to check that a tap on the input focuses it. Screenshots of the map
 * and of the search page are saved along the way.
 */
package com.bosch.myspin.virtualapps.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The maps search on the car's 800x480 screen: the search box fills the header after the action button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class AppsMapsSearchBoxTest {

    /**
     * Built with each test instance and started at once, so every test gets its own session;
     * tearDown stops it.
     */
    private final AppsCarSession car = new AppsCarSession().start();

    @After
    public void tearDown() {
        car.stop();
    }

    @Test
    public void theSearchBoxTakesTheHeaderAfterTheButtonAndATapFocusesIt() throws Exception {
        // Granted before the activity is built, so the permission already holds while its setup
        // runs.
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                car.virtualAppIntent("com.bosch.myspin.maps")).setup().get();
        // Pending main-looper work from the activity's setup runs before the car connects, so the
        // connection meets a finished activity.
        AppsCarSession.idle();
        car.connect();
        // without a route (recenter hidden) the follow button sits at the bottom, clear of the search button
        assertTrue(activity.findViewById(R.id.followButton).getTop() >= activity.findViewById(R.id.searchButton).getBottom());
        AppsCarSession.draw(activity, "maps-car.png");
        activity.findViewById(R.id.searchButton).performClick();
        AppsCarSession.idle();

        // The search page's view is read from what onPreviousClicked returns after the click has
        // been idled through.
        View search = activity.onPreviousClicked().getView();
        // the search page covers the map and its buttons
        assertEquals(activity.findViewById(R.id.content_frame).getHeight(), search.getHeight());
        View header = search.findViewById(R.id.header_layout);
        View button = search.findViewById(R.id.action_button);
        // For example, an 800-wide header with an 80-wide action button must leave a 720-wide
        // search container, with no margin or gap between them.
        assertEquals(header.getWidth() - button.getWidth(), search.findViewById(R.id.searchContainer).getWidth());
        EditText input = search.findViewById(R.id.searchInput);
        // Checked before the tap so that the later focus assertion proves the tap gave the focus.
        assertFalse(input.isFocused());
        int[] at = new int[2];
        input.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The centre of the input in window coordinates; for an input at (100, 20) that is 400 by
        // 40, the tap lands at (300, 40).
        float x = at[0] + input.getWidth() / 2f;
        float y = at[1] + input.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // Sent through the decor view rather than performClick, so hit testing and focus-on-touch
        // run as they would for a finger on the screen.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows 50 ms after the down at the same point, well inside the long-press
        // timeout, so the pair is a plain tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppsCarSession.idle();
        assertTrue(input.isFocused());
        AppsCarSession.draw(activity, "maps-search-car.png");
    }
}
