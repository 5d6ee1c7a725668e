package com.bosch.myspin.disconnected.launcher.mainmenu.apps.vehiclelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bosch.myspin.disconnected.launcher.DisconnectedFragment;
import com.bosch.myspin.disconnected.launcher.MainScreenRule;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps page of the main screen: the region's whitelist apps listed by category, and the car-screen layout
 * editor whose drop changes the stored order that is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsPagePhoneTest {

    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    private AppsFragment openAppsPage() throws Exception {
        DisconnectedFragment main = MainScreenRule.drawerHost(mainScreen.start());
        main.onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return (AppsFragment) main.getChildFragmentManager().findFragmentById(R.id.toolbar);
    }

    @Test
    public void appsAreListedByCategory() throws Exception {
        AppsFragment apps = openAppsPage();
        ListView list = findList(apps.getView());
        assertNotNull(list);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getCount() > 0);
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
        before.setPackages(whitelist);
        List<LauncherApp> order = new ArrayList<>(before.getPackageList());
        assertTrue(order.size() > 2);

        Field field = VehicleLayoutFragment.class.getDeclaredField("dragState");
        field.setAccessible(true);
        VehicleLayoutFragment.DragState drag = (VehicleLayoutFragment.DragState) field.get(layout);
        drag.setSource(0, null, order.get(0).getTitle());
        drag.drop(2);
        shadowOf(Looper.getMainLooper()).idle();

        PackageOrderManager after = new PackageOrderManager(RuntimeEnvironment.getApplication());
        after.setPackages(whitelist);
        assertEquals(order.get(0), after.getPackageList().get(2));
        assertEquals(order.get(2), after.getPackageList().get(0));
    }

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
