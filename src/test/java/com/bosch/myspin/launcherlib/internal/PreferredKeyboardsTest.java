package com.bosch.myspin.launcherlib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bosch.myspin.launcherlib.RegionDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The keyboard settings: the chosen car keyboards are stored and read back, English when none.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferredKeyboardsTest {

    @Test
    public void chosenKeyboardsAreStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing stored: English only.
        List<RegionDetails> preferred = PreferredKeyboards.getAvailableKeyboards(context);
        assertEquals(1, preferred.size());
        assertEquals("com.bosch.myspin.keyboard.en", preferred.get(0).getName());

        RegionDetails german = null;
        for (RegionDetails keyboard : PreferredKeyboards.getKeyboards(context)) {
            if (keyboard.getName().equals("com.bosch.myspin.keyboard.de")) {
                german = keyboard;
            }
        }
        Set<RegionDetails> chosen = new HashSet<>(Collections.singleton(german));
        assertTrue(PreferredKeyboards.setPreferredKeyboards(context, chosen));
        assertFalse("same set again is no change", PreferredKeyboards.setPreferredKeyboards(context, chosen));

        preferred = PreferredKeyboards.getAvailableKeyboards(context);
        assertEquals(1, preferred.size());
        assertEquals("com.bosch.myspin.keyboard.de", preferred.get(0).getName());
        assertEquals("German", preferred.get(0).getName(java.util.Locale.ENGLISH));
    }
}
