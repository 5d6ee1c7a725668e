/*
 * Turns a JSON whitelist document into a WhitelistResponse by streaming it through
 * android.util.JsonReader. parseWhitelist walks the top-level object and hands each recognised key
 * to a helper; every helper consumes exactly one JSON value from the shared reader and returns the
 * model object built from it, so the reader's position is the only state passed between them.
 * Unknown keys are skipped with skipValue at every level, missing keys leave the helper's default,
 * and a repeated key overwrites the earlier value. The collected values are set on the response
 * only after the reader is closed.
 */
package com.bosch.myspin.keyboardlib;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class to parse a {@link WhitelistResponse} from a
 * {@link InputStream}.
 */
public class WhitelistParser {

    /**
     * Parses a {@link WhitelistResponse} from a {@link InputStream}.
     *
     * @param input The {@link InputStream} to read
     * @return The {@link WhitelistResponse} parsed from the {@link InputStream}
     * @throws IOException if the given {@link InputStream} cannot be read or is malformed
     */
    public static WhitelistResponse parseWhitelist(InputStream input) throws IOException {
        // Defaults used when a key is absent: null for the objects and sets and 0 for lastUpdated,
        // all passed to the response unchanged.
        StructInformation2 structInfo = null;
        ResponseInformation responseInfo = null;
        Set<WhitelistApp> updatedApps = null;
        Set<TRegionList> regionLists = null;
        long lastUpdated = 0;
        Set<TAppCategory> categories = null;
        String whitelistName = null;
        String customer = null;

        // Decodes the stream as UTF-8; reader.close in the finally block also closes the wrapped
        // InputStreamReader and with it the caller's stream, whether parsing succeeds or throws.
        JsonReader reader = new JsonReader(new InputStreamReader(input, "UTF-8"));
        try {
            reader.beginObject();
            String name;
            // Keys may come in any order; structInfo is handed to later helpers as parsed so far,
            // so it is still null for any section that comes before the structInfo key.
            while (reader.hasNext()) {
                name = reader.nextName();
                switch (name) {
                case "structInfo":
                    structInfo = parseStructInfo(reader);
                    break;
                case "responseInfo":
                    responseInfo = parseResponseInfo(reader, structInfo);
                    break;
                case "updatedApps":
                    updatedApps = parseUpdatedApps(reader, structInfo);
                    break;
                case "regionLists":
                    regionLists = parseRegionLists(reader, structInfo);
                    break;
                case "lastUpdated":
                    // Read as a JSON number that fits a long; without the key the value stays 0.
                    lastUpdated = reader.nextLong();
                    break;
                case "categories":
                    categories = parseCategories(reader, structInfo);
                    break;
                case "whitelistName":
                    whitelistName = reader.nextString();
                    break;
                case "customer":
                    customer = reader.nextString();
                    break;
                default:
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // the loop resumes at the next key.
                    reader.skipValue();
                    break;
                }
            }
            reader.endObject();

        } finally {
            reader.close();
        }

        // The response is built only after the reader is closed, so a parse failure propagates as
        // an exception and no partial response is returned.
        WhitelistResponse whitelistResponse = new WhitelistResponse(structInfo);

        whitelistResponse.setResponseInfo(responseInfo);
        whitelistResponse.setUpdatedApps(updatedApps);
        whitelistResponse.setRegionLists(regionLists);
        whitelistResponse.setLastUpdated(lastUpdated);
        whitelistResponse.setCategories(categories);
        whitelistResponse.setWhitelistName(whitelistName);
        whitelistResponse.setCustomer(customer);

        return whitelistResponse;
    }

