/*
 * Sets up the launcher application when it starts: crash reporting, registration with the
 * LauncherRegistry, the block-screen notification, the app locale and the default keyboard. On
 * configuration changes it keeps locale, keyboard and notification in step. Locale choice goes
 * through LocaleManager, which receives the languages from a resource string plus the fallback's
 * language; updateLocales copies the result into static lists that static getters expose.
 * Lifecycle callbacks count started and stopped activities in static fields, which drive
 * isAppVisible and switch the WLAN P2P launcher auto start off while any activity is started.
 */
package com.bosch.myspin.disconnected;

import com.bosch.myspin.launcherapp.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.bosch.myspin.disconnected.common.HomeNotification;
import com.bosch.myspin.disconnected.common.NotificationChannelManager;
import com.bosch.myspin.disconnected.crashreport.CrashLogFileSender;
import com.bosch.myspin.disconnected.crashreport.SharedPreferenceSender;
import com.bosch.myspin.keyboardlib.BaseApplication;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.launcherlib.BlockScreenBuilder;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.wlan.WlanP2pUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Application of the Launcher App which sets up crash reporting, locales, keyboards and
 * notifications and tracks the activity lifecycle.
 */
@ReportsCrashes(formUri = "")
public class MySpinApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * These counts only grow; visibility is derived by comparing startedCount with stoppedCount.
     */
    private static int resumedCount;
    private static int pausedCount;
    private static int startedCount;
    private static int stoppedCount;

    private LocaleManager localeManager;
    private KeyboardManager keyboardManager;
    private AppPreferences appPreferences;

    /**
     * currentLocale and currentLocaleList hold the system's choice, captured before any fallback
     * is applied. currentLocaleList is only set on API 24 and later.
     */
    private static Locale currentLocale;
    private static LocaleList currentLocaleList;
    /**
     * Null until onCreate has run updateLocales.
     */
    private static List<Locale> preferredLocales;
    private static List<Locale> configuredLocales;

    private static Context appContext;

    private static final Locale fallbackLocale = Locale.US;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getAppContext works for code that runs later in onCreate.
        appContext = getApplicationContext();

        ACRA.init(this);
        ACRA.getErrorReporter().addReportSender(new CrashLogFileSender());
        ACRA.getErrorReporter().addReportSender(new SharedPreferenceSender());

        // Registration comes before showNotification, which needs the launcher from the registry
        // to set the block screen.
        LauncherRegistry.getInstance().register(MySpinApplication.this, HomeNotification.buildNotification(this));
        showNotification();
        scheduleTestCrash();

        registerActivityLifecycleCallbacks(this);

        // Ensure the App is shown using the language selected at the local Phone/Tablet app.
        List<String> supportedLanguages = new ArrayList<>(Arrays.asList(getString(R.string.supportedLanguages).split(",")));
        // The fallback's language is always added, so fallbackLocale itself always passes
        // supportsLocale.
        supportedLanguages.add(fallbackLocale.getLanguage());
        localeManager = new LocaleManager(supportedLanguages);

        if (Build.VERSION.SDK_INT >= 24) {
            currentLocale = LocaleList.getDefault().get(0);
            currentLocaleList = LocaleList.getDefault();

            boolean localeApplied = false;
            LocaleList adjustedLocales = LocaleList.getAdjustedDefault();
            // Walks the adjusted default list in order and stops at the first supported locale.
            // applyLocaleList then moves that locale to the front of the default list.
            for (int index = 0; index < adjustedLocales.size() && !localeApplied; index++) {
                Locale locale = adjustedLocales.get(index);
                if (localeManager.supportsLocale(locale)) {
                    localeManager.applyLocaleList(this, locale, LocaleList.getDefault());
                    localeApplied = true;
                }
            }

            // No supported locale was found, so US English is put first, with the user's locales
            // behind it.
            if (!localeApplied) {
                localeManager.applyLocaleList(this, fallbackLocale, LocaleList.getDefault());
            }
        } else {
            currentLocale = Locale.getDefault();
            // Before API 24, only the single default locale is checked, and it is replaced with US
            // English if unsupported.
            if (!localeManager.supportsLocale(currentLocale)) {
                localeManager.applyLocale(this, fallbackLocale);
            }
        }
        // Runs after the fallback, so Locale.getDefault already reflects it. For example, before
        // API 24 with fr_FR not in the supported list, configured becomes [fr_FR] and preferred
        // becomes [fr_FR, en_US].
        updateLocales();

        // Prepare required keyboard according to selected language.
        keyboardManager = new KeyboardManager();
        // Called after the locale is applied, so the keyboard follows the final default locale
        // when the input method has no subtype.
        keyboardManager.updateDefaultKeyboard(getApplicationContext());

        // Read by onActivityStarted and onActivityStopped.
        appPreferences = AppPreferences.getInstance(this);

        NotificationChannelManager.createNotificationChannels(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // Properly unregister from the Launcher Registry.
        LauncherRegistry.getInstance().unregister();
        // Unregisters before the framework's own teardown.
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Build.VERSION.SDK_INT >= 24) {
            currentLocale = newConfig.getLocales().get(0);
            currentLocaleList = newConfig.getLocales();

            // Only the first adjusted locale is checked here, unlike onCreate, which searches the
            // whole list. A supported first locale leaves the configuration untouched.
            if (!localeManager.supportsLocale(LocaleList.getAdjustedDefault().get(0))) {
                localeManager.applyLocaleList(this, fallbackLocale, newConfig.getLocales());
            }
        } else {
            currentLocale = newConfig.locale;
            if (!localeManager.supportsLocale(currentLocale)) {
                localeManager.applyLocale(this, fallbackLocale);
            }
        }
        updateLocales();

        // Prepare required keyboard according to selected language.
        keyboardManager.updateDefaultKeyboard(getApplicationContext());

        // Update the notification on language changes.
        showNotification();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void updateLocales() {
        List<Locale> preferred = new ArrayList<>();
        List<Locale> configured = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and later, both lists take every locale of the system list, in order.
            for (int index = 0; index < currentLocaleList.size(); index++) {
                preferred.add(currentLocaleList.get(index));
                configured.add(currentLocaleList.get(index));
            }
        } else {
            preferred.add(currentLocale);
            configured.add(currentLocale);
        }
        // Adds the effective default locale, such as an applied fallback, to preferred only, and
        // only if it is not already listed.
        if (!preferred.contains(Locale.getDefault())) {
            preferred.add(Locale.getDefault());
        }

        preferredLocales = preferred;
        configuredLocales = configured;
    }

    public static List<Locale> getPreferredLocales() {
        return preferredLocales;
    }

    public static List<Locale> getConfiguredLocales() {
        return configuredLocales;
    }

    private void showNotification() {
        BlockScreenBuilder blockScreenBuilder = new BlockScreenBuilder();
        blockScreenBuilder.setIconResId(R.drawable.block_screen_icon);

        // A debug setting that turns off the manual-disconnect part of the block screen.
        if (AppPreferences.getInstance(this).isDebugBlockScreenDisabled()) {
            blockScreenBuilder.setManualDisconnectEnabled(false);
        }

        // The texts and the secondary icon are only set when the provider supports disconnecting.
        // Otherwise only the icon and the debug setting are configured.
        if (ProviderHolder.getProvider().isDisconnectAvailable()) {
            String connectedText = getString(R.string.connectedLabel);
            String disconnectedText = getString(R.string.disconnectedLabel);

            blockScreenBuilder.setTitle(getString(R.string.blockScreenTitle))
                    .setCaption(getString(R.string.blockScreenCaption, connectedText))
                    .setDescription(getString(R.string.blockScreenDescription))
                    .setDisconnectEnabled(true)
                    .setSecondaryIconResId(R.drawable.block_screen_secondary_icon)
                    .setManualDisconnectTitle(getString(R.string.manualDisconnectTitle))
                    .setManualDisconnectDescription(getString(R.string.manualDisconnectDescription, disconnectedText))
                    .setManualDisconnectIcon(getResources().getColor(R.color.manualDisconnectColor));
        }

        // Replaces the launcher's block screen on each call, so calling this after a language
        // change rebuilds it with the new strings.
        LauncherRegistry.getInstance().getLauncher().setBlockScreen(blockScreenBuilder.build(this));
    }

    private void scheduleTestCrash() {
        if (AppPreferences.getInstance(getApplicationContext()).isDebugCrashLauncher()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The setting is checked again when the timer fires after 60000 ms, so
                    // clearing it within that minute prevents the crash. The exception is thrown
                    // on the Timer thread.
                    if (AppPreferences.getInstance(getApplicationContext()).isDebugCrashLauncher()) {
                        throw new RuntimeException("The Launcher App crashed as intended.");
                    }
                }
            }, 1000 * 60); // Crash after 60 seconds
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Deactivate auto start for the launcher while the app is in the foreground.
        if (appPreferences.isWlanP2pConnectivityAvailable()) {
            // Equal counts before the increment mean no activity was started, so the app is coming
            // to the foreground.
            if (startedCount == stoppedCount) {
                WlanP2pUtils.activateLauncherAutoStart(this, false);
            }
        }

        startedCount++;
    }

    @Override
    public final void onActivityResumed(Activity activity) { resumedCount++; }

    @Override
    public final void onActivityPaused(Activity activity) { pausedCount++; }

    @Override
    public final void onActivityStopped(Activity activity) {
        stoppedCount++;

        // Activate auto start again if the app is in background.
        if (appPreferences.isWlanP2pConnectivityAvailable()) {
            // Equal counts after the increment mean the last started activity has stopped. For
            // example: A starts (auto start off), B starts, A stops, B stops (auto start on).
            if (stoppedCount == startedCount) {
                WlanP2pUtils.activateLauncherAutoStart(this, true);
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public final void onActivityDestroyed(Activity activity) { }

    /**
     * True while at least one activity is between onActivityStarted and onActivityStopped.
     */
    public static boolean isAppVisible() { return startedCount > stoppedCount; }
}
