/*
 * Runs the quick-start guide the way the launcher opens it after setup: QsgActivity receives the
 * intent to start afterwards as an extra. The test taps the title once per page through all three
 * pager pages. The finished flag must stay false until the last tap. That tap must mark the guide
 * finished, start the saved intent with vehicle mode explicitly off, and finish the guide. The
 * server SDK singleton is bound to the test application before each test and released after it.
 */
package com.bosch.myspin.disconnected.launcher.guide.qsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.launcherapp.R;

import org.junit.Before;
import org.junit.After;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quick-start guide as the launcher opens it after the setup: its pages one by one, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStartGuidePhoneTest {

    /** The server SDK outlives a test: it starts unbound and disconnected for this test's app. */
    @Before
    public void joinServerSdk() {
        // The SDK is a process-wide singleton, so it is pointed at this test run's application
        // before any activity touches it.
        MySpinServerSdk.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void releaseServerSdk() {
        // Releasing it keeps a binding from this test out of the next one.
        MySpinServerSdk.getInstance().release();
    }

    @Test
    public void guidePagesLeadToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Starting from unfinished makes the flag's flip on the last page observable.
        AppPreferences.getInstance(app).setQuickStartGuideFinished(false);
        Intent saved = new Intent(app, DisconnectedMySpinServiceControlActivity.class);
        Intent start = new Intent(app, QsgActivity.class)
                .putExtra("com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP", saved);
        QsgActivity guide = Robolectric.buildActivity(QsgActivity.class, start).setup().get();
        // Runs work the activity posted during setup, such as the fragment commit, before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        QsgPagerFragment pager = (QsgPagerFragment) guide.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ViewPager pages = pager.getView().findViewById(R.id.qsg_view_pager);
        // The loop below relies on exactly three pages; a page added to the adapter changes both
        // this count and the loop bound.
        assertEquals(3, pages.getAdapter().getCount());

        for (int page = 0; page < 3; page++) {
            assertEquals(page, pages.getCurrentItem());
            assertFalse(AppPreferences.getInstance(app).isQuickStartGuideFinished());
            // Each title tap moves one page forward, or on page 2 ends the guide; the looper is
            // idled so the page change settles before the next assert.
            pager.onTitleClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppPreferences.getInstance(app).isQuickStartGuideFinished());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(DisconnectedMySpinServiceControlActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means the assert passes only if the guide put the extra in and set
        // it to false.
        assertFalse(next.getBooleanExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", true));
        // The guide closes itself after starting the saved intent, so back does not return to it.
        assertTrue(guide.isFinishing());
    }
}
