package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for whitelist operations
 */
public class WhitelistTool extends ThriftTool {
    private final static Logger LOG = LoggerFactory.getLogger("WhitelistThriftTool");

    /**
     * Collects the icon and tile of every app of a <code>WhitelistResponse</code> whose icon is not integrated.
     * 
     * @param whitelist The whitelist to collect the keys of
     * @return A set of icons and tiles.
     */
    public static Set<String> collectWhitelistKeys(WhitelistResponse whitelist) {
        // A set, so an icon or tile shared by several apps is listed once.
        Set<String> whitelistKeys = new HashSet<String>();

        // Requires a whitelist with a non-null apps set.
        for (WhitelistApp wlApp : whitelist.getUpdatedApps()) {
            AppInfo appInfo = wlApp.getAppInfo();
            if (!appInfo.isIntegratedIcon()) {
                whitelistKeys.add(appInfo.getIcon());
                whitelistKeys.add(appInfo.getTile());
            }
        }

        return whitelistKeys;
    }

    /**
     * Merges an update into the current whitelist. If customer or whitelist name differ, the update is used as is and
     * all of its apps get the current time as availability time. Otherwise the result takes its fields from the
     * update, keeps the current struct info and contains only the apps referenced by the update's region lists.
     * 
     * @param current The previous current whitelist
     * @param update The update
     * @return The merged whitelist
     */
    public static WhitelistResponse mergeWhitelists(WhitelistResponse current, WhitelistResponse update) {

        // check customer and name. If either is different drop current whitelist and use update as is
        if (!update.getCustomer().equals(current.getCustomer())
                || !update.getWhitelistName().equals(current.getWhitelistName())) {

            // The update is the receiver of both equals calls, so it must carry a non-null
            // customer and whitelist name.
            LOG.info("Using updated whitelist because customer/whitelist name is different from current.");
            for (WhitelistApp app : update.getUpdatedApps()) {
                // This changes the update's own app instances. Every app gets the time at which
                // the loop reaches it.
                app.setAvailableSince(System.currentTimeMillis());
            }

            return update;
        }

        // build the result from the update's fields and the current struct info
        WhitelistResponse updateResult = new WhitelistResponse();
        updateResult.setRegionLists(update.getRegionLists());
        // Only the struct info comes from the current whitelist. Every other field is taken from
        // the update.
        updateResult.setStructInfo(current.getStructInfo());
        updateResult.setLastUpdated(update.getLastUpdated());
        updateResult.setResponseInfo(update.getResponseInfo());
        updateResult.setWhitelistName(update.getWhitelistName());
        updateResult.setCustomer(update.getCustomer());
        updateResult.setCategories(update.getCategories());

        // create sparse array of incoming apps; easier to search when iterating through current apps list
        SparseArray<WhitelistApp> updateApps = new SparseArray<WhitelistApp>();
        if (update.isSetUpdatedApps()) {
            for (WhitelistApp app : update.getUpdatedApps()) {
                // Keyed by AppInfo id. If two update apps share an id, the later one wins.
                updateApps.put(app.getAppInfo().getId(), app);
            }
        }

        // update merged apps list
        SparseArray<WhitelistApp> mergedApps = updateApps(updateApps, current.getUpdatedApps());
        // result set consists of the apps referenced by the region lists
        updateResult.setUpdatedApps(resolveRegionApps(mergedApps, updateApps, updateResult.getRegionLists()));

        return updateResult;
    }


    /**
     * Creates merged array of the current apps. A current app that is part of the update is replaced by a copy of the
     * updated instance that keeps the current availability time; other current apps are copied as they are.
     * 
     * @param updateApps The apps from latest update
     * @param currentApps The current apps
     * @return The merged apps
     */
    private static SparseArray<WhitelistApp> updateApps(SparseArray<WhitelistApp> updateApps,
            Set<WhitelistApp> currentApps) {
        SparseArray<WhitelistApp> mergedApps = new SparseArray<WhitelistApp>();

        for (WhitelistApp currentApp : currentApps) {
            // A current app that is missing from the update is still copied, so the merged array
            // holds every current app. Only the region lists narrow the result later.
            WhitelistApp updatedApp = updateApps.get(currentApp.getAppInfo().getId());
            if (updatedApp != null) {
                // the icon stays integrated only if icon and tile are unchanged
                if (currentApp.getAppInfo().isIntegratedIcon()
                        && currentApp.getAppInfo().getIcon().equals(updatedApp.getAppInfo().getIcon())
                        && currentApp.getAppInfo().getTile().equals(updatedApp.getAppInfo().getTile())) {
                    // This sets the flag on the update's own AppInfo, not on a copy.
                    updatedApp.getAppInfo().setIntegratedIcon(true);
                } else {
                    updatedApp.getAppInfo().setIntegratedIcon(false);
                }

                // The copy takes the current availability time without changing the update's
                // instance.
                WhitelistApp copy = new WhitelistApp(updatedApp);
                // keep the time the current app became available
                copy.setAvailableSince(currentApp.getAvailableSince());
                mergedApps.put(updatedApp.getAppInfo().getId(), copy);
            } else {
                mergedApps.put(currentApp.getAppInfo().getId(), new WhitelistApp(currentApp));
            }
        }

        return mergedApps;
    }

    /**
     * Resolve all app instances for ids within region whitelists first by looking up the merged list. If that fails it
     * will use the updated list and mark the app as available from now on. If that also fails the id will be ignored.
     * 
     * @param mergedApps The merged app list
     * @param updateApps The updated app list
     * @param regions The regional black/whitelists
     * @return The set of apps, resolved from the merged app list and the updated app list
     */
    private static Set<WhitelistApp> resolveRegionApps(SparseArray<WhitelistApp> mergedApps,
            SparseArray<WhitelistApp> updateApps, Set<TRegionList> regions) {
        // first collect all app ids from all region lists to be efficient
        Set<Integer> regionAppIds = new HashSet<Integer>();
        Set<WhitelistApp> regionApps = new HashSet<WhitelistApp>();
        for (TRegionList region : regions) {
            // A null app list is logged and skipped. Region lists built by WhitelistParser always
            // have a non-null list.
            if (region.getApps() != null) {
                regionAppIds.addAll(region.getApps());
            } else {
                LOG.debug("Got null for the following region's app list: {}", region);
            }
        }

        // now loop over ids and look up apps in the merged and the updated arrays
        for (Integer id : regionAppIds) {
            // The merged array wins, so an app that exists in both keeps its current availability
            // time.
            WhitelistApp app = mergedApps.get(id);
            if (app != null) {
                regionApps.add(app);
            } else {
                app = updateApps.get(id);
                if (app != null) {
                    // An app that is new to the current whitelist counts as available from now.
                    // The instance from the update is changed here, not a copy. An id found in
                    // neither array is dropped.
                    app.setAvailableSince(System.currentTimeMillis());
                    regionApps.add(app);
                }
            }
        }

        return regionApps;
    }

    /**
     * Create a new {@link WhitelistResponse} object from given {@link InputStream}.
     * 
     * @param in The Inputstream to load the {@link WhitelistResponse} from
     * @return The loaded {@link WhitelistResponse}
     * @throws IOException if there was a problem reading or deserializing the InputStream
     */
    public static WhitelistResponse readWhitelist(InputStream in) throws IOException {
        // Parsing, stream closing and failures all follow WhitelistParser.parseWhitelist.
        return WhitelistParser.parseWhitelist(in);
    }
}
