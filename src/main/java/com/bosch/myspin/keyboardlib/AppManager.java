package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.serverimpl.service.ServiceCallbacks;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles the state of the connected {@link RegisteredApp}s.
 */
public class AppManager {

    private static final DeepHmiLog.LogCategory analyticsLogCategory = DeepHmiLog.LogCategory.SDKMain;

    /**
     * Holds at most one foreground app. It is cleared when that app goes to the background or is
     * removed.
     */
    private RegisteredApp foregroundApp;

    private AppDescriptor foregroundPackage;

    /**
     * Connected apps, indexed by their client id.
     */
    private final Map<ClientId, RegisteredApp> appCache = new HashMap<>();

    /*
     * Returns the currently visible app.
     */
    public synchronized RegisteredApp getForegroundApp() {
        return foregroundApp;
    }

    /**
     * Add the app as foreground or background app, depending on the foreground parameter.<br>
     * Note that there might be two apps in the back- and the foreground,
     * but only one can be in one state at a time.
     * @param app         App
     * @param foreground  if the app is in the foreground or not
     * @return true, if app was not connected before or its previous client no longer answers, otherwise false.
     */
    synchronized boolean addApp(RegisteredApp app, Bundle appAttributes, final boolean foreground) {
        // Returns true for an unknown client id, or when the cached client's binder no longer
        // answers a ping. Either way the cache entry is replaced.
        DeepHmiLog.logDebug(analyticsLogCategory,
                "AppManager/add() called with: app = [" + app + "], appAttributes = ["
                        + appAttributes + "], isForeground = [" + foreground + "]");
        if (foreground) {
            app.setAppAttributes(appAttributes);
            foregroundApp = app;

            // A separate copy of the descriptor is stored. Later changes to the app's own
            // descriptor, such as setAppAttributes(null), leave foregroundPackage unchanged.
            AppDescriptor appDescriptor = new AppDescriptor(app.getPackageDescriptor().getPackageName());
            appDescriptor.setDisplayName(app.getPackageDescriptor().getDisplayName());
            appDescriptor.setVirtualAppClassName(app.getPackageDescriptor().getVirtualAppClassName());
            appDescriptor.setHtmlContainerAppClassName(app.getPackageDescriptor().getHtmlContainerAppClassName());

            foregroundPackage = appDescriptor;
        } else if (foregroundApp != null && foregroundApp.equals(app)) {
            foregroundApp = null;
        }

        final boolean spawned;

        if (!appCache.containsKey(app.getClientId())) {
            spawned = true;
        } else {
            // check if old client is still alive.
            final RegisteredApp oldApp = appCache.get(app.getClientId());
            spawned = !oldApp.getClient().asBinder().pingBinder();
        }

        // The cache always holds the newest instance for the client id.
        appCache.put(app.getClientId(), app);

        return spawned;
    }


    /**
     * Removes the given client from the state controller.
     * @param clientId identifies a single client
     */
    public synchronized void removeApp(ClientId clientId) {
        DeepHmiLog.logDebug(analyticsLogCategory, "AppManager/remove " + clientId);

        if (foregroundApp != null && clientId.equals(foregroundApp.getClientId())) {
            foregroundApp = null;
        }
        appCache.remove(clientId);
    }

    /**
     * Forget previous client states.
     */
    public synchronized void clearApps() {
        DeepHmiLog.logDebug(analyticsLogCategory, "AppManager/clear() called");

        foregroundApp = null;
        appCache.clear();
    }

    @Override
    public String toString() {
        return "AppManager{" +
                "foregroundApp=" + foregroundApp +
                ", appCache=" + appCache +
                '}';
    }

    /**
     * Get connected application for given clientId.
     * @param clientId  Application client id
     * @return Connected application
     */
    public synchronized RegisteredApp getApp(ClientId clientId) {
        return appCache.get(clientId);
    }

    public synchronized boolean isEmpty() {
        return appCache.isEmpty();
    }

    /**
     * Get a list of all connected applications.
     * @return list of applications
     */
    public synchronized Collection<RegisteredApp> getApps() {
        return appCache.values();
    }

    /**
     * Gets the descriptor of the current foreground application.
     * @return Application descriptor
     */
    public synchronized AppDescriptor getForegroundPackage() {
        return foregroundPackage;
    }

    public synchronized boolean isForeground(RegisteredApp client) {
        return client.equals(getForegroundApp());
    }

    public synchronized boolean hasPackage(AppDescriptor packageName) {
        boolean result = false;
        for (RegisteredApp client : appCache.values()) {
            if (client.getPackageDescriptor().equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void onAppSelected(final ServiceCallbacks eventListener, final ClientId clientId, final MySpinServiceClient client,
                              final String activityName, final int sdkVersion, final Bundle appAttributes) {
        DeepHmiLog.logDebug(analyticsLogCategory,
                "AppManager/onAppSelectedEvent() called with: eventListener = [" + eventListener + "], clientId = [" + clientId + "]," +
                        " client = [" + client + "], activityName = [" + activityName + "], sdkVersion = [" + sdkVersion + "]," +
                        " appAttributes = [" + appAttributes + "]");
        // With a client and an activity, the app comes to the foreground. With a client only, it
        // goes to the background. With no client, it leaves.
        if (client != null && activityName != null) {
            // first client registers
            RegisteredApp app = new RegisteredApp(client, clientId, sdkVersion);
            if (addApp(app, appAttributes, true)) {
                // registerClient is called only for new or restarted clients.
                eventListener.registerClient(app);
            }

            // the app is now in the foreground
            eventListener.onClientVisible(app);
        } else if (client != null) {
            // client given without activity: the app goes to the background

            RegisteredApp app = getApp(clientId);
            if (app == null) {
                app = new RegisteredApp(client, clientId, sdkVersion);
            }

            final boolean isForeground = isForeground(app);
            if (addApp(app, appAttributes, false)) {
                eventListener.registerClient(app);
            } else if (isForeground) {
                // Called only when the app was in the foreground before this call.
                eventListener.onAppPaused(app);

                // reset the attributes of the app that left the foreground
                app.setAppAttributes(null);
            }
        } else {
            RegisteredApp app = getApp(clientId);
            if (app == null) {
                return;
            }

            final boolean isForeground = isForeground(app);
            addApp(app, appAttributes, false);

            if (isForeground) {
                eventListener.onAppPaused(app);
            }

            // SDK versions from 20300 on are removed and reported hidden. Older ones stay cached.
            if (app.isNewSdk()) {
                // new SDKs are removed here, old ones stay in the app cache
                removeApp(clientId);

                eventListener.onClientHidden(app);
            }
        }
    }
}
