package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class acts as a cache for the whitelist.
 *
 */
public class WhitelistCache {

    private final static Logger logger = LoggerFactory.getLogger("CacheHandler");

    /**
     * The three fields below are derived from `whitelist`. Each is built lazily on first use and
     * reset to null whenever the whitelist is replaced.
     */
    private volatile WhitelistResponse whitelist;

    private volatile RegionApps regionCache;

    private volatile List<Region> regions;

    private volatile Map<Region, Set<AppCategory>> categoriesByRegion;

    private final File cacheDir;

    /**
     * creates a new whitelist handler.
     * 
     */
    public WhitelistCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public WhitelistResponse getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(WhitelistResponse whitelist) {
        this.whitelist = whitelist;
        this.regions = null;
        this.regionCache = null;
        this.categoriesByRegion = null;
    }
    /**
     * Retrieves the Apps of the specified region from the whitelist or
     * the cache. If the region does not match the cached region anymore, set to null within the class, a new list is
     * formed by reading the whitelist.
     */
    public RegionApps getRegionData(Region region, String androidVersion) throws IOException {
        // Only one region is cached. Another region, or a null result from buildRegionList, causes
        // a rebuild on the next call. Verification runs on every call, even on a cached result, so
        // a file damaged after the build is still detected.
        if (regionCache == null || !regionCache.getRegion().equals(region)) {
            regionCache = buildRegionList(region, androidVersion);
        }

        if (regionCache != null) {
            verifyFiles(regionCache.getApps());
        }

        return regionCache;
    }

    /**
     * Makes sure the stored files have the expected hash.
     *
     * @param appInfos the apps whose icons and tiles are checked
     * @throws IOException if a file has an invalid hash
     */
    private void verifyFiles(List<ApplicationInfo> appInfos) throws IOException {
        for (final ApplicationInfo appInfo : appInfos) {
            for (ImageInfo image : new ImageInfo[]{appInfo.getIcon(), appInfo.getTile()}) {
                // only files in the storage are checked, not assets
                if (image != null && image.getPath().startsWith("file://")) {
                    // get hash from URL and compare with file content hash
                    final String fileName = image.getPath().substring(image.getPath().lastIndexOf('/') + 1);
                    final File file = FileHashUtils.fileFromUri(image.getPath());
                    if (!FileHashUtils.checkFileHash(file, fileName)) {
                        final String fileHash = FileHashUtils.hashFile(file);
                        FileHashUtils.deleteRecursively(file);
                        throw new WhitelistException("Retrieved File " + file + " has an invalid hash! Expected: " + fileName + " - Actual: " + fileHash);
                    }
                }
            }
        }
    }

    /**
     * Returns the list of regions in the current whitelist.
     * This method returns the saved list from regions, if the whitelist has not
     * been modified. If the whitelist has been modified (by fetch) the regions
     * have to be loaded.
     */
    public List<Region> getRegions(String androidVersion, Language language) {
        // The list is built with the version and language of the first call. Later calls get that
        // same list until the whitelist is replaced.
        if (regions == null) {
            regions = loadRegions(androidVersion, language);
        }
        return regions;
    }

    /**
     * Returns the list of regions in the current whitelist.
     * This method loads and returns all regions from the region list from the
     * current whitelist.
     */
    private List<Region> loadRegions(String androidVersion, Language language) {
        final WhitelistResponse w = filterWhitelist(whitelist, androidVersion);

        final List<Region> regions = new ArrayList<>();
        // A region with an invalid ISO code is skipped instead of failing the whole list.
        for (TRegionList list: w.getRegionLists()) {
            try {
                final Region region = new Region(list.getCode());
                region.setLocalizedName(new Locale(language.getIsoCode(), region.getIsoCode()).getDisplayCountry());
                regions.add(region);
            } catch(IllegalArgumentException ex) {
                // might happen if someone puts in a wrong region format in the current whitelist
                logger.debug("Wrong region in current whitelist found - ignoring this region");
            }
        }
        return regions;
    }

