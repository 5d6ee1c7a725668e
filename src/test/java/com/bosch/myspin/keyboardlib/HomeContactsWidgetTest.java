/*
 * Runs the contacts widget in a fragment activity while an AppsCarSession stands in for the
 * connected car, with favourites read from an in-memory contacts provider. setUp stores two
 * contacts, one with a phone number and one with a postal address, and registers both as
 * favourites. showWidget connects the car, places the widget and sets the telephony state to SIM
 * ready and in service before idling. Taps are checked through the bundles the car session
 * received. tearDown clears the stored favourites and stops the session so nothing leaks into the
 * next test.
 */
package com.bosch.myspin.keyboardlib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts widget of the car home screen: the favourite contacts from the contacts provider; a tap
 * on a phone favourite calls through the car, a tap on an address favourite starts the car's
 * navigation, the header opens the contacts app's favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContactsWidgetTest {

    private AppsCarSession car;

    @Before
    public void setUp() {
        // A new car session per test; stop() in tearDown ends it.
        car = new AppsCarSession().start();
        // Provider state is cleared through a static call before the provider is registered and
        // filled.
        AppsContactsProvider.reset();
        Robolectric.setupContentProvider(AppsContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(car.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppsContactsProvider.contact(1, "Anna", "Berg");
        AppsContactsProvider.data(1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0711 400", 2);
        AppsContactsProvider.contact(2, "Carl", "Dorn");
        // The postal row carries the formatted address followed by its parts; street, city,
        // region, postcode and country are the values read back later from the navigation bundle.
        AppsContactsProvider.data(2, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                "Hauptstr. 1, 70173 Stuttgart", 1, null, "Hauptstr. 1", null, null, "Stuttgart", "BW", "70173", "DE");
        // favourites as the contacts app stores them: a phone number and an address
        ContactsFetcher.addFavorite(car.app, new ContactFavorite(1, "0711 400", null));
        // Each favourite repeats its contact's id and the value of that contact's data row: the
        // phone number for contact 1, the formatted address for contact 2.
        ContactsFetcher.addFavorite(car.app, new ContactFavorite(2, "Hauptstr. 1, 70173 Stuttgart", null));
    }

    @After
    public void tearDown() {
        // Favourites are held through UiPreferences.getInstance rather than in the test, so they
        // are emptied after each test.
        UiPreferences.getInstance(car.app).setSortedFavoriteContacts(new HashSet<String>());
        car.stop();
    }

    /** The home screen connected to the car, then the widget placed on it. */
    private FragmentActivity showWidget() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Idling before connecting and again at the end runs the work queued by each step before
        // the next step or the caller looks at the layout.
        AppsCarSession.idle();
        car.connect();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactsWidgetProvider().createWidget(new WidgetSize(1, 2), 4, 80f))
                .commitNow();
        // the phone has its SIM ready and the network in service
        TelephonyManager tm = (TelephonyManager) car.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(inService);
        AppsCarSession.idle();
        return host;
    }

    private static List<View> entries(FragmentActivity host) {
        // The layout also holds children that are not entries, so only views tagged with a
        // ContactFavorite are returned.
        ViewGroup layout = (ViewGroup) host.findViewById(R.id.favoritesLayout);
        List<View> entries = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getTag() instanceof ContactFavorite) {
                entries.add(layout.getChildAt(i));
            }
        }
        return entries;
    }

    private static String text(View entry, int id) {
        return AppsCarSession.plain(((TextView) entry.findViewById(id)).getText());
    }

    @Test
    public void favouritesCallOrNavigateThroughTheCar() {
        FragmentActivity host = showWidget();
        List<View> entries = entries(host);
        // Both favourites are listed, Anna before Carl, each with first and last name joined.
        assertEquals(2, entries.size());
        assertEquals("Anna Berg", text(entries.get(0), R.id.entryName));
        assertEquals("Carl Dorn", text(entries.get(1), R.id.entryName));

        entries.get(0).performClick();
        AppsCarSession.idle();
        // The call bundle carries the name and the number with its space removed: 0711 400 becomes
        // 0711400.
        Bundle call = car.session.last(20);
        assertEquals("Anna Berg", call.getString("name"));
        assertEquals("0711400", call.getString("phonenumber"));

        entries.get(1).performClick();
        AppsCarSession.idle();
        // The destination comes as a nested bundle, with one extra for each address part of the
        // postal row.
        Bundle address = car.session.last(16).getBundle("KEY_DEST_ADDRESS");
        assertEquals("Hauptstr. 1", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET"));
        assertEquals("70173", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE"));
        assertEquals("Stuttgart", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY"));
        assertEquals("DE", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY"));
        assertEquals("BW", address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION"));

        // Resolving the started intent checks which activity would handle it, not just what it
        // asks for.
        host.findViewById(R.id.favoritesButton).performClick();
        Intent favourites = shadowOf(car.app).getNextStartedActivity();
        assertEquals("com.bosch.myspin.virtualapps.contacts.ContactsActivity",
                car.app.getPackageManager().resolveActivity(favourites, 0).activityInfo.name);
    }

    @Test
    public void withoutFavouritesTheWidgetSaysSo() {
        // Emptying the favourites before the widget is shown leaves the contact rows in place but
        // gives the widget nothing to list.
        UiPreferences.getInstance(car.app).setSortedFavoriteContacts(new HashSet<String>());
        FragmentActivity host = showWidget();
        assertEquals(0, entries(host).size());
        assertEquals(car.app.getString(R.string.noFavorites),
                ((TextView) host.findViewById(R.id.emptyText)).getText().toString());
    }
}
