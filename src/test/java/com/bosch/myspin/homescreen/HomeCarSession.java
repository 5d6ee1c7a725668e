/*
 * Simulates the car side of a home-screen session under Robolectric. start registers the launcher
 * if needed, makes the SDK's bind intent reach an in-process Session, and hands the launcher a
 * ServiceInit that records settings. connect then sends screen attributes and visibility to the
 * client an activity registered, and marks the session connected. Session keeps the SDK messenger
 * it receives with command 1, and knob and audioFocus send their messages back through that
 * messenger. Every step idles the main looper so that posted work runs before the caller asserts.
 */
package com.bosch.myspin.homescreen;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbAccessory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.widget.ImageView;

import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.keyboardlib.IMySpinService;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.internal.LauncherController;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.virtualapps.music.service.HomeMediaStore;
import com.bosch.myspin.virtualapps.music.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the car's side: the launcher registered as the app does at start-up, the service's
 * set-up interface as MySpinServiceController hands it to the launcher, and the session the server SDK
 * binds (ACTION_BIND_MYSPIN_SERVICE), which reports the head unit connected once an activity of the app
 * is shown.
 */
public class HomeCarSession {

    /** The session's side of the SDK's bind interface. */
    public static class Session extends IMySpinService.Stub {
        /**
         * Set by registerClient. connect sends attributes and visibility to this client and fails
         * while it is null.
         */
        public MySpinServiceClient client;
        /**
         * Only the latest registration is kept; a second activity overwrites both client and
         * registeredActivity.
         */
        public String registeredActivity;
        /**
         * Returned by isConnected. Within this class only connect sets it to true.
         */
        public boolean connected;
        /**
         * These three flags are copied into the attributes when connect runs, so tests set them
         * before calling connect.
         */
        public boolean twoWheeler;
        public boolean focusControl;
        public boolean audioHandling;
        /** The audio focus requests and releases of the app (method 3), in order. */
        public final List<Bundle> audioControls = new ArrayList<>();
        /**
         * Stays null until handleMethod receives command 1, and knob and audioFocus need it.
         */
        public Messenger sdkMessenger;

        @Override
        public void registerClient(MySpinServiceClient client, int activityId, String packageName, String activityName,
                                   int sdkVersion, Bundle appAttributes) {
            this.client = client;
            this.registeredActivity = activityName;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void setSize(int width, int height, int bytesPerFrame) {
        }

        @Override
        public Bundle getInfo() {
            return new Bundle();
        }

        @Override
        public Bundle getStatus() {
            Bundle status = new Bundle();
            // Reports a row count of 5; no other status field is present.
            status.putInt("com.bosch.myspin.clientdata.EXTRA_ROW_COUNT", 5);
            return status;
        }

        @Override
        public void handleMethod(int command, Bundle argument) {
            // Commands other than 1 and 3 are ignored without error.
            if (command == 1) {
                sdkMessenger = argument.getParcelable("com.bosch.myspin.KEY_SDK_MESSENGER");
            } else if (command == 3) {
                audioControls.add(argument);
            }
        }

        @Override
        public Bundle handleReturnMethod(int command, Bundle argument) {
            return new Bundle();
        }
    }

    /** The service's set-up interface, recording what the launcher sends. */
    public static class ServiceInit extends MySpinServiceInit.MySpinServiceInitStub {
        /**
         * Each applySettings call appends its bundle, so tests can check both the count and the
         * order of settings sent.
         */
        public final List<Bundle> settings = new ArrayList<>();

        @Override
        public void setWhitelist(List<PackageInfo> packageInfoList) throws RemoteException {
        }

        @Override
        public void initScreen(ConnectedScreenConfiguration screenConfiguration, String licenseKey) {
        }

        @Override
        public void applySettings(Bundle settings) {
            this.settings.add(settings);
        }

