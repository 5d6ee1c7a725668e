package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * Interface for the main menu items.
 */
public interface MenuEntry {
    /**
     * Gets the order.
     * @return the order
     */
    int getOrder();

    /**
     * Gets the icon.
     * @param context application context
     * @return the icon of the menu entry
     */
    Drawable getIcon(Context context);

    /**
     * Gets the title of the menu entry.
     * @param context application context
     * @return the title of the menu entry
     */
    String getTitle(Context context);

    /**
     * Checks for a badge of the menu entry.
     * @param context application context
     * @return {@code true} if the menu entry has a badge, otherwise {@code false}
     */
    boolean hasBadge(Context context);

    /**
     * Creates the fragment of the menu entry.
     * @param context application context
     * @return the generated fragment to show within the app launcher
     */
    Fragment createFragment(Context context);

    /**
     * Creates the intent of the menu entry.
     * @param context application context
     * @return an intent to launch
     */
    Intent createIntent(Context context);

}
