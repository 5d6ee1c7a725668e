/*
 * Covers a dialer that was opened in a car session and then lost the head unit's session. Pressing
 * call there brings up a confirmation dialog instead of dialling at once. Cancel closes the dialog
 * and starts nothing. Accept starts an ACTION_CALL for the typed digits. CALL_PHONE, a ready SIM
 * and an in-service network are all arranged before the buttons are pressed.
 */
package com.bosch.myspin.virtualapps.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The dialer shown while no car session is connected places a call on the phone, confirmed in a dialog first. */
@RunWith(RobolectricTestRunner.class)
public class AppsDialerCallDialogTest {

    /**
     * The same twelve dial pad keys. A digit is found by the first character of each key's label.
     */
    private static final int[] KEYS = {R.id.dialpadKey1, R.id.dialpadKey2, R.id.dialpadKey3, R.id.dialpadKey4,
            R.id.dialpadKey5, R.id.dialpadKey6, R.id.dialpadKey7, R.id.dialpadKey8, R.id.dialpadKey9,
            R.id.dialpadKey10, R.id.dialpadKey11, R.id.dialpadKey12};
    private final AppsCarSession car = new AppsCarSession().start();

    @After
    public void tearDown() {
        car.stop();
    }

    /** Taps the call button and returns the confirmation dialog's button. */
    private static Button call(DialerActivity activity, int button) {
        // The dialog is read only after the queue is idle. Because getLatestDialog returns the
        // newest dialog, each tap fetches the dialog it just raised.
        activity.findViewById(R.id.callButton).performClick();
        AppsCarSession.idle();
        return ShadowDialog.getLatestDialog().findViewById(button);
    }

    @Test
    public void cancelClosesTheDialogAndAcceptCallsTheNumber() throws Exception {
        // Without this grant, accepting would not start the ACTION_CALL intent checked at the end.
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.CALL_PHONE);
        TelephonyManager tm = (TelephonyManager) car.app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class,
                car.virtualAppIntent("com.bosch.myspin.dialer")).setup().get();
        AppsCarSession.idle();
        car.connect();
        // the head unit's session ends; the launcher's service stays
        car.session.connected = false;
        // Hides the car session's client as well as marking it disconnected, so the dialer handles
        // calls as if on the phone alone.
        car.session.client.setVisible(false);
        AppsCarSession.idle();
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        // The in-service state is set after the disconnect, so it is current when the call button
        // is pressed.
        Shadows.shadowOf(tm).setServiceState(inService);

        // Types "0301234", clicking every key whose label starts with each digit in turn.
        for (char digit : "0301234".toCharArray()) {
            for (int id : KEYS) {
                ConstraintLayout key = activity.findViewById(id);
                if (((TextView) key.getChildAt(0)).getText().charAt(0) == digit) {
                    key.performClick();
                }
            }
        }
        // In the confirmation dialog, secondButton carries the cancel text and firstButton carries
        // the accept text.
        Button cancel = call(activity, R.id.secondButton);
        assertEquals(activity.getString(R.string.dialog_cancel), cancel.getText().toString());
        cancel.performClick();
        AppsCarSession.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling must not place the call.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // Tapping call again raises a new dialog, so the earlier dismissal does not get in the
        // way.
        Button accept = call(activity, R.id.firstButton);
        assertEquals(activity.getString(R.string.dialog_accept), accept.getText().toString());
        accept.performClick();
        Intent placed = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        // The digits typed on the pad appear unchanged in the tel: URI.
        assertEquals("tel:0301234", placed.getDataString());
    }
}
