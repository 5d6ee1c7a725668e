/*
 * Tests how ContactsFetcher matches stored favorites against contacts served by
 * AppsContactsProvider's in-memory SQLite tables. setUp rebuilds the tables, registers the
 * provider under the contacts authority, grants READ_CONTACTS and empties the favorites kept
 * through UiPreferences. tearDown empties them again, so no favorites stay stored for later tests.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppsContactFavoriteTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppsContactsProvider.reset();
        Robolectric.setupContentProvider(AppsContactsProvider.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        UiPreferences.getInstance(app).setSortedFavoriteContacts(new HashSet<String>());
    }

    @After
    public void tearDown() {
        UiPreferences.getInstance(app).setSortedFavoriteContacts(new HashSet<String>());
    }

    @Test
    public void aFavoriteIsMatchedToItsContactsNumberOrAddressAndDroppedWhenNeitherIsLeft() {
        AppsContactsProvider.contact(1, "Anna", "Berg");
        // Contact 1's phone row: the number goes to data1 and 2 to data2.
        AppsContactsProvider.data(1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0711 400", 2);
        AppsContactsProvider.contact(2, "Carl", "Dorn");
        // The values fill data1 to data10 in order. data1 is the same formatted string the third
        // favorite stores.
        AppsContactsProvider.data(2, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                "Hauptstr. 1, 70173 Stuttgart", 1, null, "Hauptstr. 1", null, null, "Stuttgart", "BW", "70173", "DE");
        ContactsFetcher.addFavorite(app, new ContactFavorite(1, "0711 400", null));
        // A second favorite of contact 1 with a number for which the contact has no data row.
        ContactsFetcher.addFavorite(app, new ContactFavorite(1, "0800 999", null));
        ContactsFetcher.addFavorite(app, new ContactFavorite(2, "Hauptstr. 1, 70173 Stuttgart", null));

        // Here -1 is passed and all matched favorites come back. The call at the end passes 1 and
        // reads a single first favorite.
        ArrayList<ContactFavorite> favorites = ContactsFetcher.getFavorites(app, -1);

        // Three stored favorites give two: the 0800 999 one matches no row and is dropped. The
        // phone match reports state 1, and the address match reports state 2.
        assertEquals(2, favorites.size());
        assertEquals(1, favorites.get(0).getMatchState());
        assertEquals("Anna Berg", favorites.get(0).getDetails().getBestDisplayName());
        assertEquals(2, favorites.get(1).getMatchState());
        // the number the contact no longer has is gone from the stored favorites as well
        assertEquals(2, UiPreferences.getInstance(app).getSortedFavoriteContacts().size());
        // the home screen's widget asks for the first ones only
        assertEquals("0711 400", ContactsFetcher.getFavorites(app, 1).get(0).getField());
    }
}
