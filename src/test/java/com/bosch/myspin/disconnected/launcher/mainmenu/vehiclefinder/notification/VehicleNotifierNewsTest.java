/*
 * Tests VehicleNotifier.sendNotification in four cases: a full post, an update-only call, a call
 * after the user dismissed the notification, and a call with notifications switched off. setUp
 * turns vehicle notifications on, stores notes and no picture, and grants camera. The tests find
 * the notification under ID through the NotificationManager shadow. The second argument of
 * sendNotification is true for update-only calls, which the tests expect to refresh a notification
 * already shown and to post nothing otherwise.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bosch.myspin.disconnected.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VehicleNotifierNewsTest {

    /**
     * The id the notifier posts under; every lookup and cancel in these tests uses it.
     */
    private static final int ID = -1060454374;
    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The camera permission is granted before every test; the first test expects a picture
        // action next to the notes action.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setVehicleNotification(true);
        prefs.setVehicleFinderNotes("Level 2, pillar B");
        prefs.setVehicleFinderPositionHasPicture(false);
    }

    @Test
    public void notificationActionsOpenTheFinderPagesAndDeletingItForgetsTheId() {
        VehicleNotifier.sendNotification(context, false);

        Notification n = shadowOf(manager).getNotification(ID);
        assertNotNull(n);
        assertEquals("myspin_notification_channel_vehicle_finder", n.getChannelId());
        // With notes stored and no picture, the notification text reads "Notes added".
        assertEquals("Notes added", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER",
                shadowOf(n.contentIntent).getSavedIntent().getAction());
        // actions[0] opens the notes page and actions[1] the picture page; each carries the finder
        // action with its own boolean extra.
        assertEquals(2, n.actions.length);
        Intent notes = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Intent picture = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER", notes.getAction());
        assertTrue(notes.getBooleanExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES", false));
        assertTrue(picture.getBooleanExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_PICTURE", false));

        // The user swipes it away: the delete intent reaches the manifest's receiver.
        manager.cancel(ID);
        // cancel removes the notification but does not send its deleteIntent, so the test
        // broadcasts the saved intent itself and idles the looper so the receiver runs.
        Intent delete = shadowOf(n.deleteIntent).getSavedIntent();
        assertTrue(shadowOf(n.deleteIntent).isBroadcastIntent());
        context.sendBroadcast(delete);
        ShadowLooper.idleMainLooper();

        // An update-only call no longer brings the dismissed notification back.
        VehicleNotifier.sendNotification(context, true);
        assertNull(shadowOf(manager).getNotification(ID));
    }

    @Test
    public void updateOnlyRefreshesAShownNotificationWithThePicture() {
        // Nothing is shown yet, so an update-only call must post nothing.
        VehicleNotifier.sendNotification(context, true);
        assertNull(shadowOf(manager).getNotification(ID));

        VehicleNotifier.sendNotification(context, false);
        // The notes are cleared and the picture flag is set, so the following update-only call
        // must change the shown text to "Picture added".
        AppPreferences.getInstance(context).setVehicleFinderNotes("");
        AppPreferences.getInstance(context).setVehicleFinderPositionHasPicture(true);
        VehicleNotifier.sendNotification(context, true);

        Notification n = shadowOf(manager).getNotification(ID);
        assertEquals("Picture added", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noNotificationWhenTheDriverSwitchedThemOff() {
        AppPreferences.getInstance(context).setVehicleNotification(false);
        VehicleNotifier.sendNotification(context, false);
        // With the setting off, nothing at all may be posted, not just nothing under ID.
        assertEquals(0, shadowOf(manager).size());
    }
}