    /**
     * Filters the passed whitelist such that only the on this android version
     * running apps are left.
     *
     * @param whitelist the whitelist to filter
     * @param androidVersion the android version string to compare to
     *
     * @return a copy of the passed whitelist with only the compatible apps
     */
    private WhitelistResponse filterWhitelist(WhitelistResponse whitelist, String androidVersion) {
        // copy the whitelist, so we don't modify it
        final WhitelistResponse copy = new WhitelistResponse(whitelist);

        // collect every app not compatible with `androidVersion`
        final List<Integer> incompatible = findIncompatibleApps(androidVersion, copy);

        // remove all these apps
        if (!incompatible.isEmpty()) {
            // Region lists and categories are rebuilt only when some app was removed. Then any
            // list or category left without apps is dropped.
            copy.setRegionLists(filterRegions(copy, incompatible));
            copy.setCategories(filterCategories(copy, incompatible));
        }
        return copy;
    }

    /**
     * Only updatedApps are checked. An app whose blacklist cannot be parsed is kept, as if
     * compatible.
     */
    private List<Integer> findIncompatibleApps(final String androidVersion, final WhitelistResponse copy) {
        final List<Integer> incompatible = new ArrayList<>();
        if (copy.getUpdatedApps() != null) {
            for (final WhitelistApp app : copy.getUpdatedApps()) {
                if (app.getAppInfo().isSetOsVersionBlacklist()) {
                    // check if app has a OS Version blacklist
                    final String blacklist = app.getAppInfo().getOsVersionBlacklist();
                    BlacklistParser parser;
                    try {
                        parser = new BlacklistParser(blacklist);
                    } catch (ParseException e) {
                        logger.debug("Wrong OS version blacklist format: '{}'", blacklist);
                        parser = null;
                    }

                    // if blacklist matches `androidVersion` mark app for removal
                    if (parser != null && parser.matches(androidVersion)) {
                        logger.info("App with id '{}' not compatible with Android {}.", app.getAppInfo().getId(),
                                androidVersion);
                        incompatible.add(app.getAppInfo().getId());
                    }
                }
            }
        }
        return incompatible;
    }

    private Set<TRegionList> filterRegions(final WhitelistResponse copy, final List<Integer> incompatible) {
        // The result is a set, so the original order of the region lists is not kept.
        final Set<TRegionList> regions = new HashSet<>();
        if (copy.getRegionLists() != null) {
            for (final TRegionList region : copy.getRegionLists()) {
                // remove all filtered apps from the regions
                region.getApps().removeAll(incompatible);
                    if (!region.getApps().isEmpty()) {
                        regions.add(region);
                    }
                }
            }
        return regions;
    }

    private Set<TAppCategory> filterCategories(final WhitelistResponse copy, final List<Integer> incompatible) {
        final Set<TAppCategory> categories = new HashSet<>();
        if (copy.getCategories() != null) {
            for (TAppCategory category : copy.getCategories()) {
                // check if apps were assigned to this category
                if (category.isSetApps() && category.getAppsSize() >= 1) {
                    // remove all filtered apps from the category
                    final Set<Integer> apps = category.getApps();
                    apps.removeAll(incompatible);
                    if (!apps.isEmpty()) {
                        // add processed category to result set
                        categories.add(category);
                    }
                } else {
                    logger.debug("Found a category '{}' which contains no apps! Maybe a server bug?!", category.getName());
                }
            }
        }
        return categories;
    }

    /**
     * Retrieves the categories of the whitelist for the specified region. If the
     * categories are not loaded yet, or the whitelist has changed since the last
     * call of this method, the categories are loaded.
     *
     * @param region the region to get the categories from
     */
    public Set<AppCategory> getCategories(Region region, String androidVersion) {
        // Built once, for the android version of the first call, until the whitelist is replaced.
        if (categoriesByRegion == null) {
            categoriesByRegion = buildCategoryMap(androidVersion);
        }
        return categoriesByRegion.get(region);
    }