        @Override
        public void shutdown() {
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final Session session;
    public final ServiceInit init = new ServiceInit();
    public LauncherController launcher;

    public HomeCarSession() {
        // Uses a plain Session; subclasses pass in one that records more.
        this(new Session());
    }

    /** A car whose session records more (a subclass of Session). */
    protected HomeCarSession(Session session) {
        this.session = session;
    }

    /** Registers the launcher and lets the SDK bind the session; nothing is connected yet. */
    public HomeCarSession start() {
        // The registry may already hold a launcher from an earlier start; that launcher is reused
        // instead of being registered again.
        if (!LauncherRegistry.getInstance().isRegistered()) {
            LauncherRegistry.getInstance().register(app, new Notification());
        }
        launcher = (LauncherController) LauncherRegistry.getInstance().getLauncher();
        Intent bind = new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE").setPackage(app.getPackageName());
        // Makes bindService with this intent connect to the in-process session under the service's
        // component name, so no real service has to resolve.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app.getPackageName(), "com.bosch.myspin.serverimpl.service.MySpinService"), session);
        MySpinServerSdk.getInstance().setApplication(app);
        // The launcher receives the SDK's connection callbacks, so the connect step reaches it.
        MySpinServerSdk.getInstance().setConnectionCallback(launcher);
        // Hands the launcher the recording init stub, as if the set-up service had bound.
        launcher.onServiceBound(init);
        idle();
        return this;
    }

    /** The head unit shows the resumed activity: the session reports itself connected. */
    public void connect() {
        if (session.client == null) {
            throw new AssertionError("no activity of the app registered at the session");
        }
        Bundle attributes = new Bundle();
        // The screen is 800x480, matching the w800dp-h480dp-mdpi qualifiers the tests use. The
        // physical size is twice that, 1600x960.
        attributes.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", 800);
        attributes.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", 480);
        attributes.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", 1600);
        attributes.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", 960);
        attributes.putBoolean("com.bosch.myspin.clientdata.KEY_IS_TWO_WHEELER", session.twoWheeler);
        attributes.putBoolean("com.bosch.myspin.clientdata.KEY_REQUIRES_FOCUS_CONTROL", session.focusControl);
        attributes.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_AUDIOHANDLING_CAPABILITY", session.audioHandling);
        // Set before the client is notified, so isConnected already answers true when the app
        // reacts to the attributes.
        session.connected = true;
        try {
            session.client.setAppAttributes(attributes);
            session.client.setVisible(true);
        } catch (RemoteException e) {
            // A RemoteException from the in-process client becomes a test failure.
            throw new AssertionError(e);
        }
        idle();
    }

    /** Creates the music service over the store's songs and binds it as the music app's media browser. */
    public ServiceController<MusicService> musicService(HomeMediaStore store) {
        // create() runs the service's onCreate. The store is opened only afterwards, before the
        // service is bound.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        store.open();
        ComponentName name = new ComponentName(app, MusicService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(name);
        // Binding to the media-browser interface with this component returns the service's own
        // binder, so a media browser in the app reaches it in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.get().onBind(bind));
        return service;
    }

    public void stop() {
        // Releases the SDK and clears its callback. The launcher is unbound only if start assigned
        // it.
        MySpinServerSdk.getInstance().release();
        MySpinServerSdk.getInstance().setConnectionCallback(null);
        if (launcher != null) {
            launcher.onServiceUnbound(false);
        }
        idle();
    }

    /** The head unit's knob or key: the session hands the SDK a focus control event (message 5). */
    public void knob(int action, int keyCode) {
        // The event travels in the message's data bundle under KEY_FOCUS_CONTROL_EVENT, and send
        // delivers it to the SDK.
        Message message = Message.obtain(null, 5);
        message.getData().putParcelable("KEY_FOCUS_CONTROL_EVENT", new MySpinFocusControlEvent(action, keyCode));
        send(message);
    }

    /** The head unit's answer about the main audio channel (message 7), e.g. 1 open, 2 suspend, 3 close. */
    public void audioFocus(int event) {
        Message message = Message.obtain(null, 7);
        // The audio type and the reason are fixed at 1; only the focus event varies between calls.
        message.getData().putInt("KEY_AUDIO_TYPE", 1);
        message.getData().putInt("KEY_AUDIO_FOCUS_EVENT", event);
        message.getData().putInt("KEY_AUDIO_FOCUS_REASON", 1);
        send(message);
    }

    private void send(Message message) {
        try {
            // If no command 1 has arrived, sdkMessenger is null and this line throws
            // NullPointerException rather than AssertionError.
            session.sdkMessenger.send(message);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        // Idling lets the SDK handle the message before the caller asserts.
        idle();
    }

    /**
     * The head unit plugged in by USB: the phone's launcher screen starts with the intent the AOAP proxy
     * forwards (see SessionStartTest), which carries the head unit's accessory.
     */
    public ActivityController<DisconnectedMySpinServiceControlActivity> plugIn(UsbAccessory accessory) {
        ActivityController<DisconnectedMySpinServiceControlActivity> phone =
                Robolectric.buildActivity(DisconnectedMySpinServiceControlActivity.class, attached(accessory)).setup();
        idle();
        return phone;
    }

    public Intent attached(UsbAccessory accessory) {
        // setClass targets the launcher activity directly, while the action and extras carry the
        // accessory as a forwarded intent would.
        return new Intent("com.bosch.myspin.ACTION_ACCESSORY_ATTACHED")
                .setClass(app, DisconnectedMySpinServiceControlActivity.class)
                .putExtra("com.bosch.myspin.EXTRA_ATTACHED_ACCESSORY", true)
                .putExtra("com.bosch.myspin.INTENT_EXTRA_USB_ACCESSORY_OF_CONNECTED_HEAD_UNIT", accessory);
    }

    /**
     * Draws the activity's window as the car shows it (the test's display at the car's frame size) and
     * saves it as target/name.
     */
    public static void draw(Activity activity, String name) throws IOException {
        // Writes into the relative target directory, which must already exist. PNG is lossless, so
        // the quality of 100 has no effect.
        try (OutputStream out = new FileOutputStream(new File("target", name))) {
            pixels(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The activity's window drawn into a bitmap, as the car shows it. */
    public static Bitmap pixels(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Each control shows its image, laid out with a size (without its image it would be 0 px or empty). */
    public static void assertShowsImages(Activity activity, int... ids) {
        for (int id : ids) {
            View control = activity.findViewById(id);
            // The message names the failing control by its resource entry name. A control that is
            // not an ImageView fails with ClassCastException.
            assertTrue(activity.getResources().getResourceEntryName(id), control.isShown() && control.getWidth() > 0
                    && control.getHeight() > 0 && ((ImageView) control).getDrawable() != null);
        }
    }

    public static void idle() {
        // Runs every task due now on the main looper without advancing the clock, so delayed posts
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
