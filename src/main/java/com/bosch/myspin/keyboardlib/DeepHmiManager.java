/*
 * Builds the packets a head unit needs to list, show and launch whitelisted phone apps.
 * prepareWhitelistForHMI turns each visible PackageInfo into an AppInformation entry. It picks the
 * name and description with findBestTranslation and the reported language with
 * resolveTranslationLanguage, both fed the two-letter code from convertIviLanguageToStandardCode.
 * prepareIconForHMI narrows the requested compression with resolveCompression, then loads, scales
 * and compresses one app icon. Icon tasks are posted to the handler of the BackgroundThread given
 * to initializeIconHandler, and cancelDispatchedIconTasks clears it. The static
 * startDeepHmiLaunchedApp chooses a launch intent by app kind.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;

import com.bosch.myspin.serverimpl.service.ServiceCallbacks;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Controller class which handles all logic for the HMI Deep Integration.
 */
public class DeepHmiManager {

    /**
     * Maps three-letter ISO 639-2 language codes, as received for the head unit language, to
     * two-letter ISO 639-1 codes, which are the keys looked up in the app translation maps.
     */
    private static final Map<String, String> languageCodeMap;

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.DeepHMIIntegration;

    static {
        // Filled once here. The field is private and afterwards only read in
        // convertIviLanguageToStandardCode, where lookups are case-sensitive: 'ger' gives 'de' but
        // 'GER' finds nothing.
        languageCodeMap = new HashMap<>();
        languageCodeMap.put("aar", "aa");
        languageCodeMap.put("abk", "ab");
        languageCodeMap.put("afr", "af");
        languageCodeMap.put("aka", "ak");
        // Where a language has both a bibliographic and a terminology code, both are keys with the
        // same value. For example, 'alb' and 'sqi' both give 'sq'.
        languageCodeMap.put("alb", "sq");
        languageCodeMap.put("sqi", "sq");
        languageCodeMap.put("amh", "am");
        languageCodeMap.put("ara", "ar");
        languageCodeMap.put("arg", "an");
        languageCodeMap.put("arm", "hy");
        languageCodeMap.put("hye", "hy");
        languageCodeMap.put("asm", "as");
        languageCodeMap.put("ava", "av");
        languageCodeMap.put("ave", "ae");
        languageCodeMap.put("aym", "ay");
        languageCodeMap.put("aze", "az");
        languageCodeMap.put("bak", "ba");
        languageCodeMap.put("bam", "bm");
        languageCodeMap.put("baq", "eu");
        languageCodeMap.put("eus", "eu");
        languageCodeMap.put("bel", "be");
        languageCodeMap.put("ben", "bn");
        languageCodeMap.put("bih", "bh");
        languageCodeMap.put("bis", "bi");
        languageCodeMap.put("bos", "bs");
        languageCodeMap.put("bre", "br");
        languageCodeMap.put("bul", "bg");
        languageCodeMap.put("bur", "my");
        languageCodeMap.put("mya", "my");
        languageCodeMap.put("cat", "ca");
        languageCodeMap.put("cha", "ch");
        languageCodeMap.put("che", "ce");
        languageCodeMap.put("chi", "zh");
        languageCodeMap.put("zho", "zh");
        languageCodeMap.put("chu", "cu");
        languageCodeMap.put("chv", "cv");
        languageCodeMap.put("cor", "kw");
        languageCodeMap.put("cos", "co");
        languageCodeMap.put("cre", "cr");
        languageCodeMap.put("cze", "cs");
        languageCodeMap.put("ces", "cs");
        languageCodeMap.put("dan", "da");
        languageCodeMap.put("div", "dv");
        languageCodeMap.put("dut", "nl");
        languageCodeMap.put("nld", "nl");
        languageCodeMap.put("dzo", "dz");
        languageCodeMap.put("eng", "en");
        languageCodeMap.put("epo", "eo");
        languageCodeMap.put("est", "et");
        languageCodeMap.put("ewe", "ee");
        languageCodeMap.put("fao", "fo");
        languageCodeMap.put("fij", "fj");
        languageCodeMap.put("fin", "fi");
        languageCodeMap.put("fre", "fr");
        languageCodeMap.put("fra", "fr");
        languageCodeMap.put("fry", "fy");
        languageCodeMap.put("ful", "ff");
        languageCodeMap.put("geo", "ka");
        languageCodeMap.put("kat", "ka");
        languageCodeMap.put("ger", "de");
        languageCodeMap.put("deu", "de");
        languageCodeMap.put("gla", "gd");
        languageCodeMap.put("gle", "ga");
        languageCodeMap.put("glg", "gl");
        languageCodeMap.put("glv", "gv");
        languageCodeMap.put("gre", "el");
        languageCodeMap.put("ell", "el");
        languageCodeMap.put("grn", "gn");
        languageCodeMap.put("guj", "gu");
        languageCodeMap.put("hat", "ht");
        languageCodeMap.put("hau", "ha");
        languageCodeMap.put("heb", "he");
        languageCodeMap.put("her", "hz");
        languageCodeMap.put("hin", "hi");
        languageCodeMap.put("hmo", "ho");
        languageCodeMap.put("hrv", "hr");
        languageCodeMap.put("hun", "hu");
        languageCodeMap.put("ibo", "ig");
        languageCodeMap.put("ice", "is");
        languageCodeMap.put("isl", "is");
        languageCodeMap.put("ido", "io");
        languageCodeMap.put("iii", "ii");
        languageCodeMap.put("iku", "iu");
        languageCodeMap.put("ile", "ie");
        languageCodeMap.put("ina", "ia");
        languageCodeMap.put("ind", "id");
        languageCodeMap.put("ipk", "ik");
        languageCodeMap.put("ita", "it");
        languageCodeMap.put("jav", "jv");
        languageCodeMap.put("jpn", "ja");
        languageCodeMap.put("kal", "kl");
        languageCodeMap.put("kan", "kn");
        languageCodeMap.put("kas", "ks");
        languageCodeMap.put("kau", "kr");
        languageCodeMap.put("kaz", "kk");
        languageCodeMap.put("khm", "km");
        languageCodeMap.put("kik", "ki");
        languageCodeMap.put("kin", "rw");
        languageCodeMap.put("kir", "ky");
        languageCodeMap.put("kom", "kv");
        languageCodeMap.put("kon", "kg");
        languageCodeMap.put("kor", "ko");
        languageCodeMap.put("kua", "kj");
        languageCodeMap.put("kur", "ku");
        languageCodeMap.put("lao", "lo");
        languageCodeMap.put("lat", "la");
        languageCodeMap.put("lav", "lv");
        languageCodeMap.put("lim", "li");
        languageCodeMap.put("lin", "ln");
        languageCodeMap.put("lit", "lt");
        languageCodeMap.put("ltz", "lb");
        languageCodeMap.put("lub", "lu");
        languageCodeMap.put("lug", "lg");
        languageCodeMap.put("mac", "mk");
        languageCodeMap.put("mkd", "mk");
        languageCodeMap.put("mah", "mh");
        languageCodeMap.put("mal", "ml");
        languageCodeMap.put("mao", "mi");
        languageCodeMap.put("mri", "mi");
        languageCodeMap.put("mar", "mr");
        languageCodeMap.put("may", "ms");
        languageCodeMap.put("msa", "ms");
        languageCodeMap.put("mlg", "mg");
        languageCodeMap.put("mlt", "mt");
        languageCodeMap.put("mon", "mn");
        languageCodeMap.put("nau", "na");
        languageCodeMap.put("nav", "nv");
        languageCodeMap.put("nbl", "nr");
        languageCodeMap.put("nde", "nd");
        languageCodeMap.put("ndo", "ng");
        languageCodeMap.put("nep", "ne");
        languageCodeMap.put("nno", "nn");
        languageCodeMap.put("nob", "nb");
        languageCodeMap.put("nor", "no");
        languageCodeMap.put("nya", "ny");
        languageCodeMap.put("oci", "oc");
        languageCodeMap.put("oji", "oj");
        languageCodeMap.put("ori", "or");
        languageCodeMap.put("orm", "om");
        languageCodeMap.put("oss", "os");
        languageCodeMap.put("pan", "pa");
        languageCodeMap.put("per", "fa");
        languageCodeMap.put("fas", "fa");
        languageCodeMap.put("pli", "pi");
        languageCodeMap.put("pol", "pl");
        languageCodeMap.put("por", "pt");
        languageCodeMap.put("pus", "ps");
        languageCodeMap.put("que", "qu");
        languageCodeMap.put("roh", "rm");
        languageCodeMap.put("rum", "ro");
        languageCodeMap.put("ron", "ro");
        languageCodeMap.put("run", "rn");
        languageCodeMap.put("rus", "ru");
        languageCodeMap.put("sag", "sg");
        languageCodeMap.put("san", "sa");
        languageCodeMap.put("sin", "si");
        languageCodeMap.put("slo", "sk");
        languageCodeMap.put("slk", "sk");
        languageCodeMap.put("slv", "sl");
        languageCodeMap.put("sme", "se");
        languageCodeMap.put("smo", "sm");
        languageCodeMap.put("sna", "sn");
        languageCodeMap.put("snd", "sd");
        languageCodeMap.put("som", "so");
        languageCodeMap.put("sot", "st");
        languageCodeMap.put("spa", "es");
        languageCodeMap.put("srd", "sc");
        languageCodeMap.put("srp", "sr");
        languageCodeMap.put("ssw", "ss");
        languageCodeMap.put("sun", "su");
        languageCodeMap.put("swa", "sw");
        languageCodeMap.put("swe", "sv");
        languageCodeMap.put("tah", "ty");
        languageCodeMap.put("tam", "ta");
        languageCodeMap.put("tat", "tt");
        languageCodeMap.put("tel", "te");
        languageCodeMap.put("tgk", "tg");
        languageCodeMap.put("tgl", "tl");
        languageCodeMap.put("tha", "th");
        languageCodeMap.put("tib", "bo");
        languageCodeMap.put("bod", "bo");
        languageCodeMap.put("tir", "ti");
        languageCodeMap.put("ton", "to");
        languageCodeMap.put("tsn", "tn");
        languageCodeMap.put("tso", "ts");
        languageCodeMap.put("tuk", "tk");
        languageCodeMap.put("tur", "tr");
        languageCodeMap.put("twi", "tw");
        languageCodeMap.put("uig", "ug");
        languageCodeMap.put("ukr", "uk");
        languageCodeMap.put("urd", "ur");
        languageCodeMap.put("uzb", "uz");
        languageCodeMap.put("ven", "ve");
        languageCodeMap.put("vie", "vi");
        languageCodeMap.put("vol", "vo");
        languageCodeMap.put("wel", "cy");
        languageCodeMap.put("cym", "cy");
        languageCodeMap.put("wln", "wa");
        languageCodeMap.put("wol", "wo");
        languageCodeMap.put("xho", "xh");
        languageCodeMap.put("yid", "yi");
        languageCodeMap.put("yor", "yo");
        languageCodeMap.put("zha", "za");
        languageCodeMap.put("zul", "zu");
    }

