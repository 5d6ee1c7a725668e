package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherlib.Region;

/**
 * Thrown if the given {@link Region} isn't supported.
 */
public class UnsupportedRegionException extends KeyboardException {

    /**
     * Creates an exception based on the unsupported region.
     * 
     * @param aRegion the unsupported region.
     */
    public UnsupportedRegionException(final Region aRegion) {
        // aRegion must be non-null, since it is dereferenced to build the message.
        super("The region (" + aRegion.toString() + " - " + aRegion.getDisplayName(null)
                        + ") is not a supported region.");
    }

    /**
     * Creates an exception based on the exception.
     * 
     * @param aMessage an error message.
     * @param aCause the cause.
     */
    public UnsupportedRegionException(final String aMessage, final Throwable aCause) {
        // The cause stays available through getCause.
        super(aMessage, aCause);
    }
}
