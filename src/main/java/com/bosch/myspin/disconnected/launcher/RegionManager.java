package com.bosch.myspin.disconnected.launcher;

import android.content.Context;
import android.util.Log;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.MySpinApplication;
import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.UnsupportedRegionException;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.launcherlib.UpdateResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to configure the AppListRegion and to request updates of the app list.<br>
 * This class is a singleton, use {@link #getInstance()} to get its instance.
 */
public class RegionManager {
    private RegionUpdateCallback callback;

    private List<AppManager.StateListener> pendingListeners = new ArrayList<>();

    /**
     * @return the singleton AppListRegion configurator
     */
    public static RegionManager getInstance() {
        return Holder.INSTANCE;
    }

    private RegionManager() {
    }

    /**
     * Set the new region. Triggers update if region changed.
     *
     * @param newRegion New region to set
     * @param context   context used to read the app preferences
     */
    public void setRegion(Region newRegion, Context context) {
        // The old region is read before setting the new one so that a change can be detected.
        Region oldRegion = LauncherRegistry.getInstance().getLauncher().getRegion();
        try {
            LauncherRegistry.getInstance().getLauncher().setRegion(newRegion);
        } catch (UnsupportedRegionException ex) {
            // notify the callback that the region is not supported
            if (callback != null) {
                callback.onCurrentRegionNotSupported();
            }
        } catch (IoException ex) {
            Log.w("MySpin:AppListRegion", "Region could not be set: " + ex.getMessage()); //NON-NLS
        }
        // The update is requested whenever the region differs, even if setRegion threw. A null old
        // region always counts as a change.
        if (oldRegion == null || !oldRegion.equals(newRegion)) {
            requestUpdate(false, context, null);
        }
    }

    /**
     * Request a new update of the AppListRegion.
     *
     * @param force    <code>true</code> to force the update, <code>false</code> to update only if the last update is older than 24h
     * @param context  context used to read the app preferences
     * @param listener Optional listener, that is called when the Region Manager finished the update of the app list.
     *                 Can be null if not interested in the result of the update.
     * @return <code>true</code> if a request was sent, <code>false</code>
     * if the request is disabled, was not required or failed
     */
    public boolean requestUpdate(boolean force, Context context, AppManager.StateListener listener) {
        final long lastUpdateTimestamp = AppPreferences.getInstance(context).getLastAppListUpdateTimestamp();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. If the stored timestamp is
        // ahead of the clock, the difference is negative and only force triggers an update.
        final boolean timestampElapsed = (System.currentTimeMillis() - lastUpdateTimestamp) > 24 * 60 * 60 * 1000; // 24h
        // The debug flag blocks forced requests as well.
        final boolean requestAllowed = !AppPreferences.getInstance(context).isDebugAppListUpdateDisabled();
        if (requestAllowed && (force || timestampElapsed)) {
            try {
                if (listener != null) {
                    // The listener is queued before registration. If registration throws, it stays
                    // queued and is notified by a later result.
                    pendingListeners.add(listener);
                }
                // Each request registers its own UpdateListener, which carries that request's
                // force flag.
                LauncherRegistry.getInstance().getLauncher().getAppManager().addStateListener(new UpdateListener(force));
                return true;
            } catch (WrappedKeyboardException e) {
                if (callback != null) {
                    callback.onError();
                }
            }
        }
        return false;
    }

    /**
     * Returns the Updater of the current launcher.
     *
     * @return the Updater, or null if it is not available
     */
    public AppManager getUpdater() {
        AppManager updater = null;
        try {
            updater = LauncherRegistry.getInstance().getLauncher().getAppManager();
        } catch (WrappedKeyboardException ex) {
            if (callback != null) {
                // A failure here is reported as an unsupported region, not as onError.
                callback.onCurrentRegionNotSupported();
            }
        }
        return updater;
    }

    void setCallback(RegionUpdateCallback callback) {
        this.callback = callback;
    }

    void clearCallback(RegionUpdateCallback callback) {
        // Only the callback that is currently set can clear itself, so an earlier owner cannot
        // remove a newer owner's callback.
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    private static class Holder {
        /**
         * Class initialization creates the single instance on the first getInstance() call.
         */
        private static final RegionManager INSTANCE = new RegionManager();
    }

    /**
     * Updater State Listener. Used to to handle the update result and notify all other listener
     * that are waiting for the update result. The other listener were added by the method {@link #requestUpdate(boolean, Context, AppManager.StateListener)}
     */
    private class UpdateListener implements AppManager.StateListener {
        private boolean forceUpdate;

        private UpdateListener(boolean update) {
            forceUpdate = update;
        }

        @Override
        public void onResult(UpdateResult updaterResult) {
            // ALREADY_RUNNING is ignored completely, so pending listeners keep waiting for the
            // result of the run already in progress.
            if (updaterResult != UpdateResult.ALREADY_RUNNING) {
                switch (updaterResult) {
                    case CHANGES:
                    case NO_CHANGES:
                        final Context appContext = MySpinApplication.getAppContext();
                        // The timestamp is stored only on CHANGES or NO_CHANGES. After a failure
                        // the next non-forced request tries again.
                        AppPreferences.getInstance(appContext).setLastAppListUpdateTimestamp(System.currentTimeMillis());
                        break;
                    case CURRENT_REGION_NOT_SUPPORTED:
                        if (callback != null) {
                            callback.onCurrentRegionNotSupported();
                        }
                        break;
                    case ERROR:
                        // Errors are reported only for forced requests, so background checks fail
                        // without notifying the callback.
                        if (callback != null && forceUpdate) {
                            callback.onError();
                        }
                        break;
                    default:
                        // other results are ignored
                       break;
                }

                // Every pending listener gets this result, whichever request added it.
                for (AppManager.StateListener listener : pendingListeners) {
                    listener.onResult(updaterResult);
                }
                pendingListeners.clear();
            }
        }
    }

    /**
     * Callback interface used for updater result.
     */
    interface RegionUpdateCallback {
        /**
         * Called when the current {@link Region} is not supported by the Updater.
         */
        void onCurrentRegionNotSupported();

        /**
         * Called when the update of the app list failed.
         */
        void onError();
    }
}
