package com.bosch.myspin.launcherapp.commonlib.launcher;

import android.content.Intent;
import android.hardware.usb.UsbAccessory;

import unnamed.UsbAccessoryLauncher;

/**
 * Proxy Activity for accessory Intents.
 * <p/>
 * It puts the connected {@link UsbAccessory} into the forwarded Intent and forwards it to the
 * {@link AoapForwardActivity}.
 *
 * @see UsbAccessoryLauncher
 */
public class AoapProxyActivity extends UsbAccessoryLauncher {

    @Override
    public void addAccessoryExtras(UsbAccessory accessory, Intent forwardIntent) {
        // This key carries the accessory along the chain, because AoapForwardActivity passes the
        // same Intent on with only its class changed.
        forwardIntent.putExtra("com.bosch.myspin.INTENT_EXTRA_USB_ACCESSORY_OF_CONNECTED_HEAD_UNIT", accessory);
    }

    @Override
    public Class<?> getTargetActivity() {
        return AoapForwardActivity.class;
    }
}
