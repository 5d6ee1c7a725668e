/*
 * Runs the car home screen end to end under Robolectric. setUp installs a native app, appends a
 * China line to the cloud's region file, starts a HomeCarSession, selects Germany and waits up to
 * 20 s for the app manager's first result. It then stores the grid order that cells() later reads
 * back. Each test calls showHome, which builds ConnectedActivity from the launcher-home intent,
 * connects the car and gives the window focus, before tapping, pressing the knob or plugging in a
 * head unit. tearDown dismisses dialogs, stops the car and the music service, and restores the
 * hint preference, the region and touch mode.
 */
package com.bosch.myspin.homescreen;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbAccessory;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.keyboardlib.MusicWidgetFragment;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.UpdateResult;
import com.bosch.myspin.launcherlib.internal.RegionImpl;
import com.bosch.myspin.launchershared.indicator.VehicleLayoutPageIndicator;
import com.bosch.myspin.myspinui.WebAppActivity;
import com.bosch.myspin.myspinui.WebAppStore;
import com.bosch.myspin.virtualapps.music.service.HomeMediaStore;
import com.bosch.myspin.virtualapps.music.service.MusicService;
import com.bosch.myspin.virtualapps.music.ui.MusicProxyActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car's home screen, started by the launcher-home intent the session hands to the head
 * unit: the widgets page and the app pages in the order the layout editor stored, with the page
 * indicator; a tap launches a native, virtual or web app; the car's knob and keys move the focus and
 * select; the blocked dialog when the car forbids a launch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    private HomeCarSession car;
    private ConnectedActivity home;
    /**
     * Titles of the stored grid, in cell order. The null leaves cell 1 empty, so the music app
     * falls on cell 2 and the web app on cell 7.
     */
    private final List<String> order = Arrays.asList("com.bosch.myspin.maps", null, "com.bosch.myspin.music",
            "com.bosch.myspin.calendar", "com.bosch.myspin.contacts", "com.bosch.myspin.dialer", "com.example.radio",
            "com.example.webnews");
    private ActivityController<ConnectedActivity> controller;
    private ActivityController<DisconnectedMySpinServiceControlActivity> phone;
    private ServiceController<MusicService> music;

    @Before
    public void setUp() throws Exception {
        // The radio app, seventh in the order, is installed as a native app that declares the
        // server-SDK flag.
        installMySpinApp("com.example.radio");
        // the cloud's whitelist also serves China, with the same apps as Germany
        Files.write(new File(cloud.data, "regions.txt").toPath(), "CN|101,102,103,104,105,1,2,3,201\n".getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        car = new HomeCarSession().start();
        // the cloud whitelist switched on (settings) and the region chosen, as on the phone before connecting
        car.launcher.getAltType();
        car.launcher.setRegion(new RegionImpl("DE"));
        AppManager apps = car.launcher.getAppManager();
        // A blocking queue lets the test thread wait, with a timeout, for the listener's first
        // result.
        final LinkedBlockingQueue<UpdateResult> results = new LinkedBlockingQueue<>();
        apps.addStateListener(new AppManager.StateListener() {
            @Override
            public void onResult(UpdateResult result) {
                results.add(result);
            }
        });
        // poll returns null after 20 s with no result, and the assertion fails with this message.
        assertNotNull("no whitelist from the cloud", results.poll(20, TimeUnit.SECONDS));
        HomeCarSession.idle();

        // the layout editor's stored arrangement of the car's app grid
        List<LauncherApp> arranged = new ArrayList<>();
        for (String title : order) {
            // find fails the setup and lists every title and type if an ordered title is missing
            // from the app list.
            arranged.add(title == null ? null : find(apps.getApps(), title));
        }
        // Stores the arrangement together with its null gap.
        WebAppStore.setApps(arranged, car.app);
    }

    /** The session hands the launcher-home intent to the head unit, which shows the home screen. */
    private void showHome() {
        Intent launcherHome = new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME")
                .setClass(car.app, ConnectedActivity.class)
                .putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", true);
        controller = Robolectric.buildActivity(ConnectedActivity.class, launcherHome).setup();
        home = controller.get();
        HomeCarSession.idle();
        // connect needs an activity registered at the session, so it runs only after setup and
        // idling.
        car.connect();
        // the head unit shows the home screen: its window gets the focus
        controller.windowFocusChanged(true);
        HomeCarSession.idle();
    }

    @After
    public void tearDown() throws Exception {
        // Dismissing the shown dialogs keeps them out of the next test's dialog lookups.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        car.stop();
        if (music != null) {
            music.destroy();
        }
        // the driving hint, dismissed by a test, shows again on the next home screen
        UiPreferences.getInstance(car.app).setDisclaimerDismissed(false);
        if (phone != null) {
            // the car gone, the phone screen closes; a plain head unit plugged in next: the launcher, which
            // outlives the test, blocks nothing again and has the region the other tests leave
            phone.newIntent(car.attached(new UsbAccessory("Acme", "HU", null, "1.0", null, "42")));
            phone.pause().stop().destroy();
            car.launcher.setRegion(new RegionImpl("DE"));
            HomeCarSession.idle();
        }
        // Restores touch mode, which knobAndKeysMoveTheFocusAndSelect turns off.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Installs the package with the server-SDK meta-data flag and registers its main activity for
     * the MAIN action twice, once unscoped and once scoped to the package, so both kinds of query
     * resolve it.
     */
    private static void installMySpinApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("usesMySPINServerSDK", true);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = packageName;
        main.activityInfo.name = packageName + ".MainActivity";
        main.activityInfo.exported = true;
        main.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(packageManager).addResolveInfoForIntent(new Intent("com.bosch.myspin.action.MAIN"), main);
        shadowOf(packageManager).addResolveInfoForIntent(
                new Intent("com.bosch.myspin.action.MAIN").setPackage(packageName), main);
    }

    private static List<String> titles(ViewGroup icons) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            Object tag = icons.getChildAt(i).getTag();
            // Icons without a LauncherApp tag are listed as null, so the list positions stay
            // aligned with the icons.
            titles.add(tag instanceof LauncherApp ? ((LauncherApp) tag).getTitle() : null);
        }
        return titles;
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a shown TextView whose text equals the string. contentEquals
        // compares against any CharSequence.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static LauncherApp find(List<LauncherApp> apps, String title) {
        for (LauncherApp app : apps) {
            if (title.equals(app.getTitle())) {
                return app;
            }
        }
        List<String> all = new ArrayList<>();
        for (LauncherApp app : apps) {
            // The failure message lists title/type for every app, showing what the cloud returned.
            all.add(app.getTitle() + "/" + app.getType());
        }
        throw new AssertionError(title + " not in the app list " + all);
    }

    private List<View> cells() {
        // Only the pager's first child is searched, so cells on any later page are not returned.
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
        // null when no AppGridLayout lies under the view; cells() then fails with a
        // NullPointerException.
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void homeScreenShowsWidgetsAndAppPagesAndLaunchesTheTappedApp() throws Exception {
        // music may read the phone's songs, and its service runs: the music widget shows its controls
        shadowOf(car.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Registers the store under the authority media and adds one song for the widget to show.
        HomeMediaStore store = Robolectric.setupContentProvider(HomeMediaStore.class, "media");
        store.addSong(1, "Blue Hour", 1, "Ann", 1, "First");
        music = car.musicService(store);
        showHome();
        ViewPager homePager = (ViewPager) home.findViewById(R.id.homePager);
        assertEquals(2, homePager.getAdapter().getCount());
        // Index 1 is the app grid, with the widgets page at index 0.
        assertEquals("the app grid shows first", 1, homePager.getCurrentItem());

        List<View> cells = cells();
        // The 8 cells match the 2 x 4 grid. order also has 8 entries, so every cell is checked
        // against it.
        assertEquals(8, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            String expected = i < order.size() ? order.get(i) : null;
            Object tag = cells.get(i).getTag();
            assertEquals("cell " + i, expected, tag instanceof LauncherApp ? ((LauncherApp) tag).getTitle() : null);
        }
        VehicleLayoutPageIndicator indicator = (VehicleLayoutPageIndicator) home.findViewById(R.id.pageIndicator);
        assertEquals("the widgets page and one app page", 2, indicator.getChildCount());

        // Cell 2 holds the music app, which starts through MusicProxyActivity rather than the
        // app's own activity.
        cells.get(2).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicProxyActivity.class.getName(), started.getComponent().getClassName());
        // a web app opens in the web container, which finds the app by its id
        cells.get(7).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("com.example.webnews", web.getStringExtra("com.bosch.myspin.EXTRA_HTML_CONTAINER_APP_ID"));

        // a song is current, the driving hint dismissed: the widgets page shows the music widget's song and controls
        current(musicWidget(home.getSupportFragmentManager()));
        home.findViewById(R.id.hintButton).performClick();
        homePager.setCurrentItem(0, false);
        HomeCarSession.idle();
        assertTrue("the widgets page with the music widget", shows(home.findViewById(R.id.homePager),
                home.getString(R.string.music_widget_header)));
        assertTrue(shows(home.findViewById(R.id.homePager), "Blue Hour"));
        // the music widget's previous, play/pause and next show their images, with a size
        HomeCarSession.assertShowsImages(home, R.id.music_widget_previous, R.id.music_widget_toggle_button,
                R.id.music_widget_next);
        HomeCarSession.draw(home, "home-widgets.png");
    }

    /** The music widget of the widgets page. */
    private static MusicWidgetFragment musicWidget(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            MusicWidgetFragment found = fragment instanceof MusicWidgetFragment ? (MusicWidgetFragment) fragment
                    : fragment == null ? null : musicWidget(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The widget's controller reports a current song (Robolectric's controllers are not joined to the session). */
    private static void current(MusicWidgetFragment widget) throws Exception {
        // Reads the private controller field by reflection, so renaming that field breaks this
        // test.
        Field field = MusicWidgetFragment.class.getDeclaredField("controller");
        field.setAccessible(true);
        // The shadow of the platform MediaController delivers the metadata callback as if the
        // session had changed the metadata.
        MediaController controller = (MediaController) ((MediaControllerCompat) field.get(widget)).getMediaController();
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "1").putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Hour")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Ann").build());
        HomeCarSession.idle();
    }

    private View focused() {
        // Returns the window's focused view, which is null when nothing holds focus.
        return home.getWindow().getCurrentFocus();
    }

    private void press(int keyCode) {
        car.knob(KeyEvent.ACTION_DOWN, keyCode);
        // Each half of the press is its own message, and each is handled before the next is sent.
        car.knob(KeyEvent.ACTION_UP, keyCode);
    }

    @Test
    public void knobAndKeysMoveTheFocusAndSelect() {
        // a car driven by its knob: it asks for focus control, and the phone's screen is not touched
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Set before showHome, because connect copies this flag into the attributes.
        car.session.focusControl = true;
        showHome();
        List<View> cells = cells();

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        int first = cells.indexOf(focused());
        // Which cell takes the first focus is left open; the test only requires that it lies in
        // row 0 (indices 0 to 3).
        assertTrue("a cell of the first row takes the focus", first >= 0 && first < 4);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves one row, which is index + 4 with four columns; for example 1 becomes 5.
        assertEquals(first + 4, cells.indexOf(focused()));
        // knob turns: back and forth along the grid's chain
        press(1000);
        // 1000 steps back one cell on the chain, for example from 5 to 4, and 1001 then steps
        // forward again.
        assertEquals(first + 3, cells.indexOf(focused()));
        press(1001);
        assertEquals(first + 4, cells.indexOf(focused()));

        // Enter acts as the knob's press, and the intent it started is compared below with the
        // intent a tap starts.
        press(KeyEvent.KEYCODE_ENTER);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("the knob's press starts the focused app", started);
        // the same app a tap on that tile starts
        cells.get(first + 4).performClick();
        assertEquals(shadowOf(home).getNextStartedActivity().getComponent(), started.getComponent());
    }

    @Test
    public void carForbiddingNavigationShowsTheBlockedDialogInsteadOfTheApp() throws Exception {
        // a Jaguar head unit plugged in by USB while the region is China: it forbids navigation apps
        car.launcher.setRegion(new RegionImpl("CN"));
        HomeCarSession.idle();
        // Plugging in starts the phone's launcher activity with this accessory. tearDown uses the
        // phone field to close that activity again.
        phone = car.plugIn(new UsbAccessory("Jaguar", "NGI", null, "1.0", null, "7"));
        showHome();
        // Reading the launcher-home intent first clears it from the queue, so later
        // getNextStartedActivity calls see only app starts.
        assertEquals("the phone screen starts the home screen once connected", "com.bosch.myspin.INTENT_LAUNCHER_HOME",
                shadowOf(home).getNextStartedActivity().getAction());

        cells().get(0).performClick(); // Maps, of the category Navigation
        HomeCarSession.idle();
        // The blocked dialog is the latest one shown, and it must be a FocusAwareDialog or the
        // cast fails.
        FocusAwareDialog dialog = (FocusAwareDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), home.getString(R.string.TITLE_BLOCKED)));
        // No started activity is queued, which shows the tap launched nothing.
        assertNull("the app does not start", shadowOf(home).getNextStartedActivity());
        // other apps still start
        cells().get(2).performClick();
        assertEquals(MusicProxyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void sidebarShowsTheBuiltInAppsAndTheRecentlyStartedOnes() throws Exception {
        showHome();
        ViewGroup builtIn = (ViewGroup) home.findViewById(R.id.sidebarVirtualApps);
        // The built-in apps are listed in their sidebar order and compared by title.
        assertEquals(Arrays.asList("com.bosch.myspin.music", "com.bosch.myspin.contacts",
                "com.bosch.myspin.maps", "com.bosch.myspin.calendar"), titles(builtIn));
        // each icon is drawn inside the car's sidebar
        for (int i = 0; i < builtIn.getChildCount(); i++) {
            ImageView icon = (ImageView) builtIn.getChildAt(i);
            // Each icon's width must equal the sidebar's measured width.
            assertEquals(home.findViewById(R.id.sidebar).getWidth(), icon.getWidth());
            assertNotNull(icon.getDrawable());
        }
        builtIn.getChildAt(1).performClick();
        assertEquals("com.bosch.myspin.virtualapps.contacts.ContactsActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a native app started from the grid is remembered as recently started
        cells().get(6).performClick();
        Intent radio = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.radio", radio.getComponent().getPackageName());
        // Cycles the activity back to resumed, as after returning from the started app; the recent
        // list is read only afterwards.
        controller.pause().stop().restart().start().resume();
        HomeCarSession.idle();
        ViewGroup recent = (ViewGroup) home.findViewById(R.id.sidebarRecentApps);
        // The radio app just started must come first in the recent list.
        assertEquals("com.example.radio", titles(recent).get(0));
        HomeCarSession.draw(home, "home-sidebar.png");
    }
}
