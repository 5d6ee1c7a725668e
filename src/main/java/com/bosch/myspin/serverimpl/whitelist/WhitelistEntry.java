package com.bosch.myspin.serverimpl.whitelist;

import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.util.List;
import java.util.Map;

/**
 * Whitelist object to hold all relevant information of an entry inside a whitelist.
 */
public class WhitelistEntry {

    /**
     * The builder fills a single entry in place, and build() returns that same instance. Setters
     * called after build() therefore change the entry already returned, so use a new Builder for
     * each entry. The private constructor makes this builder the only way to create entries.
     */
    public static class Builder {
        private WhitelistEntry entry = new WhitelistEntry();

        /**
         * Set to true if the app is only used as a virtual app.
         *
         * @param virtualApp true in this case, otherwise false
         *
         * @return The builder object
         */
        public Builder setVirtualApp(boolean virtualApp) {
            entry.virtualApp = virtualApp;
            return this;
        }

        /**
         * Set to true if this app is a navigation app
         *
         * @param navigationApp true in this case, otherwise false
         *
         * @return The builder object
         */
        public Builder setNavigationApp(boolean navigationApp) {
            entry.navigationApp = navigationApp;
            return this;
        }

        /**
         * Sets whether this app is an html container app
         *
         * @param htmlContainerApp true in this case, otherwise false
         *
         * @return The builder object
         */
        public Builder setHtmlContainerApp(boolean htmlContainerApp) {
            entry.htmlContainerApp = htmlContainerApp;
            return this;
        }

        /**
         * Sets whether to skip validation, if true then no resourceId, appPackage or activityName needs to be defined
         *
         * @param skipValidation true in this case, otherwise false
         *
         * @return The builder object
         */
        public Builder setSkipValidation(boolean skipValidation) {
            entry.skipValidation = skipValidation;
            return this;
        }

        /**
         * Add a list of vehicle data, which defined in whitelist and should be sent from app.
         *
         * @param vehicleDataList List of the vehicle data, which can be sent from app to vehicle
         *
         * @return the Builder object for cascading
         */
        public Builder setVehicleDataList(List<VehicleDataContainer> vehicleDataList) {
            // The list is stored by reference, not copied; later changes to it show up in the
            // entry.
            entry.vehicleDataList = vehicleDataList;
            return this;
        }

        /**
         * @param activityName The activity to use
         *
         * @return the Builder object for cascading
         */
        public Builder setActivityName(String activityName) {
            entry.activityName = activityName;
            return this;
        }

        /**
         * Set the application package
         *
         * @param appPackage The package name of the application
         * @return the Builder object for cascading
         */
        public Builder setAppPackage(String appPackage) {
            entry.appPackage = appPackage;
            return this;
        }

        /**
         * Sets the resource ids of raw data which should be send for html view
         *
         * @param resourceIdList List of resource IDs
         * @return the Builder object for cascading
         */
        public Builder setResourceIds(List<Integer> resourceIdList) {
            // Stored by reference; build() checks this list for null and empty only when
            // validation is not skipped.
            entry.resourceIds = resourceIdList;
            return this;
        }

        /**
         * Sets the HTML app id
         *
         * @param htmlAppId HTML app id
         * @return the Builder object for cascading
         */
        public Builder setHtmlAppId(String htmlAppId) {
            entry.htmlAppId = htmlAppId;
            return this;
        }

        /**
         * Sets if the application is allowed to send navigation commands
         *
         * @param allowsNavigation {@code true} if application is allowed to send navigation commands, {@code false} otherwise
         * @return the Builder object for cascading
         */
        public Builder setAllowsNavigation(boolean allowsNavigation) {
            entry.allowsNavigation = allowsNavigation;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            entry.enabled = enabled;
            return this;
        }

        /**
         * Sets the deep-HMI listing of the app: default name and description with their
         * translations (keys: two-letter language codes), as shown in the head unit's app list.
         *
         * @return the Builder object for cascading
         */
        public Builder setHmiTexts(String appName, Map<String, String> appNameTranslations,
                                   String appDescription, Map<String, String> appDescriptionTranslations) {
            entry.appName = appName;
            entry.appNameTranslations = appNameTranslations;
            entry.appDescription = appDescription;
            entry.appDescriptionTranslations = appDescriptionTranslations;
            return this;
        }

