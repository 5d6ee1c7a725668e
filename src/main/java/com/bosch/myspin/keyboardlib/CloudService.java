/*
 * Holds the single process-wide cloud connection service and the live services registered with it.
 * configure must come before start. It stops a running service, passes the settings to the
 * inherited connection layer, keeps a copy of the configuration and restarts the service if it was
 * running. start and stop attach and detach every registered live service. Live services are
 * stored under the class of the settings that created them and are looked up by the interface they
 * implement.
 */
package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class CloudService extends AbstractConnectionService implements CloudServiceApi {
    private static final Logger log = LoggerFactory.getLogger("CloudService");
    /**
     * Created eagerly; the private constructor leaves createHosts as the only way to reach it.
     */
    private static final CloudService         instance               = new CloudService();
    private boolean                           started;
    private CloudServiceConfiguration         configuration;
    private ConfigAdapterFactory liveServiceFactory = new ConfigAdapterFactory();
    private Map<Class<? extends ServiceSettings>, AbstractLiveService> liveServices            = new HashMap<>();

    private CloudService() {
    }

    public static CloudServiceApi createHosts() {
        return instance;
    }

    @Override
    public void configure(CloudServiceConfiguration configuration) throws IllegalStateException, CloudConfigurationException {
        // Remembers whether the service was running so it can be restarted at the end, because
        // stop clears this.started.
        boolean started = this.started;
        if (this.started) {
            log.info("Re-starting the CloudService because it is being configured newly.");
            stop();
        }

        configuration.validate();
        // A store set earlier is kept, so a later configure with another context still uses the
        // first store.
        if (getStore() == null) {
            setStore(new SharedPrefsStore(configuration.getContext()));
        }
        EventLogger.getInstance().init(configuration.getContext());
        EventLogger2.getInstance().setContext(configuration.getContext());
        try {
            super.configure(configuration.getSettings());
        } catch (CloudConfigException e1) {
            // Callers see only CloudConfigurationException, never the underlying CloudConfigException.
            throw new CloudConfigurationException(e1);
        }

        // start reads this field to decide whether the service is configured; the caller's object
        // itself is not kept.
        this.configuration = configuration.copy();
        if (started) {
            start();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (this.configuration == null) {
            throw new IllegalStateException("Cannot start CloudService since it is not configured.");
        }

        if (this.started) {
            log.warn("start() was called but CloudService is already started.");
        } else {
            super.start();

            // started is set before the services are attached, so isStarted already returns true
            // inside attach.
            this.started = true;

            for (AbstractLiveService service : this.liveServices.values()) {
                service.attach(this);
            }

            // The device id is recomputed on every start and compared with the stored one. Only on
            // a change is it stored and ping called.
            String newDeviceId = DeviceIdentity.computeDeviceId(getConfigurationCopy().getConfigValue(), getStore(),
                    getContext());
            if (DeviceIdentity.hasDeviceIdChanged(newDeviceId, getStore())) {
                log.info("Device has changed! Dropping credentials and storing new device information.");
                DeviceIdentity.storeDeviceId(newDeviceId, getStore());
                ping();
            }
        }
    }

    @Override
    public void stop() {
        if (!this.started) {
            log.warn("stop() was called but CloudService is already stopped.");
        } else {
            super.stop();

            for (AbstractLiveService service : this.liveServices.values()) {
                service.detach();
            }

            this.started = false;
        }
    }

    @Override
    public void activate(ServiceSettings liveServiceSettings) throws CloudConfigurationException {
        // When the service is stopped, an existing entry for the same settings class is not
        // detached; the put below simply replaces it.
        if (this.liveServices.containsKey(liveServiceSettings.getClass()) && isStarted()) {
            log.info("Re-starting live service '{}' since it is being configured newly.", liveServiceSettings.getClass());
            deactivate(this.liveServices.get(liveServiceSettings.getClass()).getClass());
        }
        AbstractLiveService service = liveServiceFactory.createAdapter(liveServiceSettings);
        // A service activated while stopped is attached later by start.
        if (isStarted()) {
            service.attach(this);
        }
        this.liveServices.put(liveServiceSettings.getClass(), service);
    }

    @Override
    public void deactivate(Class<? extends LiveService> lsap) {
        Map.Entry<Class<? extends ServiceSettings>, AbstractLiveService> entry = findLiveService(lsap);
        if (entry == null) {
            log.warn("Trying to deactivate {}, but it is not activated.", lsap);
        } else {
            if (isStarted()) {
                entry.getValue().detach();
            }
            this.liveServices.remove(entry.getKey());
        }
    }

    @Override
    public <T extends LiveService> T getLiveService(Class<T> lsap)
            throws IllegalStateException {
        Map.Entry<Class<? extends ServiceSettings>, AbstractLiveService> entry = findLiveService(lsap);
        if (entry == null) {
            throw new IllegalStateException("The requested LiveService was not activated!");
        }
        // This unchecked cast holds because findLiveService returns only values assignable to the
        // requested type.
        return (T) entry.getValue();
    }

    public boolean releaseConnection() {
        // Needs configure first, because configuration is read directly. Returns true only when an
        // active network exists and is connected or connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager) configuration.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void checkStarted() {
        // Sends a broadcast with a fixed action through the configured context and checks no
        // state.
        Intent intent = new Intent("com.bosch.softtec.cloud.client.sdk.myspin.ACTION_UNSUPPORTED_PROTOCOL_VERSION");
        configuration.getContext().sendBroadcast(intent);
    }

    public Context getContext() {
        return configuration.getContext();
    }

    public CloudServiceConfiguration getConfigurationCopy() {
        // Returns a new instance on each call. Any configuration that is not a
        // ListCloudServiceConfiguration is cast to DefaultCloudServiceConfiguration, so only these
        // two types are handled.
        return configuration instanceof ListCloudServiceConfiguration ?
                new ListCloudServiceConfiguration((ListCloudServiceConfiguration) configuration) :
                new DefaultCloudServiceConfiguration((DefaultCloudServiceConfiguration) configuration);
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public String getDeviceIdentifier() {
        // Recomputed on every call from the configuration, the store and the context.
        return DeviceIdentity.computeDeviceId(configuration.getConfigValue(), getStore(), configuration.getContext());
    }

    private Map.Entry<Class<? extends ServiceSettings>, AbstractLiveService> findLiveService(
            Class<? extends LiveService> lsap) {
        // Returns the first entry whose service class is the requested type or a subtype of it.
        // When several match, HashMap iteration order decides which one is returned.
        for (Map.Entry<Class<? extends ServiceSettings>, AbstractLiveService> entry : this.liveServices.entrySet()) {
            if (lsap.isAssignableFrom(entry.getValue().getClass())) {
                return entry;
            }
        }

        return null;
    }
}
