/*
 * Builds an EntryPoint from the URL, user name, password and package name, passed in that order.
 */
package com.bosch.myspin.launcherlib;

import com.bosch.myspin.keyboardlib.EntryPoint;

/**
 * Configuration of a {@link LauncherApp}
 */
public class LauncherEntry extends EntryPoint {

    public LauncherEntry(String url, String userName, String password, String packageName) {
        super(url, userName, password, packageName);
    }
}
