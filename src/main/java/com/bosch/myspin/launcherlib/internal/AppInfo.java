/*
 * Holds one launcher app's data, filled in through the nested builder, and exposes it through the
 * LauncherApp getters. It can also build a store or web intent for the app and convert it into a
 * whitelist PackageInfo. The builder writes straight into the single instance that build() hands
 * out, so fields stay changeable before and after that call. Localized names and descriptions are
 * keyed by language tag, and their English entries are always set from the plain name and
 * description. Equality and hashing cover every field except the icon and the target name.
 */
package com.bosch.myspin.launcherlib.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.bosch.myspin.keyboardlib.LocaleNames;
import com.bosch.myspin.keyboardlib.VehicleDataType;
import com.bosch.myspin.launcherlib.AppIcon;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherEntry;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.WhitelistEntry;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * This is the application item of an application list.
 */
public class AppInfo implements LauncherApp {

    /**
     * Map with all localized app names
     */
    private Map<String, String> localizedNames = new HashMap<>();
    /**
     * Map with all localized app descriptions.
     */
    private Map<String, String> localizedDescriptions = new HashMap<>();
    /**
     * The icons of the app.
     */
    private AppIcons icon;
    /**
     * The class name for virtual apps.
     */
    private String className;



    /**
     * The launcher entry providing the app.
     */
    private LauncherEntry provider;
    /**
     * The AppType of the app.
     */
    private AppType type;
    /**
     * The package name
     */
    private String packageName = "";
    /**
     * The app name
     */
    private String appName = "";
    /**
     * The activity that shows the app (the web container), given together with the provider.
     */
    private String targetName = "";

    /**
     * A short description for the app.
     */
    private String description = "";

    /**
     * The app company
     */
    private String company = "";
    /**
     * The timestamp since which the app is available
     */
    private long availableSince;
    /**
     * The app features
     */
    private Set<AppMetadata> features = new HashSet<>();
    /**
     * The vehicle data feature requirements of the app.
     */
    private Set<VehicleDataType> vehicleDataSet = new HashSet<>();

    /**
     * True if the app is a virtual app, otherwise false.
     */
    private boolean virtual;
    /**
     * The weblink to the app
     */
    private String url;
    /**
     * True if the application is a navigation app, otherwise false.
     */
    private boolean navigation;

    /**
     * True if the app is available on the device, otherwise false.
     */
    private boolean installed;

    @Override
    public AppIcon getIcon() {
        return icon;
    }

    @Override
    public AppType getType() {
        return this.type;
    }

    @Override
    public String getPackageName() {
        return this.appName;
    }

    @Override
    public String getLabel(Locale displayLocale) {
        // A null locale falls back to the default. The name is looked up under the
        // LocaleNames.toLanguageTag form of the locale, and null is returned when no name is
        // stored for that key.
        if(displayLocale == null) {
            displayLocale = Locale.getDefault();
        }
        final String label;
        if (null != displayLocale) {
            final String isoCode = LocaleNames.toLanguageTag(displayLocale);
            label = localizedNames.get(isoCode);
        } else {
            label = null;
        }
        return label;
    }

    @Override
    public Map<String, String> getExtras() {
        // Returns a copy, so callers can change the map without touching the stored names; keys
        // are language tags, e.g. "en" -> "Map".
        return new HashMap<>(localizedNames);
    }

    @Override
    public String getTitle() {
        return this.packageName;
    }

    @Override
    public String getVersion() {
        return this.company;
    }

    @Override
    public boolean isDeprecated() {
        return this.virtual;
    }

    @Override
    public long getInstallTime() {
        return availableSince;
    }

    @Override
    public boolean isInstalled() {
        return this.installed;
    }

    @Override
    public Set<AppMetadata> getMetadata() {
        // Returns a copy: the builder stores the caller's feature set by reference, but callers of
        // this getter cannot change the stored set.
        return new HashSet<>(this.features);
    }

    @Override
    public String getUrl() {
        return this.className;
    }

    @Override
    public String getDescription() {
        return this.targetName;
    }

    @Override
    public LauncherEntry getConfiguration() {
        return provider;
    }

