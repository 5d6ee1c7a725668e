package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Representation of an application.
 */
public class ApplicationInfo {

    /**
     * equals and hashCode use only this field. Two instances with the same identifier are equal
     * even if every other field differs, and RegionApps.addApp relies on this to drop duplicates.
     */
    private String identifier;
    private AppType type;
    private String name;
    private String description;
    /**
     * The collection fields are never null: they start empty, and their setters either store the
     * argument or clear the current collection on null.
     */
    private Map<String, String> localizedNames = new HashMap<String, String>();
    private Map<String, String> localizedDescriptions = new HashMap<String, String>();
    private String company;
    private List<String> unsupportedVersions = new ArrayList<String>();
    private boolean allowedWhileMoving;
    /**
     * Independent of type; setVirtual does not change type, and setType does not change this flag.
     */
    private boolean virtualApp;
    private boolean navigation;
    private int textColor;
    private long availableSince;
    private String downloadUrl;
    private Set<VehicleDataType> allowedVehicleDataTypes = new HashSet<VehicleDataType>();
    private Set<AppCategory> categories = new HashSet<AppCategory>();
    private ImageInfo icon;
    private ImageInfo tile;
    private WebAppProperties webAppProperties;


    /**
     * Gets the id of this app.
     * @return the id of this app
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the unique id of this app.
     * @param id Id to use to identify this app
     */
    public void setIdentifier(String id) {
        this.identifier = id;
    }

    /**
     * Returns the app type of this app.
     * @return The type of this application
     */
    public AppType getType() {
        return type;
    }

    /**
     * Set the type of this app.
     * @param type The app type of this app
     */
    public void setType(AppType type) {
        this.type = type;
    }

    /**
     * Returns the name of this app.
     * @return the name of this app
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of this application.
     * @param display Name to display for this app
     */
    public void setName(String display) {
        this.name = display;
    }

    /**
     * Returns the description of this app.
     * @return the description of this app
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description of this application.
     * @param description The description to display
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns a map mapping a locale to a translated name of this app.
     * @return the name of this app
     */
    public Map<String, String> getLocalizedNames() {
        // Returns the live map, so changes to it affect this object.
        return localizedNames;
    }

    /**
     * Set the name of this application.
     * @param map The map to set with a list of translations
     */
    public void setLocalizedNames(Map<String, String> map) {
        // A non-null map is stored by reference, not copied. Null clears the current map in place,
        // which also empties any map handed out earlier by the getter.
        if (map != null) {
            localizedNames = map;
        } else {
            localizedNames.clear();
        }
    }

    /**
     * Returns a map mapping a locale to a translated description of this app.
     * @return the description of this app
     */
    public Map<String, String> getLocalizedDescriptions() {
        return localizedDescriptions;
    }

    /**
     * Set the descriptions of this application.
     * @param map The map to set with a list of translations
     */
    public void setLocalizedDescriptions(Map<String, String> map) {
        // Same rule as setLocalizedNames: stored by reference, or cleared in place on null.
        if (map != null) {
            localizedDescriptions = map;
        } else {
            localizedDescriptions.clear();
        }
    }

    /**
     * Returns the name of the company or organization developing this app
     * @return the name of the company or organization developing this app
     */
    public String getCompany() {
        return company;
    }

    /**
     * Set the name of the company or organisation developing this app
     * @param company Name to set
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Set a list of unsupported versions for this application
     * @param list List of unsupported versions
     */
    public void setUnsupportedVersions(List<String> list) {
        // Stored by reference; null clears the current list in place.
        if (list != null) {
            unsupportedVersions = list;
        } else {
            unsupportedVersions.clear();
        }
    }

    /**
     * Sets whether this app may be displayed while the car is moving.
     * @param allowedWhileMoving true if app can be displayed while car is moving
     */
    public void setAllowedWhileMoving(boolean allowedWhileMoving) {
        this.allowedWhileMoving = allowedWhileMoving;
    }

    /**
     * Returns if this app is defined as a 'virtual app'.
     * @return true if this is a virtual app, false otherwise
     */
    public boolean isVirtual() {
        return virtualApp;
    }

    /**
     * Set if this application is a "virtual app" or not.
     * @param v true if it is virtual, false otherwise
     */
    public void setVirtual(boolean v) {
        this.virtualApp = v;
    }

    /**
     * Returns if this app is defined as a 'navigation app'.
     * @return true if this is a navigation app
     */
    public boolean isNavigation() {
        return navigation;
    }

