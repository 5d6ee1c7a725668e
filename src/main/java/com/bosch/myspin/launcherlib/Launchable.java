package com.bosch.myspin.launcherlib;

/**
 * Marker interface for configurations that can be passed to {@code LauncherController.launch(...)}
 */
public interface Launchable {
}
