/*
 * Builds language tags that carry a Chinese script subtag, and picks the map entry for the first
 * of the application's preferred locales that has a value.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Build;

import com.bosch.myspin.disconnected.MySpinApplication;

import java.util.Locale;
import java.util.Map;

/**
 * Utility class to provide unified language tags
 */
public class LocaleTagUtil {

    public static String getLocaleTag(final Locale aLocale) {
        // The country follows the language tag, so on older releases a simplified Chinese locale
        // gives "zh-Hans-CN".
        String locale = getLanguageTag(aLocale) + "-" + aLocale.getCountry();
        return locale;
    }
    
    public static String getLanguageTag(final Locale aLocale) {
        String locale = LocaleNames.getLanguageCode(aLocale);
        if (locale.equals(Locale.CHINESE.getLanguage())) {
            // From API 24 the locale's own script is used; before that it is inferred from the
            // country, and other Chinese countries keep the bare code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = locale + "-" + aLocale.getScript();
            } else {
                if (aLocale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                    locale = "zh-Hans";
                }
                else if (aLocale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                    locale = "zh-Hant";
                }
            }
        }
        return locale;
    }
    public static String getLocalizedValue(final Map<String, String> localizedList, final String aDefaultValue) {
        String objectValue = aDefaultValue;
        // Entries mapped to null are skipped; if no locale matches, the default is returned.
        for (Locale locale : MySpinApplication.getPreferredLocales()) {
            String key = LocaleNames.toLanguageTag(locale);
            if (localizedList.containsKey(key) && localizedList.get(key) != null) {
                objectValue = localizedList.get(key);
                break;
            }
        }
        return objectValue;
    }
}