    /**
     * Creates a map which contains all app categories from the whitelist by region.
     */
    private Map<Region, Set<AppCategory>> buildCategoryMap(String androidVersion) {
        final WhitelistResponse w = filterWhitelist(whitelist, androidVersion);

        final Map<Region, Set<AppCategory>> map = new HashMap<>();
        if (whitelist.isSetCategories()) {
            for (TAppCategory category : w.getCategories()) {
                // check if apps were assigned to this category
                if (category.isSetApps() && category.getAppsSize() >= 1) {
                    // Every valid region gets an entry, possibly an empty set, once any category
                    // with apps is processed. A category is added only to regions that list one of
                    // its apps.
                    for (Integer id: category.getApps()) {
                        for (TRegionList list : w.getRegionLists()) {
                            try {
                                final Region region = new Region(list.getCode());
                                if (!map.containsKey(region)) {
                                    map.put(region, new HashSet<AppCategory>());
                                }
                                // check if app is in region
                                if (list.getApps().contains(id)) {
                                    // add category to region
                                    map.get(region).add(new AppCategory(category.getName(), toLocalizedNames(category.getI18nNames())));
                                }
                            } catch(IllegalArgumentException ex) {
                                // might happen if someone puts in a wrong region format in the current whitelist
                                logger.debug("Wrong region in current whitelist found - ignoring this region");
                            }
                        }
                    }
                } else {
                    logger.debug("Found a category '{}' which contains no apps! Maybe a server bug?!",
                            category.getName());
                }
            }
        }
        return map;
    }

    /**
     * Builds a list of all apps in the region.
     */
    private RegionApps buildRegionList(Region region, String androidVersion) {
        // Matches the ISO code case-insensitively, and the first match wins. A region list with no
        // apps counts as missing, and null is returned. Apps keep the order of the region's id
        // list. Ids with no matching updated app are skipped.
        final WhitelistResponse w = filterWhitelist(whitelist, androidVersion);

        // find region
        List<Integer> apps = null;
        RegionApps list = null;
        for (TRegionList l : w.getRegionLists()) {
            if (l.getCode().equalsIgnoreCase(region.getIsoCode())
                    && l.getAppsSize() > 0) {
                apps = l.getApps();
                list = new RegionApps(new Region(l.getCode()));
                break;
            }
        }

        // find apps for this region
        if (apps != null) {
            for (final int id : apps) {
                for (WhitelistApp whitelistApp : w.getUpdatedApps()) {
                    if (id == whitelistApp.getAppInfo().getId()) {
                        list.addApp(createApp(whitelistApp));
                        break;
                    }
                }
            }
        } else {
            logger.debug("No region-list for region '{}' found.", region.getIsoCode());
        }

        return list;
    }

