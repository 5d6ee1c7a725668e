package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherlib.Region;

/**
 * Hands out the cloud's live services (news, app whitelist, analytics) to the app.
 */
public interface LiveServiceProvider {

    /**
     * Returns the live service of the given type, configuring and starting the cloud client on
     * first use.
     *
     * @throws KeyboardLibException if the cloud client cannot be configured.
     */
    <T extends LiveService> T getService(Class<T> serviceClass) throws KeyboardLibException;

    /**
     * Drops the live service of the given type; the next {@link #getService} activates it anew.
     */
    void deactivateService(Class<? extends LiveService> serviceClass);

    /**
     * The user picked another region: services bound to a region are activated anew for it.
     */
    void onRegionChanged(Region oldRegion, Region newRegion);
}
