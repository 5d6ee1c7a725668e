/*
 * Drives the app in Robolectric with native graphics, so the window can be drawn into a real
 * bitmap. Setup and teardown wrap each test with the server SDK singleton. The test itself asserts
 * only the application class and the presence of a launch intent; the name of the screen it
 * reaches and the screenshot path are printed for a person to inspect.
 */
package com.bosch.myspin.disconnected;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.After;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does: the manifest's application and its MAIN/LAUNCHER activity.
 * After the splash delay it prints which screen the app reached and saves a screenshot of it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** The server SDK outlives a test: it starts unbound and disconnected for this test's app. */
    @Before
    public void joinServerSdk() {
        MySpinServerSdk.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void releaseServerSdk() {
        MySpinServerSdk.getInstance().release();
    }

    @Test
    public void launcherActivityLeadsToFirstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no MAIN/LAUNCHER activity, which the next assertions check.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(app instanceof MySpinApplication);
        assertNotNull("the manifest names a MAIN/LAUNCHER activity", launch);

        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Lets the splash delay pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity screen = splash;
        // The splash starts its follow-up activity itself. Robolectric only records that intent,
        // so it is built here by hand; null means the splash is still the shown screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Runs the tasks the new activity posted during setup before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());

        View root = screen.getWindow().getDecorView();
        // Clamped to 1 pixel because createBitmap rejects zero sizes, which a view that has not
        // been laid out can report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        // Creates the target directory when the run starts from a clean tree.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The started intent names its component class, so the activity class is loaded by that
        // name for buildActivity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
