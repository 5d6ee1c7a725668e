package com.bosch.myspin.keyboardlib;

/**
 * Holder for a Provider implementation.
 */
public class ProviderHolder {

    /**
     * The instance of the provider implementation.
     */
    private static Provider provider;

    /**
     * Gets a provider.
     * If the provider does not exist, it will be created by calling the default constructor.
     *
     * @return The instance, which should be the same for all calls.
     */
    public static Provider getProvider() {
        // Created on first use; later calls return the same DefaultProvider instance.
        if (ProviderHolder.provider == null) {
            ProviderHolder.provider = new DefaultProvider();
        }
        return ProviderHolder.provider;
    }
}
