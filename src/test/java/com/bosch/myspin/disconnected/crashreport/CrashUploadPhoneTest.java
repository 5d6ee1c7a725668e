/*
 * Checks end to end that a crash stored by SharedPreferenceSender is uploaded as exactly one CRASH
 * analytics event. MainScreenRule starts the main screen and provides a cloud state directory that
 * holds each uploaded batch as a Thrift-binary AnalyticsRequest. The test binds the transmitter
 * service through Robolectric's shadow application and starts the main screen. It then runs a
 * second main-screen lifecycle and checks that the crash is not sent again.
 */
package com.bosch.myspin.disconnected.crashreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.disconnected.launcher.MainScreenRule;
import com.bosch.myspin.keyboardlib.AnalyticsRequest;
import com.bosch.myspin.keyboardlib.ClientEvent;
import com.bosch.myspin.keyboardlib.ClientEvents;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsTransmitterService;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsService;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * After a crash, the next start of the app uploads the crash to the cloud analytics once.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadPhoneTest {

    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartAfterCrashUploadsOneCrashEvent() throws Exception {
        // the crash as the crash reporting hands it to its sender
        CrashReportData crash = new CrashReportData();
        crash.put(ReportField.USER_CRASH_DATE, "2026-12-14T20:00:00.000+00:00");
        crash.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        new SharedPreferenceSender().send(app, crash);

        // analytics switched on, and the launcher's bind reaches the transmitter service
        AnalyticsService.scheduleDelay = 50;
        LauncherRegistry.getInstance().getLauncher().getRequestedType();
        Intent bind = new Intent(app, AnalyticsTransmitterService.class)
                .setAction("com.bosch.myspin.INTENT_ACTION_BIND_ANALYTICS_TRANSMITTER_SERVICE");
        // bindService with this intent now returns the binder of a transmitter service created
        // here, so the launcher talks to a real service object inside the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AnalyticsTransmitterService.class),
                Robolectric.buildService(AnalyticsTransmitterService.class).create().get().onBind(bind));

        mainScreen.start();
        // Waits for at least one event; the whole list must then be exactly one CRASH.
        assertEquals(Collections.singletonList("CRASH"), awaitUploadedEvents(1));

        // the next start of the main screen uploads its own events but no crash again
        Robolectric.buildActivity(DisconnectedMySpinServiceControlActivity.class).setup().pause().stop().destroy();
        // Waits for three events in total, then counts CRASH among them, which must still be one.
        List<String> events = awaitUploadedEvents(3);
        // The message shows the whole list when the count differs.
        assertEquals(events.toString(), 1, Collections.frequency(events, "CRASH"));
    }

    /** The types of the events the cloud stand-in has stored, once there are that many. */
    private List<String> awaitUploadedEvents(int count) throws Exception {
        List<String> events = new ArrayList<>();
        // Polls up to 200 rounds about 50 ms apart, roughly ten seconds, and stops once at least
        // count events are stored. On timeout it returns whatever it found, so the caller's
        // assertion fails.
        for (int i = 0; i < 200 && events.size() < count; i++) {
            // Each round sends a connectivity-change broadcast and runs the main looper's pending
            // tasks before reading the files.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // The list is rebuilt from all batch files each round, so no event is counted twice.
            events.clear();
            File[] batches = new File(mainScreen.cloud.state, "analytics").listFiles();
            // listFiles returns null while the analytics directory does not exist yet.
            for (File batch : batches != null ? batches : new File[0]) {
                AnalyticsRequest request = new AnalyticsRequest();
                // Each batch is decoded with the binary Thrift protocol, and event types are
                // collected across all clients and batches.
                new TDeserializer(new TBinaryProtocol.Factory()).deserialize(request, Files.readAllBytes(batch.toPath()));
                for (ClientEvents client : request.getClientEvents()) {
                    for (ClientEvent event : client.getEvents()) {
                        events.add(String.valueOf(event.getEventType()));
                    }
                }
            }
        }
        return events;
    }
}
