/*
 * Turns a Locale into the language keys the app stores and looks up localized text by: the bare
 * ISO 639 code, and for Chinese that code plus a script.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Locale;

/**
 * Names of locales as the app stores and looks them up.
 */
public final class LocaleNames {

    private LocaleNames() {
    }

    /**
     * @return the ISO 639 language code of the locale in its current form ("he", not "iw")
     */
    public static String getLanguageCode(Locale locale) {
        String tag = locale.toLanguageTag();
        int dash = tag.indexOf('-');
        return dash < 0 ? tag : tag.substring(0, dash);
    }

    /**
     * @return the key localized names are stored under: the language, for Chinese with its script
     */
    public static String toLanguageTag(Locale locale) {
        String language = getLanguageCode(locale);
        if (language.equals(Locale.CHINESE.getLanguage())) {
            String script = locale.getScript();
            if (script.isEmpty()) {
                // Without an explicit script only country TW counts as traditional, so zh_TW gives
                // zh-Hant while zh_CN, zh_HK or plain zh give zh-Hans.
                script = locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry()) ? "Hant" : "Hans";
            }
            language = language + "-" + script;
        }
        return language;
    }
}
