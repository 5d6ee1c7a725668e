package com.bosch.myspin.launcherlib.internal;

import com.bosch.myspin.keyboardlib.ControllerProvider;

/**
 * Special {@link AppInfo}, that represents integrated navigation from the IVI.
 */
class EmbeddedNavigationApp extends AppInfo {

    /**
     * Identifier used to identify embedded navigation.
     */
    static final String EMBEDDED_NAVI_IDENTIFIER = "#EMBEDDED_NAVIGATION";

    @Override
    public String getTitle() {
        return EMBEDDED_NAVI_IDENTIFIER;
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public boolean isDeprecated() {
        // Returning true sends isLaunchable down the path that builds the navigation intent from
        // this package's own name.
        return true;
    }

    @Override
    public boolean isInstalled() {
        // Queried live on each call, so the result follows the current availability of embedded
        // navigation.
        return ControllerProvider.getInstance().isEmbeddedNavigationAvailable();
    }
}
