/*
 * Checks how the phone-call delegate behaves while no car session is involved. The stub dialog
 * host builds no real dialog. It keeps the label of the last dialog asked for, and the OK listener
 * of the last choice dialog, so each test can read what would have been shown and press OK itself.
 * setUp puts the emulated SIM into the ready state and the line into idle. delegateInService then
 * hands a new delegate an in-service network state. A call should only be placed after
 * confirmation, and a busy line or a missing network should only produce a message.
 */
package com.bosch.myspin.virtualapps.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.bosch.myspin.keyboardlib.DialogFactory;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppsPhoneCallTest {

    private Application app;
    private Activity activity;
    private String shownText;
    private DialogFactory.ButtonClickListener okListener;
    /**
     * Both create methods return null, so any dismissDialog call the delegate makes receives null.
     * shownText is overwritten by every dialog, so each assertion sees only the latest label.
     */
    private final PhoneCallDelegate.DialogHost host = new PhoneCallDelegate.DialogHost() {
        @Override
        public FocusAwareDialog createDialog(String label, DialogFactory.ButtonClickListener listener) {
            shownText = label;
            return null;
        }

        @Override
        public FocusAwareDialog createChoiceDialog(String label, DialogFactory.ButtonClickListener cancelListener,
                                                   DialogFactory.ButtonClickListener ok) {
            shownText = label;
            // okListener is filled only by the choice dialog. If the delegate used createDialog
            // for a confirmation, the first test would fail with a NullPointerException when it
            // presses OK.
            okListener = ok;
            return null;
        }

        @Override
        public void dismissDialog(FocusAwareDialog dialog) {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    private PhoneCallDelegate delegateInService() {
        PhoneCallDelegate delegate = new PhoneCallDelegate(activity, host);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        // The delegate learns about the network only through this callback. A delegate built
        // without it, as in the second test, reports that there is no mobile network.
        delegate.onServiceStateChanged(inService);
        return delegate;
    }

    @Test
    public void withoutTheCarACallIsConfirmedAndDialledOnThePhone() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        delegateInService().callPhone("Anna", "+49 (0) 711-400");
        assertEquals("+49 (0) 711-400", shownText);
        // Presses OK by hand. The dialog argument is null because the host never builds a dialog.
        okListener.onClick(null, 1);

        Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number shown in the dialog keeps its formatting, while the dialled URI keeps only
        // "+" and the digits: "+49 (0) 711-400" becomes "tel:+490711400".
        assertEquals("tel:+490711400", call.getDataString());
    }

    @Test
    public void aBusyLineOrMissingNetworkOnlyShowsAMessage() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the line off-hook, the busy message wins even though the delegate is in service.
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        delegateInService().callPhone("Anna", "0711");
        assertEquals(app.getString(com.bosch.myspin.launcherapp.R.string.call_in_progress), shownText);

        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A fresh delegate has never been told the service state, so an idle line now yields the
        // no-network message.
        new PhoneCallDelegate(activity, host).callPhone("Anna", "0711");
        assertEquals(app.getString(com.bosch.myspin.launcherapp.R.string.no_mobile_network), shownText);
        // CALL_PHONE is never granted here, and neither case starts an activity.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
