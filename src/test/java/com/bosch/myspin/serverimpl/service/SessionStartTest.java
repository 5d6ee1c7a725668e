/*
 * Drives the two ways a session begins and checks that each ends with MySpinService started on the
 * held connection in STATE_TRY_CONNECT. Robolectric records started services and activities
 * instead of running them, so each test takes the recorded intent and builds the component from it
 * by hand: the detector service from the controller's intent, and MySpinService from the start
 * intent. ConnectionHolder is a singleton that receives the socket or the accessory file
 * descriptor between those steps. tearDown stops the service and resets the holder so no
 * connection carries into the next test.
 */
package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.bosch.myspin.disconnected.launcher.AoapForwardActivity;
import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.ConnectionHolder;
import com.bosch.myspin.keyboardlib.MySpinServiceController;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.keyboardlib.ServiceCallbacks;
import com.bosch.myspin.launcherlib.internal.AoapProxyActivity;
import com.bosch.myspin.serverimpl.connection.detector.ConnectionDetectorService;
import com.bosch.myspin.serversdk.ConnectionStateNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;

/**
 * How a session starts: from the head unit's network announcement (the detector service the
 * controller starts hears it, opens the TCP session, and the controller starts the mySPIN service
 * on it), and from the USB accessory intent (the proxy activity holds the accessory and starts the
 * service on it, the launcher being reached through the forward activity).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test once it builds the service, and still null when a test stops before that
     * point, which tearDown checks.
     */
    private ServiceController<MySpinService> service;

    @After
    public void tearDown() throws InterruptedException {
        if (service != null) {
            SessionHandshakeTest.stopService(service);
        }
        // Reset on every teardown because the holder is a singleton, and the accessory test fills
        // it even though no TCP session is started.
        ConnectionHolder.getInstance().reset();
    }

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed and only the number
     * is kept, for the detector to listen on.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Polls up to 100 rounds of idling the main looper plus a 50 ms sleep, about five seconds,
     * because the start is triggered from other threads. Each round drains every recorded start,
     * and intents with other actions are consumed and dropped, so a later call cannot find them.
     */
    private Intent nextServiceStart(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            while (started != null) {
                if (action.equals(started.getAction())) {
                    return started;
                }
                started = shadowOf(app).getNextStartedService();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("service not started: " + action);
    }

    @Test
    public void headUnitAnnouncementStartsTheServiceOnTheTcpSession() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            int broadcastPort = freePort();
            MySpinServiceController controller = MySpinServiceController.getInstance();
            controller.init(new ServiceCallbacks() {
                @Override
                public void onServiceBound(MySpinServiceInit serviceInit) {
                }

                @Override
                public void onServiceUnbound(boolean userRequested) {
                }
            }, new Notification());
            // Detection is configured with the free port and enabled after onStart, and the test
            // expects this to record a START_DETECTOR start that carries the same port.
            controller.configure(true, broadcastPort, null);
            controller.onStart(app, new Intent(Intent.ACTION_MAIN));
            controller.enableDetection(app);

            Intent detect = nextServiceStart("com.bosch.myspin.action.START_DETECTOR");
            assertEquals(broadcastPort, detect.getIntExtra("com.bosch.myspin.extra.UDP_BROADCAST_PORT", 0));
            // Built by hand from the recorded intent, because the recorded start alone runs
            // nothing; startCommand hands the detector the controller's intent.
            ServiceController<ConnectionDetectorService> detector =
                    Robolectric.buildService(ConnectionDetectorService.class, detect).create().startCommand(0, 1);
            // Without this wait the announcement could be sent before anything listens on the
            // port.
            Thread.sleep(300); // the listener thread binds its port
            // The announcement goes to the broadcast port, then accept waits for the phone's TCP
            // connection; the start intent is only looked for after that.
            headUnit.announce(broadcastPort, "Acme", "HU", "Demo", "1.0");
            headUnit.accept();

            Intent start = nextServiceStart("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE");
            assertTrue(start.getBooleanExtra("com.bosch.myspin.EXTRA_DETECTED_NETWORK", false));
            // The detector must leave the opened socket in the holder by the time the start is
            // recorded, before the service is built.
            assertNotNull(ConnectionHolder.getInstance().getSocket());
            service = Robolectric.buildService(MySpinService.class, start).create().startCommand(0, 1);
            assertEquals(ConnectionStateNames.STATE_TRY_CONNECT, MySpinService.getConnectionState());
            // Reading back from the head unit's end of the socket shows the service writes on this
            // very connection.
            assertEquals(13, headUnit.read(13).length); // the phone greets the head unit on the session
            detector.destroy();
            controller.onStop(app);
        }
    }

    @Test
    public void accessoryIntentHoldsTheAccessoryAndStartsTheServiceOnIt() {
        // The last argument is the serial and the null one the URI.
        UsbAccessory accessory = new UsbAccessory("Acme", "HU", "head unit", "1.0", null, "42");
        UsbManager usbManager = (UsbManager) app.getSystemService(Application.USB_SERVICE);
        // Attaching the accessory and granting permission in the shadow lets the proxy activity
        // find and open it.
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        shadowOf(usbManager).grantPermission(accessory);
        Intent attached = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);

        // setup runs create, start and resume, and the proxy's work is done within them, since the
        // checks below run with no idling.
        Robolectric.buildActivity(AoapProxyActivity.class, attached).setup();

        // The accessory is held as a file descriptor in the same singleton holder, the USB
        // counterpart of the socket in the network test.
        assertNotNull(ConnectionHolder.getInstance().getFileDescriptor());
        // The launcher is reached through the forward activity, which receives the accessory
        // itself as a parcelable extra.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bosch.myspin.ACTION_ACCESSORY_ATTACHED", launcher.getAction());
        assertEquals(AoapForwardActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(accessory, launcher.getParcelableExtra("com.bosch.myspin.INTENT_EXTRA_USB_ACCESSORY_OF_CONNECTED_HEAD_UNIT"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE", start.getAction());
        assertTrue(start.getBooleanExtra("com.bosch.myspin.EXTRA_DETECTED_ACCESSORY", false));

        // Built from the recorded intent as in the network case, and both paths end in the same
        // state.
        service = Robolectric.buildService(MySpinService.class, start).create().startCommand(0, 1);
        assertEquals(ConnectionStateNames.STATE_TRY_CONNECT, MySpinService.getConnectionState());
    }
}
