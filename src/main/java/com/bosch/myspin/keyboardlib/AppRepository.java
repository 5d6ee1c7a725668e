package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Provides access to received application information.
 */
public interface AppRepository extends LiveService {

    /**
     * Returns the {@link RegionApps} object containing the apps of a region.
     * @param region     The region for which to get the apps
     * @return The apps of the region
     */
    RegionApps getRegionApps(Region region)
            throws IllegalStateException;

    /**
     * Fetches the currently available apps.
     * @throws IllegalStateException         Thrown if not subscribed for any regions.
     * @throws TException        Thrown if the server returns an unexpected result.
     * @throws IOException        If no HTTP response could be read.
     */
    void fetch() throws IllegalStateException, TException, IOException;

    /**
     * Subscribes to an app/category update event. After having received an event, you have to call {@link
     * #fetch()} to get updated apps.
     *
     * @param listener   The event listener.
     * @param whitelist The whitelist to which the event listener will be subscribed.
     * @throws IllegalStateException If the subscription is not possible in the current state.
     */
    void subscribe(EventListener listener, Whitelist whitelist) throws IllegalStateException;

    /**
     * Gets all supported categories for a given region.
     * @param r The region
     * @return A {@link Set} of categories
     * @throws IllegalStateException if the repository was not subscribed to the region yet.
     */
    Set<AppCategory> getRegionCategories(final Region r) throws IllegalStateException;

    /**
     * Gets all regions to which this repository has subscribed to.
     * @return A {@link Region} list.
     * @throws IllegalStateException if it was not subscribed to any region yet.
     */
    List<Region> getRegions() throws IllegalStateException;

}
