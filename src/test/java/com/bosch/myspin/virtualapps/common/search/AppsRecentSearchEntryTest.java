/*
 * Checks the round trip of RecentSearchEntry through its storage string, and that malformed
 * strings are rejected.
 */
package com.bosch.myspin.virtualapps.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bosch.myspin.keyboardlib.AddressStatePair;

import org.junit.Test;

public class AppsRecentSearchEntryTest {

    @Test
    public void aStoredSearchKeepsItsPositionAndItsSemicolons() {
        // The text's own semicolon is written as /~, so only the separator after the position
        // stays a semicolon; parseEntry reverses this.
        String stored = new RecentSearchEntry("Main St; 5").toStorageString(3);

        AddressStatePair<Integer, RecentSearchEntry> parsed = RecentSearchEntry.parseEntry(stored);

        assertEquals("3;Main St/~ 5", stored);
        assertEquals(Integer.valueOf(3), parsed.first);
        assertEquals("Main St; 5", parsed.second.getText());
    }

    @Test
    public void malformedStoredSearchesAreRejected() {
        // An empty text, a missing separator and a non-numeric position each must throw
        // IllegalArgumentException; a NumberFormatException would also be caught, since it extends
        // that class.
        for (String bad : new String[]{"3;", "no position", "x;Main St"}) {
            try {
                RecentSearchEntry.parseEntry(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // rejected as the storage format requires
            }
        }
    }
}
