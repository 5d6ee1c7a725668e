package com.bosch.myspin.keyboardlib;

/**
 * Exception, that is thrown if a configuration or service settings could not be validated.
 *
 */
public class CloudConfigurationException extends CloudConfigException {

    /**
     * Creates a new exception without message.
     */
    public CloudConfigurationException() {
        super();
    }

    /**
     * Creates a new exception with the given message.
     *
     * @param message The message describing what was wrong with the configuration.
     */
    public CloudConfigurationException(String message) {
        super(message);
    }

    /**
     * Creates a new exception which was caused by the given exception.
     *
     * @param cause The cause of this exception.
     */
    public CloudConfigurationException(Throwable cause) {
        // Used by CloudServiceConfiguration.validate to wrap a CloudConfigException thrown by the
        // settings.
        super(cause);
    }
}
