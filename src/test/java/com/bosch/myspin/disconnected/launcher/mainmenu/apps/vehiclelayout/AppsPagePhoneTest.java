/*
 * Tests the apps page reached from the main screen. MainScreenRule starts the main screen, and
 * openAppsPage taps the first drawer item and returns the AppsFragment shown under R.id.toolbar.
 * One test checks that the category list has rows. One reads the layout editor's private drag
 * state by reflection, drops slot 0 on slot 2, and reads the stored order back through a new
 * PackageOrderManager. The third installs a launchable package flagged as a server SDK app and
 * waits for the region update. It then taps the slot labelled "Radio" and expects that activity to
 * start. Two recursive helpers search the view tree depth-first.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.vehiclelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.launcher.DisconnectedFragment;
import com.bosch.myspin.disconnected.launcher.MainScreenRule;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.keyboardlib.AppsFragment;
import com.bosch.myspin.keyboardlib.PackageOrderManager;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The apps page of the main screen: the region's whitelist apps listed by category, and the car-screen layout
 * editor whose drop changes the stored order that is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsPagePhoneTest {

    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    private AppsFragment openAppsPage() throws Exception {
        // Item 0 of the drawer host's list opens the apps page; the null views and zero id are not
        // used to pick the item.
        DisconnectedFragment main = MainScreenRule.drawerHost(mainScreen.start());
        main.onItemClick(null, null, 0, 0);
        // Lets the page transaction and any delayed work of the drawer run for 400 ms of looper
        // time before the fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The apps page is a child fragment of the drawer host, placed in the R.id.toolbar
        // container.
        return (AppsFragment) main.getChildFragmentManager().findFragmentById(R.id.toolbar);
    }

    @Test
    public void appsAreListedByCategory() throws Exception {
        AppsFragment apps = openAppsPage();
        ListView list = findList(apps.getView());
        assertNotNull(list);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getCount() > 0);
        // Prints the row count to the test output; the assert above only needs one or more rows.
        System.out.println("apps list rows: " + adapter.getCount());
    }

    @Test
    public void droppingAnAppStoresTheNewOrder() throws Exception {
        AppsFragment apps = openAppsPage();
        VehicleLayoutFragment layout =
                (VehicleLayoutFragment) apps.getChildFragmentManager().findFragmentById(R.id.vehicle_layout);
        shadowOf(Looper.getMainLooper()).idle();
        List<LauncherApp> whitelist = LauncherRegistry.getInstance().getLauncher().getAppManager().getApps();
        PackageOrderManager before = new PackageOrderManager(RuntimeEnvironment.getApplication());
        // Matches the stored order against the current whitelist, so the list read next covers the
        // same apps the layout shows.
        before.setPackages(whitelist);
        // Copied into a new list so the snapshot stays fixed after the drop rewrites the stored
        // order.
        List<LauncherApp> order = new ArrayList<>(before.getPackageList());
        // More than two entries are needed so slot 2 exists as a drop target.
        assertTrue(order.size() > 2);

        // dragState is private, so it is read by reflection; renaming the field breaks this test
        // at run time.
        Field field = VehicleLayoutFragment.class.getDeclaredField("dragState");
        field.setAccessible(true);
        VehicleLayoutFragment.DragState drag = (VehicleLayoutFragment.DragState) field.get(layout);
        drag.setSource(0, null, order.get(0).getTitle());
        // Dragging slot 0 onto slot 2 swaps the two: for an order A, B, C the stored order becomes
        // C, B, A.
        drag.drop(2);
        shadowOf(Looper.getMainLooper()).idle();

        // A new manager reads the order from storage, which shows the drop was persisted and not
        // only held in memory.
        PackageOrderManager after = new PackageOrderManager(RuntimeEnvironment.getApplication());
        after.setPackages(whitelist);
        assertEquals(order.get(0), after.getPackageList().get(2));
        assertEquals(order.get(2), after.getPackageList().get(0));
    }

    @Test
    public void tapOnAnInstalledAppStartsIt() throws Exception {
        // the whitelist's radio app is installed on the phone and uses the server SDK
        ComponentName radio = new ComponentName("com.example.radio", "com.example.radio.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = radio.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = radio.getPackageName();
        info.applicationInfo.metaData = new Bundle();
        // The metadata flag marks the package as a server SDK app, which the apps page needs
        // before it shows the app.
        info.applicationInfo.metaData.putBoolean("usesMySPINServerSDK", true);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        packages.addActivityIfNotPresent(radio);
        packages.addIntentFilterForActivity(radio,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        // installed apps show in the car-screen layout of the apps page, with the cloud's app list fetched
        AppsFragment apps = openAppsPage();
        final CountDownLatch fetched = new CountDownLatch(1);
        // The latch is counted down in the update callback; the test thread waits up to 10
        // seconds, and a timeout makes await return false.
        RegionManager.getInstance().requestUpdate(true, RuntimeEnvironment.getApplication(), result -> fetched.countDown());
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        // Idling afterwards runs UI updates that the fetch posted to the main looper, so the
        // layout shows the refreshed apps before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // findLabel returns null when no slot shows "Radio", which fails here with a
        // NullPointerException.
        findLabel(apps.getView(), "Radio").performClick();
        assertEquals(radio, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    /** The app slot of the car-screen layout that shows this label. */
    private static View findLabel(View view, String label) {
        // A view counts only if it has the label id and exactly this text; its parent, the whole
        // slot, is returned so the click reaches the slot.
        if (view.getId() == R.id.app_label && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            // Searches children in order and returns the first match found depth-first; other
            // views with the same label are not reached.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLabel(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ListView found depth-first under the view, the view itself included, or
     * null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
