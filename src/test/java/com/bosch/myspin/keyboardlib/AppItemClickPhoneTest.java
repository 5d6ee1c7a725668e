/*
 * Checks both outcomes of AppItemClickListener's click, using Robolectric's shadow package manager
 * and shadow activity. The test registers a launcher activity for one package, then clicks once
 * for an installed App and once for an App that is not installed. Each click's result is read back
 * from the shadow activity's queue of started intents. App is a minimal LauncherApp whose
 * createLaunchIntent always builds a store-page view intent, so the second assertion can tell
 * which intent the listener started.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.bosch.myspin.launcherlib.AppIcon;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tapping an app in the phone's app list starts it when installed, otherwise opens its store page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppItemClickPhoneTest {

    @Test
    public void installedAppStartsOtherwiseStorePageOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName main = new ComponentName("com.example.radio", "com.example.radio.Main");
        // The component plus a MAIN/LAUNCHER intent filter is what lets a launcher-intent lookup
        // for the radio package resolve to Main in the shadow package manager.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        new AppItemClickListener(activity, new App("com.example.radio", true)).onClick(null);
        // getNextStartedActivity removes started intents in order, so each assertion consumes
        // exactly the intent its own click produced.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        new AppItemClickListener(activity, new App("com.example.maps", false)).onClick(null);
        assertEquals(Uri.parse("market://details?id=com.example.maps"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    /** A whitelist app as the catalogue hands it out. */
    private static final class App implements LauncherApp {
        private final String packageName;
        private final boolean installed;

        App(String packageName, boolean installed) {
            this.packageName = packageName;
            this.installed = installed;
        }

        /**
         * getType returns the enum's first constant. The other getters return empty collections,
         * null or fixed values, except packageName and installed.
         */
        @Override public AppType getType() { return AppType.values()[0]; }
        @Override public String getPackageName() { return packageName; }
        @Override public Map<String, String> getExtras() { return Collections.emptyMap(); }
        @Override public String getUrl() { return null; }
        @Override public String getDescription() { return null; }
        @Override public String getTitle() { return packageName; }
        @Override public AppIcon getIcon() { return null; }
        @Override public LauncherEntry getConfiguration() { return null; }
        /**
         * context and debug are ignored: the result is always a view intent for the package's
         * store page.
         */
        @Override public Intent createLaunchIntent(Context context, boolean debug) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        /**
         * This flag is the only thing that differs between the test's two cases.
         */
        @Override public boolean isInstalled() { return installed; }
        @Override public long getInstallTime() { return 0; }
        @Override public boolean isDeprecated() { return false; }
        @Override public String getVersion() { return "1"; }
        @Override public Set<AppMetadata> getMetadata() { return Collections.emptySet(); }
        @Override public String getLabel(Locale locale) { return packageName; }
    }
}
