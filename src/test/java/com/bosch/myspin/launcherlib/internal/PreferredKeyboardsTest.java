/*
 * Exercises the keyboard settings through the launcher of a started HomeCarSession, counting the
 * settings bundles that car.init has recorded. A changed choice must add a bundle carrying the
 * allowed keyboard names, and an identical repeated choice must add none. PreferredKeyboards must
 * read the choice back from the context alone. The session is stopped in finally so that a failed
 * assert does not leave it running for later tests.
 */
package com.bosch.myspin.launcherlib.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.bosch.myspin.homescreen.HomeCarSession;
import com.bosch.myspin.launcherlib.RegionDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The keyboard settings: the chosen car keyboards are stored and read back, English when none, and
 * sent to the car's service in the settings bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferredKeyboardsTest {

    @Test
    public void chosenKeyboardsAreStoredAndSentToTheCar() throws Exception {
        // start returns the session itself, so car refers to the started session.
        HomeCarSession car = new HomeCarSession().start();
        try {
            Context context = car.app;
            // Nothing stored: English only, also for the car.
            List<RegionDetails> preferred = car.launcher.getAppSettings().getPreferredKeyboards();
            assertEquals(1, preferred.size());
            assertEquals("com.bosch.myspin.keyboard.en", preferred.get(0).getName());
            assertEquals(Collections.singletonList("com.bosch.myspin.keyboard.en"), allowedKeyboards(car));

            RegionDetails german = null;
            // The loop keeps the matching entry; if no German keyboard is listed, german stays
            // null and the chosen set would hold null.
            for (RegionDetails keyboard : car.launcher.getAppSettings().getAvailableKeyboards()) {
                if (keyboard.getName().equals("com.bosch.myspin.keyboard.de")) {
                    german = keyboard;
                }
            }
            Set<RegionDetails> chosen = new HashSet<>(Collections.singleton(german));
            car.launcher.getAppSettings().setPreferredKeyboards(chosen);
            assertEquals(Collections.singletonList("com.bosch.myspin.keyboard.de"), allowedKeyboards(car));
            // The number of bundles sent so far; an unchanged count after the repeat shows that
            // nothing was sent.
            int sent = car.init.settings.size();
            // the same set again is no change: nothing is sent
            car.launcher.getAppSettings().setPreferredKeyboards(chosen);
            assertEquals(sent, car.init.settings.size());

            // This static call with only the context returns the single chosen keyboard, so the
            // choice is stored beyond the launcher object.
            preferred = PreferredKeyboards.getAvailableKeyboards(context);
            assertEquals(1, preferred.size());
            assertEquals("com.bosch.myspin.keyboard.de", preferred.get(0).getName());
            // The locale argument gives the keyboard's display name in that language.
            assertEquals("German", preferred.get(0).getName(java.util.Locale.ENGLISH));
        } finally {
            car.stop();
        }
    }

    /** The keyboards the car may show, from the last settings bundle the launcher sent to the service. */
    private static List<String> allowedKeyboards(HomeCarSession car) {
        // The last recorded bundle is the current one; with none recorded, the index is -1 and get
        // throws.
        Bundle settings = car.init.settings.get(car.init.settings.size() - 1);
        return new ArrayList<>(settings.getStringArrayList("com.bosch.myspin.EXTRA_ALLOWED_KEYBOARDS"));
    }
}
