package com.bosch.myspin.virtualapps.maps;

import static com.bosch.myspin.virtualapps.AppsCarSession.plain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AppsGeocoder;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;
import com.bosch.myspin.virtualapps.common.search.RecentSearchEntry;
import com.bosch.myspin.virtualapps.common.search.RecentSearchStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsMapsAppTest {

    private AppsCarSession car;

    @Before
    public void setUp() {
        // The location permission is granted before any activity starts, since the maps screen is
        // created later with it already in place.
        car = new AppsCarSession().start();
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts every test with no stored recent searches under the key the maps app uses.
        UiPreferences.getInstance(car.app).setStringSet(RECENT, new HashSet<String>());
        AppsGeocoder.reset();
    }

    @After
    public void tearDown() {
        // Clears the recent searches again after each test.
        UiPreferences.getInstance(car.app).setStringSet(RECENT, new HashSet<String>());
        car.stop();
    }

    /**
     * Preference key of the recent searches. The helpers in RecentSearchStorage read and write it
     * too.
     */
    private static final String RECENT = "com.bosch.myspin.PREF_MAPS_RECENT_SEARCH_ENTRY";

    private MapsActivity start(Intent intent) {
        // setup() carries the activity through create, start and resume. Idling before connect
        // lets the queued work of that startup finish first.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        AppsCarSession.idle();
        car.connect();
        return activity;
    }

    /** Runs what the app has queued and returns the commands sent to the map page meanwhile. */
    private static List<String> mapCommands(ShadowWebView shadowMap) {
        // The last loaded URL is recorded after every task. A task that loads nothing repeats the
        // previous entry, and if one task loads several URLs, only the last is seen.
        List<String> commands = new ArrayList<>();
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Tasks posted while others run are also executed, until the main looper has nothing left.
        while (!looper.isIdle()) {
            looper.runOneTask();
            commands.add(shadowMap.getLastLoadedUrl());
        }
        return commands;
    }

    /** The map page has loaded in the maps screen's web view. */
    private static WebView loadMap(MapsActivity activity) {
        // The web view may be nested anywhere below the content frame.
        WebView map = webView(activity.findViewById(R.id.content_frame));
        ShadowWebView shadowMap = Shadows.shadowOf(map);
        // The page's own client is told the load finished, using the base URL from the last
        // loadDataWithBaseURL. The map page must already have been loaded this way.
        shadowMap.getWebViewClient().onPageFinished(map, shadowMap.getLastLoadDataWithBaseURL().baseUrl);
        AppsCarSession.idle();
        return map;
    }

    /** The phone's position fix. */
    private void fix(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time and handed to the shadow LocationManager. The
        // GPS provider is switched on first.
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) car.app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locations).simulateLocation(here);
    }

    private static WebResourceRequest request(final String url) {
        // A plain sub-resource GET request with no headers, carrying only the given URL into
        // shouldInterceptRequest.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** Lets the list's background load finish and lays out at least count rows. */
    private static RecyclerView rows(MapsActivity activity, int count) throws InterruptedException {
        // The search and recent lists load in the background, so the rows are waited for before
        // they are counted or tapped.
        return AppsCarSession.settle(AppsCarSession.list(activity.onPreviousClicked().getView()), count);
    }

    @Test
    public void theMapsScreenLoadsTheProvidersWebMapAndSetsItUpOnceThePageHasLoaded() throws Exception {
        MapsActivity activity = start(car.virtualAppIntent("com.bosch.myspin.maps"));

        WebView map = webView(activity.findViewById(R.id.content_frame));
        ShadowWebView shadowMap = Shadows.shadowOf(map);
        ShadowWebView.LoadDataWithBaseURL page = shadowMap.getLastLoadDataWithBaseURL();
        // The page HTML includes the provider's maps script by its URL.
        assertTrue(page.data.contains("https://maps.googleapis.com/maps/api/js"));
        // the page's own scripts are served by the app, the provider's script comes from its host
        WebResourceResponse own = shadowMap.getWebViewClient().shouldInterceptRequest(map,
                request(page.baseUrl + "myspindirections.js"));
        assertEquals("application/javascript", own.getMimeType());
        // The "\\A" delimiter makes Scanner return the whole stream as one token, so the check
        // searches the entire script.
        assertTrue(new java.util.Scanner(own.getData(), "UTF-8").useDelimiter("\\A").next()
                .contains("function mySpinAddRoute("));
        // A null response leaves the request to the web view, so the provider's script is fetched
        // from its own host.
        assertEquals(null, shadowMap.getWebViewClient().shouldInterceptRequest(map,
                request("https://maps.googleapis.com/maps/api/js")));

        shadowMap.getWebViewClient().onPageFinished(map, page.baseUrl);
        // The setup commands are sent only after onPageFinished, through the queue that
        // mapCommands drains.
        List<String> commands = mapCommands(shadowMap);
        assertTrue(commands.toString(), commands.contains("javascript:mySpinMapInit()"));
        assertTrue(commands.toString(), commands.contains("javascript:mySpinPlacesInit()"));
    }

    @Test
    @Config(shadows = AppsGeocoder.class)
    public void anAddressFoundByTheGeocoderIsShownOnTheMapAndTheSearchIsKeptAmongTheRecentOnes() throws Exception {
        // The geocoder will answer any query with these two addresses, in this order.
        AppsGeocoder.ADDRESSES.add(address("Lindenplatz 1, 70839 Gerlingen, Deutschland", 48.80, 9.06));
        AppsGeocoder.ADDRESSES.add(address("Lindenstrasse 1, 31139 Hildesheim, Deutschland", 52.15, 9.95));
        ArrayList<RecentSearchEntry> earlier = new ArrayList<>();
        // Five earlier searches, oldest last. Leonberg is the one expected to drop out.
        for (String text : new String[] {"Stuttgart", "Gerlingen", "Hildesheim", "Renningen", "Leonberg"}) {
            earlier.add(new RecentSearchEntry(text));
        }
        RecentSearchStorage.saveRecentSearches(car.app, RECENT, earlier);
        MapsActivity activity = start(car.virtualAppIntent("com.bosch.myspin.maps"));
        WebView map = loadMap(activity);

        activity.findViewById(R.id.searchButton).performClick();
        AppsCarSession.idle();
        assertEquals("SearchFragment", activity.onPreviousClicked().getFocusTag());
        // the earlier searches and the entry that clears them
        assertEquals(6, rows(activity, 6).getAdapter().getItemCount());
        // the car's keyboard opens for typing
        car.app.sendBroadcast(new Intent("com.bosch.myspin.intent.event.KEYBOARD_VISIBILITY_CHANGED")
                .putExtra("com.bosch.myspin.EXTRA_KEYBOARD_VISIBILITY", true));
        AppsCarSession.idle();
        EditText input = activity.onPreviousClicked().getView().findViewById(R.id.searchInput);
        input.setText("Linden");
        // Pressing Enter submits the typed text, which goes to the geocoder exactly once.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = rows(activity, 2);
        assertEquals("[Linden]", AppsGeocoder.QUERIED.toString());
        assertEquals(2, results.getAdapter().getItemCount());

        // The first result is the Gerlingen address at 48.80, 9.06.
        results.getChildAt(0).performClick();
        AppsCarSession.idle();
        assertEquals("MainFragment", activity.onPreviousClicked().getFocusTag());
        // the route to the picked address is drawn from the phone's first position fix; the
        // country is left out of its name
        fix(48.7, 9.2);
        List<String> commands = mapCommands(Shadows.shadowOf(map));
        // The route starts at the fix (48.7, 9.2) and ends at the picked address. 48.80 is written
        // by Java's double formatting as 48.8.
        assertTrue(commands.toString(), commands.contains("javascript:mySpinAddRoute(48.7, 9.2, 48.8, 9.06, [], null)"));
        // The line "…Gerlingen, Deutschland" loses its trailing ", Deutschland".
        assertEquals("Lindenplatz 1, 70839 Gerlingen",
                plain(((TextView) activity.findViewById(R.id.routeInfoText)).getText()));

        // the new search heads the kept ones, the oldest made room for it
        List<String> kept = new ArrayList<>();
        for (RecentSearchEntry entry : RecentSearchStorage.loadRecentSearches(car.app, RECENT)) {
            kept.add(entry.getText());
        }
        // At most five searches are kept, newest first. "Linden" goes in front and "Leonberg", the
        // oldest, is dropped.
        assertEquals("[Linden, Stuttgart, Gerlingen, Hildesheim, Renningen]", kept.toString());
        activity.findViewById(R.id.searchButton).performClick();
        AppsCarSession.idle();
        // Reopening search again shows five searches plus the clearing entry, now headed by the
        // new one.
        RecyclerView recent = rows(activity, 6);
        assertEquals("Linden", plain(((TextView) recent.getChildAt(0).findViewById(R.id.searchText)).getText()));
    }

    private static WebView webView(View view) {
        // Searches depth-first and returns the first web view in child order, or null if the tree
        // holds none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNavigationRequestWithADestinationDrawsTheRouteFromTheOwnPosition() throws Exception {
        Location destination = new Location("car");
        destination.setLatitude(48.8);
        destination.setLongitude(9.1);
        Intent intent = new Intent("com.bosch.myspin.action.INITIATE_NAVIGATION")
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_LOCATION", destination)
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "Linden Campus");
        // The action is resolved through the package manager, so the test fails if no activity
        // handles it.
        ResolveInfo target = car.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(target);
        // Makes the intent explicit for the activity that resolved, so start launches it directly.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        MapsActivity activity = start(intent);
        WebView map = loadMap(activity);

        // the first position fix of the phone
        fix(48.7, 9.2);
        List<String> commands = mapCommands(Shadows.shadowOf(map));
        // The destination is taken from the intent's location extra (48.8, 9.1), and the route
        // starts from the first fix.
        assertTrue(commands.toString(), commands.contains("javascript:mySpinAddRoute(48.7, 9.2, 48.8, 9.1, [], null)"));
        // The route text comes from the description extra, not from geocoding.
        assertEquals("Linden Campus", plain(((TextView) activity.findViewById(R.id.routeInfoText)).getText()));
    }

    @Test
    public void aScreenOpenedAfterANavigationRequestStaysWhenTheMapsScreenResumes() {
        // This request carries only a description and no destination location.
        Intent intent = new Intent("com.bosch.myspin.action.INITIATE_NAVIGATION")
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "Linden Campus");
        ResolveInfo target = car.app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        AppsCarSession.idle();
        car.connect();
        MapsActivity activity = controller.get();
        loadMap(activity);

        activity.findViewById(R.id.searchButton).performClick();
        AppsCarSession.idle();
        // Pausing and resuming must not bring the navigation request's screen back over the search
        // page opened since.
        controller.pause().resume();
        AppsCarSession.idle();
        assertEquals("SearchFragment", activity.onPreviousClicked().getFocusTag());
    }
}
