/*
 * Starts MusicProxyActivity and checks which car screen it launches. startProxy builds the proxy
 * with the now-playing extra, runs it through setup, drains the main looper and only then connects
 * the car session. Each test therefore grants or denies storage permission, and sets the
 * two-wheeler flag, before calling startProxy. The result is read from the next activity the proxy
 * started and from whether it is finishing.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.Manifest;
import android.content.Intent;

import com.bosch.myspin.homescreen.HomeCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music app as the launcher starts it (the virtual app's proxy activity): once the car is
 * connected the proxy opens the four-wheeler or the two-wheeler screen and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMusicProxyTest {

    private HomeCarSession car;

    @Before
    public void setUp() {
        car = new HomeCarSession().start();
    }

    @After
    public void tearDown() {
        car.stop();
    }

    /**
     * Returns the proxy after the car has connected, so assertions see whatever it did on
     * connection.
     */
    private MusicProxyActivity startProxy() {
        Intent intent = new Intent(car.app, MusicProxyActivity.class)
                .putExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING", true);
        ActivityController<MusicProxyActivity> controller = Robolectric.buildActivity(MusicProxyActivity.class, intent);
        controller.setup();
        HomeCarSession.idle();
        car.connect();
        return controller.get();
    }

    @Test
    public void proxyOpensTheCarScreenForTheHeadUnitKind() {
        shadowOf(car.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicProxyActivity proxy = startProxy();
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(MusicFourWheelerActivity.class.getName(), started.getComponent().getClassName());
        // The now-playing extra is passed on to the started screen.
        assertTrue(started.getBooleanExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING", false));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void twoWheelerGetsTheTwoWheelerScreen() {
        shadowOf(car.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before startProxy, because the car connects inside it.
        car.session.twoWheeler = true;
        MusicProxyActivity proxy = startProxy();
        assertEquals(MusicTwoWheelerActivity.class.getName(),
                shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionTheProxyStays() {
        shadowOf(car.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicProxyActivity proxy = startProxy();
        // With storage permission denied, no screen is started and the proxy stays open.
        assertNull(shadowOf(proxy).getNextStartedActivity());
        assertTrue(!proxy.isFinishing());
    }
}
