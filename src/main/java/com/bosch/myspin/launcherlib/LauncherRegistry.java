package com.bosch.myspin.launcherlib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.bosch.myspin.keyboardlib.KeyboardRuntimeException;
import com.bosch.myspin.keyboardlib.KeyboardStateException;
import com.bosch.myspin.keyboardlib.MySpinServiceController;

/**
 * Launcher Registry.
 * <p>Central class to access the Launcher.</p>
 */
public final class LauncherRegistry {

    /**
     * Initialization-on-demand holder. The JVM creates the instance once, lazily and
     * thread-safely, when getInstance first loads this class.
     */
    private static class Holder {
        /**
         * The singleton holds an Application, which lives as long as the process, so the static
         * reference does not outlive its context.
         */
        @SuppressLint("StaticFieldLeak")
        private static final LauncherRegistry instance = new LauncherRegistry();
    }

    private Application application;
    private com.bosch.myspin.launcherlib.internal.LauncherController connectionHandler;

    private LauncherRegistry() {
        // hide the default constructor to avoid external instantiation
    }

    /**
     * @return the static {@code LauncherRegistry} instance
     */
    public static LauncherRegistry getInstance() {
        return Holder.instance;
    }

    /**
     * Registers the application as Launcher.
     *
     * @param application Application.
     * @param notification Notification to be shown in statusbar.
     */
    public synchronized void register(Application application, Notification notification) {
        // A second register call without an unregister in between fails, so only one application
        // can be registered at a time.
        if (this.application != null) {
            throw new KeyboardStateException("You can't register two applications as Launcher.");
        }

        this.application = application;

        connectionHandler = new com.bosch.myspin.launcherlib.internal.LauncherController(
                this.application.getApplicationContext(), notification);
        // Registering as component callbacks lets the controller receive configuration-change and
        // low-memory events from the Application.
        this.application.registerComponentCallbacks(connectionHandler);
    }

    /**
     * Unregisters the previously registered application.
     *
     * @throws KeyboardRuntimeException when application wasn't registered.
     */
    public synchronized void unregister() {
        if (this.application == null) {
            throw new KeyboardRuntimeException("You have to register your Application before using this.");
        }

        // The callbacks are removed before the fields are cleared, because afterwards the
        // reference needed to remove them is gone.
        this.application.unregisterComponentCallbacks(connectionHandler);

        application = null;
        connectionHandler = null;
    }

    /**
     * Get a reference to the Launcher.
     *
     * @return controller
     * @throws KeyboardRuntimeException when application wasn't registered.
     */
    public LauncherController getLauncher() throws KeyboardRuntimeException {
        // Fails before register and after unregister, because both leave connectionHandler null.
        if (connectionHandler == null) {
            throw new KeyboardRuntimeException("You have to register your Application before using this.");
        }

        return connectionHandler;
    }

    /**
     * True only between register and unregister.
     */
    public boolean isRegistered() {
        return connectionHandler != null;
    }

    /**
     * Creates a pending intent which can be used to stop the MySpinService.
     *
     * @param context when using an activity use its application context to avoid memory leaks.
     * @return the pending intent
     */
    public static PendingIntent createPendingIntent(Context context) {
        return MySpinServiceController.getStopServicePendingIntent(context);
    }
}
