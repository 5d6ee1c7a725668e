package com.bosch.myspin.disconnected.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.guide.qsg.QsgActivity;
import com.bosch.myspin.disconnected.launcher.guide.setup.InitialSetupActivity;
import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.launcherlib.internal.RegionImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Contains static functions which also requires a synchronization.
 *
 */

public class GlobalFunctions {

    /**
     * Guards versionLogTimer so that concurrent callers of startVersionLogTimer create at most one
     * timer.
     */
    private static final Object timerLock = new Object();

    /**
     * Timer to emit the launcher version to the log.
     */
    private static Timer versionLogTimer;

    /**
     * Starts the launcher with the given intent. If the initial setup or the quick start guide is not finished yet,
     * that one is started first and the given intent is passed on to it.
     *
     * @param context
     *         The context to start the launcher intent.
     * @param intentToStartAfterSetup
     *         The {@link Intent} which must be performed when the initial setup is finished.
     */
    public static void startLauncher(Context context, Intent intentToStartAfterSetup) {
        // Must run before the setup checks below, because it may reset both setup flags and that
        // reset has to take effect in this same start. It also stores the current version, so the
        // upgrade extra is added only once per upgrade.
        if (isAppUpgraded(context)) {
            intentToStartAfterSetup.putExtra("com.bosch.myspin.INTENT_EXTRA_APP_UPGRADE_HAS_BEEN_PERFORMED", true);
        }
        // Start the initial setup first if it isn't finished yet.
        if (!AppPreferences.getInstance(context).isInitialSetupFinished()) {
            Intent initialSetupIntent = new Intent(context, InitialSetupActivity.class);
            initialSetupIntent.putExtra("com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP", intentToStartAfterSetup);
            // The caller's intent travels as an extra inside the setup intent. The setup screen
            // then decides when to start it.
            intentToStartAfterSetup = initialSetupIntent;
        } else if (!AppPreferences.getInstance(context).isQuickStartGuideFinished()) {
            // Start the quick start guide first if it is not finished already.
            Intent qsgIntent = new Intent(context, QsgActivity.class);
            qsgIntent.putExtra("com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP", intentToStartAfterSetup);
            intentToStartAfterSetup = qsgIntent;
        }
        // Clears any flags the caller set. NEW_TASK is needed because context need not be an
        // activity.
        intentToStartAfterSetup.setFlags(0);
        intentToStartAfterSetup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentToStartAfterSetup);
    }

    /**
     * Checks if an app update was performed to display some infos about the update.
     *
     * @return <code>true</code> if an app update was performed since the last call, otherwise <code>false</code>
     */
    private static boolean isAppUpgraded(Context context) {
        boolean canShowNewFeatDialog = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int savedVersionCode = AppPreferences.getInstance(context).getNewFeatDialogVersionCode();
            // Example: saved 120 with current 130 gives true. A first start (-1) or an unchanged
            // version gives false.
            canShowNewFeatDialog = ((savedVersionCode != -1) && (savedVersionCode < packageInfo.versionCode));
            if (canShowNewFeatDialog) {
                LauncherUpgrader.upgradeFrom(context, savedVersionCode);
            }
            // Saved versions older than the reset version run through the setup and the quick start guide again.
            if (savedVersionCode < ProviderHolder.getProvider().getSetupResetVersionCode()) {
                LauncherRegistry.getInstance().getLauncher().getDefaultType();
                LauncherRegistry.getInstance().getLauncher().getLastType();
                LauncherRegistry.getInstance().getLauncher().getDesiredType();
                // A first start (-1) also lands here whenever the reset version is above -1. Both
                // flags already default to false in that case.
                AppPreferences.getInstance(context).setInitialSetupFinished(false);
                AppPreferences.getInstance(context).setQuickStartGuideFinished(false);
            }
            // Stored on every successful call, so the next comparison is made against this
            // version.
            AppPreferences.getInstance(context).setNewFeatDialogVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package info cannot be read, nothing is stored and the method returns
            // false.
            Log.e("MySpin:GlobalFunctions", "Error on loading the" + " saved version code from the SharedPreferences"
                                            + ".  \"New Feature\"-dialog is not" + " shown.", e);
        }
        return canShowNewFeatDialog;
    }

    /**
     * Starts the timer for the log file output of the version.<br/> Must only used to show the Launcher version
     * number.<br/> Calling this method twice starts the version number log only once.
     *
     * @param context
     *         The context to find out the package info.
     */
    public static void startVersionLogTimer(final Context context) {
        synchronized (timerLock) {
            // Only the first call creates a timer. Later calls return without starting a second
            // log.
            if (versionLogTimer == null) {
                // Immediately report the launcher version, and every minute thereafter.
                // Prepare the launcher version for the log output.
                versionLogTimer = new Timer();
                String launcherVersion, appName;
                final String TAG = "MySpin:GlobalFunctions";
                PackageInfo packageInfo = null;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "failed startVersionLogTimer: No PackageInfo for LauncherApp!", e);
                }
                if (packageInfo != null) {
                    // Keeps only the last four decimal digits of versionCode, without leading
                    // zeros. Example: versionName "2.1" with versionCode 20105 gives "2.1.105".
                    final String GERRIT_BUILD_NUMBER = String.valueOf(packageInfo.versionCode % 10000);
                    launcherVersion = packageInfo.versionName + "." + GERRIT_BUILD_NUMBER;
                    appName = context.getString(R.string.app_name);
                } else {
                    launcherVersion = "N/A";
                    appName = "N/A";
                }
                // Copied into final locals so the anonymous TimerTask can capture them. The task
                // is scheduled with delay 0 and a period of 60 * 1000 ms.
                final String label = appName;
                final String versionLabel = launcherVersion;

                // Start logging launcher version every minute.
                versionLogTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.i(TAG, label + " version: " + versionLabel);
                    }
                }, 0, 60 * 1000);
            }
        }
    }

    /**
     * Open the Google Play Store and look for the given packageName
     *
     * @param context
     *         Any object implementing a context-method to start an activity.
     * @param packageName
     *         The package name of the app to be found on the Google Play Store.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // Web fallback for when no installed app handles the market: scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google"
                                                                           + ".com/store/apps/details?id="
                                                                           + packageName)));
        }
    }

    public static boolean isChinaRegion(Region region) {
        // A null region gives false. The comparison is case-insensitive against the country code
        // of Locale.CHINA, "CN".
        return ((region != null) && (region.getCountryCode().equalsIgnoreCase(Locale.CHINA.getCountry())));
    }

    public static boolean isNewsFeatureEnabled() {
        return LauncherRegistry.getInstance().getLauncher().getRegionType() == LauncherController.AvailabilityState.ENABLED;
    }

    public static boolean isRegionSupported() {
        // Stays false when region support is off or no region is known. A China region counts as
        // supported only if the provider allows it.
        boolean supported = false;
        if (ProviderHolder.getProvider().isRegionSupportEnabled()) {
            RegionImpl region = ControllerAccess.getControllerImpl().getCurrentRegion();
            if (region != null) {
                supported = !isChinaRegion(region) || ProviderHolder.getProvider().isChinaRegionSupported();
            }
        }
        return supported;
    }

    public static String formatTimestamp(final Context context, final long timestamp, final boolean hideInfo) {
        final Calendar now = Calendar.getInstance();
        final Calendar today = Calendar.getInstance();
        today.clear();
        // clear() before set() zeroes hour, minute, second and millisecond, so today starts at
        // local midnight. Without it, the current time of day would remain.
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Timestamps since the start of yesterday are shown relative to now.
        today.add(Calendar.DATE, -1);
        String displayDate;
        if (today.getTimeInMillis() < timestamp) {
            // Minimum resolution for the relative text: one second with hideInfo, otherwise one
            // day. One day yields "Today" or "Yesterday" rather than, for example, "5 minutes
            // ago".
            final long MINUTE_IN_MILLIS = hideInfo ? TimeUnit.SECONDS.toMillis(1) : TimeUnit.DAYS.toMillis(1);
            displayDate = DateUtils.getRelativeTimeSpanString(timestamp, now.getTimeInMillis(), MINUTE_IN_MILLIS)
                    .toString();
        } else {
            // Older timestamps get a full date with weekday, day, month name and year, ordered for
            // the default locale.
            final String DATE_FORMAT = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEdMMMMyyyy");
            displayDate = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(timestamp);
        }
        String TIME_FORMAT = null;
        // Follows the user's 12/24-hour setting. The leading ", " joins the time to the date text.
        if (DateFormat.is24HourFormat(context)) {
            TIME_FORMAT = ", HH:mm";
        } else {
            TIME_FORMAT = ", hh:mm a";
        }
        if (hideInfo) {
            // Adds seconds, so ", HH:mm" becomes ", HH:mm:ss" and ", hh:mm a" becomes ", hh:mm:ss
            // a".
            TIME_FORMAT = TIME_FORMAT.replace("mm", "mm:ss");
        }
        // Example without hideInfo in 24-hour mode: "Yesterday, 14:05".
        return displayDate + new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(timestamp);
    }
}