    private static StructInformation2 parseStructInfo(JsonReader reader) throws IOException {
        // Both versions default to 0, so {} yields 0.0 and {"majorVersion":2} yields 2.0.
        int majorVersion = 0;
        int minorVersion = 0;
        String name;

        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
            case "majorVersion":
                majorVersion = reader.nextInt();
                break;
            case "minorVersion":
                minorVersion = reader.nextInt();
                break;
            default:
                reader.skipValue();
                break;
            }
        }

        reader.endObject();
        return new StructInformation2(majorVersion, minorVersion);
    }

    private static ResponseInformation parseResponseInfo(JsonReader reader, StructInformation2 structInfo)
            throws IOException {
        String name;

        // statusId defaults to 0 when the key is missing.
        int statusId = 0;
        String statusText = null;

        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
            case "statusId":
                statusId = reader.nextInt();
                break;
            case "statusText":
                statusText = reader.nextString();
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        // statusText is only set when present, so otherwise ResponseInformation keeps its own default.
        ResponseInformation responseInfo = new ResponseInformation(statusId);
        if (statusText != null) {
            responseInfo.setStatusText(statusText);
        }

        return responseInfo;
    }

    private static Set<WhitelistApp> parseUpdatedApps(JsonReader reader, StructInformation2 structInfo)
            throws IOException {
        // The HashSet drops an app equal to one already added, by WhitelistApp.equals; an empty
        // array gives an empty set.
        Set<WhitelistApp> apps = new HashSet<>();

        reader.beginArray();
        while (reader.hasNext()) {
            apps.add(parseUpdatedApp(reader));
        }
        reader.endArray();

        return apps;
    }

    private static WhitelistApp parseUpdatedApp(JsonReader reader) throws IOException {
        // appInfo stays null if the object has no appInfo key and is passed as null to the
        // WhitelistApp constructor; availableSince defaults to 0.
        AppInfo appInfo = null;
        long availableSince = 0;

        String name;

        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
            case "appInfo":
                appInfo = parseAppInfo(reader);
                break;
            case "availableSince":
                availableSince = reader.nextLong();
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        WhitelistApp whitelistApp = new WhitelistApp(appInfo);
        whitelistApp.setAvailableSince(availableSince);

        return whitelistApp;
    }

    private static AppInfo parseAppInfo(JsonReader reader) throws IOException {
        // The six constructor arguments default to 0 or an empty string; the optional values
        // default to null or false and are handed to their setters as read.
        int id = 0;
        String appId = "";
        int appType = 0;
        String name = "";
        String desc = "";
        String downloadIdentifier = "";
        String icon = "";
        AppProperties properties = null;
        String company = null;
        Set<String> unsupportedVersions = null;
        String launchUrl = null;
        Set<TTextI18n> i18nNames = null;
        Set<TTextI18n> i18nDescriptions = null;
        boolean integratedIcon = false;
        Set<TAllowedVehicleData> allowedVehicleData = null;
        String legacyOSBlacklist = null;
        String tile = null;
        Integer textColor = null;
        Integer iconId = null;
        Integer tileId = null;
        WebAppProperties webAppProperties = null;

        reader.beginObject();
        String nextName;
        while (reader.hasNext()) {
            nextName = reader.nextName();
            switch (nextName) {
            case "id":
                id = reader.nextInt();
                break;
            case "appId":
                appId = reader.nextString();
                break;
            case "appType":
                appType = reader.nextInt();
                break;
            case "name":
                name = reader.nextString();
                break;
            case "desc":
                desc = reader.nextString();
                break;
            case "downloadIdentifier":
                downloadIdentifier = reader.nextString();
                break;
            case "icon":
                icon = reader.nextString();
                break;
            case "properties":
                properties = parseProperties(reader);
                break;
            case "company":
                company = reader.nextString();
                break;
            case "unsupportedVersions":
                unsupportedVersions = parseUnsupportedVersions(reader);
                break;
            case "launchUrl":
                launchUrl = reader.nextString();
                break;
            case "i18nNames":
                i18nNames = parseI18nNames(reader);
                break;
            case "i18nDescriptions":
                // Descriptions share the i18n text format with names and reuse the same parser.
                i18nDescriptions = parseI18nNames(reader);
                break;
            case "integratedIcon":
                // Booleans in this format are JSON numbers: 0 gives false and any other integer,
                // such as 1 or 2, gives true.
                integratedIcon = reader.nextInt() != 0;
                break;
            case "allowedVehicleData":
                allowedVehicleData = parseAllowedVehicleData(reader);
                break;
            // The JSON key osVersionBlacklist is read into legacyOSBlacklist and stored through
            // setOsVersionBlacklist.
            case "osVersionBlacklist":
                legacyOSBlacklist = reader.nextString();
                break;
            case "tile":
                tile = reader.nextString();
                break;
            case "textColor":
                textColor = reader.nextInt();
                break;
            case "iconId":
                iconId = reader.nextInt();
                break;
            case "tileId":
                tileId = reader.nextInt();
                break;
            case "webAppProperties":
                webAppProperties = parseWebAppProperties(reader);
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        AppInfo appInfo = new AppInfo(id, appId, name, desc, downloadIdentifier, icon);

        // appType is 0 when absent and is mapped through TAppType.findByValue, whose result is
        // passed on as is.
        appInfo.setAppType(TAppType.findByValue(appType));
        appInfo.setAllowedVehicleData(allowedVehicleData);
        appInfo.setCompany(company);
        appInfo.setI18nDescriptions(i18nDescriptions);
        appInfo.setI18nNames(i18nNames);
        appInfo.setIntegratedIcon(integratedIcon);
        appInfo.setLaunchUrl(launchUrl);
        appInfo.setProperties(properties);
        appInfo.setUnsupportedVersions(unsupportedVersions);
        appInfo.setOsVersionBlacklist(legacyOSBlacklist);
        appInfo.setTile(tile);

        // These three values are boxed so an absent key can be told from 0; their setters run only
        // when the key was read.
        if (textColor != null) {
            appInfo.setTextColor(textColor);
        }

        if (iconId != null) {
            appInfo.setIconId(iconId);
        }

        if (tileId != null) {
            appInfo.setTileId(tileId);
        }

        appInfo.setWebAppProperties(webAppProperties);

        return appInfo;
    }

    private static AppProperties parseProperties(JsonReader reader) throws IOException {
        // Each flag defaults to false and follows the same 0/non-zero rule as integratedIcon, e.g.
        // {"navigation":1} gives false, false, true.
        boolean whileMoving = false;
        boolean virtualApp = false;
        boolean navigation = false;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
            case "whileMoving":
                whileMoving = reader.nextInt() != 0;
                break;
            case "virtualApp":
                virtualApp = reader.nextInt() != 0;
                break;
            case "navigation":
                navigation = reader.nextInt() != 0;
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        return new AppProperties(whileMoving, virtualApp, navigation);
    }

    private static Set<String> parseUnsupportedVersions(JsonReader reader) throws IOException {
        // Each element must be a JSON string; repeated strings collapse into one set entry.
        Set<String> unsupportedVersions = new HashSet<>();

        reader.beginArray();
        while (reader.hasNext()) {
            unsupportedVersions.add(reader.nextString());
        }
        reader.endArray();

        return unsupportedVersions;
    }

    private static Set<TTextI18n> parseI18nNames(JsonReader reader) throws IOException {
        Set<TTextI18n> i18nNames = new HashSet<>();

        reader.beginArray();
        while (reader.hasNext()) {
            i18nNames.add(parseI18nName(reader));
        }
        reader.endArray();

        return i18nNames;
    }

    private static TTextI18n parseI18nName(JsonReader reader) throws IOException {
        // code, text and variant default to empty strings, so setVariant is always called, with ""
        // when the key is absent.
        String code = "";
        String text = "";
        String variant = "";

        reader.beginObject();
        String nextName;
        while (reader.hasNext()) {
            nextName = reader.nextName();
            switch (nextName) {
            case "code":
                code = reader.nextString();
                break;
            case "text":
                text = reader.nextString();
                break;
            case "variant":
                variant = reader.nextString();
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        TTextI18n i18nName = new TTextI18n(code, text);
        i18nName.setVariant(variant);

        return i18nName;
    }

    private static Set<TAllowedVehicleData> parseAllowedVehicleData(JsonReader reader) throws IOException {
        Set<TAllowedVehicleData> allowedVehicleData = new HashSet<>();

        reader.beginArray();
        while (reader.hasNext()) {
            allowedVehicleData.add(parseAllowedVehicleDatum(reader));
        }
        reader.endArray();

        return allowedVehicleData;
    }

    private static TAllowedVehicleData parseAllowedVehicleDatum(JsonReader reader) throws IOException {
        // key is read as a long and urgent uses the 0/non-zero rule; missing keys give 0 and
        // false.
        long key = 0;
        boolean urgent = false;

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
            case "key":
                key = reader.nextLong();
                break;
            case "urgent":
                urgent = reader.nextInt() != 0;
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        return new TAllowedVehicleData(key, urgent);
    }

    private static Set<TRegionList> parseRegionLists(JsonReader reader, StructInformation2 structInfo)
            throws IOException {

        // Regions equal by TRegionList.equals collapse into one entry; an empty array gives an
        // empty set.
        Set<TRegionList> regions = new HashSet<>();
        reader.beginArray();
        while (reader.hasNext()) {
            regions.add(parseRegion(reader));
        }
        reader.endArray();

        return regions;
    }

    private static TRegionList parseRegion(JsonReader reader) throws IOException {
        String code = "";
        // Defaults to an empty list, so a TRegionList from this parser never has a null app list.
        List<Integer> apps = new ArrayList<>();

        reader.beginObject();
        String nextName;
        while (reader.hasNext()) {
            nextName = reader.nextName();
            switch (nextName) {
            case "code":
                code = reader.nextString();
                break;
            case "apps":
                // A later apps key replaces the list from an earlier one here, whereas
                // parseCategory adds them together.
                apps = parseIntList(reader);
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        TRegionList region = new TRegionList(code);
        region.setApps(apps);

        return region;
    }

    /**
     * Keeps order and duplicates, e.g. [3, 1, 3] stays [3, 1, 3]; each element must be a JSON
     * number that fits an int.
     */
    private static List<Integer> parseIntList(JsonReader reader) throws IOException {
        List<Integer> intList = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            intList.add(reader.nextInt());
        }
        reader.endArray();
        return intList;
    }

    private static Set<TAppCategory> parseCategories(JsonReader reader, StructInformation2 structInfo)
            throws IOException {

        Set<TAppCategory> categories = new HashSet<>();
        reader.beginArray();
        while (reader.hasNext()) {
            categories.add(parseCategory(reader));
        }
        reader.endArray();

        return categories;
    }

    private static TAppCategory parseCategory(JsonReader reader) throws IOException {
        String name = "";
        Set<TTextI18n> i18nNames = null;
        // Every apps key is added into this set, so {"apps":[1,2],"apps":[2,3]} gives {1, 2, 3};
        // the category always gets a non-null app set, while i18nNames stays null when absent.
        Set<Integer> appIds = new HashSet<>();

        String nextName;
        reader.beginObject();
        while (reader.hasNext()) {
            nextName = reader.nextName();
            switch (nextName) {
            case "name":
                name = reader.nextString();
                break;
            case "i18nNames":
                i18nNames = parseI18nNames(reader);
                break;
            case "apps":
                List<Integer> intList = parseIntList(reader);
                appIds.addAll(intList);
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        TAppCategory appCategory = new TAppCategory(name);
        appCategory.setApps(appIds);
        appCategory.setI18nNames(i18nNames);

        return appCategory;
    }


    /**
     * All four values default to null and every setter is called, so a missing key is stored as
     * null.
     */
    private static WebAppProperties parseWebAppProperties(JsonReader reader) throws IOException {
        String appUrl = null;
        String username = null;
        String password = null;
        String nativeId = null;

        reader.beginObject();
        String nextName;
        while (reader.hasNext()) {
            nextName = reader.nextName();
            switch (nextName) {
            case "appUrl":
                appUrl = reader.nextString();
                break;
            case "username":
                username = reader.nextString();
                break;
            case "password":
                password = reader.nextString();
                break;
            case "nativeId":
                nativeId = reader.nextString();
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();

        WebAppProperties wap = new WebAppProperties();
        wap.setAppUrl(appUrl);
        wap.setUsername(username);
        wap.setPassword(password);
        wap.setNativeId(nativeId);
        return wap;
    }
}
