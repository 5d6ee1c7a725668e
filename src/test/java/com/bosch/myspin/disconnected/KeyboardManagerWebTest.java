/*
 * Checks that changing the locale switches the preferred keyboard in the launcher's settings until
 * the user has chosen a keyboard. changeLanguage sets the JVM and Android default locales and then
 * passes a copied configuration with the new locales to the application, as on a system language
 * change. tearDown restores the locale captured when the test object was created, so later tests
 * start from the same default.
 */
package com.bosch.myspin.disconnected;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.os.LocaleList;

import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.RegionDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The car keyboard the app picks when the phone's language changes. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardManagerWebTest {

    /**
     * Captured at construction, before any test changes the default locale.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(before);
        LocaleList.setDefault(new LocaleList(before));
    }

    private static void changeLanguage(MySpinApplication app, Locale locale) {
        Locale.setDefault(locale);
        LocaleList.setDefault(new LocaleList(locale));
        // Copies the current configuration so that only the locales differ.
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocales(new LocaleList(locale));
        app.onConfigurationChanged(configuration);
    }

    private static List<String> preferredKeyboards() {
        List<String> names = new ArrayList<>();
        // Reads the keyboard names back from the launcher registry's settings, where the
        // application puts its choice.
        for (RegionDetails keyboard : LauncherRegistry.getInstance().getLauncher().getAppSettings().getPreferredKeyboards()) {
            names.add(keyboard.getName());
        }
        return names;
    }

    @Test
    public void defaultKeyboardFollowsTheLanguageUntilTheUserPicksOne() {
        MySpinApplication app = (MySpinApplication) RuntimeEnvironment.getApplication();

        changeLanguage(app, Locale.GERMANY);
        assertEquals(Collections.singletonList("com.bosch.myspin.keyboard.de"), preferredKeyboards());

        changeLanguage(app, Locale.FRANCE);
        assertEquals(Collections.singletonList("com.bosch.myspin.keyboard.fr"), preferredKeyboards());

        // The user's own choice is kept on later language changes.
        AppPreferences.getInstance(app).setUserSelectedKeyboard(true);
        changeLanguage(app, Locale.GERMANY);
        assertEquals(Collections.singletonList("com.bosch.myspin.keyboard.fr"), preferredKeyboards());
    }
}
