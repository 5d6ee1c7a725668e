/*
 * Drives the contacts app on a Robolectric device through the launcher's car session, against
 * AppsContactsProvider. The provider holds three contacts: one with a phone number, one with a
 * postal address and one with neither. start launches ContactsActivity with the launcher's intent,
 * connects the car and puts the phone in service. Each test then walks between screens, naming the
 * current one by the focus tag of the fragment onPreviousClicked returns and reaching its
 * RecyclerView through list and settle. Calls and navigation are checked on car.session,
 * favourites through ContactsFetcher.
 */
package com.bosch.myspin.virtualapps.contacts;

import static com.bosch.myspin.virtualapps.AppsCarSession.list;
import static com.bosch.myspin.virtualapps.AppsCarSession.plain;
import static com.bosch.myspin.virtualapps.AppsCarSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AppsContactsProvider;
import com.bosch.myspin.keyboardlib.ContactFavorite;
import com.bosch.myspin.keyboardlib.ContactsFetcher;
import com.bosch.myspin.keyboardlib.ContactsListFragment;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppsContactsAppTest {

    private AppsCarSession car;

    @Before
    public void setUp() {
        car = new AppsCarSession().start();
        AppsContactsProvider.reset();
        Robolectric.setupContentProvider(AppsContactsProvider.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        AppsContactsProvider.contact(1, "Anna", "Berg");
        // Data rows give the contact id, the MIME type, the value and a type number; the phone
        // value keeps its space, which is stripped when a call is sent.
        AppsContactsProvider.data(1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0711 400", 2);
        AppsContactsProvider.contact(2, "Carl", "Dorn");
        // After the formatted address and its type come the postal parts; the navigation test
        // shows which one lands in street, city, region, postcode and country.
        AppsContactsProvider.data(2, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                "Hauptstr. 1, 70173 Stuttgart", 1, null, "Hauptstr. 1", null, null, "Stuttgart", "BW", "70173", "DE");
        // A contact with no data rows, which the list leaves out.
        AppsContactsProvider.contact(3, "Eva", "Fink");
    }

    @After
    public void tearDown() {
        // Favourites are kept in UiPreferences, so they are emptied here to keep one test's
        // favourites out of the next.
        UiPreferences.getInstance(car.app).setSortedFavoriteContacts(new HashSet<String>());
        car.stop();
    }

    private ContactsActivity start() throws Exception {
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                car.virtualAppIntent("com.bosch.myspin.contacts")).setup().get();
        AppsCarSession.idle();
        car.connect();
        // the phone has its SIM ready and the network in service
        TelephonyManager tm = (TelephonyManager) car.app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        Shadows.shadowOf(tm).setServiceState(inService);
        AppsCarSession.idle();
        return activity;
    }

    /** Opens the details of the list's row and returns the details list. */
    private RecyclerView details(ContactsActivity activity, int row, int rows) throws Exception {
        // Waits until the list holds both listed contacts and lays them out before a row is
        // clicked.
        RecyclerView contacts = settle(list(activity.onPreviousClicked().getView()), 2);
        // Clicks the child at index row, which equals the adapter position while the list is not
        // scrolled.
        contacts.getChildAt(row).performClick();
        AppsCarSession.idle();
        // The details must have replaced the list before their own list is settled to rows
        // entries.
        assertEquals("ContactsDetails", activity.onPreviousClicked().getFocusTag());
        return settle(list(activity.onPreviousClicked().getView()), rows);
    }

    @Test
    public void theListShowsContactsWithAPhoneOrAddressAndACallGoesToTheCar() throws Exception {
        ContactsActivity activity = start();

        assertTrue(activity.onPreviousClicked() instanceof ContactsListFragment);
        RecyclerView contacts = settle(list(activity.onPreviousClicked().getView()), 2);
        // Two of three contacts are listed; the one without phone or address is missing.
        assertEquals(2, contacts.getAdapter().getItemCount());
        assertEquals("Anna Berg", plain(((TextView) contacts.getChildAt(0).findViewById(R.id.contact_name)).getText()));

        RecyclerView details = details(activity, 0, 2);
        // The second detail row here is the phone number; clicking it sends command 20 with the
        // name and the number, its space removed.
        details.getChildAt(1).performClick();
        AppsCarSession.idle();

        Bundle call = car.session.last(20);
        assertEquals("Anna Berg", call.getString("name"));
        assertEquals("0711400", call.getString("phonenumber"));
    }

    @Test
    public void aContactsAddressIsSentToTheCarsNavigation() throws Exception {
        ContactsActivity activity = start();

        // Row 1 is the contact with an address, second in the list's order.
        RecyclerView details = details(activity, 1, 2);
        details.getChildAt(1).performClick();
        AppsCarSession.idle();

        // Each positional postal value from setUp arrives in its own destination field of the
        // nested bundle.
        Bundle address = car.session.last(16).getBundle("KEY_DEST_ADDRESS");
        assertEquals("Hauptstr. 1", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET"));
        assertEquals("70173", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE"));
        assertEquals("Stuttgart", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY"));
        assertEquals("DE", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY"));
        assertEquals("BW", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION"));
    }

    @Test
    public void aPhoneNumberPickedForANewFavoriteIsListedAmongTheFavorites() throws Exception {
        ContactsActivity activity = start();
        settle(list(activity.onPreviousClicked().getView()), 2);

        // The favourites button sits in the contact list's view, so it is looked up there before
        // the screen changes.
        activity.onPreviousClicked().getView().findViewById(R.id.contactsListFavoritesButton).performClick();
        AppsCarSession.idle();
        assertEquals("ContactsFavorites", activity.onPreviousClicked().getFocusTag());
        RecyclerView favorites = settle(list(activity.onPreviousClicked().getView()), 1);
        // With no favourite stored, the list still has one row, whose primary menu button starts
        // the selection.
        assertEquals(1, favorites.getAdapter().getItemCount());
        favorites.getChildAt(0).findViewById(R.id.favoriteMenuPrimary).performClick();
        AppsCarSession.idle();

        assertEquals("ContactsFavoriteSelect", activity.onPreviousClicked().getFocusTag());
        RecyclerView candidates = settle(list(activity.onPreviousClicked().getView()), 2);
        // Row 0 of the candidates is the first contact, and row 1 of its fields is the number
        // picked for the favourite.
        candidates.getChildAt(0).performClick();
        AppsCarSession.idle();
        RecyclerView fields = settle(list(activity.onPreviousClicked().getView()), 2);
        fields.getChildAt(1).performClick();
        AppsCarSession.idle();

        assertEquals("ContactsFavorites", activity.onPreviousClicked().getFocusTag());
        favorites = settle(list(activity.onPreviousClicked().getView()), 2);
        // The screen returns to the favourites with two rows while ContactsFetcher stores one
        // favourite, so the list has one row beyond the stored favourites.
        assertEquals(2, favorites.getAdapter().getItemCount());
        assertEquals(1, com.bosch.myspin.keyboardlib.ContactsFetcher.getFavorites(car.app, -1).size());
    }

    /** Opens the favourites from the contact list and returns their list. */
    private RecyclerView favorites(ContactsActivity activity, int rows) throws Exception {
        // Settles the contact list first, so its adapter holds both contacts before the favourites
        // button is clicked.
        settle(list(activity.onPreviousClicked().getView()), 2);
        activity.onPreviousClicked().getView().findViewById(R.id.contactsListFavoritesButton).performClick();
        AppsCarSession.idle();
        assertEquals("ContactsFavorites", activity.onPreviousClicked().getFocusTag());
        return settle(list(activity.onPreviousClicked().getView()), rows);
    }

    @Test
    public void aContactFoundByTheFavoriteSearchBecomesAFavoriteThatCallsThroughTheCar() throws Exception {
        ContactsActivity activity = start();
        RecyclerView favorites = favorites(activity, 1);
        favorites.getChildAt(0).findViewById(R.id.favoriteMenuPrimary).performClick();
        AppsCarSession.idle();
        assertEquals("ContactsFavoriteSelect", activity.onPreviousClicked().getFocusTag());
        settle(list(activity.onPreviousClicked().getView()), 2);

        // Started from the favourite selection screen, the search opens ContactsFavoriteSearch
        // instead of the plain search.
        activity.onPreviousClicked().getView().findViewById(R.id.contactsListSearchButton).performClick();
        AppsCarSession.idle();
        assertEquals("ContactsFavoriteSearch", activity.onPreviousClicked().getFocusTag());
        android.widget.EditText input = activity.onPreviousClicked().getView().findViewById(R.id.searchInput);
        // Setting the text starts the search without any submit; settle then waits for its one
        // result.
        input.setText("An");
        RecyclerView results = settle(list(activity.onPreviousClicked().getView()), 1);
        assertEquals(1, results.getAdapter().getItemCount());
        // Picking the result opens ContactsFavoritesDetails, where row 1 is again the number to
        // store.
        results.getChildAt(0).performClick();
        AppsCarSession.idle();
        assertEquals("ContactsFavoritesDetails", activity.onPreviousClicked().getFocusTag());
        RecyclerView fields = settle(list(activity.onPreviousClicked().getView()), 2);
        fields.getChildAt(1).performClick();
        AppsCarSession.idle();

        assertEquals("ContactsFavorites", activity.onPreviousClicked().getFocusTag());
        favorites = settle(list(activity.onPreviousClicked().getView()), 2);
        // The new favourite is listed first, and clicking its row calls the number straight away.
        assertEquals("Anna Berg", plain(((TextView) favorites.getChildAt(0).findViewById(R.id.favoriteName)).getText()));
        favorites.getChildAt(0).performClick();
        AppsCarSession.idle();

        Bundle call = car.session.last(20);
        assertEquals("Anna Berg", call.getString("name"));
        assertEquals("0711400", call.getString("phonenumber"));
    }

    @Test
    public void aFavoriteIsRemovedOnlyOnceTheRemovalIsConfirmed() throws Exception {
        // A favourite for contact 1 is stored before the activity starts, so the favourites list
        // opens with two rows.
        ContactsFetcher.addFavorite(car.app, new ContactFavorite(1, "0711 400", null));
        ContactsActivity activity = start();
        RecyclerView favorites = favorites(activity, 2);
        // The secondary menu button of the stored favourite's row opens the removal screen.
        favorites.getChildAt(1).findViewById(R.id.favoriteMenuSecondary).performClick();
        AppsCarSession.idle();
        assertEquals("ContactsFavoritesRemove", activity.onPreviousClicked().getFocusTag());

        RecyclerView removable = settle(list(activity.onPreviousClicked().getView()), 1);
        removable.getChildAt(0).performClick();
        AppsCarSession.idle();
        // firstButton closes the confirmation without removing anything, so one favourite is still
        // stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.firstButton).performClick();
        AppsCarSession.idle();
        assertEquals(1, ContactsFetcher.getFavorites(car.app, -1).size());

        removable.getChildAt(0).performClick();
        AppsCarSession.idle();
        // secondButton confirms the removal; the screen then returns to the favourites, left with
        // its one extra row.
        ShadowDialog.getLatestDialog().findViewById(R.id.secondButton).performClick();
        AppsCarSession.idle();

        assertEquals(0, ContactsFetcher.getFavorites(car.app, -1).size());
        assertEquals("ContactsFavorites", activity.onPreviousClicked().getFocusTag());
        favorites = settle(list(activity.onPreviousClicked().getView()), 1);
        assertEquals(1, favorites.getAdapter().getItemCount());
    }

    @Test
    public void theSearchListsTheContactsWhoseNameStartsWithTheText() throws Exception {
        ContactsActivity activity = start();
        settle(list(activity.onPreviousClicked().getView()), 2);

        activity.onPreviousClicked().getView().findViewById(R.id.contactsListSearchButton).performClick();
        AppsCarSession.idle();
        android.widget.EditText input = activity.onPreviousClicked().getView().findViewById(R.id.searchInput);
        // Only the contact whose name starts with the text is listed.
        input.setText("Car");
        RecyclerView results = settle(list(activity.onPreviousClicked().getView()), 1);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Carl Dorn", plain(((TextView) results.getChildAt(0).findViewById(R.id.contact_name)).getText()));

        // A search result opens the same details screen as the contact list does.
        results.getChildAt(0).performClick();
        AppsCarSession.idle();
        assertEquals("ContactsDetails", activity.onPreviousClicked().getFocusTag());
    }

    @Test
    public void onATwoWheelerTheTwoWayListIsShown() throws Exception {
        // Set before start, so it is in place when the activity is created and the car connects.
        car.session.twoWheeler = true;
        ContactsActivity activity = start();

        // The two-way list is the current screen instead of the plain list, and it still lists the
        // same two contacts.
        assertEquals("ContactsListTwoWay", activity.onPreviousClicked().getFocusTag());
        RecyclerView contacts = settle(list(activity.onPreviousClicked().getView()), 2);
        assertEquals(2, contacts.getAdapter().getItemCount());
    }
}
