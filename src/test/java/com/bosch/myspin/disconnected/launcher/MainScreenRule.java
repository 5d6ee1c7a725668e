/*
 * JUnit rule that prepares and tears down the main phone screen for each test, nested inside the
 * CloudTestSupport rule so the cloud setup wraps everything else. The inner ExternalResource binds
 * the server SDK singleton to this test's application before the test runs. start() writes the
 * finished-setup flags, selects the DE region from the launcher's list and builds the activity,
 * keeping its controller in screen. After the test, the inner resource dismisses shown dialogs,
 * takes the screen down and releases the SDK, in that order. drawerHost, drawerRow and draw are
 * static helpers that the phone tests share.
 */
package com.bosch.myspin.disconnected.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Test support for the main phone screen: the cloud stand-in, the server SDK (which outlives a test)
 * joined unbound and disconnected for this test's app, and the main screen as after a finished setup
 * with the region DE. Afterwards the screen's dialogs are dismissed (a dialog left showing would stay
 * registered at the server SDK) and the screen is stopped, which lets the launcher release the SDK.
 */
public class MainScreenRule implements TestRule {

    /**
     * Public so that tests can reach the cloud setup; apply uses it as the outer rule.
     */
    public final CloudTestSupport cloud = new CloudTestSupport();

    /**
     * Null until start() runs, so after() only tears down a screen that was actually built.
     */
    private ActivityController<DisconnectedMySpinServiceControlActivity> screen;

    @Override
    public Statement apply(Statement base, Description description) {
        // cloud.apply wraps the inner statement, so the cloud setup runs before the SDK is bound,
        // and its cleanup runs after the SDK is released.
        return cloud.apply(new ExternalResource() {
            @Override
            protected void before() {
                MySpinServerSdk.getInstance().setApplication(RuntimeEnvironment.getApplication());
            }

            @Override
            protected void after() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    dialog.dismiss();
                }
                if (screen != null) {
                    // Pause, stop and destroy follow the lifecycle order; the SDK is released only
                    // afterwards, once the screen has let go of it.
                    screen.pause().stop().destroy();
                }
                MySpinServerSdk.getInstance().release();
            }
        }.apply(base, description), description);
    }

    public DisconnectedMySpinServiceControlActivity start() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setNewFeatDialogVersionCode(1);
        prefs.setInitialSetupFinished(true);
        prefs.setQuickStartGuideFinished(true);
        // the setup switches the cloud app list on and picks a region of the cloud stand-in's list
        LauncherRegistry.getInstance().getLauncher().getAltType();
        try {
            // Every region is scanned: with several DE entries the last one wins, and with none
            // the region stays unset.
            for (Region region : LauncherRegistry.getInstance().getLauncher().getRegions()) {
                if ("DE".equals(region.getCountryCode())) {
                    LauncherRegistry.getInstance().getLauncher().setRegion(region);
                }
            }
        } catch (Exception e) {
            // Any exception from the region calls fails the test as an AssertionError that carries
            // the cause.
            throw new AssertionError(e);
        }
        // The looper is drained both before and after building the screen: region work posted now
        // runs first, and work posted during creation runs before the caller acts.
        shadowOf(Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(DisconnectedMySpinServiceControlActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * Returns the first DisconnectedFragment among the activity's top-level fragments; it fails
     * the test when none is added.
     */
    public static DisconnectedFragment drawerHost(DisconnectedMySpinServiceControlActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DisconnectedFragment) {
                return (DisconnectedFragment) fragment;
            }
        }
        throw new AssertionError("no main menu shown");
    }

    /** @return the position of the main screen's drawer row that opens the page of this class */
    public static int drawerRow(DisconnectedFragment main, Class<?> page) {
        ListView menu = main.getView().findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched by the class of the adapter item, so the first item that is an
            // instance of page wins.
            if (page.isInstance(menu.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no drawer row opens " + page.getSimpleName());
    }

    /** Draws the screen's decor view (run with GraphicsMode NATIVE) into target/<name>.png. */
    public static void draw(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; an unmeasured view has zero width or
        // height, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist. PNG is lossless, so the quality of 100 has no
        // effect.
        try (OutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
