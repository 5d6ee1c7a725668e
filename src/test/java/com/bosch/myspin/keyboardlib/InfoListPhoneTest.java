/*
 * Both tests start the activity through MainScreenRule, then openInfo clicks the drawer row for
 * InfoListFragment, lets 400 ms of main looper time pass and takes the fragment from the toolbar
 * container. The first test inflates every non-footer row and follows the header icon's share to a
 * chooser. The second finds the privacy row by its label and taps its toggle twice, checking the
 * icon against LauncherPreferences. MainScreenRule.draw is called with a name at each visible
 * state.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.launcher.DisconnectedFragment;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.disconnected.launcher.MainScreenRule;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.internal.LauncherPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The info page opened from the main screen's drawer: every row of its list shows, and the export
 * icon of its header shares the information PDF; the privacy page's row switches anonymous usage data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoListPhoneTest {

    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    @Test
    public void rowsShowAndExportIconSharesInformationPdf() throws Exception {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        InfoListFragment info = openInfo(activity);
        ListView list = info.getView().findViewById(R.id.infoList);
        // getCount includes footer views, which are not rows, so the loop stops before them; each
        // row is inflated anew, and only a row that has a menuItemLabel must show text.
        for (int row = 0; row < list.getCount() - list.getFooterViewsCount(); row++) {
            TextView label = list.getAdapter().getView(row, null, list).findViewById(R.id.menuItemLabel);
            assertTrue(row + " " + list.getItemAtPosition(row), label == null || label.getText().length() > 0);
        }
        MainScreenRule.draw(activity, "info-list");
        // the label takes the row beside the icon
        assertTrue(list.getChildAt(0).findViewById(R.id.menuItemLabel).getWidth() > list.getWidth() / 2);

        // an app that takes a shared PDF
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Share");
        // Registering an activity that accepts a SEND of application/pdf gives the share intent a
        // match in the package manager before the header icon is clicked.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, send);
        info.getView().findViewById(R.id.main_header_icon).performClick();
        // The click must start a chooser that wraps the SEND intent in EXTRA_INTENT; only the path
        // suffix of that intent's EXTRA_STREAM Uri is checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri pdf = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdf.toString(), pdf.getPath().endsWith("/information/en.pdf"));
    }

    @Test
    public void privacyRowSwitchesAnonymousUsageData() throws Exception {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        InfoListFragment info = openInfo(activity);
        ListView list = info.getView().findViewById(R.id.infoList);
        for (int row = 0; row < list.getCount() - list.getFooterViewsCount(); row++) {
            TextView label = list.getAdapter().getView(row, null, list).findViewById(R.id.menuItemLabel);
            // A matching row is clicked through onItemClick with its row index, a null view and id
            // 0; the loop does not stop at the match.
            if (label != null && activity.getString(R.string.privacy).contentEquals(label.getText())) {
                info.onItemClick(list, null, row, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // the toggle shows the stored choice; each tap on its row (the page's container) switches both
        View toggle = activity.findViewById(R.id.toggleIcon);
        LauncherPreferences preferences = LauncherPreferences.getInstance(activity);
        boolean enabled = preferences.isCloudAnalyticsEnabled();
        assertEquals(enabled, toggle.isActivated());
        // Two taps bring the stored value back to the one read before them, so the test leaves the
        // preference as it found it.
        for (int tap = 0; tap < 2; tap++) {
            ((View) toggle.getParent().getParent()).performClick();
            enabled = !enabled;
            assertEquals(enabled, toggle.isActivated());
            assertEquals(enabled, preferences.isCloudAnalyticsEnabled());
            MainScreenRule.draw(activity, "privacy-" + enabled);
        }
    }

    /** The main screen's drawer opens the info page. */
    private static InfoListFragment openInfo(DisconnectedMySpinServiceControlActivity activity) {
        // The cast at the end fails if, after the 400 ms of looper time, the toolbar container
        // holds some other fragment.
        DisconnectedFragment main = MainScreenRule.drawerHost(activity);
        main.onItemClick(null, null, MainScreenRule.drawerRow(main, InfoListFragment.class), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return (InfoListFragment) main.getChildFragmentManager().findFragmentById(R.id.toolbar);
    }
}
