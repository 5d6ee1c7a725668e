/*
 * Types a number on the dial pad of the dialer running in a connected car session and presses
 * call. It then expects the number in the car session's recorded traffic, and opens the recent
 * calls page over the dial pad. A ready SIM and an in-service network are set only after the car
 * connects. Each stage is drawn to an image.
 */
package com.bosch.myspin.virtualapps.dialer;

import static com.bosch.myspin.virtualapps.AppsCarSession.plain;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AppsDialerAppTest {

    /**
     * The twelve key containers of the dial pad. The tests find digits through each key's label,
     * not through which id holds which digit.
     */
    private static final int[] KEYS = {R.id.dialpadKey1, R.id.dialpadKey2, R.id.dialpadKey3, R.id.dialpadKey4,
            R.id.dialpadKey5, R.id.dialpadKey6, R.id.dialpadKey7, R.id.dialpadKey8, R.id.dialpadKey9,
            R.id.dialpadKey10, R.id.dialpadKey11, R.id.dialpadKey12};
    private AppsCarSession car;

    @Before
    public void setUp() {
        car = new AppsCarSession().start();
    }

    @After
    public void tearDown() {
        car.stop();
    }

    /**
     * For each character, every key is checked and any key whose first child's text starts with
     * that character is clicked. A character with no matching key is skipped silently. A key whose
     * first child is not a TextView throws ClassCastException.
     */
    private void press(DialerActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            for (int id : KEYS) {
                ConstraintLayout key = activity.findViewById(id);
                if (((TextView) key.getChildAt(0)).getText().charAt(0) == digit) {
                    key.performClick();
                }
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void aNumberTypedOnTheDialPadIsCalledThroughTheCar() throws Exception {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class,
                car.virtualAppIntent("com.bosch.myspin.dialer")).setup().get();
        AppsCarSession.idle();
        car.connect();
        TelephonyManager tm = (TelephonyManager) car.app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        Shadows.shadowOf(tm).setServiceState(inService);
        AppsCarSession.draw(activity, "dialer-car.png");

        press(activity, "0711400");
        // Checks that all seven presses reached the display in order: "0711400".
        assertEquals("0711400", plain(((TextView) activity.findViewById(R.id.numberDisplay)).getText()));
        AppsCarSession.idle();
        AppsCarSession.draw(activity, "dialer-number-car.png");
        activity.findViewById(R.id.callButton).performClick();
        AppsCarSession.idle();

        // The call goes out through the car session. The number is read from the "phonenumber" key
        // of what the session last recorded under 20.
        assertEquals("0711400", car.session.last(20).getString("phonenumber"));

        // the recent calls page is added over the dial pad and covers it
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        activity.findViewById(R.id.recentsButton).performClick();
        AppsCarSession.idle();
        AppsCarSession.draw(activity, "dialer-recents-car.png");
        // Equal heights show that the page in front fills the whole content frame.
        assertEquals(activity.findViewById(R.id.content_frame).getHeight(), activity.onPreviousClicked().getView().getHeight());
    }
}
