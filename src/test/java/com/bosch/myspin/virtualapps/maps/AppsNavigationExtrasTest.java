/*
 * Checks that NavigationExtras builds the destination address from the street, house number,
 * postcode and city extras, joined with ", " in that fixed order. A whitespace-only part is
 * dropped. With no description extra the description is the empty string, and with no location
 * extra the location is null.
 */
package com.bosch.myspin.virtualapps.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsNavigationExtrasTest {

    @Test
    public void destinationAddressJoinsTheGivenPartsInOrderAndSkipsBlankOnes() {
        Intent intent = new Intent()
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY", "Hildesheim")
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET", "Lindenstr.")
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_HOUSENO", "200")
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE", "31139")
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION", "  ");

        // The city was put first yet comes last and the blank region adds nothing, so the order
        // comes from the code and not from the order in which the extras were put.
        assertEquals("Lindenstr., 200, 31139, Hildesheim",
                NavigationExtras.getDestinationAddress(intent));
        assertEquals("", NavigationExtras.getDestinationDescription(intent));
        assertNull(NavigationExtras.getDestinationLocation(intent));
    }
}
