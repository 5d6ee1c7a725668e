package com.bosch.myspin.disconnected.launcher.guide.setup;

import com.bosch.myspin.launcherlib.Region;

/**
 * Communication with the host activity of setup fragments.
 */
public interface InitialSetupCallback {

    /**
     * Callback that can be triggered by fragments to communicate a new, selected
     * region.
     * @param region The selected region.
     */
    void onRegionSelected(Region region);

    /**
     * Callback that can be triggered by fragments when the EULA agreement changes.
     * @param status True, if the EULA was accepted.
     */
    void onEulaAccepted(final boolean status);

    /**
     * Gets the currently selected region.
     * @return The currently selected region.
     */
    Region getRegion();

    /** Stores the results of the initial setup. */
    void finishSetup();
}
