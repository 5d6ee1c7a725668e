package com.bosch.myspin.serversdk.focuscontrol;

/**
 * A component of the server SDK's registry {@link com.bosch.myspin.serversdk.SdkComponents}, which
 * creates it on first use; no other member of it is called.
 */
public class FocusController {
}