    /**
     * Set if this application is a "navigation app" or not.
     * @param a true if it is navigation, false otherwise
     */
    public void setNavigation(boolean a) {
        this.navigation = a;
    }

    /**
     * Returns the color of the text for this app
     * @return the color of the text for this app
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Sets the color of the text for this app.
     * @param color Color
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Returns the point in time from which this app is available.
     * @return the point in time from which this app is available
     */
    public long getAvailableSince() {
        return availableSince;
    }

    /**
     * Sets the point in time from which this app is available
     * @param availableSince point in time
     */
    public void setAvailableSince(long availableSince) {
        this.availableSince = availableSince;
    }

    /**
     * Gets the URL from where the APK of the application can be downloaded.
     * @return the download URL for this app
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Sets the url from where the native APK can be downloaded
     *
     * @param url the url to download the APK
     */
    public void setDownloadUrl(final String url) {
        this.downloadUrl = url;
    }

    /**
     * Gets the vehicle data types allowed for this application.
     * @return the allowed vehicle data types
     */
    public Set<VehicleDataType> getAllowedVehicleDataTypes() {
        return allowedVehicleDataTypes;
    }

    /**
     * Set the vehicle data types that are allowed by this application
     * @param list List of vehicle data types
     */
    public void setAllowedVehicleDataTypes(Set<VehicleDataType> list) {
        // Stored by reference; null clears the current set in place.
        if (list != null) {
            allowedVehicleDataTypes = list;
        } else {
            allowedVehicleDataTypes.clear();
        }
    }

    /**
     * Return a set of {@link AppCategory} this app belongs to.
     * @return The set of categories
     */
    public Set<AppCategory> getCategories() {
        // No setter exists; callers fill categories through the returned live set.
        return categories;
    }

    /**
     * Gets the application icon or null.
     * @return The icon when available, null otherwise.
     */
    public ImageInfo getIcon() {
        return icon;
    }

    /**
     * Sets the application icon.
     * @param icon The {@link ImageInfo} for this application.
     */
    public void setIcon(final ImageInfo icon) {
        this.icon = icon;
    }

    /**
     * Gets the application tile or null.
     * @return The tile when available, null otherwise.
     */
    public ImageInfo getTile() {
        return tile;
    }

    /**
     * Sets the application tile.
     * @param tile The {@link ImageInfo} for this application.
     */
    public void setTile(final ImageInfo tile) {
        this.tile = tile;
    }

    /**
     * Gets the web app data.
     * @return The {@link WebAppProperties} for web applications.
     */
    public WebAppProperties getWebAppProperties() {
        return webAppProperties;
    }

    /**
     * Sets the web app properties.
     *
     * @param properties The {@link WebAppProperties} for this app.
     */
    public void setWebAppProperties(final WebAppProperties properties) {
        this.webAppProperties = properties;
    }

    @Override
    public int hashCode() {
        // Depends only on identifier, matching equals. A null identifier hashes to 31.
        return 31 + ((identifier == null) ? 0 : identifier.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        // getClass() must match, so a subclass instance never equals a base instance. Two null
        // identifiers count as equal.
        boolean result = true;
        if (this == obj) {
            result = true;

        } else if (obj == null) {
            result = false;

        } else if (getClass() != obj.getClass()) {
            result = false;

        } else {
            final ApplicationInfo other = (ApplicationInfo) obj;
            if (identifier == null) {
                if (other.identifier != null) {
                    result = false;
                }

            } else if (!identifier.equals(other.identifier)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // textColor is printed as signed hex. 0xFF0000 prints "ff0000", but 0xFFFF0000, which is
        // negative as an int, prints "-10000".
        return "Application{"
                + "identifier=" + identifier
                + ", type=" + type
                + ", name=" + name
                + ", description=" + description
                + ", localizedNames=" + localizedNames
                + ", localizedDescriptions=" + localizedDescriptions
                + ", company=" + company
                + ", unsupportedVersions=" + unsupportedVersions
                + ", isAllowedWhileMoving=" + allowedWhileMoving
                + ", isVirtual=" + virtualApp
                + ", isNavigation=" + navigation
                + ", allowedVehicleDataTypes=" + allowedVehicleDataTypes
                + ", textColor=" + Integer.toString(textColor, 16)
                + ", availableSince=" + availableSince
                + ", downloadUrl=" + downloadUrl
                + ", categories=" + categories
                + ", icon=" + icon
                + ", tile=" + tile
                + ", webAppProperties=" + webAppProperties
                + "}";
    }

}
