package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.util.Log;

import com.bosch.myspin.disconnected.MySpinApplication;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Helper class to resolve proper page for web views.
 * <p>
 * This class reads an xml definition with symbolic page ids and maps them to available pages in
 * the application.
 */
public class WebPageResolver {

    /**
     * Null when loading failed; resolvePath then always returns null.
     */
    private XmlElement config;
    /**
     * The extension includes the dot and is appended to each entry when checking assets.
     */
    private String extension = ".html";

    private Context context;

    /**
     * Creates new web page resolver. The config file is checked and loaded from the resources. In
     * case of any error, no mapping is loaded and no page is resolved.
     * @param configFile File which stores mapping
     * @param context Context to access assets
     */
    public WebPageResolver(Context context, @RawRes int configFile) {
        this.context = context;

        try {
            // Any parse or read failure is caught and leaves config null, so construction never
            // throws for a bad config.
            config = (XmlElement) XmlParser.parse(context.getResources().openRawResource(configFile));
        } catch (IOException | ParserConfigurationException | ParseException | SAXException | XmlParseException e) {
            Log.e("MySpin:WebviewCont.Cfg","The config XML could not be loaded correctly. Therefore the loaded file will be only the default.", e);
            config = null;
        }
    }

    /**
     * Creates new web page resolver with custom extension. The config file is checked and loaded
     * from the resources. In case of any error, no mapping is loaded.
     * @param configFile File which stores mapping
     * @param context Context to access assets
     * @param extension Extension for the page to be checked, includes the dot, e.g. ".html"
     */
    public WebPageResolver(Context context, @RawRes int configFile, String extension) {
        this(context, configFile);
        // Set after this(...) so it replaces the ".html" default.
        this.extension = extension;
    }

    @Nullable
    public String resolvePath(@NonNull String prefix, @NonNull String region) {
        // Region keys are matched in lower case. A configured region entry is used whenever it
        // exists, and "row" is only tried when no entry matches. This holds even if the matching
        // region then resolves to no page.
        region = region.toLowerCase();
        if (config != null && config.containsKey("regions")
                && config.get((Object) "regions") instanceof XmlElement) {
            XmlElement regions = (XmlElement) config.get((Object) "regions");
            if (regions.containsKey(region) && regions.get((Object) region) instanceof XmlElement) {
                return resolveFromLanguages((XmlElement) regions.get((Object) region), prefix);
            } else if (regions.containsKey("row") && regions.get((Object) "row") instanceof XmlElement) {
                return resolveFromLanguages((XmlElement) regions.get((Object) "row"), prefix);
            }
        }
        return null;
    }

    @Nullable
    private String resolveFromLanguages(@NonNull XmlElement region, @NonNull String prefix) {
        // For each preferred locale in order, the full locale tag is tried first and then the bare
        // language. The first entry whose asset exists wins. The "fallback" entry is used only
        // after every locale fails, and only if its asset exists too.
        String path = null;
        if (region.containsKey("languages") && region.get((Object) "languages") instanceof XmlElement) {
            XmlElement langs = (XmlElement) region.get((Object) "languages");
            List<Locale> locales = MySpinApplication.getPreferredLocales();
            for (int i = 0; i < locales.size() && path == null; i++) {
                Locale locale = locales.get(i);
                String qualifier = LocaleTagUtil.getLocaleTag(locale);
                String baseLanguage = LocaleTagUtil.getLanguageTag(locale);
                path = resolveLanguageEntry(langs, qualifier, prefix);
                if (path == null) {
                    path = resolveLanguageEntry(langs, baseLanguage, prefix);
                }
            }
        }
        if (path == null && region.containsKey("fallback") && region.get((Object) "fallback") instanceof XmlString) {
            String val = region.get((Object) "fallback").toString();
            if (assetExists(prefix, val)) {
                path = val;
            }
        }
        return path;
    }

    @Nullable
    private String resolveLanguageEntry(
            @NonNull XmlElement l, @NonNull String key, @NonNull String prefix) {
        // An entry counts only if it is a non-empty string naming an existing asset.
        if (l.containsKey(key) && l.get((Object) key) instanceof XmlString) {
            String val = l.get((Object) key).toString();
            if (val != null && !val.isEmpty() && assetExists(prefix, val)) {
                return val;
            }
        }
        return null;
    }

    /**
     * Looks for entry plus extension in the asset directory prefix. For example, prefix
     * "legal_notices" and entry "de" mean "de.html" must be listed there. An IOException counts as
     * not found.
     */
    private boolean assetExists(@NonNull String prefix, @NonNull String entry) {
        boolean ok = false;
        try {
            ok = Arrays.asList(context.getResources().getAssets().list(prefix))
                    .contains(entry + extension);
        } catch (IOException ignore) {
        }
        return ok;
    }
}
