package com.bosch.myspin.disconnected.launcher.common;

/**
 * The activity hosting the main menu and the connection pages.
 */
public interface MenuHost {

    /** Starts the Wi-Fi connection service and shows the setup guide or the connectivity page. */
    void startConnectionFlow();

    /** Shows the setup guide with the pairing instructions. */
    void showSetupFragment();

    /** Shows the connectivity page. */
    void showConnectedFragment();

    /** Stops the Wi-Fi connection service and the return to the car. */
    void stopWlanService();

    /** Starts the Wi-Fi connection service again with the return to the car. */
    void enableWlanAndStart();

    /** Leaves the connection pages for the phone's main menu. */
    void onFallbackRequested();
}
