package com.bosch.myspin.launcherlib.internal;

import android.graphics.drawable.Drawable;

import com.bosch.myspin.launcherlib.AppIcon;

/**
 * {@link AppIcon} implementation.
 */
class AppIcons implements AppIcon {

    /**
     * The icon to display for launching.
     */
    private final Drawable icon;

    /**
     * The label text of the app to display with the icon.
     */
    private final String label;

    private final int index;

    /**
     * Icon for the badge to show or NULL.
     */
    private final Drawable badgeIcon;

    /**
     * badgeIcon may be null when no badge is to be shown. The label is returned unchanged by
     * getLabel.
     */
    AppIcons(final Drawable icon, final String label, final Drawable badgeIcon, int index) {
        this.icon = icon;
        this.label = label;
        this.badgeIcon = badgeIcon;
        this.index = index;
    }

    @Override
    public Drawable getDrawable() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

}
