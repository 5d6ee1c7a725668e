package com.bosch.myspin.serverimpl.whitelist;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for the information of each application and activity in the whitelist.
 */
public class PackageInfo implements Parcelable {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Config;

    /** Interface, required by Parcelable. */
    public static final Parcelable.Creator<PackageInfo> CREATOR = new Parcelable.Creator<PackageInfo>() {

        @Override
        public PackageInfo createFromParcel(Parcel in) {
            return new PackageInfo(in);
        }

        @Override
        public PackageInfo[] newArray(int size) {
            return new PackageInfo[size];
        }
    };
    private ArrayList<VehicleDataContainer> vehicleDataList;
    private String packageName = "";
    private String appIdentifier = "";
    private String activityName = "";

    private String appPackage = "";
    private Map<String, String> extras;
    private boolean enabled;
    private boolean virtualApp;

    private boolean htmlApp;
    private boolean navigationApp;
    private int displayMode;
    private List<Integer> resourceIds;
    private String htmlAppId;
    private Map<String, String> metadata;
    private boolean allowsNavigation;
    private boolean skipValidation;
    private String appName = "";
    private Map<String, String> appNameTranslations = new HashMap<String, String>();
    private String appDescription = "";
    private Map<String, String> appDescriptionTranslations = new HashMap<String, String>();
    private int appId;
    private List<Integer> packageIds = new ArrayList<Integer>();
    private String title = "";
    private String iconPackageName;
    private boolean available;
    private boolean hiddenFromHmi;

    /**
     * Creates an empty package info.
     */
    public PackageInfo() {
    }

    /**
     * Constructor which restores the object from a parcel.
     */
    private PackageInfo(Parcel p) {
        // Reads must mirror writeToParcel exactly: the same fields, in the same order, with the
        // flags in the same array positions. A new field has to be added to both methods at the
        // same position.
        packageName = p.readString();
        appIdentifier = p.readString();
        // The length must equal the six flags written; Parcel.readBooleanArray throws if the
        // parcel holds an array of another length.
        boolean[] bools = new boolean[6];
        p.readBooleanArray(bools);
        enabled = bools[0];
        virtualApp = bools[1];
        navigationApp = bools[2];
        allowsNavigation = bools[3];
        htmlApp = bools[4];
        skipValidation = bools[5];
        // Lists and maps are read with this class's loader so parcelable elements such as
        // VehicleDataContainer can be recreated.
        vehicleDataList = p.readArrayList(PackageInfo.class.getClassLoader());
        activityName = p.readString();
        metadata = p.readHashMap(PackageInfo.class.getClassLoader());
        appPackage = p.readString();
        extras = p.readHashMap(PackageInfo.class.getClassLoader());
        resourceIds = p.readArrayList(PackageInfo.class.getClassLoader());
        displayMode = p.readInt();
        htmlAppId = p.readString();
        appName = p.readString();
        appNameTranslations = p.readHashMap(PackageInfo.class.getClassLoader());
        appDescription = p.readString();
        appDescriptionTranslations = p.readHashMap(PackageInfo.class.getClassLoader());
        appId = p.readInt();
        packageIds = p.readArrayList(PackageInfo.class.getClassLoader());
        title = p.readString();
        iconPackageName = p.readString();
        boolean[] hmiFlags = new boolean[2];
        p.readBooleanArray(hmiFlags);
        available = hmiFlags[0];
        hiddenFromHmi = hmiFlags[1];
    }

