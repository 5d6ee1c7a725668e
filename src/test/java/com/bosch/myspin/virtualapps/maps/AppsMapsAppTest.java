package com.bosch.myspin.virtualapps.maps;

import static com.bosch.myspin.virtualapps.AppsCarSession.plain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsMapsAppTest {

    private AppsCarSession car;

    @Before
    public void setUp() {
        car = new AppsCarSession().start();
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        car.stop();
    }

    private static WebView webView(View view) {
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
                .putExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "Robert Bosch Campus");
        ResolveInfo target = car.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(target);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        AppsCarSession.idle();
        car.connect();

        // the map page has loaded in the web view
        WebView map = webView(activity.findViewById(R.id.content_frame));
        ShadowWebView shadowMap = Shadows.shadowOf(map);
        shadowMap.getWebViewClient().onPageFinished(map, shadowMap.getLastLoadDataWithBaseURL().baseUrl);
        AppsCarSession.idle();

        // the first position fix of the phone
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.7);
        here.setLongitude(9.2);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) car.app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locations).simulateLocation(here);

        List<String> commands = new ArrayList<>();
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            commands.add(shadowMap.getLastLoadedUrl());
        }
        assertTrue(commands.toString(), commands.contains("javascript:mySpinAddRoute(48.7, 9.2, 48.8, 9.1, [], null)"));
        assertEquals("Robert Bosch Campus", plain(((TextView) activity.findViewById(R.id.routeInfoText)).getText()));
    }
}
