/*
 * Tracks a map's zoom-controls flag and pushes changes to a web view page as JavaScript.
 */
package com.bosch.myspin.keyboardlib;

public class MapOptions2 {
    private boolean zoomControlsEnabled;

    protected MapOptions2(boolean zoomControlsEnabled) {
        this.zoomControlsEnabled = zoomControlsEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return this.zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean zoomControlsEnabled) {
        // The flag is sent first, then a command to apply the options; the getter only reads the
        // stored field and never queries the page.
        WebViewCommands.webViewExecuteCommand("javascript:mySpinMapOptionsZoomControl(" + zoomControlsEnabled + ")");
        WebViewCommands.webViewExecuteCommand("javascript:mySpinMapSetMapOptions()");
        this.zoomControlsEnabled = zoomControlsEnabled;
    }
}
