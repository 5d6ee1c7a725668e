/*
 * Keeps one process-wide provider built on the application context and a single cloud service
 * object. The first getService call configures and starts that service from resources. Each live
 * service is then activated on its first request, with settings for the stored region. Region
 * changes and refreshServices deactivate the services, so the next getService activates them again
 * with current settings. All instance methods synchronize on the singleton, so starting,
 * activation and deactivation do not interleave.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsConfig;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsTracker;

import java.io.File;

/**
 * The app's single {@link LiveServiceProvider}: configures the {@link CloudService} from the
 * app's cloud settings (gateways, customer, generic user, trust store), starts it on first use and
 * activates each live service when it is first asked for.
 */
public final class LiveServiceFactory implements LiveServiceProvider {

    private static final String PREFS_NAME = "com.bosch.myspin.cloud.LiveServiceFactory";
    private static final String KEY_REGION = "region";

    private static LiveServiceFactory instance;

    private final Context context;
    private final CloudServiceApi cloudService = CloudService.createHosts();

    private LiveServiceFactory(Context context) {
        this.context = context;
    }

    public static synchronized LiveServiceFactory getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to the activity or
            // service that first asked for it.
            instance = new LiveServiceFactory(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Called when the configuration (e.g. the locale) changed: the active live services are
     * activated anew on their next use, so their requests carry the new language.
     */
    public static synchronized void refreshServices() {
        // Before getInstance has run nothing is active, so the call does nothing.
        if (instance != null) {
            instance.deactivateService(NewsFetcher.class);
            instance.deactivateService(AppRepository.class);
            instance.deactivateService(AnalyticsTracker.class);
        }
    }

    @Override
    public synchronized <T extends LiveService> T getService(Class<T> serviceClass) throws KeyboardLibException {
        try {
            // Configuring and starting happen only on the first call that finds the service not
            // started; later calls skip them.
            if (!((CloudService) cloudService).isStarted()) {
                cloudService.configure(createConfiguration());
                cloudService.start();
            }
            try {
                return cloudService.getLiveService(serviceClass);
            } catch (IllegalStateException notActive) {
                cloudService.activate(createSettings(serviceClass));
                return cloudService.getLiveService(serviceClass);
            }
        } catch (CloudConfigurationException | RuntimeException e) {
            throw new KeyboardFailureException("Live service " + serviceClass.getSimpleName()
                    + " is not available: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void deactivateService(Class<? extends LiveService> serviceClass) {
        cloudService.deactivate(serviceClass);
    }

    @Override
    public synchronized void onRegionChanged(Region oldRegion, Region newRegion) {
        // apply() makes the new code visible to getRegion at once, while the disk write happens in
        // the background. The deactivations then force each service to be activated again for the
        // new region on its next use.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_REGION, newRegion.getCountryCode()).apply();
        deactivateService(NewsFetcher.class);
        deactivateService(AnalyticsTracker.class);
        deactivateService(AppRepository.class);
    }

    /**
     * The region the services work for: the one last chosen, else the app's default region.
     */
    public com.bosch.softtec.cloud.client.sdk.myspin.common.Region getRegion() {
        // Falls back to the cloud_default_region string resource when no region has been stored
        // yet.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new com.bosch.softtec.cloud.client.sdk.myspin.common.Region(
                prefs.getString(KEY_REGION, context.getString(R.string.cloud_default_region)));
    }

    private CloudServiceConfiguration createConfiguration() {
        // All values come from app resources and the package info. getVersionName is called here,
        // so its failure surfaces during the first getService.
        ListCloudServiceConfiguration config = new ListCloudServiceConfiguration(context);
        config.setSources(context.getResources().getStringArray(R.array.cloud_gateways));
        config.setCustomerId(context.getString(R.string.cloud_customer_id));
        config.setLauncherId(context.getPackageName());
        config.setLauncherVersion(getVersionName());
        config.setConfigValue(context.getString(R.string.cloud_user));
        config.setConfigName(context.getString(R.string.cloud_password));
        config.setConfigFlag(true);
        config.setConfigOption(true);
        config.setKeyStore(R.raw.cloud_truststore, context.getString(R.string.cloud_keystore_password));
        return config;
    }

    private ServiceSettings createSettings(Class<? extends LiveService> serviceClass) {
        // Each service gets its own directory under <filesDir>/cloud, for example
        // <filesDir>/cloud/news.
        String storage = context.getFilesDir() + File.separator + "cloud";
        if (NewsFetcher.class.isAssignableFrom(serviceClass)) {
            return new NewsSettings(storage + File.separator + "news", getRegion());
        } else if (AnalyticsTracker.class.isAssignableFrom(serviceClass)) {
            return new AnalyticsConfig(true, getRegion());
        } else if (AppRepository.class.isAssignableFrom(serviceClass)) {
            // getBytes() encodes the resource string with the platform's default charset.
            WhitelistConfig config = new WhitelistConfig(context.getString(R.string.cloud_whitelist_storage_key).getBytes(),
                    storage + File.separator + "whitelist", "whitelist/whitelist", Build.VERSION.RELEASE);
            // The launcher applies the updates it is told of (AppListManager fetches on CHANGES).
            config.setUpdateAllowed(true);
            return config;
        }
        throw new IllegalArgumentException("No live service of type " + serviceClass);
    }

    private String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Can only happen if the app's own package is not found; getService wraps it like
            // other runtime failures.
            throw new IllegalStateException(e);
        }
    }
}
