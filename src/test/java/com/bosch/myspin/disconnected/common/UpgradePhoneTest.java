/*
 * Simulates the first start after an upgrade. It stores an older new-feature dialog version and an
 * old contacts-sorting key in the default shared preferences, then starts the launcher twice
 * through GlobalFunctions.startLauncher. The first start must add the upgrade extra to the intent,
 * carry the old sorting choice over into UiPreferences and record the installed version. The
 * second start must add no extra and leave a newer user choice alone.
 */
package com.bosch.myspin.disconnected.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.keyboardlib.UiPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start after an upgrade migrates the old preferences once and tells the main screen about the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePhoneTest {

    @Test
    public void oldPreferencesAreMigratedOnceAfterAnUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        // Marks setup and the quick start guide as finished, as on a phone that has used the app
        // before.
        prefs.setInitialSetupFinished(true);
        prefs.setQuickStartGuideFinished(true);
        // the version seen before is older than the installed one (1)
        prefs.setNewFeatDialogVersionCode(0);
        // commit writes synchronously, so the old value is stored before the launcher starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.bosch.myspin.PREF_CONTACTS_SORTING_BY_GIVEN_NAME", false).commit();

        Intent first = new Intent(app, DisconnectedMySpinServiceControlActivity.class);
        GlobalFunctions.startLauncher(app, first);
        assertTrue(first.getBooleanExtra("com.bosch.myspin.INTENT_EXTRA_APP_UPGRADE_HAS_BEEN_PERFORMED", false));
        // The old key held false, so sorting by given name is off after the migration.
        assertFalse(UiPreferences.getInstance(app).isSortingByGivenName());
        assertEquals(1, prefs.getNewFeatDialogVersionCode());

        // a later start migrates nothing again
        UiPreferences.getInstance(app).setSortingByGivenName(true);
        Intent second = new Intent(app, DisconnectedMySpinServiceControlActivity.class);
        GlobalFunctions.startLauncher(app, second);
        assertFalse(second.hasExtra("com.bosch.myspin.INTENT_EXTRA_APP_UPGRADE_HAS_BEEN_PERFORMED"));
        assertTrue(UiPreferences.getInstance(app).isSortingByGivenName());
    }
}
