package com.bosch.myspin.launcherlib.internal;

import android.content.Context;
import android.util.Log;

import com.bosch.myspin.keyboardlib.AppRepository;
import com.bosch.myspin.keyboardlib.KeyboardLibException;
import com.bosch.myspin.keyboardlib.LiveServiceFactory;
import com.bosch.myspin.keyboardlib.LiveServiceProvider;
import com.bosch.myspin.keyboardlib.UnsupportedRegionException;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the supported regions from the cloud service and keeps the user's region in
 * LauncherPreferences.
 */
class RegionManager {

    private Context applicationContext;
    private LiveServiceProvider cloudService;

    /**
     * Constructor.
     * @param applicationContext A context of the app.
     */
    RegionManager(Context applicationContext) {
        // Only the application context is kept, so the manager never holds on to a caller's
        // activity.
        this.applicationContext = applicationContext.getApplicationContext();
        cloudService = LiveServiceFactory.getInstance(this.applicationContext);
    }

    /**
     * Delivers all valid regions, which are configured for the current app.
     * @return The valid regions or null if they could not be fetched.
     */
    List<Region> getRegions() {
        // Returns a new list on each call, or null if the service call fails.
        try {
            AppRepository service = cloudService.getService(AppRepository.class);
            List<com.bosch.softtec.cloud.client.sdk.myspin.common.Region> whitelistRegions = service.getRegions();
            List<Region> regions = new ArrayList<>();
            for (com.bosch.softtec.cloud.client.sdk.myspin.common.Region region : whitelistRegions) {
                regions.add(new RegionImpl(region));
            }
            return regions;
        } catch (KeyboardLibException e) {
            Log.e("MS-LL:RegionManager", "Can not get regions from WhitelistService due to a CloudException", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Sets the selected current region to preferences of the app.
     * @param region The current region the user has selected.
     * @throws UnsupportedRegionException if region isn't supported
     */
    synchronized void setCurrentRegion(Region region) throws UnsupportedRegionException {
        // The old region is read before the write, and support is checked before storing, so an
        // unsupported region leaves the preference unchanged. The failure is logged and rethrown.
        try {
            RegionImpl oldRegion = getCurrentRegion();
            checkRegionSupported(region);
            LauncherPreferences.getInstance(applicationContext).setPreferredRegion(region.getCountryCode());
            // The first time a region is set, oldRegion is null, which counts as a change. The
            // whitelist is fetched before listeners are told to update.
            if (!region.equals(oldRegion)) {
                LiveServiceFactory.getInstance(applicationContext).onRegionChanged(oldRegion, region);
                AppListManager.getInstance(applicationContext).fetchWhitelistApps();
                AppListManager.getInstance(applicationContext).notifyListeners(AppManager.ChangeKind.UPDATE);
            }
        } catch (UnsupportedRegionException e) {
            Log.w("MS-LL:RegionManager", "setCurrentRegion: tried to set invalid region:", e);
            throw e;
        }
    }

    /**
     * Checks if the given region is one of the valid regions.
     * @param region The given Region.
     * @throws UnsupportedRegionException if region isn't supported
     */
    private synchronized void checkRegionSupported(Region region) throws UnsupportedRegionException {
        List<Region> supportedRegions = getRegions();
        if (supportedRegions == null || !supportedRegions.contains(region)) {
            throw new UnsupportedRegionException(region);
        }
    }

    /**
     * Validate the stored region against the allowed regions from the whitelist
     * @throws UnsupportedRegionException if the saved region is not in the allowed list provided by the whitelist or isn't valid
     */
    synchronized void validateStoredRegion() throws UnsupportedRegionException {
        // An IllegalArgumentException raised while building or checking the stored code is
        // reported as UnsupportedRegionException, with the code in its message.
        String regionIsoCode = LauncherPreferences.getInstance(applicationContext).getPreferredRegion();
        try {
            checkRegionSupported(new RegionImpl(regionIsoCode));
        } catch (IllegalArgumentException e) {
            throw new UnsupportedRegionException("The region ISO-Code: (" + regionIsoCode + ") is not supported.", e);
        }
    }

    /**
     * Delivers the current region if one is set in the preferences of the app, otherwise will be null.
     * @return The current region or null.
     */
    synchronized RegionImpl getCurrentRegion() {
        // Null when no region is stored. Otherwise a new instance is built on each call.
        String isoCode = LauncherPreferences.getInstance(applicationContext).getPreferredRegion();
        RegionImpl region = null;
        if (isoCode != null) {
            region = new RegionImpl(isoCode);
        }
        return region;
    }

}
