package com.bosch.myspin.disconnected.launcher.mainmenu.apps.vehiclelayout;

/**
 * Interface to notify any listeners of an app icon layout change.
 */
public interface VehicleLayoutListener {

    /**
     * Called after the pages are rebuilt and whenever page scrolling settles to idle.
     */
    public void onLayoutChanged();

}
