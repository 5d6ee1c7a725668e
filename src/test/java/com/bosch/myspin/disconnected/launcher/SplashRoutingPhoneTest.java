/*
 * Tests the splash screen's routing and the application's start-up under Robolectric.
 * routeAfterSplash writes the setup and guide flags and builds SplashScreenActivity. It checks
 * that nothing starts before the delay, then advances the main looper two seconds and returns the
 * one intent that was started. The three routing tests call it with the checked flag combinations,
 * and the application test reads what MySpinApplication registered at start. The before and after
 * methods bind and release the server SDK singleton around every test.
 */
package com.bosch.myspin.disconnected.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.MySpinApplication;
import com.bosch.myspin.disconnected.launcher.guide.qsg.QsgActivity;
import com.bosch.myspin.disconnected.launcher.guide.setup.InitialSetupActivity;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import org.junit.Before;
import org.junit.After;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The splash's routing after its delay: a first run goes to the setup, a finished setup without the guide to the
 * guide, and otherwise to the main screen. The intent the splash meant to start travels along.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingPhoneTest {

    /** The server SDK outlives a test: it starts unbound and disconnected for this test's app. */
    @Before
    public void joinServerSdk() {
        MySpinServerSdk.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void releaseServerSdk() {
        MySpinServerSdk.getInstance().release();
    }

    private Intent routeAfterSplash(boolean setupFinished, boolean guideFinished) {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        // the installed version was seen before, so no upgrade resets the flags
        prefs.setNewFeatDialogVersionCode(1);
        prefs.setInitialSetupFinished(setupFinished);
        prefs.setQuickStartGuideFinished(guideFinished);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Nothing may be started right after setup; the route is taken only once the delay has
        // passed.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Two seconds of idling must cover the splash delay; a longer delay would leave no started
        // intent and fail the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash must finish itself when it routes, so it does not stay on the back stack.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void applicationSetsUpTheLauncherAndItsNotificationChannels() {
        // Robolectric builds the manifest's application class, so by now MySpinApplication exists
        // and its onCreate has run.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MySpinApplication);
        assertTrue(LauncherRegistry.getInstance().isRegistered());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("myspin_notification_channel_sdk"));
        assertNotNull(notifications.getNotificationChannel("myspin_notification_channel_music"));
        assertNotNull(MySpinApplication.getPreferredLocales());
    }

    @Test
    public void firstRunGoesToSetupWithTheMainScreenSavedForAfterwards() {
        // Both flags false is a first run: the setup screen starts, and the main-screen intent
        // rides along in the extra for afterwards.
        Intent next = routeAfterSplash(false, false);
        assertEquals(InitialSetupActivity.class.getName(), next.getComponent().getClassName());
        Intent after = next.getParcelableExtra("com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP");
        assertEquals(DisconnectedMySpinServiceControlActivity.class.getName(), after.getComponent().getClassName());
    }

    @Test
    public void finishedSetupWithoutGuideGoesToGuide() {
        // Setup done but guide not done.
        Intent next = routeAfterSplash(true, false);
        assertEquals(QsgActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void finishedSetupAndGuideGoToMainScreen() {
        // Both done, so neither the setup nor the guide is shown again.
        Intent next = routeAfterSplash(true, true);
        assertEquals(DisconnectedMySpinServiceControlActivity.class.getName(), next.getComponent().getClassName());
    }
}