        /**
         * Sets the deep-HMI data of the app: the whitelist app id, its category ids, the title,
         * the path of its icon file, whether it is installed (available) and whether it is left
         * out of the head unit's app list.
         *
         * @return the Builder object for cascading
         */
        public Builder setHmiInfo(int appId, List<Integer> packageIds, String title, String iconPackageName,
                                  boolean available, boolean hiddenFromHmi) {
            entry.appId = appId;
            entry.packageIds = packageIds;
            entry.title = title;
            entry.iconPackageName = iconPackageName;
            entry.available = available;
            entry.hiddenFromHmi = hiddenFromHmi;
            return this;
        }

        /**
         * Creates a WhitelistEntry object from the given settings
         *
         * @return A new WhitelistEntry object from the given settings
         */
        public WhitelistEntry build() {
            // Unless skipValidation is set, resourceIds, appPackage and activityName must all be
            // non-null and non-empty. The null checks are evaluated first, so isEmpty() is never
            // called on null. For example, an appPackage of length 0 with skipValidation false
            // throws.
            if (!entry.skipValidation && (entry.resourceIds == null || null == entry.appPackage || null == entry.activityName
                    || entry.resourceIds.isEmpty() || entry.appPackage.isEmpty() || entry.activityName.isEmpty())) {
                throw new IllegalArgumentException("Package does not contain all needed information");
            }
            // This check runs even when validation is skipped, so virtualApp and htmlContainerApp
            // can never both be true.
            if (entry.virtualApp && entry.htmlContainerApp) {
                throw new IllegalStateException("App cant be a virtual and html container app at the same time");
            }
            return entry;
        }
    }

    /**
     * Fields the builder never sets keep Java defaults (false, 0 or null), so the getters below
     * may return null.
     */
    private boolean enabled;
    private boolean virtualApp;
    private boolean navigationApp;
    private boolean htmlContainerApp;
    private boolean skipValidation;
    private String activityName;
    private String appPackage;
    private int displayMode;
    private List<VehicleDataContainer> vehicleDataList;
    private List<Integer> resourceIds;
    private String htmlAppId;
    private Map<String, String> metadata;
    private Map<String, String> extras;
    private boolean allowsNavigation;
    private String appName;
    private Map<String, String> appNameTranslations;
    private String appDescription;
    private Map<String, String> appDescriptionTranslations;
    private int appId;
    private List<Integer> packageIds;
    private String title;
    private String iconPackageName;
    private boolean available;
    private boolean hiddenFromHmi;

    /**
     * Private constructor
     */
    private WhitelistEntry() {
    }

    /**
     * @return whether the entry is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true if this app is virtual, false otherwise
     */
    public boolean isVirtualApp() {
        return virtualApp;
    }

    /**
     * @return true if this app is HTML container, false otherwise
     */
    public boolean isHtmlContainerApp() {
        return htmlContainerApp;
    }

    /**
     * @return true if this app is a navigation app, false otherwise
     */
    public boolean isNavigationApp() {
        return navigationApp;
    }

    /**
     * Gets a list of vehicle data, which defined in whitelist and should be sent from app.
     *
     * @return List of the vehicle data, which can be sent from app to vehicle
     */
    public List<VehicleDataContainer> getVehicleDataList() {
        // Returns the stored reference; changes made by a caller affect this entry.
        return vehicleDataList;
    }

    /**
     * Returns the activity name
     *
     * @return the activity name
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * Returns application package name
     *
     * @return the application package name
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * @return the display mode of app
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * @return the resource-IDs which should be send as RAW data for the html view
     */
    public List<Integer> getResourceIds() {
        return resourceIds;
    }

    /**
     * @return The metadata section of the whitelist
     */
    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Returns the whitelist extras section
     *
     * @return Whitelist extras section
     */
    public Map<String, String> getExtras() {
        return extras;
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
     * Returns whether the application is allowed to send navigation commands
     *
     * @return {@code true} if navigation commands are allowed to send,
     *         {@code false} otherwise
     */
    public boolean isAllowsNavigation() {
        return allowsNavigation;
    }

    /**
     * Returns whether the validation is skipped, if true then no resourceId, appPackage or activityName needs to be
     * defined
     *
     * @return Whether to skip validation
     */
    public boolean isSkipValidation() {
        return skipValidation;
    }

    public String getAppName() {
        return appName;
    }

    public Map<String, String> getAppNameTranslations() {
        return appNameTranslations;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public Map<String, String> getAppDescriptionTranslations() {
        return appDescriptionTranslations;
    }

    public int getAppId() {
        return appId;
    }

    public List<Integer> getPackageIds() {
        return packageIds;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPackageName() {
        return iconPackageName;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isHiddenFromHmi() {
        return hiddenFromHmi;
    }
}
