package com.bosch.myspin.disconnected.launcher.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.DisconnectedFragment;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;

import org.junit.After;
import org.junit.Rule;
import org.junit.Before;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The settings page of the main screen: each of its rows opens its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesPhoneTest {

    /** The server SDK outlives a test: it starts unbound and disconnected for this test's app. */
    @Before
    public void joinServerSdk() {
        MySpinServerSdk.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void releaseServerSdk() {
        MySpinServerSdk.getInstance().release();
    }

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    private ActivityController<DisconnectedMySpinServiceControlActivity> screen;

    /** Stopping the screen lets the launcher release the server SDK, which outlives this test. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void eachSettingsRowOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setNewFeatDialogVersionCode(1);
        prefs.setInitialSetupFinished(true);
        prefs.setQuickStartGuideFinished(true);
        LauncherRegistry.getInstance().getLauncher().getAltType();
        for (Region region : LauncherRegistry.getInstance().getLauncher().getRegions()) {
            if ("DE".equals(region.getCountryCode())) {
                LauncherRegistry.getInstance().getLauncher().setRegion(region);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(DisconnectedMySpinServiceControlActivity.class).setup();
        DisconnectedMySpinServiceControlActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        DisconnectedFragment main = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DisconnectedFragment) {
                main = (DisconnectedFragment) fragment;
            }
        }
        assertNotNull(main);
        ListView menu = main.getView().findViewById(R.id.menu_list);
        int settingsRow = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (main.getView() != null && menu.getAdapter().getItem(i) instanceof MainSettingsFragment) {
                settingsRow = i;
            }
        }
        assertTrue(settingsRow >= 0);

        Set<String> opened = new HashSet<>();
        int rows = -1;
        for (int row = 0; rows < 0 || row < rows; row++) {
            main.onItemClick(null, null, settingsRow, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            MainSettingsFragment settings =
                    (MainSettingsFragment) main.getChildFragmentManager().findFragmentById(R.id.toolbar);
            ListView list = settings.getView().findViewById(R.id.list);
            rows = list.getCount() - list.getFooterViewsCount();
            if (row >= rows) {
                break;
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Fragment shown = main.getChildFragmentManager().findFragmentById(R.id.toolbar);
            if (shown != settings) {
                assertNotNull(shown.getView());
                opened.add(shown.getClass().getSimpleName());
            }
        }
        System.out.println("settings pages: " + opened);
        assertTrue(opened.contains("RegionSettingsFragment"));
        assertTrue(opened.contains("PermissionsFragment"));
    }
}