    /**
     * Owns the icon worker thread. It is null until initializeIconHandler runs and null again
     * after cancelDispatchedIconTasks.
     */
    private BackgroundThread iconTaskQueue;

    /**
     * Handler of iconTaskQueue that dispatchTaskOnIconRequestHandler posts to. It is set and
     * cleared together with iconTaskQueue.
     */
    private Handler iconHandler;

    private IconCompressor iconCompressor = new IconCompressor();

    /**
     * prepareIconForHMI loads icons through this instance rather than calling
     * PackageInfo.loadAppIcon directly.
     */
    private AppIconLoader iconLoader = new AppIconLoader();

    /**
     * Stores and starts the given queue and keeps its handler. It must run before
     * dispatchTaskOnIconRequestHandler can return true.
     */
    public void initializeIconHandler(BackgroundThread iconTaskQueue) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/initializeIconHandler called");
        this.iconTaskQueue = iconTaskQueue;
        this.iconTaskQueue.start();

        iconHandler = iconTaskQueue.getHandler();
    }

    public void cancelDispatchedIconTasks() {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/cancelDispatchedIconTasks called");
        if (iconTaskQueue != null) {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/cancelDispatchedIconTasks will quit pending tasks");
            iconTaskQueue.quit();
        } else {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/cancelDispatchedIconTasks not initialized, do nothing");
        }
        // Both fields are cleared even when nothing was initialized, so later dispatches return
        // false until initializeIconHandler is called again.
        iconTaskQueue = null;
        iconHandler = null;
    }

    /**
     * Returns false when no handler is set. Otherwise it returns the result of Handler.post, which
     * is also false if the handler's looper is exiting.
     */
    public boolean dispatchTaskOnIconRequestHandler(Runnable task) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/dispatchTaskOnIconRequestHandler called");
        boolean isDispatched = false;
        if (iconHandler != null) {
            isDispatched = iconHandler.post(task);
        } else {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/dispatchTaskOnIconRequestHandler could not dispatch, handler is not initialized");
        }

        return isDispatched;
    }

    /**
     * Hidden apps are skipped, and a null list yields a packet with zero entries. Each app's
     * translation maps must be non-null because the lookups dereference them.
     */
    public PacketServerAppInfo prepareWhitelistForHMI(List<PackageInfo> whiteListPackages, String iviLanguage, String deviceLanguage) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/prepareWhitelistForHMI");
        // Converted once for all apps. It is null when the head unit language is empty or not in
        // languageCodeMap, which makes findBestTranslation go straight to the device language.
        String iviLanguageStandard = convertIviLanguageToStandardCode(iviLanguage);
        List<AppInformation> whitelistEntries = new ArrayList<>();

        if (whiteListPackages != null) {
            for (PackageInfo app : whiteListPackages) {
                if (!app.isHiddenFromHmi()) {
                    // first holds the chosen name and second the description; the description is
                    // sent in the vendor field.
                    Pair<String, String> bestTranslation = findBestTranslation(iviLanguageStandard, deviceLanguage,
                            app.getAppName(),
                            app.getAppNameTranslations(),
                            app.getAppDescription(),
                            app.getAppDescriptionTranslations());

                    String resolvedAppName = bestTranslation.first;
                    String resolvedAppDescription = bestTranslation.second;

                    AppInformation whitelistEntry = new AppInformation();
                    whitelistEntry.identifier = new EncodedStringV12x(app.getAppIdentifier());
                    whitelistEntry.name = new EncodedStringV12x(resolvedAppName);
                    whitelistEntry.vendor = new EncodedStringV12x(resolvedAppDescription);
                    whitelistEntry.count = new CountField(app.getAppId());

                    CategoryList packageIdList = new CategoryList();
                    // Copies the package id list into a plain int array. The count field set just
                    // below holds the same size.
                    packageIdList.values = new int[app.getPackageIds().size()];
                    for (int i = 0; i < app.getPackageIds().size(); i++) {
                        packageIdList.values[i] = app.getPackageIds().get(i);
                    }
                    whitelistEntry.iconInfo = packageIdList;
                    whitelistEntry.iconInfo.count = new PacketStateData(app.getPackageIds().size());

                    whitelistEntry.title = new EncodedStringV12x(app.getTitle());
                    whitelistEntry.priority = 1;
                    // Available apps are sent with state 3, the others with 1.
                    whitelistEntry.state = app.isAvailable() ? 3 : 1;
                    // Reports the language the name was chosen in. resolveTranslationLanguage
                    // checks the same name-translation map in the same order as
                    // findBestTranslation, so the two agree. The string is encoded with the
                    // platform default charset.
                    whitelistEntry.extra = resolveTranslationLanguage(iviLanguage, iviLanguageStandard, deviceLanguage, app.getAppNameTranslations()).getBytes();

                    whitelistEntries.add(whitelistEntry);
                }
            }
        }

        AppInformationList whitelistEntryList = new AppInformationList();
        whitelistEntryList.count = new CountField(whitelistEntries.size());

        whitelistEntryList.applications = new AppInformation[whitelistEntries.size()];
        // toArray fills the pre-sized array in list order, so entries keep the whitelist order.
        whitelistEntries.toArray(whitelistEntryList.applications);

        PacketServerAppInfo response = new PacketServerAppInfo();
        response.appInfo = whitelistEntryList;

        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/prepareWhitelistForHMI return packet with: " +
                whitelistEntries.size() + " elements");

        return response;
    }

    public PacketServerAppIcon prepareIconForHMI(PackageInfo whiteListApp, AppIconInfo clientRequestPacket, int frameCompression) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/prepareIconForHMI for app: " + clientRequestPacket.getAppName());

        // Resolved first so that one value drives both the compression and the packet's iconIndex.
        int finalCompression = resolveCompression(frameCompression);
        int pixelEndianess = clientRequestPacket.getEndianness();
        int pixelFormat = clientRequestPacket.getPixelFormat();
        String iconName = clientRequestPacket.getAppName();

        // Stays empty in three cases: the pixel format is unsupported, the icon cannot be loaded,
        // or the compressor rejects the size. The packet is still built, with a data length of 0.
        byte[] iconBytes = new byte[0];

        // Only ARGB8888 (3) and RGBA8888 (4) icons are loaded and compressed.
        if (pixelFormat == 4 || pixelFormat == 3) {
            Bitmap appIconBmp = iconLoader.loadIcon(whiteListApp.getIconPackageName());
            if (appIconBmp != null) {
                // The icon is scaled to the requested width and height before compression.
                // IconCompressor returns an empty buffer for non-positive or oversized dimensions.
                iconBytes = iconCompressor.compressIcon(appIconBmp, clientRequestPacket.getWidth(), clientRequestPacket.getHeight(),
                        finalCompression, pixelFormat, pixelEndianess);
            } else {
                DeepHmiLog.logWarning(logCategory, "DeepHmiManager/prepareIconForHMI icon could not be retrieved");
            }
        } else {
            DeepHmiLog.logWarning(logCategory, "DeepHmiManager/prepareIconForHMI Detected usage of unsupported pixel format: " +
                    pixelFormat + " RGBA8888(4) and ARGB8888(3) should be used, will try to proceed with requested values");
        }

        PacketServerAppIcon frameResponse = new PacketServerAppIcon();
        frameResponse.iconBytes = iconBytes;
        frameResponse.iconDataLength = new CountField(iconBytes.length);
        // iconIndex carries the resolved compression, not the requested one: a request for 1 is
        // answered with 4.
        frameResponse.iconIndex = finalCompression;
        frameResponse.iconSource = new CountField(whiteListApp.getAppId());
        frameResponse.iconName = new EncodedStringV12x(iconName);

        return frameResponse;
    }

    /**
     * Looks up packageName by identifier in whiteList, which must be non-null, and returns
     * NotAllowed, NotInstalled or Success. Success means either that the app was already running
     * according to runningAppInfo, or that its intent was handed to serviceCallback.
     */
    public static AppStartStatus startDeepHmiLaunchedApp(String packageName,
                                                         List<PackageInfo> whiteList,
                                                         ServiceCallbacks serviceCallback,
                                                         PackageManagerHelper packageHelper,
                                                         AppDescriptor runningAppInfo,
                                                         String launcherContainerClassName) {

        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/startDeepHMILaunchedApp called for " + packageName);
        AppStartStatus statusToIvi = AppStartStatus.Success;

        boolean isAppAvailable = false;
        boolean isVirtualApp = false;
        boolean isHTMLApp = false;

        // Only the first entry with a matching identifier is used. Its virtual and HTML flags
        // choose the branch below, with the virtual flag checked first.
        for (PackageInfo info : whiteList) {
            if (info.getAppIdentifier().equals(packageName)) {
                isAppAvailable = true;
                isVirtualApp = info.isVirtualApp();
                isHTMLApp = info.isHtmlApp();
                break;
            }
        }

        if (!isAppAvailable) {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/onAppStartRequest App is not available on the whitelist, send NotAllowed status");
            statusToIvi = AppStartStatus.NotAllowed;
        } else if (isVirtualApp) {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/onAppStartRequest for the virtual app");
            // A virtual app counts as already running when runningAppInfo's virtual app class name
            // equals packageName.
            if (runningAppInfo != null && runningAppInfo.getVirtualAppClassName() != null &&
                    runningAppInfo.getVirtualAppClassName().equals(packageName)) {
                DeepHmiLog.logDebug(logCategory, "DeepHmiManager/startDeepHMILaunchedApp App is " +
                        "already started, Success status");
                statusToIvi = AppStartStatus.Success;
            } else {
                Intent launchIntent = packageHelper.createActivityIntent(packageName);
                statusToIvi = AppStartStatus.Success;
                serviceCallback.handleIntent(launchIntent);
            }
        } else if (isHTMLApp) {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/onAppStartRequest for the html app");
            // This check comes before the running test, so a null container class name throws even
            // when the HTML app is already running.
            if (launcherContainerClassName == null) {
                throw new IllegalStateException("In order to start HMI apps from deep hmi, " +
                        "launcher app must provide class name of the html container activity " +
                        "to the mySPIN.Service");
            }
            // For HTML apps, the running app's display name, not its package name, is compared
            // with packageName. The display name must be non-null whenever the container class
            // name is set, because equals is called on it.
            if (runningAppInfo != null && runningAppInfo.getHtmlContainerAppClassName() != null
                    && runningAppInfo.getDisplayName().equals(packageName)) {
                DeepHmiLog.logDebug(logCategory, "DeepHmiManager/startDeepHMILaunchedApp App is " +
                        "already started, Success status");
                statusToIvi = AppStartStatus.Success;
            } else {
                Intent launchIntent = packageHelper.createHtmlContainerIntent(launcherContainerClassName, packageName);
                statusToIvi = AppStartStatus.Success;
                serviceCallback.handleIntent(launchIntent);
            }

        } else {
            // A native app counts as running only when the running app is neither virtual nor an
            // HTML container and its package name matches.
            if (runningAppInfo != null && !runningAppInfo.isVirtualApp() && !runningAppInfo.isHtmlContainerApp() &&
                    packageName.equals(runningAppInfo.getPackageName())) {
                DeepHmiLog.logDebug(logCategory, "DeepHmiManager/startDeepHMILaunchedApp App is " +
                        "already started, Success status");
                statusToIvi = AppStartStatus.Success;
            } else {
                Intent launchIntent = packageHelper.createLaunchIntent(packageName);
                // A null intent from createLaunchIntent is reported as NotInstalled, and no intent
                // is dispatched.
                if (launchIntent == null) {
                    DeepHmiLog.logDebug(logCategory, "DeepHmiManager/onAppStartRequest App could " +
                            "not be found, sendNotInstalled status");
                    statusToIvi = AppStartStatus.NotInstalled;
                } else {
                    DeepHmiLog.logDebug(logCategory, "DeepHmiManager/onAppStartRequest starting the " +
                            "app, send the Success Status to IVI");
                    statusToIvi = AppStartStatus.Success;
                    serviceCallback.handleIntent(launchIntent);
                }
            }
        }

        return statusToIvi;
    }

    /**
     * Tries the head unit language first, then the device language, then the defaults. The
     * description is taken from the same language as the name and stays empty if that language has
     * no description. Example: with standard code 'de', name translations {de} and description
     * translations {en}, the result is the German name with an empty description.
     */
    static Pair<String, String> findBestTranslation(String iviLanguageStandard,
                                                    String deviceLanguage,
                                                    String appNameDefault,
                                                    Map<String, String> appNameTranslations,
                                                    String appDescriptionDefault,
                                                    Map<String, String> appDescriptionTranslations) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/findBestTranslation languageHeadUnit: " + iviLanguageStandard +
                " deviceLanguage " + deviceLanguage + " app default value: " +
                appNameDefault + " app description default value: " + appDescriptionDefault);

        boolean finalTranslationFound = false;
        String resolvedAppNameTranslation = "";
        String resolvedAppDescriptionTranslation = "";

        //first check the iviLanguage
        if (iviLanguageStandard != null && !iviLanguageStandard.isEmpty()) {
            if (appNameTranslations.containsKey(iviLanguageStandard)) {
                finalTranslationFound = true;
                resolvedAppNameTranslation = appNameTranslations.get(iviLanguageStandard);
                if (appDescriptionTranslations.containsKey(iviLanguageStandard)) {
                    resolvedAppDescriptionTranslation = appDescriptionTranslations.get(iviLanguageStandard);
                }
            }
        }

        // Reached both when iviLanguageStandard is null or empty and when that code had no name
        // translation.
        if (!finalTranslationFound && appNameTranslations.containsKey(deviceLanguage)) {
            finalTranslationFound = true;
            resolvedAppNameTranslation = appNameTranslations.get(deviceLanguage);
            if (appDescriptionTranslations.containsKey(deviceLanguage)) {
                resolvedAppDescriptionTranslation = appDescriptionTranslations.get(deviceLanguage);
            }
        }

        // Both defaults are used together, so a default description is never paired with a
        // translated name.
        if (!finalTranslationFound) {
            //fallback to the app default name
            resolvedAppNameTranslation = appNameDefault;
            resolvedAppDescriptionTranslation = appDescriptionDefault;
        }

        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/findBestTranslation final app name translation: " + resolvedAppNameTranslation);

        return new Pair<>(resolvedAppNameTranslation, resolvedAppDescriptionTranslation);
    }

    /**
     * Returns the three-letter code of the language findBestTranslation picks for the name. For
     * the head unit language the raw iviLanguage is returned, so 'ger' stays 'ger'. For the device
     * language Locale.getISO3Language is used, so 'de' gives 'deu'. If neither matches, the result
     * is 'eng'.
     */
    static String resolveTranslationLanguage(String iviLanguage,
                                             String iviLanguageStandard,
                                             String deviceLanguage,
                                             Map<String, String> appTranslations) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/resolveTranslationLanguage languageHeadUnit2Char: " +
                iviLanguageStandard + " deviceLanguage" + deviceLanguage);
        // Locale.ENGLISH gives 'eng', the fallback when no translation matches.
        String resolvedLanguage = Locale.ENGLISH.getISO3Language();

        boolean finalLanguageFound = false;

        // Both head unit codes must be non-empty: iviLanguageStandard is the key looked up, and
        // iviLanguage is the value returned.
        if (iviLanguage != null && !iviLanguage.isEmpty()) {
            if (iviLanguageStandard != null && !iviLanguageStandard.isEmpty()) {
                if (appTranslations.containsKey(iviLanguageStandard)) {
                    finalLanguageFound = true;
                    resolvedLanguage = iviLanguage;
                }
            }
        }

        if (!finalLanguageFound && appTranslations.containsKey(deviceLanguage)) {
            resolvedLanguage = (new Locale(deviceLanguage)).getISO3Language();
        }

        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/resolveTranslationLanguage final language: " + resolvedLanguage);
        return resolvedLanguage;
    }

    /**
     * Returns the two-letter code for a three-letter head unit code, or null for null, empty or
     * unknown input. For example, 'ger' gives 'de' and 'xyz' gives null.
     */
    static String convertIviLanguageToStandardCode(String inputLanguage) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/convertIVILanguageToStandardCode headUnitLanguage: " + inputLanguage);

        String convertedLanguage = null;

        if (inputLanguage != null && !inputLanguage.isEmpty()) {
            convertedLanguage = languageCodeMap.get(inputLanguage);
            // An empty mapped value is also turned into null, so the result is either a non-empty
            // code or null.
            if (convertedLanguage == null || convertedLanguage.isEmpty()) {
                DeepHmiLog.logDebug(logCategory, "DeepHmiManager/convertIVILanguageToStandardCode Could not convert the IVI language: " + inputLanguage);
                convertedLanguage = null;
            } else {
                DeepHmiLog.logDebug(logCategory, "DeepHmiManager/convertIVILanguageToStandardCode conversion result: " + convertedLanguage);
            }
        } else {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/convertIVILanguageToStandardCode Invoked for empty input value, return empty string");
        }

        return convertedLanguage;
    }

    /**
     * Keeps 0, 2 and 4 as requested. 1 and every other value become 4; for example, 7 gives 4.
     */
    static int resolveCompression(int compressionType) {
        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/resolveCompression frameCompression (deprecated): " +
                compressionType);

        // 4 stands for uncompressed, 1 for JPEG
        int finalCompression = 4;
        // JPEG is not supported for icons, so a JPEG request falls back to uncompressed.
        if (compressionType == 1) {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/resolveCompression replace JPEG with " +
                    "Uncompressed, as JPEG is not supported for the icons");
            finalCompression = 4;
        } else if (compressionType == 0
                || compressionType == 4
                || compressionType == 2) {
            finalCompression = compressionType;
        } else {
            DeepHmiLog.logDebug(logCategory, "DeepHmiManager/resolveCompression unknown type, will use Uncompressed");
        }

        DeepHmiLog.logDebug(logCategory, "DeepHmiManager/resolveCompression finalCompression: " + finalCompression);
        return finalCompression;
    }

    /**
     * Non-static inner class wrapping PackageInfo.loadAppIcon. That call can yield null, which
     * prepareIconForHMI checks before compressing.
     */
    class AppIconLoader {
        Bitmap loadIcon(String appPackageName) {
            return PackageInfo.loadAppIcon(appPackageName);
        }
    }
}
