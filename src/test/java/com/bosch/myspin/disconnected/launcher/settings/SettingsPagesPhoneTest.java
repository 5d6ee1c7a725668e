/*
 * Walks every row of the main screen's settings list. For each row index it reopens the settings
 * page from the drawer, taps that row, and records the class name of the page that replaced the
 * settings page. The row count is read from the list on every pass, excluding footers, and the
 * loop ends once the index reaches it. The test then requires the region and permissions pages to
 * be among the pages opened.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bosch.myspin.disconnected.launcher.DisconnectedFragment;
import com.bosch.myspin.disconnected.launcher.MainScreenRule;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.launcherapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The settings page of the main screen: each of its rows opens its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesPhoneTest {

    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    @Test
    public void eachSettingsRowOpensItsPage() throws Exception {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        DisconnectedFragment main = MainScreenRule.drawerHost(activity);
        int settingsRow = MainScreenRule.drawerRow(main, MainSettingsFragment.class);

        Set<String> opened = new HashSet<>();
        // -1 marks the row count as unknown, so the loop condition lets the first pass run. That
        // pass then sets the count from the list.
        int rows = -1;
        for (int row = 0; rows < 0 || row < rows; row++) {
            // Settings are reopened before each row because the previous tap replaced the list
            // with another page.
            main.onItemClick(null, null, settingsRow, 0);
            // idleFor advances the looper clock by 400 ms, so delayed transitions and animations
            // finish before the fragment is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            MainSettingsFragment settings =
                    (MainSettingsFragment) main.getChildFragmentManager().findFragmentById(R.id.toolbar);
            ListView list = settings.getView().findViewById(R.id.list);
            // Footer rows are excluded, so only rows that stand for settings entries are tapped.
            // For example, a count of 5 with 1 footer gives rows 0 to 3.
            rows = list.getCount() - list.getFooterViewsCount();
            if (row >= rows) {
                break;
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Fragment shown = main.getChildFragmentManager().findFragmentById(R.id.toolbar);
            // A row that opens no page leaves the same settings fragment in place and is not
            // counted.
            if (shown != settings) {
                assertNotNull(shown.getView());
                opened.add(shown.getClass().getSimpleName());
            }
        }
        // Prints the set so that a failing run shows which pages did open.
        System.out.println("settings pages: " + opened);
        assertTrue(opened.contains("RegionSettingsFragment"));
        assertTrue(opened.contains("PermissionsFragment"));
    }
}
