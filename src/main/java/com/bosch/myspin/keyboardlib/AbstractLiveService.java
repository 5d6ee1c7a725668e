package com.bosch.myspin.keyboardlib;

import android.os.Build;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.util.Locale;

/**
 * Base class for all live services. It provides some common functionality like handling attaching
 * and detaching.
 */
public abstract class AbstractLiveService implements LiveService {

    /**
     * The {@link CloudService} this {@link AbstractLiveService} is attached to.
     */
   protected CloudService cloudService;

    /**
     * The customer id taken from the configuration.
     */
    protected String language;

    /**
     * The launcher id taken from the configuration.
     */
    protected String country;

    /**
     * The launcher version taken from the configuration.
     */
    protected String variant;

    protected Region region;

    protected RequestInformation2 requestBuilder =
            new RequestInformation2();

    /**
     * Attaches this service to a {@link CloudService}.
     *
     * @param cloudService The {@link CloudService} this {@link AbstractLiveService} should be attached
     *                     to.
     */
    public synchronized void attach(CloudService cloudService) {
        // language, country and variant take the customer id, launcher id and launcher version,
        // not locale values.
        this.cloudService = cloudService;
        // Values are fixed at attach time. A new configuration takes effect when
        // CloudService.start attaches the service again.
        CloudServiceConfiguration config = cloudService.getConfigurationCopy();
        this.language = config.getCustomerId();
        this.country = config.getLauncherId();
        this.variant = config.getLauncherVersion();

        requestBuilder.setCloudSdkVersion(cloudService.getDeviceId());
        requestBuilder.setCustomerId(config.getCustomerId());
        // Uses the default locale at attach time. A later locale change is not seen until the next
        // attach.
        requestBuilder.setRegion(getLanguage().getIsoCode());
        // Stays null for every locale that is not Chinese.
        requestBuilder.setLanguageVariant(getContext());
        requestBuilder.setLauncherId(config.getLauncherId());
        requestBuilder.setLauncherVersion(config.getLauncherVersion());
        requestBuilder.setPlatform(Platform2.ANDROID);
        // The OS_VERSION entry must be a String, or attach throws ClassCastException.
        requestBuilder.setPlatformVersion((String) config.getOsProperties().get(DeviceProperty.OS_VERSION));
    }

    protected Language getLanguage() {
        return new Language(Locale.getDefault().getLanguage());
    }

    /**
     * Before API 24 the country decides: zh_TW gives "traditional", and zh_HK gives "simplified".
     * From API 24 the script decides, so zh-Hant-HK gives "traditional".
     */
    private String getContext() {
        String result = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (Locale.CHINESE.getLanguage().equals(language)) {
            if (Build.VERSION.SDK_INT < 24) {
                String country = locale.getCountry();
                if (Locale.TRADITIONAL_CHINESE.getCountry().equals(country)) {
                    result = "traditional";
                } else {
                    result = "simplified";
                }
            } else {
                String script = locale.getScript();
                if ("Hant".equals(script)) {
                    result = "traditional";
                } else {
                    result = "simplified";
                }
            }
        }
        return result;
    }

    public synchronized void detach() {
        // The other fields stay set. Only ensureActive fails after this.
        this.cloudService = null;
    }

    /**
     * The service must be attached and the CloudService started.
     */
    protected synchronized void ensureActive() throws IllegalStateException {
        if (this.cloudService == null) {
            throw new IllegalStateException(
                    "LiveService is not activated. Service cannot be used when not activated");
        } else if (!this.cloudService.isStarted()) {
            throw new IllegalStateException(
                    "CloudService is not started. The LiveService cannot be used while the CloudService is stopped.");
        }
    }
}
