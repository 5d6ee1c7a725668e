/*
 * Checks that analytics events from two sources, the launcher's visibility and the session
 * service's protocol connection, are each uploaded once, with START and STOP of one kind sharing a
 * group id. Both bind intents are routed through the application shadow to one
 * AnalyticsTransmitterService instance. The events come from driving the launcher through an
 * activity's start, resume and stop, and from AnalyticsEventDataClient's protocol callbacks.
 * awaitUploadedEvents then polls the batches that the cloud side writes under its state directory
 * and decodes each with Thrift's binary protocol.
 */
package com.bosch.myspin.launcherlib.internal.cloud.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bosch.myspin.keyboardlib.AnalyticsRequest;
import com.bosch.myspin.keyboardlib.ClientEvent;
import com.bosch.myspin.keyboardlib.ClientEvents;
import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherlib.LauncherController.AvailabilityState;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.internal.LauncherController;
import com.bosch.myspin.launcherlib.internal.RegionImpl;
import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEventDataClient;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsService;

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
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudAnalyticsUploadTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventsOfTheLauncherAndOfTheSessionServiceAreUploadedInPairs() throws Exception {
        // scheduleDelay is static, so the value 50 also stays set for later tests in the same run.
        AnalyticsService.scheduleDelay = 50;
        LauncherController launcher = (LauncherController) LauncherRegistry.getInstance().getLauncher();
        assertEquals(AvailabilityState.ENABLED, launcher.getRequestedType());
        launcher.setRegion(new RegionImpl("DE"));
        // Both binds reach the one transmitter service: the launcher's local binder, the session
        // service's analytics interface.
        AnalyticsTransmitterService transmitter = Robolectric.buildService(AnalyticsTransmitterService.class).create().get();
        ComponentName component = new ComponentName(app, AnalyticsTransmitterService.class);
        Intent local = new Intent(app, AnalyticsTransmitterService.class)
                .setAction("com.bosch.myspin.INTENT_ACTION_BIND_ANALYTICS_TRANSMITTER_SERVICE");
        Intent remote = new Intent().setClassName(app, AnalyticsTransmitterService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(local, component, transmitter.onBind(local));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remote, component, transmitter.onBind(remote));

        // setup drives the activity to the resumed state before it is passed to launcher.start and
        // resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.start(activity, null);
        launcher.resume(activity);
        AnalyticsEventDataClient session = new AnalyticsEventDataClient(app);
        session.bindClientService();
        // Idling delivers the service connection posted to the main looper before the protocol
        // callbacks fire.
        ShadowLooper.idleMainLooper();
        session.onProtocolConnect();
        session.onProtocolDisconnect();
        // Stopping the launcher gives the LAUNCHER_VISIBILITY STOP that pairs with the start.
        launcher.stop(activity);

        // Four events: START and STOP for each of the two event types.
        Map<String, String> groups = awaitUploadedEvents(4);
        assertEquals(groups.toString(), 4, groups.size());
        assertNotNull(groups.get("LAUNCHER_VISIBILITY START"));
        assertEquals(groups.get("LAUNCHER_VISIBILITY START"), groups.get("LAUNCHER_VISIBILITY STOP"));
        assertNotNull(groups.get("PROTOCOL_CONNECTION START"));
        assertEquals(groups.get("PROTOCOL_CONNECTION START"), groups.get("PROTOCOL_CONNECTION STOP"));
        launcher.attach(activity);
    }

    /** Uploaded events (type and action to group id) once the stand-in has stored that many. */
    private Map<String, String> awaitUploadedEvents(int count) throws Exception {
        // The key is event type, a space and launch mode, and the value is the group id. Duplicate
        // keys overwrite each other, so events is counted separately from the map size.
        Map<String, String> groups = new HashMap<>();
        int events = 0;
        // At most 200 rounds of about 50 ms each, ending early once enough events have been read.
        for (int i = 0; i < 200 && events < count; i++) {
            // Each round sends a connectivity-change broadcast and idles the main looper so that
            // receivers registered for it run.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // Counts restart each round because all batch files are read again from scratch.
            groups.clear();
            events = 0;
            File[] batches = new File(cloud.state, "analytics").listFiles();
            // listFiles returns null while the directory does not exist yet; an empty array takes
            // its place then.
            for (File batch : batches != null ? batches : new File[0]) {
                AnalyticsRequest request = new AnalyticsRequest();
                new TDeserializer(new TBinaryProtocol.Factory()).deserialize(request, Files.readAllBytes(batch.toPath()));
                for (ClientEvents client : request.getClientEvents()) {
                    for (ClientEvent event : client.getEvents()) {
                        groups.put(event.getEventType() + " " + event.getLaunchMode(), event.getGroupId());
                        events++;
                    }
                }
            }
        }
        // The first assert fails when too few events were read; the second fails when more than
        // count were read, which would mean an event was uploaded twice.
        assertTrue(cloud.server.getLog() + " " + groups, events >= count);
        assertEquals("each event is uploaded once", count, events);
        return groups;
    }
}
