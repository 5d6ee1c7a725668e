/*
 * Supplies a launcher app's icon as an Android Drawable.
 */
package com.bosch.myspin.launcherlib;

import android.graphics.drawable.Drawable;

public interface AppIcon {

    Drawable getDrawable();
}