    /**
     * Creates an {@link ApplicationInfo} out of a {@link WhitelistApp}.
     */
    private ApplicationInfo createApp(WhitelistApp whitelistApp) {
        // The type comes from typeInfo if present, otherwise from the virtual flag: VIRTUAL or
        // NATIVE.
        final ApplicationInfo app = new ApplicationInfo();
        // set app identifier
        app.setIdentifier(whitelistApp.getAppInfo().getAppId());
        // set type
        if (whitelistApp.getAppInfo().getAppType() != null) {
            app.setType(AppType.fromValue(whitelistApp.getAppInfo().getAppType().getValue()));
        } else {
            app.setType(whitelistApp.getAppInfo().getProperties() != null
                    && whitelistApp.getAppInfo().getProperties().isVirtualApp() ? AppType.VIRTUAL : AppType.NATIVE);
        }
        app.setName(whitelistApp.getAppInfo().getName());
        app.setDescription(whitelistApp.getAppInfo().getDesc());
        app.setCompany(whitelistApp.getAppInfo().getCompany());
        if (whitelistApp.getAppInfo().getProperties() != null) {
            app.setAllowedWhileMoving(whitelistApp.getAppInfo().getProperties().isWhileMoving());
        }
        if (whitelistApp.getAppInfo().getDownloadIdentifier() != null) {
            app.setDownloadUrl(whitelistApp.getAppInfo().getDownloadIdentifier());
        }
        app.setLocalizedNames(toLocalizedNames(whitelistApp.getAppInfo().getI18nNames()));
        app.setLocalizedDescriptions(toLocalizedNames(whitelistApp.getAppInfo().getI18nDescriptions()));
        if (whitelistApp.getAppInfo().getProperties() != null) {
            app.setTextColor(whitelistApp.getAppInfo().getTextColor());
            app.setNavigation(whitelistApp.getAppInfo().getProperties().isNavigation());
            app.setVirtual(whitelistApp.getAppInfo().getProperties().isVirtualApp());
        }

        // set unsupported versions
        if (whitelistApp.getAppInfo().getUnsupportedVersionsSize() > 0) {
            app.setUnsupportedVersions(new ArrayList<>(
                    whitelistApp.getAppInfo().getUnsupportedVersions()));
        } else {
            app.setUnsupportedVersions(new ArrayList<>());
        }

        final String urlPrefix;
        if (whitelistApp.getAppInfo().isIntegratedIcon()) {
            urlPrefix = "asset://";
        } else {
            urlPrefix = "file://" + cacheDir + File.separator;
        }
        // set icons
        if (whitelistApp.getAppInfo().isSetIcon() && whitelistApp.getAppInfo().isSetIconId()) {
            app.setIcon(new ImageInfo(urlPrefix + whitelistApp.getAppInfo().getIcon(),
                    whitelistApp.getAppInfo().getIconId()));
        } else if (whitelistApp.getAppInfo().isSetIcon()) {
            app.setIcon(new ImageInfo(urlPrefix + whitelistApp.getAppInfo().getIcon()));
        }

        // set tiles
        if (whitelistApp.getAppInfo().isSetTile() && whitelistApp.getAppInfo().isSetTileId()) {
            app.setTile(new ImageInfo(urlPrefix + whitelistApp.getAppInfo().getTile(),
                    whitelistApp.getAppInfo().getTileId()));
        } else if (whitelistApp.getAppInfo().isSetTile()) {
            app.setTile(new ImageInfo(urlPrefix + whitelistApp.getAppInfo().getTile()));
        }

        // set available since
        app.setAvailableSince(whitelistApp.getAvailableSince());

        // Always a non-null set, even when the app lists no vehicle data.
        app.setAllowedVehicleDataTypes(new HashSet<VehicleDataType>());
        if (whitelistApp.getAppInfo().getAllowedVehicleData() != null) {
            for (final TAllowedVehicleData key : whitelistApp.getAppInfo().getAllowedVehicleData()) {
                app.getAllowedVehicleDataTypes().add(new VehicleDataType(key.getKey(), key.isUrgent()));
            }
        } else {
            app.setAllowedVehicleDataTypes(new HashSet<VehicleDataType>());
        }

        // set categories
        if (whitelist.isSetCategories()) {
            // Categories are read from the full whitelist, not the filtered copy.
            for (final TAppCategory category : whitelist.getCategories()) {
                if (category.isSetApps() && category.getApps().contains(whitelistApp.getAppInfo().getId())) {
                    app.getCategories().add(new AppCategory(category.getName(), toLocalizedNames(category.getI18nNames())));
                }
            }
        }

        // Only WEB apps get web properties, read from webAppInfo.
        if (AppType.WEB.equals(app.getType())) {
            app.setWebAppProperties(whitelistApp.getAppInfo().getWebAppProperties());
        }

        return app;
    }

    /**
     * Entries with the "traditional" variant are dropped. For a repeated code, the later entry
     * replaces the earlier one. Null input gives an empty map.
     */
    private Map<String, String> toLocalizedNames(Set<TTextI18n> i18n) {
        final Map<String, String> localizedNames = new HashMap<>();
        if (i18n != null) {
            for (final TTextI18n text : i18n) {
                if (!"traditional".equals(text.getVariant())) {
                    localizedNames.put(text.getCode(), text.getText());
                }
            }
        }
        return localizedNames;
    }
}
