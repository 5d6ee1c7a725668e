/*
 * Wraps every keyboard language reported by KeyboardLanguages in a RegionDetails whose display
 * name is resolved for each locale in the keyboardLabelLocales resource plus English. The wrapper
 * list is built once, cached in a static field and handed out as copies. The preferred keyboard
 * names stored in LauncherPreferences filter that list and are also returned as plain ids, falling
 * back to English when none are stored. The static entry points are synchronized on the class, so
 * filling the cache lazily and reading then writing preferences do not interleave.
 */
package com.bosch.myspin.launcherlib.internal;

import android.content.Context;
import android.content.res.Configuration;

import com.bosch.myspin.keyboardlib.KeyboardLanguages;
import com.bosch.myspin.keyboardlib.KeyboardLanguages.KeyboardLanguage;
import com.bosch.myspin.launcherlib.RegionDetails;
import com.bosch.myspin.launcherapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class PreferredKeyboards {
    /**
     * Maps keyboard package names to the string resource ids of their display names;
     * getLocalizedName unboxes the id found here, so each keyboard package given to KeyboardImpl
     * needs an entry.
     */
    private static final Map<String, Integer> keyboardNameIds;
    /**
     * Filled lazily by getKeyboards using the Context of its first call; contexts passed later are
     * not used for building.
     */
    private static List<RegionDetails> keyboards;

    static {
        keyboardNameIds = new HashMap<>();
        keyboardNameIds.put("com.bosch.myspin.keyboard.en", R.string.keyboardEnglish);
        keyboardNameIds.put("com.bosch.myspin.keyboard.de", R.string.keyboardGerman);
        keyboardNameIds.put("com.bosch.myspin.keyboard.es", R.string.keyboardSpanish);
        keyboardNameIds.put("com.bosch.myspin.keyboard.fr", R.string.keyboardFrench);
        keyboardNameIds.put("com.bosch.myspin.keyboard.nl", R.string.keyboardDutch);
        keyboardNameIds.put("com.bosch.myspin.keyboard.pt", R.string.keyboardPortuguese);
        keyboardNameIds.put("com.bosch.myspin.keyboard.ru", R.string.keyboardRussian);
        keyboardNameIds.put("com.bosch.myspin.keyboard.ko", R.string.keyboardKorean);
        keyboardNameIds.put("com.bosch.myspin.keyboard.ar", R.string.keyboardArabic);
        keyboardNameIds.put("com.bosch.myspin.keyboard.ja", R.string.keyboardJapanese);
        keyboardNameIds.put("com.bosch.myspin.keyboard.pinyin", R.string.keyboardPinyin);
    }

    private static class KeyboardImpl implements RegionDetails {

        /**
         * Keys are the Android-style locale strings from the resource, for example fr-rCH, plus
         * the English language code.
         */
        private Map<String, String> localizedNames;
        private KeyboardLanguage keyboardInfo;

        private KeyboardImpl(KeyboardLanguage keyboardInfo, Context appContext) {
            this.keyboardInfo = keyboardInfo;
            this.loadLocalizedNames(appContext);
        }

        private void loadLocalizedNames(Context appContext) {
            localizedNames = new HashMap<String, String>();
            // add all labels which are declared for the keyboards
            List<String> languageCodes = new ArrayList<String>(Arrays.asList(appContext.getString(R.string.keyboardLabelLocales).split(",")));
            // as we're fall back to English, also add this in case it isn't in the declared locales
            languageCodes.add(Locale.ENGLISH.getLanguage());
            // If the resource already lists English, the appended code repeats the same lookup and
            // overwrites the same key.
            for (String languageCode : languageCodes) {
                Locale currentLocale = parseLocale(languageCode);
                String localizedName = getLocalizedName(appContext, currentLocale);
                localizedNames.put(languageCode, localizedName);
            }
        }

        /**
         * String input:
         * fr
         * fr-r
         * fr-rCH
         * zh-rTW
         * @param localeString input string in Android locale representation
         * @return instance of {@link Locale}
         */
        private static Locale parseLocale(String localeString) {
            // Splits on the literal -r marker: fr-rCH gives [fr, CH] and Locale(fr, CH), while
            // fr-r gives [fr] because String.split drops trailing empty strings, so the country is
            // empty.
            String[] parts = localeString.split("-r");
            String language = parts[0];
            String country;
            if (parts.length > 1) {
                country = parts[1];
            } else {
                country = "";
            }
            return new Locale(language, country);
        }

        private String getLocalizedName(Context appContext, Locale locale) {
            // Copies the app configuration so the shared one is not changed, then resolves the
            // string through a context created for that locale.
            Configuration configuration = new Configuration(appContext.getResources().getConfiguration());
            configuration.setLocale(locale);
            Context localizeContext = appContext.createConfigurationContext(configuration);
            int id = keyboardNameIds.get(this.keyboardInfo.getPackageName());
            return localizeContext.getResources().getString(id);
        }

        @Override
        public String getName() {
            return this.keyboardInfo.getPackageName();
        }

        @Override
        public boolean isAvailable() {
            // Only the English and German keyboards report availability, regardless of the stored
            // preferences.
            return getName().equals("com.bosch.myspin.keyboard.en") || getName().equals("com.bosch.myspin.keyboard.de");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof KeyboardImpl))
                return false;
            KeyboardImpl that = (KeyboardImpl) obj;
            if (this.localizedNames != null ? !this.localizedNames.equals(that.localizedNames) : that.localizedNames != null)
                return false;
            if (this.keyboardInfo != null ? !this.keyboardInfo.equals(that.keyboardInfo) : that.keyboardInfo != null) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Hashes only keyboardInfo, which equals also compares, so objects that are equal
            // always get the same hash.
            int result = this.keyboardInfo != null ? this.keyboardInfo.hashCode() : 0;
            return result;
        }

        @Override
        public String getName(Locale language) {
            // A null locale falls back to the JVM default locale.
            if (language == null) {
                language = Locale.getDefault();
            }

            String locale = null;
            if (language != null) {
                String languageOnly = language.getLanguage();
                String country = language.getCountry();
                // Tries language plus region first, then language alone: fr_CH looks up fr-rCH,
                // then fr; a language that is not in the map yields null.
                if (country != null && !country.isEmpty()) {
                    locale = languageOnly + "-r" + country;
                    if (localizedNames.containsKey(locale)) {
                        return localizedNames.get(locale);
                    }
                }
                return localizedNames.get(languageOnly);
            }
            return locale;
        }
    }

    static synchronized List<RegionDetails> getKeyboards(Context context) {
        if (PreferredKeyboards.keyboards == null) {
            PreferredKeyboards.keyboards = new ArrayList<RegionDetails>();
            for (KeyboardLanguage language : KeyboardLanguages.getLanguages()) {
                PreferredKeyboards.keyboards.add(new KeyboardImpl(language, context));
            }
        }
        // Returns a copy so callers such as getAvailableKeyboards can remove entries without
        // shrinking the cache.
        return new ArrayList<RegionDetails>(PreferredKeyboards.keyboards);
    }

    static synchronized List<RegionDetails> getAvailableKeyboards(Context context) {
        List<RegionDetails> keyboards = PreferredKeyboards.getKeyboards(context);
        List<String> availableKeyboards = PreferredKeyboards.getPreferredKeyboardIds(context);
        // Keeps the cached order and drops each keyboard whose name is not among the preferred
        // ids; with nothing stored, only the English keyboard remains.
        for (Iterator<RegionDetails> iterator = keyboards.iterator(); iterator.hasNext();) {
            RegionDetails keyboard = iterator.next();
            if (!availableKeyboards.contains(keyboard.getName())) {
                iterator.remove();
            }
        }
        return keyboards;
    }

    static synchronized boolean setPreferredKeyboards(Context context, Set<RegionDetails> preferredKeyboards) {
        Set<String> converted = new HashSet<>();
        for (RegionDetails keyboard : preferredKeyboards) {
            // Every element is checked before storing, so one foreign RegionDetails aborts the
            // call with nothing written.
            if (!(keyboard instanceof KeyboardImpl)) {
                throw new IllegalArgumentException("Not a valid MySpinKeyboard");
            }
            converted.add(keyboard.getName());
        }
        // The previous set is read before it is overwritten so the two can be compared; the new
        // set is stored even when it is equal.
        Set<String> preferred = LauncherPreferences.getInstance(context).getPreferredKeyboards();
        LauncherPreferences.getInstance(context).setPreferredKeyboards(converted);
        // Return true if the set of new preferred keyboards is different from the previous one
        return !preferred.equals(converted);
    }

    static synchronized ArrayList<String> getPreferredKeyboardIds(Context context) {
        final LauncherPreferences launcherPreferences = LauncherPreferences.getInstance(context);
        final Set<String> preferredKeyboards = launcherPreferences.getPreferredKeyboards();

        // The order of the ids follows the iteration order of the stored set.
        final ArrayList<String> keyboardIds = new ArrayList<>(preferredKeyboards);
        // fall back to EN KB
        if (keyboardIds.size() == 0) {
            keyboardIds.add(defaultKeyboardId());
        }
        return keyboardIds;
    }

    private static String defaultKeyboardId() {
        return "com.bosch.myspin.keyboard.en";
    }
}
