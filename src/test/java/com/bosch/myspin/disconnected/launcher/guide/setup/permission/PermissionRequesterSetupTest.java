/*
 * Checks that the permission request built for the setup page depends on which apps are present.
 * The fragment is added headless to a bare FragmentActivity. It is passed a map holding only the
 * calendar app's package. The permissions asked for must include calendar plus location and
 * camera, and must leave out contacts, which no present app needs.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The setup's permission page asks for the permissions of the built-in apps the car shows, plus
 * location, camera and phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterSetupTest {

    @Test
    public void requestsPermissionsOfPresentAppsOnly() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it has a host activity before it requests
        // permissions.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();

        Map<String, Object> apps = new HashMap<>();
        // Only the key is filled; the value stays null.
        apps.put("com.bosch.myspin.calendar", null);
        PermissionRequester.requestMissingPermissions(fragment, apps);

        // Robolectric records the permission request on the host activity, so the fragment's
        // request is read from there.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_CALENDAR));
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(asked.contains(Manifest.permission.CAMERA));
        // Contacts is left out because the map holds no app that needs it.
        assertFalse(asked.contains(Manifest.permission.READ_CONTACTS));
    }
}
