/*
 * Checks rows of the settings page opened from the main screen's drawer, under native graphics. A
 * keyboards row and the vehicle-notification option each switch their stored setting. The contacts
 * row leads to the name-order and auto-start pages. An auto-start row tapped after a matching app
 * is installed becomes the launcher's auto-start app. openSettings fills the activity, main and
 * settingsRow fields that shown and tap rely on, so every test calls it first.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.DisconnectedFragment;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.disconnected.launcher.MainScreenRule;
import com.bosch.myspin.keyboardlib.AutoStartAppFragment;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.RegionDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The settings page opened from the main screen's drawer: its keyboards and notification options
 * rows, and the contacts row with its name order and auto-start rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRowsPhoneTest {

    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    /**
     * These three fields are set by openSettings and are null or 0 until it runs.
     */
    private DisconnectedMySpinServiceControlActivity activity;
    private DisconnectedFragment main;
    private int settingsRow;

    /**
     * Opens settings through the drawer row that hosts MainSettingsFragment and returns the page
     * shown once the transition has settled.
     */
    private Fragment openSettings() {
        activity = mainScreen.start();
        main = MainScreenRule.drawerHost(activity);
        settingsRow = MainScreenRule.drawerRow(main, MainSettingsFragment.class);
        main.onItemClick(null, null, settingsRow, 0);
        return shown();
    }

    /**
     * Advances the main looper by 400 ms so fragment transactions and animations complete. It then
     * reads the current fragment at R.id.toolbar in main's child fragment manager.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return main.getChildFragmentManager().findFragmentById(R.id.toolbar);
    }

    /** Taps the row at this position of the page's list and returns the page shown then. */
    private Fragment tap(Fragment page, int row) {
        ListView list = page.getView().findViewById(R.id.list);
        // performItemClick needs a row view, so the adapter builds a fresh one. The row index is
        // passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shown();
    }

    /** Taps the row with this label of a settings list. */
    private Fragment tap(Fragment page, String label) {
        ListView list = page.getView().findViewById(R.id.list);
        // Searches only the non-footer rows. Each item there must be a
        // MainSettingsFragment.BaseItem, otherwise the cast fails.
        for (int row = 0; row < list.getCount() - list.getFooterViewsCount(); row++) {
            if (label.equals(((MainSettingsFragment.BaseItem) list.getItemAtPosition(row)).getLabel())) {
                return tap(page, row);
            }
        }
        // Fails the test and names the missing label when no row matches.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void keyboardAndOptionRowsSwitchTheirSetting() {
        Fragment keyboards = tap(openSettings(), activity.getString(R.string.settings_apps));
        assertNotNull(keyboards.getView().getBackground());
        ListView list = keyboards.getView().findViewById(R.id.list);
        // Finds the first keyboard row that is not yet checked, so tapping it adds that keyboard
        // instead of removing one.
        int row = 0;
        while (list.isItemChecked(row)) {
            row++;
        }
        tap(keyboards, row);
        // The item at that row is a RegionDetails, which is the type the preferred-keyboards
        // collection holds.
        assertTrue(LauncherRegistry.getInstance().getLauncher().getAppSettings().getPreferredKeyboards()
                .contains((RegionDetails) list.getItemAtPosition(row)));

        // Back returns to the settings list, which shown() then reads so the options row can be
        // tapped.
        main.onBackClicked();
        Fragment options = tap(shown(), activity.getString(R.string.settings_options));
        // the vehicle notification row comes last
        int last = ((ListView) options.getView().findViewById(R.id.list)).getCount() - 2;
        // The value is read before and after and only inequality is asserted, so the check holds
        // whichever state the preference started in.
        boolean before = AppPreferences.getInstance(activity).isVehicleNotification();
        tap(options, last);
        assertNotEquals(before, AppPreferences.getInstance(activity).isVehicleNotification());
    }

    @Test
    public void contactsRowLeadsToNameOrderAndAutoStart() throws Exception {
        Fragment settings = openSettings();
        // Saves a picture of the settings page; no assertion reads the image.
        MainScreenRule.draw(activity, "settings-page");
        TextView header = settings.getView().findViewById(R.id.main_header_title);
        assertEquals(activity.getString(R.string.settings_title), header.getText().toString());
        // Settings is a main page, so its sub-page header must not be shown.
        assertFalse(settings.getView().findViewById(R.id.sub_page_header).isShown());
        // Opens the drawer so that its menu row for settings can be built and checked.
        main.onMenuClicked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        MainScreenRule.draw(activity, "main-drawer");
        ListView menu = main.getView().findViewById(R.id.menu_list);
        TextView title = menu.getAdapter().getView(settingsRow, null, menu).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.settings_title), title.getText().toString());
        // The check fails if a '%' is left in the drawer title, and the message shows the text
        // found.
        assertTrue(title.getText().toString(), title.getText().toString().indexOf('%') < 0);

        Fragment contacts = tap(settings, activity.getString(R.string.settings_contacts));
        assertTrue(contacts instanceof SettingsListFragment);
        // Contacts opens as a sub page, so the main page header must not be shown.
        assertFalse(contacts.getView().findViewById(R.id.main_page_header).isShown());
        assertNotNull(contacts.getView().getBackground());
        assertTrue(tap(contacts, activity.getString(R.string.name_order)) instanceof NameOrderFragment);
        // Back leaves the name-order page, and shown() returns the contacts list again for the
        // auto-start tap.
        main.onBackClicked();
        assertTrue(tap(shown(), activity.getString(R.string.auto_start_app)) instanceof AutoStartAppFragment);
    }

    @Test
    public void autoStartRowTappedAfterAnAppIsInstalledPicksTheAppItShows() throws Exception {
        Fragment contacts = tap(openSettings(), activity.getString(R.string.settings_contacts));
        // The auto-start page keeps its rows in R.id.settings_list rather than R.id.list, so the
        // tap helpers cannot be used on it.
        ListView list = tap(contacts, activity.getString(R.string.auto_start_app)).getView().findViewById(R.id.settings_list);
        // This is the index of the last non-footer row. Its view is built before the install and
        // reused for the click and the final comparison.
        int last = list.getCount() - list.getFooterViewsCount() - 1;
        View row = list.getAdapter().getView(last, null, list);
        // the radio app of the cloud's app list is installed while the page shows
        PackageInfo radio = new PackageInfo();
        radio.packageName = "com.example.radio";
        shadowOf(activity.getPackageManager()).installPackage(radio);
        ResolveInfo entry = new ResolveInfo();
        entry.activityInfo = new ActivityInfo();
        entry.activityInfo.packageName = radio.packageName;
        entry.activityInfo.exported = true;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.bosch.myspin.action.MAIN"), entry);
        // The package-added broadcast is queued, and idling the main looper delivers it to
        // receivers registered in the app.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + radio.packageName)));
        shadowOf(Looper.getMainLooper()).idle();

        // The click uses the view built before the install. The assertion compares the launcher's
        // auto-start label with that view's title, so the app picked must be the one that row
        // shows.
        list.performItemClick(row, last, last);
        shown();
        assertEquals(((TextView) row.findViewById(R.id.app_title)).getText().toString(),
                LauncherRegistry.getInstance().getLauncher().getAppSettings().getAutoStartApp().getLabel(null));
    }
}
