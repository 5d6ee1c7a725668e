/*
 * Builds a fixed table of eleven keyboard languages on the first getLanguages call and returns
 * that same array on every later call. All callers share one instance, so each sees any change
 * made to its elements.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Tool to easily enumerate all available languages
 */
public class KeyboardLanguages {

    /**
     * Null until the first getLanguages call fills it.
     */
    private static KeyboardLanguage[] languages;

    /**
     * @return an array of all available languages
     */
    public static KeyboardLanguage[] getLanguages() {
        if (languages == null) {
            // The size must match the eleven assignments below; any slot left unset would stay
            // null in the returned array.
            languages = new KeyboardLanguage[11];

            languages[0] = new KeyboardLanguage("com.bosch.myspin.keyboard.en", "English", new String[]{"en"}, false);
            languages[1] = new KeyboardLanguage("com.bosch.myspin.keyboard.de", "German", new String[]{"de"}, false);
            languages[2] = new KeyboardLanguage("com.bosch.myspin.keyboard.ru", "Russian", new String[]{"ru"}, false);
            languages[3] = new KeyboardLanguage("com.bosch.myspin.keyboard.fr", "French", new String[]{"fr"}, false);
            languages[4] = new KeyboardLanguage("com.bosch.myspin.keyboard.es", "Spanish", new String[]{"es"}, false);
            languages[5] = new KeyboardLanguage("com.bosch.myspin.keyboard.pt", "Portuguese", new String[]{"pt"}, false);
            languages[6] = new KeyboardLanguage("com.bosch.myspin.keyboard.nl", "Dutch", new String[]{"nl"}, false);
            languages[7] = new KeyboardLanguage("com.bosch.myspin.keyboard.ko", "Korean", new String[]{"ko"}, false);
            languages[8] = new KeyboardLanguage("com.bosch.myspin.keyboard.ja", "Japanese", new String[]{"ja"}, false);
            // This is the only entry with the pinyin flag set, and the only locale given as a
            // script-qualified tag rather than a bare language code.
            languages[9] = new KeyboardLanguage("com.bosch.myspin.keyboard.pinyin", "Chinese", new String[]{"zh-Hans"}, true);
            languages[10] = new KeyboardLanguage("com.bosch.myspin.keyboard.ar", "Arabic", new String[]{"ar"}, false);
        }
        return languages;
    }

    public static class KeyboardLanguage {

        private final String packageName;
        private final String displayName;
        private final String[] locales;
        private final boolean pinyin;

        /**
         * Private, so instances come only from getLanguages.
         */
        private KeyboardLanguage(String packageName, String displayName, String[] locales, boolean usesPinyin) {
            this.packageName = packageName;
            this.displayName = displayName;
            this.locales = locales;
            this.pinyin = usesPinyin;
        }


        /**
         * @return the package name of the keyboard
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * @return the locales this keyboard supports
         */
        public String[] getLocales() {
            // Returns the stored array itself, not a copy.
            return locales;
        }
    }
}
