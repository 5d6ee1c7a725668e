package com.bosch.myspin.homescreen;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.UpdateResult;
import com.bosch.myspin.launcherlib.internal.RegionImpl;
import com.bosch.myspin.launchershared.indicator.VehicleLayoutPageIndicator;
import com.bosch.myspin.myspinui.WebAppStore;
import com.bosch.myspin.virtualapps.music.ui.MusicProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the car's home screen, started by the launcher-home intent the session hands to the head
 * unit: the widgets page and the app pages in the order the layout editor stored, with the page
 * indicator; a tap launches the app; the blocked dialog when the car forbids a launch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    private HomeCarSession car;
    private ConnectedActivity home;
    private final List<String> order = Arrays.asList("com.bosch.myspin.maps", null, "com.bosch.myspin.music",
            "com.bosch.myspin.calendar", "com.bosch.myspin.contacts", "com.bosch.myspin.dialer");

    @Before
    public void setUp() throws Exception {
        car = new HomeCarSession().start();
        car.launcher.setRegion(new RegionImpl("DE"));
        AppManager apps = car.launcher.getAppManager();
        final LinkedBlockingQueue<UpdateResult> results = new LinkedBlockingQueue<>();
        apps.addStateListener(new AppManager.StateListener() {
            @Override
            public void onResult(UpdateResult result) {
                results.add(result);
            }
        });
        assertNotNull("no whitelist from the cloud", results.poll(20, TimeUnit.SECONDS));
        HomeCarSession.idle();

        // the layout editor's stored arrangement of the car's app grid
        List<LauncherApp> arranged = new ArrayList<>();
        for (String title : order) {
            arranged.add(title == null ? null : find(apps.getApps(), title));
        }
        WebAppStore.setApps(arranged, car.app);

        Intent launcherHome = new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME")
                .setClass(car.app, ConnectedActivity.class)
                .putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", true);
        home = Robolectric.buildActivity(ConnectedActivity.class, launcherHome).setup().get();
        HomeCarSession.idle();
        car.connect();
    }

    @After
    public void tearDown() {
        car.stop();
    }

    private static LauncherApp find(List<LauncherApp> apps, String title) {
        for (LauncherApp app : apps) {
            if (title.equals(app.getTitle())) {
                return app;
            }
        }
        throw new AssertionError(title + " not in the app list");
    }

    private List<View> cells() {
        ViewPager connected = (ViewPager) home.findViewById(R.id.connectedPager);
        View page = connected.getChildAt(0);
        ViewGroup grid = findGrid(page);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        return cells;
    }

    private static ViewGroup findGrid(View view) {
        if (view instanceof AppGridLayout) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeScreenShowsWidgetsAndAppPagesAndLaunchesTheTappedApp() {
        ViewPager homePager = (ViewPager) home.findViewById(R.id.homePager);
        assertEquals(2, homePager.getAdapter().getCount());
        assertEquals("the app grid shows first", 1, homePager.getCurrentItem());

        List<View> cells = cells();
        assertEquals(8, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            String expected = i < order.size() ? order.get(i) : null;
            Object tag = cells.get(i).getTag();
            assertEquals("cell " + i, expected, tag instanceof LauncherApp ? ((LauncherApp) tag).getTitle() : null);
        }
        VehicleLayoutPageIndicator indicator = (VehicleLayoutPageIndicator) home.findViewById(R.id.pageIndicator);
        assertEquals("the widgets page and one app page", 2, indicator.getChildCount());

        cells.get(2).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicProxyActivity.class.getName(), started.getComponent().getClassName());

        homePager.setCurrentItem(0);
        HomeCarSession.idle();
        assertNotNull("the widgets page", home.findViewById(R.id.music_widget_title));
    }

    @Test
    public void knobMovesTheFocusAndSelects() {
        car.knob(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        car.knob(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        View focused = home.getCurrentFocus();
        assertNotNull("the knob leaves touch mode and focuses the grid", focused);
        assertTrue(!home.getWindow().getDecorView().isInTouchMode());
        car.knob(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        car.knob(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        View next = home.getCurrentFocus();
        assertTrue("focus moved", next != null && next != focused);
    }

    @Test
    public void blockedLaunchShowsTheBlockedDialog() {
        home.onFailure(LauncherController.LaunchFailure.BLOCKED_TO_AVOID_MALOPERATION);
        HomeCarSession.idle();
        FocusAwareDialog dialog = (FocusAwareDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
