/*
 * Opens the file descriptor of a USB accessory in Android Open Accessory mode and recognises the
 * intent that announces an attached accessory. openAccessory yields a descriptor only when both
 * arguments are non-null, the accessory is the one the UsbManager lists first, permission was
 * granted and the fd is positive; every other case gives null. The class keeps no state.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.keyboardlib.DeepHmiLog.LogCategory;

import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

/**
* Helper class to open the USB HOST to ACCESSORY connection.
*/
final class AoapAccessoryHelper {

   private static final LogCategory LOG_COMPONENT = LogCategory.ConnLifecycle;

   /**
    * Open an AoapUsbAccessory pairs.
    *
    * @param usbManager         The usb manager.
    * @param attachedAccessory the usb accessory connected to the mobile
    * @return the parcelable file descriptor to accessory to read and write.
    * Or null if this accessory is not opened.
    */
   public static ParcelFileDescriptor openAccessory(
              UsbManager usbManager,
              UsbAccessory attachedAccessory) {
       // Starts as null, so every path that doesn't open the accessory returns null.
       ParcelFileDescriptor mAccessoryFileDescriptor = null;
       if (usbManager != null && attachedAccessory != null) {
           // Only SecurityException is caught; any other exception from the UsbManager reaches the
           // caller.
           try {
               // getAccessoryList returns null when no accessory is attached, hence the null check
               // below.
               final UsbAccessory[] accessoryList =
                       usbManager.getAccessoryList();
               // The accessory is opened only if it is the first one the UsbManager reports;
               // otherwise null is returned.
               if (accessoryList != null && accessoryList.length > 0
                       && accessoryList[0].equals(attachedAccessory)) {
                   mAccessoryFileDescriptor = usbManager
                           .openAccessory(attachedAccessory);
               }
               // A missing descriptor or one with fd <= 0 counts as a failed open, and the result
               // is null.
               if (mAccessoryFileDescriptor == null
                       || mAccessoryFileDescriptor.getFd() <= 0) {
                   mAccessoryFileDescriptor = null;
               }
           } catch (SecurityException e)  {
               // Opening without USB permission throws SecurityException; the method then returns
               // null.
               DeepHmiLog.logWarning(LOG_COMPONENT, "AccessoryConnector/User denied permission for our app "
                               + "to use the aoap connection"
               );
           }
         }
		// The caller owns the returned descriptor and must close it when the connection ends.
		return mAccessoryFileDescriptor;
	}

	/**
	 * check whether the intent is accessory attached or not.
	 *
	 * @param intent The intent need to be checked.
	 * @return true :if the intent is accessory attached otherwise false
	 */
	public static boolean isAccessoryAttachedIntent(Intent intent) {
		// This matches the action and the true extra that
		// AoapProxyBaseActivity.createLauncherIntent puts on the launcher intent.
		return intent != null
				&& "com.bosch.myspin.ACTION_ACCESSORY_ATTACHED".equals(intent
						.getAction())
				&& intent.getBooleanExtra(
						"com.bosch.myspin.EXTRA_ATTACHED_ACCESSORY", false);
	}
}
