/*
 * Checks the prompt shown when cloud app-list support is switched on but the app is flagged as
 * unsupported. setUp builds a fresh activity and resets the prompt state. It clears the last-shown
 * time and any pending prompt, and lifts suppression. Each test can then expect a dialog on the
 * first checkAndPrompt. One test follows the store path and the once-a-day hold-back. The other
 * shows that suppression defers the dialog until it is lifted, and that the negative button
 * records the time.
 */
package com.bosch.myspin.disconnected.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.internal.LauncherPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnsupportedCloudNewsTest {

    private Activity activity;
    private UnsupportedCloudNotifier notifier;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cloud app list is switched on, so its incompatibility matters.
        LauncherPreferences.getInstance(activity).setCloudWhitelistEnabled(true);
        // A last-shown time of 0 lies far enough in the past that the once-a-day check lets the
        // dialog through on the first call.
        AppPreferences.getInstance(activity).setUnsupportedCloudDialogLastShownTimestamp(0);
        notifier = new UnsupportedCloudNotifier(activity);
        // Drops any prompt left pending so only this test's calls decide what is shown.
        notifier.clearPending();
        notifier.setSuppressed(false);
    }

    /**
     * Reads a dialog text view by id; it throws a ClassCastException or NullPointerException if
     * the id is not a TextView in the dialog's layout.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void unsupportedCloudShowsTheStoreDialogWhichOpensTheStore() {
        notifier.checkAndPrompt();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update needed", text(dialog, R.id.dialogTitle));
        assertTrue(text(dialog, R.id.dialogMessage).contains("the Play Store"));

        // The positive button both starts the store intent and closes the dialog, so both are
        // checked after the single click.
        dialog.findViewById(R.id.dialogPositiveButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());

        // Dismissed: not asked again within a day.
        notifier.checkAndPrompt();
        // No new dialog is shown, so the latest dialog is still the closed one from above and
        // reports not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogHidesWhileConnectedAndReturnsAfterwards() {
        notifier.setSuppressed(true);
        notifier.checkAndPrompt();
        Dialog hidden = ShadowDialog.getLatestDialog();
        // The latest dialog may be null, or an unshown one, depending on whether the notifier
        // built it before checking suppression; either way nothing is visible.
        assertTrue(hidden == null || !hidden.isShowing());

        notifier.setSuppressed(false);
        // Lifting suppression shows the prompt deferred by the earlier checkAndPrompt, with no
        // second checkAndPrompt call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialogNegativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Declining also stores a timestamp above the 0 set in setUp, which is what holds the
        // dialog back afterwards.
        assertTrue(AppPreferences.getInstance(activity).getUnsupportedCloudDialogLastShownTimestamp() > 0);
    }
}
