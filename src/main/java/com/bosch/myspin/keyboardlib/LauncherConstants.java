package com.bosch.myspin.keyboardlib;

/**
 * Simple set of constants used to identify the mySPIN Launcher.
 */
public final class LauncherConstants {

    /**
     * Package Name of the mySPIN Launcher.
     */
    public static String launcherPackage = "com.bosch.myspin.launcherapp";

}
