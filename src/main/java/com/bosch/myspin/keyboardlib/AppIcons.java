package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;

/**
 * Implements the means to provide (virtual) app icons.
 * Depending on application type a default app icon
 * can be provided e.g. mySPIN Music is used as default
 * for Music apps.
 */
public class AppIcons {

    /**
     * Returns appropriate app icon for applications (virtual, third party, ...). For virtual apps with an url the
     * virtual app icon is used if there is one, otherwise the icon of the application.
     *
     * @param application
     *            LauncherApp.
     * @return the drawable
     */
    public static Drawable getAppIcon(LauncherApp application, Context context) {
        final Drawable icon;
        // Only virtual apps that have a URL try a built-in icon. Other apps, and virtual apps with
        // an unknown title, use the icon the app itself provides.
        if (application.getType().equals(AppType.VIRTUAL) && application.getUrl() != null) {
            Drawable defaultIcon = getVirtualAppIcon(application.getTitle(), context);
            icon = (defaultIcon != null) ? defaultIcon : application.getIcon().getDrawable();
        } else {
            icon = application.getIcon().getDrawable();
        }
        return icon;
    }

    /**
     * Provide virtual app icon by given name. If there is no icon for this virtual app, returns null.
     *
     * @param title
     *            the application title.
     * @param context the {@link Context}.
     * @return virtual app icon by title.
     */

    private static Drawable getVirtualAppIcon(String title, Context context) {
        Drawable icon = null;
        if (title != null) {
            // Titles are matched exactly and case-sensitively. The null check matters because
            // switching on a null String throws NullPointerException.
            switch (title) {
                case "com.bosch.myspin.music":
                    icon = ContextCompat.getDrawable(context, R.drawable.virtual_music_icon);
                    break;
                case "com.bosch.myspin.maps":
                    icon = ContextCompat.getDrawable(context, R.drawable.virtual_maps_icon);
                    break;
                // Dialer has a virtual icon here but no entry in getDefaultAppIcon.
                case "com.bosch.myspin.dialer":
                    icon = ContextCompat.getDrawable(context, R.drawable.virtual_dialer_icon);
                    break;
                case "com.bosch.myspin.calendar":
                    icon = ContextCompat.getDrawable(context, R.drawable.virtual_calendar_icon);
                    break;
                case "com.bosch.myspin.contacts":
                    icon = ContextCompat.getDrawable(context, R.drawable.virtual_contacts_icon);
                    break;
                default:
                    break;
            }
        }
        return icon;
    }

    /**
     * The default app icon for an app. Icons are provided for Maps, Music, Calendar and Contacts apps. For other
     * applications null is returned.
     *
     * @param application The application
     * @param context The context
     * @return drawable by appName
     */
    public static Drawable getDefaultAppIcon(final LauncherApp application, Context context) {
        Drawable icon = null;
        // No null guard here: a null title throws NullPointerException from the switch. Titles not
        // listed give null.
        switch (application.getTitle()) {
            case "com.bosch.myspin.music":
                icon = ContextCompat.getDrawable(context, R.drawable.default_music_icon);
                break;
            case "com.bosch.myspin.maps":
                icon = ContextCompat.getDrawable(context, R.drawable.default_maps_icon);
                break;
            case "com.bosch.myspin.calendar":
                icon = ContextCompat.getDrawable(context, R.drawable.default_calendar_icon);
                break;
            case "com.bosch.myspin.contacts":
                icon = ContextCompat.getDrawable(context, R.drawable.default_contacts_icon);
                break;
            default:
                break;
        }
        return icon;
    }
}
