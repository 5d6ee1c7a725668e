/*
 * Walks InitialSetupActivity through its five pager pages by calling the activity's title-click,
 * region, and EULA callbacks directly. Page 0 is the intro. Page 1 takes a region, picked from the
 * launcher registry by country code "DE". Page 2 blocks until the EULA is accepted. Page 3 shows a
 * skip dialog once when privacy is not accepted. Page 4 is the last. Only the tap on that last
 * page sets the setup-finished flag, stores the region, starts the saved intent in vehicle mode,
 * and finishes the activity. The server SDK singleton is bound and released around each test.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.disconnected.launcher.MainScreenRule;
import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;

import org.junit.Rule;
import org.junit.Before;
import org.junit.After;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The setup: intro, region from the cloud stand-in, EULA, privacy (skipping asks once), permissions, then the
 * intent saved before the setup.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialSetupPhoneTest {

    /** The server SDK outlives a test: it starts unbound and disconnected for this test's app. */
    @Before
    public void joinServerSdk() {
        // The SDK singleton must know this run's application before the setup activity starts.
        MySpinServerSdk.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void releaseServerSdk() {
        // Released so no binding leaks into the next test of the process.
        MySpinServerSdk.getInstance().release();
    }

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setupWalksItsPagesAndStartsTheSavedIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting as unfinished lets the flag's change on the last page be asserted.
        AppPreferences.getInstance(app).setInitialSetupFinished(false);
        Intent saved = new Intent(app, DisconnectedMySpinServiceControlActivity.class);
        Intent start = new Intent(app, InitialSetupActivity.class)
                .putExtra("com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP", saved);
        // setup() runs the full create, start and resume cycle, so the pager exists when it is
        // looked up.
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = setup.findViewById(R.id.setupPager);
        assertEquals(0, pager.getCurrentItem());

        setup.onTitleClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        // Keeps the last region whose country code is "DE"; if none matches it stays null and the
        // next assert fails.
        Region germany = null;
        for (Region region : LauncherRegistry.getInstance().getLauncher().getRegions()) {
            if ("DE".equals(region.getCountryCode())) {
                germany = region;
            }
        }
        assertNotNull(germany);
        setup.onRegionSelected(germany);
        // Advances the main looper clock by a second so delayed work posted by the region
        // selection runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll is called by hand so the pager's scroll reaches its end position before
        // the page is drawn.
        pager.computeScroll();
        // Draws the setup screen after the region choice under the name "setup-region".
        MainScreenRule.draw(setup, "setup-region");
        setup.onTitleClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // the EULA has to be accepted before the next page opens
        setup.onTitleClick();
        // Without acceptance the tap leaves the pager on page 2, and no looper idle is needed to
        // see that.
        assertEquals(2, pager.getCurrentItem());
        setup.onEulaAccepted(true);
        setup.onTitleClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());

        // privacy not accepted: the skip dialog asks once, the second tap goes on
        setup.onTitleClick();
        // On the first tap without privacy consent the pager stays on page 3 and a dialog opens
        // instead.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog was dismissed once, the next tap moves on without asking again.
        setup.onTitleClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());

        // Reaching the last page alone does not finish the setup; only the tap on it does.
        assertFalse(AppPreferences.getInstance(app).isInitialSetupFinished());
        setup.onTitleClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance(app).isInitialSetupFinished());
        // The region chosen on page 1 is stored only now, when the setup finishes.
        assertEquals("DE", LauncherRegistry.getInstance().getLauncher().getRegion().getCountryCode());
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(DisconnectedMySpinServiceControlActivity.class.getName(), next.getComponent().getClassName());
        // The default of false means the extra must be present and true, the reverse of what the
        // quick-start guide passes.
        assertTrue(next.getBooleanExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", false));
        assertTrue(setup.isFinishing());
    }
}
