/*
 * Drives a region change on a phone under Robolectric. The launcher is first set to the German
 * region. The modal activity then opens in region mode, and picking Britain swaps the region
 * picker for the EULA page. Agreeing finishes the activity with RESULT_OK and leaves GB as the
 * launcher's region. Every step idles the main looper so that posted fragment transactions run
 * before the next assertion reads the container.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Changing the region in the settings: the region picker, then the EULA of the new region again; agreeing stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionChangePhoneTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    /** The server SDK outlives a test: it starts unbound and disconnected for this test's app. */
    @Before
    public void joinServerSdk() {
        MySpinServerSdk.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void releaseServerSdk() {
        // Releasing after each test stops the SDK singleton from carrying this test's application
        // into the next test.
        MySpinServerSdk.getInstance().release();
    }

    @Test
    public void pickedRegionIsStoredAfterItsEulaIsAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherRegistry.getInstance().getLauncher().getAltType();
        Region germany = null;
        Region britain = null;
        // Scans the launcher's regions by country code. Both variables stay null unless the list
        // holds regions with the codes DE and GB, and the test relies on both being present.
        for (Region region : LauncherRegistry.getInstance().getLauncher().getRegions()) {
            if ("DE".equals(region.getCountryCode())) {
                germany = region;
            } else if ("GB".equals(region.getCountryCode())) {
                britain = region;
            }
        }
        LauncherRegistry.getInstance().getLauncher().setRegion(germany);
        // Runs the work the region change posted before the activity starts, so the activity sees
        // Germany as the current region.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = new Intent(app, ModalRegionChangeActivity.class)
                .putExtra("MODAL_MODE_EXTRA_KEY", "MODAL_MODE_EXTRA_REGION");
        // setup() runs the activity through create, start, resume and visible, so its first
        // fragment is already committed when the looper is idled.
        ModalRegionChangeActivity modal = Robolectric.buildActivity(ModalRegionChangeActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(modal.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof RegionPickerFragment);

        // Calls the picker's callback directly instead of tapping a picker row, so only the
        // activity's response to the selection is exercised.
        modal.onRegionSelected(britain);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(modal.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EulaFragment);

        modal.findViewById(R.id.agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getResultCode reads whatever was passed to setResult, so RESULT_OK proves that agreeing
        // set it before the activity finished.
        assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());
        assertTrue(modal.isFinishing());
        assertEquals("GB", LauncherRegistry.getInstance().getLauncher().getRegion().getCountryCode());
    }
}
