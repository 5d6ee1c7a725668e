package com.bosch.myspin.serverimpl.whitelist;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds intents for other apps and for the server's own activities. The packageName field is the
 * server's own package, not the package of a target app.
 */
public class PackageManagerHelper {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.SDKMain;
    private final String packageName;

    private PackageManager packageManager;

    /**
     * Creates a new helper for Package Manager to deal with Intents and App specific information
     *
     * @param packageManager actual package manager from the service context
     */
    public PackageManagerHelper(PackageManager packageManager, String mySpinServerPackage) {
        // Fails fast here because the query methods dereference the manager without checking it.
        if (packageManager == null) {
            throw new IllegalArgumentException("Argument packageManager must not be null");
        }
        this.packageManager = packageManager;
        // This value is not checked for null; only createActivityIntent and
        // createHtmlContainerIntent use it.
        this.packageName = mySpinServerPackage;
    }

    /**
     * get the navigation intent for the given package
     * @param packageName the full qualified package name
     * @param activityName if not provided the first found activity is provided otherwise just the specific activity
     * @return the navigation intent or null
     */
    public Intent createNavigationIntent(String packageName, String activityName) {
        DeepHmiLog.logDebug(logCategory, "PackageManagerExtension/queryMySpinNavigationIntent(" + packageName
                + ", " + activityName +")");

        // Stays null on every early exit, so a null result means no usable navigation activity was
        // found.
        Intent queryIntent = null;
        if (TextUtils.isEmpty(packageName)) {
            return queryIntent;
        }

        Intent navigationIntent = new Intent("com.bosch.myspin.action.INITIATE_NAVIGATION");
        navigationIntent.setPackage(packageName);
        List<ResolveInfo> candidates = packageManager.queryIntentActivities(navigationIntent, 0);

        ResolveInfo info = null;
        if (candidates.isEmpty()) {
            return queryIntent;
        }

        // A named activity must match the class name exactly. If it is not found, the method
        // returns null rather than falling back to the first candidate.
        if (activityName != null) {
            for (ResolveInfo c : candidates) {
                if (c.activityInfo.name.equals(activityName)) {
                    info = c;
                    break;
                }
            }
        } else {
            // get the first found entry
            info = candidates.get(0);
        }

        if (info == null) {
            return queryIntent;
        }

        // Another app cannot start an activity that is not exported, so such a match yields null
        // instead of an intent that would fail when started.
        if (info.activityInfo.exported) {
            // Copies the action and package from the query intent, then pins the exact component.
            queryIntent = new Intent(navigationIntent);
            queryIntent.setClassName(info.activityInfo.packageName,
                    info.activityInfo.name);
        } else {
            DeepHmiLog.logWarning(logCategory, "PackageManagerExtension/queryMySpinNavigationIntent, activity "
                    + (activityName != null ? info.activityInfo : info) + " is not exported");
        }

        if (queryIntent != null) {
            // setFlags replaces all flags, so SINGLE_TOP must be added afterwards with addFlags.
            // Swapping the two calls would drop SINGLE_TOP.
            queryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (info.activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
                queryIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
        return queryIntent;
    }

    /**
     * Get the corresponding launch intent of the activity, which support such as myspin of the application specified by package name
     *
     * @param packageName the full qualified package name
     * @return the launch intent or null
     */
    public Intent createLaunchIntent(String packageName) {
        DeepHmiLog.logDebug(logCategory, "PackageManagerExtension/getMySpinLaunchIntentForPackage(" + packageName + ")");
        if (packageName != null) {
            Intent mySpinMainIntent = new Intent("com.bosch.myspin.action.MAIN");
            mySpinMainIntent.setPackage(packageName);
            List<ResolveInfo> mySpinIntents = packageManager.queryIntentActivities(mySpinMainIntent, 0);
            if (mySpinIntents.size() > 0) {
                // Only the first match is considered. If it is not exported, no other candidate is
                // tried and null is returned.
                ResolveInfo activityResolveInfo = mySpinIntents.get(0);
                if (activityResolveInfo.activityInfo.exported) {
                    Intent resolvedIntent = new Intent("com.bosch.myspin.action.MAIN");
                    resolvedIntent.setClassName(activityResolveInfo.activityInfo.applicationInfo.packageName, activityResolveInfo.activityInfo.name);
                    resolvedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DeepHmiLog.logDebug(logCategory, "PackageManagerExtension/resolved activity with MY_SPIN_MAIN" + activityResolveInfo.activityInfo.name);
                    return resolvedIntent;
                } else {
                    DeepHmiLog.logWarning(logCategory, "PackageManagerExtension/getMySpinLaunchIntentForPackage, activity " + activityResolveInfo.activityInfo + " is not exported");
                    return null;
                }
            } else {
                // No activity has the myspin main action, so the app's default launch intent is
                // used instead.
                DeepHmiLog.logWarning(logCategory, "PackageManagerExtension/Starting an application that uses an outdated ServerSDK!");
                // attempt to generate an intent from the default launch activity
                Intent genericIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (genericIntent != null) {
                    // add flag for non-activity context
                    genericIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return genericIntent;
                }

            }
        }
        DeepHmiLog.logWarning(logCategory, "PackageManagerExtension/no activity found for " + packageName);
        return null;
    }

    /**
     * Divides the whitelist into parts, so that the parcel data of each part stays below 512kByte where possible.
     *
     * If the whitelist is null or empty, the return value is null as well.
     *
     * @param packages
     *            - the list of package infos that should be divided.
     * @return An {@link java.util.ArrayList} of {@link java.util.ArrayList} of {@link PackageInfo} entries, which are the whitelist, divided into
     *         parts. Null, if whitelist is empty or null.
     */
    public static List<List<PackageInfo>> splitWhitelist(List<PackageInfo> packages) {
        DeepHmiLog.logDebug(logCategory, "WhitelistUtils/divideWhitelistIntoParts");
        List<List<PackageInfo>> result = null;
        if (null == packages || packages.isEmpty()) {
            DeepHmiLog.logInfo(logCategory, "WhitelistUtils/divideWhitelistIntoParts given whitelist is empty, abort");
            return result;
        } else {
            result = new ArrayList<List<PackageInfo>>();
        }

        // max parcel size per part is 512kByte
        int maxParcelSize = (int) Math.floor(512.0 * 1024);
        int packageInfoCount = 0;
        List<PackageInfo> currentList = new ArrayList<PackageInfo>();
        int currentListSize = 0;

        for (PackageInfo packageInfo : packages) {
            // Each entry is measured by parceling it alone. The list's own parcel overhead is not
            // counted, so the size of a part is an estimate.
            Parcel parcel = Parcel.obtain();
            packageInfo.writeToParcel(parcel, 0);
            int itemSize = parcel.dataSize();

            // The current part is closed before adding an item that would reach the limit, and
            // that item starts the next part. Example: items of 300 KB and 250 KB sum to 550 KB,
            // which is at least 512 KB, so they land in separate parts. An item above the limit is
            // never dropped.
            if (currentListSize + itemSize >= maxParcelSize) {
                // A copy is stored because currentList is cleared and reused for the next part.
                result.add(new ArrayList<PackageInfo>(currentList));
                packageInfoCount++;
                currentList.clear();
                currentListSize = 0;
            }

            currentListSize += itemSize;
            currentList.add(packageInfo);
        }

        // Adds the last part, because the loop only stores a part when the limit is reached.
        if (currentList.size() > 0) {
            result.add(new ArrayList<PackageInfo>(currentList));
            packageInfoCount++;
        }

        DeepHmiLog.logDebug(logCategory, "WhitelistUtils/divideWhitelistIntoParts ready, there are: " + packageInfoCount + " chunks.");
        return result;
    }

    /**
     * Checks for the given package, if it has the metadata key, which specifies that the application can be used with MySpin.
     * @param packageName the full qualified name of the application, of which metadata is checked
     */
    public boolean hasMySpinMetadata(String packageName) {
        DeepHmiLog.logDebug(logCategory, "WhitelistUtils/isAppUsingMySpinMetadataTag with package name: " + packageName);

        boolean hasMySpinMetadata = false;
        try {
            ApplicationInfo applInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the app declares no metadata. The resulting
            // NullPointerException is caught below and counts as false. Only the presence of the
            // key matters, not its value.
            if (applInfo.metaData.containsKey("usesMySPINServerSDK")) {
                hasMySpinMetadata = true;
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // unknown package or no metadata: not a MySpin app
        }
        return hasMySpinMetadata;
    }

    /**
     * @return a set with application package names, which have a MY_SPIN_MAIN action intent filter
     */
    public Set<String> getMySpinPackages() {
        DeepHmiLog.logDebug(logCategory, "WhitelistUtils/getAppsWithMySpinActionIntentFilter");

        // A set, because one package may expose several matching activities.
        Set<String> packages = new HashSet<String>();
        // No package is set, so this query covers all installed apps. Non-exported matches are
        // skipped because they cannot be launched from another app.
        Intent mySpinIntent = new Intent("com.bosch.myspin.action.MAIN");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mySpinIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.exported) {
                packages.add(resolveInfo.activityInfo.packageName);
            }
        }
        return packages;
    }

    public Intent createActivityIntent(String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets an activity in the server's own package, which was given to the constructor.
        intent.setClassName(packageName, activityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public Intent createHtmlContainerIntent(String activityName, String htmlAppId) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, activityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The app id is passed as an extra as given; a null id is put as null.
        intent.putExtra("com.bosch.myspin.EXTRA_HTML_CONTAINER_APP_ID", htmlAppId);

        return intent;
    }
}
