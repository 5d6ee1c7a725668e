/*
 * Describes one app the launcher can show and start, including its type, package, URL, extras,
 * text, icon, metadata and install state. createLaunchIntent turns it into an Intent for a given
 * Context.
 */
package com.bosch.myspin.launcherlib;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface LauncherApp {

    AppType getType();

    String getPackageName();

    Map<String, String> getExtras();

    String getUrl();

    String getDescription();

    String getTitle();

    AppIcon getIcon();

    /**
     * The returned LauncherEntry carries a web app's URL, user name, password and package
     * name.
     */
    LauncherEntry getConfiguration();

    /**
     * The debug flag is passed through to implementations.
     */
    Intent createLaunchIntent(Context context, boolean debug);

    boolean isInstalled();

    long getInstallTime();

    @Deprecated
    boolean isDeprecated();

    String getVersion();

    Set<AppMetadata> getMetadata();

    String getLabel(Locale locale);
}
