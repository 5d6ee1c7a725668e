/*
 * Wires the launcher SDK to a ScreenCaptureClient whose service is RecordingService. It then
 * checks that setting the launcher app state reaches the service as one handleMethod call, that
 * UNKNOWN is rejected before anything is sent, and that disabling and enabling capturing flips
 * ScreenCaptureManager's global flag. Calls flow from MySpinLauncherSDK to the client set as its
 * launcher callback and on to the client's service, so the callback has to be set before any
 * state.
 */
package com.bosch.myspin.serversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import com.bosch.myspin.keyboardlib.AppOverLockScreenFeature;
import com.bosch.myspin.keyboardlib.IMySpinService;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;
import com.bosch.myspin.keyboardlib.ScreenCaptureClient;
import com.bosch.myspin.keyboardlib.ScreenCaptureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher SDK's calls as the server SDK joins them: the launcher app state goes through the
 * launcher callback to the service as method 21, capturing is switched off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamLauncherSdkTest {

    /**
     * Every bundle handleMethod receives, in order, tagged with its command under the key method.
     */
    private final List<Bundle> methods = new ArrayList<>();

    @Test
    public void launcherAppStateReachesTheServiceAndCapturingIsSwitched() {
        Application app = RuntimeEnvironment.getApplication();
        // The client is given the recording service directly, so no binding or session takes part.
        ScreenCaptureClient client = new ScreenCaptureClient(app, new AppOverLockScreenFeature());
        client.setService(new RecordingService());
        MySpinLauncherSDK.getInstance().setLauncherCallback(client);

        MySpinLauncherSDK.getInstance().setLauncherAppState(LauncherAppStateFeature.LauncherAppState.VisibleOther);
        assertEquals(1, methods.size());
        assertEquals(21, methods.get(0).getInt("method"));
        // VisibleOther arrives as 2, together with the app's package name.
        assertEquals(2, methods.get(0).getInt("com.bosch.myspin.KEY_LAUNCHER_APP_STATE"));
        assertEquals(app.getPackageName(), methods.get(0).getString("com.bosch.myspin.KEY_PACKAGE_NAME"));

        try {
            MySpinLauncherSDK.getInstance().setLauncherAppState(LauncherAppStateFeature.LauncherAppState.UNKNOWN);
            fail("UNKNOWN cannot be set");
        } catch (IllegalArgumentException expected) {
            // The exception comes before the service is called, so the list still holds a single
            // bundle.
            assertEquals("nothing more reached the service", 1, methods.size());
        }

        MySpinLauncherSDK.getInstance().disableCapturing();
        assertFalse(ScreenCaptureManager.isViewCaptureEnabled());
        MySpinLauncherSDK.getInstance().enableCapturing();
        // The flag is global, and calling enableCapturing last leaves it switched on after the
        // test.
        assertTrue(ScreenCaptureManager.isViewCaptureEnabled());
    }

    private class RecordingService extends IMySpinService.Stub {
        @Override
        public void handleMethod(int command, Bundle argument) {
            // The command is written into the caller's own bundle, so the test reads it alongside
            // the arguments.
            argument.putInt("method", command);
            methods.add(argument);
        }

        @Override
        public void registerClient(MySpinServiceClient client, int activityId, String packageName,
                                   String activityName, int sdkVersion, Bundle appAttributes) {
        }

        /**
         * Always reports a connected session; the remaining members return nothing.
         */
        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public void setSize(int width, int height, int bytesPerFrame) {
        }

        @Override
        public Bundle getInfo() {
            return null;
        }

        @Override
        public Bundle getStatus() {
            return null;
        }

        @Override
        public Bundle handleReturnMethod(int command, Bundle argument) {
            return null;
        }
    }
}
