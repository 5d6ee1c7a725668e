package com.bosch.myspin.disconnected;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.List;
import java.util.Locale;

/**
 * Helper class to control the selected System Language within the Launcher App.
 *
 * By default the system language of Android is used, except when the language is not supported
 * by the Launcher App (which means that the Launcher App is not translated to that language).
 */
class LocaleManager {
    /**
     * Entries are plain language codes ("de") or resource-qualifier form ("pt-rBR"). The list is
     * held by reference.
     */
    private final List<String> languages;

    /**
     * Constructs the LocaleManager using the given list of languages as supported
     * by the Launcher App.
     *
     * @param languages the list of language codes applicable for the Launcher App.
     */
    LocaleManager(List<String> languages) {
        this.languages = languages;
    }

    /**
     * Returns whether the given {@link Locale} is supported by the Launcher App
     * or not.
     *
     * @param locale the {@link Locale} to check for
     * @return {@code true} when supported, {@code false} otherwise
     */
    boolean supportsLocale(Locale locale) {
        // Locale("pt", "BR") is supported if the list holds "pt" or "pt-rBR".
        return languages.contains(locale.getLanguage()) || languages.contains(locale.getLanguage() + "-r" + locale.getCountry());
    }

    /**
     * Apply the given {@link Locale} to use that for further app processing. This
     * method updates the default locale and the appl. resources configuration.
     *
     * @param context to update the resources configuration
     * @param locale to set as applications default locale
     */
    @SuppressWarnings("deprecation")
    void applyLocale(Context context, Locale locale) {
        // Changes the process default as well as this context's resources. Layout direction
        // follows the new locale.
        Locale.setDefault(locale);
        Configuration resources = context.getResources().getConfiguration();
        resources.locale = locale;
        resources.setLayoutDirection(resources.locale);
        context.getResources().updateConfiguration(resources, context.getResources().getDisplayMetrics());
    }

    /**
     * Apply the given {@link Locale} at the first position defining the order within
     * a given list of locales. This method updates the default locale list and the
     * appl. resources configuration.
     *
     * @param context to update the resources configuration.
     * @param locale to set at the first position within the default locale list
     * @param locales list of locales to reorder and to set as default locale list.
     */
    @TargetApi(Build.VERSION_CODES.N)
    void applyLocaleList(Context context, Locale locale, LocaleList locales) {
        String languageTag = locale.toLanguageTag();
        // Removes the chosen tag, then closes the gap. For example, en-US with "de-DE,en-US,fr-FR"
        // becomes "de-DE,,fr-FR", then "de-DE,fr-FR".
        String reorderedTags = locales.toLanguageTags().replace(languageTag, "").replace(",,", ",");

        // A leftover leading comma is dropped: "en-US,de-DE" becomes "de-DE". Result:
        // "en-US,de-DE,fr-FR". A tag absent from the list is simply prepended.
        LocaleList localeList = LocaleList.forLanguageTags(languageTag + "," + (reorderedTags.startsWith(",") ? reorderedTags.substring(1) : reorderedTags));
        LocaleList.setDefault(localeList);

        Configuration localeResources = context.getResources().getConfiguration();
        localeResources.setLocales(localeList);
        context.getResources().updateConfiguration(localeResources, context.getResources().getDisplayMetrics());
    }
}
