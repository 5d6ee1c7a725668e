package com.bosch.myspin.keyboardlib;

/**
 * Small helper class that provides an instance of {@link Controller}
 *
 */
public class ControllerProvider {
    private static Controller instance;

    /**
     * @return the instance of {@link Controller}. It will only be
     *         initialized once!
     */
    public static Controller getInstance() {
        // Created on the first call; every later call returns the same ControllerImpl.
        if (null == instance) {
            instance = new ControllerImpl();
        }
        return instance;
    }

}
