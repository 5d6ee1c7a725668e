package com.bosch.myspin.launcherlib;

import java.util.List;
import java.util.Set;

/**
 * Manager that retrieves {@link LauncherApp LauncherApps}
 */
public interface AppManager {

    /**
     * @return a List of {@link LauncherApp LauncherApps}
     */
    List<LauncherApp> getApps();

    /**
     * Returns a list of {@link LauncherApp LauncherApps} which correspond
     * to the provided {@link Set} of {@link AppMetadata AppMetadata}
     *
     * @param categories The passed set of {@link AppMetadata AppMetadata}
     */
    List<LauncherApp> getApps(Set<AppMetadata> categories);

    /**
     * Retrieves the list of installed {@link LauncherApp Launcher Apps}.
     */
    List<LauncherApp> getInstalledApps();

    /**
     * Retrieves the selected app.
     */
    LauncherApp getSelectedApp();

    /**
     * Retrieves a list of available {@link LauncherApp LauncherApps}.
     */
    List<LauncherApp> getAvailableApps();

    /**
     * Retrieves a list of favorite {@link LauncherApp LauncherApps}.
     */
    List<LauncherApp> getFavoriteApps();

    /**
     * Retrieves a list of pending {@link LauncherApp LauncherApps}.
     */
    List<LauncherApp> getPendingApps();

    /**
     * Retrieves a set of the categories of the {@link LauncherApp LauncherApps}.
     */
    Set<AppMetadata> getCategories();

    /**
     * Adds a listener that is notified about changes to the list of {@link LauncherApp LauncherApps}
     * @param listener listener that is added
     */
    void addUpdateListener(UpdateListener listener);

    /**
     * Adds a listener that is notified about update results
     * @param listener listener that is added
     */
    void addStateListener(StateListener listener);

    /**
     * Removes a listener that was added to be notified about changes to the list of {@link LauncherApp LauncherApps}
     * @param listener listener that is removed
     */
    void removeUpdateListener(UpdateListener listener);

    /** update kind description */
    enum ChangeKind {
        /**
         * The list of apps or their data changed.
         */
        UPDATE,
        /**
         * Only the installed or not-installed state of apps changed.
         */
        INSTALLATION_STATE
    }

    /**
     * Only a ChangeKind is passed, so a listener must query the manager again to see what changed.
     */
    interface UpdateListener {

        /**
         * Called for each change with the kind of change. The apps themselves are not included.
         */
        void onChanged(ChangeKind kind);
    }

    interface StateListener {

        /**
         * @param result the result of the update, see {@code UpdateResult}
         */
        void onResult(UpdateResult result);
    }
}
