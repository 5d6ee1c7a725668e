package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

/**
 * Listener interface for the host of the apps and categories list
 */
public interface HostListener {
    /**
     * Called when the list switches between the apps list and the category list
     * @param visible If the apps list filtered by a category is visible now
     */
    void onVisibilityChanged(boolean visible);
}
