/*
 * Drives the launcher controller taken from LauncherRegistry against the cloud that
 * CloudTestSupport sets up. It checks that the region list comes from the cloud whitelist, that
 * switching region notifies listeners and refetches the app list, and that an unknown region is
 * refused. ShadowLooper.idleMainLooper follows each setRegion so that work posted to the main
 * thread, including listener callbacks, runs before the asserts.
 */
package com.bosch.myspin.launcherlib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.keyboardlib.KeyboardController;
import com.bosch.myspin.keyboardlib.UnsupportedRegionException;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudRegionTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void regionListReachesTheLauncherAndAChangedRegionRefetchesTheWhitelist() throws Exception {
        LauncherController launcher = (LauncherController) LauncherRegistry.getInstance().getLauncher();
        // Called before the regions are read; its result is not checked here.
        launcher.getAltType();
        List<String> codes = new ArrayList<>();
        for (Region region : launcher.getRegions()) {
            codes.add(region.getCountryCode());
        }
        // Sorted by their names: Germany, United Kingdom.
        assertEquals("[DE, GB]", codes.toString());

        // The first switch, to DE, is made and idled before any listener is added, so its events
        // stay out of the events list and only the later switch to GB is recorded.
        launcher.setRegion(launcher.getRegions().get(0));
        ShadowLooper.idleMainLooper();
        final List<String> events = new ArrayList<>();
        launcher.addListener(new KeyboardController.Listener() {
            @Override
            public void onChanged() {
                events.add("region");
            }
        });
        AppManager apps = launcher.getAppManager();
        apps.addUpdateListener(new AppManager.UpdateListener() {
            @Override
            public void onChanged(AppManager.ChangeKind kind) {
                events.add(kind.name());
            }
        });
        // The dialer is in the DE list, so its absence after the switch to GB shows that the list
        // was fetched again.
        assertTrue(titles(apps.getApps()).contains("com.bosch.myspin.dialer"));

        // A new RegionImpl carrying only the code GB is accepted, as the later getCurrentRegion
        // check shows.
        launcher.setRegion(new RegionImpl("GB"));
        ShadowLooper.idleMainLooper();

        // The region listener fires before the app manager reports UPDATE, and each fires once.
        assertEquals("[region, UPDATE]", events.toString());
        assertEquals("GB", launcher.getCurrentRegion().getCountryCode());
        assertEquals("[com.bosch.myspin.calendar, com.bosch.myspin.contacts, com.bosch.myspin.maps, com.bosch.myspin.music]",
                titles(apps.getApps()).toString());

        // FR is not among this whitelist's regions, so setRegion throws UnsupportedRegionException
        // and GB stays the current region.
        try {
            launcher.setRegion(new RegionImpl("FR"));
            fail("FR is no region of the whitelist");
        } catch (UnsupportedRegionException expected) {
            assertEquals("GB", launcher.getCurrentRegion().getCountryCode());
        }
    }

    /**
     * Sorting the titles makes the assertion independent of the order in which the app manager
     * returns apps.
     */
    private static List<String> titles(List<LauncherApp> apps) {
        List<String> titles = new ArrayList<>();
        for (LauncherApp app : apps) {
            titles.add(app.getTitle());
        }
        java.util.Collections.sort(titles);
        return titles;
    }
}
