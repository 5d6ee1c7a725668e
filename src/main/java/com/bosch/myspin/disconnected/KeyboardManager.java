/*
 * Chooses a keyboard for the launcher's preferred-keyboard setting. It starts from the locale of
 * the current input method subtype, or from the default locale when the subtype gives none.
 * findDefaultKeyboard turns that locale into a language code and scans the keyboards the launcher
 * reports as available, testing each with matchesLocale against the KeyboardLanguages table; the
 * English keyboard package is the fallback. updateDefaultKeyboard runs this only while the user
 * has not picked a keyboard, and it replaces the preferred set with the single result.
 */
package com.bosch.myspin.disconnected;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.KeyboardLanguages;
import com.bosch.myspin.keyboardlib.LocaleNames;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.RegionDetails;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helper class to prepare the "My Spin Keyboard" according to the selected System Language.
 *
 * By default the current input method subtype "My Spin Keyboard" or the default System Language
 * is used to determine the required keyboard for a selected "My Spin Keyboard".
 *
 * Alternatively a specific "My Spin Keyboard" language can be selected by the user. In that
 * case this selection is kept when determining the required keyboard.
 */
class KeyboardManager {

    void updateDefaultKeyboard(Context context) {
        // Keeps the keyboard selected by the user
        if (!AppPreferences.getInstance(context).isUserSelectedKeyboard()) {
            // This is null when no keyboard matched and the English package is not available; in
            // that case nothing is written.
            RegionDetails keyboard = findDefaultKeyboard(context);
            if (keyboard != null) {
                Set<RegionDetails> keyboardList = new HashSet<>();
                keyboardList.add(keyboard);
                try {
                    // The preferred set is replaced by a one-element set, which drops any other
                    // preferred keyboards.
                    LauncherRegistry.getInstance().getLauncher().getAppSettings().setPreferredKeyboards(keyboardList);
                } catch (IoException e) {
                    // A failure is only logged. The previous preference stays, and the caller is
                    // not told.
                    Log.e("MySpin:KeyboardManager", "Default keyboard couldn't be set: " + e.getMessage());
                }
            }
        }
    }

    private RegionDetails findDefaultKeyboard(Context context) {
        RegionDetails keyboardToSelect = null;
        RegionDetails defaultKeyboard = null;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
        Locale selectedLocale = null;
        if (subtype != null) {
            selectedLocale = localeFromSubtype(subtype);

        }
        if (selectedLocale == null) {
            // Used when there is no current subtype or its locale could not be parsed.
            selectedLocale = Locale.getDefault();
        }

        // Armenian, Belarusian and Kazakh fall back to the Russian keyboard
        if(selectedLocale!=null && (selectedLocale.getLanguage().equals("hy")
                || selectedLocale.getLanguage().equals("be")
                || selectedLocale.getLanguage().equals("kk"))){
                   // Country and variant are dropped; only the language "ru" is used for matching.
                   selectedLocale = new Locale("ru");
            }

        KeyboardLanguages.KeyboardLanguage[] supportedKeyboards = KeyboardLanguages.getLanguages();

        if (selectedLocale != null) {
            String name = LocaleNames.getLanguageCode(selectedLocale);
            for (RegionDetails keyboard : LauncherRegistry.getInstance().getLauncher().getAppSettings().getAvailableKeyboards()) {
                if (matchesLocale(keyboard, name, supportedKeyboards)) {
                    // The loop has no break, so when several keyboards match, the last one in the
                    // available list wins.
                    keyboardToSelect = keyboard;
                }
                // Recorded separately from the match so it can serve as the fallback.
                if (keyboard.getName().equals("com.bosch.myspin.keyboard.en")) {
                    defaultKeyboard = keyboard;
                }
            }
        }

        // Returns the match if there is one, else the English keyboard, else null.
        return keyboardToSelect != null ? keyboardToSelect : defaultKeyboard;
    }

    private Locale localeFromSubtype(InputMethodSubtype subtype) {
        Locale result = null;
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            String languageTag = subtype.getLanguageTag();
            // An empty tag leaves the result null, so the caller falls back to the default locale.
            if (!languageTag.isEmpty()) {
                result =  Locale.forLanguageTag(languageTag);
            }
        }else {
            String localeStr = subtype.getLocale();
            // Splits into at most three parts, so "de_AT" becomes language de and country AT. Any
            // further underscores stay inside the variant part.
            String[] localeParts = localeStr.split("_", 3);
            // An empty locale string splits into one empty part and yields null.
            if (localeParts.length == 1 && !localeParts[0].isEmpty()) {
                result = new Locale(localeParts[0]);
            } else if (localeParts.length == 2) {
                result = new Locale(localeParts[0], localeParts[1]);
            } else if (localeParts.length == 3) {
                result = new Locale(localeParts[0], localeParts[1], localeParts[2]);
            }
        }
        return result;
    }

    private boolean matchesLocale(RegionDetails keyboard, String name, KeyboardLanguages.KeyboardLanguage[] supportedKeyboards) {
        for (KeyboardLanguages.KeyboardLanguage language : supportedKeyboards) {
            if (keyboard.getName().equals(language.getPackageName())) {
                for(String locale : language.getLocales()) {
                    // The table's "zh-Hans" entry is compared as "zh", so a name of "zh" matches
                    // it.
                    if(locale.equals("zh-Hans")) {
                        locale = "zh";
                    }
                    if (name.equals(locale)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
