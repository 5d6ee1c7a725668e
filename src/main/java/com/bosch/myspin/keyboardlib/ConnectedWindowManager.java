package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.os.Bundle;

import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ConnectedWindow per Activity instance until that activity's window is hidden.
 */
public class ConnectedWindowManager {
    private final Callback callback;
    private final Map<Activity, ConnectedWindow> windows;

    private ConnectedScreenConfiguration configuration;
    private String text;
    private String packageName;

    //set when state is restored, cleared once a window is shown
    private boolean pending;
    private AppOverLockScreenFeature appOverLockScreenFeature;

    public ConnectedWindowManager(Callback callback) {
        this.callback = callback;
        this.windows = new HashMap<>();
    }

    /**
     * Shows the specified {@link Activity}'s connected window.
     *
     * @param activity the activity for which connected windows should be shown
     */
    public void show(Activity activity) {
        ConnectedWindow window = windows.get(activity);
        if (window == null) {
            // A new window takes the configuration and text current at creation. Later setText
            // calls reach it, but configuration changes do not.
            window = new ConnectedWindow(activity, configuration, text, callback,
                    appOverLockScreenFeature);
            windows.put(activity, window);
        }
        // Dimming is delayed only for the first show after restoreState in the restored package;
        // every other show dims immediately.
        window.show(shouldShow(activity));
        // Any show clears pending, so the delay applies at most once per restore.
        pending = false;
    }

    /**
     * Requests dismissing the specified {@link Activity}'s connected window. The window will be dismissed eventually
     * from the activities main queue. The method returns immediately and can safely be called from any thread.
     *
     * @param activity the activity for which connected windows should be hidden
     */
    public void postHide(final Activity activity) {
        // Posting to the decor view runs hide() on that activity's UI thread.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                hide(activity);
            }
        });
    }

    /**
     * Hides specified {@link Activity}'s connected window.
     *
     * @param activity the activity for which connected windows should be hidden
     */
    public void hide(Activity activity) {
        ConnectedWindow window = windows.get(activity);
        if (window != null) {
            window.dismiss();
            // Removing the entry makes the next show() build a fresh window.
            windows.remove(activity);
        }
    }

    /**
     * Sets text to all activities
     */
    public void setText(String text) {
        this.text = text;
        for (ConnectedWindow window : windows.values()) {
            window.setText(text);
        }
    }

    /**
     * Resets manager.
     */
    public void reset() {
        // The hides are only posted, so windows stay in the map until they run. The fields below
        // are cleared at once.
        hideAll();
        packageName = null;
        this.configuration = null;
        this.text = null;
        appOverLockScreenFeature = null;
    }

    private void hideAll() {
        if (!windows.isEmpty()) {
            // postHide only posts, so the map is not modified during this iteration.
            for (Activity activity : windows.keySet()) {
                postHide(activity);
            }
        }
    }

    public void restoreState(Bundle state, String packageName, AppOverLockScreenFeature appOverLockScreenFeature) {
        // If no configuration bundle is present, the previous configuration is kept; after reset()
        // that is null, which leads to the default.
        Bundle configBundle = state.getBundle("com.bosch.myspin.KEY_CONNECTED_WINDOW_CONFIGURATION");
        if (configBundle != null) {
            // The class loader is needed to unmarshal the ConnectedScreenConfiguration parcelable.
            configBundle.setClassLoader(ConnectedScreenConfiguration.class.getClassLoader());
            this.configuration =
                    configBundle.getParcelable("com.bosch.myspin.KEY_CONNECTED_WINDOW_CONFIGURATION");
        }
        this.packageName = packageName;
        this.pending = true;
        this.appOverLockScreenFeature = appOverLockScreenFeature;
    }

    /**
     * @param activity the given activity
     * @return true if state was restored and the given activity belongs to the restored package
     */
    boolean shouldShow(Activity activity) {
        // packageName must be non-null whenever pending is true; restoreState sets both together.
        return pending && packageName.equals(activity.getPackageName());
    }
}