    /**
     * Constructor, sets all the values, based on the values, given with the constructor.
     * @param packageName
     *            The package name which supports MySpin.
     * @param appIdentifier
     *            The identifier of the application
     * @param whitelistEntry
     *            Corresponding {@link WhitelistEntry} entry
     */
    public PackageInfo(String packageName, String appIdentifier, WhitelistEntry whitelistEntry) {
        // Null strings and collections become empty values, so these getters never return null
        // after this constructor. htmlAppId is the exception and may stay null.
        this.packageName = packageName != null ? packageName : "";
        this.appIdentifier = appIdentifier != null ? appIdentifier : "";

        enabled = whitelistEntry.isEnabled();
        virtualApp = whitelistEntry.isVirtualApp();
        navigationApp = whitelistEntry.isNavigationApp();
        htmlApp = whitelistEntry.isHtmlContainerApp();
        skipValidation = whitelistEntry.isSkipValidation();

        // The vehicle data list is copied, so later changes to the entry's list don't reach this
        // object. Metadata, extras and resourceIds are shared with the entry by reference.
        vehicleDataList = (whitelistEntry.getVehicleDataList() != null)
                ? new ArrayList<VehicleDataContainer>(whitelistEntry.getVehicleDataList())
                : new ArrayList<VehicleDataContainer>();
        activityName = (whitelistEntry.getActivityName() != null) ? whitelistEntry.getActivityName() : "";
        metadata = (whitelistEntry.getMetadata() != null) ? whitelistEntry.getMetadata() : new HashMap<String, String>();
        appPackage = (whitelistEntry.getAppPackage() != null) ? whitelistEntry.getAppPackage() : "";
        extras = (whitelistEntry.getExtras() != null) ? whitelistEntry.getExtras() : new HashMap<String, String>();
        resourceIds = (whitelistEntry.getResourceIds() != null) ? whitelistEntry.getResourceIds() : new ArrayList<Integer>();
        displayMode = whitelistEntry.getDisplayMode();
        htmlAppId = whitelistEntry.getHtmlAppId();
        allowsNavigation = whitelistEntry.isAllowsNavigation();
        // Deep-HMI data; unset texts and lists become empty values, like the fields above.
        appName = (whitelistEntry.getAppName() != null) ? whitelistEntry.getAppName() : "";
        appNameTranslations = (whitelistEntry.getAppNameTranslations() != null)
                ? whitelistEntry.getAppNameTranslations() : new HashMap<String, String>();
        appDescription = (whitelistEntry.getAppDescription() != null) ? whitelistEntry.getAppDescription() : "";
        appDescriptionTranslations = (whitelistEntry.getAppDescriptionTranslations() != null)
                ? whitelistEntry.getAppDescriptionTranslations() : new HashMap<String, String>();
        appId = whitelistEntry.getAppId();
        packageIds = (whitelistEntry.getPackageIds() != null) ? whitelistEntry.getPackageIds() : new ArrayList<Integer>();
        title = (whitelistEntry.getTitle() != null) ? whitelistEntry.getTitle() : "";
        iconPackageName = whitelistEntry.getIconPackageName();
        available = whitelistEntry.isAvailable();
        hiddenFromHmi = whitelistEntry.isHiddenFromHmi();
    }

    /**
     * @return the package name of the application that supports myspin.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the activity, that can be used by myspin.
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * @return the application identifier.
     */
    public String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * @return true if this application is a virtual app, false otherwise
     */
    public boolean isVirtualApp() {
        return virtualApp;
    }

    /**
     * @return the html-container flag, as {@link #isHtmlApp()} does.
     */
    public boolean isMySpinApp() {
        return htmlApp;
    }

    public boolean isSkipValidation() {
        return skipValidation;
    }

    /**
     * @return true if the app is a navigation app (the navigation flag of the whitelist entry),
     * false otherwise
     */
    public boolean isNavigationApp() {
        return navigationApp;
    }