    @Override
    public Intent createLaunchIntent(final Context context, final boolean favorWebLink) {
        final Intent launchIntent;
        // Without a url no intent is built and null is returned, even though the store links below
        // do not use the url themselves.
        if (url == null) {
            launchIntent = null;
        } else {
            // A RegionManager is created from the given context on each call. For WEB apps, the
            // provider must have been set through the builder, because both store links read its
            // package name.
            RegionImpl currentRegion = new RegionManager(context).getCurrentRegion();
            // Locale.CHINA's country is "CN", so a current region with code "cn" or "CN" opens the
            // app's own url instead of a store page; a null region falls through to the store
            // links.
            if(currentRegion != null && Locale.CHINA.getCountry().equalsIgnoreCase(currentRegion.getCountryCode())) {
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if(favorWebLink) {
                //build the app landing page link
                if (AppType.WEB.equals(this.type)) {
                    //web apps use the provider package name
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                                                            + provider.getPackageName()));
                } else {
                    // Non-web apps link to their own package. For example, packageName
                    // "com.example.nav" with favorWebLink true gives the Play Store web details
                    // page for that id, while false gives the market: scheme link below.
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                                                            + packageName));
                }
            } else {
                //build the deep link
                if (AppType.WEB.equals(this.type)) {
                    //web apps use the provider package name
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                                                            + provider.getPackageName()));
                } else {
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                                                            + packageName));
                }
            }
        }
        return launchIntent;
    }

    PackageInfo toPackageInfo() {
        // Adds one VehicleDataContainer per requested vehicle data type, carrying its urgent flag
        // and key; the order follows HashSet iteration and is not fixed.
        final List<VehicleDataContainer> list = new ArrayList<>();
        for (final VehicleDataType vehicleData: vehicleDataSet) {
            list.add(new VehicleDataContainer(vehicleData.isUrgent(), vehicleData.getKey()));
        }
        final String name;
        // A null or empty description becomes "Unknown"; the company below gets the same fallback.
        if (description == null || description.isEmpty()) {
            name = "Unknown";
        } else {
            name = description;
        }

        final String snC;
        if (company == null || company.isEmpty()) {
            snC = "Unknown";
        } else {
            snC = company;
        }

        // icon.getLabel() requires setIcon to have been called on the builder; otherwise this
        // conversion throws a NullPointerException. The entry is always enabled, never skips
        // validation, and is marked as an HTML container only when the type is WEB.
        WhitelistEntry whitelistEntry = new WhitelistEntry.Builder()
        .setEnabled(true)
        .setVirtualApp(virtual)
        .setNavigationApp(navigation)
        .setVehicleDataList(list)
        .setResourceIds(Arrays.asList(1, 2, 3))
        .setActivityName(name)
        .setAppPackage(snC) //company
        .setAllowsNavigation(installed) //installed
        .setSkipValidation(false)
        .setHtmlAppId(icon.getLabel())
        .setHmiTexts(appName, localizedNames, description, localizedDescriptions)
        .setHtmlContainerApp(AppType.WEB.equals(type)).build();
        // Virtual apps are identified by their class name and all others by their package name;
        // both use the app name as the first argument.
        if (virtual) {
            return new PackageInfo(appName, className, whitelistEntry);
        } else {
            return new PackageInfo(appName, packageName, whitelistEntry);
        }
    }

    /**
     * @return Return true, if the application is a navigation app, otherwise false.
     */
    boolean isNavigation() {
        return navigation;
    }

    /**
     * installed takes part in equals and hashCode, so changing it on an instance held in a
     * hash-based collection leaves that instance stored under its old hash.
     */
    void setInstalled(final boolean installed) {
        this.installed = installed;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        if ((object == null) || (getClass() != object.getClass())) return false;
        AppInfo app = (AppInfo) object;
        // Compares every field except icon and targetName; hashCode below uses the same set, so
        // equal objects also hash alike.
        return (availableSince == app.availableSince) && (virtual == app.virtual) && (navigation == app.navigation)
                && (installed == app.installed) && Objects.equals(packageName, app.packageName) && (type == app.type)
                && Objects.equals(appName, app.appName) && Objects.equals(localizedNames, app.localizedNames)
                && Objects.equals(description, app.description) && Objects.equals(localizedDescriptions, app.localizedDescriptions)
                && Objects.equals(company, app.company) && Objects.equals(url, app.url) && Objects.equals(features, app.features)
                && Objects.equals(vehicleDataSet, app.vehicleDataSet) && Objects.equals(className, app.className)
                && Objects.equals(provider, app.provider);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, type, appName, localizedNames, description, localizedDescriptions, company, url,
                availableSince, features, vehicleDataSet, virtual, navigation, installed, className, provider);
    }

    @Override
    public String toString() {
        // Prints only the scalar fields; the localized maps, features, vehicle data, icon, class
        // name and provider are left out.
        return "App{" +
               "mPackageName='" + packageName + '\'' +
               ", mAppName='" + appName + '\'' +
               ", mAppDescription='" + description + '\'' +
               ", mCompany='" + company + '\'' +
               ", mUrl='" + url + '\'' +
               ", mAvailableSince=" + availableSince +
               ", mIsVirtualApp=" + virtual +
               ", mIsNavigation=" + navigation +
               ", mIsInstalled=" + installed +
               '}';
    }

    /**
     * Builder class to create AppInfo objects
     */
    public static class AppInfoBuilder {
        /**
         * One instance is created per builder, and every setter fills it in place.
         */
        private final AppInfo appInfo = new AppInfo();

        /**
         * @return The App object
         */
        AppInfo build() {
            // Returns the same instance each time rather than a copy, so setter calls after
            // build() still change the returned object, and two build() calls yield the identical
            // object.
            return appInfo;
        }

        AppInfoBuilder setPackageName(final String packageName) {
            this.appInfo.packageName = packageName;
            return this;
        }

        AppInfoBuilder setInstalled(final boolean installed) {
            this.appInfo.installed = installed;
            return this;
        }

        AppInfoBuilder setType(final AppType type) {
            this.appInfo.type = type;
            return this;
        }

        AppInfoBuilder setAppName(final String appName) {
            this.appInfo.appName = appName;
            return this;
        }

        AppInfoBuilder setLocalizedName(final Map<String, String> localizedNames, final String appName) {
            // Stores the caller's map without copying it, then sets its "en" entry
            // (Locale.ENGLISH's language) to appName, overwriting any English name. For example,
            // {"de": "Karte"} with "Map" becomes {"de": "Karte", "en": "Map"}. A null map throws
            // here.
            this.appInfo.localizedNames = localizedNames;
            this.appInfo.localizedNames.put(Locale.ENGLISH.getLanguage(), appName);
            return this;
        }

        AppInfoBuilder setDescription(final String description) {
            this.appInfo.description = description;
            return this;
        }

        AppInfoBuilder setLocalizedDescription(final Map<String, String> localizedDescriptions,
                                                      final String description) {
            this.appInfo.localizedDescriptions = localizedDescriptions;
            // Works like setLocalizedName: the caller's map is kept, and its "en" entry is
            // replaced by the plain description.
            this.appInfo.localizedDescriptions.put(Locale.ENGLISH.getLanguage(), description);
            return this;
        }

        AppInfoBuilder setCompany(final String company) {
            this.appInfo.company = company;
            return this;
        }

        AppInfoBuilder setUrl(final String url) {
            this.appInfo.url = url;
            return this;
        }

        AppInfoBuilder setIcon(final Drawable defaultIcon, final String appName, final Drawable disabledIcon, final int id) {
            // toPackageInfo later uses this icon's label as the HTML app id.
            this.appInfo.icon = new AppIcons(defaultIcon, appName, disabledIcon, id);
            return this;
        }

        AppInfoBuilder setAvailableSince(final long availableSince) {
            this.appInfo.availableSince = availableSince;
            return this;
        }

        AppInfoBuilder setFeatures(final Set<AppMetadata> features) {
            // The set is stored by reference, so later changes to the caller's set show up in this
            // app's equality and hash.
            this.appInfo.features = features;
            return this;
        }

        AppInfoBuilder setVehicleDataSet(final Set<VehicleDataType> vehicleDataSet) {
            this.appInfo.vehicleDataSet = vehicleDataSet;
            return this;
        }

        AppInfoBuilder setVirtualApp(final boolean isVirtualApp, final String className) {
            this.appInfo.virtual = isVirtualApp;
            this.appInfo.className = className;
            // A virtual app without a class name is still accepted and only logged; toPackageInfo
            // then builds its PackageInfo with a null class name.
            if (isVirtualApp && className == null) {
                Log.w("MS-LL:App.Builder", "WARNING: Set app as virtual but class name is null");
            }
            return this;
        }

        AppInfoBuilder setNavigation(final boolean isNavigation) {
            this.appInfo.navigation = isNavigation;
            return this;
        }

        AppInfoBuilder setProvider(final LauncherEntry provider, final String activityName) {
            this.appInfo.provider = provider;
            // createLaunchIntent uses the provider's package name for WEB apps. The activity name
            // is stored in targetName, which equals and hashCode ignore.
            this.appInfo.targetName = activityName;
            return this;
        }
    }
}
