package com.bosch.myspin.keyboardlib;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * A container holding the collection of applications available to a user.
 */
public class RegionApps {

    private Region region;
    /**
     * getApps returns this live list, and adding through it bypasses the duplicate check in
     * addApp.
     */
    private List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();

    /**
     * Creates an empty container for apps.
     *
     * @param r The region.
     */
    public RegionApps(final Region r) {
        this.region = r;
    }

    /**
     * Returns the region associated to this container.
     * @return the region associated to this container
     */
    public Region getRegion() {
        return region;
    }

    /**
     * Returns the {@link ApplicationInfo}s available in this container.
     * @return A list of applications that can be run.
     */
    public List<ApplicationInfo> getApps() {
        return apps;
    }

    /**
     * Adds an app to this container unless it is already contained.
     * @param appInfo app which is available
     */
     public void addApp(final ApplicationInfo appInfo) {
        // contains uses ApplicationInfo.equals, which compares identifier only. The first app with
        // a given id is kept and later ones are ignored. Each call scans the whole list.
        if (!apps.contains(appInfo)) {
            apps.add(appInfo);
        }
    }

}
