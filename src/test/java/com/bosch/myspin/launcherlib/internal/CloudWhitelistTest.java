/*
 * Runs a full cloud whitelist fetch for region DE and checks what reaches the app manager: the app
 * list merged with installed packages, icons, stored files, categories and regions. The test first
 * registers an installed package through Robolectric's package manager shadow, then checks that
 * the launcher is enabled and sets the region. It waits on a blocking queue for the state
 * listener's UpdateResult, because the fetch finishes off the test thread. The main looper is then
 * idled so that change callbacks posted to it run before the asserts.
 */
package com.bosch.myspin.launcherlib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherController.AvailabilityState;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.launcherlib.UpdateResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudWhitelistTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    /**
     * The Robolectric application whose files directory and package manager the launcher uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cloudWhitelistWithCategoriesAndIconsReachesTheAppListMergedWithInstalledPackages() throws Exception {
        // Installed before the launcher is obtained, so the package is already there when the
        // whitelist is merged with installed packages.
        installMySpinApp("com.example.radio");
        LauncherController launcher = (LauncherController) LauncherRegistry.getInstance().getLauncher();
        assertEquals(AvailabilityState.ENABLED, launcher.getAltType());
        launcher.setRegion(new RegionImpl("DE"));
        AppManager apps = launcher.getAppManager();
        final List<AppManager.ChangeKind> changes = new ArrayList<>();
        apps.addUpdateListener(new AppManager.UpdateListener() {
            @Override
            public void onChanged(AppManager.ChangeKind kind) {
                changes.add(kind);
            }
        });
        // A blocking queue, not a list, because onResult may arrive on another thread and poll
        // waits for it.
        final LinkedBlockingQueue<UpdateResult> results = new LinkedBlockingQueue<>();

        apps.addStateListener(new AppManager.StateListener() {
            @Override
            public void onResult(UpdateResult result) {
                results.add(result);
            }
        });

        // poll returns null after 20 seconds without a result; the server log is the failure
        // message, so a timeout shows which requests the cloud side received.
        assertEquals(cloud.server.getLog().toString(), UpdateResult.CHANGES, results.poll(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertTrue(changes.contains(AppManager.ChangeKind.UPDATE));
        // Installed: the built-in apps and the installed mySPIN app; the others are listed as not installed.
        assertEquals(titles("com.bosch.myspin.calendar", "com.bosch.myspin.contacts", "com.bosch.myspin.dialer",
                "com.bosch.myspin.maps", "com.bosch.myspin.music", "com.example.radio", "com.example.webnews"),
                titles(apps.getApps()));
        assertEquals(titles(apps.getApps()), titles(apps.getInstalledApps()));
        for (LauncherApp entry : apps.getApps()) {
            // Every listed entry must carry a drawable; the entry's title is the failure message.
            assertNotNull(entry.getTitle(), entry.getIcon().getDrawable());
        }
        // The downloaded icon is cached as a file under the files directory.
        assertTrue(new File(app.getFilesDir(), "cloud/whitelist/icons/3ae81acae81f936286e6af60d6b96d0a").isFile());
        // The applied whitelist is stored encrypted with the app's storage key.
        byte[] stored = Files.readAllBytes(new File(app.getFilesDir(), "cloud/whitelist/current_wl").toPath());
        // The stored bytes, read as UTF-8, must not contain a package name that the whitelist
        // holds, so the file is not kept as readable text.
        assertFalse(new String(stored, "UTF-8").contains("com.example.radio"));
        // A TreeSet makes the comparison ignore order and duplicates; titles(String...) builds the
        // expected set the same way.
        TreeSet<String> categories = new TreeSet<>();
        for (AppMetadata category : apps.getCategories()) {
            categories.add(category.getId());
        }
        assertEquals(titles("Communication", "Info", "Music", "Navigation"), categories);
        // The regions of the cloud's whitelist reach the launcher.
        List<String> regions = new ArrayList<>();
        for (Region region : launcher.getRegions()) {
            regions.add(region.getCountryCode());
        }
        // Sorted here because this assertion does not check the order of getRegions.
        Collections.sort(regions);
        assertEquals("[DE, FR, GB]", regions.toString());
    }

    /**
     * The package gets a meta-data boolean flag and a resolvable activity for the action intent.
     * The launcher can then find it both among installed packages and as a launchable main
     * activity.
     */
    private void installMySpinApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("usesMySPINServerSDK", true);
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = packageName;
        main.activityInfo.name = packageName + ".MainActivity";
        main.activityInfo.exported = true;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.bosch.myspin.action.MAIN"), main);
    }

    /**
     * Both titles overloads return TreeSets, so expected and actual titles are compared by content
     * alone.
     */
    private static TreeSet<String> titles(String... titles) {
        TreeSet<String> set = new TreeSet<>();
        Collections.addAll(set, titles);
        return set;
    }

    private static TreeSet<String> titles(List<LauncherApp> apps) {
        TreeSet<String> set = new TreeSet<>();
        for (LauncherApp entry : apps) {
            set.add(entry.getTitle());
        }
        return set;
    }
}
