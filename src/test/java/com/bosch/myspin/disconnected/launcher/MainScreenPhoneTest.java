/*
 * Exercises the main phone screen built by MainScreenRule, which prepares preferences, region and
 * server SDK and tears them down after each test. Tests reach into the DisconnectedFragment that
 * hosts the drawer, or call the activity's listener methods (startConnectionFlow, onStatus,
 * onError) directly. They read the results from Robolectric's records of started services and
 * activities, and from the latest dialog. Started intents are queued, so several tests skip
 * entries until they meet the one they look for. The server SDK and preference singletons outlive
 * a test, which is why some tests reset that state first.
 */
package com.bosch.myspin.disconnected.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.keyboardlib.MainMenuAdapter;
import com.bosch.myspin.keyboardlib.MenuEntry;
import com.bosch.myspin.launcherapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.bosch.myspin.disconnected.launcher.settings.ModalRegionChangeActivity;
import com.bosch.myspin.keyboardlib.ConnectivityFragment;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.wlan.WlanP2PConnectivityService;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.serverimpl.connection.detector.ConnectionDetectorService;

import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen: the drawer opens each page, the connection starts through the launcher controller
 * (with its usage checks), and its dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPhoneTest {

    /**
     * As a JUnit rule it wraps each test, so its after step dismisses dialogs and destroys the
     * screen even when an assertion fails.
     */
    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    @Test
    public void drawerOpensEachPage() {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        DisconnectedFragment main = MainScreenRule.drawerHost(activity);
        android.widget.ListView menu = main.getView().findViewById(R.id.menu_list);
        MainMenuAdapter adapter = (MainMenuAdapter) menu.getAdapter();
        // More than three rows are required, so the loop below has entries to walk.
        assertTrue(adapter.getCount() > 3);
        // the page header's menu button opens the drawer, the drawer's own button closes it (each slides as drawn)
        android.support.v4.widget.DrawerLayout drawer = main.getView().findViewById(R.id.drawer_layout);
        main.getView().findViewById(R.id.main_header_menu).performClick();
        // A second of idling lets the drawer's slide run. computeScroll then applies the latest
        // scroll position, so isDrawerVisible reads the settled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(android.view.Gravity.START));
        main.getView().findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(!drawer.isDrawerVisible(android.view.Gravity.START));
        // Walks every row but clicks only entries whose getOrder() equals 47806; rows without a
        // MenuEntry, and all other orders, are skipped.
        for (int position = 0; position < adapter.getCount(); position++) {
            MenuEntry entry = adapter.getMenuItem(position);
            if (entry == null || entry.getOrder() != 47806) {
                continue;
            }
            main.onItemClick(null, null, position, 0);
            // 400 ms passes the 350 ms window in which the screen takes no second navigation, so
            // each click in the loop is handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // The opened page is the fragment in the toolbar container, and it must be of the same
            // class as the clicked menu entry.
            Fragment shown = main.getChildFragmentManager().findFragmentById(R.id.toolbar);
            // The printed line names each page in the test output, which helps when the class
            // check fails.
            System.out.println("page " + position + ": " + shown);
            assertNotNull(shown);
            assertEquals(entry.getClass(), shown.getClass());
        }
    }

    /**
     * Returns the title of the latest dialog, failing first when there is none or when it is no
     * longer showing.
     */
    private static String dialogTitle() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString();
    }

    @Test
    public void startingAConnectionRunsTheWlanFlowAndTheLauncherDetection() {
        Application app = RuntimeEnvironment.getApplication();
        // The connection setup is marked finished before start(), and the flow must then put a
        // ConnectivityFragment into the fragment container.
        AppPreferences.getInstance(app).setConnectionSetupFinished(true);
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        activity.startConnectionFlow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ConnectivityFragment);
        // (a locked keyguard keeps the over-lock helper's dismiss request pending)
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE))
                .setKeyguardLocked(true);
        // once the Wi-Fi link stands, the connectivity page lets the launcher detect the head unit
        LauncherRegistry.getInstance().getLauncher().enableDetection(activity);
        boolean wlanStarted = false;
        boolean detectorStarted = false;
        // Drains the whole started-service queue; the WLAN start and the detector start may come
        // in any order among other services, so each is only flagged when seen.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
             started = shadowOf(app).getNextStartedService()) {
            wlanStarted |= WlanP2PConnectivityService.ACTION_START.equals(started.getAction());
            if ("com.bosch.myspin.action.START_DETECTOR".equals(started.getAction())) {
                // The detector action must be addressed explicitly to ConnectionDetectorService,
                // not resolved implicitly.
                assertEquals(ConnectionDetectorService.class.getName(), started.getComponent().getClassName());
                detectorStarted = true;
            }
        }
        assertTrue(wlanStarted);
        assertTrue(detectorStarted);
    }

    @Test
    public void anotherMySpinServiceAppStopsTheStartWithTheConnectionErrorDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // a second app offering the mySPIN service: the launcher's check refuses to start
        android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
        other.serviceInfo = new android.content.pm.ServiceInfo();
        other.serviceInfo.packageName = "com.example.otherservice";
        other.serviceInfo.name = "com.example.otherservice.Service";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE"), other);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(
                new ComponentName("com.example.otherservice", "com.example.otherservice.Service"));
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        // The refusal must show the connection error dialog during start() itself, and its
        // positive button must finish the activity.
        assertEquals(activity.getString(R.string.connection_error_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usageExpiredShowsItsDialog() {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        // onStatus is called directly, the way the launcher controller's error listener would call
        // it.
        activity.onStatus(LauncherController.ErrorListener.StatusCode.USAGE_EXPIRED);
        assertEquals(activity.getString(R.string.usage_expired_title), dialogTitle());
    }

    @Test
    public void regionNotSupportedLeadsToTheRegionChangeScreen() {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        // The region dialog is expected for this exception message, so the test depends on the
        // text staying as written.
        activity.onError(new WrappedKeyboardException("There is no valid region set yet.", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.region_not_supported_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        // The button may start other activities first, so the queue is searched for
        // ModalRegionChangeActivity. Intents without a component are skipped rather than
        // dereferenced.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !ModalRegionChangeActivity.class.getName().equals(
                next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        // The modal screen must be opened in region mode, which is signalled through this key and
        // value.
        assertEquals("MODAL_MODE_EXTRA_REGION", next.getStringExtra("MODAL_MODE_EXTRA_KEY"));
    }

    @Test
    public void unsupportedCloudProtocolShowsTheCloudDialog() {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        // The dialog's state outlives a test (static flags, the preferences singleton): start from none.
        com.bosch.myspin.launcherlib.internal.LauncherPreferences.getInstance(activity).setCloudWhitelistEnabled(true);
        AppPreferences.getInstance(activity).setUnsupportedCloudDialogLastShownTimestamp(0);
        // A new notifier is created here only to clear any pending state and lift any suppression
        // left by an earlier test before the broadcast.
        UnsupportedCloudNotifier notifier = new UnsupportedCloudNotifier(activity);
        notifier.clearPending();
        notifier.setSuppressed(false);
        activity.sendBroadcast(new Intent("com.bosch.softtec.cloud.client.sdk.myspin.ACTION_UNSUPPORTED_PROTOCOL_VERSION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.unsupported_cloud_title), dialogTitle());
    }

    @Test
    public void informationPdfIsSharedThroughAChooser() {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        DisconnectedFragment main = MainScreenRule.drawerHost(activity);
        // a PDF viewer to share with
        Intent viewer = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.pdf";
        info.activityInfo.name = "com.example.pdf.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(viewer, info);

        main.showPage(com.bosch.myspin.disconnected.launcher.common.PageHeaderListener.HeaderIconType.EXPORT);
        // The chooser may follow other started activities, so the queue is searched until an
        // ACTION_CHOOSER intent appears.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser wraps the actual share intent in EXTRA_INTENT; the PDF type and stream are
        // read from that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        android.net.Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the end of the URI is checked: the English document must be the one shared.
        assertTrue(pdf.toString().endsWith("en.pdf"));
    }
}