    /**
     * Get the display mode of the corresponding application
     * @return the display mode of this application
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * @return The list of resource IDs in case raw data should be sent
     */
    public List<Integer> getResourceIds() {
        return resourceIds;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * @return The app package name given in the whitelist
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * @return Map with metadata key-value-pairs
     */
    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Gets a list of vehicle data, which defined in whitelist and should be sent from app.
     *
     * @return List of the vehicle data, which can be sent from app to vehicle
     */
    public ArrayList<VehicleDataContainer> getVehicleDataList() {
        return vehicleDataList;
    }

    /**
     * Returns the HTML app id, only used when app handles HTML content
     *
     * @return The HTML app id
     */
    public String getHtmlAppId() {
        return htmlAppId;
    }

    /**
     * @return Whether the application is allowed to send navigation commands
     */
    public boolean isAllowsNavigation() {
        return allowsNavigation;
    }

    /**
     * @return true if the app is shown in an html container (the whitelist entry's html-container
     * flag).
     */
    public boolean isHtmlApp() {
        return htmlApp;
    }

    /** @return the default app name for the head unit's app list */
    public String getAppName() {
        return appName;
    }

    /** @return the app names by two-letter language code */
    public Map<String, String> getAppNameTranslations() {
        return appNameTranslations;
    }

    /** @return the default app description for the head unit's app list */
    public String getAppDescription() {
        return appDescription;
    }

    /** @return the app descriptions by two-letter language code */
    public Map<String, String> getAppDescriptionTranslations() {
        return appDescriptionTranslations;
    }

    /** @return the whitelist id of the app */
    public int getAppId() {
        return appId;
    }

    /** @return the category ids of the app */
    public List<Integer> getPackageIds() {
        return packageIds;
    }

    public String getTitle() {
        return title;
    }

    /** @return the file path of the app icon sent to the head unit */
    public String getIconPackageName() {
        return iconPackageName;
    }

    /** @return true if the app is installed and can be started */
    public boolean isAvailable() {
        return available;
    }

    /** @return true if the app is left out of the head unit's app list */
    public boolean isHiddenFromHmi() {
        return hiddenFromHmi;
    }

    @Override
    public boolean equals(Object object) {
        // Equality uses only the exact class and appIdentifier. Two infos with the same identifier
        // are equal even if their activity, flags or lists differ.
        return (object != null && object.getClass() == this.getClass() &&
                ((PackageInfo) object).getAppIdentifier()
                        .equals(this.appIdentifier));
    }

    @Override
    public int hashCode() {
        // The hash depends only on appIdentifier, which keeps it consistent with equals. Adding 31
        // shifts every value equally; for example, a null identifier gives 0 + 31 = 31.
        int result = appIdentifier == null ? 0 : appIdentifier.hashCode();
        result += 31;
        return result;
    }

    /** Required for Parcelable implementation. */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Required for Parcelable implementation. */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(packageName);
        p.writeString(appIdentifier);
        // Array positions 0 to 5 must match the indices read back in the parcel constructor.
        boolean[] bools = {enabled, virtualApp, navigationApp, allowsNavigation, htmlApp, skipValidation};
        p.writeBooleanArray(bools);
        // writeList and writeMap throw if an element is of a type Parcel cannot write.
        p.writeList(vehicleDataList);
        p.writeString(activityName);
        p.writeMap(metadata);
        p.writeString(appPackage);
        p.writeMap(extras);
        p.writeList(resourceIds);
        p.writeInt(displayMode);
        p.writeString(htmlAppId);
        p.writeString(appName);
        p.writeMap(appNameTranslations);
        p.writeString(appDescription);
        p.writeMap(appDescriptionTranslations);
        p.writeInt(appId);
        p.writeList(packageIds);
        p.writeString(title);
        p.writeString(iconPackageName);
        p.writeBooleanArray(new boolean[]{available, hiddenFromHmi});
    }

    /**
     * Loads the application icon from storage
     *
     * @param iconUrl file path of the application icon
     * @return loaded application icon or null if icon cannot be loaded
     */
    public static Bitmap loadAppIcon(String iconUrl) {

        DeepHmiLog.logDebug(logCategory, "PackageInfo/getAppIcon for path: " + iconUrl);
        // A null or empty path returns null without touching the file system.
        if (iconUrl == null || iconUrl.isEmpty()) {
            DeepHmiLog.logError(logCategory, "PackageInfo/getAppIcon path for the icon not specified, abort");
            return null;
        }

        Bitmap bitmap = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(iconUrl);
            // decodeStream returns null for data it cannot decode. That case and a missing file
            // both end with a null result.
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException e) {
            DeepHmiLog.logError(logCategory, "PackageInfo/getAppIcon exception while reading the icon occurred: " + e.toString());
        }

        // This check only chooses the log message; the bitmap is returned unchanged either way.
        if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
            DeepHmiLog.logError(logCategory, "PackageInfo/getAppIcon icon could not be retrieved");
        } else {
            DeepHmiLog.logDebug(logCategory, "PackageInfo/getAppIcon successful icon retrieval");
        }

        return bitmap;
    }

}
