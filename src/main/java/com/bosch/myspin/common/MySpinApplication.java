package com.bosch.myspin.common;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import unnamed.BaseApplication;
import unnamed.FontRegistry;
import unnamed.PrimaryReportSender;
import com.bosch.myspin.launcherapp.R;
import unnamed.SecondaryReportSender;

/**
 * Application class which sets up crash reporting, fonts and the application locale.
 *
 * This class additionally implements the interface {@link android.app.Application.ActivityLifecycleCallbacks}
 * to count the lifecycle state changes of the {@link android.app.Activity}'s of this application.
 *
 * On configuration changes the locale is updated and the change is remembered.
 *
 */
@ReportsCrashes(formUri = "")
public class MySpinApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Static so isInForeground can be asked without an instance. Started minus stopped is the
     * number of visible activities.
     */
    private static int pausedCount;
    private static int startedCount;
    private static int stoppedCount;
    private static int resumedCount;
    private boolean configurationChanged;

    private LocaleHelper localeHelper;

    private static final Locale defaultLocale = Locale.US;

    @Override
    public void onCreate() {
        super.onCreate();
        // Report senders are added after init, which sets up the error reporter they attach to.
        ACRA.init(this);
        ACRA.getErrorReporter().addReportSender(new PrimaryReportSender());
        ACRA.getErrorReporter().addReportSender(new SecondaryReportSender());
        // Scheduled after crash reporting is set up, so the test exception gets reported.
        scheduleCrashTest();
        FontRegistry.getInstance().register(this, "medium", getString(R.string.font_medium));
        FontRegistry.getInstance().register(this, "light", getString(R.string.font_light));
        registerActivityLifecycleCallbacks(this);

        // The default locale's language is always appended, so "de,fr" becomes [de, fr, en] and
        // the fallback is itself supported.
        List<String> supportedLocaleStrings = new ArrayList<>(Arrays.asList(getString(R.string.supported_languages).split(",")));
        supportedLocaleStrings.add(defaultLocale.getLanguage());
        localeHelper = new LocaleHelper(supportedLocaleStrings);

        // currentLocale keeps the user's first choice even when it is unsupported. Only the
        // applied resources fall back to US English, and on API 24+ the user's list is passed
        // along.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = LocaleList.getDefault().get(0);
            if (!localeHelper.isSupported(LocaleList.getAdjustedDefault().get(0))) {
                localeHelper.applyLocale(this, defaultLocale, LocaleList.getDefault());
            }
        } else {
            currentLocale = Locale.getDefault();
            if (!localeHelper.isSupported(currentLocale)) {
                localeHelper.applyLocale(this, defaultLocale);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = newConfig.getLocales().get(0);
            if (!localeHelper.isSupported(LocaleList.getAdjustedDefault().get(0))) {
                localeHelper.applyLocale(this, defaultLocale, newConfig.getLocales());
            }
        } else {
            currentLocale = newConfig.locale;
            if (!localeHelper.isSupported(currentLocale)) {
                localeHelper.applyLocale(this, defaultLocale);
            }
        }
        // Set for every configuration change, not only locale changes. It stays true until
        // clearConfigurationChanged is called.
        configurationChanged = true;
    }

    public boolean isConfigurationChanged() {
        return configurationChanged;
    }

    public void clearConfigurationChanged() {
        configurationChanged = false;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Nothing to do
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        stoppedCount++;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing to do
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Nothing to do
    }


    /**
     * Schedules a {@link TimerTask}
     * which throws a {@link RuntimeException} to test if {@link ACRA} automated crash reporting works correctly
     * only when the option for crash reporting test is enabled
     */
    private void scheduleCrashTest() {
        if (AppConfig.getInstance(getApplicationContext()).isCrashTestEnabled()) {
            Timer doAfterDelay = new Timer();
            // 60,000 ms, one minute after startup.
            final int delay = 60 * 1000;
            doAfterDelay.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Checked again when the timer fires, so turning the option off within the
                    // minute prevents the crash. The exception is thrown on the Timer thread.
                    if (AppConfig.getInstance(getApplicationContext()).isCrashTestEnabled()) {
                        throw new RuntimeException("The Launcher App crashed as intended.");
                    }
                }
            }, delay);
        }
    }

    /**
     * @return returns true if at least one activity of this application is in the foreground / visible to the user
     */
    public static boolean isInForeground() {
        // True while more activities have been started than stopped, meaning at least one is
        // between onStart and onStop.
        return startedCount > stoppedCount;
    }

    private static Locale currentLocale;

    /**
     * @return the Locale used in this application and should be activated
     */
    public static Locale getCurrentLocale() {
        // Null until onCreate sets it, and the JVM default is returned then.
        if (currentLocale != null) {
            return currentLocale;
        } else {
            return Locale.getDefault();
        }
    }

}
