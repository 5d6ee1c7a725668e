package com.bosch.myspin.keyboardlib;

/**
 * Implement this interface to communicate with the service.
 *
 */
public interface CloudServiceApi {

    /**
     * Starts the CloudService.
     *
     * @throws IllegalStateException If the CloudService has not been configured, yet.
     * @see #configure(CloudServiceConfiguration)
     */
    void start() throws IllegalStateException;

    /**
     * Stops the CloudService. If the CloudService is not running, nothing happens.
     *
     * @see #start()
     */
    void stop();


    /**
     * Configures the CloudService. If the CloudService is already running, it is stopped before applying
     * the given configuration.
     *
     * @param cloudServiceConfig Immutable CloudServiceConfiguration to use.
     * @throws CloudConfigurationException May be thrown, if the configuration could not be applied.
     * @see #start()
     * @see #stop()
     */
    void configure(CloudServiceConfiguration cloudServiceConfig) throws IllegalStateException,
            CloudConfigurationException;

    /**
     * Activates a {@link LiveService} to enable usage through {@link #getLiveService(Class)}.
     *
     * @param liveServiceConfig The configuration to use for the {@link LiveService}.
     */
    void activate(ServiceSettings liveServiceConfig) throws CloudConfigurationException;

    /**
     * Deactivates a {@link LiveService}. If the live service has not been activated, the call is
     * ignored.
     *
     * @param liveServiceApiClass The class of the {@link LiveService} to deactivate.
     */
    void deactivate(Class<? extends LiveService> liveServiceApiClass);

    /**
     * Obtains an activated live service with a given type.
     *
     * @param liveServiceApiClass The class of the {@link LiveService} to obtain.
     * @return The {@link LiveService} implementation for the requested type.
     * @throws IllegalStateException If the requested live service is unknown or has not been activated.
     */

    <T extends LiveService> T getLiveService(Class<T> liveServiceApiClass)
            throws IllegalStateException;

    String getDeviceId();

    void connect();

    void reset();

    String getSessionId();

    void ping();

}
